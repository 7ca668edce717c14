/*
 * Shows the user's loyalty points and the prizes available at one establishment. From here the
 * user can redeem a prize, open a scanner, or view points history and past redemptions. The
 * establishment comes in as an intent extra in onCreate. Each onResume reloads the points and
 * prizes from the loyalty service and refills the list through refreshListView. Tapping a prize
 * asks for confirmation, checks the loaded points against the prize cost, then sends the
 * redemption and opens the congratulations screen with the returned Retirada.
 */
package br.com.beldavel.mobdelivery.meuspontos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.historicopontos.HistoricoPontosController;
import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.model.Estabelecimento;
import br.com.beldavel.mobdelivery.model.Premio;
import br.com.beldavel.mobdelivery.model.Retirada;
import br.com.beldavel.mobdelivery.resgates.MeusResgatesController;
import br.com.beldavel.mobdelivery.scanner.ScannerController;
import br.com.beldavel.mobdelivery.util.Util;
import br.com.beldavel.mobdelivery.webservice.model.FiltroUsuarioEstabelecimento;
import br.com.beldavel.mobdelivery.webservice.model.MensagemResposta;
import br.com.beldavel.mobdelivery.webservice.model.RespostaPremiosDisponiveis;
import br.com.beldavel.mobdelivery.webservice.model.SolicitacaoRetirada;
import br.com.beldavel.mobdelivery.webservice.resources.FidelizacaoService;
import br.com.beldavel.mobdelivery.webservice.util.IndicadorProgresso;
import br.com.beldavel.mobdelivery.webservice.util.Service;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

/**
 * The activity is its own item click listener, and refreshListView attaches it only when real
 * prizes are listed.
 */
public class MeusPontosController extends AppCompatActivity implements AdapterView.OnItemClickListener{

    private ImageButton btnFecharMeusPontos;

    private ImageButton btnAbrirScan;

    private ImageButton btnAbrirHistorico;

    private ImageButton btnAbrirMeusResgates;

    private ListView listViewPremios;

    private TextView txtPontosUsuario;

    private TextView txtFatorConversao;

    private PremioAdapter adapter;

    /**
     * Stays null until the first successful load, and onItemClick indexes it by list position.
     */
    private List<Premio> premios;

    /**
     * Holds the balance from the last successful load and feeds the local check in resgatarPremio.
     * It is 0 until data arrives.
     */
    private int pontosUsuario;

    /**
     * Taken from the intent extra. Every load and every screen opened from here uses it, so the
     * starting intent is expected to carry it.
     */
    private Estabelecimento estabelecimento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meus_pontos_controller);

        initComponentes();

        // onCreate runs before onResume, so the establishment is in place by the time
        // carregarDados first reads it.
        if (getIntent().hasExtra("estabelecimento")){
            estabelecimento = (Estabelecimento) getIntent().getSerializableExtra("estabelecimento");

            // Shows the conversion factor at once, before the server replies. onCarregarDados sets
            // it again after each load.
            if (estabelecimento.getFatorConversao() != null){
                txtFatorConversao.setText(estabelecimento.getFatorConversao().getNome());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes points and prizes every time the user
        // returns, for example after redeeming a prize or scanning.
        carregarDados();
    }

    private void verificaPermissoes(){

        // Asks only for CAMERA. If it is granted, the scanner opens. If it is permanently denied,
        // a dialog pointing to the settings is shown. A plain denial does nothing, so tapping
        // again asks again.
        Dexter.withActivity(this)
                .withPermissions(
                        android.Manifest.permission.CAMERA)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            abreScanner();
                        }

                        // check for permanent denial of any permission
                        else if (report.isAnyPermissionPermanentlyDenied()) {
                            // show alert dialog navigating to Settings
                            Util.showSettingsDialog("Permissões necessárias", "Precisamos de acesso à câmera para que você possa capturar " +
                                    "imagens e adicionar no seu perfil. Você pode dar acesso através das configurações.", false, MeusPontosController.this);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing the token lets the system prompt appear without a custom
                        // rationale screen first.
                        token.continuePermissionRequest();
                    }
                }).
                onSameThread().check();
    }

    private void initComponentes(){

        btnFecharMeusPontos = findViewById(R.id.btnFecharMeusPontos);
        Util.onClickShadow(btnFecharMeusPontos);

        btnAbrirScan = findViewById(R.id.btnAbrirScan);
        Util.onClickShadow(btnAbrirScan);

        btnAbrirHistorico = findViewById(R.id.btnAbrirHistorico);
        Util.onClickShadow(btnAbrirHistorico);

        btnAbrirMeusResgates = findViewById(R.id.btnAbrirMeusResgates);
        Util.onClickShadow(btnAbrirMeusResgates);

        listViewPremios = findViewById(R.id.listViewPremios);
        txtPontosUsuario = findViewById(R.id.txtPontosUsuario);
        txtFatorConversao = findViewById(R.id.txtFatorConversao);
    }

    private void carregarDados() {

        // Both callbacks dismiss the indicator, so it closes on success and on connection failure
        // alike.
        final IndicadorProgresso indicador = new IndicadorProgresso(this, "Carregando");
        indicador.show();

        FiltroUsuarioEstabelecimento filtro = new FiltroUsuarioEstabelecimento();
        // Requires a user already set in UsuarioManager.
        filtro.setIdUsuario(UsuarioManager.getUsuario().getId());
        filtro.setIdEstabelecimento(estabelecimento.getId());

        FidelizacaoService service = new FidelizacaoService(new Handler());
        service.premiosDisponiveis(filtro, new Service.ServiceListener() {
            @Override
            public void onSucess(Object object) {
                indicador.dismiss();

                // A reply of any other type only dismisses the indicator and leaves the screen as
                // it was.
                if (object instanceof RespostaPremiosDisponiveis){
                    RespostaPremiosDisponiveis dados = (RespostaPremiosDisponiveis) object;
                    onCarregarDados(dados);
                }
            }

            @Override
            public void onConnectionError() {
                indicador.dismiss();
                Util.alerta("Alerta", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", MeusPontosController.this);

            }
        });
    }

    private void onCarregarDados(RespostaPremiosDisponiveis dados) {

        premios = dados.getPremios();

        pontosUsuario = dados.getPontosUsuario();

        String qtdePontos = Util.formatIntToDecimal(pontosUsuario) + " pontos";
        txtPontosUsuario.setText(qtdePontos);

        if (estabelecimento.getFatorConversao() != null){
            txtFatorConversao.setText(estabelecimento.getFatorConversao().getNome());
        }

        refreshListView();
    }

    private void refreshListView(){

        // With no prizes, a one-row placeholder is shown and the list is disabled. This keeps
        // onItemClick from indexing an empty or null premios.
        if (premios == null || premios.isEmpty()){

            String[] values = new String[] {"Nenhum prêmio cadastrado no momento."};

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_list_item_1,
                    android.R.id.text1,
                    values);

            listViewPremios.setAdapter(adapter);
            listViewPremios.setEnabled(false);

        } else {

            // The adapter receives the same list object, so the position in onItemClick matches an
            // index in premios.
            adapter = new PremioAdapter(premios, this);
            listViewPremios.setAdapter(adapter);

            listViewPremios.setOnItemClickListener(this);
            listViewPremios.setEnabled(true);
        }
    }

    public void abrirHistoricoPontos(View view){

        Intent intent = new Intent(this, HistoricoPontosController.class);
        intent.putExtra("estabelecimento", estabelecimento);
        startActivity(intent);
    }

    public void abrirMeusResgates(View view){

        Intent intent = new Intent(this, MeusResgatesController.class);
        intent.putExtra("estabelecimento", estabelecimento);
        startActivity(intent);
    }

    /**
     * Goes through the camera permission check instead of opening the scanner directly.
     */
    public void abrirScanner(View view){

        verificaPermissoes();
    }

    private void abreScanner() {

        Intent intent = new Intent(this, ScannerController.class);
        intent.putExtra("estabelecimento", estabelecimento);
        startActivity(intent);
    }

    public void fecharMeusPontos(View view){

        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position maps straight into premios because PremioAdapter builds its rows from that
        // list in order.
        final Premio premioClicado = premios.get(position);

        new AlertDialog.Builder(this)
                .setTitle("Confirmação")
                .setMessage("Deseja resgatar o prêmio " + premioClicado.getNome() + "?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        MeusPontosController.this.resgatarPremio(premioClicado);

                    }})
                .setNegativeButton("Não", null).show();
    }

    private void resgatarPremio(Premio premio) {

        // Checks against the balance from the last load, and a cost equal to the balance passes:
        // 500 points buys a 500-point prize. The server can still refuse by answering with a
        // MensagemResposta.
        if (pontosUsuario < premio.getPontuacao()){

            Util.alerta("Alerta", "Você não possui pontos suficientes para resgatar esse prêmio", this);
            return;
        }

        final IndicadorProgresso indicador = new IndicadorProgresso(this, "Resgatando Prêmio");
        indicador.show();

        SolicitacaoRetirada solicitacao = new SolicitacaoRetirada();
        solicitacao.setIdEstabelecimento(estabelecimento.getId());
        solicitacao.setIdUsuario(UsuarioManager.getUsuario().getId());
        solicitacao.setIdPremio(premio.getId());

        FidelizacaoService service = new FidelizacaoService(new Handler());
        service.resgatarPremio(solicitacao, new Service.ServiceListener() {
            @Override
            public void onSucess(Object object) {
                indicador.dismiss();

                // A success reply carries either a Retirada, which opens the congratulations
                // screen, or a MensagemResposta, whose text is shown as an alert. The balance is
                // not reduced here. It refreshes in onResume when the user comes back.
                if (object instanceof Retirada){
                    Retirada retirada = (Retirada) object;
                    abrirParabensRetirada(retirada);
                }

                if (object instanceof MensagemResposta){
                    MensagemResposta resposta = (MensagemResposta) object;
                    Util.alerta("Alerta", resposta.getMensagem(), MeusPontosController.this);
                }
            }

            @Override
            public void onConnectionError() {
                indicador.dismiss();
                Util.alerta("Alerta", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", MeusPontosController.this);
            }
        });
    }

    private void abrirParabensRetirada(Retirada retirada) {

        Intent intent = new Intent(this, ParabensRetiradaController.class);
        intent.putExtra("retirada", retirada);
        startActivity(intent);

    }
}
