package br.com.beldavel.mobdelivery.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void stripAccents() {
		assertEquals("Sao Paulo, Ribeirao Preto", Util.stripAccents("São Paulo, Ribeirão Preto"));
	}
}
