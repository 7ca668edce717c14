/*
 * Keeps the current order and two cached lists in static fields that all screens share, and
 * computes the order total from the order's items. calculaTotalPedido prices each line and writes
 * the sum back onto the order. The cache getters create an empty list on first access, so callers
 * never receive null from them.
 */
package br.com.beldavel.mobdelivery.manager;

import br.com.beldavel.mobdelivery.model.Borda;
import br.com.beldavel.mobdelivery.model.Complemento;
import br.com.beldavel.mobdelivery.model.ItemComplemento;
import br.com.beldavel.mobdelivery.model.ItemPedido;
import br.com.beldavel.mobdelivery.model.Pedido;
import br.com.beldavel.mobdelivery.model.Sabor;

import java.util.ArrayList;
import java.util.List;

public class PedidoManager {

    private static Pedido pedido;

    private static List<Sabor> cacheSabores;

    private static List<Borda> cacheBordas;

    /**
     * Only the pizza check runs first, so an item with both a pizza and a product is priced as a
     * pizza: unit value times quantity, with no complements. Product items add each Complemento
     * value and each ItemComplemento total to the unit value before multiplying. For example, unit
     * 10.00 with complements 2.00 and 1.50 at quantity 2 gives (10 + 2 + 1.5) * 2 = 27.00. Items
     * with neither a pizza nor a product add nothing.
     */
    public static double calculaTotalPedido(){

        double valorTotal = 0.00;

        if (pedido != null){
            if (pedido.getItens() != null){

                for (ItemPedido item : pedido.getItens()){

                    if (item.getPizza() != null) {

                        double valor = item.getValorUnit();
                        valor *= item.getQuantidade();
                        valorTotal += valor;

                    } else if (item.getProduto() != null){

                        double valor = item.getValorUnit();

                        if (item.getComplementos() != null){
                            if (!item.getComplementos().isEmpty()){
                                for (Complemento complemento : item.getComplementos()){
                                    valor += complemento.getValor();
                                }
                            }
                        }

                        if (item.getItensComplementos() != null){
                            if (item.getItensComplementos().size() > 0){
                                for (ItemComplemento complemento : item.getItensComplementos()){
                                    valor += complemento.getValorTotal();
                                }
                            }
                        }

                        valor *= item.getQuantidade();
                        valorTotal += valor;
                    }
                }

                // Runs only when an item list exists, and an empty list stores 0.00. With no order
                // or no list, the method returns 0.00 and leaves the order untouched.
                pedido.setValorTotal(valorTotal);
            }
        }

        return valorTotal;
    }

    public static Pedido getPedido() {
        return pedido;
    }

    public static void setPedido(Pedido pedido) {
        PedidoManager.pedido = pedido;
    }

    /**
     * Because the list is created lazily, a call after setCacheSabores(null) returns a new empty
     * list instead of null.
     */
    public static List<Sabor> getCacheSabores() {

        if (cacheSabores == null){
            cacheSabores = new ArrayList<>();
        }

        return cacheSabores;
    }

    public static void setCacheSabores(List<Sabor> cacheSabores) {
        PedidoManager.cacheSabores = cacheSabores;
    }

    public static List<Borda> getCacheBordas() {

        if (cacheBordas == null){
            cacheBordas = new ArrayList<>();
        }

        return cacheBordas;
    }

    public static void setCacheBordas(List<Borda> cacheBordas) {
        PedidoManager.cacheBordas = cacheBordas;
    }
}
