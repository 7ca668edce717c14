/*
 * Shows the pickup token of a redeemed prize, received as the retirada intent extra, with a button
 * that closes the screen.
 */
package br.com.beldavel.mobdelivery.meuspontos;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.model.Retirada;
import br.com.beldavel.mobdelivery.util.Util;

public class ParabensRetiradaController extends AppCompatActivity {

    private ImageButton btnFecharParabensRetirada;

    private TextView txtTokenRetirada;

    private Retirada retirada;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parabens_retirada_controller);

        // initComponentes must run after this, because it reads retirada to show the token.
        // Without the extra, retirada stays null.
        if (getIntent().hasExtra("retirada")) {
            retirada = (Retirada) getIntent().getSerializableExtra("retirada");
        }

        initComponentes();
    }

    private void initComponentes(){

        txtTokenRetirada = findViewById(R.id.txtTokenRetirada);
        txtTokenRetirada.setText(retirada.getToken());

        btnFecharParabensRetirada = findViewById(R.id.btnFecharParabensRetirada);
        Util.onClickShadow(btnFecharParabensRetirada);
    }

    /**
     * Takes a View so it can act as a click handler. Finishing returns the user to the points
     * screen.
     */
    public void fecharParabensRetirada(View view){

        finish();
    }
}
