/*
 * Robolectric tests for the card list screen and the card detail screen, driven through clicks.
 * Each test starts from a stored user with no cards, held in UsuarioManager, and no current order.
 * The helpers open the detail screen from the Intent the list started, fill its fields and read
 * rows straight from the list's adapter. The tests check both what the rows show and what ends up
 * in the session user's card list. The last test opens the list with "fromDadosEntrega", where
 * choosing a card puts it, encrypted, on the PedidoManager order.
 */
package br.com.beldavel.mobdelivery.cartoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.bd.SQLiteHelper;
import br.com.beldavel.mobdelivery.dao.UsuarioDAO;
import br.com.beldavel.mobdelivery.manager.PedidoManager;
import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.model.Cartao;
import br.com.beldavel.mobdelivery.model.Pedido;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.webservice.util.RestUtil;

import java.util.Arrays;
import java.util.List;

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
public class CartoesTest {

	/**
	 * Robolectric application context, used for the DAO writes in setup.
	 */
	private Context context;

	@Before
	public void usuarioSemCartoes() {
		context = RuntimeEnvironment.getApplication();
		// PedidoManager is used through static calls, so an order left by an earlier test would
		// otherwise still be there.
		PedidoManager.setPedido(null);
		Usuario u = new Usuario(1L);
		u.setNome("Maria Souza");
		// The user is stored before being put in session, so both the database and UsuarioManager
		// hold user 1 with an empty card list.
		new UsuarioDAO().createOrUpdate(u, context);
		UsuarioManager.setUsuario(u);
	}

	@After
	public void fecha() {
		// SQLiteHelper keeps the database in a static field, so it is closed after each test; the
		// null check covers tests that never opened it.
		if (SQLiteHelper.database != null)
			SQLiteHelper.database.close();
	}

	@Test
	public void incluiAlteraEExcluiCartao() {
		// setup() runs the activity through create, start and resume, so the list is built before
		// any click.
		ActivityController<CartoesController> tela = Robolectric.buildActivity(CartoesController.class).setup();
		CartoesController lista = tela.get();

		DetalhesCartaoController novo = abreNovo(lista);
		novo.findViewById(R.id.visa).performClick();
		// Digits are typed raw; the edit screen later shows them grouped as 4111.1111.1111.1111
		// and the expiry "1230" as "12/30".
		preenche(novo, "4111111111111111", "MARIA SOUZA", "1230", "52998224725");
		novo.findViewById(R.id.btnSalvarCadastroCartao).performClick();
		// A finishing detail screen is the sign that the save passed validation.
		assertTrue(novo.isFinishing());
		Cartao guardado = UsuarioManager.getUsuario().getCartoes().get(0);
		// The stored card is encrypted: it carries a public key, and its number field no longer
		// reads as the formatted number.
		assertNotNull(guardado.getPublicKey());
		assertNotEquals("4111.1111.1111.1111", guardado.getNumero());
		// Pausing and resuming the list makes it show the new card; the row text joins the brand
		// with the last four digits.
		tela.pause().resume();
		assertEquals(Arrays.asList("Visa final 1111"), linhas(lista));

		linha(lista, 0).findViewById(R.id.abrirDetalhesCartao).performClick();
		// The edit screen is built from the Intent the row click started, so it receives whatever
		// extras the list put there.
		DetalhesCartaoController edicao = Robolectric.buildActivity(DetalhesCartaoController.class, shadowOf(lista).getNextStartedActivity()).setup().get();
		assertEquals("4111.1111.1111.1111", texto(edicao, R.id.editNumeroCartao));
		assertEquals("12/30", texto(edicao, R.id.editValidade));
		edicao.findViewById(R.id.masterCard).performClick();
		((EditText) edicao.findViewById(R.id.editNumeroCartao)).setText("");
		((EditText) edicao.findViewById(R.id.editNumeroCartao)).setText("5555555555554444");
		edicao.findViewById(R.id.btnSalvarCadastroCartao).performClick();
		tela.pause().resume();
		assertEquals(Arrays.asList("Master final 4444"), linhas(lista));
		// Saving an edit replaces the card instead of adding a second one.
		assertEquals(1, UsuarioManager.getUsuario().getCartoes().size());

		linha(lista, 0).findViewById(R.id.btnLixo).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the confirm button before the rows are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, linhas(lista).size());
		tela.pause().stop().destroy();
		// Only after the list is destroyed is the session's card list checked for the deletion.
		assertTrue(UsuarioManager.getUsuario().getCartoes().isEmpty());
	}

	@Test
	public void cpfInvalidoENumeroIncompletoSaoRecusados() {
		// The list activity is only needed to start the detail screen, so it is not kept.
		DetalhesCartaoController novo = abreNovo(Robolectric.buildActivity(CartoesController.class).setup().get());
		novo.findViewById(R.id.elo).performClick();
		// The 12-digit number is refused before the CPF is looked at.
		preenche(novo, "411111111111", "MARIA SOUZA", "1230", "52998224725");
		novo.findViewById(R.id.btnSalvarCadastroCartao).performClick();
		assertEquals("Número do cartão inválido", mensagem());

		// preenche overwrites every field; this CPF differs from the accepted one only in its two
		// check digits, so only the CPF check fails.
		preenche(novo, "4111111111111111", "MARIA SOUZA", "1230", "52998224700");
		novo.findViewById(R.id.btnSalvarCadastroCartao).performClick();
		assertEquals("CPF inválido", mensagem());
		// Neither refusal closes the screen or stores a card.
		assertFalse(novo.isFinishing());
		assertTrue(UsuarioManager.getUsuario().getCartoes().isEmpty());
	}

	/**
	 * A card deleted from the account screen stays deleted after checkout saves the user; the one
	 * chosen goes to the order encrypted and is kept on the device encrypted.
	 */
	@Test
	public void finalizacaoEscolheOCartaoEOExcluidoNaoVolta() {
		UsuarioManager.getUsuario().getCartoes().add(cartao(1, "4111.1111.1111.1111"));
		UsuarioManager.getUsuario().getCartoes().add(cartao(2, "5555.5555.5555.4444"));
		// Both cards are already encrypted by cartao(), and the user is saved so the list screen
		// loads them.
		new UsuarioDAO().createOrUpdate(UsuarioManager.getUsuario(), context);

		ActivityController<CartoesController> conta = Robolectric.buildActivity(CartoesController.class).setup();
		// Row 0 is the Visa card, so only the Master card is left.
		linha(conta.get(), 0).findViewById(R.id.btnLixo).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		conta.pause().stop().destroy();

		PedidoManager.setPedido(new Pedido());
		// In this mode the row's trash button is hidden, and tapping the row opens a dialog whose
		// first item chooses the card.
		Intent it = new Intent(context, CartoesController.class).putExtra("fromDadosEntrega", true);
		ActivityController<CartoesController> finalizacao = Robolectric.buildActivity(CartoesController.class, it).setup();
		View linha = linha(finalizacao.get(), 0);
		assertEquals(View.INVISIBLE, linha.findViewById(R.id.btnLixo).getVisibility());
		linha.findViewById(R.id.abrirDetalhesCartao).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(finalizacao.get().isFinishing());
		finalizacao.pause().stop().destroy();

		// The chosen card on the order is encrypted and decrypts to the Master card; the order's
		// client is the session user.
		Cartao escolhido = PedidoManager.getPedido().getCartao();
		assertNotNull(escolhido.getPublicKey());
		assertEquals("Master final 4444", RestUtil.descritografaCartao(escolhido).toString());
		assertEquals(UsuarioManager.getUsuario(), PedidoManager.getPedido().getCliente());
		// Reloading from the database shows that the deleted card did not come back and that the
		// kept card is still stored encrypted.
		List<Cartao> salvos = new UsuarioDAO().findUsuario(context).getCartoes();
		assertEquals(1, salvos.size());
		assertNotNull(salvos.get(0).getPublicKey());
		assertEquals("Master final 4444", RestUtil.descritografaCartao(salvos.get(0)).toString());
	}

	/**
	 * Builds a card with a dotted number, the brand taken from the first digit ("4..." is Visa,
	 * anything else Master), and returns it encrypted.
	 */
	private static Cartao cartao(long idInterno, String numero) {
		Cartao c = new Cartao();
		c.setIdInterno(idInterno);
		c.setNumero(numero);
		c.setBandeira(numero.startsWith("4") ? "Visa" : "Master");
		c.setTitular("MARIA SOUZA");
		c.setExpiracao("12/30");
		c.setCpf("529.982.247-25");
		return RestUtil.criptografaCartao(c);
	}

	/**
	 * Clicks the add button and builds the detail screen from the Intent that click started.
	 */
	private static DetalhesCartaoController abreNovo(CartoesController lista) {
		lista.findViewById(R.id.btnCadastrarCartao).performClick();
		return Robolectric.buildActivity(DetalhesCartaoController.class, shadowOf(lista).getNextStartedActivity()).setup().get();
	}

	/**
	 * Each field is emptied before its new text is set, so a second call replaces earlier input
	 * rather than adding to it.
	 */
	private static void preenche(Activity a, String numero, String titular, String validade, String cpf) {
		int[] ids = {R.id.editNumeroCartao, R.id.editNomeTitular, R.id.editValidade, R.id.editCPF};
		String[] textos = {numero, titular, validade, cpf};
		for (int i = 0; i < ids.length; i++) {
			((EditText) a.findViewById(ids[i])).setText("");
			((EditText) a.findViewById(ids[i])).setText(textos[i]);
		}
	}

	private static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String mensagem() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(d).getMessage().toString();
	}

	/**
	 * With a null convertView the adapter builds a new row, so the row reflects the adapter's
	 * current data and its clicks reach the adapter's listeners.
	 */
	private static View linha(CartoesController lista, int i) {
		ListView list = lista.findViewById(R.id.listCartao);
		return list.getAdapter().getView(i, null, list);
	}

	private static List<String> linhas(CartoesController lista) {
		ListView list = lista.findViewById(R.id.listCartao);
		// Before the first load the adapter can be null, which counts as zero rows.
		String[] r = new String[list.getAdapter() == null ? 0 : list.getAdapter().getCount()];
		for (int i = 0; i < r.length; i++)
			r[i] = ((TextView) linha(lista, i).findViewById(R.id.txtCartao)).getText().toString();
		return Arrays.asList(r);
	}
}
