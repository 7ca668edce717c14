package br.com.beldavel.mobdelivery.webservice.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import br.com.beldavel.mobdelivery.ServidorTeste;
import br.com.beldavel.mobdelivery.model.Estabelecimento;
import br.com.beldavel.mobdelivery.webservice.model.RespostaEstabelecimentos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EstabelecimentoServiceTest {

	@Test
	public void todosListaAsLojasComAreasEFator() {
		RespostaEstabelecimentos r = (RespostaEstabelecimentos) ServidorTeste.resposta(
				l -> new EstabelecimentoService(new Handler(Looper.getMainLooper())).todos(RuntimeEnvironment.getApplication(), l));

		assertEquals(2, r.getEstabelecimentos().size());
		Estabelecimento loja = r.getEstabelecimentos().get(0);
		assertEquals("Pizzaria Bella Massa", loja.getNomeFantasia());
		assertTrue(loja.getCadastrarAreasEntrega());
		assertEquals(2, loja.getAreasEntrega().size());
		assertEquals(10.0, loja.getFatorConversao().getFatorDesconto(), 0);
		assertEquals("São Paulo", loja.getEnderecos().get(0).getMunicipio().getNome());
		assertTrue(r.getEstabelecimentos().get(1).getHabilitarVerificacaoNumero());
	}
}
