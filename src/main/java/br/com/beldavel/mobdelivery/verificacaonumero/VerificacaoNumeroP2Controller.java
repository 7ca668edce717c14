/*
 * Sends the user's id, the number from the first step and the typed code to the server, and acts
 * on the reply. The screen passes itself to ValidacaoNumeroActivityManager in onCreate and passes
 * null in onDestroy. A verified reply records the number in that manager before finishAll runs. A
 * server message is shown and the screen stays open for another attempt. A connection failure
 * shows a generic alert.
 */
package br.com.beldavel.mobdelivery.verificacaonumero;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.manager.ValidacaoNumeroActivityManager;
import br.com.beldavel.mobdelivery.util.Util;
import br.com.beldavel.mobdelivery.webservice.model.MensagemResposta;
import br.com.beldavel.mobdelivery.webservice.model.RespostaVerificacaoNumero;
import br.com.beldavel.mobdelivery.webservice.model.VerificacaoNumero;
import br.com.beldavel.mobdelivery.webservice.resources.UsuarioService;
import br.com.beldavel.mobdelivery.webservice.util.IndicadorProgresso;
import br.com.beldavel.mobdelivery.webservice.util.Service;

/**
 * Second step of the number verification: checks the SMS code sent to the "telefone" extra. Closing
 * goes back to the first step.
 */
public class VerificacaoNumeroP2Controller extends Activity {

    private EditText editCodigo;

    /**
     * Number the code was sent to. It comes from the first step's "telefone" extra and is used
     * both in the prompt and in the check request.
     */
    private String telefone;

    private IndicadorProgresso indicador;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verificacao_numero_p2);

        ValidacaoNumeroActivityManager.setVerificacaoNumeroP2Controller(this);

        telefone = getIntent().getStringExtra("telefone");

        Util.onClickShadow((ImageButton) findViewById(R.id.btnVerificarCodigo));
        editCodigo = (EditText) findViewById(R.id.editCodigo);
        ((TextView) findViewById(R.id.txtTelefoneVerificacao)).setText("Digite o código enviado por SMS para " + telefone + ".");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ValidacaoNumeroActivityManager.setVerificacaoNumeroP2Controller(null);
    }

    /**
     * A wrong code is refused by the server. A right one marks the number verified only when the
     * caller asked for it (isSalvarAoVerificar), then hands the number to finishAll.
     */
    public void verificarCodigo(View view) {
        VerificacaoNumero verificacao = new VerificacaoNumero();
        verificacao.setIdUsuario(UsuarioManager.getUsuario().getId());
        verificacao.setTelefone(telefone);
        // Setting codigo makes this the checking request rather than a new send. The text goes out
        // as typed, with no local length or format check.
        verificacao.setCodigo(editCodigo.getText().toString());

        indicador = new IndicadorProgresso(this, "Verificando");
        indicador.show();

        // new Handler() binds to the thread running this click, the UI thread, so the callbacks
        // can touch views and dialogs.
        new UsuarioService(new Handler()).verificarNumero(verificacao, new Service.ServiceListener() {
            @Override
            public void onSucess(Object response) {
                // Dismissed before branching, so the progress dialog closes whatever the reply is.
                indicador.dismiss();
                // A RespostaVerificacaoNumero with verificado false matches neither branch. The
                // screen then stays open with no message shown.
                if (response instanceof RespostaVerificacaoNumero && ((RespostaVerificacaoNumero) response).isVerificado()) {
                    if (ValidacaoNumeroActivityManager.isSalvarAoVerificar())
                        UsuarioManager.setNumeroVerificado(VerificacaoNumeroP2Controller.this, true);

                    // Stored before finishAll so the first step can hand it back as numeroNovo
                    // when it closes.
                    ValidacaoNumeroActivityManager.setNumeroNovo(telefone);
                    ValidacaoNumeroActivityManager.finishAll();
                } else if (response instanceof MensagemResposta) {
                    Util.alerta("Alerta", ((MensagemResposta) response).getMensagem(), VerificacaoNumeroP2Controller.this);
                }
            }

            @Override
            public void onConnectionError() {
                indicador.dismiss();
                Util.alerta("Alerta", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", VerificacaoNumeroP2Controller.this);
            }
        });
    }

    /**
     * Unlike the first step's fecharVerificacao, this leaves EstabelecimentoManager's reopen flag
     * untouched.
     */
    public void fecharVerificacao(View view) {
        finish();
    }
}
