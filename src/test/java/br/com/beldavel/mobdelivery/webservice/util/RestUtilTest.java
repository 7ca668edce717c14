package br.com.beldavel.mobdelivery.webservice.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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

		String json = RestUtil.objetoParaJson(usuario);

		assertTrue(json, json.contains("\"enderecos\":[{"));
		assertFalse(json, json.contains("cartoes"));
	}

	@Test
	public void cartaoCifradoVoltaAosMesmosCampos() {
		Cartao plano = new Cartao();
		plano.setIdInterno(42);
		plano.setNumero("4111.1111.1111.1111");
		plano.setCpf("529.982.247-25");
		plano.setExpiracao("05/27");
		plano.setTitular("MARIA SILVA");
		plano.setBandeira("Visa");
		plano.setCodigoSeguranca("123");

		Cartao cifrado = RestUtil.criptografaCartao(plano);
		assertNotNull(cifrado.getPublicKey());
		assertNotEquals(plano.getNumero(), cifrado.getNumero());
		assertFalse(RestUtil.objetoParaJson(cifrado).contains("\"codigoSeguranca\":\"123\""));
		assertSame(cifrado, RestUtil.criptografaCartao(cifrado));

		Cartao copia = RestUtil.descritografaCartao(cifrado);
		assertNull(copia.getPublicKey());
		assertNotNull(cifrado.getPublicKey());
		assertEquals(plano.getNumero(), copia.getNumero());
		assertEquals(plano.getCpf(), copia.getCpf());
		assertEquals(plano.getExpiracao(), copia.getExpiracao());
		assertEquals(plano.getTitular(), copia.getTitular());
		assertEquals(plano.getBandeira(), copia.getBandeira());
		assertTrue(RestUtil.objetoParaJson(copia).contains("\"codigoSeguranca\":\"123\""));
		assertEquals(plano, cifrado);
		assertEquals(plano, copia);
	}
}
