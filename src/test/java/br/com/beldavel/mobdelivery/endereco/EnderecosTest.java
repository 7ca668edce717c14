/*
 * Drives the address list screen and its details screen against the test server, starting from a
 * user created there with one address. That user is stored locally and put in UsuarioManager.
 * Adding, editing and deleting go through the server. After a save, the details result is handed
 * back to the list, and the test waits for the list adapter to be replaced. Other tests cover CEP
 * lookup, whether it succeeds or fails, a missing-street rejection, and picking the delivery
 * address for an order.
 */
package br.com.beldavel.mobdelivery.endereco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.ServidorTeste;
import br.com.beldavel.mobdelivery.bd.SQLiteHelper;
import br.com.beldavel.mobdelivery.dao.MunicipioDAO;
import br.com.beldavel.mobdelivery.dao.UsuarioDAO;
import br.com.beldavel.mobdelivery.manager.PedidoManager;
import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.model.Endereco;
import br.com.beldavel.mobdelivery.model.Pedido;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.util.Util;
import br.com.beldavel.mobdelivery.webservice.resources.UsuarioService;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EnderecosTest {

	private Context context;
	private Endereco paulista;

	/**
	 * A new user on the stand-in server with one address (Avenida Paulista), stored on the device
	 * and put in the session as the login does.
	 */
	@Before
	public void usuarioComUmEndereco() {
		context = RuntimeEnvironment.getApplication();
		// No order is in session for the tests that use the list on its own. The delivery test
		// sets its own order.
		PedidoManager.setPedido(null);
		Usuario u = new Usuario();
		u.setNome("Ana Lima");
		// nanoTime keeps the email unique, because the server keeps users from earlier tests.
		u.setEmail("ana" + System.nanoTime() + "@exemplo.com.br");
		u.getEnderecos().add(endereco("Avenida Paulista", "1000", "Bela Vista", "01310-100"));
		Usuario doServidor = (Usuario) ServidorTeste.resposta(l -> new UsuarioService(new Handler()).criaOuAtualiza(u, l));
		// The address is taken from the server's answer so it carries the server-assigned id used
		// in the comparisons later.
		paulista = doServidor.getEnderecos().get(0);
		new UsuarioDAO().createOrUpdate(doServidor, context);
		UsuarioManager.setUsuario(doServidor);
	}

	@After
	public void fecha() {
		if (SQLiteHelper.database != null)
			SQLiteHelper.database.close();
	}

	@Test
	public void incluiAlteraEExcluiEnderecos() {
		EnderecosController lista = Robolectric.buildActivity(EnderecosController.class).setup().get();
		// Each row reads as street, number, then neighbourhood after a dash.
		assertEquals(Arrays.asList("Avenida Paulista, 1000 - Bela Vista"), linhas(lista));

		DetalhesEnderecoController novo = abreNovo(lista);
		((View) novo.findViewById(R.id.barraEndereco).getParent()).performClick();
		// The CEP is typed without a dash. The edit screen later shows it as 04101-300.
		escreve(novo, R.id.editCEP, "04101300");
		escreve(novo, R.id.editRua, "Rua Vergueiro");
		escreve(novo, R.id.editNumero, "3001");
		escreve(novo, R.id.editBairro, "Vila Mariana");
		novo.findViewById(R.id.editMunicipio).performClick();
		escolhe("São Paulo");
		devolve(lista, novo);
		// The new address is appended after the existing one, at row 1.
		assertEquals("Rua Vergueiro, 3001 - Vila Mariana", linhas(lista).get(1));

		linha(lista, 1).findViewById(R.id.btnAbrirEnderecos).performClick();
		DetalhesEnderecoController edicao = Robolectric.buildActivity(DetalhesEnderecoController.class, shadowOf(lista).getNextStartedActivity()).setup().get();
		assertEquals("04101-300", texto(edicao, R.id.editCEP));
		escreve(edicao, R.id.editNumero, "3005");
		devolve(lista, edicao);
		assertEquals("Rua Vergueiro, 3005 - Vila Mariana", linhas(lista).get(1));

		// Deleting needs confirmation and a server round trip, so the test waits until the list
		// shrinks to one row.
		linha(lista, 0).findViewById(R.id.btnLixo).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServidorTeste.esperar(() -> linhas(lista).size() == 1);

		List<Endereco> salvos = new UsuarioDAO().findUsuario(context).getEnderecos();
		assertEquals(1, salvos.size());
		Endereco vergueiro = salvos.get(0);
		assertEquals("Rua Vergueiro, 3005 - Vila Mariana", vergueiro.toString());
		assertEquals("São Paulo", vergueiro.getMunicipio().getNome());
		// The address added here got a higher server id than the one created in setup.
		assertTrue(vergueiro.getId() > paulista.getId());
		// The session user's addresses must match the stored ones, in content and in the id of the
		// single remaining address.
		assertEquals(Arrays.asList(vergueiro), UsuarioManager.getUsuario().getEnderecos());
		assertEquals(vergueiro.getId(), UsuarioManager.getUsuario().getEnderecos().get(0).getId());
	}

	@Test
	public void enderecoSemRuaERecusado() {
		EnderecosController lista = Robolectric.buildActivity(EnderecosController.class).setup().get();
		DetalhesEnderecoController novo = abreNovo(lista);
		((View) novo.findViewById(R.id.barraEndereco).getParent()).performClick();
		escreve(novo, R.id.editNumero, "10");

		novo.findViewById(R.id.btnSalvarEndereco).performClick();

		assertEquals("Preencha o campo Rua.", mensagem());
		// A rejected save keeps the screen open, and the session user still has only the address
		// from setup.
		assertFalse(novo.isFinishing());
		assertEquals(1, UsuarioManager.getUsuario().getEnderecos().size());
	}

	@Test
	public void cepPreencheRuaBairroECidade() {
		DetalhesEnderecoController novo = abreNovo(Robolectric.buildActivity(EnderecosController.class).setup().get());
		escreve(novo, R.id.editBuscarCep, "13012100");

		novo.findViewById(R.id.btnBuscarCep).performClick();
		// The lookup is asynchronous. The details area becomes visible only once the server has
		// filled in the address.
		ServidorTeste.esperar(() -> novo.findViewById(R.id.scrollDetalhesEndereco).getVisibility() == View.VISIBLE);

		assertEquals("Avenida Francisco Glicério", texto(novo, R.id.editRua));
		assertEquals("Centro", texto(novo, R.id.editBairro));
		assertEquals("Campinas", texto(novo, R.id.editMunicipio));
		assertEquals("13012-100", texto(novo, R.id.editCEP));
	}

	@Test
	public void cepDesconhecidoEAvisado() {
		DetalhesEnderecoController novo = abreNovo(Robolectric.buildActivity(EnderecosController.class).setup().get());
		escreve(novo, R.id.editBuscarCep, "99999999");

		novo.findViewById(R.id.btnBuscarCep).performClick();
		ServidorTeste.esperar(() -> "Não foi possível localizar o endereço".equals(mensagem()));

		// After a failed lookup the search panel stays visible, so the user can try another CEP.
		assertEquals(View.VISIBLE, novo.findViewById(R.id.relativeBuscarCep).getVisibility());
	}

	@Test
	public void finalizacaoEscolheOEnderecoDeEntrega() {
		PedidoManager.setPedido(new Pedido());
		// With fromDadosEntrega set, the list becomes a chooser: the delete button is hidden and
		// tapping a row opens a dialog whose item 0 picks that address for the order and closes
		// the list.
		Intent it = new Intent(context, EnderecosController.class).putExtra("fromDadosEntrega", true);
		EnderecosController lista = Robolectric.buildActivity(EnderecosController.class, it).setup().get();
		View linha = linha(lista, 0);
		assertEquals(View.INVISIBLE, linha.findViewById(R.id.btnLixo).getVisibility());

		linha.findViewById(R.id.btnAbrirEnderecos).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		assertEquals(paulista, PedidoManager.getPedido().getEnderecoEntrega());
		assertTrue(lista.isFinishing());
	}

	private Endereco endereco(String rua, String numero, String bairro, String cep) {
		Endereco e = new Endereco();
		// Util.generateUID supplies the client-side idInterno. The server assigns the real id.
		e.setIdInterno(Util.generateUID());
		e.setLogradouro(rua);
		e.setNumero(numero);
		e.setBairro(bairro);
		e.setCep(cep);
		e.setMunicipio(new MunicipioDAO().findByCodIbge("3550308", context));
		return e;
	}

	/**
	 * Presses the list's add button and opens the details screen with the Intent it started.
	 */
	private DetalhesEnderecoController abreNovo(EnderecosController lista) {
		lista.findViewById(R.id.btnCadastrarEndereco).performClick();
		return Robolectric.buildActivity(DetalhesEnderecoController.class, shadowOf(lista).getNextStartedActivity()).setup().get();
	}

	/**
	 * Saves the details screen, hands its result to the list screen and waits until the list is
	 * rebuilt from the server's answer.
	 */
	private void devolve(EnderecosController lista, DetalhesEnderecoController detalhes) {
		ListView list = lista.findViewById(R.id.listEndereco);
		// The current adapter is kept so the wait below can detect, by identity, when the list has
		// been rebuilt.
		Object antes = list.getAdapter();
		detalhes.findViewById(R.id.btnSalvarEndereco).performClick();
		assertTrue(detalhes.isFinishing());
		// detalhes.getIntent() is the Intent the list started, so the result reaches the list as a
		// normal activity result.
		shadowOf(lista).receiveResult(detalhes.getIntent(), shadowOf(detalhes).getResultCode(), shadowOf(detalhes).getResultIntent());
		ServidorTeste.esperar(() -> list.getAdapter() != antes);
	}

	private static void escolhe(String cidade) {
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		// indexOf returns -1 when the city is not among the dialog's items.
		shadowOf(dialogo).clickOnItem(Arrays.asList(shadowOf(dialogo).getItems()).indexOf(cidade));
	}

	private static void escreve(Activity a, int id, String texto) {
		((EditText) a.findViewById(id)).setText(texto);
	}

	private static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String mensagem() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	private static View linha(EnderecosController lista, int i) {
		ListView list = lista.findViewById(R.id.listEndereco);
		// Passing null as convertView builds a fresh row each time, so rows are read without
		// recycling.
		return list.getAdapter().getView(i, null, list);
	}

	private static List<String> linhas(EnderecosController lista) {
		ListView list = lista.findViewById(R.id.listEndereco);
		// A list with no adapter yet counts as empty.
		String[] r = new String[list.getAdapter() == null ? 0 : list.getAdapter().getCount()];
		for (int i = 0; i < r.length; i++)
			r[i] = ((TextView) linha(lista, i).findViewById(R.id.txtEndereco)).getText().toString();
		return Arrays.asList(r);
	}
}
