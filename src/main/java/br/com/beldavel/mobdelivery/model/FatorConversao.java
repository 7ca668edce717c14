package br.com.beldavel.mobdelivery.model;

import java.io.Serializable;

/**
 * Loyalty conversion of an establishment.
 */
public class FatorConversao implements Serializable {

	private String nome;
	/**
	 * Points worth R$ 1,00 of discount; a double, so points / fator keeps the fraction.
	 */
	private double fatorDesconto;

	public FatorConversao() {}

	public String getNome() {
		return nome;
	}

	/**
	 * For example, 25 points with a fator of 10 give R$ 2,50 of discount.
	 */
	public double getFatorDesconto() {
		return fatorDesconto;
	}
}
