package br.com.beldavel.mobdelivery.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void validarCpf() {
		assertTrue(Util.validarCpf("529.982.247-25"));
		assertFalse(Util.validarCpf("529.982.247-24"));
	}

	@Test
	public void stripAccents() {
		assertEquals("Sao Paulo, Ribeirao Preto", Util.stripAccents("São Paulo, Ribeirão Preto"));
	}
}
