/*
 * Checks that MapaService.obterCoordenadaEndereco yields null for an address it cannot place, both
 * with a municipality and without one.
 */
package br.com.beldavel.mobdelivery.webservice.resources;

import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import br.com.beldavel.mobdelivery.ServidorTeste;
import br.com.beldavel.mobdelivery.dao.MunicipioDAO;
import br.com.beldavel.mobdelivery.model.Endereco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapaServiceTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final MapaService service = new MapaService(new Handler(Looper.getMainLooper()));

	private Endereco endereco(String numero) {
		Endereco e = new Endereco();
		e.setLogradouro("Avenida Paulista");
		e.setNumero(numero);
		e.setBairro("Bela Vista");
		e.setCep("01310-100");
		// The municipality comes from the local table by its IBGE code, so the address is complete
		// apart from being unknown.
		e.setMunicipio(new MunicipioDAO().findByCodIbge("3550308", context));
		return e;
	}

	@Test
	public void obterCoordenadaEnderecoDesconhecidoDaErro() {
		final Endereco endereco = endereco("7");

		assertNull(ServidorTeste.resposta(l -> service.obterCoordenadaEndereco(endereco, context, l)));

		// The same address without a municipality also gives null rather than failing.
		endereco.setMunicipio(null);
		assertNull(ServidorTeste.resposta(l -> service.obterCoordenadaEndereco(endereco, context, l)));
	}
}
