/*
 * Reply holding orders and a count. The count alone answers a FiltroUsuario with somenteContagem
 * true.
 */
package br.com.beldavel.mobdelivery.webservice.model;

import br.com.beldavel.mobdelivery.model.Pedido;

import java.util.List;

public class RespostaPedidos {

	private List<Pedido> pedidos;
	private int count;

	public List<Pedido> getPedidos() {
		return pedidos;
	}

	public int getCount() {
		return count;
	}
}
