package br.com.beldavel.mobdelivery.util.area;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AreaUtilTest {

	@Test
	public void pontoDentroEForaDaArea() {
		String area = "-22.80,-47.10|-22.80,-47.00|-22.95,-47.00|-22.95,-47.10";
		assertTrue(AreaUtil.coordenadaNaArea(area, new Coordenada(-22.90, -47.06)));
		assertFalse(AreaUtil.coordenadaNaArea(area, new Coordenada(-22.90, -46.95)));
	}
}
