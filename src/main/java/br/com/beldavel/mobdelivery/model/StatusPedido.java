package br.com.beldavel.mobdelivery.model;

import java.io.Serializable;

/**
 * Status of an order as the server names it for display.
 */
public class StatusPedido implements Serializable {

	private String status;

	public StatusPedido() {}

	/**
	 * Display text as received; null when the server leaves it out.
	 */
	public String getStatus() {
		return status;
	}
}
