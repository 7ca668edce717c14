/*
 * Callback a cart row uses to tell its screen that the order total changed.
 */
package br.com.beldavel.mobdelivery.carrinho;

public class OnTotalPedidoChanged {
	
	public interface OnTotalPedidoChangedListener{
		public void onTotalPedidoChanged();
	}

}
