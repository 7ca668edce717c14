/*
 * Screen listing the logged user's cards, in plain mode or in picking mode when it is opened with
 * the fromDadosEntrega extra. onResume copies UsuarioManager's cards into a fresh list and hands
 * it to CartoesAdapter, which edits that list in place. onDestroy writes the list back to the
 * user. Leaving asks for confirmation only in picking mode.
 */
package br.com.beldavel.mobdelivery.cartoes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.dao.UsuarioDAO;
import br.com.beldavel.mobdelivery.manager.PedidoManager;
import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.model.Cartao;
import br.com.beldavel.mobdelivery.util.Util;

import java.util.ArrayList;
import java.util.List;

public class CartoesController extends Activity {

	private ListView list;

	private List<Cartao> cartoes;

	/**
	 * Set by the presence of the extra, whatever its value.
	 */
	private boolean fromDadosEntrega;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cartoes);

		if (getIntent().hasExtra("fromDadosEntrega"))
			fromDadosEntrega = true;

		initComponentes();
	}

	@Override
	protected void onResume() {
		// A fresh copy is made on each resume, so changes made to the user's cards while this
		// screen was in the background are shown.
		cartoes = new ArrayList<Cartao>(UsuarioManager.getUsuario().getCartoes());
		
		// With no cards the list keeps whatever adapter it already had, and no alert is shown.
		if (list != null && cartoes.size() > 0)
			refreshListView();

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The adapter deletes from this same list, so the deletions made on screen are what gets
		// written back.
		UsuarioManager.getUsuario().setCartoes(cartoes);
		
		// Only in picking mode is the user saved through UsuarioDAO and set again as the order
		// client. The stored user is deleted first, as the other screens do, so that cards
		// deleted here or in an earlier visit don't come back.
		if (fromDadosEntrega) {
			new UsuarioDAO().deleteCascade(UsuarioManager.getUsuario(), this);
			new UsuarioDAO().createOrUpdate(UsuarioManager.getUsuario(), this);
			PedidoManager.getPedido().setCliente(UsuarioManager.getUsuario());
		}

		super.onDestroy();
	}

	public void abreDetalhesCartao(View v) {
		Intent intentDetalhesCartao = new Intent(this, DetalhesCartaoController.class);
		// Opened with no card extra, unlike the adapter's edit path.
		startActivity(intentDetalhesCartao);

	}

	public void informacoesCartao(View v) {
		// Information dialog whose single button does nothing beyond dismissing it.
		new AlertDialog.Builder(this)
		.setTitle("Informações")
		.setMessage("Os cartões serão salvos somente no aparelho e estão protegidos por criptografia.")
		.setPositiveButton("Entendi", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	private void refreshListView() {
		if (cartoes != null && !cartoes.isEmpty()) {
			// The activity is both context and host, so picking a card finishes this screen.
			list.setAdapter(new CartoesAdapter(cartoes, this, fromDadosEntrega, this));

		} else {
			Util.alerta("Alerta!", "Você não possui nenhum cartão.", this);
		}
	}

	private void initComponentes() {
		Util.onClickShadow((ImageButton) findViewById(R.id.btnVoltarCartao));
		Util.onClickShadow((ImageButton) findViewById(R.id.btnCadastrarCartao));
		Util.onClickShadow((ImageButton) findViewById(R.id.btnInformacoes));
		list = (ListView) findViewById(R.id.listCartao);
	}

	@Override
	public void onBackPressed() {
		// System back and the on-screen back button share this path.
		confirmDialogFecharTela();
	}
	
	public void voltarCadastroCartao(View v) {
		confirmDialogFecharTela();
	}
	
	private void confirmDialogFecharTela() {
		// Outside picking mode the screen closes at once.
		if(fromDadosEntrega){
			new AlertDialog.Builder(this).setTitle("Alerta")
			.setMessage("Deseja fechar sem selecionar nenhum cartão?")
			.setNeutralButton("Não", null).setPositiveButton("Sim", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();				
				}
			}).show();
		} else {
			finish();
		}
	}

}
