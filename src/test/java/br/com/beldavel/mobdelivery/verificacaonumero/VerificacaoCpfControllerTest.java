/*
 * Tests the CPF screen as the cart and Home open it: a valid CPF is saved, masked, to the server
 * and to the local user row before the screen closes, and an invalid one is refused with an alert.
 * The reopen-store flag in EstabelecimentoManager is what Home relies on, so each test starts with
 * it cleared and checks whether saving keeps it or closing clears it. registra creates a user
 * without a CPF on the server and stores it locally, as a login would.
 */
package br.com.beldavel.mobdelivery.verificacaonumero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.ServidorTeste;
import br.com.beldavel.mobdelivery.bd.SQLiteHelper;
import br.com.beldavel.mobdelivery.dao.UsuarioDAO;
import br.com.beldavel.mobdelivery.manager.EstabelecimentoManager;
import br.com.beldavel.mobdelivery.model.Estabelecimento;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.webservice.model.OauthUsuario;
import br.com.beldavel.mobdelivery.webservice.resources.UsuarioService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VerificacaoCpfControllerTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final UsuarioService service = new UsuarioService(new Handler(Looper.getMainLooper()));

	@Before
	public void limpa() {
		// The flag is set through a static call, so it is reset before each test instead of being
		// left over from the last one.
		EstabelecimentoManager.setReabrirEstabelecimento(false);
	}

	@After
	public void fecha() {
		// SQLiteHelper.database is a static handle; closing it after each test keeps it from
		// carrying into the next.
		if (SQLiteHelper.database != null)
			SQLiteHelper.database.close();
	}

	@Test
	public void cpfPeloCarrinhoSalvaNoServidorELocalEDevolveOk() {
		registra("pedro.carrinho@exemplo.com.br");
		// needsResult is how the cart asks for a result; no user extra is given here.
		Intent intent = new Intent(app, VerificacaoCpfController.class).putExtra("needsResult", true);
		VerificacaoCpfController cpf = Robolectric.buildActivity(VerificacaoCpfController.class, intent).setup().get();

		salva(cpf, "11144477735");

		ServidorTeste.esperar(() -> cpf.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cpf).getResultCode());
		// Stored locally in the masked form, so 11144477735 becomes 111.444.777-35.
		assertEquals("111.444.777-35", new UsuarioDAO().findUsuario(app).getCpf());
		OauthUsuario oauth = new OauthUsuario();
		oauth.setEmail("pedro.carrinho@exemplo.com.br");
		oauth.setSenha("abc123");
		// Logging in again with the registered email and password reads the CPF back from the
		// server.
		assertEquals("111.444.777-35", ((Usuario) ServidorTeste.resposta(l -> service.login(oauth, l))).getCpf());
	}

	@Test
	public void cpfPelaHomeSalvaEDeixaAHomeReabrirALoja() {
		Usuario usuario = registra("pedro.home@exemplo.com.br");
		EstabelecimentoManager.setReabrirEstabelecimento(true);
		Intent intent = new Intent(app, VerificacaoCpfController.class);
		intent.putExtra("usuarioLogado", usuario);
		intent.putExtra("estabelecimentoSelecionado", new Estabelecimento());
		VerificacaoCpfController cpf = Robolectric.buildActivity(VerificacaoCpfController.class, intent).setup().get();

		salva(cpf, "11144477735");

		ServidorTeste.esperar(() -> cpf.isFinishing());
		assertEquals("111.444.777-35", new UsuarioDAO().findUsuario(app).getCpf());
		// From Home, saving leaves the reopen flag set, so Home can reopen the selected store.
		assertTrue(EstabelecimentoManager.isReabrirEstabelecimento());
	}

	@Test
	public void cpfInvalidoERecusadoEFecharNaoReabreALoja() {
		Usuario usuario = new Usuario(1L);
		new UsuarioDAO().createOrUpdate(usuario, app);
		EstabelecimentoManager.setReabrirEstabelecimento(true);
		Intent intent = new Intent(app, VerificacaoCpfController.class).putExtra("usuarioLogado", usuario);
		VerificacaoCpfController cpf = Robolectric.buildActivity(VerificacaoCpfController.class, intent).setup().get();

		// Differs from the valid number only in its last check digit.
		salva(cpf, "11144477736");

		assertEquals("CPF inválido", mensagem());
		assertFalse(cpf.isFinishing());
		// Nothing is written locally when the CPF is refused.
		assertNull(new UsuarioDAO().findUsuario(app).getCpf());
		cpf.findViewById(R.id.btnFecharCpf).performClick();
		// Closing without saving clears the flag, so Home does not reopen the store.
		assertFalse(EstabelecimentoManager.isReabrirEstabelecimento());
	}

	/** A user without CPF, created on the server and stored as the login does. */
	private Usuario registra(String email) {
		Usuario usuario = new Usuario();
		usuario.setNome("Pedro Costa");
		usuario.setEmail(email);
		usuario.setSenha("abc123");
		Usuario registrado = (Usuario) ServidorTeste.resposta(l -> service.criaOuAtualiza(usuario, l));
		new UsuarioDAO().createOrUpdate(registrado, app);
		// Read back through the DAO so the caller gets the user as stored locally.
		return new UsuarioDAO().findUsuario(app);
	}

	private static void salva(Activity cpf, String numero) {
		((EditText) cpf.findViewById(R.id.editCPF)).setText(numero);
		cpf.findViewById(R.id.btnSalvarCpf).performClick();
	}

	private static String mensagem() {
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert has been shown; otherwise the alert's message as text.
		return dialogo == null ? null : String.valueOf(shadowOf(dialogo).getMessage());
	}
}
