package br.com.beldavel.mobdelivery.webservice.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import br.com.beldavel.mobdelivery.ServidorTeste;
import br.com.beldavel.mobdelivery.model.Estabelecimento;
import br.com.beldavel.mobdelivery.model.HistoricoPontuacao;
import br.com.beldavel.mobdelivery.model.ItemPedido;
import br.com.beldavel.mobdelivery.model.Pedido;
import br.com.beldavel.mobdelivery.model.Produto;
import br.com.beldavel.mobdelivery.model.Retirada;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.webservice.model.FiltroUsuarioEstabelecimento;
import br.com.beldavel.mobdelivery.webservice.model.MensagemResposta;
import br.com.beldavel.mobdelivery.webservice.model.RespostaHistoricoPontuacao;
import br.com.beldavel.mobdelivery.webservice.model.RespostaPontuacaoUsuario;
import br.com.beldavel.mobdelivery.webservice.model.RespostaPremiosDisponiveis;
import br.com.beldavel.mobdelivery.webservice.model.RespostaResgatesUsuario;
import br.com.beldavel.mobdelivery.webservice.model.RespostaSincronizarPontuacao;
import br.com.beldavel.mobdelivery.webservice.model.SolicitacaoPontuacao;
import br.com.beldavel.mobdelivery.webservice.model.SolicitacaoPontuacaoNFCe;
import br.com.beldavel.mobdelivery.webservice.model.SolicitacaoRetirada;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test has its own new user at store 1, where an order earns 1 point per R$ 1,00.
 */
@RunWith(RobolectricTestRunner.class)
public class FidelizacaoServiceTest {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final FidelizacaoService service = new FidelizacaoService(handler);
	private Long idUsuario;

	@Before
	public void novoUsuario() {
		final Usuario usuario = new Usuario();
		usuario.setNome("Cliente Fiel");
		idUsuario = ((Usuario) ServidorTeste.resposta(l -> new UsuarioService(handler).criaOuAtualiza(usuario, l))).getId();
	}

	/** An order of the given total, which earns that many points. */
	private void comprar(double valorTotal) {
		final Pedido pedido = new Pedido();
		pedido.setCliente(new Usuario(idUsuario));
		pedido.setEstabelecimento(new Estabelecimento(1L));
		pedido.setTipoPagamento("DINHEIRO");
		ItemPedido item = new ItemPedido();
		item.setProduto(new Produto(3L, valorTotal));
		item.setQuantidade(1);
		pedido.getItens().add(item);
		pedido.setValorTotal(valorTotal);
		ServidorTeste.resposta(l -> new PedidoService(handler).novo(pedido, l));
	}

	private FiltroUsuarioEstabelecimento filtro() {
		FiltroUsuarioEstabelecimento filtro = new FiltroUsuarioEstabelecimento();
		filtro.setIdUsuario(idUsuario);
		filtro.setIdEstabelecimento(1L);
		return filtro;
	}

	private Object resgatar(long idPremio) {
		final SolicitacaoRetirada solicitacao = new SolicitacaoRetirada();
		solicitacao.setIdEstabelecimento(1L);
		solicitacao.setIdUsuario(idUsuario);
		solicitacao.setIdPremio(idPremio);
		return ServidorTeste.resposta(l -> service.resgatarPremio(solicitacao, l));
	}

	@Test
	public void pontuacaoUsuarioDaOSaldoDosPedidos() {
		comprar(120.9);

		assertEquals(120, ((RespostaPontuacaoUsuario) ServidorTeste.resposta(l -> service.pontuacaoUsuario(filtro(), l))).getPontos());
	}

	@Test
	public void premiosDisponiveisListaTodosComOSaldo() {
		comprar(60);

		RespostaPremiosDisponiveis r = (RespostaPremiosDisponiveis) ServidorTeste.resposta(l -> service.premiosDisponiveis(filtro(), l));

		assertEquals(60, r.getPontosUsuario());
		assertEquals(3, r.getPremios().size());
	}

	@Test
	public void premiosDisponiveisResgateAppSoOsQueOSaldoPaga() {
		comprar(120);

		RespostaPremiosDisponiveis r = (RespostaPremiosDisponiveis) ServidorTeste.resposta(l -> service.premiosDisponiveisResgateApp(filtro(), l));

		assertEquals(2, r.getPremios().size());
		assertEquals("Refrigerante 2 L", r.getPremios().get(1).getNome());
	}

	@Test
	public void resgatarPremioDaTokenEDebitaOsPontos() {
		comprar(120);

		Retirada retirada = (Retirada) resgatar(2);

		assertEquals(6, retirada.getToken().length());
		assertEquals("Refrigerante 2 L", retirada.getPremio().getNome());
		assertTrue(resgatar(2) instanceof MensagemResposta);
	}

	@Test
	public void resgatesUsuarioListaAsRetiradas() {
		comprar(60);
		Retirada retirada = (Retirada) resgatar(1);

		RespostaResgatesUsuario r = (RespostaResgatesUsuario) ServidorTeste.resposta(l -> service.resgatesUsuario(filtro(), l));

		assertEquals(1, r.getRetiradas().size());
		assertEquals(retirada.getToken(), r.getRetiradas().get(0).getToken());
	}

	@Test
	public void historicoPontuacaoPaginaOsCreditos() {
		comprar(10);
		comprar(20);
		final FiltroUsuarioEstabelecimento filtro = filtro();
		filtro.setPageNumber(1);
		filtro.setLimit(1);

		RespostaHistoricoPontuacao r = (RespostaHistoricoPontuacao) ServidorTeste.resposta(l -> service.historicoPontuacao(filtro, l));

		assertEquals(2, r.getCountTotalRegistros());
		HistoricoPontuacao ultimo = r.getListaHistoricos().get(0);
		assertEquals(1, r.getListaHistoricos().size());
		assertEquals(20, ultimo.getQuantidade());
		assertTrue(ultimo.getDataExpiracao().after(ultimo.getData()));
	}

	@Test
	public void solicitarPontuacaoCreditaOCodigoUmaVez() {
		final SolicitacaoPontuacao solicitacao = new SolicitacaoPontuacao();
		solicitacao.setIdUsuario(idUsuario);
		solicitacao.setIdEstabelecimento(1L);
		solicitacao.setCodigo("BELLA-0001");

		assertEquals(50, ((RespostaSincronizarPontuacao) ServidorTeste.resposta(l -> service.solicitarPontuacao(solicitacao, l))).getPontos());
		assertTrue(ServidorTeste.resposta(l -> service.solicitarPontuacao(solicitacao, l)) instanceof MensagemResposta);
	}

	@Test
	public void solicitarPontuacaoNFCeCreditaOValorDaNota() {
		final SolicitacaoPontuacaoNFCe solicitacao = new SolicitacaoPontuacaoNFCe();
		solicitacao.setIdUsuario(idUsuario);
		solicitacao.setIdEstabelecimento(1L);
		solicitacao.setUrl("https://www.nfce.fazenda.sp.gov.br/qrcode?p=35250912345678000190650010000012341000012345|2|1|1|3A9F");

		assertEquals(87, ((RespostaSincronizarPontuacao) ServidorTeste.resposta(l -> service.solicitarPontuacaoNFCe(solicitacao, l))).getPontos());
	}
}
