/*
 * Reply listing prizes together with the user's points, so one request supplies both.
 */
package br.com.beldavel.mobdelivery.webservice.model;

import br.com.beldavel.mobdelivery.model.Premio;

import java.util.List;

public class RespostaPremiosDisponiveis {

	private List<Premio> premios;
	private int pontosUsuario;

	public List<Premio> getPremios() {
		return premios;
	}

	public int getPontosUsuario() {
		return pontosUsuario;
	}
}
