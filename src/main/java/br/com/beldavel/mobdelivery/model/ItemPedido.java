package br.com.beldavel.mobdelivery.model;

import br.com.beldavel.mobdelivery.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One line of an order: a pizza (with sabores and bordas) or a product (with complementos and
 * itensComplementos). Equal when uid is equal: uid is set once in the constructor and travels in
 * JSON and Intents, so a copy matches the item it came from.
 */
public class ItemPedido implements Serializable {

	private Long uid;
	private Long id;
	/**
	 * Back reference; transient, so it is neither in JSON nor serialised.
	 */
	private transient Pedido pedido;
	private Pizza pizza;
	private Produto produto;
	private double valorUnit;
	private double valorTotal;
	private int quantidade;
	private String observacao;
	private List<Sabor> sabores;
	private List<Borda> bordas;
	private List<Complemento> complementos;
	private List<ItemComplemento> itensComplementos;
	private Cupom cupom;

	public ItemPedido() {
		// A JSON parser that uses this constructor also gets a fresh uid here, which the uid in
		// the incoming data then overwrites.
		uid = Util.generateUID();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Pedido getPedido() {
		return pedido;
	}

	/**
	 * The field is transient, so an item read back from an Intent or JSON has a null pedido until
	 * this is called again.
	 */
	public void setPedido(Pedido pedido) {
		this.pedido = pedido;
	}

	public Pizza getPizza() {
		return pizza;
	}

	public void setPizza(Pizza pizza) {
		this.pizza = pizza;
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	public double getValorUnit() {
		return valorUnit;
	}

	/**
	 * A null Double argument throws NullPointerException on unboxing.
	 */
	public void setValorUnit(double valorUnit) {
		this.valorUnit = valorUnit;
	}

	public double getValorTotal() {
		return valorTotal;
	}

	/**
	 * Not derived here from valorUnit, quantidade or the add-ons; the caller keeps it in step.
	 */
	public void setValorTotal(double valorTotal) {
		this.valorTotal = valorTotal;
	}

	public int getQuantidade() {
		return quantidade;
	}

	/**
	 * No range check: 0 or a negative number is kept as given.
	 */
	public void setQuantidade(int quantidade) {
		this.quantidade = quantidade;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	/**
	 * This and the other list getters create an empty list lazily, so they never return null.
	 */
	public List<Sabor> getSabores() {
		if(sabores == null)
			sabores = new ArrayList<>();

		return sabores;
	}

	/**
	 * Null is accepted: the next getSabores call replaces it with a new empty list.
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

	public List<Complemento> getComplementos() {
		if(complementos == null)
			complementos = new ArrayList<>();

		return complementos;
	}

	public void setComplementos(List<Complemento> complementos) {
		this.complementos = complementos;
	}

	/**
	 * There is no setter, so callers add to the list this returns.
	 */
	public List<ItemComplemento> getItensComplementos() {
		if(itensComplementos == null)
			itensComplementos = new ArrayList<>();

		return itensComplementos;
	}

	public Cupom getCupom() {
		return cupom;
	}

	public void setCupom(Cupom cupom) {
		this.cupom = cupom;
	}

	@Override
	public boolean equals(Object o) {
		// An item whose uid is null equals no other item.
		return o instanceof ItemPedido && uid != null && uid.equals(((ItemPedido) o).uid);
	}

	@Override
	public int hashCode() {
		return uid == null ? 0 : uid.hashCode();
	}
}
