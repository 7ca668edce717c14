package br.com.beldavel.mobdelivery.webservice.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import br.com.beldavel.mobdelivery.ServidorTeste;
import br.com.beldavel.mobdelivery.model.GrupoComplemento;
import br.com.beldavel.mobdelivery.model.Produto;
import br.com.beldavel.mobdelivery.webservice.model.FiltroEstabelecimento;
import br.com.beldavel.mobdelivery.webservice.model.RespostaCardapio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardapioServiceTest {

	@Test
	public void recuperarTrazPizzasECategoriasComComplementos() {
		RespostaCardapio r = (RespostaCardapio) ServidorTeste.resposta(
				l -> new CardapioService(new Handler(Looper.getMainLooper())).recuperar(new FiltroEstabelecimento(1L), l));

		assertEquals(2, r.getPizzas().size());
		assertEquals(2, r.getPizzas().get(0).getLimiteSabores());
		assertTrue(r.getCategorias().get(0).getDestaque());
		Produto lanche = r.getCategorias().get(1).getProdutos().get(0);
		GrupoComplemento obrigatorio = lanche.getGruposComplemento().get(0);
		assertEquals(1, obrigatorio.getQtdMinComplementos());
		assertEquals(3, lanche.getGruposComplemento().get(1).getComplementos().size());
		assertEquals(4.0, lanche.getGruposComplemento().get(1).getComplementos().get(0).getValor(), 0);
	}
}
