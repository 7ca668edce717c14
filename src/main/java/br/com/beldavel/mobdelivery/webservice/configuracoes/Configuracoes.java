package br.com.beldavel.mobdelivery.webservice.configuracoes;

import java.util.LinkedHashMap;
import java.util.Map;

public class Configuracoes {

	/**
	 * The cities the app serves, name (exactly Municipio.nome) to Boolean "listed"; never empty.
	 * Raw, so SQLiteHelper reads it as Map<String, Boolean> and MapaService, which uses only the
	 * keys, as Map<String, String>.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static Map ATUALIZAR_MUNICIPIOS() {
		// LinkedHashMap keeps insertion order, so the cities are read back in the order they are
		// put here.
		Map municipios = new LinkedHashMap();
		municipios.put("São Paulo", true);
		municipios.put("Campinas", true);
		municipios.put("Ribeirão Preto", true);
		return municipios;
	}
}
