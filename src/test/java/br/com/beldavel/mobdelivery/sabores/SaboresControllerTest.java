/*
 * Covers the pizza flavour screen and the crust screen after it, from adding a new pizza to
 * editing one already in the cart. entrarNoCardapio resets the order and caches held by
 * PedidoManager and fetches store 1's menu for the Pizza Média object. abrirSabores opens the
 * screen with either a pizza or an order item and waits for the flavours to load. tocarSalgado
 * taps the first group of the expandable list, and concluirComBorda builds the crust screen from
 * the started intent, picks a crust and finishes, which puts the item into the order.
 */
package br.com.beldavel.mobdelivery.sabores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.ServidorTeste;
import br.com.beldavel.mobdelivery.borda.BordasController;
import br.com.beldavel.mobdelivery.manager.PedidoManager;
import br.com.beldavel.mobdelivery.model.Estabelecimento;
import br.com.beldavel.mobdelivery.model.ItemPedido;
import br.com.beldavel.mobdelivery.model.Pedido;
import br.com.beldavel.mobdelivery.model.Pizza;
import br.com.beldavel.mobdelivery.webservice.model.FiltroEstabelecimento;
import br.com.beldavel.mobdelivery.webservice.model.RespostaCardapio;
import br.com.beldavel.mobdelivery.webservice.resources.CardapioService;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaboresControllerTest {

	private Pizza media;
	private SaboresController sabores;

	/** Entering store 1's menu: a new order, empty caches; "Pizza Média" (2 flavours, 39.90). */
	@Before
	public void entrarNoCardapio() {
		// PedidoManager's order and caches are held on the class and outlive a test, so they are
		// emptied here to keep an earlier test's data out of the lists.
		PedidoManager.setPedido(new Pedido());
		PedidoManager.getPedido().setEstabelecimento(new Estabelecimento(1L));
		PedidoManager.setCacheSabores(new ArrayList<>());
		PedidoManager.setCacheBordas(new ArrayList<>());
		RespostaCardapio cardapio = (RespostaCardapio) ServidorTeste.resposta(
				l -> new CardapioService(new Handler(Looper.getMainLooper())).recuperar(new FiltroEstabelecimento(1L), l));
		media = cardapio.getPizzas().get(0);
	}

	private void abrirSabores(Intent intent) {
		sabores = Robolectric.buildActivity(SaboresController.class, intent).setup().get();
		// A non-null adapter means the flavours have arrived from the server.
		ServidorTeste.esperar(() -> ((ExpandableListView) sabores.findViewById(R.id.listSabores)).getExpandableListAdapter() != null);
	}

	/** Taps the savoury flavour at the position (Calabresa, Margherita, Quatro Queijos). */
	private void tocarSalgado(int posicao) {
		ExpandableListView lista = sabores.findViewById(R.id.listSabores);
		// Runs the work posted to the main looper first, so the list has its rows before the tap.
		shadowOf(Looper.getMainLooper()).idle();
		// The packed position of child posicao in group 0 is turned into the flat position
		// performItemClick expects.
		lista.performItemClick(null, lista.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, posicao)), 0);
	}

	private boolean marcado(int posicao) {
		ExpandableListView lista = sabores.findViewById(R.id.listSabores);
		// The check mark is read from a freshly built row, as the adapter would draw it now.
		return ((CheckedTextView) lista.getExpandableListAdapter().getChildView(0, posicao, false, null, lista).findViewById(R.id.txtSabor)).isChecked();
	}

	/** Goes on to the crusts, taps the crust at the position (-1: none) and finishes. */
	private BordasController concluirComBorda(int borda) {
		sabores.findViewById(R.id.btnAvancarSabores).performClick();
		BordasController bordas = Robolectric.buildActivity(BordasController.class, shadowOf(sabores).getNextStartedActivity()).setup().get();
		ListView lista = bordas.findViewById(R.id.listBorda);
		if (borda >= 0)
			lista.performItemClick(lista.getAdapter().getView(borda, null, lista), borda, 0);
		bordas.findViewById(R.id.btnConcluir).performClick();
		return bordas;
	}

	@Test
	public void adicionaPizzaComDoisSaboresEBorda() {
		abrirSabores(new Intent().putExtra("pizza", media));
		// Positions 1 and 2 are Margherita and Quatro Queijos.
		tocarSalgado(1);
		tocarSalgado(2);
		assertTrue(marcado(2));
		// Crust 0 is Catupiry.
		BordasController bordas = concluirComBorda(0);

		ItemPedido item = PedidoManager.getPedido().getItens().get(0);
		assertEquals("Pizza Média", item.getPizza().getNome());
		assertEquals("Quatro Queijos", item.getSabores().get(1).getNome());
		assertEquals("Catupiry", item.getBordas().get(0).getNome());
		// 39.90 + (0.00 + 6.00) / 2 flavours
		assertEquals(42.9, item.getValorTotal(), 0.001);
		// Concluding closes both screens.
		assertTrue(sabores.isFinishing() && bordas.isFinishing());
	}

	@Test
	public void recusaSaborAlemDoLimite() {
		abrirSabores(new Intent().putExtra("pizza", media));
		tocarSalgado(0);
		tocarSalgado(1);
		tocarSalgado(2);
		// The third tap is over this pizza's limit of 2, so the flavour stays unchecked and a
		// toast explains why.
		assertFalse(marcado(2));
		assertEquals("Você só pode selecionar 2 sabores", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editaPizzaDoCarrinho() {
		abrirSabores(new Intent().putExtra("pizza", media));
		tocarSalgado(1);
		tocarSalgado(2);
		concluirComBorda(0);
		// As CarrinhoAdapter does: the item's pizza gets the item's flavours and crusts.
		ItemPedido item = PedidoManager.getPedido().getItens().get(0);
		item.getPizza().setSabores(item.getSabores());
		item.getPizza().setBordas(item.getBordas());

		// Opening with itemPedido edits that item instead of adding a new one.
		abrirSabores(new Intent().putExtra("itemPedido", item));
		assertTrue(marcado(2));
		// Unchecks Quatro Queijos and checks Calabresa, leaving Margherita first and Calabresa
		// second.
		tocarSalgado(2);
		tocarSalgado(0);
		// With no crust tapped, the item must end with crust id 1 and the base price of 39.90.
		concluirComBorda(-1);

		// Editing replaced the item rather than adding a second one.
		assertEquals(1, PedidoManager.getPedido().getItens().size());
		ItemPedido editado = PedidoManager.getPedido().getItens().get(0);
		assertEquals("Calabresa", editado.getSabores().get(1).getNome());
		assertEquals(Long.valueOf(1), editado.getBordas().get(0).getId());
		assertEquals(39.9, editado.getValorTotal(), 0.001);
	}
}
