/*
 * Request body pairing a push record id with a user id; setters only.
 */
package br.com.beldavel.mobdelivery.webservice.model;

public class PushObjeto {

	private Long idPush;
	private Long idUsuario;

	public void setIdPush(Long idPush) {
		this.idPush = idPush;
	}

	public void setIdUsuario(Long idUsuario) {
		this.idUsuario = idUsuario;
	}
}
