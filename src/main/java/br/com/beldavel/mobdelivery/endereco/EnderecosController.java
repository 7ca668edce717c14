/*
 * Shows the signed-in user's addresses through EnderecosAdapter, either to manage them or, when
 * started with a "fromDadosEntrega" extra, to pick a delivery address. It keeps its own copy of
 * the user's address list, hands it to the adapter, and writes it back to the user in onDestroy.
 * Results from the details screen come back to onActivityResult: outside picker mode, a user with
 * no server id just gets the list reloaded; otherwise the whole user is sent to the server, and on
 * a Usuario reply the stored addresses are replaced and the list rebuilt.
 */
package br.com.beldavel.mobdelivery.endereco;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.dao.UsuarioDAO;
import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.model.Endereco;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.util.Util;
import br.com.beldavel.mobdelivery.webservice.model.MensagemResposta;
import br.com.beldavel.mobdelivery.webservice.resources.UsuarioService;
import br.com.beldavel.mobdelivery.webservice.util.IndicadorProgresso;
import br.com.beldavel.mobdelivery.webservice.util.Service;

import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.List;

public class EnderecosController extends Activity {

    /**
     * The list the adapter shows and removes from; as a copy, changes to it reach the user's own
     * list only when onDestroy writes it back.
     */
    private List<Endereco> enderecos;
    private IndicadorProgresso indicador;
    private Intent intentRetorno;
    private ListView list;
    private boolean fromDadosEntrega;

    /**
     * Used here and by the adapter, which starts the details screen from this activity, so both
     * paths land in onActivityResult.
     */
    public static final int REQUEST_CODE_ENDERECOS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enderecos);

        // Only the presence of the extra counts; its value is ignored.
        if (getIntent().hasExtra("fromDadosEntrega")) {
            this.fromDadosEntrega = true;
        }

        this.initComponentes();

        // Copying keeps the shown list apart from the user's list, which excluirEndereco and the
        // error rollback in onActivityResult edit directly.
        this.enderecos = new ArrayList<>(UsuarioManager.getUsuario().getEnderecos());

        if (this.list != null && this.enderecos.size() > 0) {
            this.refreshListView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Replaces the user's list with this copy, so rows the adapter removed after a successful
        // delete stay removed once the screen closes.
        UsuarioManager.getUsuario().setEnderecos(this.enderecos);
        super.onDestroy();
    }

    /**
     * Stored addresses are deleted first whenever the in-memory user has any; then the server's
     * list, or null when it is empty, becomes the user's before saving, so the database holds only
     * what the server returned.
     */
    private void salvaUsuarioBaseLocal(Usuario usuario) {
        UsuarioDAO usuarioDao = new UsuarioDAO();

        if (UsuarioManager.getUsuario().getEnderecos() != null && UsuarioManager.getUsuario().getEnderecos().size() > 0) {
            usuarioDao.deletarEnderecoes(UsuarioManager.getUsuario(), this);
        }

        if (usuario.getEnderecos() != null && usuario.getEnderecos().size() > 0) {
            UsuarioManager.getUsuario().setEnderecos(usuario.getEnderecos());
        } else {
            UsuarioManager.getUsuario().setEnderecos(null);
        }

        Dao.CreateOrUpdateStatus createOrUpdateStatus = usuarioDao.createOrUpdate(UsuarioManager.getUsuario(), this);
        // Only a save that created or updated the record refreshes the screen; any other status
        // shows an alert and leaves enderecos unchanged.
        if (createOrUpdateStatus.isUpdated() || createOrUpdateStatus.isCreated()) {
            this.enderecos = new ArrayList<>(UsuarioManager.getUsuario().getEnderecos());

            if (this.list != null && this.enderecos.size() > 0) {
                this.refreshListView();
            }
        } else {
            Util.alerta("Alerta", "Não foi possível salvar os dados nesse momento. Tente novamente em alguns instantes.", this);
        }
    }

    /**
     * Takes a View, the signature Android requires for a layout's android:onClick handler; it
     * opens the details screen with no address extra, for a new address.
     */
    public void abreDetalhesEndereco(View view) {
        Intent it = new Intent(this, DetalhesEnderecoController.class);
        startActivityForResult(it, EnderecosController.REQUEST_CODE_ENDERECOS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A user without a positive server id, outside picker mode, has its addresses only in
        // memory, so the list is reloaded without a server call; this branch also runs for
        // cancelled results.
        if (!this.fromDadosEntrega && (UsuarioManager.getUsuario().getId() == null || UsuarioManager.getUsuario().getId() <= 0)) {
            this.enderecos = new ArrayList<>(UsuarioManager.getUsuario().getEnderecos());
            if (this.list != null && this.enderecos.size() > 0) {
                this.refreshListView();
            }
        } else {
            // The result and request codes are tested first, so a cancelled result, which may
            // carry no Intent, never reaches data.hasExtra.
            if (resultCode == Activity.RESULT_OK && requestCode == EnderecosController.REQUEST_CODE_ENDERECOS && (data.hasExtra("updated") || data.hasExtra("created"))) {
                this.indicador = new IndicadorProgresso(this, "Salvando");
                // Kept in a field so the listener can read the returned extras when the reply
                // arrives.
                this.intentRetorno = data;
                UsuarioService usuarioService = new UsuarioService(new Handler());
                usuarioService.criaOuAtualiza(UsuarioManager.getUsuario(), new Service.ServiceListener() {
                    @Override
                    public void onConnectionError() {
                        if (EnderecosController.this.intentRetorno != null
                                && EnderecosController.this.intentRetorno.hasExtra("endereco")) {
                            // Only a newly created address is undone on a connection error, by
                            // removing it from the user's list; an edited address keeps its
                            // changes.
                            if (EnderecosController.this.intentRetorno.hasExtra("created")) {
                                Endereco endereco = (Endereco) EnderecosController.this.intentRetorno.getSerializableExtra("endereco");
                                if (endereco != null && UsuarioManager.getUsuario().getEnderecos().contains(endereco)) {
                                    UsuarioManager.getUsuario().getEnderecos().remove(endereco);
                                }
                            }
                        }

                        EnderecosController.this.indicador.dismiss();
                        Util.alerta("Alerta", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", EnderecosController.this);
                    }

                    @Override
                    public void onSucess(Object object) {
                        if (object instanceof Usuario) {
                            EnderecosController.this.indicador.dismiss();
                            EnderecosController.this.salvaUsuarioBaseLocal((Usuario) object);
                        } else if (object instanceof MensagemResposta) {
                            EnderecosController.this.indicador.dismiss();
                            Util.alerta("Alerta", ((MensagemResposta) object).getMensagem(), EnderecosController.this);
                        }
                    }
                });
            }
        }
    }

    private void refreshListView() {
        if (this.enderecos != null && !this.enderecos.isEmpty()) {
            // Each refresh builds a new adapter over the same enderecos list, so the adapter's
            // removals act on this field directly.
            EnderecosAdapter adapter = new EnderecosAdapter(this.enderecos, this, this.fromDadosEntrega, this);
            this.list.setAdapter(adapter);
        } else {
            Util.alerta("Alerta!", "Você não possui nenhum endereço.", this);
        }
    }

    private void initComponentes() {
        ImageButton btnVoltar = (ImageButton) findViewById(R.id.btnVoltarEndereco);
        Util.onClickShadow(btnVoltar);

        ImageButton btnCadastrar = (ImageButton) findViewById(R.id.btnCadastrarEndereco);
        Util.onClickShadow(btnCadastrar);

        this.list = (ListView) findViewById(R.id.listEndereco);
    }

    @Override
    public void onBackPressed() {
        this.confirmDialogFecharTela();
    }

    public void fecharEndereco(View view) {
        this.confirmDialogFecharTela();
    }

    /**
     * In picker mode, closing asks for confirmation because leaving sets no delivery address;
     * otherwise the screen closes at once. Both the back key and the close button route here.
     */
    private void confirmDialogFecharTela() {
        if (this.fromDadosEntrega) {
            new AlertDialog.Builder(this)
                    .setTitle("Alerta")
                    .setMessage("Deseja fechar sem selecionar nenhum endereço?")
                    .setNeutralButton("Não", null)
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EnderecosController.this.finish();
                        }
                    }).show();
        } else {
            this.finish();
        }
    }
}
