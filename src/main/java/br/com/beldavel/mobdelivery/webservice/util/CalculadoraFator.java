package br.com.beldavel.mobdelivery.webservice.util;

import br.com.beldavel.mobdelivery.model.FatorConversao;

/**
 * Example: valorDesconto 1.11 with fatorDesconto 100 gives 111 points, and 1.115 gives 112.
 */
public class CalculadoraFator {

	/**
	 * Points that buy valorDesconto, the inverse of pontos / fatorDesconto (points per R$ 1),
	 * rounded up. A null fator throws NullPointerException.
	 */
	public static int calcularPontuacaoDesconto(double valorDesconto, FatorConversao fator) {
		// The small tolerance keeps a floating-point error such as 111.00000000000001 from costing
		// one point more.
		return (int) Math.ceil(valorDesconto * fator.getFatorDesconto() - 1e-9);
	}
}
