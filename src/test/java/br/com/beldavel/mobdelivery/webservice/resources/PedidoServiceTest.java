package br.com.beldavel.mobdelivery.webservice.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import br.com.beldavel.mobdelivery.ServidorTeste;
import br.com.beldavel.mobdelivery.model.Borda;
import br.com.beldavel.mobdelivery.model.Complemento;
import br.com.beldavel.mobdelivery.model.Estabelecimento;
import br.com.beldavel.mobdelivery.model.ItemComplemento;
import br.com.beldavel.mobdelivery.model.ItemPedido;
import br.com.beldavel.mobdelivery.model.Pedido;
import br.com.beldavel.mobdelivery.model.Pizza;
import br.com.beldavel.mobdelivery.model.Produto;
import br.com.beldavel.mobdelivery.model.Sabor;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.webservice.model.ConsultaValorItem;
import br.com.beldavel.mobdelivery.webservice.model.FiltroUsuario;
import br.com.beldavel.mobdelivery.webservice.model.RespostaNovoPedido;
import br.com.beldavel.mobdelivery.webservice.model.RespostaPedidos;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import servidor.ServidorStub;

@RunWith(RobolectricTestRunner.class)
public class PedidoServiceTest {

	private final PedidoService service = new PedidoService(new Handler(Looper.getMainLooper()));

	/** Maria's (seed user 1) order at store 1: a medium pizza, Calabresa and Quatro Queijos with Catupiry. */
	private RespostaNovoPedido novo(String tipoPagamento) {
		final Pedido pedido = new Pedido();
		pedido.setCliente(new Usuario(1L));
		pedido.setEstabelecimento(new Estabelecimento(1L));
		pedido.setTipoPagamento(tipoPagamento);
		ItemPedido item = new ItemPedido();
		item.setPizza(new Pizza(1L, 39.9, 2, 2, 1));
		item.getSabores().add(new Sabor(1L));
		item.getSabores().add(new Sabor(3L));
		item.getBordas().add(new Borda(1L));
		item.setQuantidade(1);
		item.setValorUnit(42.9);
		item.setValorTotal(42.9);
		pedido.getItens().add(item);
		pedido.setValorTotal(42.9);
		pedido.setTaxaEntrega(5.0);
		return (RespostaNovoPedido) ServidorTeste.resposta(l -> service.novo(pedido, l));
	}

	private RespostaPedidos pedidos(boolean entregues, boolean somenteContagem) {
		final FiltroUsuario filtro = new FiltroUsuario(1L, somenteContagem);
		return (RespostaPedidos) ServidorTeste.resposta(l -> {
			if (entregues)
				service.entregues(filtro, l);
			else
				service.pendentes(filtro, l);
		});
	}

	private static Pedido comId(List<Pedido> pedidos, long id) {
		for (Pedido p : pedidos)
			if (p.getId() == id)
				return p;
		return null;
	}

	@Test
	public void novoPixDaNumeroPontosEPayload() {
		RespostaNovoPedido r = novo("PIX");

		assertEquals(42, r.getPontos());
		assertEquals(r.getIdPedido().longValue(), r.getPedido().getId());
		assertTrue(r.getPedido().getPix().getPayload().startsWith("000201"));
		assertTrue(r.getPedido().getPix().getPayload().contains("PEDIDO" + r.getIdPedido()));
		assertEquals(Long.valueOf(1), r.getPedido().getCliente().getId());
		assertEquals(10.0, r.getPedido().getEstabelecimento().getFatorConversao().getFatorDesconto(), 0);
		assertEquals("Quatro Queijos", r.getPedido().getItens().get(0).getSabores().get(1).getNome());
	}

	@Test
	public void pendentesListaOPedidoEContaSemListar() {
		long id = novo("DINHEIRO").getIdPedido();

		RespostaPedidos lista = pedidos(false, false);
		RespostaPedidos contagem = pedidos(false, true);

		assertEquals("Pendente", comId(lista.getPedidos(), id).getStatusPedido().getStatus());
		assertEquals(lista.getPedidos().size(), contagem.getCount());
		assertTrue(contagem.getPedidos().isEmpty());
	}

	@Test
	public void entreguesListaOPedidoEntregue() {
		long id = novo("DINHEIRO").getIdPedido();

		ServidorStub.entregarPedido(id);

		assertEquals("Entregue", comId(pedidos(true, false).getPedidos(), id).getStatusPedido().getStatus());
		assertNull(comId(pedidos(false, false).getPedidos(), id));
	}

	@Test
	public void atualizarValorItensReprecificaEMarcaIndisponiveis() {
		ItemPedido pizza = new ItemPedido();
		pizza.setPizza(new Pizza(2L, 1.0, 3, 3, 1));
		pizza.getSabores().add(new Sabor(3L));
		pizza.getSabores().add(new Sabor(4L));
		pizza.setQuantidade(2);
		ItemPedido suco = new ItemPedido();
		suco.setProduto(new Produto(4L, 1.0));
		suco.setQuantidade(1);
		ItemPedido lanche = new ItemPedido();
		lanche.setProduto(new Produto(2L, 1.0));
		lanche.setQuantidade(1);
		ItemComplemento bacon = new ItemComplemento();
		bacon.setComplemento(new Complemento(3L));
		bacon.setQuantidade(2);
		lanche.getItensComplementos().add(bacon);
		final ConsultaValorItem consulta = new ConsultaValorItem(Arrays.asList(pizza, suco, lanche));

		List<ItemPedido> itens = ((ConsultaValorItem) ServidorTeste.resposta(l -> service.atualizarValorItens(consulta, l))).getItens();

		assertEquals(49.9 + 6.0 / 3 + 8.0 / 3, itens.get(0).getValorUnit(), 0.001);
		assertEquals("Pizza Grande", itens.get(0).getPizza().getNome());
		assertFalse(itens.get(1).getProduto().isSituacao());
		assertEquals(24.0 + 2 * 4.0, itens.get(2).getValorTotal(), 0.001);
		assertEquals("Bacon", itens.get(2).getItensComplementos().get(0).getComplemento().getNome());
	}
}
