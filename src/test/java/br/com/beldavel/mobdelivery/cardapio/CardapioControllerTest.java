/*
 * Drives the menu screen under Robolectric against the local test server. It fetches the first
 * store through EstabelecimentoService, opens CardapioController with that store, and reads the
 * expandable list back as header and row names. Items are added by tapping a row and confirming on
 * ItemQuantidadeController, then pause and resume are run before reading the footer. One test
 * covers categories, search, the minimum-order alert and handing the order to the cart. The other
 * covers a store with delivery off refusing to open the cart.
 */
package br.com.beldavel.mobdelivery.cardapio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.ServidorTeste;
import br.com.beldavel.mobdelivery.carrinho.CarrinhoControler;
import br.com.beldavel.mobdelivery.complementos.ItemQuantidadeController;
import br.com.beldavel.mobdelivery.manager.PedidoManager;
import br.com.beldavel.mobdelivery.model.Estabelecimento;
import br.com.beldavel.mobdelivery.webservice.model.RespostaEstabelecimentos;
import br.com.beldavel.mobdelivery.webservice.resources.EstabelecimentoService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CardapioControllerTest {

	/** Store 1 of the server's list, as Home passes it in the estabelecimento extra. */
	private static Estabelecimento bellaMassa() {
		// ServidorTeste.resposta blocks until the callback runs on the main looper. A connection
		// error gives null, and getEstabelecimentos then throws NullPointerException. A
		// MensagemResposta reply fails the cast.
		RespostaEstabelecimentos r = (RespostaEstabelecimentos) ServidorTeste.resposta(
				l -> new EstabelecimentoService(new Handler(Looper.getMainLooper())).todos(RuntimeEnvironment.getApplication(), l));
		return r.getEstabelecimentos().get(0);
	}

	/**
	 * The menu opened as Home opens it, once the server's menu is listed. Location is allowed, so
	 * the distance check answers at once instead of leaving Dexter's request open for later tests.
	 */
	private static ActivityController<CardapioController> abrir(Estabelecimento estabelecimento) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(localizacao()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ActivityController<CardapioController> tela = Robolectric.buildActivity(CardapioController.class,
				new Intent().putExtra("estabelecimento", estabelecimento)).setup();
		ExpandableListView lista = tela.get().findViewById(R.id.listCardapio);
		// setup() returns before the menu's server reply is handled. esperar keeps the main looper
		// running until the adapter has been set.
		ServidorTeste.esperar(() -> lista.getExpandableListAdapter() != null);
		return tela;
	}

	private static LocationManager localizacao() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Group headers, each followed by its rows' names, as the list shows them. */
	private static List<String> linhas(CardapioController tela) {
		ExpandableListView lista = tela.findViewById(R.id.listCardapio);
		ExpandableListAdapter a = lista.getExpandableListAdapter();
		List<String> linhas = new ArrayList<>();
		for (int g = 0; g < a.getGroupCount(); g++) {
			// Views are built fresh (convertView null), so the text is what the adapter binds now,
			// whether or not the group is expanded.
			linhas.add(texto(a.getGroupView(g, true, null, lista), R.id.item_nome_header));
			for (int c = 0; c < a.getChildrenCount(g); c++)
				linhas.add(" " + texto(a.getChildView(g, c, false, null, lista), R.id.txtNome));
		}
		return linhas;
	}

	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the row and adds the item, unchanged, on the item screen it opens. */
	private static void adicionar(ActivityController<CardapioController> tela, int grupo, int linha) {
		ExpandableListView lista = tela.get().findViewById(R.id.listCardapio);
		// The group is expanded first, because getFlatListPosition gives -1 for a child of a
		// collapsed group.
		lista.expandGroup(grupo);
		lista.performItemClick(null, lista.getFlatListPosition(ExpandableListView.getPackedPositionForChild(grupo, linha)), 0);
		// getNextStartedActivity also removes the intent from the shadow's queue, so later checks
		// see only newer starts.
		Intent item = shadowOf(tela.get()).getNextStartedActivity();
		assertEquals(ItemQuantidadeController.class.getName(), item.getComponent().getClassName());
		ItemQuantidadeController quantidade = Robolectric.buildActivity(ItemQuantidadeController.class, item).setup().get();
		// Advances the main looper's clock by 300 ms so that work the item screen posted with a
		// delay runs before the add button is pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		quantidade.findViewById(R.id.btnAdicionarItem).performClick();
		// The footer and badge checks that follow are read only after this pause and resume of the
		// menu.
		tela.pause().resume();
	}

	/** The footer's total; rows of the list have a txtValor too. */
	private static String total(CardapioController c) {
		return texto((View) c.findViewById(R.id.btnVerCarrinho).getParent(), R.id.txtValor);
	}

	private static String alerta() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void categoriasBuscaECarrinho() {
		ActivityController<CardapioController> tela = abrir(bellaMassa());
		CardapioController c = tela.get();
		assertEquals("Pizzaria Bella Massa - São Paulo", texto(c.getWindow().getDecorView(), R.id.txtEstabelecimento));
		assertEquals(Arrays.asList("Promoções", " Combo Família", "Pizzas", " Pizza Média", " Pizza Grande",
				"Lanches", " X-Burguer", "Bebidas", " Refrigerante lata", " Suco natural"), linhas(c));
		ExpandableListView lista = c.findViewById(R.id.listCardapio);
		View combo = lista.getExpandableListAdapter().getChildView(0, 0, false, null, lista);
		// A row on promotion shows its current price in txtValor and its old price in
		// txtValorAntigo.
		assertEquals("R$ 59,90", texto(combo, R.id.txtValor));
		assertEquals("R$ 69,90", texto(combo, R.id.txtValorAntigo));

		((EditText) c.findViewById(R.id.edtBuscaCardapio)).setText("suco");
		// The filter applies as the text changes and ignores case: "suco" finds "Suco natural",
		// and only groups that still have a matching row are kept.
		assertEquals(Arrays.asList("Bebidas", " Suco natural"), linhas(c));
		c.findViewById(R.id.btnCancelarBuscaCardapio).performClick();
		// Cancelling restores all four headers and six rows.
		assertEquals(10, linhas(c).size());

		// Group 3, row 0 is the can at R$ 6,00. That is below the R$ 30,00 minimum, so the cart
		// button only shows an alert.
		adicionar(tela, 3, 0);
		assertEquals("1", texto(c.getWindow().getDecorView(), R.id.txtNotificacao));
		assertEquals("R$ 6,00", total(c));
		c.findViewById(R.id.btnVerCarrinho).performClick();
		assertEquals("O valor mínimo para efetuar um pedido é R$ 30,00", alerta());

		// Adding the R$ 59,90 combo makes 6,00 + 59,90 = 65,90. That is above the minimum, so the
		// cart opens and the order holds both items.
		adicionar(tela, 0, 0);
		assertEquals("2", texto(c.getWindow().getDecorView(), R.id.txtNotificacao));
		assertEquals("R$ 65,90", total(c));
		c.findViewById(R.id.btnVerCarrinho).performClick();
		assertEquals(CarrinhoControler.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, PedidoManager.getPedido().getItens().size());

		// The distance check asked for location updates; closing the menu stops them.
		assertTrue(shadowOf(localizacao()).getLocationUpdateListeners().contains(c));
		tela.pause().stop().destroy();
		assertTrue(shadowOf(localizacao()).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void lojaFechadaNaoAbreOCarrinho() {
		// bellaMassa fetches a fresh copy on every call, so switching delivery off here changes
		// only this test's store.
		Estabelecimento fechada = bellaMassa();
		fechada.setDeliveryAtivo(false);
		ActivityController<CardapioController> tela = abrir(fechada);
		// The combo alone (R$ 59,90) passes the minimum, so the alert that follows comes from the
		// closed store and not from the amount.
		adicionar(tela, 0, 0);

		tela.get().findViewById(R.id.btnVerCarrinho).performClick();

		assertEquals("O estabelecimento está fechado no momento.", alerta());
		// Null from the shadow means no activity start was queued.
		assertEquals(null, shadowOf(tela.get()).getNextStartedActivity());
	}
}
