/*
 * Feeds a ListView with one row per points-history entry, showing the record date, the point
 * amount and whether the points have expired. A row is inflated from item_historico_pontos only
 * when the ListView offers no recycled view. Every field is then rewritten for the current
 * position, so no text or colour carries over from the row's previous entry. The adapter keeps the
 * list it is given rather than a copy, so entries the caller appends later show up once the
 * ListView redraws.
 */
package br.com.beldavel.mobdelivery.historicopontos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.model.HistoricoPontuacao;
import br.com.beldavel.mobdelivery.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HistoricoPontosAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater = null;
    private List<HistoricoPontuacao> itens;

    public HistoricoPontosAdapter(List<HistoricoPontuacao> itens, Context context) {
        this.itens = itens;
        this.context = context;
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

        // A new row is inflated only when there is no recycled view, and the inflater is fetched
        // from the context at that point.
        if (convertView == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_historico_pontos, null);
        }

        HistoricoPontuacao p = (HistoricoPontuacao) getItem(position);

        TextView txtDataHistoricoPontos = (TextView) convertView.findViewById(R.id.txtDataHistorico);
        // Dates are shown as two-digit day, two-digit month and four-digit year, separated by
        // slashes.
        SimpleDateFormat sdfData = new SimpleDateFormat("dd/MM/yyyy");
        txtDataHistoricoPontos.setText(String.format("Data do registro %s", sdfData.format(p.getData())));

        TextView txtPontosHistoricoPontos = (TextView) convertView.findViewById(R.id.txtPontosHistorico);
        txtPontosHistoricoPontos.setText(Util.formatIntToDecimal(p.getQuantidade()) + " pontos");

        TextView txtExpiracaoHistoricoPontos = (TextView) convertView.findViewById(R.id.txtDataExpiracaoHistorico);
        String dataExpiracao = String.format("Expira em %s", sdfData.format(p.getDataExpiracao()));
        // The colour is reset to black before the check because a recycled row may still be red
        // from an expired entry.
        txtExpiracaoHistoricoPontos.setTextColor(convertView.getResources().getColor(R.color.preto));
        // An entry counts as expired when its expiry date falls before the value Util.dataManha
        // returns for now. In that case the "Expira em" text becomes "Expirado" in red.
        if(p.getDataExpiracao().before(Util.dataManha(new Date()))){
            txtExpiracaoHistoricoPontos.setTextColor(convertView.getResources().getColor(R.color.vermelho));
            dataExpiracao = "Expirado";

        }
        txtExpiracaoHistoricoPontos.setText(dataExpiracao);

        return convertView;
    }

}
