package br.com.beldavel.mobdelivery.webservice.model;

import br.com.beldavel.mobdelivery.model.HistoricoPontuacao;

import java.util.List;

/**
 * One page of the history and the total count of records.
 */
public class RespostaHistoricoPontuacao {

	private List<HistoricoPontuacao> listaHistoricos;
	/**
	 * Total across all pages, so it can exceed the size of listaHistoricos.
	 */
	private int countTotalRegistros;

	public List<HistoricoPontuacao> getListaHistoricos() {
		return listaHistoricos;
	}

	public int getCountTotalRegistros() {
		return countTotalRegistros;
	}
}
