/*
 * Renders each prize as a row with its name, its point cost formatted by Util and, when it has an
 * image file name, a circular picture loaded asynchronously through the shared Universal Image
 * Loader instance. DescontoController builds it from the fetched prize list and also calls getView
 * directly to measure rows before sizing its ListView.
 */
package br.com.beldavel.mobdelivery.statusPedidos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.model.Estabelecimento;
import br.com.beldavel.mobdelivery.model.Premio;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.util.Util;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PremioDescontoAdapter extends BaseAdapter {

    private List<Premio> itens;
    private Context context;
    private Usuario usuario;
    private ImageLoader imageLoader;
    private LayoutInflater inflater = null;
    private Estabelecimento estabelecimento;
    private ImageButton btnResgatarPremio;
    private int pontosUsuario;

    public PremioDescontoAdapter(List<Premio> itens, Context context) {
        this.itens = itens;
        this.context = context;
        // getInstance returns the library's singleton, which has to be initialised before
        // displayImage can be used.
        imageLoader = ImageLoader.getInstance();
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final View vi;

        // A row is inflated without a parent only when no recycled view is offered; recycled rows
        // have every field bound again below.
        if (convertView == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_premio_desconto, null);
        } else {
            vi = convertView;
        }

        // getItem returns Object, so the cast relies on the list holding only Premio instances.
        Premio premio = (Premio) getItem(position);

        TextView txtTitulo = vi.findViewById(R.id.item_titulo_premio);
        txtTitulo.setText(premio.getNome());

        TextView txtPontuacao = vi.findViewById(R.id.item_pontos_premio);

        txtPontuacao.setText(Util.formatIntToDecimal(premio.getPontuacao()) + " pontos");

        ConstraintLayout frameImagem = vi.findViewById(R.id.item_frame_imagem_premio);
        // Hidden first on every bind so a recycled row does not keep the picture frame of an
        // earlier prize; it is shown again only for a non-empty image name.
        frameImagem.setVisibility(View.GONE);

        CircularImageView imgPremio = vi.findViewById(R.id.item_imagem_premio);

        if (premio.getImagem() != null && premio.getImagem().length() > 0) {
            // The stored file name is appended to the uploads base address to form the image URL.
            String caminhoImagem = "https://app.example/uploads/" + premio.getImagem();
            imageLoader.displayImage(caminhoImagem, imgPremio);
            frameImagem.setVisibility(View.VISIBLE);
        }

        return vi;
    }
}
