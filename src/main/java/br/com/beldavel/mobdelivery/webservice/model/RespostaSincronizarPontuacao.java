package br.com.beldavel.mobdelivery.webservice.model;

/**
 * Points credited by a scanned code or NFC-e.
 */
public class RespostaSincronizarPontuacao {

	/**
	 * Primitive int: a reply without pontos reads as zero points.
	 */
	private int pontos;

	public int getPontos() {
		return pontos;
	}
}
