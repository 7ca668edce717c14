package br.com.beldavel.mobdelivery.webservice.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import br.com.beldavel.mobdelivery.ServidorTeste;
import br.com.beldavel.mobdelivery.model.Endereco;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.webservice.model.MensagemResposta;
import br.com.beldavel.mobdelivery.webservice.model.OauthStatusFacebook;
import br.com.beldavel.mobdelivery.webservice.model.OauthUsuario;
import br.com.beldavel.mobdelivery.webservice.model.OauthUsuarioFacebook;
import br.com.beldavel.mobdelivery.webservice.model.RecuperarSenha;
import br.com.beldavel.mobdelivery.webservice.model.RespostaVerificacaoNumero;
import br.com.beldavel.mobdelivery.webservice.model.VerificacaoNumero;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import servidor.ServidorStub;

@RunWith(RobolectricTestRunner.class)
public class UsuarioServiceTest {

	private final UsuarioService service = new UsuarioService(new Handler(Looper.getMainLooper()));

	@Test
	public void criaOuAtualizaDaIdsNaOrdemEVinculaOPush() {
		final Usuario usuario = new Usuario();
		usuario.setNome("Ana Lima");
		usuario.setEmail("ana.lima@exemplo.com.br");
		usuario.setSenha("abc123");
		for (long idInterno = 1; idInterno <= 2; idInterno++) {
			Endereco e = new Endereco();
			e.setIdInterno(idInterno);
			e.setLogradouro("Rua " + idInterno);
			usuario.getEnderecos().add(e);
		}

		final Usuario salvo = (Usuario) ServidorTeste.resposta(l -> service.criaOuAtualiza(usuario, l));

		assertNotNull(salvo.getId());
		assertEquals(1, salvo.getEnderecos().get(0).getIdInterno());
		assertEquals("Rua 2", salvo.getEnderecos().get(1).getLogradouro());
		assertTrue(salvo.getEnderecos().get(0).getId() < salvo.getEnderecos().get(1).getId());
		ServidorTeste.esperar(() -> salvo.getId().toString().equals(ServidorStub.idperfilParse()));
	}

	@Test
	public void loginComSenhaCertaDaOUsuario() {
		final OauthUsuario oauth = new OauthUsuario();
		oauth.setEmail("maria@exemplo.com.br");
		oauth.setSenha("segredo1");

		Usuario usuario = (Usuario) ServidorTeste.resposta(l -> service.login(oauth, l));

		assertEquals(Long.valueOf(1), usuario.getId());
		assertEquals("Avenida Paulista", usuario.getEnderecos().get(0).getLogradouro());
		assertNull(usuario.getSenha());
	}

	@Test
	public void loginComSenhaErradaDaMensagem() {
		final OauthUsuario oauth = new OauthUsuario();
		oauth.setEmail("maria@exemplo.com.br");
		oauth.setSenha("errada");

		assertTrue(ServidorTeste.resposta(l -> service.login(oauth, l)) instanceof MensagemResposta);
	}

	@Test
	public void loginFacebookConhecidoDaOUsuario() {
		final OauthUsuarioFacebook oauth = new OauthUsuarioFacebook();
		oauth.setIdFacebook("1000123");

		assertEquals(Long.valueOf(1), ((Usuario) ServidorTeste.resposta(l -> service.loginFacebook(oauth, l))).getId());
	}

	@Test
	public void loginFacebookDesconhecidoDaStatusDeCadastro() {
		final OauthUsuarioFacebook oauth = new OauthUsuarioFacebook();
		oauth.setIdFacebook("999");

		OauthStatusFacebook status = (OauthStatusFacebook) ServidorTeste.resposta(l -> service.loginFacebook(oauth, l));

		assertEquals("NAO_CADASTRADO", status.getStatus());
	}

	@Test
	public void recuperarSenhaDistingueEmailConhecido() {
		final RecuperarSenha conhecido = new RecuperarSenha();
		conhecido.setEmail("maria@exemplo.com.br");
		final RecuperarSenha desconhecido = new RecuperarSenha();
		desconhecido.setEmail("ninguem@exemplo.com.br");

		MensagemResposta m1 = (MensagemResposta) ServidorTeste.resposta(l -> service.recuperarSenha(conhecido, l));
		MensagemResposta m2 = (MensagemResposta) ServidorTeste.resposta(l -> service.recuperarSenha(desconhecido, l));

		assertTrue(m1.getMensagem().contains("maria@exemplo.com.br"));
		assertNotEquals(m1.getMensagem(), m2.getMensagem());
	}

	@Test
	public void verificarNumeroEnviaEConfereOCodigo() {
		final VerificacaoNumero pedido = new VerificacaoNumero();
		pedido.setIdUsuario(1L);
		pedido.setTelefone("(11)98765-4321");
		assertFalse(((RespostaVerificacaoNumero) ServidorTeste.resposta(l -> service.verificarNumero(pedido, l))).isVerificado());

		final VerificacaoNumero errado = new VerificacaoNumero();
		errado.setTelefone("(11)98765-4321");
		errado.setCodigo("x");
		assertTrue(ServidorTeste.resposta(l -> service.verificarNumero(errado, l)) instanceof MensagemResposta);

		final VerificacaoNumero certo = new VerificacaoNumero();
		certo.setTelefone("(11)98765-4321");
		certo.setCodigo(ServidorStub.codigoSms("11987654321"));
		assertTrue(((RespostaVerificacaoNumero) ServidorTeste.resposta(l -> service.verificarNumero(certo, l))).isVerificado());
	}
}
