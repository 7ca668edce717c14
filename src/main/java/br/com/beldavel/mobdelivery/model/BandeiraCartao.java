/*
 * Fixed set of card brands whose toString returns the constructor label, not the constant name
 * that name() and valueOf use.
 */
package br.com.beldavel.mobdelivery.model;

public enum BandeiraCartao {
	
	VISA("Visa"), MASTER_CARD("Master"), AMERICAN_EXPRESS("Amex"), ELO("Elo"), DINERS_CLUB("Diners"), DISCOVER("Discover"), AURA("Aura");
	
	private String descricaoCielo;
	
	private BandeiraCartao(String descricaoCielo) {
		this.descricaoCielo = descricaoCielo;
	}
	
	@Override
	public String toString() {
		return descricaoCielo;
	}

}
