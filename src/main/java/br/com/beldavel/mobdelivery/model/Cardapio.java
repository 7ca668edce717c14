/*
 * Holds a list of Pizza and two CategoriaProduto lists, featured and the rest; the two-argument
 * constructor splits categories by getDestaque, and every getter creates an empty list in place of
 * null.
 */
package br.com.beldavel.mobdelivery.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Cardapio implements Serializable {

	private List<Pizza> pizzas;
	private List<CategoriaProduto> categoriasDestaque; 
	private List<CategoriaProduto> categoriasProduto;
	
	public Cardapio() {}
	
	/**
	 * Loops over a copy so that removing from the caller's list mid-loop cannot throw
	 * ConcurrentModificationException. Featured entries move to categoriasDestaque, and the
	 * caller's own list, now without them, becomes categoriasProduto. E.g. [A*, B, C*] gives
	 * featured [A, C] and leaves [B].
	 */
	public Cardapio(final List<Pizza> pizzas, final List<CategoriaProduto> categoriasProduto) {
		this.pizzas = pizzas;
		final List<CategoriaProduto> categoriasList = new ArrayList<>(categoriasProduto);
		
		for(CategoriaProduto categoria : categoriasList) {
			if(categoria.getDestaque()) {
				this.getCategoriasDestaque().add(categoria);
				categoriasProduto.remove(categoria);
			}
		}
		
		this.categoriasProduto = categoriasProduto;
	}

	public List<Pizza> getPizzas() {
		if(pizzas == null)
			pizzas = new ArrayList<Pizza>();
	
		return pizzas;
	}

	public void setPizzas(List<Pizza> pizzas) {
		this.pizzas = pizzas;
	}

	public List<CategoriaProduto> getCategoriasDestaque() {
		if(categoriasDestaque == null)
			categoriasDestaque = new ArrayList<>();
		
		return categoriasDestaque;
	}

	public void setCategoriasDestaque(List<CategoriaProduto> categoriasDestaque) {
		this.categoriasDestaque = categoriasDestaque;
	}

	public List<CategoriaProduto> getCategoriasProduto() {
		if(categoriasProduto == null)
			categoriasProduto = new ArrayList<>();
		
		return categoriasProduto;
	}

	public void setCategoriasProduto(List<CategoriaProduto> categoriasProduto) {
		this.categoriasProduto = categoriasProduto;
	}
}
