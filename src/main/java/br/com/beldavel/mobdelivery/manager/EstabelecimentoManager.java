/*
 * Holds process-wide flags and a list position that screens set and read to pass state without
 * intents. The values start as false and 0 and persist until they are overwritten.
 */
package br.com.beldavel.mobdelivery.manager;

public class EstabelecimentoManager {

    private static boolean reabrirEstabelecimento;

    private static boolean carregarCardapio;

    /**
     * Stays 0 until it is set, so a reader cannot tell an unset position from the first one.
     */
    private static int position;

    public static int getPosition() {
        return position;
    }

    public static void setPosition(int position) {
        EstabelecimentoManager.position = position;
    }

    public static boolean isReabrirEstabelecimento() {
        return reabrirEstabelecimento;
    }

    public static void setReabrirEstabelecimento(boolean reabrirEstabelecimento) {
        EstabelecimentoManager.reabrirEstabelecimento = reabrirEstabelecimento;
    }

    public static boolean isCarregarCardapio() {
        return carregarCardapio;
    }

    public static void setCarregarCardapio(boolean carregarCardapio) {
        EstabelecimentoManager.carregarCardapio = carregarCardapio;
    }
}
