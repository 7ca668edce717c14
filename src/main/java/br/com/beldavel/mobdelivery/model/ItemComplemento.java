package br.com.beldavel.mobdelivery.model;

import java.io.Serializable;

/**
 * How many of one add-on an order item has. A new one starts at quantity 0.
 */
public class ItemComplemento implements Serializable {

	private Complemento complemento;
	private int quantidade;
	private double valorUnit;
	/**
	 * valorUnit times quantidade, kept by the caller.
	 */
	private double valorTotal;

	public ItemComplemento() {}

	public Complemento getComplemento() {
		return complemento;
	}

	public void setComplemento(Complemento complemento) {
		this.complemento = complemento;
	}

	public int getQuantidade() {
		return quantidade;
	}

	/**
	 * Does not update valorTotal. After a change, set it to valorUnit times quantidade, e.g. 3 ×
	 * 2.50 = 7.50.
	 */
	public void setQuantidade(int quantidade) {
		this.quantidade = quantidade;
	}

	public double getValorUnit() {
		return valorUnit;
	}

	public void setValorUnit(double valorUnit) {
		this.valorUnit = valorUnit;
	}

	public double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(double valorTotal) {
		this.valorTotal = valorTotal;
	}
}
