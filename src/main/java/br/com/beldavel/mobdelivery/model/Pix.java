package br.com.beldavel.mobdelivery.model;

import java.io.Serializable;

/**
 * PIX data of an order.
 */
public class Pix implements Serializable {

	/**
	 * The PIX copy-and-paste code.
	 */
	private String payload;

	/**
	 * No constructor or setter assigns payload here, so a new Pix returns null.
	 */
	public Pix() {}

	public String getPayload() {
		return payload;
	}
}
