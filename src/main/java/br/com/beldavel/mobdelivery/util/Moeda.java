package br.com.beldavel.mobdelivery.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Moeda {

	/**
	 * Reais with two decimals, e.g. "R$ 1.234,56".
	 */
	public static final String DINHEIRO_REAL = "R$ #,##0.00";

	/**
	 * One decimal place, no symbol, e.g. "12,5".
	 */
	public static final String DECIMAL_UMA_CASA = "#,##0.0";

	/**
	 * Formats valor with the DecimalFormat pattern formato and pt-BR separators. A null Double
	 * argument throws when unboxed.
	 */
	public static String mascaraDinheiro(double valor, String formato) {
		// Built per call; a DecimalFormat instance is not thread-safe and must not be shared.
		return new DecimalFormat(formato, new DecimalFormatSymbols(new Locale("pt", "BR"))).format(valor);
	}
}
