/*
 * Keeps the logged-in user in a static field and reads or writes the verified-number flag in
 * preferences through Util, always under the same key.
 */
package br.com.beldavel.mobdelivery.manager;

import android.app.Activity;
import android.content.Context;

import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.util.Util;

public class UsuarioManager {

    private final static String KEY_NUMERO_VERIFICADO = "numeroVerificado";

    private static Usuario usuario;

    public static Usuario getUsuario() {
        return usuario;
    }

    public static void setUsuario(Usuario usuario) {
        UsuarioManager.usuario = usuario;
    }

    /**
     * The context is cast to Activity, so passing any other kind of Context throws a
     * ClassCastException. setNumeroVerificado does the same.
     */
    public static boolean isNumeroVerificado(Context context){
        return Util.getBooleanFromPreferences((Activity) context, KEY_NUMERO_VERIFICADO);
    }

    public static void setNumeroVerificado(Context context, boolean valor){
        Util.putBooleanInPreferences((Activity) context, valor, KEY_NUMERO_VERIFICADO);
    }
}
