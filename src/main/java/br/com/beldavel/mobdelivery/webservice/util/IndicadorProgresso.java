package br.com.beldavel.mobdelivery.webservice.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Modal progress dialog with a message; the constructor only builds it, show() displays it.
 */
public class IndicadorProgresso {

	private ProgressDialog dialogo;

	public IndicadorProgresso(Context context, String texto) {
		dialogo = new ProgressDialog(context);
		dialogo.setMessage(texto);
		// Back and outside taps cannot close it, so only dismiss() removes it.
		dialogo.setCancelable(false);
	}

	public void show() {
		dialogo.show();
	}

	/**
	 * Safe when the dialog was never shown.
	 */
	public void dismiss() {
		if (dialogo.isShowing())
			dialogo.dismiss();
	}

	/**
	 * May be called while the dialog is showing.
	 */
	public void setTexto(String texto) {
		dialogo.setMessage(texto);
	}
}
