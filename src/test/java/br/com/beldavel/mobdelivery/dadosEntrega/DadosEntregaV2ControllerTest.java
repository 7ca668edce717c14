/*
 * Robolectric tests for the checkout screen against the test server. Each test creates a new
 * server user with an optional address, stores it and puts it in session, then builds an order at
 * store 1 with one Combo Família, as the cart does. The helpers open the screens the checkout
 * starts (coupons, notes, addresses, cards), pick an option and pause and resume the checkout so
 * it reads the changed order. Finishing then leads to payment status or, when the user has points,
 * to the discount screen first. The checks cover the delivery fee, pickup, Pix, points discount,
 * security code and an address outside the delivery area, the last one also on the earlier
 * checkout screen.
 */
package br.com.beldavel.mobdelivery.dadosEntrega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.ServidorTeste;
import br.com.beldavel.mobdelivery.bd.SQLiteHelper;
import br.com.beldavel.mobdelivery.cartoes.CartoesController;
import br.com.beldavel.mobdelivery.cupom.CuponsController;
import br.com.beldavel.mobdelivery.dao.MunicipioDAO;
import br.com.beldavel.mobdelivery.dao.UsuarioDAO;
import br.com.beldavel.mobdelivery.endereco.EnderecosController;
import br.com.beldavel.mobdelivery.manager.EstabelecimentoManager;
import br.com.beldavel.mobdelivery.manager.PedidoManager;
import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.model.Cartao;
import br.com.beldavel.mobdelivery.model.Endereco;
import br.com.beldavel.mobdelivery.model.Estabelecimento;
import br.com.beldavel.mobdelivery.model.ItemPedido;
import br.com.beldavel.mobdelivery.model.Pedido;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.statusPagamento.StatusPagamentoController;
import br.com.beldavel.mobdelivery.statusPedidos.DescontoController;
import br.com.beldavel.mobdelivery.util.Util;
import br.com.beldavel.mobdelivery.webservice.model.FiltroEstabelecimento;
import br.com.beldavel.mobdelivery.webservice.model.RespostaCardapio;
import br.com.beldavel.mobdelivery.webservice.model.RespostaEstabelecimentos;
import br.com.beldavel.mobdelivery.webservice.resources.CardapioService;
import br.com.beldavel.mobdelivery.webservice.resources.EstabelecimentoService;
import br.com.beldavel.mobdelivery.webservice.resources.PedidoService;
import br.com.beldavel.mobdelivery.webservice.resources.UsuarioService;
import br.com.beldavel.mobdelivery.webservice.util.RestUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DadosEntregaV2ControllerTest {

	/**
	 * Application context used by the DAOs and the store service.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Handler on the main looper, which the services use to deliver their answers.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * User as the server returned it, with server ids.
	 */
	private Usuario usuario;
	private ActivityController<DadosEntregaV2Controller> controle;
	private DadosEntregaV2Controller tela;

	@Before
	public void limpa() {
		// Home leaves the store's place in its list here (the second store, after the number or
		// CPF step); the checkout must not take it for an index into the store's addresses.
		EstabelecimentoManager.setPosition(1);
	}

	@After
	public void fecha() {
		// The static database handle is closed after each test; the null check covers a test that
		// never opened it.
		if (SQLiteHelper.database != null)
			SQLiteHelper.database.close();
	}

	/**
	 * A new user on the server (so with no points) with the address given, stored and in session
	 * as the login leaves it, and a cart at store 1 with one Combo Família (R$ 59,90), handed over
	 * as the cart does; then the screen as the cart opens it.
	 */
	private void abrir(String rua, String numero, String bairro, String cep, String ibge) {
		Usuario u = new Usuario();
		u.setNome("Rita Alves");
		// The nanoTime suffix makes the e-mail unique, so the server creates a new user with no
		// points on every run.
		u.setEmail("rita" + System.nanoTime() + "@exemplo.com.br");
		u.setCpf("529.982.247-25");
		// A null street means no address; the pickup tests use that.
		if (rua != null) {
			Endereco e = new Endereco();
			e.setIdInterno(Util.generateUID());
			e.setLogradouro(rua);
			e.setNumero(numero);
			e.setBairro(bairro);
			e.setCep(cep);
			// The city comes from the local database by its IBGE code.
			e.setMunicipio(new MunicipioDAO().findByCodIbge(ibge, app));
			u.getEnderecos().add(e);
		}
		// The server's answer replaces u, so later checks compare against ids the server assigned.
		usuario = (Usuario) ServidorTeste.resposta(l -> new UsuarioService(handler).criaOuAtualiza(u, l));
		new UsuarioDAO().createOrUpdate(usuario, app);
		UsuarioManager.setUsuario(usuario);

		RespostaEstabelecimentos lojas = (RespostaEstabelecimentos) ServidorTeste.resposta(l -> new EstabelecimentoService(handler).todos(app, l));
		RespostaCardapio cardapio = (RespostaCardapio) ServidorTeste.resposta(l -> new CardapioService(handler).recuperar(new FiltroEstabelecimento(1L), l));
		Pedido pedido = new Pedido();
		// The first store in the server's list is the one that takes the order.
		pedido.setEstabelecimento(lojas.getEstabelecimentos().get(0));
		ItemPedido combo = new ItemPedido();
		combo.setProduto(cardapio.getCategorias().get(0).getProdutos().get(0));
		combo.setQuantidade(1);
		combo.setValorUnit(59.9);
		combo.setValorTotal(59.9);
		pedido.getItens().add(combo);
		PedidoManager.setPedido(pedido);
		// Called for its effect on the shared order's total; the returned value is not used.
		PedidoManager.calculaTotalPedido();
		pedido.setCliente(usuario);
	}

	private void iniciar() {
		// The checkout is given the user in its Intent, as the cart passes it.
		controle = Robolectric.buildActivity(DadosEntregaV2Controller.class, new Intent().putExtra("usuario", usuario)).setup();
		tela = controle.get();
	}

	private String texto(int id) {
		return ((TextView) tela.findViewById(id)).getText().toString();
	}

	private static String alerta() {
		// String.valueOf turns a missing message into "null", so comparisons fail rather than
		// throw.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** The screen the button started, opened with the Intent it got. */
	private <T extends Activity> T abrirTela(int botao, Class<T> classe) {
		tela.findViewById(botao).performClick();
		Intent intent = shadowOf(tela).getNextStartedActivity();
		// Checks that the button started the expected screen before building that screen from the
		// same Intent.
		assertEquals(classe.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(classe, intent).setup().get();
	}

	/** Picks "Selecionar" on the first row of the address or card list, then returns here. */
	private void selecionar(Activity lista, int listaId, int linha) {
		ListView l = lista.findViewById(listaId);
		// A new row view is built for row 0 and the given button is clicked; item 0 of the dialog
		// that opens is "Selecionar".
		l.getAdapter().getView(0, null, l).findViewById(linha).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Pausing and resuming makes the checkout reread the chosen address or card.
		controle.pause().resume();
	}

	/** Finishes and waits for the next screen. */
	private Intent finalizar() {
		tela.findViewById(R.id.btnFinalizar).performClick();
		// peekNextStartedActivity waits without consuming the Intent; getNextStartedActivity then
		// takes it.
		ServidorTeste.esperar(() -> shadowOf(tela).peekNextStartedActivity() != null);
		return shadowOf(tela).getNextStartedActivity();
	}

	@Test
	public void entregaComTaxaCupomTrocoEEnvio() {
		abrir("Avenida Paulista", "1000", "Bela Vista", "01310-100", "3550308");
		iniciar();
		// Waiting for the coupon count shows that the asynchronous coupon lookup has answered.
		ServidorTeste.esperar(() -> texto(R.id.textCupomTitulo).equals("4 cupons disponíveis"));
		assertEquals("Adicionar endereço", texto(R.id.txtEndereco));

		CuponsController cupons = abrirTela(R.id.txtBtnVer, CuponsController.class);
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView lista = cupons.findViewById(R.id.listViewCupons);
		// The first coupon is DESC10, a R$ 10,00 discount.
		lista.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnUsarCupom).performClick();
		controle.pause().resume();
		assertEquals("Desconto de R$ 10,00", texto(R.id.txtTipoCupomEntrega));

		tela.findViewById(R.id.rbPagarEmCasaCartao).performClick();
		// Card paid on delivery becomes ENVIAR_MAQUININHA and hides the change option, which cash
		// brings back.
		assertEquals("ENVIAR_MAQUININHA", PedidoManager.getPedido().getTipoPagamento());
		assertEquals(View.INVISIBLE, tela.findViewById(R.id.layoutPrecisaDeTroco).getVisibility());
		tela.findViewById(R.id.rbPagarEmCasaDinheiro).performClick();
		ObservacoesController observacoes = abrirTela(R.id.btnPrecisaTroco, ObservacoesController.class);
		((EditText) observacoes.findViewById(R.id.edtObservacaoPedido)).setText("Troco para R$ 100,00");
		observacoes.findViewById(R.id.btnSalvarObservacao).performClick();
		controle.pause().resume();

		selecionar(abrirTela(R.id.btnAdicionarEndereco, EnderecosController.class), R.id.listEndereco, R.id.btnAbrirEnderecos);
		// The fee arrives asynchronously once the address is chosen.
		ServidorTeste.esperar(() -> texto(R.id.txtTaxaEntrega).equals("R$ 5,00"));
		assertEquals("Avenida Paulista, 1000 - Bela Vista", texto(R.id.txtEndereco));
		// R$ 64,90 is the R$ 59,90 combo plus the R$ 5,00 fee; the coupon is not taken off in this
		// field.
		assertEquals("R$ 64,90", texto(R.id.txtTotalPedido));

		assertEquals(StatusPagamentoController.class.getName(), finalizar().getComponent().getClassName());
		Pedido pedido = PedidoManager.getPedido();
		// The order's address is the user's stored one, matched by server id.
		assertEquals(usuario.getEnderecos().get(0).getId(), pedido.getEnderecoEntrega().getId());
		assertEquals(5.0, pedido.getTaxaEntrega(), 0);
		assertEquals("DESC10", pedido.getCupom().getCodigoCupom());
		assertEquals("DINHEIRO", pedido.getTipoPagamento());
		assertEquals("Troco para R$ 100,00", pedido.getObservacoes());
	}

	@Test
	public void retiradaComPixEDescontoDePontos() {
		abrir(null, null, null, null, null);
		Pedido anterior = new Pedido();
		anterior.setCliente(new Usuario(usuario.getId()));
		anterior.setEstabelecimento(new Estabelecimento(1L));
		anterior.getItens().addAll(PedidoManager.getPedido().getItens());
		anterior.setValorTotal(59.9);
		// A prior R$ 59,90 order earns the user 59 points, enough for the checkout to offer the
		// discount screen.
		ServidorTeste.resposta(l -> new PedidoService(handler).novo(anterior, l)); // 59 pontos
		iniciar();

		tela.findViewById(R.id.txtRetirada).performClick();
		assertEquals("Retirar em:", texto(R.id.txtRetirarEntregar));
		// Pickup shows the store's address, and with no fee the total stays R$ 59,90.
		assertEquals("Rua Augusta, 1500 - Consolação", texto(R.id.txtEndereco));
		assertEquals("R$ 59,90", texto(R.id.txtTotalPedido));
		tela.findViewById(R.id.btnPix).performClick();
		assertEquals(View.VISIBLE, tela.findViewById(R.id.cnstPgPix).getVisibility());

		Intent desconto = finalizar();
		assertEquals(DescontoController.class.getName(), desconto.getComponent().getClassName());
		// The checkout passes the user's point balance to the discount screen.
		assertEquals(59, desconto.getIntExtra("pontosUsuario", 0));
		DescontoController telaDesconto = Robolectric.buildActivity(DescontoController.class, desconto).setup().get();
		telaDesconto.findViewById(R.id.btnUsarAgora).performClick();
		// The discount screen's result is fed back to the checkout, which then moves to payment
		// status.
		shadowOf(tela).receiveResult(desconto, shadowOf(telaDesconto).getResultCode(), shadowOf(telaDesconto).getResultIntent());

		assertEquals(StatusPagamentoController.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
		Pedido pedido = PedidoManager.getPedido();
		// Using the points gives R$ 6,00 off; pickup leaves no address and no fee.
		assertEquals(6.0, pedido.getDesconto(), 0);
		assertEquals("PIX", pedido.getTipoPagamento());
		assertNull(pedido.getEnderecoEntrega());
		assertEquals(0.0, pedido.getTaxaEntrega(), 0);
	}

	@Test
	public void cartaoOnlinePedeCodigoDeSeguranca() {
		abrir(null, null, null, null, null);
		Cartao cartao = new Cartao();
		cartao.setIdInterno(Util.generateUID());
		cartao.setNumero("4111111111111111");
		cartao.setTitular("RITA ALVES");
		cartao.setExpiracao("12/30");
		cartao.setCpf("529.982.247-25");
		cartao.setBandeira("Visa");
		// The card is added, already encrypted, only to the in-memory user passed to the checkout.
		usuario.getCartoes().add(RestUtil.criptografaCartao(cartao));
		iniciar();
		tela.findViewById(R.id.txtRetirada).performClick();

		tela.findViewById(R.id.btnCredito).performClick();
		// With no card chosen, the credit field reads "Adicionar".
		assertEquals("Adicionar", texto(R.id.txtCartaoCredito));
		selecionar(abrirTela(R.id.layoutAdicionarCartao, CartoesController.class), R.id.listCartao, R.id.abrirDetalhesCartao);
		assertEquals("Visa final 1111", texto(R.id.txtCartaoCredito));
		((EditText) tela.findViewById(R.id.editCampoSeguranca)).setText("12");
		tela.findViewById(R.id.btnFinalizar).performClick();
		assertEquals("Código de segurança inválido!", alerta());
		assertNull(shadowOf(tela).getNextStartedActivity());

		((EditText) tela.findViewById(R.id.editCampoSeguranca)).setText("123");
		assertEquals(StatusPagamentoController.class.getName(), finalizar().getComponent().getClassName());
		assertNotNull(PedidoManager.getPedido().getCartao().getPublicKey());
		// The order's card stays encrypted, and once decrypted its JSON holds the security code
		// typed here.
		assertTrue(RestUtil.objetoParaJson(RestUtil.descritografaCartao(PedidoManager.getPedido().getCartao())).contains("\"codigoSeguranca\":\"123\""));
	}

	@Test
	public void enderecoForaDaAreaERecusado() {
		// An address the server places outside store 1's delivery area.
		abrir("Avenida Francisco Glicério", "1000", "Centro", "13012-100", "3509502");
		iniciar();

		selecionar(abrirTela(R.id.btnAdicionarEndereco, EnderecosController.class), R.id.listEndereco, R.id.btnAbrirEnderecos);
		// Finishing before the address check answers is refused too.
		tela.findViewById(R.id.btnFinalizar).performClick();
		// Before the area check answers, the message can be either the invalid-address text or the
		// outside-area text.
		assertTrue(alerta(), alerta().startsWith("Endereço inválido") || alerta().startsWith("O endereço informado está fora"));
		ServidorTeste.esperar(() -> alerta().equals("O endereço informado está fora da área de entrega do estabelecimento."));
		// The refused address is removed from the order, and finishing again starts nothing.
		assertNull(PedidoManager.getPedido().getEnderecoEntrega());

		tela.findViewById(R.id.btnFinalizar).performClick();
		assertNull(shadowOf(tela).getNextStartedActivity());
	}

	/**
	 * The earlier checkout screen: an address outside the areas is refused even with free delivery
	 * by order value, and going to card payment and back keeps it refused and shows cash again.
	 */
	@Test
	public void telaAnteriorRecusaForaDaAreaAoTrocarPagamento() {
		abrir("Avenida Francisco Glicério", "1000", "Centro", "13012-100", "3509502");
		ItemPedido combos = PedidoManager.getPedido().getItens().get(0);
		// Three combos make R$ 179,70 (3 × 59,90), an order value with free delivery, so only the
		// area check can refuse the address.
		combos.setQuantidade(3);
		combos.setValorTotal(179.7);
		PedidoManager.calculaTotalPedido();
		// The address is put straight on the order, so the earlier screen checks it as it opens.
		PedidoManager.getPedido().setEnderecoEntrega(usuario.getEnderecos().get(0));
		DadosEntregaController anterior = Robolectric.buildActivity(DadosEntregaController.class, new Intent().putExtra("usuario", usuario)).setup().get();
		ServidorTeste.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& alerta().equals("O endereço informado está fora da área de entrega do estabelecimento."));

		anterior.findViewById(R.id.btnCartao).performClick();
		// Switching to card and back to cash hides the card field and shows the cash option again.
		anterior.findViewById(R.id.btnAvista).performClick();
		assertEquals(View.GONE, anterior.findViewById(R.id.relativeCampoCartao).getVisibility());
		assertEquals(View.VISIBLE, anterior.findViewById(R.id.btnAvista).getVisibility());
		// Clearing the dialogs makes sure the alert checked next comes from this finish attempt.
		ShadowAlertDialog.reset();
		anterior.findViewById(R.id.btnFinalizar).performClick();

		// The outside-area refusal still holds after the payment switch.
		assertEquals("O endereço informado está fora da área de entrega do estabelecimento.", alerta());
	}
}
