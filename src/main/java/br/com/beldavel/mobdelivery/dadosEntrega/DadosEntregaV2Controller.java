/*
 * Runs the checkout screen where the customer picks delivery or pickup, a payment method (cash or
 * card machine on delivery, online card, Pix) and an optional coupon, then confirms the order.
 * Every choice is written into the shared order from PedidoManager.getPedido(), while the activity
 * keeps flags (modoRetirada, enderecoInvalido, enderecoForaDoRaio, pagamentoCartao, valorMinimo)
 * that validaCampos reads before letting the order go on. Each onResume reloads address, card and
 * coupon, and every address change goes through atualizarTotaisPedido to
 * onObtemCoordenadaEndereco, which works out the delivery fee and the total. Confirming through
 * abreAprovacao may first fetch loyalty points and open a discount screen; that screen's result
 * calls abreAprovacao again, which then opens the payment status screen.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.cartoes.CartoesController;
import br.com.beldavel.mobdelivery.cupom.CuponsController;
import br.com.beldavel.mobdelivery.endereco.EnderecosController;
import br.com.beldavel.mobdelivery.manager.ActivityManagerPedido;
import br.com.beldavel.mobdelivery.manager.PedidoManager;
import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.model.AreaEntrega;
import br.com.beldavel.mobdelivery.model.Cartao;
import br.com.beldavel.mobdelivery.model.Cupom;
import br.com.beldavel.mobdelivery.model.Endereco;
import br.com.beldavel.mobdelivery.model.Pedido;
import br.com.beldavel.mobdelivery.model.Premio;
import br.com.beldavel.mobdelivery.model.TipoCupom;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.statusPagamento.StatusPagamentoController;
import br.com.beldavel.mobdelivery.statusPedidos.DescontoController;
import br.com.beldavel.mobdelivery.util.Moeda;
import br.com.beldavel.mobdelivery.util.Util;
import br.com.beldavel.mobdelivery.util.area.AreaUtil;
import br.com.beldavel.mobdelivery.util.area.Coordenada;
import br.com.beldavel.mobdelivery.webservice.model.FiltroEstabelecimento;
import br.com.beldavel.mobdelivery.webservice.model.FiltroUsuarioEstabelecimento;
import br.com.beldavel.mobdelivery.webservice.model.MensagemResposta;
import br.com.beldavel.mobdelivery.webservice.model.RespostaCupom;
import br.com.beldavel.mobdelivery.webservice.model.RespostaPontuacaoUsuario;
import br.com.beldavel.mobdelivery.webservice.resources.CupomService;
import br.com.beldavel.mobdelivery.webservice.resources.FidelizacaoService;
import br.com.beldavel.mobdelivery.webservice.resources.MapaService;
import br.com.beldavel.mobdelivery.webservice.util.IndicadorProgresso;
import br.com.beldavel.mobdelivery.webservice.util.RestUtil;
import br.com.beldavel.mobdelivery.webservice.util.Service;

import java.util.List;

/**
 * Most public methods that take a View are click handlers bound from the layout, and several are
 * also called directly with null to reuse their state changes.
 */
public class DadosEntregaV2Controller extends Activity {

    /**
     * View references filled once by initComponentes; any method that touches them must run after
     * it.
     */
    private TextView txtEndereco, editCampoSeguranca, txtTaxaEntrega,
            txtTotalPedido, txtBtnVer, txtEntrega, txtCupomTitulo,
            txtRetirada, txtCartaoCredito, txtTipoCupomEntrega, txtTempoEntrega, txtCartao, txtCupomEscolhido, txtTotalCupom
            , txtAVista, txtIconMenos, txtRetirarEntregar, txtPix;
    /**
     * Order value plus delivery fee, as last worked out by onObtemCoordenadaEndereco.
     */
    private Double totalPedido;
    /**
     * enderecoForaDoRaio and enderecoInvalido block confirmation in validaCampos; modoRetirada
     * selects pickup; pagamentoCartao makes a card and a security code mandatory;
     * mostrouTelaDesconto makes the next abreAprovacao skip the points request and go straight to
     * payment status.
     */
    private boolean enderecoForaDoRaio, pagamentoCartao, enderecoInvalido, modoRetirada, mostrouTelaDesconto;
    private Button btnCredito, btnAdicionarEndereco, btnPix;
    private ScrollView scroll;
    private ImageButton btnAbrirCupons, imgBtnFinalizar, btnPrecisaTroco;
    private AppCompatRadioButton rbPagarEmCasaDinheiro, rbPagarEmCasaCartao;
    private ConstraintLayout layoutAdicionarCartao, cnstPgPix, layoutCodigoSeguranca, cnstCupom, cnstPossuiCupom, constTaxaEntrega, cnstEnderecoEntrega, relativePrecisaTroco, clPagarEntrega;
    private Usuario usuario;
    private ImageView lineRetirada, lineEntrega, linePagamentoVista, linePagamentoPix, linePagamentoCredito, iconAdiconarEndereco;
    private ProgressBar progressBarCupons;
    private List<Cupom> cupons;
    private ImageView iconCupom, iconBandeiraCartao;
    /**
     * Minimum order value (delivery fee excluded) required by the applied coupon; 0 means no
     * minimum applies.
     */
    private Double valorMinimo = 0.0;
    /**
     * Loyalty points from the last successful points request, sent to DescontoController; reset to
     * 0 when that request fails.
     */
    private int pontosUsuario;
    /**
     * Request code that onActivityResult uses to recognise the answer from DescontoController.
     */
    private final int REQUEST_CODE_DESCONTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dados_entrega_v2);
        // The user extra is optional; without it usuario stays null and is handed to
        // UsuarioManager as is when the card or address screens are opened.
        if(getIntent().hasExtra("usuario")){
            usuario = (Usuario) getIntent().getSerializableExtra("usuario");
        }
        // Order matters: views must be bound first, then cash payment becomes the default (which
        // also sets the order's payment type to DINHEIRO), then delivery mode is chosen.
        initComponentes();
        formasPagamentoVista(null);
        layoutPadrao();
        // Coupons are fetched once per creation, not on each resume; preencherCupom in onResume
        // only redraws from the cached list and the order's coupon.
        if(PedidoManager.getPedido().getEstabelecimento().getHabilitarCupons()){
            recuperarCupons();
        }

        // initComponentes hid the online card tab, so it only shows when the store enables it; its
        // underline is made INVISIBLE so the tab keeps its space while not selected.
        if (PedidoManager.getPedido().getEstabelecimento().getHabilitarPagamentoOnline()) {
            txtCartao.setVisibility(View.VISIBLE);
            btnCredito.setVisibility(View.VISIBLE);
            linePagamentoCredito.setVisibility(View.INVISIBLE);
        }

        // Same rule for the Pix tab, which also starts hidden.
        if (PedidoManager.getPedido().getEstabelecimento().getHabilitarPagamentoPix()) {
            txtPix.setVisibility(View.VISIBLE);
            btnPix.setVisibility(View.VISIBLE);
            linePagamentoPix.setVisibility(View.INVISIBLE);
        }
        // Starts each checkout with the discount screen not yet shown, so the first confirmation
        // asks for points.
        mostrouTelaDesconto = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The address flags are reset on every return to the screen; enderecoInvalido stays true
        // until atualizarTotaisPedido (called through recuperaEndereco) finds the address usable.
        enderecoInvalido = true;
        enderecoForaDoRaio = false;
        recuperaEndereco();
        recuperaCartao();
        // With coupons off for the store the whole coupon block is hidden and the order's coupon
        // is not read.
        if(PedidoManager.getPedido().getEstabelecimento().getHabilitarCupons()){
            preencherCupom();
        }else{
            cnstCupom.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers this instance in ActivityManagerPedido from onStart; onDestroy clears it
        // again.
        ActivityManagerPedido.setDadosEntregaController(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the coupon on destroy keeps it from staying on the shared order after this
        // screen closes.
        PedidoManager.getPedido().setCupom(null);
        ActivityManagerPedido.setDadosEntregaController(null);
    }

    /**
     * Shows a spinner over the coupon icon while the store's coupons are fetched; on success the
     * list is cached in cupons and the title is updated, and a server message replaces the title
     * text instead.
     */
    public void recuperarCupons() {
        progressBarCupons.setVisibility(View.VISIBLE);
        iconCupom.setVisibility(View.INVISIBLE);
        FiltroEstabelecimento filtro = new FiltroEstabelecimento();
        filtro.setIdEstabelecimento(PedidoManager.getPedido().getEstabelecimento().getId());
        CupomService service = new CupomService(new Handler());
        service.recuperar(filtro, new Service.ServiceListener() {
            @Override
            public void onSucess(Object object) {
                progressBarCupons.setVisibility(View.GONE);
                iconCupom.setVisibility(View.VISIBLE);
                // A reply that is neither type only hides the spinner and leaves the coupon block
                // unchanged.
                if (object instanceof RespostaCupom) {
                    RespostaCupom resposta = (RespostaCupom) object;
                    cupons = resposta.getListaCupons();
                    updateFrameCupom();
                } else if (object instanceof MensagemResposta) {
                    MensagemResposta resposta = (MensagemResposta) object;
                    txtCupomTitulo.setText(resposta.getMensagem() + "");
                }
            }
            @Override
            public void onConnectionError() {
                // On a network failure cupons stays as it was (null on the first load), so
                // abrirCupons opens nothing until a later load succeeds.
                progressBarCupons.setVisibility(View.GONE);
                iconCupom.setVisibility(View.VISIBLE);
                Util.alerta("Alerta", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", DadosEntregaV2Controller.this);
            }
        });
    }

    /**
     * Writes the count into the coupon title, for example 3 coupons give "3 cupons disponíveis";
     * with an empty list the "Ver" button is hidden, and a null list leaves the title as it was.
     */
    private void updateFrameCupom() {
        if (cupons != null && cupons.isEmpty()) {
            txtCupomTitulo.setText("Nenhum cupom disponível");
            txtBtnVer.setVisibility(View.GONE);
            txtBtnVer.setText("Ver");
        } else if (cupons != null && cupons.size() == 1) {
            txtCupomTitulo.setText("1 cupom disponível");
            txtBtnVer.setVisibility(View.VISIBLE);
            txtBtnVer.setText("Ver");
        } else if (cupons != null && cupons.size() > 1) {
            txtCupomTitulo.setText(cupons.size() + " cupons disponíveis");
            txtBtnVer.setVisibility(View.VISIBLE);
            txtBtnVer.setText("Ver");
        }
    }

    /**
     * Initial layout: delivery mode, no fee row, no coupon details, and no card brand icon.
     */
    private void layoutPadrao() {
        ativarModoEntrega(null);
        constTaxaEntrega.setVisibility(View.GONE);

        cnstPossuiCupom.setVisibility(View.GONE);
        txtTipoCupomEntrega.setVisibility(View.GONE);

        verificaBandeiraCartao(null);
    }

    /**
     * Switches to online card payment by showing the card and security code fields and hiding
     * cash, change and Pix options. The order's payment type is not changed here; pagamentoCartao
     * is what makes validaCampos require a card and a 3-character code.
     */
    public void formasPagamentoCartao(View view) {
        txtAVista.setTextColor(getResources().getColor(R.color.cinzaEscuro));
        txtCartao.setTextColor(getResources().getColor(R.color.txt_vermelho));
        txtPix.setTextColor(getResources().getColor(R.color.cinzaEscuro));

        pagamentoCartao = true;
        clPagarEntrega.setVisibility(View.GONE);
        layoutCodigoSeguranca.setVisibility(View.VISIBLE);
        layoutAdicionarCartao.setVisibility(View.VISIBLE);
        relativePrecisaTroco.setVisibility(View.GONE);

        linePagamentoCredito.setVisibility(View.VISIBLE);
        linePagamentoVista.setVisibility(View.INVISIBLE);
        linePagamentoPix.setVisibility(View.INVISIBLE);

        cnstPgPix.setVisibility(View.GONE);
        opcaoCredito(null);
    }

    /**
     * Switches to paying on delivery; removing the card from the order means abreAprovacao will
     * not attach a security code, and the final call selects cash and sets the order's payment
     * type to DINHEIRO.
     */
    public void formasPagamentoVista(View view) {
        txtAVista.setTextColor(getResources().getColor(R.color.txt_vermelho));
        txtCartao.setTextColor(getResources().getColor(R.color.cinzaEscuro));
        txtPix.setTextColor(getResources().getColor(R.color.cinzaEscuro));

        PedidoManager.getPedido().setCartao(null);
        pagamentoCartao = false;
        linePagamentoVista.setVisibility(View.VISIBLE);
        // Only hides the card underline when it is visible, so a card tab that was never enabled
        // (underline GONE) does not start taking space.
        if (linePagamentoCredito.getVisibility() == View.VISIBLE) {
            linePagamentoCredito.setVisibility(View.INVISIBLE);
        }
        linePagamentoPix.setVisibility(View.INVISIBLE);

        layoutAdicionarCartao.setVisibility(View.GONE);
        layoutCodigoSeguranca.setVisibility(View.GONE);
        layoutCodigoSeguranca.setVisibility(View.GONE);
        cnstPgPix.setVisibility(View.GONE);

        clPagarEntrega.setVisibility(View.VISIBLE);
        relativePrecisaTroco.setVisibility(View.VISIBLE);
        formaPagamentoEntregaDinheiro(null);
    }

    /**
     * Calls the cash handler first and then overwrites both payment types with PIX; in the
     * opposite order the order would end up as DINHEIRO. The change section the cash handler
     * showed is hidden again further down.
     */
    public void formasPagamentoPix(View view) {
        formaPagamentoEntregaDinheiro(null);
        PedidoManager.getPedido().setTipoPagamento("PIX");
        PedidoManager.getPedido().setTipoPagamentoAsaas("PIX");
        txtPix.setTextColor(getResources().getColor(R.color.txt_vermelho));
        txtCartao.setTextColor(getResources().getColor(R.color.cinzaEscuro));
        txtAVista.setTextColor(getResources().getColor(R.color.cinzaEscuro));

        PedidoManager.getPedido().setCartao(null);
        pagamentoCartao = false;
        linePagamentoPix.setVisibility(View.VISIBLE);
        linePagamentoVista.setVisibility(View.INVISIBLE);
        if (linePagamentoCredito.getVisibility() == View.VISIBLE) {
            linePagamentoCredito.setVisibility(View.INVISIBLE);
        }

        layoutAdicionarCartao.setVisibility(View.GONE);
        layoutCodigoSeguranca.setVisibility(View.GONE);
        layoutCodigoSeguranca.setVisibility(View.GONE);
        cnstPgPix.setVisibility(View.VISIBLE);

        clPagarEntrega.setVisibility(View.GONE);
        relativePrecisaTroco.setVisibility(View.GONE);

    }

    /**
     * Selects delivery. Both address flags are set so validaCampos refuses to finish until an
     * address is picked and evaluated again; onResume, after the address screen returns, resets
     * them and recomputes through recuperaEndereco.
     */
    public void ativarModoEntrega(View view) {
        modoRetirada = false;
        enderecoInvalido = true;
        enderecoForaDoRaio = true;
        btnAdicionarEndereco.setEnabled(true);
        txtRetirarEntregar.setText("Entregar em:");

        txtEntrega.setTextColor(getResources().getColor(R.color.txt_vermelho));
        txtRetirada.setTextColor(getResources().getColor(R.color.cinzaEscuro));
        lineEntrega.setVisibility(View.VISIBLE);
        lineRetirada.setVisibility(View.INVISIBLE);
        cnstEnderecoEntrega.setVisibility(View.VISIBLE);
        iconAdiconarEndereco.setVisibility(View.VISIBLE);
        // enderecoForaDoRaio was just set to true, so the fee row is always hidden at this point.
        if(enderecoForaDoRaio){
            constTaxaEntrega.setVisibility(View.GONE);
        }
        // With no delivery address, or one that is the store's own address, the address field
        // shows the prompt to add one.
        if (!verificaEnderecoEntrega()) {
            txtEndereco.setText("Adicionar endereço");
            btnAdicionarEndereco.setEnabled(true);
        }
    }

    /**
     * Compares by reference against the store's address (its first, as the menu shows it). An
     * Endereco that is equal but is a different object still counts as a delivery address.
     */
    private Boolean verificaEnderecoEntrega(){
        return PedidoManager.getPedido().getEnderecoEntrega() != null
                && PedidoManager.getPedido().getEnderecoEntrega() != PedidoManager.getPedido().getEstabelecimento().getEnderecos().get(0);
    }

    /**
     * Selects pickup: address checks no longer apply, the address button is disabled, and a
     * free-delivery coupon is dropped because pickup has no fee. preencherCupom then redraws the
     * coupon block and retiradaNoLocal shows the store address and recomputes totals without a
     * fee.
     */
    public void ativarModoRetirada(View view) {
        modoRetirada = true;
        enderecoInvalido = false;
        enderecoForaDoRaio = false;
        txtEntrega.setTextColor(getResources().getColor(R.color.cinzaEscuro));
        txtRetirada.setTextColor(getResources().getColor(R.color.txt_vermelho));
        lineEntrega.setVisibility(View.INVISIBLE);
        lineRetirada.setVisibility(View.VISIBLE);
        constTaxaEntrega.setVisibility(View.GONE);
        txtCupomTitulo.setVisibility(View.VISIBLE);

        btnAdicionarEndereco.setEnabled(false);
        iconAdiconarEndereco.setVisibility(View.INVISIBLE);

        // Only a TELE_GRATIS coupon is removed; discount and multiplier coupons stay on the order.
        if(PedidoManager.getPedido().getCupom() != null && PedidoManager.getPedido().getCupom().getTipoCupom() == TipoCupom.TELE_GRATIS){
            PedidoManager.getPedido().setCupom(null);

            cnstPossuiCupom.setVisibility(View.GONE);
            txtTipoCupomEntrega.setVisibility(View.GONE);

        }
        preencherCupom();
        retiradaNoLocal();
    }

    /**
     * Fills the coupon block for each coupon type. For a percentage coupon of 10% on an order of
     * 80.00 the shown amount is 8.00; with 15% on 200.00 the 30.00 result is capped at a maximum
     * of 20.00 and the label names that maximum. Only labels change here; the totals from
     * onObtemCoordenadaEndereco do not subtract this amount.
     */
    private void mostrarCupom(Cupom cupom, Pedido pedido) {
        txtCupomTitulo.setText("Cupom");
        iconCupom.setImageDrawable(getResources().getDrawable(R.drawable.ticket_on));
        txtIconMenos.setVisibility(View.VISIBLE);
        txtTipoCupomEntrega.setVisibility(View.VISIBLE);
        txtCupomTitulo.setVisibility(View.VISIBLE);
        txtBtnVer.setVisibility(View.VISIBLE);
        txtTotalCupom.setVisibility(View.VISIBLE);
        cnstPossuiCupom.setVisibility(View.VISIBLE);
        cnstCupom.setVisibility(View.VISIBLE);
        if (cupom.getTipoCupom() == TipoCupom.DESCONTO_VALOR) {
            txtTotalCupom.setText(Moeda.mascaraDinheiro(cupom.getValorDesconto(), Moeda.DINHEIRO_REAL));
            txtCupomEscolhido.setText("(" + cupom.getTipoCupom().getDescricao() + ")");
            txtBtnVer.setVisibility(View.VISIBLE);
            txtTipoCupomEntrega.setText("Desconto de " + Moeda.mascaraDinheiro(cupom.getValorDesconto(), Moeda.DINHEIRO_REAL));
        }
        if (cupom.getTipoCupom() == TipoCupom.DESCONTO_PERCENTUAL) {
            double valorDesconto = (cupom.getPercentualDesconto() * pedido.getValorTotal()) / 100;
            // The only caller passes the order's own coupon, so the cap is read from the same
            // object as cupom.
            if (valorDesconto > PedidoManager.getPedido().getCupom().getValorMaximo()) {
                valorDesconto = PedidoManager.getPedido().getCupom().getValorMaximo();
                txtCupomEscolhido.setText("(Desconto máximo " + Moeda.mascaraDinheiro(valorDesconto, Moeda.DINHEIRO_REAL) + ")");
            } else {
                txtCupomEscolhido.setText("(" + cupom.getTipoCupom().getDescricao() + ")");
            }
            txtTotalCupom.setText(Moeda.mascaraDinheiro(valorDesconto, Moeda.DINHEIRO_REAL));
            txtBtnVer.setVisibility(View.VISIBLE);
            txtTipoCupomEntrega.setText("Desconto de " + Util.formatDoubleToDecimal(cupom.getPercentualDesconto()) + "%");
        }
        // A free-delivery coupon shows no amount; the fee itself is forced to zero in
        // onObtemCoordenadaEndereco.
        if (cupom.getTipoCupom() == TipoCupom.TELE_GRATIS) {
            txtTotalCupom.setVisibility(View.GONE);
            txtIconMenos.setVisibility(View.GONE);
            cnstPossuiCupom.setVisibility(View.GONE);
            txtBtnVer.setVisibility(View.VISIBLE);
            txtTipoCupomEntrega.setText("Tele grátis");
            txtTaxaEntrega.setText("Gratis");
        }
        // A points multiplier has no money value, so the amount and minus sign are hidden.
        if (cupom.getTipoCupom() == TipoCupom.MULTIPLICADOR) {
            txtTotalCupom.setVisibility(View.GONE);
            txtIconMenos.setVisibility(View.GONE);
            cnstPossuiCupom.setVisibility(View.GONE);
            txtBtnVer.setVisibility(View.VISIBLE);
            txtCupomEscolhido.setText("(" + cupom.getTipoCupom().getDescricao() + ")");
            txtTipoCupomEntrega.setText("Multiplicador de pontos");
        }
    }

    /**
     * Shows the card brand icon for a card and hides it for null; when Util.getImageFromBandeira
     * returns 0 the icon stays visible with whatever image it had before.
     */
    private void verificaBandeiraCartao(Cartao cartao) {
        if (cartao != null) {
            iconBandeiraCartao.setVisibility(View.VISIBLE);
            int imageBandeira = Util.getImageFromBandeira(cartao);
            if (imageBandeira != 0) {
                iconBandeiraCartao.setImageResource(imageBandeira);
            }
        } else {
            iconBandeiraCartao.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Cash on delivery: both radio buttons are set by hand so exactly one stays checked, and the
     * change section is shown.
     */
    public void formaPagamentoEntregaDinheiro(View view) {
        PedidoManager.getPedido().setTipoPagamento("DINHEIRO");
        PedidoManager.getPedido().setTipoPagamentoAsaas("DINHEIRO");
        rbPagarEmCasaDinheiro.setChecked(true);
        rbPagarEmCasaCartao.setChecked(false);
        relativePrecisaTroco.setVisibility(View.VISIBLE);
    }

    public void opcaoCredito(View view) {
    }

    public void opcaoDebito(View view) {
    }

    /**
     * Card machine on delivery; the change section is made INVISIBLE rather than GONE, so the
     * layout below does not move.
     */
    public void formaPagamentoEntregaMaquininha(View view) {
        PedidoManager.getPedido().setTipoPagamento("ENVIAR_MAQUININHA");
        PedidoManager.getPedido().setTipoPagamentoAsaas("ENVIAR_MAQUININHA");
        rbPagarEmCasaDinheiro.setChecked(false);
        rbPagarEmCasaCartao.setChecked(true);
        relativePrecisaTroco.setVisibility(View.INVISIBLE);
    }

    /**
     * Three cases: a chosen delivery address is shown; in pickup with no address the store's first
     * address is shown and both flags are cleared; otherwise the prompt is shown and the address
     * is marked invalid. Each case ends by recomputing the totals.
     */
    private void recuperaEndereco() {
        if (PedidoManager.getPedido().getEnderecoEntrega() != null) {
            txtEndereco.setText(PedidoManager.getPedido().getEnderecoEntrega().toString());
            iconAdiconarEndereco.setVisibility(View.VISIBLE);
        } else if (modoRetirada) {
            enderecoInvalido = false;
            enderecoForaDoRaio = false;
            Endereco endereco = PedidoManager.getPedido().getEstabelecimento().getEnderecos().get(0);
            // Keeping the order's address null in pickup makes atualizarTotaisPedido skip
            // geocoding, so the fee stays 0.
            PedidoManager.getPedido().setEnderecoEntrega(null);
            txtEndereco.setText(endereco.toString());
        } else {
            enderecoInvalido = true;
            txtEndereco.setText("Adicionar endereço");
            constTaxaEntrega.setVisibility(View.GONE);
        }
        atualizarTotaisPedido();
    }

    /**
     * Shows the store's first address as the pickup place and clears the delivery address so the
     * recomputed total carries no fee.
     */
    public void retiradaNoLocal() {
        txtRetirarEntregar.setText("Retirar em:");
        Endereco endereco = PedidoManager.getPedido().getEstabelecimento().getEnderecos().get(0);
        txtEndereco.setText(endereco + "");
        constTaxaEntrega.setVisibility(View.GONE);

        PedidoManager.getPedido().setEnderecoEntrega(null);
        atualizarTotaisPedido();
    }

    /**
     * Redraws the coupon block from the order's coupon. A free-delivery coupon in pickup mode is
     * removed and the title falls back to the cached coupon count; any other coupon is drawn by
     * mostrarCupom with its minimum value stored for validaCampos.
     */
    private void preencherCupom() {
        Cupom cupom = PedidoManager.getPedido().getCupom();
        if (cupom != null) {
            if(cupom.getTipoCupom() == TipoCupom.TELE_GRATIS && modoRetirada){
                PedidoManager.getPedido().setCupom(null);
                if (cupons != null && !cupons.isEmpty()) {
                    if (cupons.size() == 1) {
                        txtCupomTitulo.setText("1 cupom disponível");
                    } else {
                        txtCupomTitulo.setText(cupons.size() + " cupons disponíveis");
                    }
                    txtBtnVer.setVisibility(View.VISIBLE);
                } else {
                    txtCupomTitulo.setText("Nenhum cupom disponível");
                    txtBtnVer.setVisibility(View.GONE);
                }
                txtTipoCupomEntrega.setVisibility(View.GONE);
                cnstPossuiCupom.setVisibility(View.GONE);
                return;
            }
            // valorMinimo is only overwritten for a positive minimum; it is reset to 0 only in the
            // no-coupon case below.
            if (cupom.getValorMinimo() != null && cupom.getValorMinimo() > 0) {
                valorMinimo = cupom.getValorMinimo();
            }
            // With a coupon applied the same button removes it, matching the toggle in
            // abrirCupons.
            txtBtnVer.setText("Remover");
            iconCupom.setImageDrawable(getResources().getDrawable(R.drawable.ticket));
            mostrarCupom(cupom, PedidoManager.getPedido());
        } else {
            iconCupom.setImageResource(R.drawable.ticket);
            updateFrameCupom();
        }

        // No coupon means no minimum order value, so a later validaCampos does not block on a
        // coupon that was removed.
        if (cupom == null) {
            txtCupomTitulo.setVisibility(View.VISIBLE);
            valorMinimo = 0.0;
        }
    }

    /**
     * Toggles the coupon: with one applied it is removed and the block redrawn, otherwise the
     * coupon list screen opens. Removing a free-delivery coupon also reruns the address and fee
     * calculation.
     */
    public void abrirCupons(View view) {
        if(PedidoManager.getPedido().getCupom() != null){
            if(PedidoManager.getPedido().getCupom().getTipoCupom() == TipoCupom.TELE_GRATIS){
                recuperaEndereco();
            }
            PedidoManager.getPedido().setCupom(null);
            cnstPossuiCupom.setVisibility(View.GONE);

            txtTipoCupomEntrega.setVisibility(View.GONE);
            preencherCupom();
        }else{
            // With no cached coupons nothing opens; when this screen returns, onResume reads the
            // order's coupon through preencherCupom.
            if(cupons != null && !cupons.isEmpty()){
                Intent intent = new Intent(this, CuponsController.class);
                RespostaCupom respostaCupom = new RespostaCupom();
                respostaCupom.setListaCupons(cupons);
                intent.putExtra("listaCupons", respostaCupom);
                startActivity(intent);
            }
        }
    }

    /**
     * The order keeps the card encrypted; it is decrypted here only to show its text and brand
     * icon.
     */
    private void recuperaCartao() {
        if (PedidoManager.getPedido().getCartao() != null) {
            Cartao cartao = RestUtil.descritografaCartao(PedidoManager.getPedido().getCartao());
            txtCartaoCredito.setText(cartao.toString());
            verificaBandeiraCartao(cartao);
        } else {
            verificaBandeiraCartao(null);
            txtCartaoCredito.setText("Adicionar");
        }
    }

    /**
     * Checks run in a fixed order and the first failure shows one alert and returns false.
     * valorPedido is the order value without the delivery fee, so with valorMinimo 50.00 an order
     * of 45.00 is refused even if the fee would push the total past 50.00. For card payment the
     * security code must be exactly 3 characters.
     */
    private boolean validaCampos(Double valorPedido) {
        if (enderecoForaDoRaio) {
            Util.alerta("Alerta", "O endereço informado está fora da área de entrega do estabelecimento.", this);
            return false;
        }
        if (enderecoInvalido) {
            Util.alerta("Alerta", "Endereço inválido. Verifique se o endereço de entrega foi cadastrado corretamente.", this);
            return false;
        }
        if (valorMinimo > valorPedido) {
            Util.alerta("Alerta", "Para usar esse cupom é necessário que o valor da compra sem a tele seja acima de "
                    + Moeda.mascaraDinheiro(valorMinimo, Moeda.DINHEIRO_REAL), this);
            return false;
        }
        if (!modoRetirada && PedidoManager.getPedido().getEnderecoEntrega() == null) {
            Util.alerta("Alerta", "Você precisa selecionar o endereço de entrega.", this);
            return false;
        }
        if (pagamentoCartao) {
            if (PedidoManager.getPedido().getCartao() == null) {
                Util.alerta("Alerta", "Você precisa selecionar o cartão para o pagamento.", this);
                return false;
            }
            if (editCampoSeguranca.getText().length() != 3) {
                Util.alerta("Alerta", "Código de segurança inválido!", this);
                return false;
            }
        }
        return true;
    }

    /**
     * The current user is put in UsuarioManager before the card screen opens; the extra marks that
     * it was opened from checkout. The chosen card is read back from the order by recuperaCartao
     * in onResume.
     */
    public void adicionarCartao(View view) {
        Intent intent = new Intent(this, CartoesController.class);
        UsuarioManager.setUsuario(usuario);
        intent.putExtra("fromDadosEntrega", true);
        startActivity(intent);
    }

    /**
     * Same hand-off for the address screen; on return onResume rereads the order's delivery
     * address and recomputes the fee.
     */
    public void adicionarEndereco(View view) {
        Intent intent = new Intent(this, EnderecosController.class);
        UsuarioManager.setUsuario(usuario);
        intent.putExtra("fromDadosEntrega", true);
        startActivity(intent);
    }

    /**
     * After validation, a card on the order is decrypted, given the typed security code and
     * encrypted back onto the order. When the loyalty module is active with points discounts or
     * prize pickup enabled, the first pass requests points and may show the discount screen; once
     * mostrouTelaDesconto is set, later calls open the payment status screen directly.
     */
    public void abreAprovacao(View view) {
        if (validaCampos(PedidoManager.getPedido().getValorTotal())) {
            if (PedidoManager.getPedido().getCartao() != null) {
                Cartao cartao = RestUtil.descritografaCartao(PedidoManager.getPedido().getCartao());
                cartao.setCodigoSeguranca(editCampoSeguranca.getText().toString());
                PedidoManager.getPedido().setCartao(RestUtil.criptografaCartao(cartao));
            }

            // Both branches need isModuloFidelizacaoAtivo; then either discount by points or prize
            // pickup is enough.
            if (((PedidoManager.getPedido().getEstabelecimento().isDescontoPorPontuacaoHabilitado()) && PedidoManager.getPedido().getEstabelecimento().isModuloFidelizacaoAtivo())
                    ||
                    (PedidoManager.getPedido().getEstabelecimento().isRetiradaPremiosNoPedido() && PedidoManager.getPedido().getEstabelecimento().isModuloFidelizacaoAtivo())) {
                if (!mostrouTelaDesconto) {
                    abrirTelaDesconto();
                } else {
                    Intent intent = new Intent(DadosEntregaV2Controller.this, StatusPagamentoController.class);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(DadosEntregaV2Controller.this, StatusPagamentoController.class);
                startActivity(intent);
            }
        }
    }

    /**
     * The flag is set right away, before the asynchronous points answer arrives, so a repeated tap
     * does not request the points twice. A failed request clears it again.
     */
    private void abrirTelaDesconto() {
        obterPontuacaoUsuario();
        mostrouTelaDesconto = true;
    }

    /**
     * Asks the server for the customer's points at this store behind a progress dialog. With
     * points and no coupon the discount screen opens for a result; with a coupon, or with no
     * points, abreAprovacao runs again and, as mostrouTelaDesconto is now true, goes on to payment
     * status.
     */
    private void obterPontuacaoUsuario() {
        final IndicadorProgresso indicador = new IndicadorProgresso(this, "Enviando pedido");
        indicador.show();
        FiltroUsuarioEstabelecimento filtro = new FiltroUsuarioEstabelecimento();
        filtro.setIdUsuario(PedidoManager.getPedido().getCliente().getId());
        filtro.setIdEstabelecimento(PedidoManager.getPedido().getEstabelecimento().getId());
        FidelizacaoService pontuacaoService = new FidelizacaoService(new Handler());
        pontuacaoService.pontuacaoUsuario(filtro, new Service.ServiceListener() {
            @Override
            public void onSucess(Object object) {
                indicador.dismiss();
                if (object instanceof RespostaPontuacaoUsuario) {
                    RespostaPontuacaoUsuario resposta = (RespostaPontuacaoUsuario) object;
                    pontosUsuario = resposta.getPontos();
                    if (pontosUsuario > 0) {
                        if (pontosUsuario > 0 && PedidoManager.getPedido().getCupom() == null) {
                            Intent intent = new Intent(DadosEntregaV2Controller.this, DescontoController.class);
                            intent.putExtra("pontosUsuario", pontosUsuario);
                            startActivityForResult(intent, REQUEST_CODE_DESCONTO);
                        } else if (PedidoManager.getPedido().getCupom() != null) {
                            abreAprovacao(null);
                        }
                    } else {
                        abreAprovacao(null);
                    }
                }
                // A server message means no points could be used; clearing the flag lets the next
                // confirmation request points again.
                if (object instanceof MensagemResposta) {
                    MensagemResposta resposta = (MensagemResposta) object;
                    pontosUsuario = 0;
                    mostrouTelaDesconto = false;
                    Util.alerta("Alerta", resposta.getMensagem(), DadosEntregaV2Controller.this);
                }
            }

            @Override
            public void onConnectionError() {
                indicador.dismiss();
                // Same reset on a network failure, so the user can simply tap confirm again.
                pontosUsuario = 0;
                mostrouTelaDesconto = false;
                Util.alerta("Alerta", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", DadosEntregaV2Controller.this);
            }
        });
    }

    /**
     * Opens the order notes screen; nothing is passed or read back here.
     */
    public void abrirObservacoes(View view) {
        Intent intent = new Intent(this, ObservacoesController.class);
        startActivity(intent);
    }

    /**
     * Leaving checkout clears the coupon on the shared order before closing.
     */
    public void voltarDadosEntrega(View view) {
        PedidoManager.getPedido().setCupom(null);
        finish();
    }


    /**
     * When the store uses delivery areas and an address exists, the address is geocoded
     * asynchronously and the coordinate, or null on failure, goes to onObtemCoordenadaEndereco.
     * Without areas the address always counts as valid and the fee is worked out at once.
     */
    private void atualizarTotaisPedido() {
        if (PedidoManager.getPedido().getEstabelecimento().getCadastrarAreasEntrega()) {
            Endereco endereco = PedidoManager.getPedido().getEnderecoEntrega();
            if (endereco != null) {
                MapaService mapaService = new MapaService(new Handler());
                mapaService.obterCoordenadaEndereco(endereco, this, new Service.ServiceListener() {
                    @Override
                    public void onSucess(Object object) {
                        enderecoInvalido = false;
                        Coordenada coordenada = (Coordenada) object;
                        onObtemCoordenadaEndereco(coordenada);
                    }

                    @Override
                    public void onConnectionError() {
                        enderecoInvalido = true;
                        onObtemCoordenadaEndereco(null);
                        Util.alerta("Alerta", "Endereço inválido. Verifique se o endereço de entrega foi cadastrado corretamente.", DadosEntregaV2Controller.this);
                    }
                });
            } else {
                // In pickup mode enderecoInvalido keeps the false value set when pickup was
                // chosen.
                if (!modoRetirada) {
                    enderecoInvalido = true;
                }
                onObtemCoordenadaEndereco(null);
            }
        } else {
            enderecoInvalido = false;
            onObtemCoordenadaEndereco(null);
        }
    }

    /**
     * Recomputes fee and total with the confirm button disabled during the work. The fee starts at
     * 0, takes the fee of the first area that contains the coordinate unless free delivery
     * applies, and is forced back to 0 by a free-delivery coupon. Example: value 60.00 with an
     * area fee of 7.00 and free delivery from 80.00 gives a total of 67.00; at 90.00 the fee stays
     * 0 and shows as "Grátis".
     */
    private void onObtemCoordenadaEndereco(Coordenada coordenada) {
        bloquearBotaoFinalizar();

        Pedido pedido = PedidoManager.getPedido();
        Double taxaEntrega = 0d;
        // The fee is reset on the order first, so a fee from an earlier address never carries over
        // into the new total.
        pedido.setTaxaEntrega(taxaEntrega);
        //teleGratuita
        if ((pedido.getEstabelecimento().getHabilitarValorMinimoTeleGratuita() && (PedidoManager.getPedido().getValorTotal() >= pedido.getEstabelecimento().getValorMinimoTeleGratuita())) || pedido.getEstabelecimento().getCadastrarAreasEntrega()) {
            txtTempoEntrega.setText(PedidoManager.getPedido().getEstabelecimento().getPrevisaoEntrega() + " de tempo estimado");
        }
        if (pedido.getEstabelecimento().getCadastrarAreasEntrega()) {
            AreaEntrega areaEntrega = null;
            // A null coordinate (no address or failed geocoding) leaves areaEntrega null and
            // enderecoForaDoRaio untouched, so the fee stays 0.
            if (coordenada != null) {
                // Areas are checked in list order and the first one containing the point wins,
                // even if later areas overlap it.
                for (AreaEntrega area : pedido.getEstabelecimento().getAreasEntrega()) {
                    if (AreaUtil.coordenadaNaArea(area.getCoordenadas(), coordenada)) {
                        areaEntrega = area;
                        break;
                    }
                }
                if (areaEntrega == null) {
                    enderecoForaDoRaio = true;
                    Util.alerta("Alerta", "O endereço informado está fora da área de entrega do estabelecimento.", this);
                    constTaxaEntrega.setVisibility(View.GONE);
                    // Clearing the address also makes validaCampos ask for a delivery address and
                    // stops the fee row from showing again below.
                    pedido.setEnderecoEntrega(null);
                } else {
                    enderecoForaDoRaio = false;
                }
            }
            // Free delivery needs both the store setting and an order value of at least the
            // threshold; an order exactly at the threshold qualifies.
            Boolean habilitarTeleGratis = pedido.getEstabelecimento().getHabilitarValorMinimoTeleGratuita() && (PedidoManager.getPedido().getValorTotal() >= pedido.getEstabelecimento().getValorMinimoTeleGratuita());
            if (areaEntrega != null) {
                if (!habilitarTeleGratis) {
                    pedido.setTaxaEntrega(areaEntrega.getTaxaEntrega());
                }
                txtTempoEntrega.setText(PedidoManager.getPedido().getEstabelecimento().getPrevisaoEntrega() + " de tempo estimado");
            }
        } else {
            constTaxaEntrega.setVisibility(View.GONE);
        }

        // A free-delivery coupon overrides any area fee; taxaEntrega still holds the initial 0.
        if (pedido.getCupom() != null && pedido.getCupom().getTipoCupom() == TipoCupom.TELE_GRATIS) {
            cnstPossuiCupom.setVisibility(View.GONE);
            pedido.setTaxaEntrega(taxaEntrega);
        }
        // The total shown is order value plus fee; coupon discounts shown in the coupon block are
        // not subtracted here.
        totalPedido = pedido.getValorTotal() + pedido.getTaxaEntrega();
        txtTotalPedido.setText(Moeda.mascaraDinheiro(totalPedido, Moeda.DINHEIRO_REAL));
        if (pedido.getTaxaEntrega() > 0) {
            txtTaxaEntrega.setText(Moeda.mascaraDinheiro(pedido.getTaxaEntrega(), Moeda.DINHEIRO_REAL));
        } else {
            txtTaxaEntrega.setText("Grátis");
        }
        // The fee row and the address text only appear for a valid, in-area delivery address.
        if (!enderecoForaDoRaio && !modoRetirada && pedido.getEnderecoEntrega() != null) {
            constTaxaEntrega.setVisibility(View.VISIBLE);
            txtEndereco.setText(pedido.getEnderecoEntrega().toString());
        }

        desbloquearBotaoFinalizar();
    }

    /**
     * The disabled state and the grey image are always changed together so the button looks like
     * what it does.
     */
    private void bloquearBotaoFinalizar() {
        imgBtnFinalizar.setEnabled(false);
        imgBtnFinalizar.setImageResource(R.drawable.btn_rodape_carrinho_bloquear);
    }

    private void desbloquearBotaoFinalizar() {
        imgBtnFinalizar.setEnabled(true);
        imgBtnFinalizar.setImageResource(R.drawable.btn_rodape_geral);
    }

    /**
     * Answer from the discount screen. A cancel clears mostrouTelaDesconto so the next
     * confirmation asks again; any other result applies the discount only when it is accepted and
     * above 0, stores a prize only when one came back, then calls abreAprovacao, which now goes
     * straight to payment status.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_DESCONTO:
                if (resultCode != RESULT_CANCELED) {
                    if (data.hasExtra("usarDesconto")) {
                        boolean usarDesconto = data.getBooleanExtra("usarDesconto", false);
                        double valorDesconto = data.getDoubleExtra("valorDesconto", 0d);
                        if (usarDesconto && valorDesconto > 0) {
                            PedidoManager.getPedido().setDesconto(valorDesconto);
                        }
                    }
                    if (data.hasExtra("resgatarPremio")) {
                        Premio premio = (Premio) data.getSerializableExtra("premio");
                        if (premio != null) {
                            PedidoManager.getPedido().setPremioResgatado(premio);
                        }
                    }
                    abreAprovacao(null);
                } else {
                    mostrouTelaDesconto = false;
                }
        }
    }

    /**
     * Binds every view and sets start states: online card and Pix tabs hidden until onCreate
     * enables them, and radio buttons tinted grey when unchecked and red when checked.
     */
    private void initComponentes() {
        ImageButton btnFinalizar;
        // btnFinalizar and imgBtnFinalizar look up the same view; the local one only gets the
        // click shadow.
        btnFinalizar = findViewById(R.id.btnFinalizar);
        Util.onClickShadow(btnFinalizar);
        txtEndereco = (TextView) findViewById(R.id.txtEndereco);
        txtCartaoCredito = (TextView) findViewById(R.id.txtCartaoCredito);
        txtCartao = (TextView) findViewById(R.id.txtCartao);
        txtCartao.setVisibility(View.GONE);
        btnCredito = (Button) findViewById(R.id.btnCredito);
        btnCredito.setVisibility(View.GONE);
        txtPix = (TextView) findViewById(R.id.txtPix);
        txtPix.setVisibility(View.GONE);
        btnPix = (Button) findViewById(R.id.btnPix);
        btnPix.setVisibility(View.GONE);
        editCampoSeguranca = (TextView) findViewById(R.id.editCampoSeguranca);
        linePagamentoVista = (ImageView) findViewById(R.id.linePagamentoVista);
        linePagamentoPix = (ImageView) findViewById(R.id.linePagamentoPix);
        linePagamentoPix.setVisibility(View.GONE);
        linePagamentoCredito = (ImageView) findViewById(R.id.linePagamentoCredito);
        linePagamentoCredito.setVisibility(View.GONE);
        // Rola a tela até o fim para o campo de segurança ficar visível acima do teclado
        editCampoSeguranca.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scroll = (ScrollView) findViewById(R.id.scrollDadosEntrega);
                scroll.fullScroll(View.FOCUS_DOWN);
                // Returning false lets the touch go on to the field, so it still gets focus and
                // opens the keyboard.
                return false;
            }
        });
        txtTaxaEntrega = (TextView) findViewById(R.id.txtTaxaEntrega);
        txtTotalPedido = (TextView) findViewById(R.id.txtTotalPedido);
        lineRetirada = (ImageView) findViewById(R.id.lineRetirada);
        lineEntrega = (ImageView) findViewById(R.id.lineEntrega);
        imgBtnFinalizar = findViewById(R.id.btnFinalizar);
        btnAbrirCupons = (ImageButton) findViewById(R.id.btnAbrirCupons);
        Util.onClickShadow(btnAbrirCupons);
        btnPrecisaTroco = (ImageButton) findViewById(R.id.btnPrecisaTroco);
        Util.onClickShadow(btnPrecisaTroco);
        relativePrecisaTroco = (ConstraintLayout) findViewById(R.id.layoutPrecisaDeTroco);
        clPagarEntrega = (ConstraintLayout) findViewById(R.id.clPagarEntrega);

        rbPagarEmCasaDinheiro = (AppCompatRadioButton) findViewById(R.id.rbPagarEmCasaDinheiro);
        rbPagarEmCasaCartao = (AppCompatRadioButton) findViewById(R.id.rbPagarEmCasaCartao);
        // ColorStateList uses the first state set that matches, so the unchecked entry comes first
        // and the checked entry covers the rest.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked},
        };
        int[] colors = new int[]{
                getResources().getColor(R.color.cinza),
                getResources().getColor(R.color.vermelhoPadrao)
        };
        ColorStateList myColorStateList = new ColorStateList(states, colors);
        rbPagarEmCasaDinheiro.setSupportButtonTintList(myColorStateList);
        rbPagarEmCasaCartao.setSupportButtonTintList(myColorStateList);

        // Keeps the keyboard closed when the screen opens, even though the security code field is
        // editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        layoutAdicionarCartao = (ConstraintLayout) findViewById(R.id.layoutAdicionarCartao);
        cnstPgPix = (ConstraintLayout) findViewById(R.id.cnstPgPix);
        layoutCodigoSeguranca = (ConstraintLayout) findViewById(R.id.layoutCodigoSeguranca);

        iconCupom = (ImageView) findViewById(R.id.iconCupom);
        txtTipoCupomEntrega = (TextView) findViewById(R.id.txtTipoCupomEntrega);

        txtCupomTitulo = (TextView) findViewById(R.id.textCupomTitulo);
        cnstCupom = (ConstraintLayout) findViewById(R.id.cnstCupom);
        cnstPossuiCupom = (ConstraintLayout) findViewById(R.id.cnstPossuiCupom);
        constTaxaEntrega = (ConstraintLayout) findViewById(R.id.constTaxaEntrega);
        cnstEnderecoEntrega = (ConstraintLayout) findViewById(R.id.cnstEnderecoEntrega);


        txtTempoEntrega = (TextView) findViewById(R.id.txtTempoEntrega);
        txtEntrega = (TextView) findViewById(R.id.txtEntrega);
        txtRetirada = (TextView) findViewById(R.id.txtRetirada);


        txtCupomEscolhido = (TextView) findViewById(R.id.txtCupomEscolhido);
        txtTotalCupom = (TextView) findViewById(R.id.txtTotalCupom);
        txtAVista = (TextView) findViewById(R.id.txtAVista);
        iconBandeiraCartao = (ImageView) findViewById(R.id.iconBandeiraCartao);
        txtIconMenos = (TextView) findViewById(R.id.txtIconMenos);
        txtRetirarEntregar = (TextView) findViewById(R.id.txtRetirarEntregar);

        progressBarCupons = (ProgressBar) findViewById(R.id.progressBarCupons);
        txtBtnVer = (TextView) findViewById(R.id.txtBtnVer);
        btnAdicionarEndereco = findViewById(R.id.btnAdicionarEndereco);
        iconAdiconarEndereco = findViewById(R.id.iconAdiconarEndereco);

    }
}
