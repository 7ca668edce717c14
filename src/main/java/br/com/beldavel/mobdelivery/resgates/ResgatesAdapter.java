/*
 * Adapts a list of redemptions for a ListView. Each row shows the token, prize name, formatted
 * points and pickup date. Its icon is a check when the redemption is authorized and a clock when
 * it is not. Rows are recycled through convertView, and every field is rewritten on each call, so
 * a reused row keeps nothing from its previous item.
 */
package br.com.beldavel.mobdelivery.resgates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.model.Retirada;
import br.com.beldavel.mobdelivery.util.Util;

import java.text.SimpleDateFormat;
import java.util.List;

public class ResgatesAdapter extends BaseAdapter {

    /**
     * Stored by reference, so getCount and getView always read the caller's current list.
     */
    private List<Retirada> itens;
    private Context context;
    /**
     * Obtained lazily from the context the first time a row has to be inflated.
     */
    private LayoutInflater inflater = null;
    /**
     * Holds the last row's icon only; it is reassigned on every getView call.
     */
    private ImageView imgIconeRetirada;

    public ResgatesAdapter(List<Retirada> itens, Context activity) {
        this.itens = itens;
        this.context = activity;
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
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Inflates only when ListView has no recycled row to offer.
        if (view == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_resgate, null);
        }

        // The date below uses the pattern dd/MM/yyyy: a two-digit day and month and a four-digit
        // year, separated by slashes.
        Retirada retirada = itens.get(position);

        ((TextView) view.findViewById(R.id.txtTokenRetiradaResgate)).setText(retirada.getToken());
        ((TextView) view.findViewById(R.id.txtNomePremioResgate)).setText(retirada.getPremio().getNome());
        ((TextView) view.findViewById(R.id.txtPontuacaoPremioResgate)).setText("Pontuação: " + Util.formatIntToDecimal(retirada.getPremio().getPontuacao()));
        ((TextView) view.findViewById(R.id.txtDataRetiradaPremio)).setText(String.format("Data retirada: %s", new SimpleDateFormat("dd/MM/yyyy").format(retirada.getData())));

        imgIconeRetirada = view.findViewById(R.id.imgIconeRetirada);
        if (retirada.isAutorizada()) {
            imgIconeRetirada.setImageResource(R.drawable.ic_check);
        } else {
            imgIconeRetirada.setImageResource(R.drawable.ic_relogio);
        }

        return view;
    }
}
