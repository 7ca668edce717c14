/*
 * Runs one scan per screen and sets no layout of its own. onCreate starts the scanner once, and
 * onActivityResult takes the read text. solicitarPontuacao then sends it to FidelizacaoService
 * with one listener shared by both request kinds. After a read, mostrarResultado's dialog is the
 * only way out.
 */
package br.com.beldavel.mobdelivery.scanner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.model.Estabelecimento;
import br.com.beldavel.mobdelivery.util.Util;
import br.com.beldavel.mobdelivery.webservice.model.MensagemResposta;
import br.com.beldavel.mobdelivery.webservice.model.RespostaSincronizarPontuacao;
import br.com.beldavel.mobdelivery.webservice.model.SolicitacaoPontuacao;
import br.com.beldavel.mobdelivery.webservice.model.SolicitacaoPontuacaoNFCe;
import br.com.beldavel.mobdelivery.webservice.resources.FidelizacaoService;
import br.com.beldavel.mobdelivery.webservice.util.IndicadorProgresso;
import br.com.beldavel.mobdelivery.webservice.util.Service;

import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;

import java.util.regex.Pattern;

/**
 * Reads a QR code with ZXing's CaptureActivity and asks for its points at the "estabelecimento" of
 * the extra, for the user in UsuarioManager (both must be set). A text holding a 44-digit key is an
 * NFC-e address; any other is the store's own code. The reply's points or message are shown, and
 * closing that dialog, or a cancelled scan, finishes the screen.
 */
public class ScannerController extends AppCompatActivity {

    /**
     * Request code of the scan, the one activity this screen starts for a result.
     */
    private static final int REQUEST_CODE_SCANNER = 1;

    /**
     * Used with find(), not matches(), so the 44 digits may sit anywhere in the text, such as
     * inside a query string; a longer digit run also matches.
     */
    private static final Pattern CHAVE_NFCE = Pattern.compile("\\d{44}");

    private Estabelecimento estabelecimento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null when the extra is missing; solicitarPontuacao then throws at getId after the
        // progress dialog is shown.
        estabelecimento = (Estabelecimento) getIntent().getSerializableExtra("estabelecimento");

        // A recreated screen still gets the result of the scan it started before.
        if (savedInstanceState == null) {
            Intent intent = new ScanOptions().setDesiredBarcodeFormats(ScanOptions.QR_CODE)
                    .setPrompt("Aponte a câmera para o QR Code").createScanIntent(this);
            startActivityForResult(intent, REQUEST_CODE_SCANNER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // getContents() is null when the scan was cancelled or returned no data, and the screen
        // then closes without a request.
        String codigo = ScanIntentResult.parseActivityResult(resultCode, data).getContents();

        if (codigo == null)
            finish();
        else
            solicitarPontuacao(codigo);
    }

    private void solicitarPontuacao(String codigo) {

        // Dismissed in both callbacks before any result dialog is shown.
        final IndicadorProgresso indicador = new IndicadorProgresso(this, "Enviando");
        indicador.show();

        Service.ServiceListener listener = new Service.ServiceListener() {
            @Override
            public void onSucess(Object object) {
                indicador.dismiss();

                // The service hands only these two types.
                if (object instanceof RespostaSincronizarPontuacao) {
                    // Example: 1500 points shows "Você ganhou 1.500 pontos."
                    int pontos = ((RespostaSincronizarPontuacao) object).getPontos();
                    mostrarResultado("Parabéns!", "Você ganhou " + Util.formatIntToDecimal(pontos) + " pontos.");
                } else {
                    // Any reply that is not a points result is cast here, so a type other than
                    // MensagemResposta would throw.
                    mostrarResultado("Alerta", ((MensagemResposta) object).getMensagem());
                }
            }

            @Override
            public void onConnectionError() {
                indicador.dismiss();
                mostrarResultado("Alerta", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.");
            }
        };

        FidelizacaoService service = new FidelizacaoService(new Handler());

        // The whole scanned text is sent as the url, not just the matched key.
        if (CHAVE_NFCE.matcher(codigo).find()) {
            SolicitacaoPontuacaoNFCe solicitacao = new SolicitacaoPontuacaoNFCe();
            // UsuarioManager must hold a user here; a null user throws before the request is sent.
            solicitacao.setIdUsuario(UsuarioManager.getUsuario().getId());
            solicitacao.setIdEstabelecimento(estabelecimento.getId());
            solicitacao.setUrl(codigo);
            service.solicitarPontuacaoNFCe(solicitacao, listener);
        } else {
            SolicitacaoPontuacao solicitacao = new SolicitacaoPontuacao();
            solicitacao.setIdUsuario(UsuarioManager.getUsuario().getId());
            solicitacao.setIdEstabelecimento(estabelecimento.getId());
            // The raw scanned text goes as the store's code, unchanged.
            solicitacao.setCodigo(codigo);
            service.solicitarPontuacao(solicitacao, listener);
        }
    }

    private void mostrarResultado(String titulo, String mensagem) {

        // Not cancellable, so OK is the only way to close it and every result ends by finishing
        // the screen.
        new AlertDialog.Builder(this)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).show();
    }
}
