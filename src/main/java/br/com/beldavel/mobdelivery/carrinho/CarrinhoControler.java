/*
 * Shows the order items held by PedidoManager with their total in reais, and controls the move to
 * the delivery-data screen. onResume reloads the stored user and the order items and, when an
 * intent extra asks for it, fetches current item prices from the server. abreDadosEntrega runs a
 * chain of checks. Any check that needs another screen starts that screen for a result and
 * returns, and onActivityResult calls abreDadosEntrega again so the checks rerun from the top.
 * Item rows report total changes back through onTotalPedidoChanged.
 */
package br.com.beldavel.mobdelivery.carrinho;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.dadosEntrega.DadosEntregaV2Controller;
import br.com.beldavel.mobdelivery.dao.UsuarioDAO;
import br.com.beldavel.mobdelivery.login.LoginController;
import br.com.beldavel.mobdelivery.manager.ActivityManagerPedido;
import br.com.beldavel.mobdelivery.manager.PedidoManager;
import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.manager.ValidacaoNumeroActivityManager;
import br.com.beldavel.mobdelivery.model.Estabelecimento;
import br.com.beldavel.mobdelivery.model.ItemPedido;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.util.Moeda;
import br.com.beldavel.mobdelivery.util.Util;
import br.com.beldavel.mobdelivery.verificacaonumero.VerificacaoCpfController;
import br.com.beldavel.mobdelivery.verificacaonumero.VerificacaoNumeroP1Controller;
import br.com.beldavel.mobdelivery.webservice.model.ConsultaValorItem;
import br.com.beldavel.mobdelivery.webservice.resources.PedidoService;
import br.com.beldavel.mobdelivery.webservice.util.IndicadorProgresso;
import br.com.beldavel.mobdelivery.webservice.util.Service;

import java.util.List;

public class CarrinhoControler extends Activity implements OnTotalPedidoChanged.OnTotalPedidoChangedListener {
	/**
	 * Read from PedidoManager's order on each resume and after a price update; a null or empty
	 * list leaves the list view and total label as they were.
	 */
	private List<ItemPedido> itensPedido;
	
	//Componentes
	private TextView txtNomeItem, txtValor;
	private ListView list;
	private RelativeLayout relativeBloquear,relativeFazerPedido;
	private ImageButton btnFazerPedido;
	
	private Estabelecimento estabelecimento;
	private Usuario usuarioLogado;
	
	/**
	 * True when the intent carries the fromStatusPedido extra, whatever its value; it disables
	 * ordering and is passed to each adapter built.
	 */
	private boolean fromStatusPedido;
    
    /**
     * These request codes tell apart the three screens whose OK result sends control back into
     * abreDadosEntrega.
     */
    private final int REQUEST_CODE_FAZER_PEDIDO = 1;
	private final int REQUEST_VERIFICAR_NUMERO = 2;
	private final int REQUEST_VERIFICAR_CPF = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carrinho);
		
		initComponentes();
		
		if(getIntent().hasExtra("fromStatusPedido")){
			fromStatusPedido = true;
			bloqueiaEdicao();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//Trata a situacao do pedido
		usuarioLogado = new UsuarioDAO().findUsuario(CarrinhoControler.this);
		
		itensPedido = PedidoManager.getPedido().getItens();
		if(itensPedido != null){
			this.itensPedido = PedidoManager.getPedido().getItens();
			// An empty order skips the refresh, so refreshListView's empty-cart alert is not
			// raised on resume.
			if(itensPedido != null && !itensPedido.isEmpty()){
				refreshListView();
				atualizaTotalPedido();
			}
		}
		
		// onAtualizaValorItens sets this extra to false, so prices are fetched once rather than on
		// every later resume.
		if (getIntent().hasExtra("atualizarValores")) {
			if(getIntent().getBooleanExtra("atualizarValores", false)){
				atualizarValoresPedido(PedidoManager.getPedido().getItens());
			}
        }
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// While registered, ActivityManagerPedido holds this screen; onDestroy clears the
		// reference.
		ActivityManagerPedido.setCarrinhoController(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ActivityManagerPedido.setCarrinhoController(null);
	}

	//Abre a tela de selecao da modalidade de entrega
	public void abreDadosEntrega(View v){
		// Read from storage on each tap; when no user is stored, the login screen opens and its
		// authorised result reruns this method.
		Usuario user = new UsuarioDAO().findUsuario(CarrinhoControler.this);
		if(user != null){
			if(itensPedido != null && !itensPedido.isEmpty()){
				if(!possuiItensInativos()){
					
					Estabelecimento estabelecimento = PedidoManager.getPedido().getEstabelecimento();
					
					// A null flag counts as verification off; when it is on and the number is
					// unverified, the number screen opens and its OK result reruns this method.
					if (estabelecimento.getHabilitarVerificacaoNumero()!=null && estabelecimento.getHabilitarVerificacaoNumero() && !UsuarioManager.isNumeroVerificado(this)) {
						ValidacaoNumeroActivityManager.setSalvarAoVerificar(true);
						Intent verificacao = new Intent(this, VerificacaoNumeroP1Controller.class);
						verificacao.putExtra("retornarNumeroNovo", true);
		                startActivityForResult(verificacao, REQUEST_VERIFICAR_NUMERO);
		                return;
					}
					
					// A missing or empty CPF opens the CPF screen for a result; OK reruns this
					// method from the first check.
					if(!verificarCpfUsuario(user)){
						Intent verificacaoCpf = new Intent(this, VerificacaoCpfController.class);
						verificacaoCpf.putExtra("needsResult", true);
						startActivityForResult(verificacaoCpf, REQUEST_VERIFICAR_CPF);                
	                    return;
					}
					
					// Example: a total of 25.00 against a minimum of 30.00 shows the alert with
					// 30.00 formatted as reais; 30.00 or more sets the user as the order's client
					// and opens the delivery screen.
					if(PedidoManager.getPedido().getValorTotal() >= estabelecimento.getValorMinimo()){
						PedidoManager.getPedido().setCliente(user);
						Intent intent = new Intent(this, DadosEntregaV2Controller.class);
						intent.putExtra("usuario", user);
						startActivity(intent);					
					} else {
						Util.alerta("Alerta",
								"O valor mínimo para efetuar um pedido é "
										+ Moeda.mascaraDinheiro(estabelecimento.getValorMinimo(), Moeda.DINHEIRO_REAL), CarrinhoControler.this);
					}
					
				} else {
					Util.alerta("Alerta", "Existem itens inativos no pedido. É necessário removê-los para continuar.", CarrinhoControler.this);
				}
			} else {
				Util.alerta("Alerta", "É necessário pelo menos um item para efetuar o pedido.", this);
			}
		} else {
			Intent intent = new Intent(this, LoginController.class);
			intent.putExtra("fromRequiredLogin", true);
            startActivityForResult(intent, REQUEST_CODE_FAZER_PEDIDO);
            return;
		}
		
	}
	
	private boolean verificarCpfUsuario(Usuario user) {
		return (user.getCpf() != null && user.getCpf().length() > 0);
	}

	/**
	 * Scans the order held by PedidoManager rather than the itensPedido field; an item counts as
	 * inactive when its pizza or product is present and isSituacao is false.
	 */
	private boolean possuiItensInativos(){
		for (ItemPedido item : PedidoManager.getPedido().getItens()) {
			if(item.getPizza() != null && !item.getPizza().isSituacao())
				return true;
			if(item.getProduto() != null && !item.getProduto().isSituacao())
				return true;
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results other than OK are ignored, so backing out of a check leaves the cart open with
		// nothing else done.
		if (requestCode == REQUEST_VERIFICAR_NUMERO && resultCode == RESULT_OK) {
			abreDadosEntrega(null);
		} else if(requestCode == REQUEST_CODE_FAZER_PEDIDO && resultCode == RESULT_OK){
			// Login only counts when the result carries loginAutorizado set to true.
			if(data.hasExtra("loginAutorizado")
					&& data.getBooleanExtra("loginAutorizado", false)){
				abreDadosEntrega(null);
			}
		} else if(requestCode == REQUEST_VERIFICAR_CPF && resultCode == RESULT_OK){
			abreDadosEntrega(null);
		} 
		
	}
	
	private void refreshListView(){
		if(itensPedido != null && !itensPedido.isEmpty()){
			// The adapter gets this activity as its total listener, so a change in a row updates
			// the label through onTotalPedidoChanged; the Handler is created on the UI thread.
			list.setAdapter(new CarrinhoAdapter(itensPedido, this, new Handler(), this, fromStatusPedido));
		} else {
			Util.alerta("Alerta!", "Nennhum há nenhum item.", this);
		}
	}
	
	
	private void atualizaTotalPedido(){
		txtValor.setText(Moeda.mascaraDinheiro(PedidoManager.calculaTotalPedido(), Moeda.DINHEIRO_REAL));
	}
	
	private void atualizarValoresPedido(List<ItemPedido> itens) {
		// The indicator is dismissed in both callbacks before the result is handled.
		final IndicadorProgresso indicador = new IndicadorProgresso(CarrinhoControler.this, "Atualizando Valores");
        indicador.show();

        ConsultaValorItem c = new ConsultaValorItem(itens);
        PedidoService ps = new PedidoService(new Handler());
        ps.atualizarValorItens(c, new Service.ServiceListener() {
			
			@Override
			public void onSucess(Object object) {
				indicador.dismiss();
    			// A null result leaves items and prices as they were; otherwise it is cast to
    			// ConsultaValorItem.
    			if (object != null) {
    				onAtualizaValorItens(((ConsultaValorItem) object).getItens());
				}
			}
			
			@Override
			public void onConnectionError() {
				indicador.dismiss();
				Util.alerta("Alerta", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", CarrinhoControler.this);
			}
		});
	}
	
	private void onAtualizaValorItens(List<ItemPedido> itensAtualizados) {
		// The server's items replace the order's list, and the field is pointed at that new list.
		PedidoManager.getPedido().setItens(itensAtualizados);
		itensPedido = PedidoManager.getPedido().getItens();
		
		// Clearing the flag on this activity's own intent keeps onResume from fetching again.
		getIntent().putExtra("atualizarValores", false);
		
		if (PedidoManager.getPedido().getItens() != null && !PedidoManager.getPedido().getItens().isEmpty()) {
			refreshListView();
			atualizaTotalPedido();
		}
	}
	
	public void fecharCarrinho(View view){
		finish();
	}
	
	private void bloqueiaEdicao(){		
		// Both the button and its container are disabled, so a status view can't start a new
		// order.
		btnFazerPedido.setEnabled(false);
		relativeFazerPedido.setEnabled(false);
	}

	private void initComponentes() {
		btnFazerPedido = (ImageButton) findViewById(R.id.btnFazerPedido);
		Util.onClickShadow(btnFazerPedido);
		Util.onClickShadow((ImageButton)findViewById(R.id.btnFecharCarrinho));
		txtValor = (TextView) findViewById(R.id.totalPedidoCarrinho);
		list = (ListView) findViewById(R.id.listCarrinho);
		relativeFazerPedido = (RelativeLayout) findViewById(R.id.relativeFazerPedido);
	}

	@Override
	public void onTotalPedidoChanged() {
		atualizaTotalPedido();
	}
}
