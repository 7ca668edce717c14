package br.com.beldavel.mobdelivery.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of add-ons with the minimum and maximum number the customer picks from it.
 */
public class GrupoComplemento implements Serializable {

	private Long id;
	private String nome;
	private int qtdMinComplementos;
	private int qtdMaxComplementos;
	private List<Complemento> complementos;

	public GrupoComplemento() {}

	public Long getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	/**
	 * Both limits are primitive ints and read 0 when the server leaves them out. This class does
	 * not check the minimum against the maximum.
	 */
	public int getQtdMinComplementos() {
		return qtdMinComplementos;
	}

	public int getQtdMaxComplementos() {
		return qtdMaxComplementos;
	}

	/**
	 * Lazily creates an empty list, so this getter never returns null.
	 */
	public List<Complemento> getComplementos() {
		if(complementos == null)
			complementos = new ArrayList<>();

		return complementos;
	}
}
