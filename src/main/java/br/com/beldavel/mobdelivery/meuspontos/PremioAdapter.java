/*
 * Turns a list of prizes into rows that show each prize's name and point cost. A row is inflated
 * from item_premio only when no recycled view is passed in. The list is held by reference, so row
 * positions match the caller's list.
 */
package br.com.beldavel.mobdelivery.meuspontos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.model.Estabelecimento;
import br.com.beldavel.mobdelivery.model.Premio;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.util.Util;

import java.util.List;

public class PremioAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;

    private Context context;

    private List<Premio> itens;

    private Usuario usuario;

    private Estabelecimento estabelecimento;

    private ImageButton btnResgatarPremio;

    private int pontosUsuario;

    public PremioAdapter(List<Premio> itens, Context context) {
        this.itens = itens;
        this.context = context;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    public Estabelecimento getEstabelecimento() {
        return estabelecimento;
    }

    public void setEstabelecimento(Estabelecimento estabelecimento) {
        this.estabelecimento = estabelecimento;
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

        // Every row reports id 0, so callers must use the position, not the id, to find the prize.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // Recycled views are reused as they are. Both text views are filled on every call, so a
        // reused row never shows the previous prize.
        if (convertView == null) {

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating without a parent means the layout parameters of the row's root in XML are
            // not applied.
            vi = inflater.inflate(R.layout.item_premio, null);
        }

        Premio item = (Premio) getItem(position);

        TextView txtNomePremio = vi.findViewById(R.id.txtNomePremio);
        txtNomePremio.setText(item.getNome());

        TextView txtPontosPremio = vi.findViewById(R.id.txtPontosPremio);
        // The cost is formatted the same way the points screen formats the user's balance.
        String qtdePontos = Util.formatIntToDecimal(item.getPontuacao()) + " pontos";
        txtPontosPremio.setText(qtdePontos);

        return vi;
    }
}
