package br.com.beldavel.mobdelivery.webservice.model;

import br.com.beldavel.mobdelivery.model.CategoriaProduto;
import br.com.beldavel.mobdelivery.model.Pizza;

import java.util.List;

/**
 * categorias must not be null: Cardapio copies the list.
 */
public class RespostaCardapio {

	private List<Pizza> pizzas;
	private List<CategoriaProduto> categorias;

	public List<Pizza> getPizzas() {
		return pizzas;
	}

	/**
	 * Returned as is; Cardapio copies it, so changes to that copy leave this list untouched.
	 */
	public List<CategoriaProduto> getCategorias() {
		return categorias;
	}
}
