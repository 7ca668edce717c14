/*
 * Drives the user-profile screen with Robolectric against the test server, reached through
 * ServidorTeste and ServidorStub, and against the device's local database through UsuarioDAO. Each
 * test starts with an empty Usuario in the static UsuarioManager and ends by closing the static
 * SQLiteHelper database. The tests cover these flows: sign-up started from the login screen,
 * rejection of mismatched passwords, photo upload before the profile save, a photo shown from the
 * server, keeping a photo that could not be downloaded, logout, and replacing a verified phone
 * number. Server calls are asynchronous, so results are awaited with ServidorTeste.esperar, or
 * taken from ServidorTeste.resposta with a listener.
 */
package br.com.beldavel.mobdelivery.dadosUsuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.ServidorTeste;
import br.com.beldavel.mobdelivery.bd.SQLiteHelper;
import br.com.beldavel.mobdelivery.dao.UsuarioDAO;
import br.com.beldavel.mobdelivery.login.LoginController;
import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.verificacaonumero.VerificacaoNumeroP1Controller;
import br.com.beldavel.mobdelivery.verificacaonumero.VerificacaoNumeroP2Controller;
import br.com.beldavel.mobdelivery.webservice.model.OauthUsuario;
import br.com.beldavel.mobdelivery.webservice.model.RespostaUpload;
import br.com.beldavel.mobdelivery.webservice.resources.UploadService;
import br.com.beldavel.mobdelivery.webservice.resources.UsuarioService;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import servidor.ServidorStub;

@RunWith(RobolectricTestRunner.class)
public class DadosUsuarioControllerTest {

	/**
	 * Application context shared by the DAO calls and the Intents built in these tests.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Service used directly by the tests to register users, log in and link push. Its Handler is
	 * bound to the main Looper.
	 */
	private final UsuarioService service = new UsuarioService(new Handler(Looper.getMainLooper()));

	@Before
	public void limpa() {
		// UsuarioManager is static and outlives each test, so it is reset here to keep one test's
		// logged-in user out of the next.
		UsuarioManager.setUsuario(new Usuario());
	}

	@After
	public void fecha() {
		// The database is closed after every test so the next test opens a new one rather than
		// reusing a handle to the previous test's files.
		if (SQLiteHelper.database != null)
			SQLiteHelper.database.close();
	}

	@Test
	public void cadastroPeloLoginAutorizaOChamador() {
		// fromRequiredLogin marks the login as a gate in front of another screen, as Home opens it
		// in HomeControllerTest. This is what makes login return RESULT_OK afterwards.
		Intent pelaHome = new Intent(app, LoginController.class).putExtra("fromRequiredLogin", true);
		LoginController login = Robolectric.buildActivity(LoginController.class, pelaHome).setup().get();
		login.findViewById(R.id.btnCadastrar).performClick();
		// The Intent the login screen started builds the sign-up screen here and is used again to
		// send that screen's result back to login.
		Intent abertura = shadowOf(login).getNextStartedActivity();
		DadosUsuarioController dados = Robolectric.buildActivity(DadosUsuarioController.class, abertura).setup().get();
		preenche(dados, "Carlos Pereira", "11912345678", "11144477735", "carlos.cadastro@exemplo.com.br", "abc123", "abc123");

		dados.findViewById(R.id.btnSalvar).performClick();
		// Saving goes to the server asynchronously, so the test waits until the success dialog is
		// the latest one shown.
		ServidorTeste.esperar(() -> "Usuário criado com sucesso".equals(mensagem()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Pressing OK posts work to the main Looper. Idling runs it, and only then does the
		// sign-up screen report finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dados.isFinishing());
		// Delivers the sign-up result to the login screen as the system would. Login then finishes
		// with RESULT_OK and loginAutorizado set to true.
		shadowOf(login).receiveResult(abertura, shadowOf(dados).getResultCode(), shadowOf(dados).getResultIntent());

		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("loginAutorizado", false));
		Usuario guardado = new UsuarioDAO().findUsuario(app);
		assertNotNull(guardado.getId());
		// The CPF was typed as eleven bare digits and is stored masked, so 11144477735 becomes
		// 111.444.777-35.
		assertEquals("111.444.777-35", guardado.getCpf());
		// Push linking happens after the save and asynchronously, so the test waits until
		// ServidorStub reports the new user's id as the linked profile.
		ServidorTeste.esperar(() -> guardado.getId().toString().equals(ServidorStub.idperfilParse()));
	}

	@Test
	public void cadastroComSenhasDiferentesERecusado() {
		DadosUsuarioController dados = Robolectric.buildActivity(DadosUsuarioController.class, new Intent(app, DadosUsuarioController.class)).setup().get();
		preenche(dados, "Carlos Pereira", "11912345678", "11144477735", "carlos.senhas@exemplo.com.br", "abc123", "abc124");

		dados.findViewById(R.id.btnSalvar).performClick();

		// The mismatch is caught before any server call, so no wait is needed and nothing reaches
		// the local database.
		assertEquals("As duas senhas não conferem", mensagem());
		assertNull(new UsuarioDAO().findUsuario(app));
	}

	@Test
	public void salvarComFotoNovaEnviaAFotoAntesDoPerfil() throws Exception {
		// The user must be registered and stored before the screen is built, because the screen
		// loads the stored user when it opens.
		registra("joana.foto@exemplo.com.br", "(11)93333-4444");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File foto = new File(app.getCacheDir(), "foto.png");
		// Writes a real 40x40 PNG to the cache folder so the screen has an image it can decode
		// from the Uri returned by the gallery.
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", foto);
		DadosUsuarioController dados = Robolectric.buildActivity(DadosUsuarioController.class, new Intent(app, DadosUsuarioController.class)).setup().get();

		dados.findViewById(R.id.imgProfile).performClick();
		// Item 1 of the photo chooser leads to the gallery Intent picked up on the next line.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent galeria = shadowOf(dados).getNextStartedActivity();
		// Returns the PNG's file Uri as a successful gallery pick, which gives the screen a new
		// photo to send.
		shadowOf(dados).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
		((EditText) dados.findViewById(R.id.editNome)).setText("Joana Dias");
		dados.findViewById(R.id.btnSalvar).performClick();

		ServidorTeste.esperar(() -> "Usuário salvo com sucesso".equals(mensagem()));
		Usuario guardado = new UsuarioDAO().findUsuario(app);
		assertEquals("Joana Dias", guardado.getNome());
		// The stored image name begins with imagem-, the name given by the upload. The server
		// login below must return the same name, which shows the photo was uploaded before the
		// profile was sent.
		assertTrue(guardado.getImagem().startsWith("imagem-"));
		OauthUsuario oauth = new OauthUsuario();
		oauth.setEmail("joana.foto@exemplo.com.br");
		oauth.setSenha("abc123");
		Usuario noServidor = (Usuario) ServidorTeste.resposta(l -> service.login(oauth, l));
		assertEquals(guardado.getImagem(), noServidor.getImagem());
	}

	/** A user whose photo file is not on this device (logged in here): the one on the server is shown. */
	@Test
	public void fotoSemArquivoLocalVemDoServidor() {
		// Uploads a blank bitmap so the server holds a real file, and stores the returned URL as
		// the user's image. No copy of that file exists on the device.
		RespostaUpload envio = (RespostaUpload) ServidorTeste.resposta(
				l -> new UploadService(new Handler(Looper.getMainLooper())).upload(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), l));
		Usuario usuario = new Usuario(1L);
		usuario.setNome("Maria Souza");
		usuario.setImagem(envio.getUrl());
		new UsuarioDAO().createOrUpdate(usuario, app);

		DadosUsuarioController dados = Robolectric.buildActivity(DadosUsuarioController.class, new Intent(app, DadosUsuarioController.class)).setup().get();

		ImageView foto = dados.findViewById(R.id.imgProfile);
		// The image view has no drawable until the photo arrives from the server, so the test
		// waits for one to appear.
		ServidorTeste.esperar(() -> foto.getDrawable() != null);
	}

	/** A photo that could not be downloaded here stays on the server when the profile is saved. */
	@Test
	public void salvarSemBaixarAFotoNaoAApaga() {
		registra("joana.semfoto@exemplo.com.br", "(11)93333-6666");
		Usuario usuario = UsuarioManager.getUsuario();
		// An image name the screen cannot download. It is sent to the server and stored locally,
		// so both sides hold it before the screen opens.
		usuario.setImagem("imagem-perdida.png");
		ServidorTeste.resposta(l -> service.criaOuAtualiza(usuario, l));
		new UsuarioDAO().createOrUpdate(usuario, app);
		DadosUsuarioController dados = Robolectric.buildActivity(DadosUsuarioController.class, new Intent(app, DadosUsuarioController.class)).setup().get();

		dados.findViewById(R.id.btnSalvar).performClick();
		ServidorTeste.esperar(() -> "Usuário salvo com sucesso".equals(mensagem()));

		// After a save with nothing downloaded, both the local record and the server's login
		// answer must still carry the original image name.
		assertEquals("imagem-perdida.png", new UsuarioDAO().findUsuario(app).getImagem());
		OauthUsuario oauth = new OauthUsuario();
		oauth.setEmail("joana.semfoto@exemplo.com.br");
		oauth.setSenha("abc123");
		assertEquals("imagem-perdida.png", ((Usuario) ServidorTeste.resposta(l -> service.login(oauth, l))).getImagem());
	}

	@Test
	public void logoutApagaOUsuarioDesvinculaOPushESaiDoFacebook() {
		Usuario usuario = new Usuario(1L);
		usuario.setNome("Maria Souza");
		new UsuarioDAO().createOrUpdate(usuario, app);
		// Links push for user id 1 and waits until ServidorStub reports that id, so the later
		// change to "null" can only come from the logout.
		service.vinculaPush(true, usuario);
		ServidorTeste.esperar(() -> "1".equals(ServidorStub.idperfilParse()));
		FacebookSdk.sdkInitialize(app);
		// A current Facebook access token is set so the logout has a Facebook session it must end.
		AccessToken.setCurrentAccessToken(new AccessToken("token", FacebookSdk.getApplicationId(), "1000123", null, null, null, null, null, null, null));
		DadosUsuarioController dados = Robolectric.buildActivity(DadosUsuarioController.class, new Intent(app, DadosUsuarioController.class)).setup().get();

		dados.findViewById(R.id.btnLogout).performClick();
		// Logout asks for confirmation. The positive button confirms, and idling the Looper runs
		// the follow-up work.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(dados.isFinishing());
		assertNull(new UsuarioDAO().findUsuario(app));
		assertNull(AccessToken.getCurrentAccessToken());
		// Unlinking push happens asynchronously. ServidorStub reports "null" once no profile is
		// linked.
		ServidorTeste.esperar(() -> "null".equals(ServidorStub.idperfilParse()));
	}

	@Test
	public void numeroNovoVerificadoVaiParaOTelefone() {
		registra("joana.numero@exemplo.com.br", "(11)93333-5555");
		// The stored number starts out verified, so this test covers replacing a verified number
		// with a new one.
		app.getSharedPreferences("mobdelivery", Context.MODE_PRIVATE).edit().putBoolean("numeroVerificado", true).commit();
		DadosUsuarioController dados = Robolectric.buildActivity(DadosUsuarioController.class, new Intent(app, DadosUsuarioController.class)).setup().get();

		dados.findViewById(R.id.clBotaoAlterarTelefone).performClick();
		Intent verificacao = shadowOf(dados).getNextStartedActivity();
		VerificacaoNumeroP1Controller p1 = Robolectric.buildActivity(VerificacaoNumeroP1Controller.class, verificacao).setup().get();
		((EditText) p1.findViewById(R.id.editTelefone)).setText("11955556666");
		p1.findViewById(R.id.btnEnviarCodigo).performClick();
		// Sending the code is asynchronous. The first verification screen starts the second only
		// after the server answers.
		ServidorTeste.esperar(() -> shadowOf(p1).peekNextStartedActivity() != null);
		VerificacaoNumeroP2Controller p2 = Robolectric.buildActivity(VerificacaoNumeroP2Controller.class, shadowOf(p1).getNextStartedActivity()).setup().get();
		((EditText) p2.findViewById(R.id.editCodigo)).setText(ServidorStub.codigoSms("11955556666"));
		p2.findViewById(R.id.btnVerificarCodigo).performClick();
		// A correct code makes the first verification screen finish with a result. That result is
		// handed back to the profile screen through the Intent that started it.
		ServidorTeste.esperar(() -> p1.isFinishing());
		shadowOf(dados).receiveResult(verificacao, shadowOf(p1).getResultCode(), shadowOf(p1).getResultIntent());
		// The eleven digits 11955556666 appear formatted as (11)95555-6666. They reach the local
		// record only after the save below.
		assertEquals("(11)95555-6666", ((EditText) dados.findViewById(R.id.editTelefone)).getText().toString());

		dados.findViewById(R.id.btnSalvar).performClick();
		ServidorTeste.esperar(() -> "Usuário salvo com sucesso".equals(mensagem()));
		assertEquals("(11)95555-6666", new UsuarioDAO().findUsuario(app).getTelefone());
	}

	/** A user created on the server and stored as the login does. */
	private void registra(String email, String telefone) {
		Usuario usuario = new Usuario();
		usuario.setNome("Joana Lima");
		usuario.setEmail(email);
		usuario.setSenha("abc123");
		usuario.setTelefone(telefone);
		usuario.setCpf("111.444.777-35");
		// The server's copy carries the assigned id. That copy is the one stored locally and put
		// in the session.
		Usuario registrado = (Usuario) ServidorTeste.resposta(l -> service.criaOuAtualiza(usuario, l));
		new UsuarioDAO().createOrUpdate(registrado, app);
		UsuarioManager.setUsuario(registrado);
	}

	/**
	 * Values are matched by position to six fields: name, phone, CPF, email, password and
	 * confirmation. Fewer than six values throws ArrayIndexOutOfBoundsException.
	 */
	private static void preenche(Activity dados, String... valores) {
		int[] campos = {R.id.editNome, R.id.editTelefone, R.id.editCPFCadastro, R.id.editEmail, R.id.editSenha, R.id.editConfirmacaoSenha};
		for (int i = 0; i < campos.length; i++)
			((EditText) dados.findViewById(campos[i])).setText(valores[i]);
	}

	/**
	 * Returns the message of the latest dialog, or null when none has been shown. String.valueOf
	 * turns a dialog with no message into "null".
	 */
	private static String mensagem() {
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		return dialogo == null ? null : String.valueOf(shadowOf(dialogo).getMessage());
	}
}
