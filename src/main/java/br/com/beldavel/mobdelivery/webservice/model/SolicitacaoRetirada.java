/*
 * Request to redeem a prize, carrying the establishment, user and prize ids. Each is filled by its
 * setter before sending.
 */
package br.com.beldavel.mobdelivery.webservice.model;

public class SolicitacaoRetirada {

	private Long idEstabelecimento;
	private Long idUsuario;
	private Long idPremio;

	public void setIdEstabelecimento(Long idEstabelecimento) {
		this.idEstabelecimento = idEstabelecimento;
	}

	public void setIdUsuario(Long idUsuario) {
		this.idUsuario = idUsuario;
	}

	public void setIdPremio(Long idPremio) {
		this.idPremio = idPremio;
	}
}
