/*
 * List adapter that shows the complements of the product in an ItemPedido, one row per complement
 * with its name, description and price. The list is taken from the product once, in the
 * constructor, and rows are read from it by position. Rows reuse convertView when one is given and
 * inflate item_complemento otherwise.
 */
package br.com.beldavel.mobdelivery.complementos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.model.Complemento;
import br.com.beldavel.mobdelivery.model.ItemPedido;
import br.com.beldavel.mobdelivery.util.Moeda;

import java.util.List;

public class ComplementosAdapter extends BaseAdapter {
    private Context context;
    private List<Complemento> itens;
    private LayoutInflater inflater = null;
    private ItemPedido itemPedido;

    public ComplementosAdapter(ItemPedido itemPedido, Context context) {
        this.context = context;
        this.itens = itemPedido.getProduto().getComplementos();
        this.itemPedido = itemPedido;
    }

    public int getCount() {
        return itens.size();
    }

    public Object getItem(int position) {
        return itens.get(position);
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Only a new row needs inflating. A recycled row already has the three TextViews, which
        // are refilled below.
        if (convertView == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.item_complemento, null);
        }

        TextView txtNomeComplemento = (TextView)v.findViewById(R.id.txtNomeComplemento);
        TextView txtDescricaoComplemento = (TextView)v.findViewById(R.id.txtDescricaoComplemento);
        TextView txtValorComplemento = (TextView)v.findViewById(R.id.txtValorComplemento);

        Complemento complemento = (Complemento)getItem(position);

        txtNomeComplemento.setText(complemento.getNome());
        txtDescricaoComplemento.setText(complemento.getDescricao());
        // Values above zero are formatted as reais, while zero or a negative value shows "Grátis".
        if(complemento.getValor() > 0)
            txtValorComplemento.setText(Moeda.mascaraDinheiro(complemento.getValor(), Moeda.DINHEIRO_REAL));
        else
            txtValorComplemento.setText("Grátis");


        return v;
    }
}
