/*
 * Fetches RespostaSaboresBordas data for an establishment filter on a new worker thread. The
 * filter goes out as JSON to PATH_TODOS, and the URL-decoded reply is parsed first as
 * RespostaSaboresBordas, then as MensagemResposta. The first non-null object reaches onSucess
 * through the Handler. Anything else, including an exception, posts onConnectionError.
 */
package br.com.beldavel.mobdelivery.webservice.resources;

import android.os.Handler;

import br.com.beldavel.mobdelivery.webservice.model.FiltroEstabelecimento;
import br.com.beldavel.mobdelivery.webservice.model.MensagemResposta;
import br.com.beldavel.mobdelivery.webservice.model.RespostaSaboresBordas;
import br.com.beldavel.mobdelivery.webservice.util.RequestService;
import br.com.beldavel.mobdelivery.webservice.util.RestUtil;
import br.com.beldavel.mobdelivery.webservice.util.Service;

import java.net.URLDecoder;

public class SaboresBordasService {

	private RequestService requestService;
	private Handler handler;

	String PATH_TODOS = "/saboresbordas/todos";

	public SaboresBordasService(Handler handler) {
		this.handler = handler;
		this.requestService = new RequestService();
	}

	public void todos(final FiltroEstabelecimento filtro, final Service.ServiceListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null result counts as a failed request and skips straight to the error
				// callback.
				String result = requestService.post("https://loja.example/api" + PATH_TODOS, RestUtil.objetoParaJson(filtro));

				if (result != null) {
					try {
						String decodedString = URLDecoder.decode(result, "UTF-8");
						final RespostaSaboresBordas saboresBordas = RestUtil.jsonParaObjeto(decodedString, RespostaSaboresBordas.class);

						if (saboresBordas != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onSucess(saboresBordas);
								}
							});
							return;
						} else {
							// Tried only when the first parse gave null. Both objects go to the
							// same onSucess, so callers check the runtime type.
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
