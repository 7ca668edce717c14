package br.com.beldavel.mobdelivery.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoedaTest {

	@Test
	public void mascaraDinheiro() {
		assertEquals("R$ 1.234,56", Moeda.mascaraDinheiro(1234.56, Moeda.DINHEIRO_REAL));
		assertEquals("12,5", Moeda.mascaraDinheiro(12.5, Moeda.DECIMAL_UMA_CASA));
	}
}
