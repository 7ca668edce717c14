/*
 * Sends order requests to the remote API and hands each outcome back through a
 * Service.ServiceListener. Every public method starts its own Thread, turns its argument into JSON
 * with RestUtil and posts it to the base address plus one of the path fields. The reply is
 * URL-decoded as UTF-8 and parsed first as the method's expected type, then as a MensagemResposta.
 * The first non-null result goes to onSucess; a null reply, an exception or two null parses end in
 * onConnectionError. All callbacks are posted to the constructor's Handler, so listener code runs
 * on that handler's thread, not on the worker.
 */
package br.com.beldavel.mobdelivery.webservice.resources;

import android.os.Handler;

import br.com.beldavel.mobdelivery.model.Pedido;
import br.com.beldavel.mobdelivery.webservice.model.ConsultaValorItem;
import br.com.beldavel.mobdelivery.webservice.model.FiltroUsuario;
import br.com.beldavel.mobdelivery.webservice.model.MensagemResposta;
import br.com.beldavel.mobdelivery.webservice.model.RespostaNovoPedido;
import br.com.beldavel.mobdelivery.webservice.model.RespostaPedidos;
import br.com.beldavel.mobdelivery.webservice.util.RequestService;
import br.com.beldavel.mobdelivery.webservice.util.RestUtil;
import br.com.beldavel.mobdelivery.webservice.util.Service;

import java.net.URLDecoder;

public class PedidoService {

	/**
	 * One instance serves all four methods, whose worker threads may run at the same time.
	 */
	private RequestService requestService;
	private Handler handler;

	/**
	 * Each path is appended to the base address when a request is built. The fields are
	 * package-private and not final, so code in this package can change the endpoint that later
	 * calls use.
	 */
	String PATH_NOVO = "/pedido/v2/novo";

	String PATH_PENDENTES = "/pedido/v8/pendentes";

	String PATH_ENTREGUES = "/pedido/v6/entregues";

	String PATH_ATUALIZAR_VALOR_ITENS = "/pedido/v3/atualizar-valor-itens";

	public PedidoService(Handler handler) {
		this.handler = handler;
		this.requestService = new RequestService();
	}

	/**
	 * Returns at once. Later exactly one callback is posted: a RespostaNovoPedido, a
	 * MensagemResposta when only that parse succeeds, or onConnectionError.
	 */
	public void novo(final Pedido pedido, final Service.ServiceListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = requestService.post("https://loja.example/api" + PATH_NOVO, RestUtil.objetoParaJson(pedido));

				if (result != null) {
					try {
						// Decoding is inside the try, so a malformed escape in the reply is caught
						// below and reported as a connection error.
						String decodedString = URLDecoder.decode(result, "UTF-8");
						final RespostaNovoPedido novoPedido = RestUtil.jsonParaObjeto(decodedString, RespostaNovoPedido.class);

						if (novoPedido != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onSucess(novoPedido);
								}
							});
							// This return keeps the trailing onConnectionError from also being
							// posted after a success.
							return;
						} else {
							// Tried only when the first parse gave null. Both objects arrive
							// through onSucess, so the listener must tell them apart by runtime
							// type.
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
						// The exception is only printed; control falls through to the error
						// callback below.
						e.printStackTrace();
					}
				}

				// Reached on a null reply, a caught exception, or when neither parse produced an
				// object.
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConnectionError();
					}
				});
			}
		}).start();
	}

	public void pendentes(final FiltroUsuario filtro, final Service.ServiceListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = requestService.post("https://loja.example/api" + PATH_PENDENTES, RestUtil.objetoParaJson(filtro));

				if (result != null) {
					try {
						String decodedString = URLDecoder.decode(result, "UTF-8");
						final RespostaPedidos pedidos = RestUtil.jsonParaObjeto(decodedString, RespostaPedidos.class);

						if (pedidos != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onSucess(pedidos);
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
	 * Same flow and RespostaPedidos result as pendentes, but posted to PATH_ENTREGUES.
	 */
	public void entregues(final FiltroUsuario filtro, final Service.ServiceListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = requestService.post("https://loja.example/api" + PATH_ENTREGUES, RestUtil.objetoParaJson(filtro));

				if (result != null) {
					try {
						String decodedString = URLDecoder.decode(result, "UTF-8");
						final RespostaPedidos pedidos = RestUtil.jsonParaObjeto(decodedString, RespostaPedidos.class);

						if (pedidos != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onSucess(pedidos);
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
	 * Parses the reply back into the same ConsultaValorItem class that was sent, with the usual
	 * MensagemResposta fallback.
	 */
	public void atualizarValorItens(final ConsultaValorItem consultaValorItemPedido, final Service.ServiceListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = requestService.post("https://loja.example/api" + PATH_ATUALIZAR_VALOR_ITENS, RestUtil.objetoParaJson(consultaValorItemPedido));

				if (result != null) {
					try {
						String decodedString = URLDecoder.decode(result, "UTF-8");
						final ConsultaValorItem consulta = RestUtil.jsonParaObjeto(decodedString, ConsultaValorItem.class);

						if (consulta != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onSucess(consulta);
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
