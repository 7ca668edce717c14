package br.com.beldavel.mobdelivery.verificacaonumero;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.manager.EstabelecimentoManager;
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
 * First step of the number verification: the number, the user's own filled in, gets a code by
 * SMS and the second step checks it. That step ends both screens through
 * ValidacaoNumeroActivityManager.finishAll; this one then returns RESULT_OK with numeroNovo when
 * the caller asked for it with the retornarNumeroNovo extra.
 */
public class VerificacaoNumeroP1Controller extends Activity {

    private EditText editTelefone;

    private IndicadorProgresso indicador;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verificacao_numero_p1);

        // Registered so finishAll, called from the second step, can close this screen; cleared in
        // onDestroy.
        ValidacaoNumeroActivityManager.setVerificacaoNumeroP1Controller(this);
        // finishAll reads the flag from the manager, not from this intent.
        ValidacaoNumeroActivityManager.setRetornarNumeroNovo(getIntent().getBooleanExtra("retornarNumeroNovo", false));

        initComponentes();
        // initComponentes must run first: it finds the field and attaches the mask that formats
        // this stored number.
        editTelefone.setText(UsuarioManager.getUsuario().getTelefone());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the manager does not keep a destroyed Activity for finishAll to close.
        ValidacaoNumeroActivityManager.setVerificacaoNumeroP1Controller(null);
    }

    /**
     * Asks the server to send the code; the number is checked there, whose refusal is shown.
     */
    public void enviarCodigo(View view) {
        // Sent as typed, mask characters included, and final so the listener can pass the same
        // number to the second step.
        final String telefone = editTelefone.getText().toString();

        VerificacaoNumero verificacao = new VerificacaoNumero();
        // Needs a logged-in user in UsuarioManager; the user id is read without a check.
        verificacao.setIdUsuario(UsuarioManager.getUsuario().getId());
        // No codigo is set, so the server takes this as a request to send a code.
        verificacao.setTelefone(telefone);

        indicador = new IndicadorProgresso(this, "Enviando código");
        indicador.show();

        new UsuarioService(new Handler()).verificarNumero(verificacao, new Service.ServiceListener() {
            @Override
            public void onSucess(Object response) {
                indicador.dismiss();
                // The code was sent; this screen stays below the second step, which closes back to
                // here.
                if (response instanceof RespostaVerificacaoNumero) {
                    Intent intent = new Intent(VerificacaoNumeroP1Controller.this, VerificacaoNumeroP2Controller.class);
                    intent.putExtra("telefone", telefone);
                    startActivity(intent);
                } else if (response instanceof MensagemResposta) {
                    Util.alerta("Alerta", ((MensagemResposta) response).getMensagem(), VerificacaoNumeroP1Controller.this);
                }
            }

            @Override
            public void onConnectionError() {
                indicador.dismiss();
                Util.alerta("Alerta", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", VerificacaoNumeroP1Controller.this);
            }
        });
    }

    /**
     * Leaving without verifying: the store that sent here is not reopened by Home.
     */
    public void fecharVerificacao(View view) {
        // Cleared before finish so Home already sees it when it resumes.
        EstabelecimentoManager.setReabrirEstabelecimento(false);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button, so Home also skips reopening the store.
        fecharVerificacao(null);
    }

    private void initComponentes() {
        Util.onClickShadow((ImageButton) findViewById(R.id.btnEnviarCodigo));

        editTelefone = (EditText) findViewById(R.id.editTelefone);
        editTelefone.addTextChangedListener(Util.MaskEditTextTelefone.insert(null, editTelefone));
        editTelefone.setInputType(InputType.TYPE_CLASS_NUMBER);
    }
}
