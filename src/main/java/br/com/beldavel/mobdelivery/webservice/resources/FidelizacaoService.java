/*
 * Runs the loyalty-program web calls, each on its own new thread. Every public method follows the
 * same path: it turns its request object into JSON, POSTs it to one endpoint path under a fixed
 * base URL through the shared RequestService, and URL-decodes the reply. It then parses the reply
 * first as that endpoint's own response type and, if that yields null, as a MensagemResposta. The
 * first non-null result goes to listener.onSucess, so the callback receives either type and the
 * caller must check which one it got. A null reply, any exception, or two null parses ends in
 * listener.onConnectionError, and every callback is posted through the Handler given to the
 * constructor.
 */
package br.com.beldavel.mobdelivery.webservice.resources;

import android.os.Handler;

import br.com.beldavel.mobdelivery.model.Retirada;
import br.com.beldavel.mobdelivery.webservice.model.FiltroUsuarioEstabelecimento;
import br.com.beldavel.mobdelivery.webservice.model.MensagemResposta;
import br.com.beldavel.mobdelivery.webservice.model.RespostaHistoricoPontuacao;
import br.com.beldavel.mobdelivery.webservice.model.RespostaPontuacaoUsuario;
import br.com.beldavel.mobdelivery.webservice.model.RespostaPremiosDisponiveis;
import br.com.beldavel.mobdelivery.webservice.model.RespostaResgatesUsuario;
import br.com.beldavel.mobdelivery.webservice.model.RespostaSincronizarPontuacao;
import br.com.beldavel.mobdelivery.webservice.model.SolicitacaoPontuacao;
import br.com.beldavel.mobdelivery.webservice.model.SolicitacaoPontuacaoNFCe;
import br.com.beldavel.mobdelivery.webservice.model.SolicitacaoRetirada;
import br.com.beldavel.mobdelivery.webservice.util.RequestService;
import br.com.beldavel.mobdelivery.webservice.util.RestUtil;
import br.com.beldavel.mobdelivery.webservice.util.Service;

import java.net.URLDecoder;

public class FidelizacaoService {

	/**
	 * Every listener callback is posted here, so listeners run on this Handler's looper thread and
	 * never on the worker thread that did the request.
	 */
	private Handler handler;
	/**
	 * One instance serves every request from this object, including calls from several worker
	 * threads at once when methods are called back to back.
	 */
	private RequestService requestService;

	/**
	 * Appended to the base URL in each method; these fields are package-private and not final, so
	 * a change made through one instance affects only that instance's calls.
	 */
	String PATH_PREMIOS_DISPONIVEIS = "/fidelizacao/premios-disponiveis";
	String PATH_PREMIOS_DISPONIVEIS_RESGATE_APP = "/fidelizacao/premios-disponiveis-resgate-app";
	String PATH_RESGATAR_PREMIO = "/fidelizacao/retirar-premio";
	String PATH_HISTORICO_PONTOS = "/fidelizacao/historico-pontuacao";
	String PATH_RESGATES_USUARIO = "/fidelizacao/resgates-usuario";
	String PATH_SALVAR_PONTOS = "/fidelizacao/salvar-pontos";
	String PATH_SALVAR_PONTOS_NFCE = "/fidelizacao/salvar-pontos-nfce";
	String PATH_PONTUACAO_USUARIO = "/fidelizacao/pontuacao-usuario";

	public FidelizacaoService(Handler handler) {
		this.handler = handler;
		this.requestService = new RequestService();
	}

	/**
	 * Returns at once; the request and parsing happen on a new thread, and exactly one listener
	 * callback is posted per call.
	 */
	public void premiosDisponiveis(final FiltroUsuarioEstabelecimento filtro, final Service.ServiceListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A blocking call, made off the calling thread; a null result is handled as a
				// connection failure further down.
				final String resposta = requestService.post("https://servidor.example/api" + PATH_PREMIOS_DISPONIVEIS, RestUtil.objetoParaJson(filtro));
				if (resposta != null) {
					try {
						// Turns '+' into a space and %XX sequences into UTF-8 characters; a '%'
						// not followed by two hex digits throws IllegalArgumentException, which
						// the catch below turns into onConnectionError.
						final String respostaDecodificada = URLDecoder.decode(resposta, "UTF-8");

						// The specific type is tried first; the generic message parse below runs
						// only when this one returns null.
						final RespostaPremiosDisponiveis respostaPremiosDisponiveis = RestUtil.jsonParaObjeto(respostaDecodificada, RespostaPremiosDisponiveis.class);

						if (respostaPremiosDisponiveis != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onSucess(respostaPremiosDisponiveis);
								}
							});
							// Without this return the code would fall through and also post
							// onConnectionError, giving the listener two callbacks.
							return;
						}

						// A server message is also delivered through onSucess, not through the
						// error callback.
						final MensagemResposta msg = RestUtil.jsonParaObjeto(respostaDecodificada, MensagemResposta.class);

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
						// The exception is only printed; control leaves the try and reaches the
						// onConnectionError post below.
						e.printStackTrace();
					}

				}

				// Reached when the reply is null, when decoding or parsing threw, or when both
				// parses returned null.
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
	 * Same flow as premiosDisponiveis and same response type, RespostaPremiosDisponiveis, but a
	 * different endpoint path.
	 */
	public void premiosDisponiveisResgateApp(final FiltroUsuarioEstabelecimento filtro, final Service.ServiceListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String resposta = requestService.post("https://servidor.example/api" + PATH_PREMIOS_DISPONIVEIS_RESGATE_APP, RestUtil.objetoParaJson(filtro));
				if (resposta != null) {
					try {
						final String respostaDecodificada = URLDecoder.decode(resposta, "UTF-8");

						final RespostaPremiosDisponiveis respostaPremiosDisponiveis = RestUtil.jsonParaObjeto(respostaDecodificada, RespostaPremiosDisponiveis.class);

						if (respostaPremiosDisponiveis != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onSucess(respostaPremiosDisponiveis);
								}
							});
							return;
						}

						final MensagemResposta msg = RestUtil.jsonParaObjeto(respostaDecodificada, MensagemResposta.class);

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

	/**
	 * Sends a SolicitacaoRetirada and, on success, hands the listener a Retirada parsed from the
	 * reply.
	 */
	public void resgatarPremio(final SolicitacaoRetirada solicitacaoRetirada, final Service.ServiceListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String resposta = requestService.post("https://servidor.example/api" + PATH_RESGATAR_PREMIO, RestUtil.objetoParaJson(solicitacaoRetirada));
				if (resposta != null) {
					try {
						final String respostaDecodificada = URLDecoder.decode(resposta, "UTF-8");

						// The reply is parsed straight into the model class Retirada rather than a
						// Resposta wrapper.
						final Retirada retirada = RestUtil.jsonParaObjeto(respostaDecodificada, Retirada.class);

						if (retirada != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onSucess(retirada);
								}
							});
							return;
						}

						final MensagemResposta msg = RestUtil.jsonParaObjeto(respostaDecodificada, MensagemResposta.class);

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

	/**
	 * Fetches the points history for the user and establishment in the filter.
	 */
	public void historicoPontuacao(final FiltroUsuarioEstabelecimento filtro, final Service.ServiceListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String resposta = requestService.post("https://servidor.example/api" + PATH_HISTORICO_PONTOS, RestUtil.objetoParaJson(filtro));
				if (resposta != null) {
					try {
						final String respostaDecodificada = URLDecoder.decode(resposta, "UTF-8");

						// A null parse here falls back to reading the same decoded text as a
						// MensagemResposta.
						final RespostaHistoricoPontuacao respostaHistoricoPontuacao = RestUtil.jsonParaObjeto(respostaDecodificada, RespostaHistoricoPontuacao.class);

						if (respostaHistoricoPontuacao != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onSucess(respostaHistoricoPontuacao);
								}
							});
							return;
						}

						final MensagemResposta msg = RestUtil.jsonParaObjeto(respostaDecodificada, MensagemResposta.class);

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

	/**
	 * Posts the user and establishment filter and delivers a RespostaResgatesUsuario, a
	 * MensagemResposta, or a connection error.
	 */
	public void resgatesUsuario(final FiltroUsuarioEstabelecimento filtro, final Service.ServiceListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String resposta = requestService.post("https://servidor.example/api" + PATH_RESGATES_USUARIO, RestUtil.objetoParaJson(filtro));
				if (resposta != null) {
					try {
						final String respostaDecodificada = URLDecoder.decode(resposta, "UTF-8");

						final RespostaResgatesUsuario respostaResgatesUsuario = RestUtil.jsonParaObjeto(respostaDecodificada, RespostaResgatesUsuario.class);

						if (respostaResgatesUsuario != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onSucess(respostaResgatesUsuario);
								}
							});
							return;
						}

						final MensagemResposta msg = RestUtil.jsonParaObjeto(respostaDecodificada, MensagemResposta.class);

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

	/**
	 * Sends a SolicitacaoPontuacao to the save-points endpoint; the reply is read as a
	 * RespostaSincronizarPontuacao.
	 */
	public void solicitarPontuacao(final SolicitacaoPontuacao solicitacaoPontuacao, final Service.ServiceListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String resposta = requestService.post("https://servidor.example/api" + PATH_SALVAR_PONTOS,
						RestUtil.objetoParaJson(solicitacaoPontuacao));

				if (resposta != null) {
					try {
						final String respostaDecodificada = URLDecoder.decode(resposta, "UTF-8");

						// Both points-saving methods share this response type, so a listener can
						// handle them in the same way.
						final RespostaSincronizarPontuacao respostaSincronizarPontuacao = RestUtil
								.jsonParaObjeto(respostaDecodificada, RespostaSincronizarPontuacao.class);

						if (respostaSincronizarPontuacao != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onSucess(respostaSincronizarPontuacao);
								}
							});
							return;
						}

						final MensagemResposta msg = RestUtil.jsonParaObjeto(respostaDecodificada, MensagemResposta.class);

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

	/**
	 * Like solicitarPontuacao, but it sends a SolicitacaoPontuacaoNFCe to its own endpoint.
	 */
	public void solicitarPontuacaoNFCe(final SolicitacaoPontuacaoNFCe solicitacaoPontuacaoNFCe, final Service.ServiceListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String resposta = requestService.post("https://servidor.example/api" + PATH_SALVAR_PONTOS_NFCE,
						RestUtil.objetoParaJson(solicitacaoPontuacaoNFCe));

				if (resposta != null) {
					try {
						final String respostaDecodificada = URLDecoder.decode(resposta, "UTF-8");

						final RespostaSincronizarPontuacao respostaSincronizarPontuacao = RestUtil
								.jsonParaObjeto(respostaDecodificada, RespostaSincronizarPontuacao.class);

						if (respostaSincronizarPontuacao != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onSucess(respostaSincronizarPontuacao);
								}
							});
							return;
						}

						final MensagemResposta msg = RestUtil.jsonParaObjeto(respostaDecodificada, MensagemResposta.class);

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

	/**
	 * Fetches the user's point balance for the filter and delivers a RespostaPontuacaoUsuario on
	 * success.
	 */
	public void pontuacaoUsuario(final FiltroUsuarioEstabelecimento filtro, final Service.ServiceListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String resposta = requestService.post(
						"https://servidor.example/api" + PATH_PONTUACAO_USUARIO, RestUtil.objetoParaJson(filtro));
				if (resposta != null) {
					try {
						final String respostaDecodificada = URLDecoder.decode(resposta, "UTF-8");

						final RespostaPontuacaoUsuario respostaPontuacaoUsuario = RestUtil.jsonParaObjeto(
								respostaDecodificada, RespostaPontuacaoUsuario.class);

						if (respostaPontuacaoUsuario != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onSucess(respostaPontuacaoUsuario);
								}
							});
							return;
						}

						final MensagemResposta msg = RestUtil.jsonParaObjeto(respostaDecodificada, MensagemResposta.class);

						if (msg != null)
						{
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onSucess(msg);
								}
							});
							return;
						}
					} catch (Exception e) {
						// A failed parse of either type lands here and ends in the single
						// onConnectionError post below.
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
