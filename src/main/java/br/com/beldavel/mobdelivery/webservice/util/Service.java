package br.com.beldavel.mobdelivery.webservice.util;

/**
 * Holds the listener that every service reports to.
 */
public class Service {

	/**
	 * Exactly one callback per call, posted through the service's Handler. onSucess gets the typed
	 * reply or a MensagemResposta, so listeners check the runtime type.
	 */
	public interface ServiceListener {

		void onSucess(Object result);

		/**
		 * Also called when the body parses as neither reply type, not only on network failure.
		 */
		void onConnectionError();
	}
}
