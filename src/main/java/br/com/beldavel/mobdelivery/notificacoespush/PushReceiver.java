/*
 * Turns each received push into a received report to the server, then lets Parse show it; an
 * opened push restarts the home screen with the raw push data. The report carries the push id from
 * the data and the stored user's server id, and either is null when missing.
 */
package br.com.beldavel.mobdelivery.notificacoespush;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import br.com.beldavel.mobdelivery.dao.UsuarioDAO;
import br.com.beldavel.mobdelivery.home.HomeController;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.webservice.model.PushObjeto;
import br.com.beldavel.mobdelivery.webservice.resources.PushService;
import br.com.beldavel.mobdelivery.webservice.util.Service;

import com.google.gson.Gson;

/**
 * Parse's push receiver: a received push is reported and shown by Parse; an opened one opens the
 * home screen with the push data, which HomeController hands to PushUtil.
 */
public class PushReceiver extends com.parse.ParsePushBroadcastReceiver {

	@Override
	protected void onPushReceive(Context context, Intent intent) {
		// Gson returns null for a missing or empty data extra, so the push id is then reported as
		// null.
		Notificacao notificacao = new Gson().fromJson(intent.getStringExtra(KEY_PUSH_DATA), Notificacao.class);
		Usuario usuario = new UsuarioDAO().findUsuario(context);
		PushObjeto push = new PushObjeto();
		push.setIdPush(notificacao == null ? null : notificacao.getIdPush());
		push.setIdUsuario(usuario == null ? null : usuario.getId());
		// Both callbacks are empty, so a failed report changes nothing on the device.
		new PushService(new Handler()).recebido(push, new Service.ServiceListener() {
			@Override
			public void onSucess(Object result) {
			}

			@Override
			public void onConnectionError() {
			}
		});
		// Parse's base method builds and shows the notification.
		super.onPushReceive(context, intent);
	}

	@Override
	protected void onPushOpen(Context context, Intent intent) {
		// The base onPushOpen is not called, so this intent replaces Parse's default open action.
		Intent home = new Intent(context, HomeController.class);
		home.putExtra("notificacao_push", intent.getStringExtra(KEY_PUSH_DATA));
		// NEW_TASK is needed to start an Activity from a receiver's context; CLEAR_TOP reuses a
		// running home screen and drops the screens above it.
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(home);
	}
}
