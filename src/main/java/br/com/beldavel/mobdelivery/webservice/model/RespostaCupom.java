package br.com.beldavel.mobdelivery.webservice.model;

import br.com.beldavel.mobdelivery.model.Cupom;

import java.io.Serializable;
import java.util.List;

/**
 * Also an Intent extra, so Serializable. The server sends [] rather than null.
 */
public class RespostaCupom implements Serializable {

	/**
	 * Cupom must also be Serializable, or putting this reply in an Intent fails.
	 */
	private List<Cupom> listaCupons;

	public List<Cupom> getListaCupons() {
		return listaCupons;
	}

	public void setListaCupons(List<Cupom> listaCupons) {
		this.listaCupons = listaCupons;
	}
}
