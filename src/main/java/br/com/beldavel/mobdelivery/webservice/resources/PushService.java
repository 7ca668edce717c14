/*
 * Reports push notification events to the API, each call on its own worker thread, with results
 * delivered through the Handler. Both methods serialize a PushObjeto, post it to their own path
 * and parse the URL-decoded reply only as a MensagemResposta. A non-null parse goes to onSucess. A
 * null reply, a null parse or any exception goes to onConnectionError.
 */
package br.com.beldavel.mobdelivery.webservice.resources;

import android.os.Handler;

import br.com.beldavel.mobdelivery.webservice.model.MensagemResposta;
import br.com.beldavel.mobdelivery.webservice.model.PushObjeto;
import br.com.beldavel.mobdelivery.webservice.util.RequestService;
import br.com.beldavel.mobdelivery.webservice.util.RestUtil;
import br.com.beldavel.mobdelivery.webservice.util.Service;

import java.net.URLDecoder;

public class PushService {

	private RequestService requestService;
	private Handler handler;

	/**
	 * The paths are read when each request is built, so changing them affects only later calls.
	 */
	String PATH_RECEBIDO = "/pushs/recebido";

	String PATH_ABERTO = "/pushs/aberto";

	public PushService(Handler handler) {
		this.handler = handler;
		this.requestService = new RequestService();
	}

	/**
	 * Posts to PATH_RECEBIDO. There is no typed response to try first, so a MensagemResposta is
	 * the only success object.
	 */
	public void recebido(final PushObjeto filtro, final Service.ServiceListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String json_envio = RestUtil.objetoParaJson(filtro);

				String endpoint = "https://loja.example/api" + PATH_RECEBIDO;
				String result = requestService.post(endpoint, json_envio);

				if (result != null) {
					try {
						String decodedString = URLDecoder.decode(result, "UTF-8");
						final MensagemResposta msg = RestUtil.jsonParaObjeto(decodedString, MensagemResposta.class);

						if (msg != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onSucess(msg);
								}
							});
							// Without this return the error callback below would also be posted.
							return;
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

	/**
	 * Same as recebido except that it posts to PATH_ABERTO; exactly one listener callback is
	 * posted per call.
	 */
	public void aberto(final PushObjeto filtro, final Service.ServiceListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String json_envio = RestUtil.objetoParaJson(filtro);

				String endpoint = "https://loja.example/api" + PATH_ABERTO;
				String result = requestService.post(endpoint, json_envio);

				if (result != null) {
					try {
						String decodedString = URLDecoder.decode(result, "UTF-8");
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
