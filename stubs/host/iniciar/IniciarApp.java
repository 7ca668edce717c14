// The host's part of the start command (README): Robolectric plays the device. It starts the
// stand-in server on 127.0.0.1, points the app at it, runs the app's own Application and the
// launcher Activity the manifest names, prints the stores the first screen lists and writes a
// picture of the screen to target/inicio.png. Run with
// mvn -q test -Dtest=IniciarApp -Dsurefire.failIfNoSpecifiedTests=false
package iniciar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.beldavel.mobdelivery.MobDeliveryApplication;
import br.com.beldavel.mobdelivery.R;

import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import servidor.ServidorStub;

@RunWith(RobolectricTestRunner.class)
@Config(application = MobDeliveryApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IniciarApp {

	@BeforeClass
	public static void servidor() throws Exception {
		System.setProperty("mobdelivery.servidor", new ServidorStub().iniciar(0));
	}

	@Test
	public void iniciar() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent inicio = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity tela = Robolectric.buildActivity(Class.forName(inicio.getComponent().getClassName()).asSubclass(Activity.class), inicio).setup().get();

		ListView lojas = tela.findViewById(R.id.listEstab);
		for (long limite = System.currentTimeMillis() + 10000; lojas.getAdapter() == null && System.currentTimeMillis() < limite; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; lojas.getAdapter() != null && i < lojas.getAdapter().getCount(); i++) {
			View linha = lojas.getAdapter().getView(i, null, lojas);
			System.out.println(((TextView) linha.findViewById(R.id.txtEstab)).getText() + "  " + ((TextView) linha.findViewById(R.id.textPagamentoOnline)).getText());
		}

		View tudo = tela.getWindow().getDecorView();
		Bitmap imagem = Bitmap.createBitmap(tudo.getWidth(), tudo.getHeight(), Bitmap.Config.ARGB_8888);
		tudo.draw(new Canvas(imagem));
		try (FileOutputStream saida = new FileOutputStream("target/inicio.png")) {
			imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
		}
		System.out.println("Tela: target/inicio.png");
	}
}
