/*
 * Request body naming one establishment by its id. CardapioService and CupomService serialize it
 * to JSON for their posts.
 */
package br.com.beldavel.mobdelivery.webservice.model;

public class FiltroEstabelecimento {

	private Long idEstabelecimento;

	public FiltroEstabelecimento() {}

	public FiltroEstabelecimento(Long idEstabelecimento) {
		this.idEstabelecimento = idEstabelecimento;
	}

	public void setIdEstabelecimento(Long idEstabelecimento) {
		this.idEstabelecimento = idEstabelecimento;
	}
}
