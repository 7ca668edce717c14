package br.com.beldavel.mobdelivery.webservice.resources;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import br.com.beldavel.mobdelivery.ServidorTeste;
import br.com.beldavel.mobdelivery.model.Sabor;
import br.com.beldavel.mobdelivery.webservice.model.FiltroEstabelecimento;
import br.com.beldavel.mobdelivery.webservice.model.RespostaSaboresBordas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaboresBordasServiceTest {

	@Test
	public void todosTrazSaboresDocesESalgadosEBordas() {
		RespostaSaboresBordas r = (RespostaSaboresBordas) ServidorTeste.resposta(
				l -> new SaboresBordasService(new Handler(Looper.getMainLooper())).todos(new FiltroEstabelecimento(1L), l));

		int doces = 0;
		for (Sabor s : r.getSabores())
			if (s.getDoce())
				doces++;
		assertEquals(5, r.getSabores().size());
		assertEquals(2, doces);
		assertEquals("Catupiry", r.getBordas().get(0).getNome());
	}
}
