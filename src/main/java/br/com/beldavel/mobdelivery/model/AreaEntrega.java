package br.com.beldavel.mobdelivery.model;

import java.io.Serializable;

/**
 * A delivery area of an establishment and its fee.
 */
public class AreaEntrega implements Serializable {

	/**
	 * Polygon as "lat,lng|lat,lng|...", the format AreaUtil.coordenadaNaArea reads.
	 */
	private String coordenadas;
	/**
	 * Primitive: 0 when the server leaves it out.
	 */
	private double taxaEntrega;

	public AreaEntrega() {}

	public String getCoordenadas() {
		return coordenadas;
	}

	public double getTaxaEntrega() {
		return taxaEntrega;
	}
}
