/*
 * Reply carrying two separate lists, Sabor and Borda entries, from one request. Each list is read
 * through its own getter.
 */
package br.com.beldavel.mobdelivery.webservice.model;

import br.com.beldavel.mobdelivery.model.Borda;
import br.com.beldavel.mobdelivery.model.Sabor;

import java.util.List;

public class RespostaSaboresBordas {

	private List<Sabor> sabores;
	private List<Borda> bordas;

	public List<Sabor> getSabores() {
		return sabores;
	}

	public List<Borda> getBordas() {
		return bordas;
	}
}
