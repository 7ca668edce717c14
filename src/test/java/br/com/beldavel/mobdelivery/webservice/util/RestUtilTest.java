/*
 * Checks how RestUtil.objetoParaJson serializes a user whose address and card both point back to
 * it.
 */
package br.com.beldavel.mobdelivery.webservice.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.beldavel.mobdelivery.model.Cartao;
import br.com.beldavel.mobdelivery.model.Endereco;
import br.com.beldavel.mobdelivery.model.Usuario;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestUtilTest {

	@Test
	public void usuarioComReferenciasDeVoltaSerializaSemCartoes() {
		Usuario usuario = new Usuario(7L);
		Endereco endereco = new Endereco(3L);
		endereco.setUsuario(usuario);
		Cartao cartao = new Cartao();
		cartao.setUsuario(usuario);
		usuario.setEnderecos(new ArrayList<>(Collections.singletonList(endereco)));
		usuario.setCartoes(new ArrayList<>(Collections.singletonList(cartao)));

		// The call returns despite the user-address cycle; addresses are written as objects, while
		// the cards are left out entirely, key included.
		String json = RestUtil.objetoParaJson(usuario);

		assertTrue(json, json.contains("\"enderecos\":[{"));
		assertFalse(json, json.contains("cartoes"));
	}
}
