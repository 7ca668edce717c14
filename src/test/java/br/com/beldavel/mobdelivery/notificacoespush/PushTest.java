/*
 * Follows push notifications from the Parse broadcasts to the screen they open. abrirPush builds
 * HomeController with a notificacao_push JSON extra and returns the intent Home then starts. The
 * first two tests check that intent's target and extras, then poll ServidorStub.pushs() for the
 * event the app reports back. The last test sends the receive and open broadcasts themselves and
 * checks that opening starts Home with the raw JSON.
 */
package br.com.beldavel.mobdelivery.notificacoespush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import br.com.beldavel.mobdelivery.ServidorTeste;
import br.com.beldavel.mobdelivery.bd.SQLiteHelper;
import br.com.beldavel.mobdelivery.dao.UsuarioDAO;
import br.com.beldavel.mobdelivery.home.HomeController;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.statusPedidos.StatusPedidosController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import servidor.ServidorStub;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void fecha() {
		// Closes the static database handle UsuarioDAO may have opened, so it does not carry into
		// the next test.
		if (SQLiteHelper.database != null)
			SQLiteHelper.database.close();
	}

	/** Home opened from a push, as PushReceiver opens it; the screen the push leads to. */
	private Intent abrirPush(String json) {
		HomeController home = Robolectric.buildActivity(HomeController.class,
				new Intent(app, HomeController.class).putExtra("notificacao_push", json)).setup().get();
		ShadowActivity tela = shadowOf(home);
		// Home acts on the push asynchronously, so the test waits for the started intent.
		ServidorTeste.esperar(() -> tela.peekNextStartedActivity() != null);
		return tela.getNextStartedActivity();
	}

	@Test
	public void abreAPaginaEInformaAberto() {
		Intent web = abrirPush("{\"idPush\":31,\"acao\":\"url\",\"url\":\"https://loja.example/promocao\"}");

		assertEquals(WebController.class.getName(), web.getComponent().getClassName());
		assertEquals("https://loja.example/promocao", web.getStringExtra("url"));
		// With no user stored in this test, the report holds only idPush and the event.
		ServidorTeste.esperar(() -> ServidorStub.pushs().contains("{\"idPush\":31,\"evento\":\"aberto\"}"));
	}

	@Test
	public void abreMeusPedidosNaAba() {
		// Stores user 1 locally; the orders screen then receives that user, and the report
		// includes idUsuario.
		new UsuarioDAO().createOrUpdate(new Usuario(1L), app);

		Intent pedidos = abrirPush("{\"idPush\":32,\"acao\":\"pedidos\",\"aba\":\"entregues\"}");

		assertEquals(StatusPedidosController.class.getName(), pedidos.getComponent().getClassName());
		assertEquals(Long.valueOf(1), ((Usuario) pedidos.getSerializableExtra("usuario")).getId());
		// The push's aba field is passed through as the tab to open.
		assertEquals("entregues", pedidos.getStringExtra("aba"));
		ServidorTeste.esperar(() -> ServidorStub.pushs().contains("{\"idPush\":32,\"idUsuario\":1,\"evento\":\"aberto\"}"));
	}

	@Test
	public void receptorInformaRecebidoEAbreOInicio() {
		String json = "{\"idPush\":33,\"alert\":\"Seu pedido saiu para entrega\",\"acao\":\"pedidos\"}";

		// The receive broadcast, addressed to the app's own package, must report "recebido" before
		// any screen opens.
		app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("com.parse.Data", json));
		ServidorTeste.esperar(() -> ServidorStub.pushs().contains("{\"idPush\":33,\"evento\":\"recebido\"}"));
		// Opening the notification sends the open broadcast with the same JSON.
		app.sendBroadcast(new Intent("com.parse.push.intent.OPEN").setPackage(app.getPackageName()).putExtra("com.parse.Data", json));
		ServidorTeste.esperar(() -> shadowOf(app).peekNextStartedActivity() != null);

		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeController.class.getName(), home.getComponent().getClassName());
		// Home gets the JSON string unchanged, read back as a serializable extra.
		assertEquals(json, home.getSerializableExtra("notificacao_push"));
	}
}
