package br.com.beldavel.mobdelivery.webservice.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking HTTP calls for the services' worker threads. Each returns the response body (also for
 * an HTTP error status), or null on any failure; none throws.
 */
public class RequestService {

	/**
	 * With the system property mobdelivery.servidor set (e.g. http://127.0.0.1:8089), that origin
	 * followed by the URL's own path and query; otherwise the URL as written.
	 */
	public static String destino(String url) {
		String servidor = System.getProperty("mobdelivery.servidor");
		if (servidor == null || servidor.isEmpty())
			return url;
		int caminho = url.indexOf('/', url.indexOf("://") + 3);
		return caminho < 0 ? servidor : servidor + url.substring(caminho);
	}

	/**
	 * Posts json as application/json in UTF-8.
	 */
	public String post(String url, String json) {
		try {
			// Any exception, including a failed connection, becomes null here and never reaches
			// the worker thread.
			return envia(url, "application/json; charset=UTF-8", json.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String get(String url) {
		try {
			return le(abre(url));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sends campos (may be null) as form fields and the stream as the part "file", named
	 * "imagem.png", of type image/png.
	 */
	public String postMultipartFormData(String url, Map<String, String> campos, ByteArrayOutputStream stream) {
		try {
			// nanoTime makes the boundary unlikely to appear inside the field values or the image
			// bytes.
			String limite = "mobdelivery" + System.nanoTime();
			StringBuilder cabecalho = new StringBuilder();
			if (campos != null)
				for (Map.Entry<String, String> campo : campos.entrySet())
					cabecalho.append("--").append(limite).append("\r\nContent-Disposition: form-data; name=\"").append(campo.getKey()).append("\"\r\n\r\n").append(campo.getValue()).append("\r\n");
			// The file part goes last. Its header ends with the blank line, and the image bytes
			// follow it directly.
			cabecalho.append("--").append(limite).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"imagem.png\"\r\nContent-Type: image/png\r\n\r\n");

			ByteArrayOutputStream corpo = new ByteArrayOutputStream();
			corpo.write(cabecalho.toString().getBytes("UTF-8"));
			stream.writeTo(corpo);
			// The trailing "--" after the boundary ends the multipart body.
			corpo.write(("\r\n--" + limite + "--\r\n").getBytes("UTF-8"));
			return envia(url, "multipart/form-data; boundary=" + limite, corpo.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static HttpURLConnection abre(String url) throws IOException {
		return (HttpURLConnection) new URL(destino(url)).openConnection();
	}

	/**
	 * Shared by post and postMultipartFormData: one POST with the given content type and the whole
	 * body.
	 */
	private static String envia(String url, String tipo, byte[] corpo) throws IOException {
		HttpURLConnection conexao = abre(url);
		conexao.setRequestMethod("POST");
		// Must come before getOutputStream so the connection carries a request body.
		conexao.setDoOutput(true);
		conexao.setRequestProperty("Content-Type", tipo);
		OutputStream saida = conexao.getOutputStream();
		saida.write(corpo);
		// The body is sent in full before the response is read.
		saida.close();
		return le(conexao);
	}

	/**
	 * Reads the body as UTF-8; an error status without a body gives null.
	 */
	private static String le(HttpURLConnection conexao) throws IOException {
		// Status 400 and above is read from the error stream, so a server error body still reaches
		// the caller.
		InputStream entrada = conexao.getResponseCode() < 400 ? conexao.getInputStream() : conexao.getErrorStream();
		if (entrada == null)
			return null;
		ByteArrayOutputStream corpo = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int lidos; (lidos = entrada.read(buffer)) != -1; )
			corpo.write(buffer, 0, lidos);
		entrada.close();
		conexao.disconnect();
		return corpo.toString("UTF-8");
	}
}
