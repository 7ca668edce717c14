package br.com.beldavel.mobdelivery.webservice.model;

/**
 * Reply of loginFacebook for a Facebook account with no user yet (status "NAO_CADASTRADO");
 * the app reads only its type. Its field names must stay apart from Usuario's, which is tried
 * first.
 */
public class OauthStatusFacebook {

	/**
	 * No getter: callers only check which class the reply parsed to.
	 */
	private String status;
}
