/*
 * Checks the launcher screen: listing stores from the test server, recovering from a failed
 * connection, the badge for pending orders, and the steps before a store's menu opens. It also
 * checks the login gate in front of the orders and profile screens. Static session state in
 * UsuarioManager and EstabelecimentoManager is reset before each test, and the local database is
 * closed after it. Steps that Home reacts to on resume are replayed with pause and resume. Screens
 * started for a result are answered with receiveResult.
 */
package br.com.beldavel.mobdelivery.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.ServidorTeste;
import br.com.beldavel.mobdelivery.bd.SQLiteHelper;
import br.com.beldavel.mobdelivery.cardapio.CardapioController;
import br.com.beldavel.mobdelivery.dadosUsuario.DadosUsuarioController;
import br.com.beldavel.mobdelivery.dao.UsuarioDAO;
import br.com.beldavel.mobdelivery.login.LoginController;
import br.com.beldavel.mobdelivery.manager.EstabelecimentoManager;
import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.model.Estabelecimento;
import br.com.beldavel.mobdelivery.model.ItemPedido;
import br.com.beldavel.mobdelivery.model.Pedido;
import br.com.beldavel.mobdelivery.model.Produto;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.statusPedidos.StatusPedidosController;
import br.com.beldavel.mobdelivery.verificacaonumero.VerificacaoCpfController;
import br.com.beldavel.mobdelivery.verificacaonumero.VerificacaoNumeroP1Controller;
import br.com.beldavel.mobdelivery.webservice.model.FiltroUsuario;
import br.com.beldavel.mobdelivery.webservice.model.RespostaPedidos;
import br.com.beldavel.mobdelivery.webservice.resources.PedidoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeControllerTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void limpa() {
		// Clears the session user and any store left selected by an earlier test, so Home does not
		// reopen it.
		UsuarioManager.setUsuario(null);
		EstabelecimentoManager.setReabrirEstabelecimento(false);
		EstabelecimentoManager.setPosition(0);
	}

	@After
	public void fecha() {
		if (SQLiteHelper.database != null)
			SQLiteHelper.database.close();
	}

	/** The launcher as the system starts it, once the stores are listed. */
	private ActivityController<HomeController> inicio() {
		ActivityController<HomeController> home = Robolectric.buildActivity(HomeController.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		ListView lista = home.get().findViewById(R.id.listEstab);
		// The adapter is set only when the store list arrives from the server, so its presence
		// marks the end of loading.
		ServidorTeste.esperar(() -> lista.getAdapter() != null);
		return home;
	}

	/** Seed user Maria (id 1) stored as the login stores her. */
	private Usuario logar(String cpf) {
		Usuario usuario = new Usuario(1L);
		usuario.setNome("Maria Souza");
		usuario.setCpf(cpf);
		new UsuarioDAO().createOrUpdate(usuario, app);
		UsuarioManager.setUsuario(usuario);
		return usuario;
	}

	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String tela(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void listaAsLojas() {
		ListView lista = inicio().get().findViewById(R.id.listEstab);

		// Two stores are expected from the server's data.
		assertEquals(2, lista.getAdapter().getCount());
		View bella = lista.getAdapter().getView(0, null, lista);
		assertEquals("Pizzaria Bella Massa - São Paulo", texto(bella, R.id.txtEstab));
		assertEquals("Pagamento online no aplicativo", texto(bella, R.id.textPagamentoOnline));
		// The second store, without online payment, in the first one's recycled row.
		View campinas = lista.getAdapter().getView(1, bella, lista);
		assertEquals("Lanchonete Sabor de Campinas - Campinas", texto(campinas, R.id.txtEstab));
		// Row 1 reuses row 0's view, so an empty text here shows that the online-payment label is
		// cleared and not carried over from the first store.
		assertEquals("", texto(campinas, R.id.textPagamentoOnline));
	}

	@Test
	public void semServidorAvisaEAtualizarListaDepois() {
		// Points the app at a port where nothing listens, so the first load fails and shows the
		// refresh button.
		System.setProperty("mobdelivery.servidor", "http://127.0.0.1:1");
		HomeController home = Robolectric.buildActivity(HomeController.class).setup().get();
		View atualizar = home.findViewById(R.id.btn_refresh_estabelecimentos);
		ServidorTeste.esperar(() -> atualizar.getVisibility() == View.VISIBLE);
		assertEquals("Ocorreu uma falha ao se conectar com o servidor, tente novamente.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Restores the real server address from servidor.origem before refreshing.
		System.setProperty("mobdelivery.servidor", System.getProperty("servidor.origem"));
		atualizar.performClick();
		ListView lista = home.findViewById(R.id.listEstab);
		ServidorTeste.esperar(() -> lista.getAdapter() != null);

		assertEquals(2, lista.getAdapter().getCount());
		// After a successful refresh the refresh button is hidden again.
		assertEquals(View.GONE, atualizar.getVisibility());
	}

	@Test
	public void mostraOsPedidosPendentesDoUsuario() {
		logar("529.982.247-25");
		final Pedido pedido = new Pedido();
		pedido.setCliente(new Usuario(1L));
		pedido.setEstabelecimento(new Estabelecimento(1L));
		pedido.setTipoPagamento("DINHEIRO");
		ItemPedido item = new ItemPedido();
		item.setProduto(new Produto(3L, 6.0));
		item.setQuantidade(1);
		pedido.getItens().add(item);
		PedidoService pedidos = new PedidoService(new Handler(Looper.getMainLooper()));
		ServidorTeste.resposta(l -> pedidos.novo(pedido, l));
		// The expected count is read from the server after creating an order, so the badge check
		// holds whatever orders earlier tests left.
		int pendentes = ((RespostaPedidos) ServidorTeste.resposta(l -> pedidos.pendentes(new FiltroUsuario(1L, true), l))).getCount();

		TextView selo = inicio().get().findViewById(R.id.txtNotificacaoPedido);
		ServidorTeste.esperar(() -> selo.getVisibility() == View.VISIBLE);

		assertEquals("" + pendentes, selo.getText().toString());
	}

	@Test
	public void lojaAbreOCardapioDepoisDoNumeroEDoCpf() {
		logar(null);
		ActivityController<HomeController> home = inicio();
		ListView lista = home.get().findViewById(R.id.listEstab);
		// Position 1 is the second store, id 2. With no verified number, Home sends the user to
		// number verification first.
		lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, 0);
		assertEquals(VerificacaoNumeroP1Controller.class.getName(), tela(shadowOf(home.get()).getNextStartedActivity()));

		// What the number screens do on the right code; then back to Home.
		UsuarioManager.setNumeroVerificado(home.get(), true);
		// Pause and resume make Home check again for the chosen store. With the number verified
		// but no CPF, it opens the CPF screen and passes the store along.
		home.pause().resume();
		Intent cpf = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(VerificacaoCpfController.class.getName(), tela(cpf));
		assertEquals(Long.valueOf(2), ((Estabelecimento) cpf.getSerializableExtra("estabelecimentoSelecionado")).getId());

		// What the CPF screen stores; then back to Home.
		Usuario usuario = new UsuarioDAO().findUsuario(app);
		usuario.setCpf("529.982.247-25");
		new UsuarioDAO().createOrUpdate(usuario, app);
		// With the CPF now stored, the next resume goes straight to the menu for the same store.
		home.pause().resume();
		Intent cardapio = shadowOf(home.get()).getNextStartedActivity();

		assertEquals(CardapioController.class.getName(), tela(cardapio));
		assertEquals(Long.valueOf(2), ((Estabelecimento) cardapio.getSerializableExtra("estabelecimento")).getId());
	}

	@Test
	public void meusPedidosEMeusDadosPedemLoginAntes() {
		HomeController home = inicio().get();

		home.findViewById(R.id.btnMeusPedidos).performClick();
		ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(LoginController.class.getName(), tela(login.intent));
		// Home opens login for a result with fromRequiredLogin set, and continues only once
		// loginAutorizado comes back.
		assertTrue(login.intent.getBooleanExtra("fromRequiredLogin", false));
		Usuario usuario = logar("529.982.247-25");
		// Stores the user before delivering the result, so Home finds a logged-in user and opens
		// the orders screen for user 1.
		shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("loginAutorizado", true));
		Intent pedidos = shadowOf(home).getNextStartedActivity();
		assertEquals(StatusPedidosController.class.getName(), tela(pedidos));
		assertEquals(Long.valueOf(1), ((Usuario) pedidos.getSerializableExtra("usuario")).getId());

		// Deleting the stored user makes the profile button ask for login again.
		new UsuarioDAO().deleteCascade(usuario, app);
		home.findViewById(R.id.btnMeusDados).performClick();
		login = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(LoginController.class.getName(), tela(login.intent));
		logar("529.982.247-25");
		shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("loginAutorizado", true));

		assertEquals(DadosUsuarioController.class.getName(), tela(shadowOf(home).getNextStartedActivity()));
	}
}
