/*
 * Uploads a Bitmap as PNG through a multipart form POST and reports the parsed reply through the
 * Handler. The image is encoded into memory on a worker thread and sent. The URL-decoded reply is
 * parsed as RespostaUpload, then as MensagemResposta. A null reply, two null parses or an
 * exception lead to onConnectionError.
 */
package br.com.beldavel.mobdelivery.webservice.resources;

import android.graphics.Bitmap;
import android.os.Handler;

import br.com.beldavel.mobdelivery.webservice.model.MensagemResposta;
import br.com.beldavel.mobdelivery.webservice.model.RespostaUpload;
import br.com.beldavel.mobdelivery.webservice.util.RequestService;
import br.com.beldavel.mobdelivery.webservice.util.RestUtil;
import br.com.beldavel.mobdelivery.webservice.util.Service;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;

public class UploadService {

	private RequestService requestService;
	private Handler handler;

	String PATH_UPLOAD = "/arquivos/upload";

	public UploadService(Handler handler) {
		this.handler = handler;
		this.requestService = new RequestService();
	}

	public void upload(final Bitmap entity, final Service.ServiceListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The whole PNG is buffered here in memory before the request starts, so peak
				// memory grows with the bitmap's size.
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Compression runs on the worker thread, which keeps the encoding cost off the
				// caller's thread.
				entity.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, stream);

				String result = requestService.postMultipartFormData("https://loja.example/api" + PATH_UPLOAD, null, stream);

				if (result != null) {
					try {
						String decodedString = URLDecoder.decode(result, "UTF-8");
						final RespostaUpload upload = RestUtil.jsonParaObjeto(decodedString, RespostaUpload.class);

						if (upload != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onSucess(upload);
								}
							});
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
						// The exception is only printed; control then falls through to
						// onConnectionError.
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
