package br.com.beldavel.mobdelivery.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Table estado, filled by the bundled database. The id is the IBGE state code (SP = 35).
 */
@DatabaseTable
public class Estado implements Serializable {

	/**
	 * A plain id, not a generated one, so every row keeps the code given in the bundled data.
	 */
	@DatabaseField(id = true)
	private Long id;
	@DatabaseField
	private String nome;
	@DatabaseField
	private String sigla;

	public Estado() {}

	public Long getId() {
		return id;
	}

	public String getSigla() {
		return sigla;
	}
}
