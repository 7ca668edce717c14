package br.com.beldavel.mobdelivery.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A pizza of the menu with the flavours and crusts the customer picked.
 */
public class Pizza implements Serializable {

	private Long id;
	private String nome;
	private String descricao;
	/**
	 * Base price; unboxed by the screens, so null throws there.
	 */
	private Double valor;
	/**
	 * How many flavours one pizza takes; each flavour's extra price is divided by it.
	 */
	private int limiteSabores;
	/**
	 * Stored as given; a primitive, so a missing value reads as 0.
	 */
	private int limiteBordas;
	/**
	 * False means unavailable (also when the server leaves it out).
	 */
	private boolean situacao;
	private List<Sabor> sabores;
	private List<Borda> bordas;

	public Pizza() {}

	/**
	 * Keeps id, valor and the two limits. The one caller passes the flavour limit as both the
	 * third and the fourth argument; the third is not stored.
	 */
	public Pizza(Long id, Double valor, int sabores, int limiteSabores, int limiteBordas) {
		this.id = id;
		this.valor = valor;
		this.limiteSabores = limiteSabores;
		this.limiteBordas = limiteBordas;
	}

	public Long getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	public String getDescricao() {
		return descricao;
	}

	public Double getValor() {
		return valor;
	}

	/**
	 * Also the cap on checked flavours in SaboresController; a limit of 0 there refuses every
	 * flavour.
	 */
	public int getLimiteSabores() {
		return limiteSabores;
	}

	public int getLimiteBordas() {
		return limiteBordas;
	}

	public boolean isSituacao() {
		return situacao;
	}

	/**
	 * This and getBordas create an empty list lazily, so they never return null.
	 */
	public List<Sabor> getSabores() {
		if(sabores == null)
			sabores = new ArrayList<>();

		return sabores;
	}

	/**
	 * Keeps the given list itself, not a copy; null is allowed and getSabores replaces it with an
	 * empty list.
	 */
	public void setSabores(List<Sabor> sabores) {
		this.sabores = sabores;
	}

	public List<Borda> getBordas() {
		if(bordas == null)
			bordas = new ArrayList<>();

		return bordas;
	}

	public void setBordas(List<Borda> bordas) {
		this.bordas = bordas;
	}
}
