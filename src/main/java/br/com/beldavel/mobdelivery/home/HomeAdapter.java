/*
 * Feeds the home ListView with one row per establishment. Each row shows the trade name, with the
 * first address's municipality appended when present, an open or closed badge from the delivery
 * flag, an online-payment note and a round logo. A row is inflated from item_home only when no
 * recycled view is offered. Every view is then set for the current position, so values from a
 * previously shown establishment are overwritten. Logos are loaded through the ImageLoader
 * singleton obtained in the constructor.
 */
package br.com.beldavel.mobdelivery.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.model.Endereco;
import br.com.beldavel.mobdelivery.model.Estabelecimento;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater = null;
    private List<Estabelecimento> itens;
    private ImageLoader imageLoader;

    public HomeAdapter(List<Estabelecimento> itens, Context context) {
        this.itens = itens;
        this.context = context;

        // The shared Universal Image Loader instance, reused for every row.
        imageLoader = ImageLoader.getInstance();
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
        if (convertView == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_home, null);
        }

        Estabelecimento c = (Estabelecimento) getItem(position);

        TextView txtEstab = (TextView) convertView.findViewById(R.id.txtEstab);
        String nomeFantasia = c.getNomeFantasia();
        // Only the first address is used, so "Loja" with municipality "Centro" shows as "Loja -
        // Centro". Without addresses or a municipality, the name is shown alone.
        if(c.getEnderecos() != null && c.getEnderecos().size() > 0){
            Endereco enderecoFiliado = c.getEnderecos().get(0);
            if(enderecoFiliado.getMunicipio() != null){
                nomeFantasia += " - " + enderecoFiliado.getMunicipio().getNome();
            }
        }
        txtEstab.setText(nomeFantasia);

        ImageView imgAberto = (ImageView) convertView.findViewById(R.id.imgAberto);
        if (c.getDeliveryAtivo()) {
            imgAberto.setImageResource(R.drawable.img_aberto);
        } else {
            imgAberto.setImageResource(R.drawable.img_fechado);
        }

        TextView txtPagamentoOnline = (TextView) convertView.findViewById(R.id.textPagamentoOnline);
        if (c.getHabilitarPagamentoOnline()) {
            txtPagamentoOnline.setText("Pagamento online no aplicativo");
        } else {
            // Set to empty text rather than left alone, so a recycled row does not keep the note.
            txtPagamentoOnline.setText("");
        }

        CircularImageView imgEstab = (CircularImageView) convertView.findViewById(R.id.imgEstab);
        imgEstab.setShadowRadius(.1f);
        // The placeholder is set first so a recycled row does not show another establishment's
        // logo while the download runs.
        imgEstab.setImageResource(R.drawable.img_perfil_estabelecimento);
        // A non-empty image name is appended to the upload base and loaded asynchronously into the
        // view. A null or empty name keeps the placeholder.
        if(c.getImagem()!=null && c.getImagem().length() > 0)
            imageLoader.displayImage("https://app.example/uploads/" + c.getImagem(), imgEstab);
        else
            imgEstab.setImageResource(R.drawable.img_perfil_estabelecimento);

        return convertView;
    }

}
