package br.com.beldavel.mobdelivery.model;

import java.io.Serializable;

/**
 * A loyalty prize and the points it costs.
 */
public class Premio implements Serializable {

	private Long id;
	private String nome;
	/**
	 * A primitive, so a missing value reads as 0, not null.
	 */
	private int pontuacao;
	/**
	 * File name under the uploads URL.
	 */
	private String imagem;

	public Premio() {}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public int getPontuacao() {
		return pontuacao;
	}

	public String getImagem() {
		return imagem;
	}
}
