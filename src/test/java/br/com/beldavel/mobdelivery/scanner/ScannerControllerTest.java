/*
 * Tests the code scanner reached from the My points screen. The scanner opens ZXing's
 * CaptureActivity, sends the scanned text to the server and shows the points credited. novoUsuario
 * creates a user, grants the camera and prepares the My points intent for the first store.
 * abrirScanner opens My points, taps the scan button and builds the scanner from the started
 * intent. escanear feeds back a result as the camera screen would and returns the message shown
 * once the progress dialog is gone.
 */
package br.com.beldavel.mobdelivery.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.ServidorTeste;
import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.meuspontos.MeusPontosController;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.webservice.model.RespostaEstabelecimentos;
import br.com.beldavel.mobdelivery.webservice.resources.EstabelecimentoService;
import br.com.beldavel.mobdelivery.webservice.resources.UsuarioService;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.CaptureManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Each test has its own new user, logged in, with the camera allowed. A code is credited once per
 * server, whoever sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerControllerTest {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Intent meusPontos;

	@Before
	public void novoUsuario() {
		final Usuario novo = new Usuario();
		novo.setNome("Cliente Fiel");
		UsuarioManager.setUsuario((Usuario) ServidorTeste.resposta(l -> new UsuarioService(handler).criaOuAtualiza(novo, l)));
		// The camera permission is granted before any screen opens, so the scanner finds it
		// already allowed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		meusPontos = new Intent(RuntimeEnvironment.getApplication(), MeusPontosController.class);
		// The store goes in the estabelecimento extra, the same way the menu screen passes it.
		meusPontos.putExtra("estabelecimento", ((RespostaEstabelecimentos) ServidorTeste.resposta(
				l -> new EstabelecimentoService(handler).todos(null, l))).getEstabelecimentos().get(0));
	}

	/** Opens it from My points, which has ZXing's CaptureActivity started for its result. */
	private ScannerController abrirScanner() {
		MeusPontosController tela = Robolectric.buildActivity(MeusPontosController.class, meusPontos).setup().get();
		tela.findViewById(R.id.btnAbrirScan).performClick();
		ScannerController scanner = Robolectric.buildActivity(ScannerController.class, shadowOf(tela).getNextStartedActivity()).setup().get();
		// On setup the scanner must at once start CaptureActivity for a result.
		assertEquals(CaptureActivity.class.getName(), shadowOf(scanner).peekNextStartedActivityForResult().intent.getComponent().getClassName());
		return scanner;
	}

	/** Hands the scanner the text as CaptureActivity does; gives the message then shown. */
	private String escanear(String texto) {
		ScannerController scanner = abrirScanner();
		// CaptureManager.resultIntent builds the intent the capture screen returns, here wrapping
		// the text as a QR code result.
		shadowOf(scanner).receiveResult(shadowOf(scanner).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				CaptureManager.resultIntent(new BarcodeResult(new Result(texto, null, null, BarcodeFormat.QR_CODE), null), null));

		// A ProgressDialog shows while the server is asked; the alert that replaces it carries the
		// outcome.
		ServidorTeste.esperar(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void qrCodeDaLojaCreditaOsPontos() {
		assertEquals("Você ganhou 120 pontos.", escanear("BELLA-0002"));
	}

	@Test
	public void notaFiscalCreditaOValorDaNota() {
		// A receipt address is credited with the note's value as points, which the test server
		// puts at 42 for this one.
		assertEquals("Você ganhou 42 pontos.",
				escanear("https://www.nfce.fazenda.sp.gov.br/qrcode?p=35250912345678000190650010000012351000012356|2|1|1|5B2C"));
	}

	@Test
	public void voltarDaCameraFechaSemEnviar() {
		ScannerController scanner = abrirScanner();

		// RESULT_CANCELED with no data is what leaving the camera gives back; the scanner must
		// then finish without calling the server.
		shadowOf(scanner).receiveResult(shadowOf(scanner).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

		assertTrue(scanner.isFinishing());
	}
}
