/*
 * Checks that UsuarioDAO saves a user with two addresses and a card in the local database and
 * reads them all back. Each address's municipality is resolved from the database through
 * MunicipioDAO. The test then checks that deleteCascade removes the user together with every
 * address and card row.
 */
package br.com.beldavel.mobdelivery.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import br.com.beldavel.mobdelivery.bd.SQLiteHelper;
import br.com.beldavel.mobdelivery.model.Cartao;
import br.com.beldavel.mobdelivery.model.Endereco;
import br.com.beldavel.mobdelivery.model.Usuario;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BancoLocalTest {

	private Context context;

	@Before
	public void abre() {
		// The Application has already copied the bundled database on start-up.
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void fecha() {
		// The static helper outlives the test's data folder.
		if (SQLiteHelper.database != null)
			SQLiteHelper.database.close();
	}

	@Test
	public void usuarioVoltaInteiroEApagaEmCascata() throws Exception {
		// id 7 is set by the test, and the read-back must return the same id.
		Usuario usuario = new Usuario(7L);
		usuario.setNome("Ana");
		// Each address gets its municipality from the local database by its code, so this relies
		// on that table being present when the app starts.
		usuario.getEnderecos().add(endereco(1, "3550308"));
		usuario.getEnderecos().add(endereco(2, "3509502"));
		Cartao cartao = new Cartao();
		cartao.setIdInterno(3);
		cartao.setNumero("4111.1111.1111.1111");
		usuario.getCartoes().add(cartao);
		UsuarioDAO dao = new UsuarioDAO();
		dao.createOrUpdate(usuario, context);

		Usuario lido = dao.findUsuario(context);
		assertEquals(Long.valueOf(7), lido.getId());
		assertEquals("Ana", lido.getNome());
		Set<String> cidades = new HashSet<>();
		for (Endereco e : lido.getEnderecos())
			cidades.add(e.getMunicipio().getNome() + "/" + e.getMunicipio().getEstado().getSigla());
		// The addresses are compared as a set because the read-back order is not checked. Each
		// entry is the city name and state initials.
		assertEquals(new HashSet<>(Arrays.asList("São Paulo/SP", "Campinas/SP")), cidades);
		// List equality uses Cartao.equals, so the card number is also asserted separately to
		// confirm the field survived storage.
		assertEquals(Arrays.asList(cartao), lido.getCartoes());
		assertEquals("4111.1111.1111.1111", lido.getCartoes().get(0).getNumero());

		dao.deleteCascade(lido, context);
		assertNull(dao.findUsuario(context));
		// The counts cover the whole table, not just this user's rows, so they rely on no other
		// addresses or cards being stored beforehand.
		assertEquals(0, SQLiteHelper.getDatabase(context).getDao(Endereco.class).countOf());
		assertEquals(0, SQLiteHelper.getDatabase(context).getDao(Cartao.class).countOf());
	}

	private Endereco endereco(long idInterno, String ibge) {
		Endereco e = new Endereco();
		e.setIdInterno(idInterno);
		e.setLogradouro("Rua A");
		e.setMunicipio(new MunicipioDAO().findByCodIbge(ibge, context));
		return e;
	}
}
