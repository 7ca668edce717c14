/*
 * Handles user account calls and keeps the push installation record tied to the signed-in user's
 * id. Each network method runs on its own Thread, posts its argument as JSON, URL-decodes the
 * reply and parses it in a fixed order of types. The first non-null object goes to onSucess
 * through the Handler; otherwise onConnectionError is posted. criaOuAtualiza and login pass the
 * returned Usuario to vinculaPush on the worker thread before the success callback is posted;
 * loginFacebook does not.
 */
package br.com.beldavel.mobdelivery.webservice.resources;

import android.os.Handler;

import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.webservice.model.MensagemResposta;
import br.com.beldavel.mobdelivery.webservice.model.OauthStatusFacebook;
import br.com.beldavel.mobdelivery.webservice.model.OauthUsuario;
import br.com.beldavel.mobdelivery.webservice.model.OauthUsuarioFacebook;
import br.com.beldavel.mobdelivery.webservice.model.RecuperarSenha;
import br.com.beldavel.mobdelivery.webservice.model.RespostaVerificacaoNumero;
import br.com.beldavel.mobdelivery.webservice.model.VerificacaoNumero;
import br.com.beldavel.mobdelivery.webservice.util.RequestService;
import br.com.beldavel.mobdelivery.webservice.util.RestUtil;
import br.com.beldavel.mobdelivery.webservice.util.Service;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.SaveCallback;

import java.net.URLDecoder;

public class UsuarioService {

	private RequestService requestService;
	private Handler handler;

	String PATH_CRIA_OU_ATUALIZA = "/usuario/v2/criaOuAtualiza";

	String PATH_LOGIN = "/usuario/v2/login";

	String PATH_LOGIN_FACEBOOK = "/usuario/loginFacebook";

	String PATH_RECUPERAR_SENHA = "/usuario/recuperarSenha";

	String PATH_VERIFICAR_NUMERO = "/usuario/verificarNumero";

	public UsuarioService(Handler handler) {
		this.handler = handler;
		this.requestService = new RequestService();
	}

	/**
	 * Writes the user's id under the idperfil key of the current ParseInstallation. idPerfil is
	 * null when vincular is false, the user is null, or the id is null, zero or negative;
	 * otherwise it is the id. Because it is stored as idPerfil + "", id 42 is saved as "42" and a
	 * null id as the text "null".
	 */
	public void vinculaPush(boolean vincular, Usuario usuario) {
		Long idPerfil = null;
		if (!vincular || (usuario == null) || (usuario.getId() == null || usuario.getId() <= 0)) {
			idPerfil = null;
		} else {
			idPerfil = usuario.getId();
		}

		// If no current installation is returned, nothing is saved.
		ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();

		if (currentInstallation != null) {
			currentInstallation.put("idperfil", idPerfil + "");

			// The save is asynchronous and the method returns before it completes. A failure is
			// only printed, so callers get no signal either way.
			currentInstallation.saveInBackground(new SaveCallback() {
				@Override
				public void done(ParseException e) {
					if (e != null) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	/**
	 * On a parsed Usuario reply, push is rebound to the returned user's id before the listener
	 * sees the result.
	 */
	public void criaOuAtualiza(final Usuario entity, final Service.ServiceListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = requestService.post("https://loja.example/api" + PATH_CRIA_OU_ATUALIZA, RestUtil.objetoParaJson(entity));

				if (result != null) {
					try {
						String decodedString = URLDecoder.decode(result, "UTF-8");
						final Usuario user = RestUtil.jsonParaObjeto(decodedString, Usuario.class);

						if (user != null) {
							// Called on the worker thread before the callback is queued, so the
							// push binding has already been requested when onSucess runs. The save
							// itself may still be pending.
							vinculaPush(true, user);

							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onSucess(user);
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
	 * Sends OauthUsuario credentials and follows the same order as criaOuAtualiza: Usuario first,
	 * then MensagemResposta, including the push binding.
	 */
	public void login(final OauthUsuario entity, final Service.ServiceListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = requestService.post("https://loja.example/api" + PATH_LOGIN, RestUtil.objetoParaJson(entity));

				if (result != null) {
					try {
						String decodedString = URLDecoder.decode(result, "UTF-8");
						final Usuario user = RestUtil.jsonParaObjeto(decodedString, Usuario.class);

						if (user != null) {
							vinculaPush(true, user);

							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onSucess(user);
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
	 * Tries three reply types in turn and stops at the first non-null parse: Usuario, then
	 * OauthStatusFacebook, then MensagemResposta. No push binding is done here, even when a
	 * Usuario comes back.
	 */
	public void loginFacebook(final OauthUsuarioFacebook entity, final Service.ServiceListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = requestService.post("https://loja.example/api" + PATH_LOGIN_FACEBOOK, RestUtil.objetoParaJson(entity));

				if (result != null) {
					try {
						String decodedString = URLDecoder.decode(result, "UTF-8");
						final Usuario user = RestUtil.jsonParaObjeto(decodedString, Usuario.class);

						if (user != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onSucess(user);
								}
							});

							return;
						} else {
							// Reached only when the reply did not parse to a Usuario. The order
							// matters because the first non-null parse wins.
							final OauthStatusFacebook status = RestUtil.jsonParaObjeto(decodedString, OauthStatusFacebook.class);

							if (status != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										listener.onSucess(status);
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
	 * Expects only a MensagemResposta; there is no typed reply to try first.
	 */
	public void recuperarSenha(final RecuperarSenha entity, final Service.ServiceListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = requestService.post("https://loja.example/api" + PATH_RECUPERAR_SENHA, RestUtil.objetoParaJson(entity));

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

	/**
	 * Parses RespostaVerificacaoNumero first and falls back to MensagemResposta; either one is
	 * delivered through onSucess.
	 */
	public void verificarNumero(final VerificacaoNumero entity, final Service.ServiceListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = requestService.post("https://loja.example/api" + PATH_VERIFICAR_NUMERO, RestUtil.objetoParaJson(entity));

				if (result != null) {
					try {
						String decodedString = URLDecoder.decode(result, "UTF-8");
						final RespostaVerificacaoNumero resposta = RestUtil.jsonParaObjeto(decodedString, RespostaVerificacaoNumero.class);

						if (resposta != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onSucess(resposta);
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
						// The exception is printed and flow continues to the error callback, so
						// the listener still receives exactly one outcome.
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
