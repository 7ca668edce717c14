/*
 * Holds an order as plain fields with getters and setters, serialisable so it can travel in
 * Intents and in JSON to and from the server. Items point back to their order through
 * ItemPedido.pedido, which is transient, so a serialised copy's items come back with pedido null.
 * The class computes no amounts: valorTotal, taxaEntrega and desconto hold whatever callers set.
 */
package br.com.beldavel.mobdelivery.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An order: the cart being built, one sent to the server, or one the server lists.
 */
public class Pedido implements Serializable {

	/**
	 * Primitive: 0 on an order not yet sent.
	 */
	private long id;
	/**
	 * Null until getItens or setItens runs; setItens keeps the caller's list object as the order's
	 * list.
	 */
	private List<ItemPedido> itens;
	/**
	 * Never recomputed here from the items, the fee or the discount; callers keep it up to date.
	 */
	private double valorTotal;
	private Estabelecimento estabelecimento;
	private Usuario cliente;
	/**
	 * Held encrypted (RestUtil.criptografaCartao).
	 */
	private Cartao cartao;
	private Endereco enderecoEntrega;
	private double taxaEntrega;
	private double desconto;
	private String observacoes;
	/**
	 * "DINHEIRO", "ENVIAR_MAQUININHA", "CREDITO", "DEBITO" or "PIX".
	 */
	private String tipoPagamento;
	/**
	 * "DINHEIRO", "ENVIAR_MAQUININHA" or "PIX".
	 */
	private String tipoPagamentoAsaas;
	/**
	 * Null when no prize is redeemed with the order.
	 */
	private Premio premioResgatado;
	private Cupom cupom;
	private Pix pix;
	/**
	 * statusPedido and dataEmissao have no setter, so in the app they are only filled in an order
	 * built from server data.
	 */
	private StatusPedido statusPedido;
	private Date dataEmissao;

	public Pedido() {}

	public long getId() {
		return id;
	}

	/**
	 * Lazily creates an empty list, so this getter never returns null.
	 */
	public List<ItemPedido> getItens() {
		// The list is created on the first call and kept, so items added to the returned list stay
		// in the order.
		if(itens == null)
			itens = new ArrayList<>();

		return itens;
	}

	public void setItens(List<ItemPedido> itens) {
		this.itens = itens;
	}

	public double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(double valorTotal) {
		// Callers must set this again after changing items, the fee or the discount.
		this.valorTotal = valorTotal;
	}

	public Estabelecimento getEstabelecimento() {
		return estabelecimento;
	}

	public void setEstabelecimento(Estabelecimento estabelecimento) {
		this.estabelecimento = estabelecimento;
	}

	public Usuario getCliente() {
		return cliente;
	}

	public void setCliente(Usuario cliente) {
		this.cliente = cliente;
	}

	public Cartao getCartao() {
		return cartao;
	}

	public void setCartao(Cartao cartao) {
		this.cartao = cartao;
	}

	public Endereco getEnderecoEntrega() {
		return enderecoEntrega;
	}

	public void setEnderecoEntrega(Endereco enderecoEntrega) {
		this.enderecoEntrega = enderecoEntrega;
	}

	public double getTaxaEntrega() {
		return taxaEntrega;
	}

	/**
	 * A null Double argument throws NullPointerException on unboxing.
	 */
	public void setTaxaEntrega(double taxaEntrega) {
		this.taxaEntrega = taxaEntrega;
	}

	public double getDesconto() {
		return desconto;
	}

	public void setDesconto(double desconto) {
		// A plain amount in currency, separate from the coupon and the prize stored in the other
		// fields.
		this.desconto = desconto;
	}

	public String getObservacoes() {
		return observacoes;
	}

	public void setObservacoes(String observacoes) {
		this.observacoes = observacoes;
	}

	public String getTipoPagamento() {
		return tipoPagamento;
	}

	public void setTipoPagamento(String tipoPagamento) {
		this.tipoPagamento = tipoPagamento;
	}

	public String getTipoPagamentoAsaas() {
		return tipoPagamentoAsaas;
	}

	public void setTipoPagamentoAsaas(String tipoPagamentoAsaas) {
		this.tipoPagamentoAsaas = tipoPagamentoAsaas;
	}

	public Premio getPremioResgatado() {
		return premioResgatado;
	}

	public void setPremioResgatado(Premio premioResgatado) {
		this.premioResgatado = premioResgatado;
	}

	public Cupom getCupom() {
		return cupom;
	}

	public void setCupom(Cupom cupom) {
		this.cupom = cupom;
	}

	/**
	 * Null unless the server sent PIX data.
	 */
	public Pix getPix() {
		return pix;
	}

	public StatusPedido getStatusPedido() {
		return statusPedido;
	}

	public Date getDataEmissao() {
		return dataEmissao;
	}
}
