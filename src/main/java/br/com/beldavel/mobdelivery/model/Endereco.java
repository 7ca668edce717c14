package br.com.beldavel.mobdelivery.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A user's address (table endereco) or an establishment's address (from the server only). Equal
 * when idInterno is equal, so copies that came back through an Intent still match.
 */
@DatabaseTable
public class Endereco implements Serializable {

	/**
	 * Set by the app with Util.generateUID(); greater than 0 means the address can be stored.
	 */
	@DatabaseField(id = true)
	private long idInterno;
	/**
	 * The server's id, separate from idInterno. It may be null and is not the primary key.
	 */
	@DatabaseField
	private Long id;
	@DatabaseField
	private String logradouro;
	@DatabaseField
	private String numero;
	@DatabaseField
	private String bairro;
	@DatabaseField
	private String cep;
	@DatabaseField
	private String complemento;
	/**
	 * Loaded with its estado when read from the DB.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Municipio municipio;
	/**
	 * Back reference for Usuario.enderecos; transient, so it is neither in JSON nor serialised.
	 */
	@DatabaseField(foreign = true)
	private transient Usuario usuario;
	/**
	 * Not a DatabaseField, so an address read back from the DB has latitude and longitude 0 even
	 * if the server sent them.
	 */
	private double latitude;
	private double longitude;

	public Endereco() {}

	/**
	 * Sets only the server id. idInterno stays 0, so this address cannot be stored and equals
	 * every other address whose idInterno is 0.
	 */
	public Endereco(Long id) {
		this.id = id;
	}

	public long getIdInterno() {
		return idInterno;
	}

	public void setIdInterno(long idInterno) {
		this.idInterno = idInterno;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getLogradouro() {
		return logradouro;
	}

	public void setLogradouro(String logradouro) {
		this.logradouro = logradouro;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	public Municipio getMunicipio() {
		return municipio;
	}

	public void setMunicipio(Municipio municipio) {
		this.municipio = municipio;
	}

	/**
	 * ORMLite stores this Usuario's id in the foreign column, so it must be set before saving for
	 * the address to be linked.
	 */
	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	/**
	 * Not stored in the DB; 0 when the server sent none.
	 */
	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * One line, e.g. "Rua A, 10 - Centro"; the bairro part is left out when it is null.
	 */
	@Override
	public String toString() {
		// A null logradouro or numero is printed as "null", e.g. "Rua A, null".
		return logradouro + ", " + numero + (bairro != null ? " - " + bairro : "");
	}

	@Override
	public boolean equals(Object o) {
		// Every field but idInterno is ignored, so an edited copy still matches the stored
		// address.
		return o instanceof Endereco && ((Endereco) o).idInterno == idInterno;
	}

	@Override
	public int hashCode() {
		return Long.valueOf(idInterno).hashCode();
	}
}
