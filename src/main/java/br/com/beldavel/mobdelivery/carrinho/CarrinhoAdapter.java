/*
 * Shows the items of the current order as a list, one row per ItemPedido, using one of two
 * sub-layouts. A pizza row has quantity buttons, a flavor summary and a button that opens the
 * flavor screen. A product row lists its complements and opens the quantity editor when tapped.
 * Quantity changes and removals change the shared lists, redraw the list and call the total
 * listener so the owner can recompute the order total. When fromStatusPedidos is true the rows are
 * view-only: edit buttons only show an alert, and the editors are not opened.
 */
package br.com.beldavel.mobdelivery.carrinho;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.complementos.ItemQuantidadeController;
import br.com.beldavel.mobdelivery.manager.PedidoManager;
import br.com.beldavel.mobdelivery.model.ItemComplemento;
import br.com.beldavel.mobdelivery.model.ItemPedido;
import br.com.beldavel.mobdelivery.model.Sabor;
import br.com.beldavel.mobdelivery.sabores.SaboresController;
import br.com.beldavel.mobdelivery.util.Moeda;

import java.util.List;

public class CarrinhoAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private List<ItemPedido> itens;
    private Context context;
    private Handler handler;
    /**
     * Grey marks unavailable items. White is reapplied to both layouts at the start of every
     * getView, because a recycled row would otherwise keep a previous row's grey.
     */
    private final int COR_BACKGROUND_INATIVO = Color.rgb(220, 220, 220);
    private final int COR_BACKGROUND_ATIVO = Color.WHITE;
    /**
     * Called after every quantity change or removal, so the owner can refresh the order total.
     */
    private OnTotalPedidoChanged.OnTotalPedidoChangedListener totalPedidoListener;
    /**
     * When true the list is view-only: quantity and delete buttons show an alert instead of
     * editing, and the editors are not opened.
     */
    private boolean fromStatusPedidos;

    public CarrinhoAdapter(List<ItemPedido> itens, Context context, Handler handler, OnTotalPedidoChanged.OnTotalPedidoChangedListener totalPedidoListener, boolean fromStatusPedidos) {
        this.itens = itens;
        this.context = context;
        this.handler = handler;
        this.totalPedidoListener = totalPedidoListener;
        this.fromStatusPedidos = fromStatusPedidos;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given. Everything below must set each field
        // explicitly, since a reused row carries the previous item's texts, colors and listeners.
        if (convertView == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_carrinho, null);
        }

        RelativeLayout layoutItem = convertView.findViewById(R.id.relativeItemCarrinho);
        layoutItem.setBackgroundColor(COR_BACKGROUND_ATIVO);

        RelativeLayout layoutProduto = convertView.findViewById(R.id.relativeProdutoCarrinho);
        layoutProduto.setBackgroundColor(COR_BACKGROUND_ATIVO);

        final ItemPedido itemPedido = (ItemPedido) getItem(position);

        // A pizza with a positive id gets the pizza layout. Otherwise a product with a positive id
        // gets the product layout. If neither holds, the visibility of both layouts is left as
        // inflated or recycled.
        if (itemPedido.getPizza() != null && itemPedido.getPizza().getId() != null && itemPedido.getPizza().getId() > 0) {
            layoutItem.setVisibility(View.VISIBLE);
            layoutProduto.setVisibility(View.GONE);

            TextView txtNomePizza = convertView.findViewById(R.id.txtNomeItem);
            TextView txtValorPizza = convertView.findViewById(R.id.txtValorItem);
            TextView txtNumeroPizzas = convertView.findViewById(R.id.txtNumeroItens);
            TextView txtDescricao = convertView.findViewById(R.id.txtDescricao);

            txtNomePizza.setText(itemPedido.getPizza().getNome());
            txtValorPizza.setText(Moeda.mascaraDinheiro(itemPedido.getValorTotal(), Moeda.DINHEIRO_REAL));

            // Quantity shown as a bare number; for example, 2 is shown as "2".
            txtNumeroPizzas.setText("" + itemPedido.getQuantidade());
            StringBuilder sb = new StringBuilder();
            // Flavor names are joined with ", ".
            for (Sabor sabor : itemPedido.getSabores()) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(sabor.getNome());
            }
            // Copies the item's flavors and borders onto its pizza object, so the pizza reflects
            // the item's current choices.
            itemPedido.getPizza().setSabores(itemPedido.getSabores());
            itemPedido.getPizza().setBordas(itemPedido.getBordas());
            txtDescricao.setText(sb);
            // An inactive pizza turns the row grey and replaces the flavor list with an
            // unavailability notice.
            if (!itemPedido.getPizza().isSituacao()) {
                layoutItem.setBackgroundColor(COR_BACKGROUND_INATIVO);
                txtDescricao.setText("(Produto indisponível)");
            }

            ImageButton btnDiminuir = convertView.findViewById(R.id.btnDiminuirItens);
            btnDiminuir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fromStatusPedidos) {
                        alertaModoVisualizacao();
                    } else {
                        // Quantity never drops below 1 here; removal goes through the trash
                        // button. The total is unit value times quantity: unit 30 at quantity 3
                        // becomes 60 at quantity 2.
                        if (itemPedido.getQuantidade() > 1) {
                            itemPedido.setQuantidade(itemPedido.getQuantidade() - 1);
                            if (itemPedido.getPizza() != null) {
                                itemPedido.setValorTotal(itemPedido.getValorUnit() * itemPedido.getQuantidade());
                            } else {
                                itemPedido.setValorTotal(itemPedido.getProduto().getValor() * itemPedido.getQuantidade());
                            }

                            // Writes the item back at the same position in PedidoManager's order
                            // and in this adapter's list. The list then redraws and the total
                            // listener runs. The position is the one captured when the row was
                            // drawn, and the redraw rebinds rows so later clicks use current
                            // positions.
                            PedidoManager.getPedido().getItens().set(position, itemPedido);
                            itens.set(position, itemPedido);

                            notifyDataSetChanged();

                            totalPedidoListener.onTotalPedidoChanged();
                        }
                    }
                }
            });

            ImageButton btnAumentar = convertView.findViewById(R.id.btnAddItens);
            btnAumentar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fromStatusPedidos) {
                        alertaModoVisualizacao();
                    } else {
                        // No upper limit on increments. The same total rule applies: unit 30 at
                        // quantity 2 becomes 90 at quantity 3.
                        itemPedido.setQuantidade(itemPedido.getQuantidade() + 1);
                        if (itemPedido.getPizza() != null) {
                            itemPedido.setValorTotal(itemPedido.getValorUnit() * itemPedido.getQuantidade());
                        } else {
                            itemPedido.setValorTotal(itemPedido.getProduto().getValor() * itemPedido.getQuantidade());
                        }

                        PedidoManager.getPedido().getItens().set(position, itemPedido);
                        itens.set(position, itemPedido);

                        notifyDataSetChanged();

                        totalPedidoListener.onTotalPedidoChanged();
                    }
                }
            });

            ImageButton btnAbrePizza = convertView.findViewById(R.id.btnAbrePizzas);
            btnAbrePizza.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the flavor screen with the whole item as an extra; in view-only mode
                    // the tap is ignored without an alert.
                    if (itemPedido.getPizza() != null && !fromStatusPedidos) {
                        Intent i = new Intent(context, SaboresController.class);
                        i.putExtra("itemPedido", itemPedido);
                        context.startActivity(i);
                    }
                }
            });

            ImageButton btnLixeira = convertView.findViewById(R.id.btnExcluirItem);
            btnLixeira.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fromStatusPedidos) {
                        alertaModoVisualizacao();
                    } else {
                        if (itemPedido != null) {
                            // Asks for confirmation. Only "Sim" removes the item at this row's
                            // position from the adapter's list, then redraws and updates the
                            // total; "Não" just closes the dialog.
                            new AlertDialog.Builder(context)
                                    .setTitle("Alerta")
                                    .setMessage("Você realmente deseja excluir este item?")
                                    .setNeutralButton("Não", null)
                                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            itens.remove(position);
                                            notifyDataSetChanged();

                                            totalPedidoListener.onTotalPedidoChanged();
                                        }
                                    }).show();
                        }
                    }
                }
            });
        } else if (itemPedido.getProduto() != null && itemPedido.getProduto().getId() != null && itemPedido.getProduto().getId() > 0) {
            layoutProduto.setVisibility(View.VISIBLE);
            layoutItem.setVisibility(View.GONE);

            TextView txtQtdProduto = convertView.findViewById(R.id.txtQtdProdutoCarrinho);
            TextView txtNomeProduto = convertView.findViewById(R.id.txtNomeProdutoCarrinho);
            TextView txtValorProduto = convertView.findViewById(R.id.txtValorProdutoCarrinho);
            TextView txtDescricaoProduto = convertView.findViewById(R.id.txtDescricaoProdutoCarrinho);

            txtNomeProduto.setText(itemPedido.getProduto().getNome());
            // Complements replace the product description, one per line as "quantity - name". For
            // example, "2 - Bacon" and "1 - Cheese" are separated by a newline, with none after
            // the last.
            if (itemPedido.getItensComplementos() != null && itemPedido.getItensComplementos().size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (ItemComplemento itemComplemento : itemPedido.getItensComplementos()) {
                    stringBuilder.append(itemComplemento.getQuantidade());
                    stringBuilder.append(" - ");
                    stringBuilder.append(itemComplemento.getComplemento().getNome());
                    // indexOf returns the first equal entry, so the last-line test uses the index
                    // of the first occurrence of each complement.
                    if (itemPedido.getItensComplementos().indexOf(itemComplemento) != itemPedido.getItensComplementos().size() - 1) {
                        stringBuilder.append("\n");
                    }
                }
                txtDescricaoProduto.setText(stringBuilder.toString());
            } else {
                txtDescricaoProduto.setText(itemPedido.getProduto().getDescricao());
            }
            // An inactive product only turns the row grey; its name and description stay.
            if (!itemPedido.getProduto().isSituacao()) {
                layoutProduto.setBackgroundColor(COR_BACKGROUND_INATIVO);
            }

            // Quantity gets an "x" suffix; quantity 3 shows as "3x".
            txtQtdProduto.setText(String.format("%dx", itemPedido.getQuantidade()));
            txtValorProduto.setText(Moeda.mascaraDinheiro(itemPedido.getValorTotal(), Moeda.DINHEIRO_REAL));

            ImageButton btnLixeira = convertView.findViewById(R.id.btnExcluirProdutoCarrinho);
            btnLixeira.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fromStatusPedidos) {
                        alertaModoVisualizacao();
                    } else {
                        if (itemPedido != null) {
                            new AlertDialog.Builder(context)
                                    .setTitle("Alerta")
                                    .setMessage("Você realmente deseja excluir este item?")
                                    .setNeutralButton("Não", null)
                                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            itens.remove(position);
                                            notifyDataSetChanged();

                                            totalPedidoListener.onTotalPedidoChanged();
                                        }
                                    }).show();
                        }
                    }
                }
            });

            // Tapping the product row opens the quantity editor with the item, a flag marking the
            // cart as origin, and the row position as posicaoCarrinho.
            layoutProduto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemPedido.getProduto() != null && !fromStatusPedidos) {
                        Intent i = new Intent(context, ItemQuantidadeController.class);
                        i.putExtra("itemPedido", itemPedido);
                        i.putExtra("fromCarrinho", true);
                        i.putExtra("posicaoCarrinho", position);
                        context.startActivity(i);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Tells the user the order is view-only; the Ok button only closes the dialog.
     */
    private void alertaModoVisualizacao() {
        new AlertDialog.Builder(context)
                .setTitle("Alerta")
                .setMessage("Você não pode editar os itens, pedido em modo de visualização!")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                ).show();
    }
}
