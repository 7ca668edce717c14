package br.com.beldavel.mobdelivery.webservice.model;

import br.com.beldavel.mobdelivery.model.Pedido;

/**
 * The accepted order, its number and the points it earned.
 */
public class RespostaNovoPedido {

	private Pedido pedido;
	private Long idPedido;
	/**
	 * Primitive int, so a reply without pontos reads as zero.
	 */
	private int pontos;

	public Pedido getPedido() {
		return pedido;
	}

	public Long getIdPedido() {
		return idPedido;
	}

	public int getPontos() {
		return pontos;
	}
}
