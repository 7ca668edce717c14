/*
 * Posts the filter as JSON to the coupon endpoint from a fresh thread and URL-decodes the answer.
 * It then tries RespostaCupom first and MensagemResposta second. Each outcome is handed to the
 * handler, so the listener is called on the handler's thread, once per request.
 */
package br.com.beldavel.mobdelivery.webservice.resources;

import android.os.Handler;

import br.com.beldavel.mobdelivery.webservice.model.FiltroEstabelecimento;
import br.com.beldavel.mobdelivery.webservice.model.MensagemResposta;
import br.com.beldavel.mobdelivery.webservice.model.RespostaCupom;
import br.com.beldavel.mobdelivery.webservice.util.RequestService;
import br.com.beldavel.mobdelivery.webservice.util.RestUtil;
import br.com.beldavel.mobdelivery.webservice.util.Service;

import java.net.URLDecoder;

/**
 * Fetches an establishment's coupons off the UI thread and returns the result through the handler.
 */
public class CupomService {

	private RequestService requestService;
	private Handler handler;

	/**
	 * Joined to the fixed base address when the request is built.
	 */
	String PATH_RECUPERAR = "/cupom/recuperar";

	public CupomService(Handler handler) {
		this.handler = handler;
		this.requestService = new RequestService();
	}

	/**
	 * On success the listener gets RespostaCupom; a server message also arrives via onSucess, and
	 * anything else via onConnectionError.
	 */
	public void recuperar(final FiltroEstabelecimento filtro, final Service.ServiceListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// RequestService returning null means no reply to parse, and the flow drops to
				// onConnectionError.
				String result = requestService.post("https://loja.example/api" + PATH_RECUPERAR, RestUtil.objetoParaJson(filtro));

				if (result != null) {
					try {
						// Exceptions from decoding or parsing are printed and fall through to
						// onConnectionError as well.
						String decodedString = URLDecoder.decode(result, "UTF-8");
						final RespostaCupom cupons = RestUtil.jsonParaObjeto(decodedString, RespostaCupom.class);

						if (cupons != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onSucess(cupons);
								}
							});
							return;
						} else {
							// Only checked when the body did not parse as RespostaCupom, so a
							// coupon reply is never treated as a message.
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

				// Shared failure path for a null post result, a thrown exception, or a body
				// matching neither reply type.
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
