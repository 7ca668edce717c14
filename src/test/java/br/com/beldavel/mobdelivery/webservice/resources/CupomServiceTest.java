package br.com.beldavel.mobdelivery.webservice.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import br.com.beldavel.mobdelivery.ServidorTeste;
import br.com.beldavel.mobdelivery.model.Cupom;
import br.com.beldavel.mobdelivery.model.TipoCupom;
import br.com.beldavel.mobdelivery.webservice.model.FiltroEstabelecimento;
import br.com.beldavel.mobdelivery.webservice.model.RespostaCupom;

import java.util.EnumSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CupomServiceTest {

	@Test
	public void recuperarTrazSoOsCuponsAtivosDeCadaTipo() {
		RespostaCupom r = (RespostaCupom) ServidorTeste.resposta(
				l -> new CupomService(new Handler(Looper.getMainLooper())).recuperar(new FiltroEstabelecimento(1L), l));

		Set<TipoCupom> tipos = EnumSet.noneOf(TipoCupom.class);
		for (Cupom c : r.getListaCupons()) {
			assertTrue(c.getAtivo());
			tipos.add(c.getTipoCupom());
		}
		assertEquals(4, r.getListaCupons().size());
		assertEquals(EnumSet.allOf(TipoCupom.class), tipos);
	}
}
