/*
 * Checks that PedidoManager totals an order of a pizza and a product with both kinds of add-on,
 * each item contributing quantity times its unit price plus add-ons, and that the total is also
 * written into the Pedido it holds.
 */
package br.com.beldavel.mobdelivery.manager;

import static org.junit.Assert.assertEquals;

import br.com.beldavel.mobdelivery.model.Complemento;
import br.com.beldavel.mobdelivery.model.ItemComplemento;
import br.com.beldavel.mobdelivery.model.ItemPedido;
import br.com.beldavel.mobdelivery.model.Pedido;
import br.com.beldavel.mobdelivery.model.Pizza;
import br.com.beldavel.mobdelivery.model.Produto;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PedidoManagerTest {

	@Test
	public void totalComPizzaEProdutoComComplementos() {
		ItemPedido pizza = new ItemPedido();
		pizza.setPizza(new Pizza(1L, 30.0, 2, 2, 1));
		pizza.setValorUnit(30.0);
		pizza.setQuantidade(2);

		ItemPedido produto = new ItemPedido();
		produto.setProduto(new Produto(2L, 10.0));
		produto.setValorUnit(10.0);
		produto.setQuantidade(3);
		// Gson fills the Complemento's id and valor straight from JSON, so no constructor or
		// setters are needed for it.
		produto.getComplementos().add(new Gson().fromJson("{\"id\":5,\"valor\":1.5}", Complemento.class));
		// The ItemComplemento counts with its valorTotal of 4.0 (2 x 2.0) per product unit, not
		// its unit value of 2.0.
		ItemComplemento contado = new ItemComplemento();
		contado.setQuantidade(2);
		contado.setValorUnit(2.0);
		contado.setValorTotal(4.0);
		produto.getItensComplementos().add(contado);

		Pedido pedido = new Pedido();
		pedido.getItens().add(pizza);
		pedido.getItens().add(produto);
		PedidoManager.setPedido(pedido);

		// 2 x 30 + 3 x (10 + 1.5 + 4)
		assertEquals(106.5, PedidoManager.calculaTotalPedido(), 1e-9);
		// calculaTotalPedido also stores the result in the order that PedidoManager holds, the
		// same object built here.
		assertEquals(106.5, pedido.getValorTotal(), 1e-9);
	}
}
