package br.com.beldavel.mobdelivery.webservice.model;

/**
 * url is the NFC-e address read from its QR code.
 */
public class SolicitacaoPontuacaoNFCe {

	private Long idUsuario;
	private Long idEstabelecimento;
	/**
	 * Kept as read from the NFC-e QR code; points come back in RespostaSincronizarPontuacao.
	 */
	private String url;

	public void setIdUsuario(Long idUsuario) {
		this.idUsuario = idUsuario;
	}

	public void setIdEstabelecimento(Long idEstabelecimento) {
		this.idEstabelecimento = idEstabelecimento;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
