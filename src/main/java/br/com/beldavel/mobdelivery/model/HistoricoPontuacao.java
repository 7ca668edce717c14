package br.com.beldavel.mobdelivery.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Points earned on a date and the date they expire.
 */
public class HistoricoPontuacao implements Serializable {

	private Date data;
	private Date dataExpiracao;
	/**
	 * Primitive: 0 when the server leaves it out. Either date is null when missing.
	 */
	private int quantidade;

	public HistoricoPontuacao() {}

	public Date getData() {
		return data;
	}

	public Date getDataExpiracao() {
		return dataExpiracao;
	}

	public int getQuantidade() {
		return quantidade;
	}
}
