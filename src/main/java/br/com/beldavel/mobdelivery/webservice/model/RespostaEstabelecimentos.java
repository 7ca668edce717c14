/*
 * Reply body holding the list of establishments as parsed from the server's JSON.
 */
package br.com.beldavel.mobdelivery.webservice.model;

import br.com.beldavel.mobdelivery.model.Estabelecimento;

import java.util.List;

public class RespostaEstabelecimentos {

	private List<Estabelecimento> estabelecimentos;

	public List<Estabelecimento> getEstabelecimentos() {
		return estabelecimentos;
	}
}
