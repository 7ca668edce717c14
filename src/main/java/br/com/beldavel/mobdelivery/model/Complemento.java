package br.com.beldavel.mobdelivery.model;

import java.io.Serializable;

/**
 * An add-on of a product. No equals: callers compare getId() values.
 */
public class Complemento implements Serializable {

	private Long id;
	private String nome;
	private String descricao;
	private double valor;

	public Complemento() {}

	/**
	 * Id-only reference. With no equals, it matches a full Complemento only when callers compare
	 * getId().
	 */
	public Complemento(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	/**
	 * May be null.
	 */
	public String getDescricao() {
		return descricao;
	}

	public double getValor() {
		return valor;
	}
}
