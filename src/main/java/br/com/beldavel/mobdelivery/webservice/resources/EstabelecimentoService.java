/*
 * Runs the establishment-list request on a new thread and hands the outcome to the listener on the
 * thread of the Handler given to the constructor. RequestService does the blocking POST.
 * RestUtil.jsonParaObjeto tries to read the body first as RespostaEstabelecimentos and then as
 * MensagemResposta. Any other outcome ends in onConnectionError, so each call gets one callback.
 */
package br.com.beldavel.mobdelivery.webservice.resources;

import android.content.Context;
import android.os.Handler;

import br.com.beldavel.mobdelivery.webservice.model.MensagemResposta;
import br.com.beldavel.mobdelivery.webservice.model.RespostaEstabelecimentos;
import br.com.beldavel.mobdelivery.webservice.util.RequestService;
import br.com.beldavel.mobdelivery.webservice.util.RestUtil;
import br.com.beldavel.mobdelivery.webservice.util.Service;

import java.net.URLDecoder;

/**
 * Fetches all establishments off the UI thread and returns the result through the handler.
 */
public class EstabelecimentoService {

	private RequestService requestService;
	private Handler handler;

	String PATH_TODOS = "/estabelecimento/todos";

	public EstabelecimentoService(Handler handler) {
		this.handler = handler;
		this.requestService = new RequestService();
	}

	/**
	 * Posts an empty object; the context is not used. On success the listener gets
	 * RespostaEstabelecimentos; a server message also arrives via onSucess, and anything else via
	 * onConnectionError.
	 */
	public void todos(final Context context, final Service.ServiceListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// RequestService.destino swaps in the origin from mobdelivery.servidor when that
				// property is set, so tests reach their local server through this same path. A
				// null result means the request failed, or an error status came back without a
				// body.
				String result = requestService.post("https://loja.example/api" + PATH_TODOS, "{}");

				if (result != null) {
					try {
						// The body is URL-decoded before parsing. A malformed '%' sequence makes
						// decode throw, which lands in the catch and then in onConnectionError.
						String decodedString = URLDecoder.decode(result, "UTF-8");
						// This is null unless the object has a key that is a field of
						// RespostaEstabelecimentos, so a {"mensagem": ...} body falls through to
						// the second attempt.
						final RespostaEstabelecimentos estabelecimentos = RestUtil.jsonParaObjeto(decodedString, RespostaEstabelecimentos.class);

						if (estabelecimentos != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onSucess(estabelecimentos);
								}
							});
							// Returning here skips the onConnectionError post at the end, which
							// keeps the call to exactly one callback.
							return;
						} else {
							final MensagemResposta msg = RestUtil.jsonParaObjeto(decodedString, MensagemResposta.class);

							if (msg != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										listener.onSucess(msg);
									}
								});
								return;
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Reached on a null body, an exception while decoding or parsing, or a body that
				// matches neither reply type.
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConnectionError();
					}
				});
			}
		}).start();
	}
}
