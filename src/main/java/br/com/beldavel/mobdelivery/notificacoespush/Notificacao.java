package br.com.beldavel.mobdelivery.notificacoespush;

/**
 * The data of a push (Parse's "com.parse.Data" JSON, read with Gson). acao "url" opens url in the
 * app; acao "pedidos" opens my orders on the tab in aba ("entregues" or, when absent, pending).
 * The key is "acao", not Parse's own "action", which Parse would rebroadcast as an Intent action.
 */
public class Notificacao {

	private Long idPush;
	private String acao;
	private String url;
	/**
	 * Read only when acao is "pedidos"; any value other than "entregues" is passed on unchanged.
	 */
	private String aba;

	public Long getIdPush() {
		return idPush;
	}

	public String getAcao() {
		return acao;
	}

	public String getUrl() {
		return url;
	}

	public String getAba() {
		return aba;
	}
}
