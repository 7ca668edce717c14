/*
 * Exercises the cart screen under Robolectric with orders built from the local test server's
 * stores and menus. Helpers fetch a store into a new Pedido set in PedidoManager, fetch products,
 * and build ItemPedido lines. The screen is read back through its ListView adapter. The tests
 * cover how quantities and totals change on add, edit and delete, and the chain of screens an
 * order passes through: login, number check, CPF and delivery data. They also cover how a reorder
 * refreshes prices and blocks inactive items. Each test starts with no user set and closes the
 * static database handle afterwards.
 */
package br.com.beldavel.mobdelivery.carrinho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.ServidorTeste;
import br.com.beldavel.mobdelivery.bd.SQLiteHelper;
import br.com.beldavel.mobdelivery.complementos.ItemQuantidadeController;
import br.com.beldavel.mobdelivery.dadosEntrega.DadosEntregaV2Controller;
import br.com.beldavel.mobdelivery.dao.UsuarioDAO;
import br.com.beldavel.mobdelivery.login.LoginController;
import br.com.beldavel.mobdelivery.manager.PedidoManager;
import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.model.ItemPedido;
import br.com.beldavel.mobdelivery.model.Pedido;
import br.com.beldavel.mobdelivery.model.Produto;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.verificacaonumero.VerificacaoCpfController;
import br.com.beldavel.mobdelivery.verificacaonumero.VerificacaoNumeroP1Controller;
import br.com.beldavel.mobdelivery.webservice.model.FiltroEstabelecimento;
import br.com.beldavel.mobdelivery.webservice.model.RespostaCardapio;
import br.com.beldavel.mobdelivery.webservice.model.RespostaEstabelecimentos;
import br.com.beldavel.mobdelivery.webservice.model.RespostaSaboresBordas;
import br.com.beldavel.mobdelivery.webservice.resources.CardapioService;
import br.com.beldavel.mobdelivery.webservice.resources.EstabelecimentoService;
import br.com.beldavel.mobdelivery.webservice.resources.SaboresBordasService;

import java.time.Duration;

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
public class CarrinhoControlerTest {

	/**
	 * The handler is bound to the main looper, so service callbacks run when ServidorTeste.esperar
	 * idles that looper.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Before
	public void limpa() {
		// UsuarioManager is set through a static call. Clearing it first keeps a user from one
		// test out of the next, and the second test relies on starting logged out.
		UsuarioManager.setUsuario(null);
	}

	@After
	public void fecha() {
		// The check for null covers tests in which nothing opened the database.
		if (SQLiteHelper.database != null)
			SQLiteHelper.database.close();
	}

	/** A new order of the store (index in the server's list), as the menu starts it. */
	private Pedido pedido(int loja) {
		RespostaEstabelecimentos r = (RespostaEstabelecimentos) ServidorTeste.resposta(
				l -> new EstabelecimentoService(handler).todos(RuntimeEnvironment.getApplication(), l));
		// The store goes into a fresh order that becomes the current one in PedidoManager, which
		// is the order the cart screen shows and edits.
		Pedido pedido = new Pedido();
		pedido.setEstabelecimento(r.getEstabelecimentos().get(loja));
		PedidoManager.setPedido(pedido);
		return pedido;
	}

	/** The product of store 1's menu (category, position), as the server sends it. */
	private Produto produto(int categoria, int posicao) {
		// Each call fetches the whole menu of store 1 again.
		RespostaCardapio r = (RespostaCardapio) ServidorTeste.resposta(l -> new CardapioService(handler).recuperar(new FiltroEstabelecimento(1L), l));
		return r.getCategorias().get(categoria).getProdutos().get(posicao);
	}

	private static ItemPedido item(Produto produto, int quantidade, double valorUnit) {
		ItemPedido item = new ItemPedido();
		item.setProduto(produto);
		item.setQuantidade(quantidade);
		item.setValorUnit(valorUnit);
		// valorTotal is set here as valorUnit × quantidade (for example 2 × 6.0 = 12.0).
		item.setValorTotal(valorUnit * quantidade);
		return item;
	}

	private static View linha(Activity tela, int posicao) {
		ListView lista = tela.findViewById(R.id.listCarrinho);
		// Asks the adapter for a new view each time, bound to the item's current state. After a
		// change, call this again instead of reading an older row view.
		return lista.getAdapter().getView(posicao, null, lista);
	}

	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String total(Activity tela) {
		return texto(tela.getWindow().getDecorView(), R.id.totalPedidoCarrinho);
	}

	private static void excluir(Activity tela, int posicao, int botao) {
		linha(tela, posicao).findViewById(botao).performClick();
		// Confirms the delete dialog. idle() then runs what the confirmation posted to the main
		// looper.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Seed user Maria (id 1) stored as the login stores her. */
	private static Usuario logar(String cpf) {
		// The cpf given decides whether the order flow still has to ask for it: it is null in the
		// login test and set in the reorder test.
		Usuario usuario = new Usuario(1L);
		usuario.setNome("Maria Souza");
		usuario.setCpf(cpf);
		new UsuarioDAO().createOrUpdate(usuario, RuntimeEnvironment.getApplication());
		return usuario;
	}

	@Test
	public void quantidadesTotaisEdicaoEExclusao() {
		RespostaCardapio cardapio = (RespostaCardapio) ServidorTeste.resposta(l -> new CardapioService(handler).recuperar(new FiltroEstabelecimento(1L), l));
		ItemPedido pizza = new ItemPedido();
		// The pizza line gets the first pizza and two flavours from store 1's lists, with its
		// value set by hand at 39.9.
		pizza.setPizza(cardapio.getPizzas().get(0));
		RespostaSaboresBordas sabores = (RespostaSaboresBordas) ServidorTeste.resposta(l -> new SaboresBordasService(handler).todos(new FiltroEstabelecimento(1L), l));
		pizza.getSabores().addAll(sabores.getSabores().subList(0, 2));
		pizza.setQuantidade(1);
		pizza.setValorUnit(39.9);
		pizza.setValorTotal(39.9);
		pedido(0).getItens().add(pizza);
		// Two cans at 6.0 make 12.0, so the first total is 39,90 + 12,00 = 51,90.
		PedidoManager.getPedido().getItens().add(item(cardapio.getCategorias().get(2).getProdutos().get(0), 2, 6.0));
		ActivityController<CarrinhoControler> controle = Robolectric.buildActivity(CarrinhoControler.class).setup();
		CarrinhoControler tela = controle.get();

		View linhaPizza = linha(tela, 0);
		assertEquals("Pizza Média", texto(linhaPizza, R.id.txtNomeItem));
		assertEquals("Calabresa, Margherita", texto(linhaPizza, R.id.txtDescricao));
		assertEquals("1", texto(linhaPizza, R.id.txtNumeroItens));
		assertEquals("R$ 39,90", texto(linhaPizza, R.id.txtValorItem));
		// Pizza rows keep relativeProdutoCarrinho hidden, while product rows show their quantity,
		// name and value inside it, as the can's row below does.
		assertEquals(View.GONE, linhaPizza.findViewById(R.id.relativeProdutoCarrinho).getVisibility());
		View linhaLata = linha(tela, 1);
		assertEquals("2x", texto(linhaLata, R.id.txtQtdProdutoCarrinho));
		assertEquals("Refrigerante lata", texto(linhaLata, R.id.txtNomeProdutoCarrinho));
		assertEquals("R$ 12,00", texto(linhaLata, R.id.txtValorProdutoCarrinho));
		assertEquals("R$ 51,90", total(tela));

		// The plus button adds one pizza: 2 × 39,90 + 12,00 = 91,80.
		linhaPizza.findViewById(R.id.btnAddItens).performClick();
		assertEquals("2", texto(linha(tela, 0), R.id.txtNumeroItens));
		assertEquals("R$ 91,80", total(tela));

		linhaLata.findViewById(R.id.relativeProdutoCarrinho).performClick();
		Intent edicao = shadowOf(tela).getNextStartedActivity();
		assertEquals(ItemQuantidadeController.class.getName(), edicao.getComponent().getClassName());
		// The cart passes the row index, so the item screen edits that line of the order.
		assertEquals(1, edicao.getIntExtra("posicaoCarrinho", -1));
		ItemQuantidadeController quantidade = Robolectric.buildActivity(ItemQuantidadeController.class, edicao).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// One tap raises the can from 2 to 3. Confirming and then pause and resume refresh the
		// cart: 79,80 + 18,00 = 97,80.
		quantidade.findViewById(R.id.btnAddQtdItem).performClick();
		quantidade.findViewById(R.id.btnAdicionarItem).performClick();
		controle.pause().resume();
		assertEquals("3x", texto(linha(tela, 1), R.id.txtQtdProdutoCarrinho));
		assertEquals("R$ 97,80", total(tela));

		// Deleting the pizza row leaves only the cans: 3 × 6,00 = 18,00.
		excluir(tela, 0, R.id.btnExcluirItem);
		assertEquals(1, PedidoManager.getPedido().getItens().size());
		assertEquals("Refrigerante lata", texto(linha(tela, 0), R.id.txtNomeProdutoCarrinho));
		assertEquals("R$ 18,00", total(tela));
	}

	@Test
	public void pedidoPedeLoginNumeroVerificadoECpf() {
		RespostaCardapio cardapio = (RespostaCardapio) ServidorTeste.resposta(l -> new CardapioService(handler).recuperar(new FiltroEstabelecimento(2L), l));
		// Store 2's order holds three of its first product at 7.5 each, and no user is set because
		// limpa cleared it.
		pedido(1).getItens().add(item(cardapio.getCategorias().get(0).getProdutos().get(0), 3, 7.5));
		CarrinhoControler tela = Robolectric.buildActivity(CarrinhoControler.class).setup().get();
		ShadowActivity sombra = shadowOf(tela);

		// With no user set, the order button first opens login.
		tela.findViewById(R.id.btnFazerPedido).performClick();
		Intent login = sombra.getNextStartedActivity();
		assertEquals(LoginController.class.getName(), login.getComponent().getClassName());

		// The user is stored before the login result is delivered, and the null cpf here is what
		// later leads to the CPF check.
		Usuario maria = logar(null);
		sombra.receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("loginAutorizado", true));
		Intent numero = sombra.getNextStartedActivity();
		assertEquals(VerificacaoNumeroP1Controller.class.getName(), numero.getComponent().getClassName());
		assertTrue(numero.getBooleanExtra("retornarNumeroNovo", false));

		// The number is marked verified before its result arrives, and the next screen started is
		// the CPF check.
		UsuarioManager.setNumeroVerificado(tela, true);
		sombra.receiveResult(numero, Activity.RESULT_OK, null);
		Intent cpf = sombra.getNextStartedActivity();
		assertEquals(VerificacaoCpfController.class.getName(), cpf.getComponent().getClassName());
		assertTrue(cpf.getBooleanExtra("needsResult", false));

		// With a CPF now stored, the CPF result leads on to delivery data. The user with id 1 is
		// passed in the intent and set as the order's customer.
		maria.setCpf("529.982.247-25");
		new UsuarioDAO().createOrUpdate(maria, tela);
		sombra.receiveResult(cpf, Activity.RESULT_OK, null);
		Intent entrega = sombra.getNextStartedActivity();
		assertEquals(DadosEntregaV2Controller.class.getName(), entrega.getComponent().getClassName());
		assertEquals(Long.valueOf(1), ((Usuario) entrega.getSerializableExtra("usuario")).getId());
		assertEquals(Long.valueOf(1), PedidoManager.getPedido().getCliente().getId());
	}

	@Test
	public void pedirDeNovoAtualizaValoresEBarraItemInativo() {
		// The user is logged in with a CPF, so the order button goes straight to delivery data
		// once the inactive item is gone.
		logar("529.982.247-25");
		// The prices given here (69.9 and 9.0) are replaced when the screen refreshes values.
		pedido(0).getItens().add(item(produto(0, 0), 2, 69.9));
		PedidoManager.getPedido().getItens().add(item(produto(2, 1), 1, 9.0));
		CarrinhoControler tela = Robolectric.buildActivity(CarrinhoControler.class, new Intent().putExtra("atualizarValores", true)).setup().get();
		// The wait ends when the screen has set its atualizarValores extra to false.
		ServidorTeste.esperar(() -> !tela.getIntent().getBooleanExtra("atualizarValores", true));

		// R$ 119,80 is 2 × 59,90, the server's current price for the combo, and not 2 × 69,90.
		assertEquals("R$ 119,80", texto(linha(tela, 0), R.id.txtValorProdutoCarrinho));
		// The second product comes back inactive, yet its 9,00 still counts: 119,80 + 9,00 =
		// 128,80.
		assertFalse(PedidoManager.getPedido().getItens().get(1).getProduto().isSituacao());
		assertEquals("R$ 128,80", total(tela));
		tela.findViewById(R.id.btnFazerPedido).performClick();
		assertEquals("Existem itens inativos no pedido. É necessário removê-los para continuar.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Removing the inactive line brings the total back to 119,80 and lets the order continue
		// to delivery data.
		excluir(tela, 1, R.id.btnExcluirProdutoCarrinho);
		assertEquals("R$ 119,80", total(tela));
		tela.findViewById(R.id.btnFazerPedido).performClick();
		assertEquals(DadosEntregaV2Controller.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
	}
}
