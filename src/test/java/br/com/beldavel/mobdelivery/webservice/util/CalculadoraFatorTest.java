package br.com.beldavel.mobdelivery.webservice.util;

import static org.junit.Assert.assertEquals;

import br.com.beldavel.mobdelivery.model.FatorConversao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculadoraFatorTest {

	@Test
	public void pontosSaoOInversoDeDescontoController() {
		FatorConversao fator = RestUtil.jsonParaObjeto("{\"fatorDesconto\":100}", FatorConversao.class);
		// As DescontoController computes it: 20% of R$ 2,05 plus R$ 3,50 delivery, i.e. R$ 1,11,
		// whose product with the factor is 111.00000000000001 in floating point.
		double valorDesconto = ((2.05 + 3.5) * 20) / 100.0;

		int pontos = CalculadoraFator.calcularPontuacaoDesconto(valorDesconto, fator);

		// DescontoController: valorDesconto = pontosUsuario / fator.getFatorDesconto()
		assertEquals(111, pontos);
		assertEquals(valorDesconto, pontos / fator.getFatorDesconto(), 1e-9);
	}
}
