/*
 * Checks that starting the application under Robolectric sets up the image loader, Parse with a
 * current installation, and the local database file. The Application is ServidorTeste, which
 * reaches this start-up through super.onCreate() after pointing the app at the test server.
 */
package br.com.beldavel.mobdelivery;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.Parse;
import com.parse.ParseInstallation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AplicacaoTest {

	@Test
	public void inicioPreparaImagensParseEBanco() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MobDeliveryApplication);
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(Parse.getApplicationContext() != null && ParseInstallation.getCurrentInstallation() != null);
		assertTrue(app.getDatabasePath("mobdelivery.db").exists());
	}
}
