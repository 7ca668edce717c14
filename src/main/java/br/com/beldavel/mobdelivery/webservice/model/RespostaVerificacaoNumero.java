package br.com.beldavel.mobdelivery.webservice.model;

/**
 * verificado is false after a code was sent and true once the code matched.
 */
public class RespostaVerificacaoNumero {

	/**
	 * Primitive, so a reply without the field reads as false.
	 */
	private boolean verificado;

	public boolean isVerificado() {
		return verificado;
	}
}
