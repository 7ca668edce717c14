/*
 * Coordinates the two number-verification screens through static state. Each screen registers
 * itself, and finishAll closes the second screen and then the first. When the first screen closes
 * with the return flag set and a new number stored, that number becomes its RESULT_OK data for the
 * screen that started it. salvarAoVerificar is only stored and read here.
 */
package br.com.beldavel.mobdelivery.manager;

import android.app.Activity;
import android.content.Intent;

public class ValidacaoNumeroActivityManager {

    private static Activity verificacaoNumeroP1Controller;

    private static Activity verificacaoNumeroP2Controller;

    private static boolean retornarNumeroNovo;

    private static String numeroNovo;

    private static boolean salvarAoVerificar;

    /**
     * A null reference is skipped, so the method works whether or not the second screen was ever
     * opened.
     */
    public static void finishAll(){

        if (verificacaoNumeroP2Controller != null)
            verificacaoNumeroP2Controller.finish();

        if (verificacaoNumeroP1Controller != null) {

            // Both the flag and a non-null number are required. After the result is set, both are
            // reset, so a later finishAll does not return the same number again. If the first
            // screen is not registered, they keep their values.
            if (isRetornarNumeroNovo() && numeroNovo != null){

                // Reusing the screen's own starting intent as the result data means any extras it
                // was launched with are returned alongside numeroNovo.
                Intent intent = verificacaoNumeroP1Controller.getIntent();
                intent.putExtra("numeroNovo", numeroNovo);
                verificacaoNumeroP1Controller.setResult(Activity.RESULT_OK, intent);
                retornarNumeroNovo = false;
                numeroNovo = null;
            }

            verificacaoNumeroP1Controller.finish();
        }
    }

    public static Activity getVerificacaoNumeroP1Controller() {
        return verificacaoNumeroP1Controller;
    }

    public static void setVerificacaoNumeroP1Controller(Activity verificacaoNumeroP1Controller) {
        ValidacaoNumeroActivityManager.verificacaoNumeroP1Controller = verificacaoNumeroP1Controller;
    }

    public static Activity getVerificacaoNumeroP2Controller() {
        return verificacaoNumeroP2Controller;
    }

    public static void setVerificacaoNumeroP2Controller(Activity verificacaoNumeroP2Controller) {
        ValidacaoNumeroActivityManager.verificacaoNumeroP2Controller = verificacaoNumeroP2Controller;
    }

    public static boolean isRetornarNumeroNovo() {
        return retornarNumeroNovo;
    }

    public static void setRetornarNumeroNovo(boolean retornarNumeroNovo) {
        ValidacaoNumeroActivityManager.retornarNumeroNovo = retornarNumeroNovo;
    }

    public static String getNumeroNovo() {
        return numeroNovo;
    }

    public static void setNumeroNovo(String numeroNovo) {
        ValidacaoNumeroActivityManager.numeroNovo = numeroNovo;
    }

    public static boolean isSalvarAoVerificar() {
        return salvarAoVerificar;
    }

    public static void setSalvarAoVerificar(boolean salvarAoVerificar) {
        ValidacaoNumeroActivityManager.salvarAoVerificar = salvarAoVerificar;
    }
}
