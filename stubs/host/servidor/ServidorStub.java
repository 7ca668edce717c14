// Stand-in, for the tests and the start command, for the servers the app talks to: its store back end
// (https://loja.example/api), its loyalty back end (https://servidor.example/api), Google's geocoding
// API (/maps/api/geocode/json), ViaCEP (/ws/<cep>/json/) and a Parse server (/parse/). One local
// origin serves them all, told apart by path. Its data come from the seed servidor/dados.json and
// from what earlier requests stored, kept in memory.
package servidor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers /api/* as the app's RestUtil reads them: URL-encoded JSON, a refusal being
 * {"mensagem": "..."}; geocoding, ViaCEP and Parse in those services' own plain JSON. Requests are
 * handled one at a time.
 */
public class ServidorStub implements HttpHandler {

	private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
	private static final String PENDENTE = "Pendente", ENTREGUE = "Entregue";

	private final JsonObject seed;
	private final Map<Long, JsonObject> usuarios = new LinkedHashMap<>();
	/** "pizza:1", "sabor:3", "borda:2", "produto:4", "complemento:205" of every store's menu. */
	private final Map<String, JsonObject> itensCardapio = new HashMap<>();
	private final JsonArray pedidos = new JsonArray(), movimentos = new JsonArray(), retiradas = new JsonArray(), pushs = new JsonArray();
	private final Map<String, String> codigosSms = new HashMap<>();
	private final Set<String> codigosCreditados = new HashSet<>();
	private final Map<String, byte[]> arquivos = new HashMap<>();
	private final Map<String, JsonObject> instalacoes = new HashMap<>();
	private String ultimaInstalacao;
	private final Random sorteio = new Random();
	private long proximoId = 1000;
	private HttpServer servidor;

	public ServidorStub() {
		seed = JsonParser.parseReader(new InputStreamReader(ServidorStub.class.getResourceAsStream("dados.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement u : seed.getAsJsonArray("usuarios"))
			usuarios.put(u.getAsJsonObject().get("id").getAsLong(), u.getAsJsonObject());
		for (Map.Entry<String, JsonElement> loja : seed.getAsJsonObject("lojas").entrySet()) {
			JsonObject l = loja.getValue().getAsJsonObject();
			indexar("pizza", l.getAsJsonArray("pizzas"));
			indexar("sabor", l.getAsJsonArray("sabores"));
			indexar("borda", l.getAsJsonArray("bordas"));
			for (JsonElement c : l.getAsJsonArray("categorias")) {
				JsonArray produtos = c.getAsJsonObject().getAsJsonArray("produtos");
				indexar("produto", produtos);
				for (JsonElement p : produtos)
					if (p.getAsJsonObject().has("gruposComplemento"))
						for (JsonElement g : p.getAsJsonObject().getAsJsonArray("gruposComplemento"))
							indexar("complemento", g.getAsJsonObject().getAsJsonArray("complementos"));
			}
		}
	}

	private void indexar(String tipo, JsonArray lista) {
		for (JsonElement e : lista)
			itensCardapio.put(tipo + ":" + e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
	}

	/**
	 * Starts listening on 127.0.0.1 (porta 0 = any free port) and answers the origin,
	 * "http://127.0.0.1:<port>". The running server is also kept JVM-wide for the static readers.
	 */
	public String iniciar(int porta) throws IOException {
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
		servidor.createContext("/", this);
		servidor.start();
		System.getProperties().put(ServidorStub.class.getName(), this);
		return "http://127.0.0.1:" + servidor.getAddress().getPort();
	}

	/** The code the first verificarNumero for this phone (any mask) "sent by SMS"; null if none. */
	public static String codigoSms(String telefone) {
		return (String) doServidor("codigo", telefone);
	}

	/** idperfil of the Parse installation saved last ("null" when unbound); null if none was saved. */
	public static String idperfilParse() {
		return (String) doServidor("idperfil", null);
	}

	/** Marks the order delivered, so it moves from pendentes to entregues. */
	public static void entregarPedido(long idPedido) {
		doServidor("entregar", idPedido);
	}

	/** The push reports so far, as JSON: [{idPush, idUsuario, evento: "recebido"|"aberto"}, ...]. */
	public static String pushs() {
		return (String) doServidor("relatoriosPush", null);
	}

	/**
	 * Calls the running server's method; through reflection, as each Robolectric sandbox loads its
	 * own copy of this class while the server may be another sandbox's.
	 */
	private static Object doServidor(String metodo, Object argumento) {
		try {
			Object ativo = System.getProperties().get(ServidorStub.class.getName());
			Method m = ativo.getClass().getDeclaredMethod(metodo, Object.class);
			m.setAccessible(true);
			return m.invoke(ativo, argumento);
		} catch (Exception e) {
			throw new IllegalStateException("servidor não iniciado", e);
		}
	}

	private synchronized Object codigo(Object telefone) {
		return codigosSms.get(digitos((String) telefone));
	}

	private synchronized Object idperfil(Object nada) {
		return ultimaInstalacao == null ? null : texto(instalacoes.get(ultimaInstalacao), "idperfil");
	}

	private synchronized Object relatoriosPush(Object nada) {
		return pushs.toString();
	}

	private synchronized Object entregar(Object id) {
		for (JsonElement p : pedidos)
			if (p.getAsJsonObject().get("id").getAsLong() == (Long) id)
				p.getAsJsonObject().add("statusPedido", obj("status", ENTREGUE));
		return null;
	}

	@Override
	public synchronized void handle(HttpExchange troca) throws IOException {
		String caminho = troca.getRequestURI().getPath();
		byte[] corpo = troca.getRequestBody().readAllBytes();
		try {
			if (caminho.equals("/api/arquivos/upload")) {
				responder(troca, 200, URLEncoder.encode(GSON.toJson(upload(troca.getRequestHeaders().getFirst("Content-Type"), corpo)), "UTF-8"));
			} else if (caminho.startsWith("/api/")) {
				JsonObject resposta = api(caminho.substring(4), JsonParser.parseString(new String(corpo, StandardCharsets.UTF_8)).getAsJsonObject());
				responder(troca, resposta == null ? 404 : 200, URLEncoder.encode(GSON.toJson(resposta == null ? recusa("Serviço não encontrado: " + caminho) : resposta), "UTF-8"));
			} else if (caminho.equals("/maps/api/geocode/json")) {
				// Only the address parameter is read and no API key is checked, whereas Google's
				// geocoding API answers a request without a valid key with status REQUEST_DENIED.
				responder(troca, 200, GSON.toJson(geocodificar(parametro(troca.getRequestURI().getRawQuery(), "address"))));
			} else if (caminho.matches("/ws/[^/]+/json/?")) {
				// The path segment is reduced to its digits before the lookup, and a miss answers
				// 200 with {"erro": true}; ViaCEP instead answers a CEP that is not eight digits
				// with 400.
				responder(troca, 200, GSON.toJson(viaCep(digitos(caminho.split("/")[2]))));
			} else if (caminho.startsWith("/parse/classes/_Installation")) {
				// The HTTP method is not checked, so a GET or DELETE here also goes into the
				// create-or-update path. No X-Parse-Application-Id header is required either.
				// Parse Server queries or deletes for those methods and refuses requests that lack
				// the application id.
				instalacao(troca, caminho, new String(corpo, StandardCharsets.UTF_8));
			} else if (caminho.startsWith("/uploads/") && arquivos.containsKey(caminho.substring(9))) {
				byte[] arquivo = arquivos.get(caminho.substring(9));
				troca.getResponseHeaders().set("Content-Type", "image/png");
				troca.sendResponseHeaders(200, arquivo.length);
				troca.getResponseBody().write(arquivo);
				troca.close();
			} else {
				responder(troca, 404, GSON.toJson(obj("code", 404, "error", "not found: " + caminho)));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			responder(troca, 400, URLEncoder.encode(GSON.toJson(recusa("Requisição inválida: " + e)), "UTF-8"));
		}
	}

	private static void responder(HttpExchange troca, int status, String texto) throws IOException {
		byte[] b = texto.getBytes(StandardCharsets.UTF_8);
		troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		troca.sendResponseHeaders(status, b.length);
		try (OutputStream saida = troca.getResponseBody()) {
			saida.write(b);
		}
	}

	/** The /api reply for caminho (without "/api"); null for an unknown path. */
	private JsonObject api(String caminho, JsonObject r) {
		switch (caminho) {
			case "/estabelecimento/todos":
				return obj("estabelecimentos", seed.get("estabelecimentos"));
			case "/cardapio/recuperar":
				return loja(r) == null ? recusa("Estabelecimento não encontrado") : obj("pizzas", loja(r).get("pizzas"), "categorias", loja(r).get("categorias"));
			case "/cupom/recuperar":
				return loja(r) == null ? recusa("Estabelecimento não encontrado") : obj("listaCupons", cuponsAtivos(loja(r)));
			case "/saboresbordas/todos":
				return loja(r) == null ? recusa("Estabelecimento não encontrado") : obj("sabores", loja(r).get("sabores"), "bordas", loja(r).get("bordas"));
			case "/usuario/v2/criaOuAtualiza":
				return criaOuAtualiza(r);
			case "/usuario/v2/login":
				for (JsonObject u : usuarios.values())
					if (texto(r, "email") != null && texto(r, "email").equalsIgnoreCase(texto(u, "email")) && texto(r, "senha") != null && texto(r, "senha").equals(texto(u, "senha")))
						return semSenha(u);
				return recusa("E-mail ou senha inválidos");
			case "/usuario/loginFacebook":
				for (JsonObject u : usuarios.values())
					if (texto(r, "idFacebook") != null && texto(r, "idFacebook").equals(texto(u, "idFacebook")))
						return semSenha(u);
				return obj("status", "NAO_CADASTRADO");
			case "/usuario/recuperarSenha":
				for (JsonObject u : usuarios.values())
					if (texto(r, "email") != null && texto(r, "email").equalsIgnoreCase(texto(u, "email")))
						return recusa("Enviamos para " + texto(u, "email") + " as instruções para criar uma nova senha.");
				return recusa("Não há cadastro com o e-mail informado.");
			case "/usuario/verificarNumero":
				return verificarNumero(r);
			case "/pedido/v2/novo":
				return novoPedido(r);
			case "/pedido/v8/pendentes":
				return pedidosDoUsuario(r, false);
			case "/pedido/v6/entregues":
				return pedidosDoUsuario(r, true);
			case "/pedido/v3/atualizar-valor-itens":
				for (JsonElement item : r.getAsJsonArray("itens"))
					completarItem(item.getAsJsonObject(), true);
				return r;
			case "/pushs/recebido":
			case "/pushs/aberto":
				r.addProperty("evento", caminho.substring(7));
				pushs.add(r);
				return recusa("Push " + caminho.substring(7) + " registrado");
		}
		return caminho.startsWith("/fidelizacao/") ? fidelizacao(caminho.substring(13), r) : null;
	}

	/** The store's seed data (pizzas, sabores, bordas, categorias, cupons, premios, qrcodes, nfce). */
	private JsonObject loja(JsonObject r) {
		return r.has("idEstabelecimento") ? seed.getAsJsonObject("lojas").getAsJsonObject(r.get("idEstabelecimento").getAsString()) : null;
	}

	private JsonObject estabelecimento(long id) {
		for (JsonElement e : seed.getAsJsonArray("estabelecimentos"))
			if (e.getAsJsonObject().get("id").getAsLong() == id)
				return e.getAsJsonObject();
		return null;
	}

	private static JsonArray cuponsAtivos(JsonObject loja) {
		JsonArray ativos = new JsonArray();
		for (JsonElement c : loja.getAsJsonArray("cupons"))
			if (c.getAsJsonObject().get("ativo").getAsBoolean())
				ativos.add(c);
		return ativos;
	}

	/**
	 * A user without id is created, with id the stored one is replaced (its password kept when none
	 * came); addresses without id get one, in the order sent. Everything else is kept as it came.
	 */
	private JsonObject criaOuAtualiza(JsonObject u) {
		long id = numero(u, "id");
		JsonObject antigo = usuarios.get(id);
		if (id > 0 && antigo == null)
			return recusa("Usuário não encontrado");
		for (JsonObject outro : usuarios.values())
			if (outro != antigo && texto(u, "email") != null && texto(u, "email").equalsIgnoreCase(texto(outro, "email")))
				return recusa("Já existe um cadastro com este e-mail");
		if (antigo == null)
			u.addProperty("id", id = ++proximoId);
		else if (!u.has("senha") && antigo.has("senha"))
			u.add("senha", antigo.get("senha"));
		if (u.has("enderecos"))
			for (JsonElement e : u.getAsJsonArray("enderecos"))
				if (numero(e.getAsJsonObject(), "id") == 0)
					e.getAsJsonObject().addProperty("id", ++proximoId);
		usuarios.put(id, u);
		return semSenha(u);
	}

	private static JsonObject semSenha(JsonObject u) {
		JsonObject copia = u.deepCopy();
		copia.remove("senha");
		return copia;
	}

	/** Without codigo stores a 4-digit code for the phone (the SMS it would send); with it checks it. */
	private JsonObject verificarNumero(JsonObject r) {
		String telefone = digitos(texto(r, "telefone"));
		if (telefone.length() < 10)
			return recusa("Informe um telefone com DDD");
		if (texto(r, "codigo") == null) {
			codigosSms.put(telefone, String.format("%04d", sorteio.nextInt(10000)));
			return obj("verificado", false);
		}
		if (!texto(r, "codigo").equals(codigosSms.get(telefone)))
			return recusa("Código de verificação inválido");
		return obj("verificado", true);
	}

	/**
	 * Stores the order pending for its customer, its items filled from the menu. A prize redeemed
	 * with it and the points discount (desconto × fatorDesconto rounded up, at most the balance left,
	 * as the app rounds the discount it shows) are debited; the order earns
	 * valorTotal × fatorPontuacao points (× the MULTIPLICADOR coupon's valorDesconto).
	 */
	private JsonObject novoPedido(JsonObject p) {
		long idUsuario = p.has("cliente") ? numero(p.getAsJsonObject("cliente"), "id") : 0;
		JsonObject est = p.has("estabelecimento") ? estabelecimento(numero(p.getAsJsonObject("estabelecimento"), "id")) : null;
		if (!usuarios.containsKey(idUsuario))
			return recusa("Cliente não encontrado");
		if (est == null)
			return recusa("Estabelecimento não encontrado");
		if (!p.has("itens") || p.getAsJsonArray("itens").size() == 0)
			return recusa("O pedido não possui itens");
		for (JsonElement item : p.getAsJsonArray("itens"))
			if (!completarItem(item.getAsJsonObject(), false))
				return recusa("Há itens indisponíveis no pedido");
		long idLoja = est.get("id").getAsLong();
		JsonObject loja = seed.getAsJsonObject("lojas").getAsJsonObject(String.valueOf(idLoja));
		double multiplicador = 1;
		if (p.has("cupom")) {
			JsonObject cupom = null;
			for (JsonElement c : cuponsAtivos(loja))
				if (c.getAsJsonObject().get("codigoCupom").getAsString().equals(texto(p.getAsJsonObject("cupom"), "codigoCupom")))
					cupom = c.getAsJsonObject();
			if (cupom == null)
				return recusa("Cupom inválido");
			if (cupom.has("valorMinimo") && decimal(p, "valorTotal") < decimal(cupom, "valorMinimo"))
				return recusa("O pedido não atinge o valor mínimo do cupom");
			if (texto(cupom, "tipoCupom").equals("MULTIPLICADOR"))
				multiplicador = decimal(cupom, "valorDesconto");
		}
		JsonObject fator = est.getAsJsonObject("fatorConversao");
		JsonObject premio = p.has("premioResgatado") ? premio(loja, numero(p.getAsJsonObject("premioResgatado"), "id")) : null;
		if (p.has("premioResgatado") && premio == null)
			return recusa("Prêmio não encontrado");
		int livre = saldo(idUsuario, idLoja) - (premio == null ? 0 : premio.get("pontuacao").getAsInt());
		if (livre < 0 || (livre == 0 && decimal(p, "desconto") > 0))
			return recusa("Você não possui pontos suficientes");
		int debito = fator == null ? 0 : Math.min(livre, (int) Math.ceil(decimal(p, "desconto") * decimal(fator, "fatorDesconto")));

		long id = ++proximoId;
		p.addProperty("id", id);
		p.add("dataEmissao", GSON.toJsonTree(new Date()));
		p.add("statusPedido", obj("status", PENDENTE));
		p.add("estabelecimento", est);
		if ("PIX".equals(texto(p, "tipoPagamento")))
			p.add("pix", obj("payload", pix(est, id, decimal(p, "valorTotal") + decimal(p, "taxaEntrega") - decimal(p, "desconto"))));
		if (debito > 0)
			movimento(idUsuario, idLoja, -debito, est);
		if (premio != null)
			retirada(idUsuario, idLoja, premio, true);
		int pontos = fator == null || !est.get("moduloFidelizacaoAtivo").getAsBoolean() ? 0
				: (int) Math.floor(decimal(p, "valorTotal") * decimal(fator, "fatorPontuacao") * multiplicador);
		if (pontos > 0)
			movimento(idUsuario, idLoja, pontos, est);
		pedidos.add(p);
		return obj("idPedido", id, "pontos", pontos, "pedido", p);
	}

	/** The customer's orders, newest first, and their count; none listed when somenteContagem. */
	private JsonObject pedidosDoUsuario(JsonObject f, boolean entregues) {
		JsonArray lista = new JsonArray();
		for (int i = pedidos.size() - 1; i >= 0; i--) {
			JsonObject p = pedidos.get(i).getAsJsonObject();
			if (numero(p.getAsJsonObject("cliente"), "id") == numero(f, "idUsuario")
					&& ENTREGUE.equals(texto(p.getAsJsonObject("statusPedido"), "status")) == entregues)
				lista.add(p);
		}
		return obj("count", lista.size(), "pedidos", f.has("somenteContagem") && f.get("somenteContagem").getAsBoolean() ? new JsonArray() : lista);
	}

	/**
	 * Replaces the item's pizza, flavours, crusts, product and complements by the current menu's;
	 * with reprecificar also its prices, as the app computes them. False when one of them left the
	 * menu or the pizza/product is unavailable; the pizza/product is then marked situacao false.
	 */
	private boolean completarItem(JsonObject item, boolean reprecificar) {
		String tipo = item.has("pizza") ? "pizza" : "produto";
		JsonObject atual = itensCardapio.get(tipo + ":" + numero(item.getAsJsonObject(tipo), "id"));
		boolean disponivel = atual != null;
		JsonObject principal = disponivel ? atual.deepCopy() : item.getAsJsonObject(tipo);
		item.add(tipo, principal);
		double unitario, adicionais = 0;
		if (tipo.equals("pizza")) {
			unitario = decimal(principal, "valor");
			JsonArray sabores = trocar(item, "sabores", "sabor");
			if (sabores == null || trocar(item, "bordas", "borda") == null)
				disponivel = false;
			else
				for (JsonElement s : sabores)
					unitario += decimal(s.getAsJsonObject(), "valorAdicional") / principal.get("limiteSabores").getAsInt();
		} else {
			unitario = principal.has("promocao") && principal.get("promocao").getAsBoolean() && principal.has("valorPromocao")
					? decimal(principal, "valorPromocao") : decimal(principal, "valor");
			JsonArray complementos = trocar(item, "complementos", "complemento");
			if (complementos == null)
				disponivel = false;
			else
				for (JsonElement c : complementos)
					adicionais += decimal(c.getAsJsonObject(), "valor");
			if (item.has("itensComplementos"))
				for (JsonElement e : item.getAsJsonArray("itensComplementos")) {
					JsonObject ic = e.getAsJsonObject();
					JsonObject c = itensCardapio.get("complemento:" + numero(ic.getAsJsonObject("complemento"), "id"));
					if (c == null) {
						disponivel = false;
						continue;
					}
					ic.add("complemento", c);
					ic.addProperty("valorUnit", decimal(c, "valor"));
					ic.addProperty("valorTotal", decimal(c, "valor") * ic.get("quantidade").getAsInt());
					adicionais += decimal(ic, "valorTotal");
				}
		}
		disponivel &= principal.has("situacao") && principal.get("situacao").getAsBoolean();
		principal.addProperty("situacao", disponivel);
		if (reprecificar) {
			item.addProperty("valorUnit", unitario);
			item.addProperty("valorTotal", (unitario + adicionais) * item.get("quantidade").getAsInt());
		}
		return disponivel;
	}

	/** Replaces each {id} of the list by the menu's entry; null, leaving the list, if one left the menu. */
	private JsonArray trocar(JsonObject item, String lista, String tipo) {
		JsonArray novos = new JsonArray();
		if (item.has(lista))
			for (JsonElement e : item.getAsJsonArray(lista)) {
				JsonObject atual = itensCardapio.get(tipo + ":" + numero(e.getAsJsonObject(), "id"));
				if (atual == null)
					return null;
				novos.add(atual);
			}
		item.add(lista, novos);
		return novos;
	}

	/** The loyalty calls; each needs a store whose loyalty module is on. */
	private JsonObject fidelizacao(String acao, JsonObject r) {
		JsonObject est = estabelecimento(numero(r, "idEstabelecimento"));
		if (est == null || !est.get("moduloFidelizacaoAtivo").getAsBoolean())
			return recusa("Programa de fidelidade indisponível neste estabelecimento");
		JsonObject loja = loja(r);
		long idUsuario = numero(r, "idUsuario"), idLoja = est.get("id").getAsLong();
		if (!usuarios.containsKey(idUsuario))
			return recusa("Usuário não encontrado");
		int saldo = saldo(idUsuario, idLoja);
		switch (acao) {
			case "pontuacao-usuario":
				return obj("pontos", saldo);
			case "premios-disponiveis":
			case "premios-disponiveis-resgate-app":
				JsonArray premios = new JsonArray();
				for (JsonElement e : loja.getAsJsonArray("premios"))
					if (acao.equals("premios-disponiveis") || e.getAsJsonObject().get("pontuacao").getAsInt() <= saldo)
						premios.add(e);
				return obj("pontosUsuario", saldo, "premios", premios);
			case "retirar-premio":
				JsonObject premio = premio(loja, numero(r, "idPremio"));
				if (premio == null)
					return recusa("Prêmio não encontrado");
				if (premio.get("pontuacao").getAsInt() > saldo)
					return recusa("Você não possui pontos suficientes para resgatar esse prêmio");
				return retirada(idUsuario, idLoja, premio, false);
			case "resgates-usuario":
				return obj("retiradas", doUsuario(retiradas, idUsuario, idLoja, false));
			case "historico-pontuacao":
				JsonArray creditos = doUsuario(movimentos, idUsuario, idLoja, true), pagina = new JsonArray();
				int limite = r.has("limit") ? r.get("limit").getAsInt() : creditos.size();
				int inicio = r.has("pageNumber") ? (r.get("pageNumber").getAsInt() - 1) * limite : 0;
				for (int i = inicio; i < Math.min(inicio + limite, creditos.size()); i++)
					pagina.add(creditos.get(i));
				return obj("countTotalRegistros", creditos.size(), "listaHistoricos", pagina);
			case "salvar-pontos":
				for (JsonElement e : loja.getAsJsonArray("qrcodes"))
					if (e.getAsJsonObject().get("codigo").getAsString().equals(texto(r, "codigo")))
						return creditar(idUsuario, est, "qrcode:" + texto(r, "codigo"), e.getAsJsonObject().get("pontos").getAsInt());
				return recusa("QR Code não reconhecido para este estabelecimento");
			case "salvar-pontos-nfce":
				Matcher chave = Pattern.compile("\\d{44}").matcher(texto(r, "url") == null ? "" : texto(r, "url"));
				if (chave.find())
					for (JsonElement e : loja.getAsJsonArray("nfce"))
						if (e.getAsJsonObject().get("chave").getAsString().equals(chave.group()))
							return creditar(idUsuario, est, "nfce:" + chave.group(),
									(int) Math.floor(decimal(e.getAsJsonObject(), "valor") * decimal(est.getAsJsonObject("fatorConversao"), "fatorPontuacao")));
				return recusa("Nota fiscal não encontrada para este estabelecimento");
		}
		return null;
	}

	/** Credits a scanned code once only. */
	private JsonObject creditar(long idUsuario, JsonObject est, String codigo, int pontos) {
		if (!codigosCreditados.add(codigo))
			return recusa("Este código já foi utilizado");
		movimento(idUsuario, est.get("id").getAsLong(), pontos, est);
		return obj("pontos", pontos);
	}

	/** A points credit (with its expiry date, the store's diasValidadePontuacao later) or debit. */
	private void movimento(long idUsuario, long idLoja, int quantidade, JsonObject est) {
		Date agora = new Date();
		JsonObject m = obj("idUsuario", idUsuario, "idEstabelecimento", idLoja, "quantidade", quantidade, "data", agora);
		if (quantidade > 0)
			m.add("dataExpiracao", GSON.toJsonTree(new Date(agora.getTime() + est.get("diasValidadePontuacao").getAsLong() * 86400000L)));
		movimentos.add(m);
	}

	private int saldo(long idUsuario, long idLoja) {
		int saldo = 0;
		for (JsonElement m : doUsuario(movimentos, idUsuario, idLoja, false))
			saldo += m.getAsJsonObject().get("quantidade").getAsInt();
		return saldo;
	}

	/** The user's entries at the store, newest first; with soCreditos only positive quantities. */
	private static JsonArray doUsuario(JsonArray lista, long idUsuario, long idLoja, boolean soCreditos) {
		JsonArray dele = new JsonArray();
		for (int i = lista.size() - 1; i >= 0; i--) {
			JsonObject e = lista.get(i).getAsJsonObject();
			if (numero(e, "idUsuario") == idUsuario && numero(e, "idEstabelecimento") == idLoja && (!soCreditos || numero(e, "quantidade") > 0))
				dele.add(e);
		}
		return dele;
	}

	private static JsonObject premio(JsonObject loja, long id) {
		for (JsonElement e : loja.getAsJsonArray("premios"))
			if (e.getAsJsonObject().get("id").getAsLong() == id)
				return e.getAsJsonObject();
		return null;
	}

	/** Redeems the prize: debits its points and answers the Retirada with a 6-character token. */
	private JsonObject retirada(long idUsuario, long idLoja, JsonObject premio, boolean autorizada) {
		StringBuilder token = new StringBuilder();
		while (token.length() < 6)
			token.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(sorteio.nextInt(32)));
		JsonObject r = obj("token", token.toString(), "premio", premio, "data", new Date(), "autorizada", autorizada,
				"idUsuario", idUsuario, "idEstabelecimento", idLoja);
		retiradas.add(r);
		movimento(idUsuario, idLoja, -premio.get("pontuacao").getAsInt(), null);
		return r;
	}

	/** Keeps the first part's bytes of a multipart body; answers the stored file's name. */
	private JsonObject upload(String tipo, byte[] corpo) {
		String texto = new String(corpo, StandardCharsets.ISO_8859_1);
		int inicio = texto.indexOf("\r\n\r\n", texto.indexOf("filename=")) + 4;
		int fim = tipo == null || !tipo.contains("boundary=") ? -1 : texto.indexOf("\r\n--" + tipo.substring(tipo.indexOf("boundary=") + 9), inicio);
		if (inicio < 4 || fim < 0)
			return recusa("Nenhum arquivo recebido");
		String nome = "imagem-" + (++proximoId) + ".png";
		arquivos.put(nome, Arrays.copyOfRange(corpo, inicio, fim));
		return obj("url", nome);
	}

	/** Google's reply for a seed address written as the app writes it, else ZERO_RESULTS. */
	private JsonObject geocodificar(String endereco) {
		for (JsonElement e : seed.getAsJsonArray("lugares")) {
			JsonObject l = e.getAsJsonObject();
			for (Map.Entry<String, JsonElement> n : l.getAsJsonObject("numeros").entrySet()) {
				String[] partes = {texto(l, "logradouro"), n.getKey(), texto(l, "bairro"), texto(l, "cep"), texto(l, "localidade"), texto(l, "uf") + " - Brasil"};
				// Only an exact, case-insensitive match of the whole joined string finds a place;
				// Google's API also resolves partial or differently written addresses, which here
				// all give ZERO_RESULTS.
				if (!String.join(", ", partes).equalsIgnoreCase(endereco))
					continue;
				JsonArray componentes = new JsonArray();
				componentes.add(obj("long_name", n.getKey(), "short_name", n.getKey(), "types", tipos("street_number")));
				componentes.add(obj("long_name", partes[0], "short_name", partes[0], "types", tipos("route")));
				componentes.add(obj("long_name", partes[2], "short_name", partes[2], "types", tipos("political", "sublocality", "sublocality_level_1")));
				componentes.add(obj("long_name", partes[4], "short_name", partes[4], "types", tipos("administrative_area_level_2", "political")));
				componentes.add(obj("long_name", texto(l, "estado"), "short_name", texto(l, "uf"), "types", tipos("administrative_area_level_1", "political")));
				componentes.add(obj("long_name", "Brasil", "short_name", "BR", "types", tipos("country", "political")));
				componentes.add(obj("long_name", partes[3], "short_name", partes[3], "types", tipos("postal_code")));
				JsonArray ponto = n.getValue().getAsJsonArray();
				JsonObject resultado = obj("address_components", componentes,
						"formatted_address", partes[0] + ", " + partes[1] + " - " + partes[2] + ", " + partes[4] + " - " + texto(l, "uf") + ", " + partes[3] + ", Brasil",
						"geometry", obj("location", obj("lat", ponto.get(0), "lng", ponto.get(1)), "location_type", "ROOFTOP"),
						"types", tipos("street_address"));
				JsonArray resultados = new JsonArray();
				resultados.add(resultado);
				return obj("results", resultados, "status", "OK");
			}
		}
		return obj("results", new JsonArray(), "status", "ZERO_RESULTS");
	}

	private static JsonArray tipos(String... tipos) {
		return GSON.toJsonTree(tipos).getAsJsonArray();
	}

	/** ViaCEP's reply for a seed CEP (8 digits), else {"erro": true}. */
	private JsonObject viaCep(String cep) {
		for (JsonElement e : seed.getAsJsonArray("lugares"))
			if (digitos(texto(e.getAsJsonObject(), "cep")).equals(cep)) {
				JsonObject l = e.getAsJsonObject().deepCopy();
				l.remove("numeros");
				return l;
			}
		return obj("erro", true);
	}

	/**
	 * Parse's create (POST, or the same installationId again) and update (PUT .../objectId) of an
	 * installation; the fields sent are merged into the stored one.
	 */
	private void instalacao(HttpExchange troca, String caminho, String corpo) throws IOException {
		JsonObject dados = JsonParser.parseString(corpo).getAsJsonObject();
		String id = caminho.length() > 29 ? caminho.substring(29) : null;
		for (Map.Entry<String, JsonObject> i : instalacoes.entrySet())
			if (id == null && texto(dados, "installationId") != null && texto(dados, "installationId").equals(texto(i.getValue(), "installationId")))
				id = i.getKey();
		boolean nova = id == null;
		if (nova)
			instalacoes.put(id = Long.toString(++proximoId, 36) + Integer.toString(sorteio.nextInt(1 << 30), 36), new JsonObject());
		else if (!instalacoes.containsKey(id)) {
			responder(troca, 404, GSON.toJson(obj("code", 101, "error", "Object not found.")));
			return;
		}
		// Each field sent is stored as it came. Parse operators such as {"__op": "AddUnique"} on
		// channels are therefore kept as plain objects, not applied as Parse Server applies them.
		for (Map.Entry<String, JsonElement> e : dados.entrySet())
			instalacoes.get(id).add(e.getKey(), e.getValue());
		ultimaInstalacao = id;
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		String agora = iso.format(new Date());
		responder(troca, nova ? 201 : 200, GSON.toJson(nova ? obj("objectId", id, "createdAt", agora) : obj("objectId", id, "updatedAt", agora)));
	}

	/** A BR Code (PIX copy-and-paste) for the store's key, the amount and the order as txid. */
	private static String pix(JsonObject est, long idPedido, double valor) {
		String cidade = texto(est.getAsJsonArray("enderecos").get(0).getAsJsonObject().getAsJsonObject("municipio"), "nome");
		String p = campo("00", "01") + campo("26", campo("00", "br.gov.bcb.pix") + campo("01", texto(est, "chavePix")))
				+ campo("52", "0000") + campo("53", "986") + campo("54", String.format(Locale.US, "%.2f", valor)) + campo("58", "BR")
				+ campo("59", ascii(texto(est, "nomeFantasia"), 25)) + campo("60", ascii(cidade, 15)) + campo("62", campo("05", "PEDIDO" + idPedido)) + "6304";
		int crc = 0xFFFF;
		for (byte b : p.getBytes(StandardCharsets.US_ASCII)) {
			crc ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++)
				crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xFFFF;
		}
		return p + String.format("%04X", crc);
	}

	private static String campo(String id, String valor) {
		return id + String.format("%02d", valor.length()) + valor;
	}

	private static String ascii(String texto, int maximo) {
		String s = Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toUpperCase();
		return s.length() > maximo ? s.substring(0, maximo) : s;
	}

	/** A JSON object from key, value pairs (values as Gson writes them, dates in the app's format). */
	private static JsonObject obj(Object... chavesValores) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < chavesValores.length; i += 2)
			o.add((String) chavesValores[i], GSON.toJsonTree(chavesValores[i + 1]));
		return o;
	}

	private static JsonObject recusa(String mensagem) {
		return obj("mensagem", mensagem);
	}

	private static String texto(JsonObject o, String chave) {
		return o != null && o.has(chave) && !o.get(chave).isJsonNull() ? o.get(chave).getAsString() : null;
	}

	private static long numero(JsonObject o, String chave) {
		return texto(o, chave) == null ? 0 : o.get(chave).getAsLong();
	}

	private static double decimal(JsonObject o, String chave) {
		return texto(o, chave) == null ? 0 : o.get(chave).getAsDouble();
	}

	private static String digitos(String texto) {
		return texto == null ? "" : texto.replaceAll("\\D", "");
	}

	private static String parametro(String consulta, String nome) {
		for (String par : (consulta == null ? "" : consulta).split("&"))
			if (par.startsWith(nome + "="))
				return URLDecoder.decode(par.substring(nome.length() + 1), StandardCharsets.UTF_8);
		return "";
	}
}
