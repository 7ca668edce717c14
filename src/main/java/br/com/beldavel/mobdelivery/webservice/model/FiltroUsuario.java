package br.com.beldavel.mobdelivery.webservice.model;

/**
 * somenteContagem true asks only for RespostaPedidos.count (the home badge); false for the
 * orders themselves.
 */
public class FiltroUsuario {

	private Long idUsuario;
	/**
	 * Primitive boolean: never null, so it is always part of the request.
	 */
	private boolean somenteContagem;

	public FiltroUsuario(Long idUsuario, boolean somenteContagem) {
		this.idUsuario = idUsuario;
		this.somenteContagem = somenteContagem;
	}
}
