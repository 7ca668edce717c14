package br.com.beldavel.mobdelivery.webservice.model;

/**
 * token is the Facebook access token; imagem the full URL of the profile picture.
 */
public class OauthUsuarioFacebook {

	/**
	 * Request body only: there are setters and no getters, so the app never reads these back.
	 */
	private String idFacebook;
	private String token;
	private String nome;
	private String email;
	private String imagem;

	public void setIdFacebook(String idFacebook) {
		this.idFacebook = idFacebook;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setImagem(String imagem) {
		this.imagem = imagem;
	}
}
