package br.com.beldavel.mobdelivery.webservice.model;

/**
 * url is the file name under /uploads/, not a full address.
 */
public class RespostaUpload {

	private String url;

	/**
	 * Prefix the /uploads/ path before loading this as an address.
	 */
	public String getUrl() {
		return url;
	}
}
