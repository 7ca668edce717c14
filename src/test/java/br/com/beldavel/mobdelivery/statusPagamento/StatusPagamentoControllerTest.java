/*
 * Drives the payment-status screen against the test server. enviar builds an order for a freshly
 * registered user from the store's real menu, stores it in PedidoManager, opens
 * StatusPagamentoController and waits until it shows the approved or the rejected panel. Each test
 * then reads the screen and, where it matters, checks the server's copy of the order. The approved
 * path is covered for card-machine and Pix payments, and the rejected path for an item the server
 * marks unavailable. The follow-up buttons are checked by the activity they start and by whether
 * the screen finishes.
 */
package br.com.beldavel.mobdelivery.statusPagamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.ServidorTeste;
import br.com.beldavel.mobdelivery.manager.PedidoManager;
import br.com.beldavel.mobdelivery.meuspontos.MeusPontosController;
import br.com.beldavel.mobdelivery.model.Estabelecimento;
import br.com.beldavel.mobdelivery.model.ItemPedido;
import br.com.beldavel.mobdelivery.model.Pedido;
import br.com.beldavel.mobdelivery.model.Produto;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.statusPedidos.StatusPedidosController;
import br.com.beldavel.mobdelivery.webservice.model.FiltroEstabelecimento;
import br.com.beldavel.mobdelivery.webservice.model.FiltroUsuario;
import br.com.beldavel.mobdelivery.webservice.model.RespostaCardapio;
import br.com.beldavel.mobdelivery.webservice.model.RespostaEstabelecimentos;
import br.com.beldavel.mobdelivery.webservice.model.RespostaPedidos;
import br.com.beldavel.mobdelivery.webservice.resources.CardapioService;
import br.com.beldavel.mobdelivery.webservice.resources.EstabelecimentoService;
import br.com.beldavel.mobdelivery.webservice.resources.PedidoService;
import br.com.beldavel.mobdelivery.webservice.resources.UsuarioService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatusPagamentoControllerTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Main-looper handler given to every service call below, the same looper that runs the
	 * activity under Robolectric.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private StatusPagamentoController tela;

	/**
	 * The order as checkout leaves it in PedidoManager for a new user at store 1, for pickup: one
	 * product of the menu (category, position) at its price, paid as given; then this screen as
	 * checkout opens it, once the server has answered.
	 */
	private void enviar(int categoria, int posicao, String tipoPagamento) {
		Usuario u = new Usuario();
		u.setNome("Rita Alves");
		// The nanoTime suffix makes the email unique per run, so a new user is registered and the
		// screen's order is the only pending one they have.
		u.setEmail("rita" + System.nanoTime() + "@exemplo.com.br");
		Usuario usuario = (Usuario) ServidorTeste.resposta(l -> new UsuarioService(handler).criaOuAtualiza(u, l));
		RespostaEstabelecimentos lojas = (RespostaEstabelecimentos) ServidorTeste.resposta(l -> new EstabelecimentoService(handler).todos(app, l));
		RespostaCardapio cardapio = (RespostaCardapio) ServidorTeste.resposta(l -> new CardapioService(handler).recuperar(new FiltroEstabelecimento(1L), l));
		// categoria and posicao index the menu in the order the server returns it, so the tests
		// depend on that order; (2, 1) is the unavailable juice.
		Produto produto = cardapio.getCategorias().get(categoria).getProdutos().get(posicao);
		Pedido pedido = new Pedido();
		pedido.setEstabelecimento(lojas.getEstabelecimentos().get(0));
		pedido.setCliente(usuario);
		ItemPedido item = new ItemPedido();
		item.setProduto(produto);
		item.setQuantidade(1);
		// One unit, so the unit price and the line total are both the product's price.
		item.setValorUnit(produto.getValor());
		item.setValorTotal(produto.getValor());
		pedido.getItens().add(item);
		pedido.setTipoPagamento(tipoPagamento);
		pedido.setTipoPagamentoAsaas(tipoPagamento);
		PedidoManager.setPedido(pedido);
		// Runs after the item is added and the order stored, since the total is computed on the
		// order PedidoManager holds.
		PedidoManager.calculaTotalPedido();

		// setup() takes the activity through create, start and resume; the wait accepts either
		// panel so the same helper serves the rejection test.
		tela = Robolectric.buildActivity(StatusPagamentoController.class).setup().get();
		ServidorTeste.esperar(() -> tela.findViewById(R.id.relativeLayoutStatusPedidoAprovado).getVisibility() == View.VISIBLE
				|| tela.findViewById(R.id.relativeLayoutStatusPedidoRejeitado).getVisibility() == View.VISIBLE);
	}

	private String texto(int id) {
		return ((TextView) tela.findViewById(id)).getText().toString();
	}

	@Test
	public void aprovadoComPontosSegueParaMeusPontos() {
		enviar(2, 0, "ENVIAR_MAQUININHA");

		assertEquals(View.GONE, tela.findViewById(R.id.imgStatusPedidoPix).getVisibility());
		assertEquals("6 pontos", texto(R.id.txtPontosCompra));
		long id = Long.parseLong(texto(R.id.txtNumeroPedido));
		// The user is new, so the first pending order the server lists for them is the one this
		// screen sent, and its id must match the number on screen.
		FiltroUsuario filtro = new FiltroUsuario(PedidoManager.getPedido().getCliente().getId(), false);
		RespostaPedidos pendentes = (RespostaPedidos) ServidorTeste.resposta(l -> new PedidoService(handler).pendentes(filtro, l));
		assertEquals(id, pendentes.getPedidos().get(0).getId());
		// ENVIAR_MAQUININHA reaches the server as this note text, with a trailing <br/>.
		assertEquals("Enviar maquininha para cartão<br/>", pendentes.getPedidos().get(0).getObservacoes());

		tela.findViewById(R.id.btnVerMeusPontos).performClick();
		// Meus pontos opens for the order's store, id 1, and the status screen finishes itself.
		Intent pontos = shadowOf(tela).getNextStartedActivity();
		assertEquals(MeusPontosController.class.getName(), pontos.getComponent().getClassName());
		assertEquals(Long.valueOf(1), ((Estabelecimento) pontos.getSerializableExtra("estabelecimento")).getId());
		assertTrue(tela.isFinishing());
	}

	@Test
	public void pixMostraCodigoParaCopiarESegueParaMeusPedidos() {
		enviar(0, 0, "PIX");

		assertEquals(View.VISIBLE, tela.findViewById(R.id.imgStatusPedidoPix).getVisibility());
		String payload = texto(R.id.txtPixCode);
		// The Pix payload must hold the Pix domain marker and the order number after PEDIDO; it is
		// also the failure message, so a mismatch prints it.
		assertTrue(payload, payload.contains("br.gov.bcb.pix") && payload.contains("PEDIDO" + texto(R.id.txtNumeroPedido)));
		tela.findViewById(R.id.btn_copiar_pix).performClick();
		// Copying puts the same text in the clip's first item and shows the Copiado toast.
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(payload, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Copiado", ShadowToast.getTextOfLatestToast());

		tela.findViewById(R.id.btnVerStatusPedidos).performClick();
		// My orders opens for the same customer, passed as a Serializable extra.
		Intent pedidos = shadowOf(tela).getNextStartedActivity();
		assertEquals(StatusPedidosController.class.getName(), pedidos.getComponent().getClassName());
		assertEquals(PedidoManager.getPedido().getCliente().getId(), ((Usuario) pedidos.getSerializableExtra("usuario")).getId());
	}

	@Test
	public void recusaDoServidorEMostrada() {
		enviar(2, 1, "DINHEIRO"); // Suco natural, indisponível

		// The reason shown is the server's refusal, and the approved panel stays hidden.
		assertEquals("Há itens indisponíveis no pedido", texto(R.id.txtErroPedido));
		assertEquals(View.GONE, tela.findViewById(R.id.relativeLayoutStatusPedidoAprovado).getVisibility());
		// The back button of the rejected panel closes the screen.
		tela.findViewById(R.id.btnVoltarStatusPagamento).performClick();
		assertTrue(tela.isFinishing());
	}
}
