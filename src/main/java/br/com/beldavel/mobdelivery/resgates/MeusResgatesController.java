/*
 * Lists the current user's redemptions at one establishment. The establishment arrives as a
 * serializable intent extra and the user comes from UsuarioManager. onCreate binds the views, then
 * carregarDados sends both ids to FidelizacaoService, with a progress indicator shown until a
 * callback arrives. A successful RespostaResgatesUsuario is stored and passed to refreshListView.
 * That method shows either a one-line placeholder or a ResgatesAdapter over the redemptions.
 */
package br.com.beldavel.mobdelivery.resgates;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.model.Estabelecimento;
import br.com.beldavel.mobdelivery.model.Retirada;
import br.com.beldavel.mobdelivery.util.Util;
import br.com.beldavel.mobdelivery.webservice.model.FiltroUsuarioEstabelecimento;
import br.com.beldavel.mobdelivery.webservice.model.RespostaResgatesUsuario;
import br.com.beldavel.mobdelivery.webservice.resources.FidelizacaoService;
import br.com.beldavel.mobdelivery.webservice.util.IndicadorProgresso;
import br.com.beldavel.mobdelivery.webservice.util.Service;

import java.util.List;

public class MeusResgatesController extends AppCompatActivity {

    /**
     * Null until the first successful response; it is replaced completely on each load.
     */
    private List<Retirada> retiradas;
    private ListView listViewResgates;
    private ImageButton btnFecharMeusResgates;
    /**
     * Stays null if the extra is missing, yet carregarDados reads its id, so callers must supply
     * it.
     */
    private Estabelecimento estabelecimento;

    private ResgatesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.meus_resgates_controller);

        if (getIntent().hasExtra("estabelecimento")) {
            estabelecimento = (Estabelecimento) getIntent().getSerializableExtra("estabelecimento");
        }

        // Must precede carregarDados because the service callback ends in refreshListView, which
        // uses listViewResgates.
        initComponentes();

        carregarDados();
    }

    private void carregarDados() {

        // Dismissed in both the success and the connection-error callbacks, so it never outlives
        // the request.
        final IndicadorProgresso progress = new IndicadorProgresso(this, "Carregando");
        progress.show();

        FiltroUsuarioEstabelecimento f = new FiltroUsuarioEstabelecimento();
        f.setIdEstabelecimento(estabelecimento.getId());
        f.setIdUsuario(UsuarioManager.getUsuario().getId());

        // A Handler created with no arguments is bound to the looper of the thread running
        // onCreate.
        FidelizacaoService fidelizacao = new FidelizacaoService(new Handler());
        fidelizacao.resgatesUsuario(f, new Service.ServiceListener() {
            @Override
            public void onSucess(Object obj) {
                progress.dismiss();
                // A response of any other type only dismisses the progress indicator and leaves
                // the list as it was.
                if (obj instanceof RespostaResgatesUsuario) {
                    onCarregarDados((RespostaResgatesUsuario) obj);
                }
            }

            @Override
            public void onConnectionError() {
                progress.dismiss();
                Util.alerta("Alerta", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", MeusResgatesController.this);
            }
        });
    }

    private void onCarregarDados(RespostaResgatesUsuario resp) {
        retiradas = resp.getRetiradas();
        refreshListView();
    }

    private void refreshListView() {
        // A null or empty list gets a plain single-row adapter with a message. The list is
        // disabled so that row does not respond to touch.
        if (retiradas == null || retiradas.isEmpty()) {
            String[] mensagem = {"Nenhum resgate até no momento."};
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1, mensagem);
            listViewResgates.setAdapter(adapter);
            listViewResgates.setEnabled(false);
        } else {
            // A new adapter is built on every refresh, and the list is enabled again in case an
            // earlier empty result disabled it.
            adapter = new ResgatesAdapter(retiradas, this);
            listViewResgates.setAdapter(adapter);
            listViewResgates.setEnabled(true);
        }
    }

    private void initComponentes() {
        // Assigns the field and applies the press shading in a single expression.
        Util.onClickShadow(btnFecharMeusResgates = findViewById(R.id.btnFecharMeusResgates));

        listViewResgates = findViewById(R.id.listViewResgates);
    }

    public void fecharMeusResgates(View v) {
        finish();
    }
}
