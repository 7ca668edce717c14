package br.com.beldavel.mobdelivery.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A menu category and its products as sent by the server.
 */
public class CategoriaProduto implements Serializable {

	private Long id;
	private String nome;
	private boolean destaque;
	private List<Produto> produtos;

	public CategoriaProduto() {}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	/**
	 * Primitive, so never null: false when the server leaves it out.
	 */
	public boolean getDestaque() {
		return destaque;
	}

	/**
	 * Lazily creates an empty list, so this getter never returns null.
	 */
	public List<Produto> getProdutos() {
		if(produtos == null)
			produtos = new ArrayList<>();

		return produtos;
	}

	/**
	 * Null is accepted: the next getProdutos call replaces it with a new empty list.
	 */
	public void setProdutos(List<Produto> produtos) {
		this.produtos = produtos;
	}
}
