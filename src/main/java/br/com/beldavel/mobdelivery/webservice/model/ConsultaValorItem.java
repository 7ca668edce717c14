package br.com.beldavel.mobdelivery.webservice.model;

import br.com.beldavel.mobdelivery.model.ItemPedido;

import java.util.List;

/**
 * Request and reply of PedidoService.atualizarValorItens: the cart items, and the same items
 * priced again by the server.
 */
public class ConsultaValorItem {

	private List<ItemPedido> itens;

	public ConsultaValorItem() {}

	/**
	 * The list is held by reference; the server's priced items arrive in a new instance.
	 */
	public ConsultaValorItem(List<ItemPedido> itens) {
		this.itens = itens;
	}

	public List<ItemPedido> getItens() {
		return itens;
	}
}
