package br.com.beldavel.mobdelivery.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Table created and dropped by SQLiteHelper; no code reads or writes its rows.
 */
@DatabaseTable
public class TipoLogradouro implements Serializable {

	/**
	 * generatedId: the DB assigns the id on insert; it is 0 before that.
	 */
	@DatabaseField(generatedId = true)
	private long id;

	public TipoLogradouro() {}
}
