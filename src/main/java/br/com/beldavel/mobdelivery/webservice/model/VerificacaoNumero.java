package br.com.beldavel.mobdelivery.webservice.model;

/**
 * Without codigo, asks the server to send a code to telefone; with it, checks the code.
 */
public class VerificacaoNumero {

	private Long idUsuario;
	private String telefone;
	/**
	 * Left unset when asking for a code; set only when checking one.
	 */
	private String codigo;

	public void setIdUsuario(Long idUsuario) {
		this.idUsuario = idUsuario;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
}
