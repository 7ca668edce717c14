package br.com.beldavel.mobdelivery.model;

import java.io.Serializable;
import java.util.List;

/**
 * A product of the menu. Equal when the ids are equal and not null, so a cart copy matches the
 * menu entry.
 */
public class Produto implements Serializable {

	private Long id;
	private String nome;
	/**
	 * The menu calls length() on it unchecked, so the server must send it (an empty text is fine).
	 */
	private String descricao;
	private Double valor;
	/**
	 * Promotion applies only when this is true and valorPromocao is not null; both may be null.
	 */
	private Boolean promocao;
	private Double valorPromocao;
	/**
	 * False means unavailable (also when the server leaves it out).
	 */
	private boolean situacao;
	private String imagem;
	private List<Complemento> complementos;
	/**
	 * Returned as stored, possibly null.
	 */
	private List<GrupoComplemento> gruposComplemento;

	public Produto() {}

	/**
	 * Only id and price are set; the other fields stay null and situacao false.
	 */
	public Produto(Long id, Double valor) {
		this.id = id;
		this.valor = valor;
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
	 * May be null, so compare with Boolean.TRUE.equals rather than unboxing.
	 */
	public Boolean getPromocao() {
		return promocao;
	}

	public Double getValorPromocao() {
		return valorPromocao;
	}

	public boolean isSituacao() {
		return situacao;
	}

	public String getImagem() {
		return imagem;
	}

	public List<Complemento> getComplementos() {
		return complementos;
	}

	public List<GrupoComplemento> getGruposComplemento() {
		return gruposComplemento;
	}

	@Override
	public boolean equals(Object o) {
		// A product with a null id equals nothing, not even itself, so contains and remove cannot
		// find it.
		return o instanceof Produto && id != null && id.equals(((Produto) o).id);
	}

	@Override
	public int hashCode() {
		// Same id gives the same hash, as equals needs; all null ids hash to 0.
		return id == null ? 0 : id.hashCode();
	}
}
