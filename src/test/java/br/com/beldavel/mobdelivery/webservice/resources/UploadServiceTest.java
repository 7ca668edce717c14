package br.com.beldavel.mobdelivery.webservice.resources;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import br.com.beldavel.mobdelivery.ServidorTeste;
import br.com.beldavel.mobdelivery.webservice.model.RespostaUpload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

	@Test
	public void uploadDaONomeDoArquivoGuardado() {
		final Bitmap imagem = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

		RespostaUpload r = (RespostaUpload) ServidorTeste.resposta(l -> new UploadService(new Handler(Looper.getMainLooper())).upload(imagem, l));

		assertTrue(r.getUrl().endsWith(".png"));
	}
}
