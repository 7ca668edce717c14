/*
 * Request to credit points, carrying the user id, the establishment id and the code. All three are
 * filled through setters before the object is sent as the body.
 */
package br.com.beldavel.mobdelivery.webservice.model;

/**
 * codigo is the scanned QR code's content.
 */
public class SolicitacaoPontuacao {

	private Long idUsuario;
	private Long idEstabelecimento;
	private String codigo;

	public void setIdUsuario(Long idUsuario) {
		this.idUsuario = idUsuario;
	}

	public void setIdEstabelecimento(Long idEstabelecimento) {
		this.idEstabelecimento = idEstabelecimento;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
}
