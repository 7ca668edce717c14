/*
 * Binds orders to rows in one of two layouts, pending or delivered, chosen once per adapter by the
 * pendentes flag. Pending rows show date, status, delivery estimate, order number and, for PIX
 * payments, a button that copies the PIX payload to the clipboard; delivered rows show date,
 * status, number and a coupon marker. Row buttons hand an order to the cart screen through
 * PedidoManager's shared current order: the pending cart button and the view button pass the order
 * itself with fromStatusPedido, while the duplicate button stores a copy from clonaPedido and
 * sends atualizarValores.
 */
package br.com.beldavel.mobdelivery.statusPedidos;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.carrinho.CarrinhoControler;
import br.com.beldavel.mobdelivery.manager.PedidoManager;
import br.com.beldavel.mobdelivery.model.ItemPedido;
import br.com.beldavel.mobdelivery.model.Pedido;
import br.com.beldavel.mobdelivery.util.Util;

import java.util.List;

/**
 * Adapter da lista de pedidos pendentes ou entregues
 */
public class StatusPedidoAdapter extends BaseAdapter {
    /**
     * The flag is fixed per adapter, so a recycled row always has the layout getView would inflate
     * and the findViewById calls below find their views.
     */
    private List<Pedido> itens;
    private Context context;
    private LayoutInflater inflater = null;
    private boolean pendentes;
    private ClipboardManager clipboardManager;



    /**
     * Construtor do Adapter da lista de pedidos
     * @param itens Pedidos exibidos
     * @param context Contexto
     * @param pendentes true para pedidos pendentes, false para entregues
     */
    public StatusPedidoAdapter(List<Pedido> itens, Context context, boolean pendentes) {
        // The clipboard service is fetched once and shared by every copy button.
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        this.itens = itens;
        this.context = context;
        this.pendentes = pendentes;
    }
    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public Object getItem(int position) {
        return itens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View vi;
        if (convertView == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (pendentes) {
                vi = inflater.inflate(R.layout.item_pendentes, null);
            } else {
                vi = inflater.inflate(R.layout.item_entregues, null);
            }
        } else {
            vi = convertView;
        }

        // pedido is final so the click listeners below capture the order of this position;
        // listeners are set again on each bind, so a recycled row never acts on its old order.
        final Pedido pedido = (Pedido) getItem(position);
        if (pendentes) {


            RelativeLayout relativeLayoutPix = vi.findViewById(R.id.itemRelativeLayoutPix);
            ImageButton copiarPix = vi.findViewById(R.id.itemCopiarCodigoPixPendente);

            // Hidden first so a recycled row that showed PIX does not keep it; any payment type
            // other than exactly "PIX" stays hidden.
            relativeLayoutPix.setVisibility(View.GONE);
            if (pedido.getTipoPagamento().equals("PIX")) {
                relativeLayoutPix.setVisibility(View.VISIBLE);
            }

            copiarPix.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without PIX data on the order, a failure toast is shown instead of copying.
                    if (pedido.getPix() != null) {
                        ClipData clip = ClipData.newPlainText("label", pedido.getPix().getPayload());
                        clipboardManager.setPrimaryClip(clip);
                        Toast.makeText(context, "Copiado", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(context, "Problema ao copiar o código pix", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            ImageButton btnAbrirCarrinho = vi.findViewById(R.id.btnAbreCarrinho);

            btnAbrirCarrinho.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pedido != null) {
                        // Opening the cart replaces the shared current order, so whatever order
                        // was held there is swapped for this one.
                        PedidoManager.setPedido(pedido);
                        Intent carrinho = new Intent(context, CarrinhoControler.class);
                        carrinho.putExtra("fromStatusPedido", true);
                        context.startActivity(carrinho);
                    }
                }
            });

            TextView txtData = vi.findViewById(R.id.txtData);
            if (pedido.getDataEmissao() != null)
                txtData.setText(Util.dateToStr(pedido.getDataEmissao()));
            else
                txtData.setText("--");

            TextView txtStatusPedido = vi.findViewById(R.id.txtStatusPedido);
            if (pedido.getStatusPedido() != null)
                txtStatusPedido.setText(pedido.getStatusPedido().getStatus());
            else
                txtStatusPedido.setText("--");

            TextView txtTempo = vi.findViewById(R.id.txtTempo);
            // The delivery estimate comes from the establishment, not from the order itself.
            if (pedido.getEstabelecimento().getPrevisaoEntrega() != null)
                txtTempo.setText(pedido.getEstabelecimento().getPrevisaoEntrega());
            else
                txtTempo.setText("--");

            TextView txtCodigoPendente = vi.findViewById(R.id.txtCodigoPendentes);
            // Ids of 0 or below show "--" like the other missing fields.
            if (pedido.getId() > 0)
                txtCodigoPendente.setText("" + pedido.getId());
            else
                txtCodigoPendente.setText("--");
        } else {
            ImageButton btnDuplicarPedido = vi.findViewById(R.id.btnDuplicarPedido);

            btnDuplicarPedido.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pedido != null) {
                        // The copy, not the delivered order, becomes current, and it is sent with
                        // atualizarValores instead of fromStatusPedido.
                        PedidoManager.setPedido(clonaPedido(pedido));
                        Intent carrinho = new Intent(context, CarrinhoControler.class);
                        carrinho.putExtra("atualizarValores", true);
                        context.startActivity(carrinho);
                    }
                }
            });

            ImageButton btnVerPedido = vi.findViewById(R.id.btnVerPedido);

            btnVerPedido.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pedido != null) {
                        PedidoManager.setPedido(pedido);
                        Intent carrinho = new Intent(context, CarrinhoControler.class);
                        carrinho.putExtra("fromStatusPedido", true);
                        context.startActivity(carrinho);
                    }
                }
            });

            TextView txtData = vi.findViewById(R.id.txtDataEntregue);
            if (pedido.getDataEmissao() != null)
                txtData.setText(Util.dateToStr(pedido.getDataEmissao()));
            else
                txtData.setText("--");

            TextView txtStatusEntregue = vi.findViewById(R.id.txtStatusEntregue);
            // Unlike the pending branch, this one also checks the status text itself for null.
            if (pedido.getStatusPedido() != null && pedido.getStatusPedido().getStatus() != null)
                txtStatusEntregue.setText(pedido.getStatusPedido().getStatus());
            else
                txtStatusEntregue.setText("--");

            TextView txtCodigoEntregue = vi.findViewById(R.id.txtCodigoEntregues);
            if (pedido.getId() > 0)
                txtCodigoEntregue.setText("" + pedido.getId());
            else
                txtCodigoEntregue.setText("--");

            ImageView imgCupom = vi.findViewById(R.id.ic_cupom_enviados);
            // INVISIBLE rather than GONE keeps the row's layout the same with or without a coupon.
            if (pedido.getCupom() != null) {
                imgCupom.setVisibility(View.VISIBLE);
            } else {
                imgCupom.setVisibility(View.INVISIBLE);
            }

        }
        return vi;
    }

    /**
     * Copies the establishment and the item fields, counted complements and note included. Status,
     * dates, id, payment and the order coupon are left at the defaults of a new Pedido. The item
     * references, such as product, flavors and complements, are shared with the original and not copied.
     */
    private Pedido clonaPedido(Pedido pedido) {
        Pedido newPedido = new Pedido();
        newPedido.setEstabelecimento(pedido.getEstabelecimento());
        // Each item becomes a new ItemPedido added to the new order's list; an order with no items
        // gives an empty copy.
        for (ItemPedido itemPedido : pedido.getItens()) {
            ItemPedido newItem = new ItemPedido();
            newItem.setQuantidade(itemPedido.getQuantidade());
            newItem.setValorUnit(itemPedido.getValorUnit());
            newItem.setValorTotal(itemPedido.getValorTotal());
            // The copied item still points at the original order and keeps the original item id.
            newItem.setPedido(itemPedido.getPedido());
            newItem.setId(itemPedido.getId());
            newItem.setPizza(itemPedido.getPizza());
            newItem.setProduto(itemPedido.getProduto());
            newItem.setSabores(itemPedido.getSabores());
            newItem.setBordas(itemPedido.getBordas());
            newItem.setComplementos(itemPedido.getComplementos());
            // Complements are added into the new item's own list rather than having the list
            // assigned.
            newItem.getItensComplementos().addAll(itemPedido.getItensComplementos());
            newItem.setObservacao(itemPedido.getObservacao());
            newItem.setCupom(itemPedido.getCupom());

            newPedido.getItens().add(newItem);
        }
        return newPedido;
    }
}
