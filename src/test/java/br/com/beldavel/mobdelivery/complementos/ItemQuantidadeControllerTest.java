/*
 * Robolectric tests for the screen where a product's complements and quantity are chosen before
 * the item goes into the order. Setup fetches store 1's menu from the test server, picks X-Burguer
 * and opens the screen with a quantity-1 item, as the menu does. The tests tap complement rows
 * through their view holders and check the group counters, the add button, the price shown and the
 * item left in PedidoManager. One test reopens the screen as the cart does, with an item the
 * server sent back, and checks that the saved choice is still marked.
 */
package br.com.beldavel.mobdelivery.complementos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.ServidorTeste;
import br.com.beldavel.mobdelivery.manager.PedidoManager;
import br.com.beldavel.mobdelivery.model.Estabelecimento;
import br.com.beldavel.mobdelivery.model.ItemComplemento;
import br.com.beldavel.mobdelivery.model.ItemPedido;
import br.com.beldavel.mobdelivery.model.Pedido;
import br.com.beldavel.mobdelivery.model.Produto;
import br.com.beldavel.mobdelivery.webservice.model.ConsultaValorItem;
import br.com.beldavel.mobdelivery.webservice.model.FiltroEstabelecimento;
import br.com.beldavel.mobdelivery.webservice.model.RespostaCardapio;
import br.com.beldavel.mobdelivery.webservice.resources.CardapioService;
import br.com.beldavel.mobdelivery.webservice.resources.PedidoService;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemQuantidadeControllerTest {

	/**
	 * The screen under test; the cart-edit test replaces it with its own instance.
	 */
	private ItemQuantidadeController tela;
	private RecyclerView lista;
	/**
	 * X-Burguer from the menu, whose complement groups the cart-edit test reuses.
	 */
	private Produto produto;

	/**
	 * Opens the screen for X-Burguer (group 1 required 1..1, group 2 optional 0..3) as
	 * CardapioController.onChildClick does: an item of quantity 1 at the product's price.
	 */
	@Before
	public void abrir() {
		// The screen works on the PedidoManager order, which needs its store before the screen
		// opens.
		PedidoManager.setPedido(new Pedido());
		PedidoManager.getPedido().setEstabelecimento(new Estabelecimento(1L));
		// ServidorTeste.resposta runs the service call with the listener it passes in and returns
		// the response that reaches it.
		RespostaCardapio cardapio = (RespostaCardapio) ServidorTeste.resposta(
				l -> new CardapioService(new Handler(Looper.getMainLooper())).recuperar(new FiltroEstabelecimento(1L), l));
		// The second category's first product is X-Burguer.
		produto = cardapio.getCategorias().get(1).getProdutos().get(0);
		ItemPedido item = new ItemPedido();
		item.setObservacao("");
		item.setProduto(produto);
		item.setQuantidade(1);
		item.setValorUnit(produto.getValor());
		// With quantity 1 the total equals the unit price.
		item.setValorTotal(item.getValorUnit() * item.getQuantidade());
		tela = Robolectric.buildActivity(ItemQuantidadeController.class, new Intent().putExtra("itemPedido", item)).setup().get();
		// Advancing the main looper 300 ms lets delayed work run, so the complement rows are in
		// place before the list is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		lista = tela.findViewById(R.id.recyclerComplementos);
	}

	/** Taps the row at the position (or the row's button): group 1 = 0..2, group 2 = 3..6. */
	private void tocar(int posicao, int botao) {
		// findViewHolderForAdapterPosition only finds rows that are laid out, so pending
		// main-looper work runs first.
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView.ViewHolder linha = lista.findViewHolderForAdapterPosition(posicao);
		(botao == 0 ? linha.itemView : linha.itemView.findViewById(botao)).performClick();
	}

	@Test
	public void adicionaProdutoComComplementosEQuantidade() {
		assertEquals("X-Burguer", ((TextView) tela.findViewById(R.id.txtNomeProduto)).getText().toString());
		tocar(1, 0); // Ao ponto
		tocar(4, R.id.btnMaisComplemento); // Bacon 4.00
		tela.findViewById(R.id.btnAddQtdItem).performClick();
		// R$ 56,00 is the unit value with Bacon added, times the quantity of 2 after one tap on
		// the plus button.
		assertEquals("R$ 56,00", ((TextView) tela.findViewById(R.id.txtValorAdd)).getText().toString());
		tela.findViewById(R.id.btnAdicionarItem).performClick();

		ItemPedido item = PedidoManager.getPedido().getItens().get(0);
		assertEquals(2, item.getQuantidade());
		// The item holds one complement from each group, with the required group's choice first.
		assertEquals(2, item.getItensComplementos().size());
		assertEquals("Ao ponto", item.getItensComplementos().get(0).getComplemento().getNome());
		assertEquals(56.0, PedidoManager.calculaTotalPedido(), 0.001);
		assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
		assertTrue(tela.isFinishing());
	}

	@Test
	public void grupoObrigatorioVazioBloqueiaAdicionar() {
		// Only the optional Bacon is chosen, so the required group shows 0 of 1 and adding stays
		// disabled.
		tocar(4, R.id.btnMaisComplemento);
		ImageButton adicionar = tela.findViewById(R.id.btnAdicionarItem);
		assertFalse(adicionar.isEnabled());
		assertEquals("0/1", ((TextView) lista.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtQtdMinComplementosGrupo)).getText().toString());
	}

	/**
	 * Edit from the cart, as CarrinhoAdapter opens it, of an item as the server sends it back (an
	 * order asked again, re-priced): its complements are other objects than the product's groups hold.
	 */
	@Test
	public void edicaoDeItemDoServidorMostraOComplementoEscolhido() {
		ItemPedido item = new ItemPedido();
		item.setProduto(produto);
		item.setQuantidade(1);
		ItemComplemento bemPassado = new ItemComplemento();
		// The second complement of group 1 sits at adapter position 2, after the group's header at
		// 0 and the first option at 1.
		bemPassado.setComplemento(produto.getGruposComplemento().get(0).getComplementos().get(1));
		bemPassado.setQuantidade(1);
		item.getItensComplementos().add(bemPassado);
		// Repricing through the server returns an item whose complements are new objects, not the
		// ones the product's groups hold.
		ConsultaValorItem doServidor = (ConsultaValorItem) ServidorTeste.resposta(l -> new PedidoService(new Handler(Looper.getMainLooper()))
				.atualizarValorItens(new ConsultaValorItem(Collections.singletonList(item)), l));
		// The extras are those the cart passes when it opens an item for editing.
		tela = Robolectric.buildActivity(ItemQuantidadeController.class, new Intent().putExtra("itemPedido", doServidor.getItens().get(0))
				.putExtra("fromCarrinho", true).putExtra("posicaoCarrinho", 0)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		lista = tela.findViewById(R.id.recyclerComplementos);

		// The required group counts the returned complement, the row is checked and adding is
		// enabled, so the choice is matched to the group's option.
		assertEquals("1/1", ((TextView) lista.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtQtdMinComplementosGrupo)).getText().toString());
		assertTrue(((CompoundButton) lista.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.radioComplemento)).isChecked());
		assertTrue(tela.findViewById(R.id.btnAdicionarItem).isEnabled());
	}
}
