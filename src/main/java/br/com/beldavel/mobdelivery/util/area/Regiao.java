package br.com.beldavel.mobdelivery.util.area;

import java.util.List;

/**
 * A polygon given by its vertices in order.
 */
public class Regiao {

	/**
	 * Held by reference, so later changes to the caller's list show here.
	 */
	private List<Coordenada> coordenadas;

	public List<Coordenada> getCoordenadas() {
		return coordenadas;
	}

	public void setCoordenadas(List<Coordenada> coordenadas) {
		this.coordenadas = coordenadas;
	}
}
