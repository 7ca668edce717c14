/*
 * Posts the filter as JSON to the menu endpoint on a new background thread, then URL-decodes the
 * reply. The reply is parsed first as RespostaCardapio and then as MensagemResposta. Every outcome
 * is posted to the handler, so the listener runs on the handler's thread and exactly one callback
 * fires per call.
 */
package br.com.beldavel.mobdelivery.webservice.resources;

import android.os.Handler;

import br.com.beldavel.mobdelivery.webservice.model.FiltroEstabelecimento;
import br.com.beldavel.mobdelivery.webservice.model.MensagemResposta;
import br.com.beldavel.mobdelivery.webservice.model.RespostaCardapio;
import br.com.beldavel.mobdelivery.webservice.util.RequestService;
import br.com.beldavel.mobdelivery.webservice.util.RestUtil;
import br.com.beldavel.mobdelivery.webservice.util.Service;

import java.net.URLDecoder;

/**
 * Fetches an establishment's menu off the UI thread and returns the result through the handler.
 */
public class CardapioService {

	private RequestService requestService;
	private Handler handler;

	/**
	 * Appended to the fixed base address when the request is built.
	 */
	String PATH_RECUPERAR = "/cardapio/recuperar";

	public CardapioService(Handler handler) {
		this.handler = handler;
		this.requestService = new RequestService();
	}

	/**
	 * On success the listener gets RespostaCardapio; a server message also arrives via onSucess, and
	 * anything else via onConnectionError.
	 */
	public void recuperar(final FiltroEstabelecimento filtro, final Service.ServiceListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null result from RequestService skips parsing and goes straight to
				// onConnectionError.
				String result = requestService.post("https://loja.example/api" + PATH_RECUPERAR, RestUtil.objetoParaJson(filtro));

				if (result != null) {
					try {
						// Decoding happens before parsing. Any decoding or parsing exception is
						// printed and then also ends in onConnectionError.
						String decodedString = URLDecoder.decode(result, "UTF-8");
						final RespostaCardapio cardapio = RestUtil.jsonParaObjeto(decodedString, RespostaCardapio.class);

						if (cardapio != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onSucess(cardapio);
								}
							});
							return;
						} else {
							// Tried second, so a body that parses as RespostaCardapio is never
							// read as a message.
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

				// Reached when the post gave null, when decoding or parsing threw, or when neither
				// type matched.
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
