/*
 * Exercises the my-orders screen against the test server with two orders of seed user 1 at store
 * 1, one left pending and one marked delivered through ServidorStub. Helpers open the screen for
 * that user, switch to the delivered tab and find an order's row by id, so each test reads rows
 * through the adapter as the list would draw them. The tests cover the split between the two tabs,
 * reopening a pending order in the cart, reordering a delivered one that the cart then re-prices,
 * and the alert shown when no user is passed.
 */
package br.com.beldavel.mobdelivery.statusPedidos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.ServidorTeste;
import br.com.beldavel.mobdelivery.carrinho.CarrinhoControler;
import br.com.beldavel.mobdelivery.manager.PedidoManager;
import br.com.beldavel.mobdelivery.model.Complemento;
import br.com.beldavel.mobdelivery.model.Estabelecimento;
import br.com.beldavel.mobdelivery.model.ItemComplemento;
import br.com.beldavel.mobdelivery.model.ItemPedido;
import br.com.beldavel.mobdelivery.model.Pedido;
import br.com.beldavel.mobdelivery.model.Produto;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.webservice.model.RespostaNovoPedido;
import br.com.beldavel.mobdelivery.webservice.resources.PedidoService;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import servidor.ServidorStub;

@RunWith(RobolectricTestRunner.class)
public class StatusPedidosControllerTest {

	/**
	 * Server ids of the two orders created before each test.
	 */
	private long pendente, entregue;

	/**
	 * Two orders of Maria (seed user 1) at store 1: two cans, pending, and a delivered X-Burguer
	 * "Bem passado" with two eggs and a note, stored at its old price of R$ 24,00.
	 */
	@Before
	public void pedidos() {
		// PedidoManager holds the current order across screens; clearing it first means any order
		// found there later was put there by the click under test.
		PedidoManager.setPedido(null);
		ItemPedido latas = new ItemPedido();
		latas.setProduto(new Produto(3L, 6.0));
		latas.setQuantidade(2);
		pendente = novo(latas);
		ItemPedido lanche = new ItemPedido();
		lanche.setProduto(new Produto(2L, 24.0));
		lanche.setQuantidade(1);
		// The line holds only the sandwich's R$ 24,00, without the eggs, so the R$ 28,00 checked
		// in the reorder test must come from the cart's re-pricing.
		lanche.setValorUnit(24.0);
		lanche.setValorTotal(24.0);
		// 202 is the Bem passado choice and 204 the eggs, two of them; the reorder test checks
		// that the egg count and the note survive the copy.
		lanche.setComplementos(Arrays.asList(new Complemento(202L)));
		ItemComplemento ovos = new ItemComplemento();
		ovos.setComplemento(new Complemento(204L));
		ovos.setQuantidade(2);
		lanche.getItensComplementos().add(ovos);
		lanche.setObservacao("Sem picles");
		entregue = novo(lanche);
		// Only the second order is delivered, so it moves to the delivered tab while the cans stay
		// pending.
		ServidorStub.entregarPedido(entregue);
	}

	private static long novo(ItemPedido item) {
		final Pedido pedido = new Pedido();
		pedido.setCliente(new Usuario(1L));
		pedido.setEstabelecimento(new Estabelecimento(1L));
		pedido.setTipoPagamento("DINHEIRO");
		pedido.getItens().add(item);
		PedidoService service = new PedidoService(new Handler(Looper.getMainLooper()));
		// Places the order through the service and returns the id the server assigned to it.
		return ((RespostaNovoPedido) ServidorTeste.resposta(l -> service.novo(pedido, l))).getIdPedido();
	}

	/** My orders as Home opens it for the stored user, once the pending tab is listed. */
	private StatusPedidosController meusPedidos() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusPedidosController.class);
		// The user goes in the usuario extra; without it the screen shows the alert checked in
		// semUsuarioAvisaEFecha.
		StatusPedidosController tela = Robolectric.buildActivity(StatusPedidosController.class, intent.putExtra("usuario", new Usuario(1L))).setup().get();
		ListView lista = tela.findViewById(R.id.listStatusPedidos);
		// The pending tab counts as listed once the adapter is set.
		ServidorTeste.esperar(() -> lista.getAdapter() != null);
		return tela;
	}

	/** Opens the delivered tab as the user does and waits for its list. */
	private static void abaEntregues(StatusPedidosController tela) {
		ListView lista = tela.findViewById(R.id.listStatusPedidos);
		// Kept before the click so the wait can tell when the tab has swapped in a new adapter.
		ListAdapter pendentes = lista.getAdapter();
		((View) tela.findViewById(R.id.barraEntregue).getParent()).performClick();
		ServidorTeste.esperar(() -> lista.getAdapter() != pendentes);
	}

	/** Where my orders list the order with that id, or -1. */
	private static int posicao(StatusPedidosController tela, long id) {
		ListView lista = tela.findViewById(R.id.listStatusPedidos);
		// Linear scan of the adapter; -1 means the order is not on the current tab, which the
		// tests use to prove the split.
		for (int i = 0; i < lista.getAdapter().getCount(); i++)
			if (((Pedido) lista.getAdapter().getItem(i)).getId() == id)
				return i;
		return -1;
	}

	private static View linha(StatusPedidosController tela, long id) {
		ListView lista = tela.findViewById(R.id.listStatusPedidos);
		// Builds a fresh row view for the order as the list would; the order must be on the
		// current tab.
		return lista.getAdapter().getView(posicao(tela, id), null, lista);
	}

	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void abasPendentesEEntregues() {
		StatusPedidosController tela = meusPedidos();
		View linha = linha(tela, pendente);
		assertEquals("" + pendente, texto(linha, R.id.txtCodigoPendentes));
		assertEquals("Pendente", texto(linha, R.id.txtStatusPedido));
		assertEquals("40 a 60 min", texto(linha, R.id.txtTempo));
		// The delivered order is absent from the pending tab, and after switching the pending one
		// is absent from the delivered tab.
		assertEquals(-1, posicao(tela, entregue));

		abaEntregues(tela);

		assertEquals("Entregues", texto(tela.getWindow().getDecorView(), R.id.textPendentesEntregues));
		assertEquals("Entregue", texto(linha(tela, entregue), R.id.txtStatusEntregue));
		assertEquals(-1, posicao(tela, pendente));
	}

	@Test
	public void pedidoPendenteAbreNoCarrinho() {
		StatusPedidosController tela = meusPedidos();

		linha(tela, pendente).findViewById(R.id.btnAbreCarrinho).performClick();

		// A pending order opens in the cart flagged fromStatusPedido, with that same order loaded
		// into PedidoManager.
		Intent carrinho = shadowOf(tela).getNextStartedActivity();
		assertEquals(CarrinhoControler.class.getName(), carrinho.getComponent().getClassName());
		assertTrue(carrinho.getBooleanExtra("fromStatusPedido", false));
		assertEquals(pendente, PedidoManager.getPedido().getId());
	}

	@Test
	public void pedidoEntregueSePedeDeNovo() {
		StatusPedidosController tela = meusPedidos();
		abaEntregues(tela);

		linha(tela, entregue).findViewById(R.id.btnDuplicarPedido).performClick();

		Intent carrinho = shadowOf(tela).getNextStartedActivity();
		assertEquals(CarrinhoControler.class.getName(), carrinho.getComponent().getClassName());
		assertTrue(carrinho.getBooleanExtra("atualizarValores", false));
		Pedido copia = PedidoManager.getPedido();
		// The copy has id 0, so it goes to the server as a new order, yet it keeps store 1 and
		// product 2.
		assertEquals(0, copia.getId());
		assertEquals(Long.valueOf(1), copia.getEstabelecimento().getId());
		assertEquals(Long.valueOf(2), copia.getItens().get(0).getProduto().getId());

		// The cart re-prices the copy as it opens: R$ 24,00 + 2 x R$ 2,00 of eggs.
		CarrinhoControler aberto = Robolectric.buildActivity(CarrinhoControler.class, carrinho).setup().get();
		// The cart sets atualizarValores to false once it has re-priced, which is what this waits
		// for.
		ServidorTeste.esperar(() -> !aberto.getIntent().getBooleanExtra("atualizarValores", true));
		ItemPedido item = PedidoManager.getPedido().getItens().get(0);
		assertEquals(2, item.getItensComplementos().get(0).getQuantidade());
		assertEquals("Sem picles", item.getObservacao());
		// 28.0 is R$ 24,00 for the sandwich plus 2 x R$ 2,00 for the eggs, and the cart's total
		// label shows the same.
		assertEquals(28.0, item.getValorTotal(), 0.001);
		assertEquals("R$ 28,00", texto(aberto.getWindow().getDecorView(), R.id.totalPedidoCarrinho));
	}

	@Test
	public void semUsuarioAvisaEFecha() {
		StatusPedidosController tela = Robolectric.buildActivity(StatusPedidosController.class).setup().get();
		// With no usuario extra the screen cannot load the orders and says so in an alert.
		AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Não foi possível carregar os pedidos no momento.", shadowOf(alerta).getMessage().toString());

		alerta.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Idling the main looper runs what is queued after the click, after which the screen is
		// finishing.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(tela.isFinishing());
	}
}
