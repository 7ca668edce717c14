package br.com.beldavel.mobdelivery.sabores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Toast;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.borda.BordasController;
import br.com.beldavel.mobdelivery.manager.ActivityManagerPedido;
import br.com.beldavel.mobdelivery.manager.PedidoManager;
import br.com.beldavel.mobdelivery.model.ItemPedido;
import br.com.beldavel.mobdelivery.model.ListaSabores;
import br.com.beldavel.mobdelivery.model.Pizza;
import br.com.beldavel.mobdelivery.model.Sabor;
import br.com.beldavel.mobdelivery.util.Util;
import br.com.beldavel.mobdelivery.webservice.model.FiltroEstabelecimento;
import br.com.beldavel.mobdelivery.webservice.model.MensagemResposta;
import br.com.beldavel.mobdelivery.webservice.model.RespostaSaboresBordas;
import br.com.beldavel.mobdelivery.webservice.resources.SaboresBordasService;
import br.com.beldavel.mobdelivery.webservice.util.IndicadorProgresso;
import br.com.beldavel.mobdelivery.webservice.util.Service;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a pizza's flavours, up to limiteSabores. Opened by the menu with "pizza", or by the cart
 * with "itemPedido" (editing; the item's pizza already carries its flavours and crusts). Goes on
 * to BordasController, which stores the item in the order and closes this screen through
 * ActivityManagerPedido.
 */
public class SaboresController extends Activity implements ExpandableListView.OnChildClickListener {
    private ExpandableListView list;
    private SaboresAdapter adapter;
    private ItemPedido itemPedido;
    private Pizza pizza;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sabores);
        // Registered here and cleared in onDestroy, so ActivityManagerPedido never holds a
        // destroyed screen.
        ActivityManagerPedido.setSaboresController(this);
        initComponentes();

        if (getIntent().hasExtra("itemPedido")) {
            itemPedido = (ItemPedido) getIntent().getSerializableExtra("itemPedido");
            // The item and its pizza are copies from the Intent; changes reach the cart only when
            // BordasController stores the item.
            pizza = itemPedido.getPizza();
        } else {
            pizza = (Pizza) getIntent().getSerializableExtra("pizza");
        }

        // Flavours and crusts come from the server once per establishment: the menu empties the
        // caches when it opens.
        if (PedidoManager.getCacheSabores().isEmpty()) {
            // Until this answers, adapter stays null and abreBordas shows the "choose a flavour"
            // alert.
            recuperarSaboresBordas();
        } else {
            refreshListView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManagerPedido.setSaboresController(null);
    }

    private void recuperarSaboresBordas() {
        final IndicadorProgresso indicador = new IndicadorProgresso(this, "Carregando");
        indicador.show();

        // Needs an order with an establishment already chosen; a null order or establishment
        // throws here.
        FiltroEstabelecimento filtro = new FiltroEstabelecimento(PedidoManager.getPedido().getEstabelecimento().getId());
        new SaboresBordasService(new Handler()).todos(filtro, new Service.ServiceListener() {
            @Override
            public void onSucess(Object object) {
                indicador.dismiss();
                if (object instanceof RespostaSaboresBordas) {
                    PedidoManager.setCacheSabores(((RespostaSaboresBordas) object).getSabores());
                    PedidoManager.setCacheBordas(((RespostaSaboresBordas) object).getBordas());
                    refreshListView();
                } else if (object instanceof MensagemResposta) {
                    // On a message, or a connection error, the caches stay empty, so the next
                    // opening asks the server again.
                    Util.alerta("Alerta", ((MensagemResposta) object).getMensagem(), SaboresController.this);
                }
            }

            @Override
            public void onConnectionError() {
                indicador.dismiss();
                Util.alerta("Alerta", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", SaboresController.this);
            }
        });
    }

    /**
     * Splits the cache into sweet (getDoce() true) and savoury (false or null). The pizza's chosen
     * flavours start checked, in a copy, so going back leaves the pizza unchanged.
     */
    private void refreshListView() {
        List<Sabor> doces = new ArrayList<>();
        List<Sabor> salgados = new ArrayList<>();
        for (Sabor sabor : PedidoManager.getCacheSabores()) {
            if (Boolean.TRUE.equals(sabor.getDoce())) {
                doces.add(sabor);
            } else {
                salgados.add(sabor);
            }
        }
        adapter = new SaboresAdapter(new ListaSabores(doces, salgados), this, new ArrayList<>(pizza.getSabores()), pizza.getLimiteSabores());
        list.setAdapter(adapter);
        list.setOnChildClickListener(this);
    }

    /**
     * Checks or unchecks the flavour; with limiteSabores already chosen, a new one is refused with
     * a toast.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Sabor sabor = (Sabor) adapter.getChild(groupPosition, childPosition);
        List<Sabor> selecionados = adapter.getItensSelecionados();
        // contains and remove match by id through Sabor.equals, so the pizza's stored flavours
        // find their cache entries.
        if (selecionados.contains(sabor)) {
            selecionados.remove(sabor);
        } else if (selecionados.size() < pizza.getLimiteSabores()) {
            selecionados.add(sabor);
        } else {
            // With a limit of 2 this reads "Você só pode selecionar 2 sabores"; with 1, "1 sabor".
            Toast.makeText(this, "Você só pode selecionar " + pizza.getLimiteSabores() + (pizza.getLimiteSabores() == 1 ? " sabor" : " sabores"), Toast.LENGTH_SHORT).show();
        }
        adapter.notifyDataSetChanged();
        // true: the click is handled here and the list does nothing more.
        return true;
    }

    /**
     * Needs at least one flavour; goes on to BordasController with the pizza.
     */
    public void abreBordas(View v) {
        if (adapter == null || adapter.getItensSelecionados().isEmpty()) {
            Util.alerta("Alerta", "Escolha ao menos 1 sabor", this);
            return;
        }
        // The pizza changes only here, so leaving with back keeps its earlier flavours.
        pizza.setSabores(adapter.getItensSelecionados());
        Intent intent = new Intent(this, BordasController.class);
        // The extra is a serialized copy; BordasController works on that copy, not on this pizza.
        intent.putExtra("pizza", pizza);
        // Passed on only in edit mode, as this screen received it.
        if (itemPedido != null) intent.putExtra("itemPedido", itemPedido);
        startActivity(intent);
    }

    public void voltarSabores(View v) {
        finish();
    }

    private void initComponentes() {
        ImageButton btn = (ImageButton) findViewById(R.id.btnVoltarSabores);
        Util.onClickShadow(btn);
        btn = (ImageButton) findViewById(R.id.btnAvancarSabores);
        Util.onClickShadow(btn);
        list = (ExpandableListView) findViewById(R.id.listSabores);
    }
}
