package br.com.beldavel.mobdelivery.model;

import java.io.Serializable;

/**
 * A pizza crust. Equal when the ids are equal and not null, so id-only copies match.
 */
public class Borda implements Serializable {

	private Long id;
	private String nome;

	public Borda() {}

	/**
	 * Id-only reference. It equals any full Borda with the same id, so list contains and remove
	 * find it.
	 */
	public Borda(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Borda && id != null && id.equals(((Borda) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
