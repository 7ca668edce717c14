/*
 * Lists the coupons for the establishment of the current PedidoManager order and lets the user
 * apply one. onCreate looks up the views and seeds the list from an optional "listaCupons" intent
 * extra. carregarDados then either draws that list or fetches it through CupomService, and
 * refreshListView shows either the RecyclerView or a no-coupons notice. A tap on a row's button
 * comes back through CupomAdapter to onAtivarCupomClick. That method puts the coupon on the shared
 * order and closes the screen.
 */
package br.com.beldavel.mobdelivery.cupom;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.dao.UsuarioDAO;
import br.com.beldavel.mobdelivery.manager.PedidoManager;
import br.com.beldavel.mobdelivery.model.Cupom;
import br.com.beldavel.mobdelivery.model.Estabelecimento;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.util.Util;
import br.com.beldavel.mobdelivery.webservice.model.FiltroEstabelecimento;
import br.com.beldavel.mobdelivery.webservice.model.MensagemResposta;
import br.com.beldavel.mobdelivery.webservice.model.RespostaCupom;
import br.com.beldavel.mobdelivery.webservice.resources.CupomService;
import br.com.beldavel.mobdelivery.webservice.util.IndicadorProgresso;
import br.com.beldavel.mobdelivery.webservice.util.Service;

import java.util.ArrayList;
import java.util.List;

public class CuponsController extends AppCompatActivity implements AdapterView.OnItemClickListener, CupomAdapter.AtivarCupomListener {
    /**
     * Shared by refreshListView, the adapter and onAtivarCupomClick, and replaced wholesale by
     * each successful fetch. It starts as an empty list so carregarDados can test isEmpty.
     */
    private List<Cupom> listaCupons;
    private Estabelecimento estab;
    private ListView list;
    private RecyclerView listViewCupons;
    private RelativeLayout cnstbtnsPontuacao;
    private TextView txtAvisoSemCupons;
    private CupomAdapter adapter;
    private Usuario usuarioLogado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cupons_controller);
        // Must run before layoutCuponsController and refreshListView, which both use the views it
        // looks up. It also gives the RecyclerView its LinearLayoutManager, so rows can be laid
        // out once an adapter is set.
        initComponentes();

        listaCupons = new ArrayList<>();

        // When a RespostaCupom is passed under this key, its coupons are shown without a network
        // request and the points buttons are hidden. Without it the list stays empty and
        // carregarDados fetches it.
        if (getIntent().hasExtra("listaCupons")) {
            RespostaCupom res = (RespostaCupom) getIntent().getSerializableExtra("listaCupons");

            listaCupons.addAll(res.getListaCupons());

            layoutCuponsController();
        }

        carregarDados();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate, so the user is read before any tap and reread on each
        // return to the screen. That keeps the login check in onAtivarCupomClick current.
        usuarioLogado = new UsuarioDAO().findUsuario(this);
    }

    private void layoutCuponsController() {
        cnstbtnsPontuacao.setVisibility(View.GONE);
    }

    /**
     * Takes a View so it can serve as a layout click handler. Unlike carregarDados it shows no
     * progress indicator and always queries, replacing the list even when it already has coupons.
     */
    public void recuperarCupons(View view) {
        FiltroEstabelecimento filtro = new FiltroEstabelecimento();
        // The filter reads the establishment of the PedidoManager order, so an order with an
        // establishment must exist before this screen loads.
        filtro.setIdEstabelecimento(PedidoManager.getPedido().getEstabelecimento().getId());

        CupomService cupomService = new CupomService(new Handler());
        cupomService.recuperar(filtro, new Service.ServiceListener() {
            @Override
            public void onSucess(Object object) {
                if (object instanceof RespostaCupom) {
                    RespostaCupom respostaCupom = (RespostaCupom) object;
                    listaCupons = respostaCupom.getListaCupons();
                    refreshListView();
                } else if (object instanceof MensagemResposta) {
                    MensagemResposta msg = (MensagemResposta) object;
                    Util.alerta("Alerta", msg.getMensagem(), CuponsController.this);
                }
            }

            @Override
            public void onConnectionError() {
                Util.alerta("Alerta", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", CuponsController.this);
            }
        });
    }

    private void carregarDados() {
        // A non-empty list at this point can only come from the intent extra, so the request is
        // skipped and the list is drawn at once.
        if (listaCupons.isEmpty()) {
            final IndicadorProgresso indicador = new IndicadorProgresso(this, "Carregando");
            indicador.show();

            FiltroEstabelecimento filtro = new FiltroEstabelecimento();
            filtro.setIdEstabelecimento(PedidoManager.getPedido().getEstabelecimento().getId());

            CupomService cupomService = new CupomService(new Handler());
            cupomService.recuperar(filtro, new Service.ServiceListener() {
                @Override
                public void onSucess(Object object) {
                    // The progress indicator is dismissed on both callbacks so it never stays up.
                    indicador.dismiss();

                    if (object instanceof RespostaCupom) {
                        onCarregarDados((RespostaCupom) object);
                    } else if (object instanceof MensagemResposta) {
                        Util.alerta("Alerta", ((MensagemResposta) object).getMensagem(), CuponsController.this);
                    }
                }

                @Override
                public void onConnectionError() {
                    indicador.dismiss();
                    Util.alerta("Alerta", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", CuponsController.this);
                }
            });
        } else {
            refreshListView();
        }
    }

    private void onCarregarDados(RespostaCupom respostaCupom) {
        listaCupons = respostaCupom.getListaCupons();

        refreshListView();
    }

    private void refreshListView() {
        // A null list from the server is treated like an empty one: the notice replaces the
        // RecyclerView.
        if (listaCupons == null || listaCupons.isEmpty()) {
            listViewCupons.setVisibility(View.GONE);
            txtAvisoSemCupons.setVisibility(View.VISIBLE);
        } else {
            txtAvisoSemCupons.setVisibility(View.GONE);
            listViewCupons.setVisibility(View.VISIBLE);

            // A new adapter wraps the current list on each refresh. Positions reported by taps
            // therefore index listaCupons directly.
            adapter = new CupomAdapter(listaCupons, this, this);

            listViewCupons.setAdapter(adapter);
            listViewCupons.invalidate();
            listViewCupons.requestLayout();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onAtivarCupomClick(int position) {
        Cupom cupom = listaCupons.get(position);

        // A stored user with a positive id counts as logged in. Without that, or when the coupon
        // is inactive, the tap does nothing and the screen stays open.
        boolean usuarioLogadoAtivo = usuarioLogado != null && usuarioLogado.getId() != null
                && usuarioLogado.getId() > 0;

        if (usuarioLogadoAtivo && cupom.getAtivo()) {
            // The chosen coupon reaches the caller through the shared order in PedidoManager, not
            // through a result intent, before the activity finishes.
            PedidoManager.getPedido().setCupom(cupom);
            fecharMeusCupons(null);
        }
    }

    public void fecharMeusCupons(View v) {
        finish();
    }

    private void initComponentes() {
        listViewCupons = (RecyclerView) findViewById(R.id.listViewCupons);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listViewCupons.setLayoutManager(layoutManager);
        cnstbtnsPontuacao = (RelativeLayout) findViewById(R.id.cnstbtnsPontuacao);
        txtAvisoSemCupons = (TextView) findViewById(R.id.txtAvisoSemCupons);
    }
}
