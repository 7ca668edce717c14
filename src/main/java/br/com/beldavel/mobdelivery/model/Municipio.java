package br.com.beldavel.mobdelivery.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Table municipio, filled by the bundled database. The id is the IBGE code as a number; the same
 * code is also kept as text in codigo_ibge, which is the name used by the DAO and on the wire.
 */
@DatabaseTable
public class Municipio implements Serializable {

	@DatabaseField(id = true)
	private Long id;
	@DatabaseField
	private String nome;
	@DatabaseField
	private String codigo_ibge;
	/**
	 * Loaded with its estado, so getEstado().getSigla() is filled on a row read from the DB.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Estado estado;
	@DatabaseField
	private Boolean disponivelListagem;

	/**
	 * ORMLite builds rows through this no-argument constructor.
	 */
	public Municipio() {}

	public String getNome() {
		return nome;
	}

	public String getCodigo_ibge() {
		return codigo_ibge;
	}

	public Estado getEstado() {
		return estado;
	}

	/**
	 * Boxed: null is stored as NULL, which the city picker treats as not listed.
	 */
	public void setDisponivelListagem(Boolean disponivelListagem) {
		// Only the field changes. The row keeps its old value until the object is saved again
		// through ORMLite.
		this.disponivelListagem = disponivelListagem;
	}
}
