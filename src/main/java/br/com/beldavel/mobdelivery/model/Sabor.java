package br.com.beldavel.mobdelivery.model;

import java.io.Serializable;

/**
 * A pizza flavour. Equal when the ids are equal and not null, so id-only copies match.
 */
public class Sabor implements Serializable {

	private Long id;
	private String nome;
	private String descricao;
	/**
	 * Extra price of a whole pizza of this flavour; divided by the pizza's flavour limit.
	 */
	private double valorAdicional;
	/**
	 * True: listed under "Doces"; false or null: under "Salgados".
	 */
	private Boolean doce;

	public Sabor() {}

	/**
	 * An id-only copy; equals matches it to the full flavour in the cache.
	 */
	public Sabor(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	public String getDescricao() {
		return descricao;
	}

	/**
	 * A primitive, so a missing value reads as 0.
	 */
	public double getValorAdicional() {
		return valorAdicional;
	}

	public Boolean getDoce() {
		return doce;
	}

	@Override
	public boolean equals(Object o) {
		// A flavour with a null id equals nothing, not even itself.
		return o instanceof Sabor && id != null && id.equals(((Sabor) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
