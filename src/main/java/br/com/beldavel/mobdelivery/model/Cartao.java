package br.com.beldavel.mobdelivery.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A card kept on the device (table cartao). The text fields hold cipher text while publicKey is
 * not null (see RestUtil.criptografaCartao); idInterno and bandeira stay clear. Equal when
 * idInterno is equal, so encrypted and plain copies match.
 */
@DatabaseTable
public class Cartao implements Serializable {

	/**
	 * Set by the app with Util.generateUID(); greater than 0 means the card can be stored.
	 */
	@DatabaseField(id = true)
	private long idInterno;
	@DatabaseField
	private String numero;
	@DatabaseField
	private String cpf;
	@DatabaseField
	private String expiracao;
	@DatabaseField
	private String titular;
	@DatabaseField
	private String bandeira;
	@DatabaseField
	private String publicKey;
	/**
	 * The CVV typed at checkout; sent with the order, never stored in the DB.
	 */
	private String codigoSeguranca;
	/**
	 * Back reference for Usuario.cartoes; transient, so it is neither in JSON nor serialised.
	 */
	@DatabaseField(foreign = true)
	private transient Usuario usuario;

	/**
	 * ORMLite builds rows through this no-argument constructor.
	 */
	public Cartao() {}

	public long getIdInterno() {
		return idInterno;
	}

	public void setIdInterno(long idInterno) {
		this.idInterno = idInterno;
	}

	/**
	 * Masked as "####.####.####.####" when plain.
	 */
	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	/**
	 * "MM/YY" when plain.
	 */
	public String getExpiracao() {
		return expiracao;
	}

	public void setExpiracao(String expiracao) {
		this.expiracao = expiracao;
	}

	public String getTitular() {
		return titular;
	}

	public void setTitular(String titular) {
		this.titular = titular;
	}

	/**
	 * The BandeiraCartao label ("Visa", "Master", ...); null when none was chosen.
	 */
	public String getBandeira() {
		return bandeira;
	}

	public void setBandeira(String bandeira) {
		this.bandeira = bandeira;
	}

	/**
	 * Not null while the card is held encrypted.
	 */
	public String getPublicKey() {
		return publicKey;
	}

	public void setCodigoSeguranca(String codigoSeguranca) {
		this.codigoSeguranca = codigoSeguranca;
	}

	/**
	 * ORMLite stores this Usuario's id in the foreign column, so it must be set before saving for
	 * the card to be linked.
	 */
	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	/**
	 * Label of a plain card, e.g. "Visa final 1111"; meaningless on an encrypted one.
	 */
	@Override
	public String toString() {
		// For example, "1111.2222.3333.4444" gives "4444". A number under four characters gives an
		// empty ending, and a null bandeira is shown as "Cartão".
		String fim = numero != null && numero.length() >= 4 ? numero.substring(numero.length() - 4) : "";
		return (bandeira != null ? bandeira : "Cartão") + " final " + fim;
	}

	@Override
	public boolean equals(Object o) {
		// Cards whose idInterno is still 0 all equal each other, so contains and remove cannot
		// tell them apart.
		return o instanceof Cartao && ((Cartao) o).idInterno == idInterno;
	}

	@Override
	public int hashCode() {
		// Uses only idInterno, like equals, so copies land in the same hash bucket.
		return Long.valueOf(idInterno).hashCode();
	}
}
