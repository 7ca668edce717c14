/*
 * Checks the points-discount screen, which offers to trade points for money off the order in
 * PedidoManager and hands the choice back in a result Intent. The setup registers a new user,
 * places a paid order for them on the server, stores a second, unsent order of R$ 40,00 plus R$
 * 10,00 delivery and opens the screen with the 120-point balance as an extra. The tests cover
 * using the discount now, redeeming a prize instead and putting the choice off.
 */
package br.com.beldavel.mobdelivery.statusPedidos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.ServidorTeste;
import br.com.beldavel.mobdelivery.manager.PedidoManager;
import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.model.ItemPedido;
import br.com.beldavel.mobdelivery.model.Pedido;
import br.com.beldavel.mobdelivery.model.Premio;
import br.com.beldavel.mobdelivery.model.Produto;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.webservice.model.RespostaEstabelecimentos;
import br.com.beldavel.mobdelivery.webservice.resources.EstabelecimentoService;
import br.com.beldavel.mobdelivery.webservice.resources.PedidoService;
import br.com.beldavel.mobdelivery.webservice.resources.UsuarioService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A new user with 120 points at store 1 (20% of the order at most, 10 points per R$ 1,00) checks
 * out an order of R$ 40,00 plus R$ 10,00 delivery. The results are read as
 * DadosEntregaV2Controller.onActivityResult reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class DescontoControllerTest {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private DescontoController tela;

	@Before
	public void pedidoComPontos() {
		final Usuario novo = new Usuario();
		novo.setNome("Cliente Fiel");
		Usuario usuario = (Usuario) ServidorTeste.resposta(l -> new UsuarioService(handler).criaOuAtualiza(novo, l));
		UsuarioManager.setUsuario(usuario);
		final Pedido compra = new Pedido();
		compra.setCliente(usuario);
		compra.setEstabelecimento(((RespostaEstabelecimentos) ServidorTeste.resposta(l -> new EstabelecimentoService(handler).todos(null, l)))
				.getEstabelecimentos().get(0));
		compra.setTipoPagamento("DINHEIRO");
		ItemPedido item = new ItemPedido();
		item.setProduto(new Produto(3L, 120.0));
		item.setQuantidade(1);
		compra.getItens().add(item);
		// The R$ 120,00 order is the new user's only order, and it is what gives them the 120
		// points the extra below repeats.
		compra.setValorTotal(120);
		ServidorTeste.resposta(l -> new PedidoService(handler).novo(compra, l));

		Pedido pedido = new Pedido();
		pedido.setCliente(usuario);
		pedido.setEstabelecimento(compra.getEstabelecimento());
		// R$ 40,00 of items plus R$ 10,00 delivery is R$ 50,00; 20% of that is R$ 10,00, worth 100
		// points at 10 per real, so only 100 of the 120 points can be traded.
		pedido.setValorTotal(40);
		pedido.setTaxaEntrega(10);
		PedidoManager.setPedido(pedido);
		// As DadosEntregaV2Controller.obterPontuacaoUsuario starts it, with the server's balance.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DescontoController.class);
		intent.putExtra("pontosUsuario", 120);
		tela = Robolectric.buildActivity(DescontoController.class, intent).setup().get();
	}

	@Test
	public void usarAgoraDevolveODesconto() {
		// The offer is the capped trade worked out in the setup, not the full 120 points, which
		// would be R$ 12,00.
		assertTrue(((TextView) tela.findViewById(R.id.txtDesconto)).getText().toString().startsWith("Você deseja trocar 100 pontos por R$ 10"));

		tela.findViewById(R.id.btnUsarAgora).performClick();

		Intent resultado = shadowOf(tela).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
		assertTrue(resultado.getBooleanExtra("usarDesconto", false));
		// The discount comes back as a double in reais, not in points.
		assertEquals(10.0, resultado.getDoubleExtra("valorDesconto", 0d), 0);
	}

	@Test
	public void resgatarPremioNoPedidoDevolveOPremio() {
		final ListView lista = tela.findViewById(R.id.listPremiosDesconto);
		// Only the prizes the 120 points pay: 50 and 100 points.
		ServidorTeste.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 2);

		// Row 1 is the second of the two prizes; the confirm dialog's positive button redeems it,
		// and the wait covers the time until the screen finishes.
		lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServidorTeste.esperar(() -> tela.isFinishing());

		Intent resultado = shadowOf(tela).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
		assertTrue(resultado.hasExtra("resgatarPremio"));
		assertEquals("Refrigerante 2 L", ((Premio) resultado.getSerializableExtra("premio")).getNome());
		// A redeemed prize returns no usarDesconto extra, so the caller can tell the two results
		// apart.
		assertFalse(resultado.hasExtra("usarDesconto"));
	}

	@Test
	public void voltarNaoSaiEUsarDepoisNaoDaDesconto() {
		// Back does not close the screen; the user has to pick one of its buttons.
		tela.onBackPressed();
		assertFalse(tela.isFinishing());

		tela.findViewById(R.id.btnUsarDepois).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
		// Reading with a default of true shows the extra is present and false, while the result
		// code is still RESULT_OK.
		assertFalse(shadowOf(tela).getResultIntent().getBooleanExtra("usarDesconto", true));
	}
}
