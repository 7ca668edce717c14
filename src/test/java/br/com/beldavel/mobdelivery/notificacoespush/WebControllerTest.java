/*
 * Tests WebController, the screen a push with a url action opens. The first test uploads a small
 * bitmap to get a real page on the test server, opens the screen with that address, then drives
 * the screen's WebViewClient by hand to check the spinner and in-screen navigation. The second
 * test opens the screen with no url at all.
 */
package br.com.beldavel.mobdelivery.notificacoespush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.ServidorTeste;
import br.com.beldavel.mobdelivery.webservice.model.RespostaUpload;
import br.com.beldavel.mobdelivery.webservice.resources.UploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebControllerTest {

	/**
	 * Opens a file uploaded to the server. Robolectric's WebView loads nothing, so the test plays
	 * the engine: page start and end, and a link tapped on the page.
	 */
	@Test
	public void abrePaginaDaUrlENavegaNaPropriaTela() {
		RespostaUpload envio = (RespostaUpload) ServidorTeste.resposta(
				l -> new UploadService(new Handler(Looper.getMainLooper())).upload(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), l));
		// The page address is the test server base from the mobdelivery.servidor property plus the
		// uploaded file's path.
		String pagina = System.getProperty("mobdelivery.servidor") + "/uploads/" + envio.getUrl();
		WebController tela = Robolectric.buildActivity(WebController.class, new Intent().putExtra("url", pagina)).setup().get();
		WebView web = tela.findViewById(R.id.webController);
		View espera = tela.findViewById(R.id.spinnerWebController);
		// The screen loads the url extra as soon as it is set up.
		assertEquals(pagina, shadowOf(web).getLastLoadedUrl());

		WebViewClient cliente = shadowOf(web).getWebViewClient();
		cliente.onPageStarted(web, pagina, null);
		// The spinner shows while a page loads and hides once it has finished.
		assertEquals(View.VISIBLE, espera.getVisibility());
		cliente.onPageFinished(web, pagina);
		assertEquals(View.GONE, espera.getVisibility());
		String link = System.getProperty("mobdelivery.servidor") + "/ws/01310100/json/";
		// Returning true means the client handled the link itself, and the shadow shows it loaded
		// in the same WebView.
		assertTrue(cliente.shouldOverrideUrlLoading(web, link));
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void semUrlNaoCarregaNada() {
		WebController tela = Robolectric.buildActivity(WebController.class).setup().get();

		// Without a url extra nothing is loaded, yet the screen stays open.
		assertNull(shadowOf((WebView) tela.findViewById(R.id.webController)).getLastLoadedUrl());
		assertFalse(tela.isFinishing());
	}
}
