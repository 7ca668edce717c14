package br.com.beldavel.mobdelivery;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.com.beldavel.mobdelivery.webservice.util.Service;

import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import servidor.ServidorStub;

/**
 * The tests' Application (robolectric.properties): before the app's own start-up, which points
 * Parse at the server once per sandbox, it starts the stand-in server, one per JVM on a free port
 * shared by every Robolectric sandbox (each loads its own copy of this class, so the origin is kept
 * in a system property), and points the app at it (mobdelivery.servidor) again for every test, as
 * a test may change that setting.
 */
public class ServidorTeste extends MobDeliveryApplication {

	private static final String ORIGEM = "servidor.origem";

	@Override
	public void onCreate() {
		// Another sandbox in this JVM may already have started the server, and then its origin is
		// reused.
		if (System.getProperty(ORIGEM) == null) {
			try {
				// Port 0 picks a free port, and the returned origin is what the app is pointed at.
				System.setProperty(ORIGEM, new ServidorStub().iniciar(0));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		// Set before super.onCreate so the start-up already talks to this server.
		System.setProperty("mobdelivery.servidor", System.getProperty(ORIGEM));
		super.onCreate();
	}

	/**
	 * Runs the main looper until condicao holds; fails after about 10 s.
	 */
	public static void esperar(BooleanSupplier condicao) {
		long limite = System.currentTimeMillis() + 10000;
		while (true) {
			// Service callbacks are posted to the main looper, so it must run for them to arrive.
			shadowOf(Looper.getMainLooper()).idle();
			if (condicao.getAsBoolean())
				return;
			if (System.currentTimeMillis() > limite)
				fail("condição não atendida em 10 s");
			try {
				// The short pause gives the worker thread time to finish its HTTP call.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Makes the service call with a listener and waits for its callback: what onSucess got, or
	 * null after onConnectionError.
	 */
	public static Object resposta(Consumer<Service.ServiceListener> chamada) {
		// One-element arrays let the anonymous listener store its results.
		final Object[] resultado = new Object[1];
		final boolean[] fim = new boolean[1];
		chamada.accept(new Service.ServiceListener() {
			@Override
			public void onSucess(Object result) {
				resultado[0] = result;
				fim[0] = true;
			}

			@Override
			public void onConnectionError() {
				fim[0] = true;
			}
		});
		esperar(() -> fim[0]);
		return resultado[0];
	}
}
