/*
 * Coupon kinds whose getDescricao maps each constant to a fixed Portuguese label by identity
 * checks; no current constant reaches the final empty string.
 */
package br.com.beldavel.mobdelivery.model;

public enum TipoCupom {
    DESCONTO_VALOR,
    DESCONTO_PERCENTUAL,
    MULTIPLICADOR,
    TELE_GRATIS;

    public String getDescricao() {
        if(this == DESCONTO_VALOR)
            return "Desconto em valor";
        if(this == DESCONTO_PERCENTUAL)
            return "Percentual de desconto";
        if(this == MULTIPLICADOR)
            return "Multiplicar Pontos";
        if(this == TELE_GRATIS)
            return "Tele Entrega Grátis";

        return "";
    }
}
