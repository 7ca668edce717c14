package br.com.beldavel.mobdelivery.notificacoespush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import br.com.beldavel.mobdelivery.dao.UsuarioDAO;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.statusPedidos.StatusPedidosController;
import br.com.beldavel.mobdelivery.webservice.model.PushObjeto;
import br.com.beldavel.mobdelivery.webservice.resources.PushService;
import br.com.beldavel.mobdelivery.webservice.util.Service;

/**
 * Carries out an opened push for the Activity that received it.
 */
public class PushUtil {

	private Notificacao notificacao;
	private Context context;
	private Handler handler;
	private Activity activity;

	public PushUtil(Notificacao notificacao, Context context, Handler handler, Activity activity) {
		// notificacao must not be null: executaAction reads it unchecked.
		this.notificacao = notificacao;
		this.context = context;
		this.handler = handler;
		this.activity = activity;
	}

	/**
	 * Runs off the main thread: the screen is started through the handler. Opens the page or my
	 * orders as acao says (with no stored user my orders shows its own alert; any other acao opens
	 * nothing) and reports the push as opened, for the stored user or none.
	 */
	public void executaAction() {
		Usuario usuario = new UsuarioDAO().findUsuario(context);
		final Intent intent;
		// The constant is on the left, so a null acao falls to the else branch.
		if ("url".equals(notificacao.getAcao())) {
			intent = new Intent(activity, WebController.class).putExtra("url", notificacao.getUrl());
		} else if ("pedidos".equals(notificacao.getAcao())) {
			intent = new Intent(activity, StatusPedidosController.class);
			if (usuario != null)
				intent.putExtra("usuario", usuario);
			if (notificacao.getAba() != null)
				intent.putExtra("aba", notificacao.getAba());
		} else {
			intent = null;
		}
		if (intent != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					activity.startActivity(intent);
				}
			});
		}

		// Reported whatever acao was, even when nothing was opened.
		PushObjeto push = new PushObjeto();
		push.setIdPush(notificacao.getIdPush());
		push.setIdUsuario(usuario == null ? null : usuario.getId());
		// Both callbacks ignore the result, so a failed report is dropped silently.
		new PushService(handler).aberto(push, new Service.ServiceListener() {
			@Override
			public void onSucess(Object result) {
			}

			@Override
			public void onConnectionError() {
			}
		});
	}
}
