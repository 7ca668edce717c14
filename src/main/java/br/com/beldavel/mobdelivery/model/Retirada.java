package br.com.beldavel.mobdelivery.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A prize redemption: the token shown at the counter and whether it was authorised.
 */
public class Retirada implements Serializable {

	private String token;
	private Premio premio;
	private Date data;
	/**
	 * A primitive, so false both when not authorised and when the field is absent.
	 */
	private boolean autorizada;

	public Retirada() {}

	public String getToken() {
		return token;
	}

	public Premio getPremio() {
		return premio;
	}

	public Date getData() {
		return data;
	}

	public boolean isAutorizada() {
		return autorizada;
	}
}
