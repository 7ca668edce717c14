/*
 * Shows a user's orders in two tabs, pending and delivered, each loaded from the order service and
 * cached in its own list. onCreate reads the serialized user and an optional tab name from the
 * intent; without a user it shows an alert whose button closes the screen. Selecting a tab sets
 * the isPendentes flag, which decides which loader the refresh button calls and which mode and
 * empty-list message refreshListView uses. Each loader shows a progress indicator, calls the
 * service, and on success replaces that tab's cache and redraws the list. On a server message or a
 * connection failure it shows the refresh button instead.
 */
package br.com.beldavel.mobdelivery.statusPedidos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.model.Pedido;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.util.Util;
import br.com.beldavel.mobdelivery.webservice.model.FiltroUsuario;
import br.com.beldavel.mobdelivery.webservice.model.MensagemResposta;
import br.com.beldavel.mobdelivery.webservice.model.RespostaPedidos;
import br.com.beldavel.mobdelivery.webservice.resources.PedidoService;
import br.com.beldavel.mobdelivery.webservice.util.IndicadorProgresso;
import br.com.beldavel.mobdelivery.webservice.util.Service;

import java.util.ArrayList;
import java.util.List;

public class StatusPedidosController extends Activity{

	private ListView list;
	private Usuario usuario;
	private List<Pedido> pedidosPendentes;
	private List<Pedido> pedidosEntregues;
	private ImageView  barraPendente, barraEntregue;
	private boolean isPendentes;
	private ImageButton btnRefresh;
	private TextView txtPendentesEntregues;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.status_pedidos);

		pedidosPendentes = new ArrayList<Pedido>();
		pedidosEntregues = new ArrayList<Pedido>();

		// Must run before the tab methods below, which use the bars, the label and the list found
		// here.
		initComponentes();

		if(getIntent().hasExtra("usuario")){
			usuario = (Usuario) getIntent().getSerializableExtra("usuario");
			if(getIntent().hasExtra("aba")){
				// Any value of "aba" other than "entregues" opens the pending tab, as does a
				// missing one.
				if(getIntent().getStringExtra("aba").equals("entregues"))
					statusEntregue(null);
				else
					statusPendente(null);
			}
			else
				statusPendente(null);
		}else{
			new AlertDialog.Builder(this).setTitle("Alerta!").setMessage("Não foi possível carregar os pedidos no momento.").setNeutralButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).show();
		}

	}
	
	/**
	 * Refresh handler: unlike the tab methods it skips the cache and always asks the service again
	 * for the current tab.
	 */
	public void recuperarStatusPedidos(View v){
		if(isPendentes)
			carregaPendentes();
		else
			carregaEntregues();
	}

	public void statusPendente(View v){

		barraEntregue.setVisibility(View.INVISIBLE);
		barraPendente.setVisibility(View.VISIBLE);
		// Set before loading because refreshListView, run later from the service callback, reads
		// this flag to pick the adapter mode and the empty-list message.
		isPendentes = true;
		txtPendentesEntregues.setText("Pendentes");
		
		// Only an empty cache causes a request, so a tab whose last answer held no orders asks the
		// server again each time it is opened, while a filled one is redrawn from memory.
		if(pedidosPendentes==null || pedidosPendentes.isEmpty())
			carregaPendentes();
		else
			refreshListView(pedidosPendentes);
	}

	public void statusEntregue(View v){

		barraEntregue.setVisibility(View.VISIBLE);
		barraPendente.setVisibility(View.INVISIBLE);
		isPendentes = false;
		txtPendentesEntregues.setText("Entregues");
		
		if(pedidosEntregues==null || pedidosEntregues.isEmpty())
			carregaEntregues();
		else
			refreshListView(pedidosEntregues);
	}

	private void carregaPendentes() {
		final IndicadorProgresso indicador = new IndicadorProgresso(this, "Carregando");
		indicador.show();

		FiltroUsuario filtro = new FiltroUsuario(usuario.getId(), false);
		PedidoService serv = new PedidoService(new Handler());
		serv.pendentes(filtro, new Service.ServiceListener() {
			@Override
			public void onSucess(Object o) {
				indicador.dismiss();
				if(o instanceof RespostaPedidos){
					pedidosPendentes = ((RespostaPedidos) o).getPedidos();
					refreshListView(pedidosPendentes);
				}else if(o instanceof MensagemResposta){
					Util.alerta("Alerta", ((MensagemResposta) o).getMensagem(), StatusPedidosController.this);
					// The refresh button is only ever made visible in this class, so once shown it
					// stays.
					btnRefresh.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onConnectionError() {
				indicador.dismiss();
				btnRefresh.setVisibility(View.VISIBLE);
				// An empty adapter clears whatever orders were on screen, possibly the other
				// tab's, while the cached lists keep their contents.
				refreshListView(new ArrayList<Pedido>());
				Util.alerta("Alerta", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", StatusPedidosController.this);
			}
		});
	}

	/**
	 * Same flow as carregaPendentes, but against the delivered-orders call and cache.
	 */
	private void carregaEntregues() {
		final IndicadorProgresso indicador = new IndicadorProgresso(this, "Carregando");
		indicador.show();

		FiltroUsuario filtro = new FiltroUsuario(usuario.getId(), false);
		PedidoService serv = new PedidoService(new Handler());
		serv.entregues(filtro, new Service.ServiceListener() {
			
			@Override
			public void onSucess(Object o) {
				indicador.dismiss();
				if(o instanceof RespostaPedidos){
					pedidosEntregues = ((RespostaPedidos) o).getPedidos();
					refreshListView(pedidosEntregues);
				}else if(o instanceof MensagemResposta){
					Util.alerta("Alerta", ((MensagemResposta) o).getMensagem(), StatusPedidosController.this);
					btnRefresh.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onConnectionError() {
				indicador.dismiss();
				btnRefresh.setVisibility(View.VISIBLE);
				refreshListView(new ArrayList<Pedido>());
				Util.alerta("Alerta", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", StatusPedidosController.this);
			}
		});
	}
	
	private void refreshListView(List<Pedido> pedidos){
		// A null list keeps the current adapter and shows an alert; an empty but non-null list
		// gets an empty adapter with no alert.
		if(pedidos!=null){
			StatusPedidoAdapter adapter = new StatusPedidoAdapter(pedidos, this, isPendentes);
			list.setAdapter(adapter);
		}
		else{
			if(isPendentes)
				Util.alerta("Alerta", "Nenhum pedido pendente", this);
			else
				Util.alerta("Alerta", "Nenhum pedido entregue", this);
		}
	}

	public void fecharStatus(View v){
		finish();
	}
	
	private void initComponentes() {
		Util.onClickShadow((ImageButton) findViewById(R.id.btnFechar));
		btnRefresh = (ImageButton) findViewById(R.id.btn_refresh_statuspedidos);
		Util.onClickShadow(btnRefresh);
		txtPendentesEntregues = (TextView) findViewById(R.id.textPendentesEntregues);
		barraPendente = (ImageView) findViewById(R.id.barraPendente);
		barraEntregue = (ImageView) findViewById(R.id.barraEntregue);
		list = (ListView) findViewById(R.id.listStatusPedidos);
	}
}
