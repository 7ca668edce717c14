/*
 * Screen that submits the customer's current order to the server on creation and shows the
 * outcome: approved with order number and points, a PIX payload to copy, or a rejection message.
 * onCreate binds the views, then enviaPedido sends a trimmed copy of PedidoManager's order built
 * by montaPedido. The service callback routes every outcome into statusPagamento, which sets
 * pagamentoAprovado and the visible blocks. The button handlers then read that flag to decide
 * where to go next. The activity registers itself with ActivityManagerPedido while started and
 * clears that registration on destroy.
 */
package br.com.beldavel.mobdelivery.statusPagamento;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.manager.ActivityManagerPedido;
import br.com.beldavel.mobdelivery.manager.PedidoManager;
import br.com.beldavel.mobdelivery.meuspontos.MeusPontosController;
import br.com.beldavel.mobdelivery.model.Borda;
import br.com.beldavel.mobdelivery.model.Complemento;
import br.com.beldavel.mobdelivery.model.Endereco;
import br.com.beldavel.mobdelivery.model.Estabelecimento;
import br.com.beldavel.mobdelivery.model.ItemComplemento;
import br.com.beldavel.mobdelivery.model.ItemPedido;
import br.com.beldavel.mobdelivery.model.Pedido;
import br.com.beldavel.mobdelivery.model.Pizza;
import br.com.beldavel.mobdelivery.model.Premio;
import br.com.beldavel.mobdelivery.model.Produto;
import br.com.beldavel.mobdelivery.model.Sabor;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.statusPedidos.StatusPedidosController;
import br.com.beldavel.mobdelivery.util.Util;
import br.com.beldavel.mobdelivery.webservice.model.MensagemResposta;
import br.com.beldavel.mobdelivery.webservice.model.RespostaNovoPedido;
import br.com.beldavel.mobdelivery.webservice.resources.PedidoService;
import br.com.beldavel.mobdelivery.webservice.util.IndicadorProgresso;
import br.com.beldavel.mobdelivery.webservice.util.Service;

public class StatusPagamentoController extends Activity {
    private ImageButton btnVerStatusPedidos;
    private ImageButton btnVerMeusPontos;
    /**
     * Stays false until a server response reports a created order, so okPagamento before any reply
     * just closes this screen.
     */
    private boolean pagamentoAprovado;
    private TextView txtPontosCompra;
    private TextView txtNumeroPedido;
    private TextView txtPixCode;
    private TextView txtPedido;
    private TextView txtErroPedido;
    private ConstraintLayout imgStatusPedidoPix;
    private ConstraintLayout imgStatusPedidoSucesso;
    private ImageView imgStatusPedidoAprovado;
    private ConstraintLayout relativeLayoutPontuacaoPedido;
    private ConstraintLayout relativeLayoutStatusPedidoAprovado;
    private ConstraintLayout relativeLayoutStatusPedidoRejeitado;
    private ImageButton btnVoltarStatusPagamento;
    private ImageButton  btn_copiar_pix;
    private ClipboardManager clipboardManager;
    /**
     * One-shot permission to resend after a "Connection reset" reply; enviaPedido clears it before
     * resending, so at most two requests are sent.
     */
    private boolean tentarNovamente = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_pagamento);

        initComponentes();

        enviaPedido();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration happens in onStart, after onCreate has already fired the request, so the
        // reference is present only while the activity is started or later.
        ActivityManagerPedido.setStatusPagamentoController(this);
    }

    /**
     * Leaving super uncalled swallows the back key, so the user can leave only through the
     * screen's own buttons.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the reference on destroy keeps ActivityManagerPedido from holding a finished
        // activity.
        ActivityManagerPedido.setStatusPagamentoController(null);
    }

    /**
     * Copies whatever txtPixCode shows; before a PIX response sets it, that is the layout's
     * initial text.
     */
    public void copiarPix(View view){
        ClipData clip = ClipData.newPlainText("label", txtPixCode.getText().toString());
        clipboardManager.setPrimaryClip(clip);
        Toast.makeText(this,"Copiado", Toast.LENGTH_SHORT).show();
    }

    /**
     * An approved order opens the order-status list for the order's client, then asks
     * ActivityManagerPedido to finish all. A rejected or failed order only finishes this screen,
     * returning to the previous one.
     */
    public void okPagamento(View view)
    {
        if(pagamentoAprovado ) {
            Intent intent = new Intent(StatusPagamentoController.this, StatusPedidosController.class);
            // After a PIX approval PedidoManager holds the server's returned order, so the client
            // comes from that object rather than the locally built one.
            intent.putExtra("usuario", PedidoManager.getPedido().getCliente());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            ActivityManagerPedido.finishAll();
        }else{

            finish();
        }

    }

    /**
     * Opens the points screen for the order's establishment and, like an approved okPagamento,
     * ends with ActivityManagerPedido.finishAll.
     */
    public void verMeusPontos(View view){
        Intent intent = new Intent(StatusPagamentoController.this, MeusPontosController.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("estabelecimento",PedidoManager.getPedido().getEstabelecimento());
        startActivity(intent);
        ActivityManagerPedido.finishAll();
    }

    private void enviaPedido(){
        // Each call, including the single retry, creates and shows its own progress indicator; the
        // callbacks dismiss it before any retry starts another.
        final IndicadorProgresso indicador = new IndicadorProgresso(StatusPagamentoController.this, "Enviando pedido");
        indicador.show();

        // new Handler() binds to the Looper of the calling thread, which is the UI thread when
        // called from onCreate.
        new PedidoService(new Handler()).novo(montaPedido(), new Service.ServiceListener() {

            @Override
            public void onSucess(Object result) {
                indicador.dismiss();
                // A RespostaNovoPedido is a created order. A MensagemResposta is a server message.
                // Anything else is treated as an unspecified failure with both arguments null.
                if(result instanceof RespostaNovoPedido){
                    statusPagamento((RespostaNovoPedido)result,null);
                }else if(result instanceof MensagemResposta){
                    MensagemResposta resposta = (MensagemResposta) result;
                    /*Tratando Erro de conexão sendo necessário tentar novamente!!! */
                    if(tentarNovamente && resposta.getMensagem().equalsIgnoreCase("Connection reset")){
                        tentarNovamente = false;
                        enviaPedido();
                    }else {
                        statusPagamento(null, resposta);
                    }
                }else{
                    statusPagamento(null, null);
                }


            }

            @Override
            public void onConnectionError() {
                indicador.dismiss();
                // The rejection block is shown with the generic sync-failure text, and an alert
                // dialog is added on top.
                statusPagamento(null, null);
                Util.alerta("Alerta", "Ocorreu uma falha ao se conectar com o servidor, tente novamente." , StatusPagamentoController.this);
            }
        });
    }

    /**
     * Builds a new Pedido from PedidoManager's current order, carrying only ids for client,
     * establishment, address, pizza flavours, borders, complements and prize, plus the prices,
     * quantities and notes. This keeps the submitted payload small.
     */
    private Pedido montaPedido(){
        Pedido pedido = new Pedido();
        pedido.setCartao(PedidoManager.getPedido().getCartao());
        pedido.setCliente(new Usuario(PedidoManager.getPedido().getCliente().getId()));
        pedido.setEstabelecimento(new Estabelecimento(PedidoManager.getPedido().getEstabelecimento().getId()));
        // Delivery address is optional; without it the new order leaves the field unset.
        if(PedidoManager.getPedido().getEnderecoEntrega() != null){
            pedido.setEnderecoEntrega(new Endereco(PedidoManager.getPedido().getEnderecoEntrega().getId()));
        }
        for(ItemPedido item : PedidoManager.getPedido().getItens()){
            ItemPedido itemPedido = new ItemPedido();
            itemPedido.setValorUnit(item.getValorUnit());
            itemPedido.setValorTotal(item.getValorTotal());
            itemPedido.setQuantidade(item.getQuantidade());
            itemPedido.setObservacao(item.getObservacao());
            // An item without a pizza is treated as a product, so every item must carry one of the
            // two or getProduto() fails.
            if(item.getPizza() != null){
                itemPedido.setPizza(new Pizza(item.getPizza().getId(),
                        item.getPizza().getValor(),
                        item.getPizza().getLimiteSabores(),item.getPizza().getLimiteSabores(),item.getPizza().getLimiteBordas()));
                for(Sabor sabor : item.getSabores()){
                    itemPedido.getSabores().add(new Sabor(sabor.getId()));
                }
                for(Borda borda : item.getBordas()) {
                    itemPedido.getBordas().add(new Borda(borda.getId()));
                }
            }else{
                itemPedido.setProduto(new Produto(item.getProduto().getId(),item.getProduto().getValor()));
                // Complement lists may be null on product items and are skipped then; the pizza
                // branch iterates sabores and bordas without a null check.
                if(item.getComplementos() != null) {
                    for (Complemento complemento : item.getComplementos()) {
                        itemPedido.getComplementos().add(new Complemento(complemento.getId()));
                    }
                }
                if(item.getItensComplementos() != null) {
                    for (ItemComplemento ic : item.getItensComplementos()) {
                        // Each item complement keeps its own quantity and prices, while the
                        // complement itself is reduced to its id.
                        ItemComplemento copia = new ItemComplemento();
                        copia.setComplemento(new Complemento(ic.getComplemento().getId()));
                        copia.setQuantidade(ic.getQuantidade());
                        copia.setValorUnit(ic.getValorUnit());
                        copia.setValorTotal(ic.getValorTotal());
                        itemPedido.getItensComplementos().add(copia);
                    }
                }
            }
            pedido.getItens().add(itemPedido);
        }
        // Totals, delivery fee and discount are copied as given; nothing here recomputes them from
        // the items.
        pedido.setValorTotal(PedidoManager.getPedido().getValorTotal());
        pedido.setTaxaEntrega(PedidoManager.getPedido().getTaxaEntrega());
        pedido.setDesconto(PedidoManager.getPedido().getDesconto());
        if(PedidoManager.getPedido().getObservacoes() != null){
            pedido.setObservacoes(PedidoManager.getPedido().getObservacoes());
        }

        if(PedidoManager.getPedido().getTipoPagamentoAsaas() != null){
            pedido.setTipoPagamentoAsaas(PedidoManager.getPedido().getTipoPagamentoAsaas());
        }

        if(PedidoManager.getPedido().getTipoPagamento() != null){
            pedido.setTipoPagamento(PedidoManager.getPedido().getTipoPagamento());
            // This setObservacoes runs after the customer's notes were copied, so for
            // "ENVIAR_MAQUININHA" the fixed text replaces those notes.
            if(PedidoManager.getPedido().getTipoPagamento().equals("ENVIAR_MAQUININHA")){
                pedido.setObservacoes("Enviar maquininha para cartão<br/>");
            }
        }


        if(PedidoManager.getPedido().getPremioResgatado() != null){
            Premio premio = new Premio();
            premio.setId(PedidoManager.getPedido().getPremioResgatado().getId());
            pedido.setPremioResgatado(premio);
        }

        if(PedidoManager.getPedido().getCupom() != null){
            pedido.setCupom(PedidoManager.getPedido().getCupom());
        }

        return pedido;
    }

    /**
     * Exactly one of the two arguments is expected to be non-null on success. Both null means an
     * unspecific sync failure. A non-null novoPedido always sets pagamentoAprovado, PIX included.
     */
    private void statusPagamento(RespostaNovoPedido novoPedido, MensagemResposta resposta){
        if(novoPedido != null){
            // For PIX the server's full order replaces the one in PedidoManager and its payload is
            // shown for copying. Other payment types show the approved image and hide the PIX
            // block.
            if(novoPedido.getPedido().getTipoPagamento().equals("PIX")) {
                PedidoManager.setPedido(novoPedido.getPedido());
                imgStatusPedidoPix.setVisibility(View.VISIBLE);
                imgStatusPedidoSucesso.setVisibility(View.GONE);
                txtPixCode.setText(novoPedido.getPedido().getPix().getPayload());
            }else{
                imgStatusPedidoAprovado.setImageDrawable(getResources().getDrawable(R.drawable.aprovado));
                imgStatusPedidoPix.setVisibility(View.GONE);
            }
            pagamentoAprovado = true;
            relativeLayoutStatusPedidoAprovado.setVisibility(View.VISIBLE);
            txtNumeroPedido.setVisibility(View.VISIBLE);
            txtPedido.setVisibility(View.VISIBLE);
            // Concatenating with an empty string turns the numeric id into text for setText.
            txtNumeroPedido.setText("" + novoPedido.getIdPedido());
            btnVerStatusPedidos.setVisibility(View.VISIBLE);
            // Example: 150 points shows the points block with Util.formatIntToDecimal(150) plus "
            // pontos". With 0 or fewer, the block stays hidden and the approved layout is
            // stretched to MATCH_PARENT to take its space.
            if(novoPedido.getPontos() > 0){
                relativeLayoutPontuacaoPedido.setVisibility(View.VISIBLE);
                txtPontosCompra.setText(Util.formatIntToDecimal(novoPedido.getPontos()) + " pontos");
            }else{
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) relativeLayoutStatusPedidoAprovado.getLayoutParams();
                layoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT;

                relativeLayoutStatusPedidoAprovado.setLayoutParams(layoutParams);
            }
        }else {
            pagamentoAprovado = false;
            relativeLayoutStatusPedidoRejeitado.setVisibility(View.VISIBLE);
            // A server message is shown verbatim; with no message the fixed sync-failure text is
            // used.
            if (resposta != null) {
                txtErroPedido.setText(resposta.getMensagem());
            } else {
                txtErroPedido.setText("Falha ao sincronizar o pedido!");
            }
        }
    }
    public void fecharStatusPagamento(View view){
        finish();
    }

    /**
     * Must run before enviaPedido, because statusPagamento writes to these fields.
     */
    private void initComponentes(){

        btnVerStatusPedidos = (ImageButton) findViewById(R.id.btnVerStatusPedidos);
        Util.onClickShadow(btnVerStatusPedidos);
        btnVerMeusPontos = (ImageButton) findViewById(R.id.btnVerMeusPontos);
        Util.onClickShadow(btnVerMeusPontos);
        btnVoltarStatusPagamento = (ImageButton) findViewById(R.id.btnVoltarStatusPagamento);
        Util.onClickShadow(btnVoltarStatusPagamento);
        txtPontosCompra = (TextView) findViewById(R.id.txtPontosCompra);
        txtPedido = (TextView) findViewById(R.id.txtPedido);
        // INVISIBLE rather than GONE keeps the number's space reserved, so showing it later does
        // not shift the layout.
        txtPedido.setVisibility(View.INVISIBLE);
        txtErroPedido = (TextView) findViewById(R.id.txtErroPedido);
        txtNumeroPedido = (TextView) findViewById(R.id.txtNumeroPedido);
        txtNumeroPedido.setVisibility(View.INVISIBLE);

        relativeLayoutPontuacaoPedido = findViewById(R.id.relativeLayoutPontuacaoPedido);
        // Points, approved, rejected and PIX blocks start hidden; statusPagamento reveals the ones
        // matching the server's answer.
        relativeLayoutPontuacaoPedido.setVisibility(View.GONE);

        relativeLayoutStatusPedidoAprovado = findViewById(R.id.relativeLayoutStatusPedidoAprovado);
        relativeLayoutStatusPedidoAprovado.setVisibility(View.GONE);

        relativeLayoutStatusPedidoRejeitado = findViewById(R.id.relativeLayoutStatusPedidoRejeitado);
        relativeLayoutStatusPedidoRejeitado.setVisibility(View.GONE);

        imgStatusPedidoAprovado = findViewById(R.id.imgStatusPedidoAprovado);

        imgStatusPedidoPix =  findViewById(R.id.imgStatusPedidoPix);
        imgStatusPedidoPix.setVisibility(View.GONE);

        imgStatusPedidoSucesso =  findViewById(R.id.imgStatusPedidoSucesso);

        // The clipboard service is fetched once here and reused by copiarPix.
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        txtPixCode =  findViewById(R.id.txtPixCode);

        btn_copiar_pix =  findViewById(R.id.btn_copiar_pix);
        Util.onClickShadow(btn_copiar_pix);
    }
}
