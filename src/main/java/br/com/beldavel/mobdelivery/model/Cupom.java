package br.com.beldavel.mobdelivery.model;

import java.io.Serializable;

/**
 * A discount coupon, sent back whole with the order.
 */
public class Cupom implements Serializable {

	private String codigoCupom;
	private TipoCupom tipoCupom;
	private double percentualDesconto;
	private double valorDesconto;
	/**
	 * Minimum order value; null or 0 means none.
	 */
	private Double valorMinimo;
	/**
	 * Cap of a percentage discount.
	 */
	private double valorMaximo;
	/**
	 * Primitive: false when the server leaves it out.
	 */
	private boolean ativo;

	public Cupom() {}

	public String getCodigoCupom() {
		return codigoCupom;
	}

	public TipoCupom getTipoCupom() {
		return tipoCupom;
	}

	public double getPercentualDesconto() {
		return percentualDesconto;
	}

	public double getValorDesconto() {
		return valorDesconto;
	}

	/**
	 * Boxed, so callers must check for null before unboxing; 0 also means there is no minimum.
	 */
	public Double getValorMinimo() {
		return valorMinimo;
	}

	public double getValorMaximo() {
		return valorMaximo;
	}

	public boolean getAtivo() {
		return ativo;
	}
}
