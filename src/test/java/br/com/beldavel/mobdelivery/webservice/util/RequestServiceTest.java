package br.com.beldavel.mobdelivery.webservice.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestServiceTest {

	@After
	public void limpaConfiguracao() {
		System.clearProperty("mobdelivery.servidor");
	}

	@Test
	public void postVaiAoServidorDaConfiguracao() throws Exception {
		final String[] recebido = new String[1];
		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		servidor.createContext("/", troca -> {
			recebido[0] = troca.getRequestURI() + " " + new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] corpo = "{\"pontos\":5}".getBytes(StandardCharsets.UTF_8);
			troca.sendResponseHeaders(200, corpo.length);
			troca.getResponseBody().write(corpo);
			troca.close();
		});
		servidor.start();
		try {
			System.setProperty("mobdelivery.servidor", "http://127.0.0.1:" + servidor.getAddress().getPort());

			String resposta = new RequestService().post("https://servidor.example/api/fidelizacao/pontuacao-usuario?x=1", "{\"idUsuario\":1}");

			assertEquals("{\"pontos\":5}", resposta);
			assertEquals("/api/fidelizacao/pontuacao-usuario?x=1 {\"idUsuario\":1}", recebido[0]);
		} finally {
			servidor.stop(0);
		}
	}

	@Test
	public void servidorInalcancavelDaNull() {
		System.setProperty("mobdelivery.servidor", "http://127.0.0.1:1");

		assertNull(new RequestService().post("https://loja.example/api/estabelecimento/todos", "{}"));
	}
}
