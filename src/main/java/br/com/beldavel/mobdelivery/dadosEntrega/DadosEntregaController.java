/*
 * Runs the checkout step where the customer chooses delivery or pickup and a payment method, then
 * confirms the order. Each choice is written straight into the shared order returned by
 * PedidoManager.getPedido(). Showing an address calls atualizarTotaisPedido; when the store uses
 * delivery areas, it looks up the address coordinate asynchronously and passes it to
 * onObtemCoordenadaEndereco, which sets the delivery fee, the out-of-range flag and the totals.
 * Confirming runs validaCampos and stores the security code on the card. When the store's loyalty
 * settings allow it, confirming first fetches the user's points and may pass through the discount
 * screen, whose result comes back into abreAprovacao; mostrouTelaDesconto keeps that detour from
 * repeating before StatusPagamentoController opens.
 */
package br.com.beldavel.mobdelivery.dadosEntrega;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.cartoes.CartoesController;
import br.com.beldavel.mobdelivery.cupom.CuponsController;
import br.com.beldavel.mobdelivery.dao.UsuarioDAO;
import br.com.beldavel.mobdelivery.endereco.EnderecosController;
import br.com.beldavel.mobdelivery.manager.ActivityManagerPedido;
import br.com.beldavel.mobdelivery.manager.PedidoManager;
import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.model.AreaEntrega;
import br.com.beldavel.mobdelivery.model.Cartao;
import br.com.beldavel.mobdelivery.model.Endereco;
import br.com.beldavel.mobdelivery.model.Estabelecimento;
import br.com.beldavel.mobdelivery.model.Pedido;
import br.com.beldavel.mobdelivery.model.Premio;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.statusPagamento.StatusPagamentoController;
import br.com.beldavel.mobdelivery.statusPedidos.DescontoController;
import br.com.beldavel.mobdelivery.util.Moeda;
import br.com.beldavel.mobdelivery.util.Util;
import br.com.beldavel.mobdelivery.util.area.AreaUtil;
import br.com.beldavel.mobdelivery.util.area.Coordenada;
import br.com.beldavel.mobdelivery.webservice.model.FiltroUsuarioEstabelecimento;
import br.com.beldavel.mobdelivery.webservice.model.MensagemResposta;
import br.com.beldavel.mobdelivery.webservice.model.RespostaPontuacaoUsuario;
import br.com.beldavel.mobdelivery.webservice.resources.FidelizacaoService;
import br.com.beldavel.mobdelivery.webservice.resources.MapaService;
import br.com.beldavel.mobdelivery.webservice.util.IndicadorProgresso;
import br.com.beldavel.mobdelivery.webservice.util.RestUtil;
import br.com.beldavel.mobdelivery.webservice.util.Service;

import java.util.ArrayList;
import java.util.List;

public class DadosEntregaController extends Activity{
	/**
	 * Taken from the "usuario" intent extra in onCreate and left null when that extra is absent;
	 * it is published to UsuarioManager before the card or address screens open.
	 */
	private Usuario usuario;

	private ImageView addCartao, arrowCartao, addEndereco, arrowEndereco, avistaOpaco, cartaoOpaco, barraVista, barraCartao;
	private ImageButton imgAvistaFormas, imgCartaoFormas, btnAbrirCupons, imgAbrirEndereco, imgBtnFinalizar, btnPrecisaTroco;
	private RelativeLayout relativeCreditoDebito, relativePrecisaTroco, relativeCamposCartao, relativeDetalhePreco;
	private ConstraintLayout clPagarEntrega;
	private CheckedTextView checkRetiradaLocal;
	private AppCompatRadioButton rbPagarEmCasaDinheiro, rbPagarEmCasaCartao;
	private ScrollView scroll;
	private CheckBox checkCredito,checkDebito;

	private TextView txtEndereco, txtCartaoCredito, editCampoSeguranca, txtTotalItens, txtTaxaEntrega, txtTotalPedido;
	private ImageView imgCartaoCredito;

	/**
	 * True while the card tab is selected. Both recuperaCartao and validaCampos read it to decide
	 * whether a card is required.
	 */
	private boolean pagamentoCartao;
	/**
	 * Set only by the coordinate lookup in atualizarTotaisPedido, with true on a connection error
	 * and false on success. retirarNoLocal clears it, and validaCampos blocks confirmation while
	 * it is set.
	 */
	private boolean enderecoInvalido;
	/**
	 * Set by onObtemCoordenadaEndereco when no delivery area contains the address coordinate, and
	 * cleared by retirarNoLocal; validaCampos checks it before anything else.
	 */
	private boolean enderecoForaDoRaio;

	private final int REQUEST_CODE_DESCONTO = 1;
	/**
	 * Guards abreAprovacao so the points lookup and discount screen run once per confirmation. It
	 * is set when the lookup starts and cleared again on a failed lookup, an error message or a
	 * cancelled discount screen.
	 */
	private boolean mostrouTelaDesconto;
	/**
	 * The points from the last successful lookup; it is reset to 0 when the lookup fails.
	 */
	private int pontosUsuario;

	@SuppressWarnings("unchecked")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dados_entrega);

		if(getIntent().hasExtra("usuario")){
			usuario = (Usuario) getIntent().getSerializableExtra("usuario");
		}

		initComponentes();
		// The screen always opens in cash mode, which also removes any card left on the shared
		// order from an earlier visit.
		formasPagamentoVista(null);

		mostrouTelaDesconto = false;
	}

	@Override
	protected void onResume(){
		super.onResume();
		// This refreshes on every return to the screen. Picks made on the address or card screens
		// show up here without a restart, and the address check and totals are recomputed each
		// time.
		this.recuperaEndereco();
		this.recuperaCartao();
	}

	@Override
	protected void onStart(){
		super.onStart();
		// The activity stays registered with ActivityManagerPedido from onStart until onDestroy,
		// not just while it is visible.
		ActivityManagerPedido.setDadosEntregaController(this);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Clearing the registration keeps the manager from holding on to this activity once it is
		// destroyed.
		ActivityManagerPedido.setDadosEntregaController(null);
	}

	public void formasPagamentoCartao(View v){
		// The flag must be set before recuperaCartao runs, because that method only picks a
		// default card when pagamentoCartao is true.
		pagamentoCartao = true;
		this.recuperaCartao();
		imgCartaoFormas.setVisibility(View.VISIBLE);
		avistaOpaco.setVisibility(View.VISIBLE);
		imgAvistaFormas.setVisibility(View.INVISIBLE);
		cartaoOpaco.setVisibility(View.INVISIBLE);
		barraCartao.setVisibility(View.VISIBLE);
		barraVista.setVisibility(View.INVISIBLE);
		relativeCamposCartao.setVisibility(View.VISIBLE);
		clPagarEntrega.setVisibility(View.GONE);
		relativePrecisaTroco.setVisibility(View.GONE);
		// Any observations text on the order is emptied when switching to card payment.
		PedidoManager.getPedido().setObservacoes("");
		opcaoCredito(null);//ao inves de dar click pelo layout, chamo o metodo diretamente
	}

	public void formasPagamentoVista(View v){
		// Removing the card here means validaCampos and abreAprovacao treat the order as cash,
		// even if a card was chosen before.
		PedidoManager.getPedido().setCartao(null);
		pagamentoCartao = false;
		barraVista.setVisibility(View.VISIBLE);
		barraCartao.setVisibility(View.INVISIBLE);
		clPagarEntrega.setVisibility(View.VISIBLE);
		relativePrecisaTroco.setVisibility(View.INVISIBLE);
		imgAvistaFormas.setVisibility(View.VISIBLE);
		cartaoOpaco.setVisibility(View.VISIBLE);
		imgCartaoFormas.setVisibility(View.INVISIBLE);
		avistaOpaco.setVisibility(View.INVISIBLE);
		relativeCamposCartao.setVisibility(View.GONE);
		formaPagamentoEntregaDinheiro(null);//ao inves de dar click pelo layout, chamo o metodo diretamente
	}

	public void formaPagamentoEntregaDinheiro(View v){
		// The payment type is overwritten on every switch, so the order only carries the last
		// option picked: DINHEIRO, ENVIAR_MAQUININHA, CREDITO or DEBITO.
		PedidoManager.getPedido().setTipoPagamento("DINHEIRO");
		rbPagarEmCasaDinheiro.setChecked(true);
		rbPagarEmCasaCartao.setChecked(false);
		// The need-change panel shows only for cash on delivery; the card-machine option hides it
		// again.
		relativePrecisaTroco.setVisibility(View.VISIBLE);
	}

	public void formaPagamentoEntregaMaquininha(View v){
		PedidoManager.getPedido().setTipoPagamento("ENVIAR_MAQUININHA");
		rbPagarEmCasaDinheiro.setChecked(false);
		rbPagarEmCasaCartao.setChecked(true);
		relativePrecisaTroco.setVisibility(View.INVISIBLE);
	}

	private void recuperaEndereco(){
		// With pickup checked, the address views are left as retirarNoLocal set them, but the
		// totals below are still recomputed.
		if(!checkRetiradaLocal.isChecked()){
			if(PedidoManager.getPedido().getEnderecoEntrega() != null){
				txtEndereco.setText(PedidoManager.getPedido().getEnderecoEntrega().toString());
				arrowEndereco.setVisibility(View.VISIBLE);
				addEndereco.setVisibility(View.INVISIBLE);
				// The price breakdown only appears for stores that charge per delivery area;
				// otherwise onObtemCoordenadaEndereco hides it.
				if(PedidoManager.getPedido().getEstabelecimento().getCadastrarAreasEntrega()){
					relativeDetalhePreco.setVisibility(View.VISIBLE);
				}
			}
			else{
				txtEndereco.setText("Adicionar");
				arrowEndereco.setVisibility(View.INVISIBLE);
				addEndereco.setVisibility(View.VISIBLE);
				relativeDetalhePreco.setVisibility(View.GONE);
			}
		}
		// This starts the address check and fee calculation, which may run asynchronously and show
		// a progress dialog.
		this.atualizarTotaisPedido();
	}

	public void retirarNoLocal(View v){
		// Both flags are reset first so an address that failed its earlier check does not block a
		// pickup order. Going back to delivery re-checks the address through recuperaEndereco,
		// which may set them again.
		enderecoForaDoRaio = false;
		enderecoInvalido = false;
		if(checkRetiradaLocal.isChecked()){
			checkRetiradaLocal.setChecked(false);
			imgAbrirEndereco.setVisibility(View.VISIBLE);
			recuperaEndereco();
			// The user's address list is copied into a new list only to test whether it is empty.
			if(!new ArrayList<>(usuario.getEnderecos()).isEmpty() && PedidoManager.getPedido().getEstabelecimento().getCadastrarAreasEntrega()){
				relativeDetalhePreco.setVisibility(View.VISIBLE);
			}
		}
		else{
			checkRetiradaLocal.setChecked(true);
			// Pickup removes the delivery address from the order, so the fee calculation sees no
			// address and charges nothing.
			PedidoManager.getPedido().setEnderecoEntrega(null);
			txtEndereco.setText("Retirada no local");
			arrowEndereco.setVisibility(View.INVISIBLE);
			addEndereco.setVisibility(View.INVISIBLE);
			imgAbrirEndereco.setVisibility(View.INVISIBLE);
			relativeDetalhePreco.setVisibility(View.GONE);
			this.atualizarTotaisPedido();
		}
	}

	public void abrirCupons(View v){
		// This uses the user stored by UsuarioDAO, not the usuario field; when none is found the
		// tap does nothing.
		Usuario usuario = new UsuarioDAO().findUsuario(this);
		if(usuario != null){
			startActivity(new Intent(this, CuponsController.class));
		}
	}

	private void recuperaCartao(){
		// An existing card on the order is shown in either payment mode. It is passed through
		// RestUtil.descritografaCartao before its text and brand image are used.
		if(PedidoManager.getPedido().getCartao() != null){
			Cartao cartao = RestUtil.descritografaCartao(PedidoManager.getPedido().getCartao());
			txtCartaoCredito.setText(cartao.toString());
			imgCartaoCredito.setImageResource(Util.getImageFromBandeira(cartao));
		}
		else if(pagamentoCartao){
			// With no card chosen yet in card mode, the client's first saved card becomes the
			// default. For example, saved cards [A, B] make A the order's card.
			List<Cartao> cartoes = new ArrayList<Cartao>(PedidoManager.getPedido().getCliente().getCartoes());
			if(!cartoes.isEmpty()){
				PedidoManager.getPedido().setCartao(cartoes.get(0));
				Cartao cartao = RestUtil.descritografaCartao(cartoes.get(0));
				addCartao.setVisibility(View.INVISIBLE);
				arrowCartao.setVisibility(View.VISIBLE);
				txtCartaoCredito.setText(cartao.toString());
				imgCartaoCredito.setImageResource(Util.getImageFromBandeira(cartao));
			}
			else{
				txtCartaoCredito.setText("Adicionar");
				arrowCartao.setVisibility(View.INVISIBLE);
				addCartao.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure shows an alert. Out of range comes
	 * first, then an invalid address, a missing delivery address unless pickup is checked, and
	 * then, in card mode only, a missing card and a security code that is not exactly 3
	 * characters. For example, "12" or "1234" is rejected.
	 */
	private boolean validaCampos(){
		if(enderecoForaDoRaio){
			Util.alerta("Alerta", "O endereço informado está fora da área de entrega do estabelecimento.", this);
			return false;
		}
		else if(enderecoInvalido){
			Util.alerta("Alerta", "Endereço inválido. Verifique se o endereço de entrega foi cadastrado corretamente.", this);
			return false;
		}
		else if(!checkRetiradaLocal.isChecked() && PedidoManager.getPedido().getEnderecoEntrega() == null){
			Util.alerta("Alerta", "Você precisa selecionar o endereço de entrega.", this);
			return false;
		}
		else if(pagamentoCartao){
			if(PedidoManager.getPedido().getCartao() == null){
				Util.alerta("Alerta", "Você precisa selecionar o cartão para o pagamento.", this);
				return false;
			}
			else if(editCampoSeguranca.getText().length() != 3){
				Util.alerta("Alerta", "Código de segurança inválido!", this);
				return false;
			}
			else{
				return true;
			}
		}
		else{
			return true;
		}
	}

	public void adicionarCartao(View v){
		Intent intent = new Intent(this, CartoesController.class);
		UsuarioManager.setUsuario(usuario);
		// The fromDadosEntrega extra tells the card screen it was opened from checkout; the
		// address screen gets the same flag below.
		intent.putExtra("fromDadosEntrega", true);
		startActivity(intent);
	}

	public void adicionarEndereco(View v){
		Intent intent = new Intent(this, EnderecosController.class);
		UsuarioManager.setUsuario(usuario);
		intent.putExtra("fromDadosEntrega", true);
		startActivity(intent);
	}

	public void abreAprovacao(View v){
		if(validaCampos()){
			// The typed security code is added to a decoded copy of the card, which is then passed
			// through RestUtil.criptografaCartao and stored back on the order. On a second pass
			// after the discount screen, the same code is applied again.
			if(PedidoManager.getPedido().getCartao() != null){
				Cartao cartao = RestUtil.descritografaCartao(PedidoManager.getPedido().getCartao());
				cartao.setCodigoSeguranca(editCampoSeguranca.getText().toString());
				PedidoManager.getPedido().setCartao(RestUtil.criptografaCartao(cartao));
			}

			// Since && binds tighter than ||, this is true when the loyalty module is active and
			// either points discount or prize redemption is enabled.
			boolean modificarAbertura = PedidoManager.getPedido().getEstabelecimento().isDescontoPorPontuacaoHabilitado() &&
					PedidoManager.getPedido().getEstabelecimento().isModuloFidelizacaoAtivo() ||
					PedidoManager.getPedido().getEstabelecimento().isRetiradaPremiosNoPedido() &&
							PedidoManager.getPedido().getEstabelecimento().isModuloFidelizacaoAtivo();

			// Se não mostrou ainda a tela de desconto, chamar a tela de desconto
			if(modificarAbertura && !mostrouTelaDesconto) {
				abrirTelaDesconto();
				return;
			} else {
				// Caso contrario, abrir a tela de aceite do pedido!
				startActivity(new Intent(this, StatusPagamentoController.class));
			}
		}
	}

	/**
	 * The flag is set before any response arrives. When the points come back as zero,
	 * abreAprovacao is called again and skips the lookup.
	 */
	private void abrirTelaDesconto() {
		// The flag is set right after the request starts, not when it finishes. A failed request
		// clears it again, so the next tap on finish asks for the points once more.
		obterPontuacaoUsuario();
		mostrouTelaDesconto = true;
	}

	private void obterPontuacaoUsuario() {
		// The dialog stays open until one of the two callbacks dismisses it.
		final IndicadorProgresso indicador = new IndicadorProgresso(this, "Enviando pedido");
		indicador.show();

		FiltroUsuarioEstabelecimento filtro = new FiltroUsuarioEstabelecimento();
		// The lookup is keyed by the order's client and store ids.
		filtro.setIdUsuario(PedidoManager.getPedido().getCliente().getId());
		filtro.setIdEstabelecimento(PedidoManager.getPedido().getEstabelecimento().getId());

		FidelizacaoService fidelizacaoService = new FidelizacaoService(new Handler());
		fidelizacaoService.pontuacaoUsuario(filtro, new Service.ServiceListener() {
			@Override
			public void onSucess(Object object) {
				indicador.dismiss();
				// With points above zero, the discount screen opens for a result and the flow
				// continues in onActivityResult. With zero points, confirmation goes straight on
				// because the guard flag is already set.
				if (object instanceof RespostaPontuacaoUsuario) {
					RespostaPontuacaoUsuario resposta = (RespostaPontuacaoUsuario) object;
					pontosUsuario = resposta.getPontos();
					if (pontosUsuario > 0) {
						Intent intent = new Intent(DadosEntregaController.this, DescontoController.class);
						intent.putExtra("pontosUsuario", pontosUsuario);
						startActivityForResult(intent, REQUEST_CODE_DESCONTO);
					} else {
						abreAprovacao(null);
					}
				}

				// A server message instead of a score counts as a failure. The flag is cleared so
				// the next tap on finish retries the lookup.
				if (object instanceof MensagemResposta) {
					MensagemResposta resposta = (MensagemResposta) object;
					pontosUsuario = 0;
					mostrouTelaDesconto = false;
					Util.alerta("Alerta", resposta.getMensagem(), DadosEntregaController.this);
				}
			}

			@Override
			public void onConnectionError() {
				indicador.dismiss();
				// A connection failure resets the points and the guard, so confirming again
				// restarts the lookup.
				pontosUsuario = 0;
				mostrouTelaDesconto = false;
				Util.alerta("Alerta", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.",
						DadosEntregaController.this);
			}
		});
	}

	private void initComponentes(){
		// The finish button gets the shared click-shadow effect; the same view is also kept in
		// imgBtnFinalizar.
		ImageButton btnFinalizar = (ImageButton) findViewById(R.id.btnFinalizar);
		Util.onClickShadow(btnFinalizar);
		txtEndereco = (TextView) findViewById(R.id.txtEndereco);
		txtCartaoCredito = (TextView) findViewById(R.id.txtCartaoCredito);
		editCampoSeguranca = (TextView) findViewById(R.id.editCampoSeguranca);
		checkRetiradaLocal = (CheckedTextView) findViewById(R.id.checkLocal);
		// Touching the security code field scrolls the page to the bottom. Returning false lets
		// the touch still reach the field so it gains focus.
		editCampoSeguranca.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				scroll = (ScrollView) findViewById(R.id.scrollDadosEntrega);
				//Rolar até o final de scrollView
				scroll.fullScroll(View.FOCUS_DOWN);
				return false;
			}
		});

		imgCartaoFormas = (ImageButton) findViewById(R.id.btnCartao);
		cartaoOpaco = (ImageView) findViewById(R.id.cartaoOpaco);
		imgAvistaFormas = (ImageButton) findViewById(R.id.btnAvista);
		avistaOpaco = (ImageView) findViewById(R.id.avistaOpaco);
		barraVista = (ImageView) findViewById(R.id.linePagamentoVista);
		barraCartao = (ImageView) findViewById(R.id.linePagamentoCredito);

		imgCartaoCredito = (ImageView) findViewById(R.id.imgCartaoCredito);
		addEndereco = (ImageView) findViewById(R.id.addEndereco);
		addCartao = (ImageView) findViewById(R.id.addCartao);
		arrowCartao = (ImageView) findViewById(R.id.arrowCartao);
		arrowEndereco = (ImageView) findViewById(R.id.arrowEndereco);

		relativeCamposCartao = (RelativeLayout) findViewById(R.id.relativeCampoCartao);

		imgAbrirEndereco = (ImageButton) findViewById(R.id.imgAbrirEndereco);
		relativeDetalhePreco = (RelativeLayout)findViewById(R.id.relativeLayoutDetalheTotalPedido);
		txtTotalItens = (TextView)findViewById(R.id.txtTotalItens);
		txtTaxaEntrega = (TextView)findViewById(R.id.txtTaxaEntrega);
		txtTotalPedido = (TextView)findViewById(R.id.txtTotalPedido);
		imgBtnFinalizar = (ImageButton)findViewById(R.id.btnFinalizar);

		btnAbrirCupons =(ImageButton)findViewById(R.id.btnAbrirCupons);
		Util.onClickShadow(btnAbrirCupons);
		btnPrecisaTroco =(ImageButton)findViewById(R.id.btnPrecisaTroco);
		Util.onClickShadow(btnPrecisaTroco);

		relativePrecisaTroco = (RelativeLayout)findViewById(R.id.layoutPrecisaDeTroco);

		checkCredito = (CheckBox) findViewById(R.id.checkCredito);
		checkDebito = (CheckBox) findViewById(R.id.checkDebito);

		clPagarEntrega = findViewById(R.id.clPagarEntrega);
		rbPagarEmCasaDinheiro = findViewById(R.id.rbPagarEmCasaDinheiro);
		rbPagarEmCasaCartao = findViewById(R.id.rbPagarEmCasaCartao);

		// Definindo cor do RadioButton
		int[][] states = new int[][] {
				new int[] { -android.R.attr.state_checked }, // unchecked
				new int[] {  android.R.attr.state_checked } // checked
		};

		int[] colors = new int[] {
				getResources().getColor(R.color.cinza),
				getResources().getColor(R.color.vermelhoPadrao)
		};

		ColorStateList colorStateList = new ColorStateList(states, colors);

		rbPagarEmCasaDinheiro.setSupportButtonTintList(colorStateList);
		rbPagarEmCasaCartao.setSupportButtonTintList(colorStateList);

		// The keyboard stays hidden when the screen opens, even though the layout has a text
		// field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public void abrirObservacoes(View v){
		startActivity(new Intent(this, ObservacoesController.class));
	}

	public void voltarDadosEntrega(View v){
		finish();
	}

	/**
	 * Only a store with delivery areas, a delivery address and pickup unchecked triggers the
	 * network lookup. Every other case goes straight to onObtemCoordenadaEndereco with null, which
	 * leaves the fee at zero.
	 */
	private void atualizarTotaisPedido(){
		Estabelecimento estabelecimento = PedidoManager.getPedido().getEstabelecimento();

		if(estabelecimento.getCadastrarAreasEntrega()){

			Endereco endereco = PedidoManager.getPedido().getEnderecoEntrega();

			if(endereco != null && !checkRetiradaLocal.isChecked()){
				final IndicadorProgresso indicador = new IndicadorProgresso(this, "Verificando Endereço de Entrega");
				indicador.show();
				// Both callbacks dismiss the dialog and always call onObtemCoordenadaEndereco, so
				// the totals are redrawn whether the lookup succeeds or fails.
				new MapaService(new Handler()).obterCoordenadaEndereco(endereco, this, new Service.ServiceListener() {
					@Override
					public void onSucess(Object object) {
						indicador.dismiss();
						enderecoInvalido = false;
						Coordenada coordenada = (Coordenada)object;
						onObtemCoordenadaEndereco(coordenada);
					}

					@Override
					public void onConnectionError() {
						indicador.dismiss();
						// A failed lookup marks the address invalid, and confirmation stays
						// blocked until a later lookup succeeds or pickup is chosen.
						enderecoInvalido = true;
						onObtemCoordenadaEndereco(null);
						Util.alerta("Alerta", "Endereço inválido. Verifique se o endereço de entrega foi cadastrado corretamente.", DadosEntregaController.this);
					}
				});
			}
			else{
				this.onObtemCoordenadaEndereco(null);
			}

		}
		else{
			this.onObtemCoordenadaEndereco(null);
		}
	}

	private void onObtemCoordenadaEndereco(Coordenada coordenada){
		//Atualizador de valores
		Pedido pedido = PedidoManager.getPedido();

		// The fee is reset on every call, so a fee from an earlier address or area never carries
		// over.
		pedido.setTaxaEntrega(0.0);
		if(pedido.getEstabelecimento().getCadastrarAreasEntrega()){
			AreaEntrega areaEntregaMatch = null;

			// A null coordinate means pickup, no address, or a failed lookup. The out-of-range flag
			// is left unchanged and the fee stays zero.
			if(coordenada != null){
				// The first area whose polygon contains the coordinate is used. When areas
				// overlap, their order in the store's list decides the fee.
				for(AreaEntrega areaEntrega : pedido.getEstabelecimento().getAreasEntrega()){
					if(AreaUtil.coordenadaNaArea(areaEntrega.getCoordenadas(), coordenada)){
						areaEntregaMatch = areaEntrega;
						break;
					}
				}

				if(areaEntregaMatch == null){
					enderecoForaDoRaio = true;
					Util.alerta("Alerta", "O endereço informado está fora da área de entrega do estabelecimento.", this);
				}
				else{
					enderecoForaDoRaio = false;
				}
			}

			// When the order reaches the free delivery minimum, the area is still checked but its
			// fee is not charged.
			if(areaEntregaMatch != null && !(pedido.getEstabelecimento().getHabilitarValorMinimoTeleGratuita()
					&& pedido.getValorTotal() >= pedido.getEstabelecimento().getValorMinimoTeleGratuita())){
				// For example, with free delivery enabled at a minimum of 40.00, an order of 50.00
				// keeps a zero fee and shows "Grátis", while an order of 30.00 in an area charging
				// 5.00 gets a fee of 5.00.
				pedido.setTaxaEntrega(areaEntregaMatch.getTaxaEntrega());
			}
		}
		else{
			relativeDetalhePreco.setVisibility(View.GONE);
		}

		// The grand total is the items value plus the fee, so 30.00 plus 5.00 gives 35.00. Any
		// discount set later is not included here.
		double totalGeral = pedido.getValorTotal() + pedido.getTaxaEntrega();

		txtTotalItens.setText(Moeda.mascaraDinheiro(pedido.getValorTotal(), Moeda.DINHEIRO_REAL));
		txtTotalPedido.setText(Moeda.mascaraDinheiro(totalGeral, Moeda.DINHEIRO_REAL));

		// A zero fee, whether from no matching area, free delivery, pickup or a store without
		// areas, is shown as "Grátis" instead of a money value.
		if(pedido.getTaxaEntrega() > 0){
			txtTaxaEntrega.setText(Moeda.mascaraDinheiro(pedido.getTaxaEntrega(), Moeda.DINHEIRO_REAL));
		}
		else{
			txtTaxaEntrega.setText("Grátis");
		}
	}

	private void bloquearBotaoFinalizar(){
		imgBtnFinalizar.setEnabled(false);
		imgBtnFinalizar.setImageResource(R.drawable.btn_rodape_carrinho_bloquear);
	}

	private void desbloquearBotaoFinalizar(){
		imgBtnFinalizar.setEnabled(true);
		imgBtnFinalizar.setImageResource(R.drawable.btn_rodape_geral);
	}

	/**
	 * This is also called directly by formasPagamentoCartao, so credit is the default card type
	 * each time the card tab is chosen.
	 */
	public void opcaoCredito(View v){
		checkCredito.setChecked(true);
		checkDebito.setChecked(false);
		PedidoManager.getPedido().setTipoPagamento("CREDITO");
	}

	public void opcaoDebito(View v){
		checkDebito.setChecked(true);
		checkCredito.setChecked(false);
		PedidoManager.getPedido().setTipoPagamento("DEBITO");
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			case REQUEST_CODE_DESCONTO:
				// Clearing the flag lets the next confirmation show the discount screen again.
				if (resultCode == RESULT_CANCELED) { //Tela de desconto cancelada
					mostrouTelaDesconto = false;
					return;
				}
				if(data.hasExtra("usarDesconto")){
					boolean usarDesconto = data.getBooleanExtra("usarDesconto", false);
					double valorDesconto = data.getDoubleExtra("valorDesconto", 0);
					// A discount is applied only when the screen asked for it and the value is
					// positive; otherwise the order keeps its current discount.
					if(usarDesconto && valorDesconto > 0){
						PedidoManager.getPedido().setDesconto(valorDesconto);
					}
				}

				if(data.hasExtra("resgatarPremio")){
					// The prize is read from the "premio" extra, while its presence is signalled
					// by the separate "resgatarPremio" extra.
					Premio premio = (Premio)data.getSerializableExtra("premio");
					if(premio != null){
						PedidoManager.getPedido().setPremioResgatado(premio);
					}
				}

				// The guard flag is still set at this point, so confirmation proceeds straight to
				// StatusPagamentoController without another points lookup.
				abreAprovacao(null);
				break;
		}
	}
}
