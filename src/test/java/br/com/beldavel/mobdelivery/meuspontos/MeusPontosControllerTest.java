/*
 * Exercises the loyalty-points screen and the screens it opens (prize redemption, points history,
 * redemptions list) against the test server. Before each test, novoUsuario creates a user through
 * the service and fetches store 1. comprar places an order to earn points, and resgatarNoBalcao
 * redeems directly through FidelizacaoService. Service calls go through ServidorTeste.resposta,
 * which returns the listener's result, while screen checks poll with ServidorTeste.esperar until
 * the asynchronous reply reaches the views. Screens started by a tap are read from the shadow's
 * next started intent and built by hand, since Robolectric does not launch them itself.
 */
package br.com.beldavel.mobdelivery.meuspontos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.ServidorTeste;
import br.com.beldavel.mobdelivery.historicopontos.HistoricoPontosController;
import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.model.Estabelecimento;
import br.com.beldavel.mobdelivery.model.ItemPedido;
import br.com.beldavel.mobdelivery.model.Pedido;
import br.com.beldavel.mobdelivery.model.Produto;
import br.com.beldavel.mobdelivery.model.Retirada;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.resgates.MeusResgatesController;
import br.com.beldavel.mobdelivery.resgates.ResgatesAdapter;
import br.com.beldavel.mobdelivery.webservice.model.RespostaEstabelecimentos;
import br.com.beldavel.mobdelivery.webservice.model.SolicitacaoRetirada;
import br.com.beldavel.mobdelivery.webservice.resources.EstabelecimentoService;
import br.com.beldavel.mobdelivery.webservice.resources.FidelizacaoService;
import br.com.beldavel.mobdelivery.webservice.resources.PedidoService;
import br.com.beldavel.mobdelivery.webservice.resources.UsuarioService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Each test has its own new user, logged in, at store 1 as the store list gives it; an order earns
 * 1 point per R$ 1,00.
 */
@RunWith(RobolectricTestRunner.class)
public class MeusPontosControllerTest {

	/**
	 * Services get a handler on the main looper, so their callbacks run where Robolectric runs the
	 * views.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Usuario usuario;
	private Estabelecimento estabelecimento;

	@Before
	public void novoUsuario() {
		final Usuario novo = new Usuario();
		novo.setNome("Cliente Fiel");
		// A user created per test starts at zero points, so balances from other tests cannot leak
		// in.
		usuario = (Usuario) ServidorTeste.resposta(l -> new UsuarioService(handler).criaOuAtualiza(novo, l));
		UsuarioManager.setUsuario(usuario);
		// The first store in the list is the one every order and redemption here uses.
		estabelecimento = ((RespostaEstabelecimentos) ServidorTeste.resposta(l -> new EstabelecimentoService(handler).todos(null, l)))
				.getEstabelecimentos().get(0);
	}

	private void comprar(double valorTotal) {
		final Pedido pedido = new Pedido();
		pedido.setCliente(usuario);
		pedido.setEstabelecimento(estabelecimento);
		pedido.setTipoPagamento("DINHEIRO");
		ItemPedido item = new ItemPedido();
		// The single product carries the whole value, so at 1 point per R$ 1,00 an order of 120
		// earns 120 points.
		item.setProduto(new Produto(3L, valorTotal));
		item.setQuantidade(1);
		pedido.getItens().add(item);
		pedido.setValorTotal(valorTotal);
		// Waits for the server to accept the order, so the points exist before any screen opens.
		ServidorTeste.resposta(l -> new PedidoService(handler).novo(pedido, l));
	}

	/** Redeems a prize at the counter, not through the screen. */
	private Object resgatarNoBalcao(long idPremio) {
		final SolicitacaoRetirada solicitacao = new SolicitacaoRetirada();
		solicitacao.setIdEstabelecimento(estabelecimento.getId());
		solicitacao.setIdUsuario(usuario.getId());
		solicitacao.setIdPremio(idPremio);
		return ServidorTeste.resposta(l -> new FidelizacaoService(handler).resgatarPremio(solicitacao, l));
	}

	/** As CardapioController opens it; waits until the points are shown. */
	private ActivityController<MeusPontosController> abrirMeusPontos() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeusPontosController.class);
		intent.putExtra("estabelecimento", estabelecimento);
		final ActivityController<MeusPontosController> tela = Robolectric.buildActivity(MeusPontosController.class, intent).setup();
		// The points text is empty until the server replies, so a non-empty text means the screen
		// has loaded.
		ServidorTeste.esperar(() -> pontos(tela.get()).length() > 0);
		return tela;
	}

	private static String pontos(MeusPontosController tela) {
		return ((TextView) tela.findViewById(R.id.txtPontosUsuario)).getText().toString();
	}

	private static String texto(View linha, int id) {
		return ((TextView) linha.findViewById(id)).getText().toString();
	}

	/** Taps the prize's row and confirms. */
	private static void escolherPremio(MeusPontosController tela, int posicao) {
		ListView lista = tela.findViewById(R.id.listViewPremios);
		// performItemClick needs a row view, so the adapter builds one outside the layout.
		lista.performItemClick(lista.getAdapter().getView(posicao, null, lista), posicao, 0);
		// Tapping a prize opens a confirmation dialog; its positive button sends the redemption.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void resgatarPremioMostraOTokenEDebitaOsPontos() {
		comprar(120);
		ActivityController<MeusPontosController> tela = abrirMeusPontos();
		// 120 points earned and nothing spent yet, with three prizes on offer.
		assertEquals("120 pontos", pontos(tela.get()));
		assertEquals(3, ((ListView) tela.get().findViewById(R.id.listViewPremios)).getAdapter().getCount());

		// Prize position 1 costs 100 points, as the balance of 20 checked later shows.
		escolherPremio(tela.get(), 1);
		ServidorTeste.esperar(() -> shadowOf(tela.get()).peekNextStartedActivity() != null);
		ParabensRetiradaController parabens = Robolectric.buildActivity(ParabensRetiradaController.class,
				shadowOf(tela.get()).getNextStartedActivity()).setup().get();

		// The congratulations screen shows the redemption token, six characters long.
		assertEquals(6, ((TextView) parabens.findViewById(R.id.txtTokenRetirada)).getText().length());
		// Pausing and resuming makes the screen ask for the balance again: 120 minus 100 leaves
		// 20.
		tela.pause().resume();
		ServidorTeste.esperar(() -> pontos(tela.get()).equals("20 pontos"));
	}

	@Test
	public void semPontosSuficientesMostraAMensagemDoServidor() {
		comprar(120);
		ActivityController<MeusPontosController> tela = abrirMeusPontos();
		// The points go at the counter meanwhile, so the screen still shows 120 and only the
		// server can refuse.
		resgatarNoBalcao(2);

		escolherPremio(tela.get(), 1);

		ServidorTeste.esperar(() -> "Você não possui pontos suficientes para resgatar esse prêmio"
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// A refused redemption starts no congratulations screen.
		assertNull(shadowOf(tela.get()).getNextStartedActivity());
	}

	@Test
	public void historicoBuscaAProximaPaginaAoChegarAoFim() {
		// Orders of R$ 1 to R$ 12 give twelve history entries, two more than the first page of
		// ten.
		for (int i = 1; i <= 12; i++)
			comprar(i);
		MeusPontosController tela = abrirMeusPontos().get();
		tela.findViewById(R.id.btnAbrirHistorico).performClick();
		HistoricoPontosController historico = Robolectric.buildActivity(HistoricoPontosController.class,
				shadowOf(tela).getNextStartedActivity()).setup().get();
		final ListView lista = historico.findViewById(R.id.listViewHistoricoPontos);
		// The first page holds ten entries.
		ServidorTeste.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 10);

		// The list reports its last rows in view and comes to rest, first while the server can't
		// be reached, then again.
		System.setProperty("mobdelivery.servidor", "http://127.0.0.1:1");
		// First visible 4 plus 6 visible rows reaches the total of 10, so the last row is in view.
		historico.onScroll(lista, 4, 6, 10);
		// Coming to rest at the end requests the next page, which fails here because nothing
		// listens at port 1.
		historico.onScrollStateChanged(lista, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		ServidorTeste.esperar(() -> "Ocorreu uma falha ao se conectar com o servidor, tente novamente."
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// Restores the address the test server was started at, kept in servidor.origem.
		System.setProperty("mobdelivery.servidor", System.getProperty("servidor.origem"));
		// Coming to rest again retries the page; the list must then grow from 10 to 12.
		historico.onScrollStateChanged(lista, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);

		ServidorTeste.esperar(() -> lista.getAdapter().getCount() == 12);
		// The last row holds the 1 point of the first order placed, so the history lists the
		// newest entry first.
		assertEquals("1 pontos", texto(lista.getAdapter().getView(11, null, lista), R.id.txtPontosHistorico));
	}

	@Test
	public void meusResgatesListaOsPremiosResgatados() {
		comprar(60);
		// The 60 points pay for prize 1, and the Retirada returned carries the token the list must
		// show.
		Retirada retirada = (Retirada) resgatarNoBalcao(1);
		MeusPontosController tela = abrirMeusPontos().get();
		tela.findViewById(R.id.btnAbrirMeusResgates).performClick();
		MeusResgatesController resgates = Robolectric.buildActivity(MeusResgatesController.class,
				shadowOf(tela).getNextStartedActivity()).setup().get();
		final ListView lista = resgates.findViewById(R.id.listViewResgates);

		// An adapter of type ResgatesAdapter marks that the redemptions have been loaded into the
		// list.
		ServidorTeste.esperar(() -> lista.getAdapter() instanceof ResgatesAdapter);

		View linha = lista.getAdapter().getView(0, null, lista);
		assertEquals(1, lista.getAdapter().getCount());
		assertEquals(retirada.getToken(), texto(linha, R.id.txtTokenRetiradaResgate));
		// Prize 1 is named "Borda recheada" on the test server.
		assertEquals("Borda recheada", texto(linha, R.id.txtNomePremioResgate));
	}
}
