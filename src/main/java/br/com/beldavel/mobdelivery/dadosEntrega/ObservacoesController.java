/*
 * Lets the user view and edit the free-text notes of the current order held by PedidoManager.
 * onCreate inflates the layout, looks up the views and then copies any stored notes into the
 * field. The save handler writes the field text back to that order and closes the screen, while
 * the close handler leaves the order untouched.
 */
package br.com.beldavel.mobdelivery.dadosEntrega;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.manager.PedidoManager;
import br.com.beldavel.mobdelivery.model.Pedido;
import br.com.beldavel.mobdelivery.util.Util;

public class ObservacoesController extends AppCompatActivity {

    private ImageButton btnFecharObservacoes, btnSalvarObservacao;
    private EditText edtObservacaoPedido;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.observacoes_controller);

        initComponentes();
        preencheCampos();
    }

    private void preencheCampos(){
        Pedido pedido = PedidoManager.getPedido();

        // Null or empty notes leave the field with whatever text the layout gives it.
        if( pedido.getObservacoes() != null && pedido.getObservacoes().length() > 0){
            edtObservacaoPedido.setText(pedido.getObservacoes());
        }
    }

    private void initComponentes() {
        btnFecharObservacoes = findViewById(R.id.btnFecharObservacoes);
        btnFecharObservacoes.setOnTouchListener(Util.imgPress());

        btnSalvarObservacao = findViewById(R.id.btnSalvarObservacao);
        btnSalvarObservacao.setOnTouchListener(Util.imgPress());

        edtObservacaoPedido = findViewById(R.id.edtObservacaoPedido);
        // Setting only the raw input class gives the keyboard a text type and a Done action.
        edtObservacaoPedido.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edtObservacaoPedido.setRawInputType(InputType.TYPE_CLASS_TEXT);

    }

    /**
     * Exits without writing, so edits typed in the field are discarded.
     */
    public void fecharObservacoes(View view){
        finish();
    }

    public void salvarObservacao(View view){

        // Empty text is stored too, so saving a cleared field erases any earlier notes.
        String observacao = edtObservacaoPedido.getText().toString();
        PedidoManager.getPedido().setObservacoes(observacao);

        finish();
    }
}
