package br.com.beldavel.mobdelivery.webservice.model;

/**
 * Server message. The only reply class with a field mensagem, so a {"mensagem": ...} body
 * parses to this class alone.
 */
public class MensagemResposta {

	private String mensagem;

	/**
	 * Shown unchanged in the alert dialogs of the calling screens.
	 */
	public String getMensagem() {
		return mensagem;
	}
}
