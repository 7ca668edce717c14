/*
 * Reply carrying the user's points as a single int.
 */
package br.com.beldavel.mobdelivery.webservice.model;

public class RespostaPontuacaoUsuario {

	private int pontos;

	public int getPontos() {
		return pontos;
	}
}
