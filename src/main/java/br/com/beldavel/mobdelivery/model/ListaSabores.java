/*
 * Pairs two lists of Sabor, doces and salgados, set together by the only constructor; both are
 * kept and returned as the same list objects, so either is null if passed null.
 */
package br.com.beldavel.mobdelivery.model;

import java.io.Serializable;
import java.util.List;

public class ListaSabores implements Serializable {

	private List<Sabor> doces;
	private List<Sabor> salgados;

	public ListaSabores(final List<Sabor> doces, final List<Sabor> salgados) {
		this.doces = doces;
		this.salgados = salgados;
	}

	public List<Sabor> getDoces() {
		return doces;
	}

	public void setDoces(List<Sabor> doces) {
		this.doces = doces;
	}

	public List<Sabor> getSalgados() {
		return salgados;
	}

	public void setSalgados(List<Sabor> salgados) {
		this.salgados = salgados;
	}
}
