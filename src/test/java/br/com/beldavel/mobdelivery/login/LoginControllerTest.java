/*
 * Drives the login screen under Robolectric against the test server, covering email and password,
 * a wrong password, the forgotten-password request and both Facebook outcomes. Each test starts
 * from a LoginController built in abre with an empty Usuario in UsuarioManager. The test then
 * types into the screen or calls it, and polls with ServidorTeste.esperar until the asynchronous
 * server reply shows up as a finishing activity, an alert message or a started activity.
 * assertAutorizado checks what every successful login must leave: RESULT_OK with the
 * loginAutorizado extra, and user id 1 both stored through UsuarioDAO and held by UsuarioManager.
 */
package br.com.beldavel.mobdelivery.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.ServidorTeste;
import br.com.beldavel.mobdelivery.bd.SQLiteHelper;
import br.com.beldavel.mobdelivery.dadosUsuario.DadosUsuarioController;
import br.com.beldavel.mobdelivery.dao.UsuarioDAO;
import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.webservice.resources.UsuarioService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import servidor.ServidorStub;

@RunWith(RobolectricTestRunner.class)
public class LoginControllerTest {

	private LoginController login;

	/** As Home, Cardapio and Carrinho start it. */
	@Before
	public void abre() {
		// Replaces the user held statically by UsuarioManager with an empty one, so each test
		// starts logged out whatever an earlier test stored there.
		UsuarioManager.setUsuario(new Usuario());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginController.class);
		intent.putExtra("fromRequiredLogin", true);
		login = Robolectric.buildActivity(LoginController.class, intent).setup().get();
	}

	@After
	public void fecha() {
		// The database handle is static and outlives the test unless closed here; it is null when
		// nothing in the test opened it.
		if (SQLiteHelper.database != null)
			SQLiteHelper.database.close();
	}

	@Test
	public void entrarComEmailESenhaGuardaOUsuarioEAutoriza() {
		entra("maria@exemplo.com.br", "segredo1");

		// The server reply arrives asynchronously; the activity finishing is the sign that the
		// login result has been set.
		ServidorTeste.esperar(() -> login.isFinishing());
		assertAutorizado();
	}

	@Test
	public void senhaErradaMostraAMensagemDoServidor() {
		entra("maria@exemplo.com.br", "errada");

		// The alert text is the server's refusal, and the screen must stay open after it.
		ServidorTeste.esperar(() -> "E-mail ou senha inválidos".equals(mensagem()));
		assertFalse(login.isFinishing());
	}

	@Test
	public void esqueciASenhaMostraAMensagemDoServidor() {
		((EditText) login.findViewById(R.id.editEmail)).setText("maria@exemplo.com.br");
		login.findViewById(R.id.txtEsqueciSenha).performClick();

		// String.valueOf turns a missing dialog into "null", so the check just fails, rather than
		// throwing, until a dialog appears.
		ServidorTeste.esperar(() -> String.valueOf(mensagem()).startsWith("Enviamos para maria@exemplo.com.br"));
	}

	@Test
	public void facebookConhecidoEntraEVinculaOPush() throws Exception {
		// Unlinks the push profile first and waits until the stub records "null", so the later "1"
		// can only come from the Facebook login.
		new UsuarioService(new Handler(Looper.getMainLooper())).vinculaPush(false, null);
		ServidorTeste.esperar(() -> "null".equals(ServidorStub.idperfilParse()));

		// Calls the entry point the Facebook callback reaches, with a graph user JSON and an
		// access token.
		login.entrarComFacebook(new JSONObject().put("id", "1000123").put("name", "Maria Souza"), "token");

		ServidorTeste.esperar(() -> login.isFinishing());
		assertAutorizado();
		ServidorTeste.esperar(() -> "1".equals(ServidorStub.idperfilParse()));
	}

	@Test
	public void facebookNaoCadastradoAbreOCadastroPreenchido() throws Exception {
		login.entrarComFacebook(new JSONObject().put("id", "555").put("name", "Rui Alves").put("email", "rui@exemplo.com.br"), "token");

		// An unknown Facebook id makes the screen start registration instead of finishing.
		ServidorTeste.esperar(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent cadastro = shadowOf(login).getNextStartedActivity();
		assertEquals(DadosUsuarioController.class.getName(), cadastro.getComponent().getClassName());
		Usuario usuario = (Usuario) cadastro.getSerializableExtra("usuario");
		assertEquals("555", usuario.getIdFacebook());
		assertEquals("Rui Alves", usuario.getNome());
		assertEquals("rui@exemplo.com.br", usuario.getEmail());
		// The picture address is built from the Facebook id, here 555.
		assertEquals("https://graph.facebook.com/555/picture?type=large", usuario.getImagem());
		assertFalse(login.isFinishing());
	}

	private void entra(String email, String senha) {
		((EditText) login.findViewById(R.id.editEmail)).setText(email);
		((EditText) login.findViewById(R.id.editSenha)).setText(senha);
		login.findViewById(R.id.btnEntrar).performClick();
	}

	private void assertAutorizado() {
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("loginAutorizado", false));
		Usuario guardado = new UsuarioDAO().findUsuario(login);
		// Both the row stored by UsuarioDAO and the in-memory user must carry id 1, so the login
		// persisted and published the same user.
		assertEquals(Long.valueOf(1), guardado.getId());
		assertEquals(Long.valueOf(1), UsuarioManager.getUsuario().getId());
	}

	private static String mensagem() {
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null while no dialog has been shown, so esperar keeps polling.
		return dialogo == null ? null : String.valueOf(shadowOf(dialogo).getMessage());
	}
}
