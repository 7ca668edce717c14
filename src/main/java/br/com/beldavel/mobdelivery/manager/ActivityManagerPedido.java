/*
 * Keeps static references to the six order-flow screens so that any one of them can close the
 * whole flow. Each screen registers itself through its setter, and finishAll then finishes every
 * reference that is set. The fields are shared by the whole process and keep whichever instance
 * last called the setter. finishAll does not reset them.
 */
package br.com.beldavel.mobdelivery.manager;

import android.app.Activity;

public class ActivityManagerPedido {

    /**
     * Holds the last instance passed to the setter, or null if the setter was never called.
     */
    private static Activity cardapioController;

    private static Activity bordasController;

    private static Activity saboresController;

    private static Activity carrinhoController;

    private static Activity dadosEntregaController;

    private static Activity statusPagamentoController;

    public static Activity getCardapioController() {
        return cardapioController;
    }

    public static void setCardapioController(Activity cardapioController) {
        ActivityManagerPedido.cardapioController = cardapioController;
    }

    public static Activity getBordasController() {
        return bordasController;
    }

    public static void setBordasController(Activity bordasController) {
        ActivityManagerPedido.bordasController = bordasController;
    }

    public static Activity getSaboresController() {
        return saboresController;
    }

    public static void setSaboresController(Activity saboresController) {
        ActivityManagerPedido.saboresController = saboresController;
    }

    public static Activity getCarrinhoController() {
        return carrinhoController;
    }

    public static void setCarrinhoController(Activity carrinhoController) {
        ActivityManagerPedido.carrinhoController = carrinhoController;
    }

    public static Activity getDadosEntregaController() {
        return dadosEntregaController;
    }

    public static void setDadosEntregaController(Activity dadosEntregaController) {
        ActivityManagerPedido.dadosEntregaController = dadosEntregaController;
    }

    public static Activity getStatusPagamentoController() {
        return statusPagamentoController;
    }

    public static void setStatusPagamentoController(Activity statusPagamentoController) {
        ActivityManagerPedido.statusPagamentoController = statusPagamentoController;
    }

    /**
     * Finishes the registered screens in a fixed order, from menu through payment status. Null
     * slots are skipped, so the call works at any point in the flow, even when only some screens
     * were opened. The fields keep their values afterwards, so a second call invokes finish again
     * on the same instances.
     */
    public static void finishAll(){

        if (cardapioController != null){
            cardapioController.finish();
        }

        if (bordasController != null){
            bordasController.finish();
        }

        if (saboresController != null){
            saboresController.finish();
        }

        if (carrinhoController != null){
            carrinhoController.finish();
        }

        if (dadosEntregaController != null){
            dadosEntregaController.finish();
        }

        if (statusPagamentoController != null){
            statusPagamentoController.finish();
        }
    }
}
