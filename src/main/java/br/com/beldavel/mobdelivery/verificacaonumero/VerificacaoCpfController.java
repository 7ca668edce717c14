package br.com.beldavel.mobdelivery.verificacaonumero;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.dao.UsuarioDAO;
import br.com.beldavel.mobdelivery.manager.EstabelecimentoManager;
import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.util.MaskEditText;
import br.com.beldavel.mobdelivery.util.Util;
import br.com.beldavel.mobdelivery.webservice.model.MensagemResposta;
import br.com.beldavel.mobdelivery.webservice.resources.UsuarioService;
import br.com.beldavel.mobdelivery.webservice.util.IndicadorProgresso;
import br.com.beldavel.mobdelivery.webservice.util.Service;

/**
 * Asks for the CPF a logged-in user still lacks, and saves it on the server and locally. Home
 * passes the user as "usuarioLogado" and reopens the store itself when this screen ends; Carrinho
 * passes "needsResult" and no user (the stored one is used) and gets RESULT_OK.
 */
public class VerificacaoCpfController extends Activity {

    private EditText editCpf;

    private Usuario usuario;

    private IndicadorProgresso indicador;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verificacao_cpf);

        // The extra takes precedence over the stored user, so the object Home passed is the one
        // updated and saved.
        if (getIntent().hasExtra("usuarioLogado"))
            usuario = (Usuario) getIntent().getSerializableExtra("usuarioLogado");
        else
            usuario = new UsuarioDAO().findUsuario(this);

        Util.onClickShadow((ImageButton) findViewById(R.id.btnSalvarCpf));
        editCpf = (EditText) findViewById(R.id.editCPF);
        // The mask inserts the dots and the dash, so 11 digits become 14 characters.
        editCpf.addTextChangedListener(new MaskEditText().insert("###.###.###-##", editCpf));
        editCpf.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public void salvarCpf(View view) {
        String cpf = editCpf.getText().toString();

        // Length is checked first: with the mask, fewer than 14 characters means the CPF is
        // incomplete.
        if (cpf.length() != 14 || !Util.validarCpf(cpf)) {
            Util.alerta("Alerta!", "CPF inválido", this);
            return;
        }

        // The CPF is set on the user object itself, which is both what is sent and what is later
        // stored locally.
        usuario.setCpf(cpf);

        indicador = new IndicadorProgresso(this, "Salvando CPF");
        indicador.show();

        // The Handler is created here on the UI thread, so the listener runs there and may show
        // dialogs.
        new UsuarioService(new Handler()).criaOuAtualiza(usuario, new Service.ServiceListener() {
            @Override
            public void onSucess(Object response) {
                indicador.dismiss();
                // Any other reply type only closes the indicator and shows nothing.
                if (response instanceof Usuario) {
                    salvaUsuarioBaseLocal();
                } else if (response instanceof MensagemResposta) {
                    Util.alerta("Alerta", ((MensagemResposta) response).getMensagem(), VerificacaoCpfController.this);
                }
            }

            @Override
            public void onConnectionError() {
                indicador.dismiss();
                Util.alerta("Alerta", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", VerificacaoCpfController.this);
            }
        });
    }

    /**
     * The local user (same idInterno) is updated in place, its addresses and cards kept.
     */
    private void salvaUsuarioBaseLocal() {
        // null means the local save failed; the screen stays open so the user can try again.
        if (new UsuarioDAO().createOrUpdate(usuario, this) == null) {
            Util.alerta("Alerta", "Não foi possível salvar os dados nesse momento. Tente novamente em alguns instantes.", this);
            return;
        }
        UsuarioManager.setUsuario(usuario);

        // Only Carrinho asks for a result; Home gets none and decides on its own.
        if (getIntent().getBooleanExtra("needsResult", false))
            setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * Leaving without a CPF: the store that sent here is not reopened by Home.
     */
    public void fecharCpf(View view) {
        // Cleared before finish so Home already sees it when it resumes.
        EstabelecimentoManager.setReabrirEstabelecimento(false);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button, so Home also skips reopening the store.
        fecharCpf(null);
    }
}
