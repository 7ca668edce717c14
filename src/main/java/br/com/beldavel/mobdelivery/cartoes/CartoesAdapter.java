/*
 * List adapter for the user's saved cards, working in one of two modes chosen by fromDadosEntrega.
 * Each row decrypts its card for display. In picking mode a tap offers to select or edit the card,
 * and selecting stores a re-encrypted card on PedidoManager's order and finishes the host
 * activity. Outside picking mode a tap opens the card's details, and the trash button deletes it
 * after confirmation from both this list and the logged user's card list.
 */
package br.com.beldavel.mobdelivery.cartoes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.manager.PedidoManager;
import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.model.Cartao;
import br.com.beldavel.mobdelivery.util.Util;
import br.com.beldavel.mobdelivery.webservice.util.RestUtil;

import java.util.List;

public class CartoesAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * This is the same list object the caller passes in, so removals made here are seen by the
	 * caller.
	 */
	private List<Cartao> itens;
	private Context context;
	private Activity activityContext;
	private boolean fromDadosEntrega;

	public CartoesAdapter(List<Cartao> itens, Context context, boolean fromDadosEntrega, Activity activityContext) {
		this.itens = itens;
		this.context = context;
		this.fromDadosEntrega = fromDadosEntrega;
		this.activityContext = activityContext;
	}

	@Override
	public int getCount() {
		return itens.size();
	}

	@Override
	public Object getItem(int index) {
		return itens.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Rows are recycled, so each view property below is set again for every position,
		// including the trash button's visibility.
		if (view == null) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.item_cartao, null);
		}

		// Each call decrypts the stored card; this decrypted copy is what is shown and what the
		// listeners below use.
		final Cartao cartao = RestUtil.descritografaCartao((Cartao) getItem(position));
		((TextView) view.findViewById(R.id.txtCartao)).setText(cartao.toString());

		ImageView imgCartao = ((ImageView) view.findViewById(R.id.imgCartao));
		// A card without bandeira hides the icon with INVISIBLE, which keeps its space in the row.
		if (cartao.getBandeira() != null && cartao.getBandeira().length() > 0) {
			imgCartao.setImageResource(Util.getImageFromBandeira(cartao));
			imgCartao.setVisibility(View.VISIBLE);
		} else {
			imgCartao.setVisibility(View.INVISIBLE);
		}

		(view.findViewById(R.id.abrirDetalhesCartao)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(cartao == null)
					return;
				
				if(fromDadosEntrega){
					final String[] opcoes = new String[] {"Selecionar Cartão", "Editar Cartão", "Cancelar"};
					
					new AlertDialog.Builder(context)
					.setTitle("Opções:").setItems(opcoes, new DialogInterface.OnClickListener() {	
						public void onClick(DialogInterface dialog, int which) {
							// The indexes follow opcoes: 0 selects, 1 edits, and the last one
							// (Cancel) closes without action.
							if(which == (opcoes.length-1))
								return;
							if(which == 0){
								selecionaCartao(cartao);
							} else if(which == 1){
								abreDetalhesCartao(cartao);
							}
							
						}
					}).show();
				} else {
					abreDetalhesCartao(cartao);
				}
				
				
			}
		});
		
		final ImageButton btnRemoverCartao = (ImageButton) view.findViewById(R.id.btnLixo);
		
		btnRemoverCartao.setVisibility(View.VISIBLE);
		
		// The trash button gets a listener only outside picking mode; in picking mode it is
		// hidden.
		if(!fromDadosEntrega){
			btnRemoverCartao.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(cartao == null)
						return;
					
					new AlertDialog.Builder(context).setTitle("Alerta")
					.setMessage("Você realmente deseja excluir este cartão?").setNeutralButton("Não", null).setPositiveButton("Sim", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {	
									// Removes by the position captured when the row was bound,
									// then removes from the user's list by equals, and redraws.
									itens.remove(position);

									UsuarioManager.getUsuario().getCartoes().remove(cartao);
									
									notifyDataSetChanged();
								}
							}).show();
				}
			});
		} else {
			btnRemoverCartao.setVisibility(View.INVISIBLE);
		}

		return view;
	}
	
	private void selecionaCartao(Cartao cartao){
		// The order gets the card encrypted again, while the rows only ever hold the decrypted
		// copy.
		Cartao cartaoEncry = RestUtil.criptografaCartao(cartao);
		PedidoManager.getPedido().setCartao(cartaoEncry);
		activityContext.finish();
	}
	
	private void abreDetalhesCartao(Cartao cartao){
		Intent intentDetalhesCartao = new Intent(this.context, DetalhesCartaoController.class);
		// The edit path passes the decrypted card as an extra, which needs Cartao to be
		// Serializable or Parcelable.
		intentDetalhesCartao.putExtra("cartao", cartao);
		context.startActivity(intentDetalhesCartao);
	}

}
