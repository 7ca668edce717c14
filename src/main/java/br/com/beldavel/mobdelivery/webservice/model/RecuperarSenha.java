/*
 * Request body carrying only the email for password recovery.
 */
package br.com.beldavel.mobdelivery.webservice.model;

public class RecuperarSenha {

	private String email;

	public void setEmail(String email) {
		this.email = email;
	}
}
