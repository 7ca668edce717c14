/*
 * Displays one flat list that mixes group header rows and complement rows for one order item, and
 * each row's ListItem type picks its layout and binder. Selection is never stored in the rows.
 * Each bind looks up the order item's ItemComplemento entries by complement id and sums their
 * quantities across the row's group. Those sums drive the shown counts, the required-group counter
 * and the hiding of the plus button. Clicks are only passed on as positions, to the context when
 * it implements the listener interface, and after the order item changes a group is rebound with
 * notifyGroupChanged.
 */
package br.com.beldavel.mobdelivery.complementos.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.model.Complemento;
import br.com.beldavel.mobdelivery.model.GrupoComplemento;
import br.com.beldavel.mobdelivery.model.ItemComplemento;
import br.com.beldavel.mobdelivery.model.ItemPedido;
import br.com.beldavel.mobdelivery.util.Moeda;
import br.com.beldavel.mobdelivery.util.Util;

import java.util.List;

public class GrupoComplementosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater layoutInflater;

    private Context context;
    /**
     * Flat row list in which each group header is expected to be followed by its own complement
     * rows, one per complement; the separator logic and notifyGroupChanged rely on that order.
     */
    private List<ListItem> itens;
    private ComplementoRecyclerViewListener listener;
    /**
     * Source of the current selection; this adapter only reads its complements list and never
     * changes it.
     */
    private ItemPedido itemPedido;

    public GrupoComplementosAdapter(List<ListItem> itens, ItemPedido itemPedido, Context context) {
        this.itens = itens;
        this.context = context;
        this.itemPedido = itemPedido;
        layoutInflater = LayoutInflater.from(context);
        // When the context does not implement the listener, rows are still shown but no click
        // handlers are attached in popularComplemento.
        if (context instanceof ComplementoRecyclerViewListener) {
            this.listener = (ComplementoRecyclerViewListener) context;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The row's own type is the view type, so headers and complements get separate layouts and
        // holder classes.
        return itens.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ListItem.TYPE_HEADER) {
            View view = layoutInflater.inflate(R.layout.item_grupo_complemento, parent, false);
            return new GrupoViewHolder(view);
        } else if (viewType == ListItem.TYPE_ITEM) {
            View view = layoutInflater.inflate(R.layout.item_complemento, parent, false);
            return new ComplementoViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GrupoViewHolder) {
            popularGrupo((GrupoViewHolder) holder, position);
        } else if (holder instanceof ComplementoViewHolder) {
            popularComplemento((ComplementoViewHolder) holder, position);
        }
    }

    /**
     * Fills a group header. A required group (minimum of at least 1) shows the required badge with
     * a chosen/minimum counter, so one unit chosen against a minimum of 2 reads "1/2". Every group
     * shows how many options may be picked, in the singular when the maximum is 1.
     */
    private void popularGrupo(GrupoViewHolder holder, int position) {
        final GrupoComplemento grupoComplemento = ((GrupoItem) itens.get(position)).getGrupoComplemento();

        holder.txtNomeGrupo.setText(grupoComplemento.getNome());

        // Both branches set the visibility of the option text and the badge, because a recycled
        // holder may still carry the other branch's state.
        if (grupoComplemento.getQtdMinComplementos() >= 1) {
            holder.txtOpcoesGrupo.setVisibility(View.INVISIBLE);
            holder.clObrigatorio.setVisibility(View.VISIBLE);

            // Counts selected units, not distinct complements, so two units of one complement
            // count as 2.
            int qtdPorGrupo = quantidadeComplementosPorGrupo(grupoComplemento);
            holder.txtQtdMinComplementosGrupo.setText(String.format("%d/%d", qtdPorGrupo, grupoComplemento.getQtdMinComplementos()));
            if (grupoComplemento.getQtdMaxComplementos() == 1) {
                holder.txtOpcoesGrupo.setVisibility(View.VISIBLE);
                holder.txtOpcoesGrupo.setText("Escolha até 1 opção");
            } else {
                holder.txtOpcoesGrupo.setVisibility(View.VISIBLE);
                holder.txtOpcoesGrupo.setText(String.format("Escolha até %d opções", grupoComplemento.getQtdMaxComplementos()));
            }

        } else {

            if (grupoComplemento.getQtdMaxComplementos() == 1) {
                holder.txtOpcoesGrupo.setVisibility(View.VISIBLE);
                holder.clObrigatorio.setVisibility(View.INVISIBLE);
                holder.txtOpcoesGrupo.setText("Escolha até 1 opção");
            } else {
                holder.txtOpcoesGrupo.setVisibility(View.VISIBLE);
                holder.clObrigatorio.setVisibility(View.INVISIBLE);
                holder.txtOpcoesGrupo.setText(String.format("Escolha até %d opções", grupoComplemento.getQtdMaxComplementos()));
            }
        }
    }

    /**
     * Fills a complement row from the shared order state. A complement counts as selected when the
     * order item holds an entry with the same id, and that entry's quantity is shown.
     */
    private void popularComplemento(ComplementoViewHolder holder, int position) {

        // Tint for the radio button: grey when unchecked and red when checked, rebuilt on every
        // bind.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{

                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_checked}  // checked
                },
                new int[]{
                        context.getResources().getColor(R.color.cinza), // unchecked
                        context.getResources().getColor(R.color.vermelhoPadrao)  // checked
                }
        );

        holder.radioComplemento.setSupportButtonTintList(colorStateList);

        ComplementoItem complementoItem = (ComplementoItem) itens.get(position);

        final Complemento complemento = complementoItem.getComplemento();
        final GrupoComplemento grupoComplemento = complementoItem.getGrupoPai();

        // The name is cleared explicitly so that a recycled holder does not keep the previous
        // complement's name.
        if (complemento.getNome() != null && complemento.getNome().length() > 0) {
            holder.txtNomeComplemento.setText(complemento.getNome());
        } else {
            holder.txtNomeComplemento.setText("");
        }

        // Without a description the view is set to GONE, so the row collapses instead of leaving a
        // blank line.
        if (complemento.getDescricao() != null && complemento.getDescricao().length() > 0) {
            holder.txtDescricaoComplemento.setText(complemento.getDescricao());
            holder.txtDescricaoComplemento.setVisibility(View.VISIBLE);
        } else {
            holder.txtDescricaoComplemento.setText("");
            holder.txtDescricaoComplemento.setVisibility(View.GONE);
        }

        // Only a priced complement shows a surcharge, as "+ " followed by the value formatted by
        // Moeda in the DINHEIRO_REAL format; a value of zero or less shows nothing.
        if (complemento.getValor() > 0) {
            holder.txtValorComplemento.setText("+ " + Moeda.mascaraDinheiro(complemento.getValor(), Moeda.DINHEIRO_REAL));
        } else {
            holder.txtValorComplemento.setText("");
        }

        ItemComplemento itemComplemento = getItemComplementoByComplemento(complemento);
        int qtdPorGrupo = quantidadeComplementosPorGrupo(grupoComplemento);

        // A selected row shows minus, plus and its quantity. An unselected row shows only plus and
        // resets the quantity text to 0 for recycling.
        if (itemComplemento != null) {
            holder.btnMenos.setVisibility(View.VISIBLE);
            holder.btnMais.setVisibility(View.VISIBLE);
            holder.txtQtdComplementos.setVisibility(View.VISIBLE);
            holder.radioComplemento.setChecked(true);
            holder.txtQtdComplementos.setText(String.valueOf(itemComplemento.getQuantidade()));
        } else {
            holder.radioComplemento.setChecked(false);
            holder.btnMenos.setVisibility(View.INVISIBLE);
            holder.btnMais.setVisibility(View.VISIBLE);
            holder.txtQtdComplementos.setVisibility(View.INVISIBLE);
            holder.txtQtdComplementos.setText("0");
        }

        // Plus is hidden on every row of a group once the group total reaches its maximum, even on
        // unselected rows. For a maximum of 3, two units of one complement plus one of another
        // hide plus everywhere. Minus stays visible, so units can still be removed.
        if(qtdPorGrupo >= grupoComplemento.getQtdMaxComplementos()){
            holder.btnMais.setVisibility(View.INVISIBLE);
        }

        // A required single-choice group (minimum at least 1, maximum 1) shows a radio button
        // instead of the quantity controls; every other group shows the quantity controls.
        if (grupoComplemento.getQtdMinComplementos() >= 1 && grupoComplemento.getQtdMaxComplementos() == 1) {
            holder.radioComplemento.setVisibility(View.VISIBLE);
            holder.clAddComplementos.setVisibility(View.INVISIBLE);
        } else {
            holder.radioComplemento.setVisibility(View.INVISIBLE);
            holder.clAddComplementos.setVisibility(View.VISIBLE);
        }

        // No separator after the last row or before the next group header.
        if (position >= itens.size() - 1) {
            holder.separadorComplemento.setVisibility(View.INVISIBLE);
        } else {
            if (getItemViewType(position + 1) == ListItem.TYPE_HEADER) {
                holder.separadorComplemento.setVisibility(View.INVISIBLE);
            } else {
                holder.separadorComplemento.setVisibility(View.VISIBLE);
            }
        }

        // The row tap and plus both request an add, and minus requests a removal. Each one passes
        // the position from this bind, which the listener uses to find the row in its list.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAddComplementoClick(position);
                }
            });

            holder.btnMais.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAddComplementoClick(position);
                }
            });

            holder.btnMenos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onRemoveComplementoClick(position);
                }
            });

        }

    }

    /**
     * Adds up the order item's quantities for every complement of the group, with unselected
     * complements adding nothing, so an empty selection gives 0. It feeds both the header counter
     * and the plus-button limit.
     */
    public int quantidadeComplementosPorGrupo(GrupoComplemento grupoComplemento) {
        int qtdPorGrupo = 0;
        for (Complemento complemento : grupoComplemento.getComplementos()) {
            ItemComplemento item = getItemComplementoByComplemento(complemento);
            if (item != null) {
                qtdPorGrupo += item.getQuantidade();
            }
        }
        return qtdPorGrupo;
    }

    /**
     * Linear search by complement id over the order item's complements; returns the first match,
     * or null when the complement is not selected.
     */
    private ItemComplemento getItemComplementoByComplemento(Complemento selecionado) {
        for (ItemComplemento itemComplemento : this.itemPedido.getItensComplementos()) {
            // Ids are compared with equals, as notifyGroupChanged compares group ids.
            if (itemComplemento.getComplemento().getId().equals(selecionado.getId())) {
                return itemComplemento;
            }
        }
        return null;
    }

    /**
     * Finds the header with the same group id and rebinds it together with the group's complement
     * rows. A header at position 4 with 3 complements refreshes positions 4 to 7. Nothing is
     * refreshed if no header matches.
     */
    public void notifyGroupChanged(GrupoComplemento selectedGrupoComplemento) {
        int i = -1;
        for (ListItem listItem : itens) {
            if (listItem instanceof GrupoItem && ((GrupoItem) listItem).getGrupoComplemento().getId().equals(selectedGrupoComplemento.getId())) {
                // The row classes shown do not override equals, so indexOf returns this header's
                // own position.
                i = itens.indexOf(listItem);
                break;
            }
        }
        if (i >= 0) {
            // The count is the header plus one row per complement, which holds only if those rows
            // follow the header directly.
            notifyItemRangeChanged(i, (selectedGrupoComplemento.getComplementos().size()) + 1);
        }
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }

    /**
     * Holds the header row's views, looked up once when the layout is inflated.
     */
    public static class GrupoViewHolder extends RecyclerView.ViewHolder {
        public TextView txtNomeGrupo, txtOpcoesGrupo, txtQtdMinComplementosGrupo;
        public ConstraintLayout clObrigatorio;

        public GrupoViewHolder(View itemView) {
            super(itemView);
            txtNomeGrupo = (TextView) itemView.findViewById(R.id.txtNomeGrupo);
            txtOpcoesGrupo = (TextView) itemView.findViewById(R.id.txtOpcoesGrupo);
            txtQtdMinComplementosGrupo = (TextView) itemView.findViewById(R.id.txtQtdMinComplementosGrupo);
            clObrigatorio = (ConstraintLayout) itemView.findViewById(R.id.clObrigatorio);
        }
    }

    /**
     * Holds the complement row's views. Plus and minus get Util's press-effect touch listener once
     * at creation, while their click listeners are set on each bind.
     */
    public static class ComplementoViewHolder extends RecyclerView.ViewHolder {
        public TextView txtNomeComplemento, txtDescricaoComplemento, txtValorComplemento;
        public ConstraintLayout separadorComplemento;
        public ImageButton btnMais, btnMenos;
        public TextView txtQtdComplementos;
        public ConstraintLayout clAddComplementos;
        private AppCompatRadioButton radioComplemento;

        public ComplementoViewHolder(View itemView) {
            super(itemView);
            txtNomeComplemento = (TextView) itemView.findViewById(R.id.txtNomeComplemento);
            txtDescricaoComplemento = (TextView) itemView.findViewById(R.id.txtDescricaoComplemento);
            txtValorComplemento = (TextView) itemView.findViewById(R.id.txtValorComplemento);
            separadorComplemento = (ConstraintLayout) itemView.findViewById(R.id.separadorComplemento);
            btnMais = (ImageButton) itemView.findViewById(R.id.btnMaisComplemento);
            btnMais.setOnTouchListener(Util.imgPress());
            btnMenos = (ImageButton) itemView.findViewById(R.id.btnMenosComplemento);
            btnMenos.setOnTouchListener(Util.imgPress());
            txtQtdComplementos = (TextView) itemView.findViewById(R.id.txtQtdComplementos);
            clAddComplementos = (ConstraintLayout) itemView.findViewById(R.id.clAddComplementos);
            radioComplemento = (AppCompatRadioButton) itemView.findViewById(R.id.radioComplemento);
        }
    }

    /**
     * Callbacks receive the adapter position of the complement row that was clicked.
     */
    public interface ComplementoRecyclerViewListener {

        void onAddComplementoClick(int position);

        void onRemoveComplementoClick(int position);

        void onRecyclerViewItemClick(int position);
    }
}
