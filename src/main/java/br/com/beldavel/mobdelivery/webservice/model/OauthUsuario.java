/*
 * Login request body holding an email and password; it has setters only.
 */
package br.com.beldavel.mobdelivery.webservice.model;

public class OauthUsuario {

	private String email;
	private String senha;

	public void setEmail(String email) {
		this.email = email;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}
}
