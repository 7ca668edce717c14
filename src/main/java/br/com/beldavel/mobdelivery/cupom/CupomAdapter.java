/*
 * Shows Cupom objects as RecyclerView rows built from item_cupom_v2, each with its code and a
 * description chosen by TipoCupom. A tap on a row's use button is passed to an AtivarCupomListener
 * along with the row's position. The adapter keeps the caller's list reference, so the caller can
 * use that position to index the same list.
 */
package br.com.beldavel.mobdelivery.cupom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.model.Cupom;
import br.com.beldavel.mobdelivery.model.TipoCupom;
import br.com.beldavel.mobdelivery.util.Moeda;
import br.com.beldavel.mobdelivery.util.Util;

import java.util.List;

public class CupomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Cupom> itens;
    private LayoutInflater inflater = null;
    private Context context;
    private AtivarCupomListener listener;

    /**
     * The list must not be null, because getItemCount and onBindViewHolder read it directly. The
     * listener may be null, and then taps are ignored.
     */
    public CupomAdapter(List<Cupom> itens, Context context, AtivarCupomListener listener) {
        this.itens = itens;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cupom_v2, parent, false);
        return new CupomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CupomViewHolder cupomHolder = (CupomViewHolder) holder;
        Cupom cupom = itens.get(position);

        cupomHolder.txtCodigoCupom.setText(cupom.getCodigoCupom());

        cupomHolder.btnUsarCupom.setOnTouchListener(Util.imgPress());

        // Types other than MULTIPLICADOR get a discount sentence plus an optional minimum clause.
        // For example, a DESCONTO_PERCENTUAL coupon with minimum 50 reads "<percent>% de desconto
        // para pedidos acima de <50 as currency>". A type matching none of the three branches gets
        // only the minimum clause or an empty text.
        if (cupom.getTipoCupom() != TipoCupom.MULTIPLICADOR) {
            StringBuilder sb = new StringBuilder();

            if (cupom.getTipoCupom() == TipoCupom.TELE_GRATIS) {
                sb.append("Tele entrega grátis");
            }

            if (cupom.getTipoCupom() == TipoCupom.DESCONTO_PERCENTUAL) {
                String val = Moeda.mascaraDinheiro(cupom.getPercentualDesconto(), Moeda.DECIMAL_UMA_CASA);
                sb.append(val + "% de desconto");
            }

            if (cupom.getTipoCupom() == TipoCupom.DESCONTO_VALOR) {
                sb.append(Moeda.mascaraDinheiro(cupom.getValorDesconto(), Moeda.DINHEIRO_REAL) + " de desconto");
            }

            // The minimum clause is added only for a non-null value above zero, so a zero minimum
            // leaves the sentence with no threshold.
            if (cupom.getValorMinimo() != null && cupom.getValorMinimo() > 0) {
                sb.append(" para pedidos acima de " + Moeda.mascaraDinheiro(cupom.getValorMinimo(), Moeda.DINHEIRO_REAL));
            }

            cupomHolder.txtTipoCupom.setText(sb.toString());
        }
        // For MULTIPLICADOR, the wording of the doubled-points message depends only on whether a
        // positive minimum order value exists.
        if (cupom.getTipoCupom() == TipoCupom.MULTIPLICADOR) {
            if (cupom.getValorMinimo() != null && cupom.getValorMinimo() > 0) {
                cupomHolder.txtTipoCupom.setText("Faça um pedido mínimo de " + Moeda.mascaraDinheiro(cupom.getValorMinimo(), Moeda.DINHEIRO_REAL) + " e ganhe a pontuação dobrada");
            } else {
                cupomHolder.txtTipoCupom.setText("Ganhe sua pontuação em dobro");
            }
        }

        // The listener is replaced on every bind because rows are recycled, and a kept listener
        // would report an earlier row's position.
        cupomHolder.btnUsarCupom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAtivarCupomClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }

    /**
     * Finds the three child views once per inflated row, so binding does not search the view tree
     * again.
     */
    public static class CupomViewHolder extends RecyclerView.ViewHolder {
        public TextView txtCodigoCupom, txtTipoCupom;
        public ImageButton btnUsarCupom;

        public CupomViewHolder(View v) {
            super(v);
            txtCodigoCupom = v.findViewById(R.id.txtCodigoCupom);
            txtTipoCupom = v.findViewById(R.id.txtTipoCupom);
            btnUsarCupom = v.findViewById(R.id.btnUsarCupom);

        }
    }

    public interface AtivarCupomListener {
        public void onAtivarCupomClick(int position);
    }
}
