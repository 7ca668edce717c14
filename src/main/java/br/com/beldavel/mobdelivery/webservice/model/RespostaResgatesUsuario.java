/*
 * Reply holding the user's redemptions as a list of Retirada records.
 */
package br.com.beldavel.mobdelivery.webservice.model;

import br.com.beldavel.mobdelivery.model.Retirada;

import java.util.List;

public class RespostaResgatesUsuario {

	private List<Retirada> retiradas;

	public List<Retirada> getRetiradas() {
		return retiradas;
	}
}
