/*
 * Tests the two-step phone check: the first screen asks the server to send a code to the logged
 * user's number and starts the second screen, where the code is typed and checked. Before each
 * test user 1 with a phone number becomes the logged user and the flags in EstabelecimentoManager
 * and ValidacaoNumeroActivityManager are cleared, which each test then sets as its caller would.
 * The tests cover a successful check that returns the number to the caller, a wrong code, and
 * closing without verifying.
 */
package br.com.beldavel.mobdelivery.verificacaonumero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.ServidorTeste;
import br.com.beldavel.mobdelivery.manager.EstabelecimentoManager;
import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.manager.ValidacaoNumeroActivityManager;
import br.com.beldavel.mobdelivery.model.Usuario;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import servidor.ServidorStub;

@RunWith(RobolectricTestRunner.class)
public class VerificacaoNumeroTest {

	@Before
	public void usuarioLogado() {
		Usuario usuario = new Usuario(1L);
		usuario.setTelefone("(11)98765-4321");
		UsuarioManager.setUsuario(usuario);
		EstabelecimentoManager.setReabrirEstabelecimento(false);
		ValidacaoNumeroActivityManager.setRetornarNumeroNovo(false);
	}

	@Test
	public void verificadoPeloCarrinhoMarcaONumeroEDevolveOk() {
		// As Carrinho starts it.
		ValidacaoNumeroActivityManager.setSalvarAoVerificar(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerificacaoNumeroP1Controller.class);
		intent.putExtra("retornarNumeroNovo", true);
		VerificacaoNumeroP1Controller p1 = Robolectric.buildActivity(VerificacaoNumeroP1Controller.class, intent).setup().get();

		p1.findViewById(R.id.btnEnviarCodigo).performClick();
		// Waits until the first screen has started the code screen; that Intent then opens p2 with
		// whatever p1 put in it.
		ServidorTeste.esperar(() -> shadowOf(p1).peekNextStartedActivity() != null);
		VerificacaoNumeroP2Controller p2 = Robolectric.buildActivity(VerificacaoNumeroP2Controller.class, shadowOf(p1).getNextStartedActivity()).setup().get();
		((EditText) p2.findViewById(R.id.editCodigo)).setText(ServidorStub.codigoSms("(11)98765-4321"));
		p2.findViewById(R.id.btnVerificarCodigo).performClick();

		// A correct code closes both screens, and p1 finishes with RESULT_OK and the verified
		// number in numeroNovo.
		ServidorTeste.esperar(() -> p1.isFinishing());
		assertTrue(p2.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p1).getResultCode());
		assertEquals("(11)98765-4321", shadowOf(p1).getResultIntent().getStringExtra("numeroNovo"));
		assertTrue(UsuarioManager.isNumeroVerificado(p1));
	}

	@Test
	public void codigoErradoERecusado() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerificacaoNumeroP2Controller.class);
		// Opened directly with the phone in the telefone extra, skipping the first screen.
		intent.putExtra("telefone", "(11)98765-4321");
		VerificacaoNumeroP2Controller p2 = Robolectric.buildActivity(VerificacaoNumeroP2Controller.class, intent).setup().get();
		((EditText) p2.findViewById(R.id.editCodigo)).setText("abcd");

		p2.findViewById(R.id.btnVerificarCodigo).performClick();

		// The refusal arrives as an alert message, so the wait polls the latest dialog; the screen
		// stays open and the number unverified.
		ServidorTeste.esperar(() -> "Código de verificação inválido".equals(mensagem()));
		assertFalse(p2.isFinishing());
		assertFalse(UsuarioManager.isNumeroVerificado(p2));
	}

	@Test
	public void fecharSemVerificarNaoReabreOEstabelecimento() {
		// As Home starts it.
		EstabelecimentoManager.setReabrirEstabelecimento(true);
		ValidacaoNumeroActivityManager.setSalvarAoVerificar(true);
		VerificacaoNumeroP1Controller p1 = Robolectric.buildActivity(VerificacaoNumeroP1Controller.class, new Intent(RuntimeEnvironment.getApplication(), VerificacaoNumeroP1Controller.class)).setup().get();

		p1.findViewById(R.id.btnFecharVerificacao).performClick();

		assertTrue(p1.isFinishing());
		// Closing without verifying clears the reopen flag that Home set.
		assertFalse(EstabelecimentoManager.isReabrirEstabelecimento());
	}

	private static String mensagem() {
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		return dialogo == null ? null : String.valueOf(shadowOf(dialogo).getMessage());
	}
}
