/*
 * Lets the user set the quantity, a note and add-on (complement) choices for one order item
 * received through the Intent, then writes that item into the shared order held by PedidoManager
 * and returns it as the activity result. onCreate reads the extras, binds the views and fills the
 * fixed fields. After a 100 ms post it builds a flat list of group headers, each followed by its
 * complements, hands that list to the adapter and evaluates the add button. Quantity and
 * complement changes recompute the item total in calculaValorItem, which then calls atualizarBotao
 * to re-check group minimums and refresh the price label. The adapter and this activity share
 * itemPedido and listaComplementos, and positions reported back by the adapter are used as indexes
 * into that list.
 */
package br.com.beldavel.mobdelivery.complementos;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.complementos.adapter.ComplementoItem;
import br.com.beldavel.mobdelivery.complementos.adapter.GrupoComplementosAdapter;
import br.com.beldavel.mobdelivery.complementos.adapter.GrupoItem;
import br.com.beldavel.mobdelivery.complementos.adapter.ListItem;
import br.com.beldavel.mobdelivery.manager.PedidoManager;
import br.com.beldavel.mobdelivery.model.Complemento;
import br.com.beldavel.mobdelivery.model.GrupoComplemento;
import br.com.beldavel.mobdelivery.model.ItemComplemento;
import br.com.beldavel.mobdelivery.model.ItemPedido;
import br.com.beldavel.mobdelivery.model.Produto;
import br.com.beldavel.mobdelivery.util.Moeda;
import br.com.beldavel.mobdelivery.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Implements the adapter's listener so the complement add and remove taps on each row come back to
 * this activity, which changes itemPedido.
 */
public class ItemQuantidadeController extends AppCompatActivity implements GrupoComplementosAdapter.ComplementoRecyclerViewListener {
    //Componentes
    private ImageButton btnAdicionarItem, btnMenosQtdItem, btnAddQtdItem;
    private TextView txtQtdItem, txtNomeProduto, txtDescricaoProduto, txtValorAdd, txtBotaoAdd, valorItemDesconto, valorItemAnterior;
    private ConstraintLayout constDivisor;
    private EditText obsProduto;
    //RecyclerView
    private RecyclerView recyclerComplementos;
    //NestedScrollView
    private NestedScrollView nestedScrollComplementos;
    //Adapter
    private GrupoComplementosAdapter adapter;
    //Modelo
    private ItemPedido itemPedido;
    //Outros
    private List<ListItem> listaComplementos;
    /**
     * True when the item is being edited from the cart, which makes adicionarItem replace the
     * entry at posicaoCarrinho instead of appending and makes the button read "Atualizar item".
     */
    private boolean fromCarrinho = false;
    /**
     * Stays -1 when the extra is absent; it is only read when fromCarrinho is true.
     */
    private int posicaoCarrinho = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_quantidade_controller);

        if (getIntent().hasExtra("itemPedido")) itemPedido = (ItemPedido) getIntent().getSerializableExtra("itemPedido");
        fromCarrinho = getIntent().getBooleanExtra("fromCarrinho", false);
        posicaoCarrinho = getIntent().getIntExtra("posicaoCarrinho", -1);

        initComponents();
        preencheCampos();

        // The list and button state are built 100 ms later on the main thread. carregarListaGrupos
        // must run first, because atualizarBotao reaches atingiuMinimoComplementos, which queries
        // the adapter created there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                carregarListaGrupos();
                atualizarBotao();
            }
        },100);
    }

    private void initComponents() {
        //TextViews
        txtQtdItem = findViewById(R.id.txtQtdItem);
        txtNomeProduto = findViewById(R.id.txtNomeProduto);
        txtDescricaoProduto = findViewById(R.id.txtDescricaoProduto);
        txtBotaoAdd = findViewById(R.id.txtBotaoAdd);
        txtValorAdd = findViewById(R.id.txtValorAdd);
        obsProduto = findViewById(R.id.obsProduto);
        constDivisor = findViewById(R.id.constDivisor);
        valorItemDesconto = findViewById(R.id.valorItemDesconto);
        valorItemAnterior = findViewById(R.id.valorItemAnterior);

        ImageButton btnFecharComplementoController = (ImageButton) findViewById(R.id.btnFecharComplementoController);
        btnFecharComplementoController.setOnTouchListener(Util.imgPress());

        btnAddQtdItem = findViewById(R.id.btnAddQtdItem);
        btnAddQtdItem.setOnTouchListener(Util.imgPress());
        btnMenosQtdItem = findViewById(R.id.btnMenosQtdItem);
        btnMenosQtdItem.setOnTouchListener(Util.imgPress());
        btnAdicionarItem = findViewById(R.id.btnAdicionarItem);
        btnAdicionarItem.setOnTouchListener(Util.imgPress());

        nestedScrollComplementos = findViewById(R.id.nestedScrollComplementos);

        LinearLayoutManager linearManager = new LinearLayoutManager(this);
        recyclerComplementos = findViewById(R.id.recyclerComplementos);
        recyclerComplementos.setLayoutManager(linearManager);
        // Keeps the soft keyboard hidden when the screen opens, even though obsProduto is an
        // editable field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void carregarListaGrupos() {
        // Only creates the list when it is null; onCreate calls this once, so it starts out empty.
        if (listaComplementos == null) listaComplementos = new ArrayList<>();

        Produto produto = itemPedido.getProduto();
        List<GrupoComplemento> gruposComplemento = produto.getGruposComplemento();
        // Flattens the groups in order. For example, group A with complements x and y and group B
        // with z gives [A, x, y, B, z], and adapter positions refer to this order.
        if (gruposComplemento != null && gruposComplemento.size() > 0) {
            for (GrupoComplemento grupoComplemento : gruposComplemento) {
                GrupoItem grupoItem = new GrupoItem();
                grupoItem.setGrupoComplemento(grupoComplemento);

                listaComplementos.add(grupoItem);

                if (grupoComplemento.getComplementos() != null && grupoComplemento.getComplementos().size() > 0) {
                    for (Complemento complemento : grupoComplemento.getComplementos()) {
                        ComplementoItem complementoItem = new ComplementoItem();
                        complementoItem.setComplemento(complemento);
                        complementoItem.setGrupoPai(grupoComplemento);

                        listaComplementos.add(complementoItem);
                    }
                }
            }

            refreshListView();

            // After a further 100 ms, forces a relayout of the scroll container and scrolls back
            // to the top, so the screen opens at the product header rather than partway down the
            // list.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    nestedScrollComplementos.invalidate();
                    recyclerComplementos.invalidate();
                    nestedScrollComplementos.requestLayout();
                    nestedScrollComplementos.smoothScrollTo(0,0);
                }
            }, 100);
        }else{
            refreshListView();
        }
    }

    private void refreshListView() {
        if (listaComplementos != null && listaComplementos.size() >= 0) {
            // A new adapter is built on each call, sharing this activity's list and itemPedido and
            // using the activity as its click listener.
            adapter = new GrupoComplementosAdapter(listaComplementos, itemPedido, this);
            recyclerComplementos.setAdapter(adapter);
            // Caches one view per list entry, so rows keep their views instead of being rebound
            // while scrolling.
            recyclerComplementos.setItemViewCacheSize(listaComplementos.size());
        }
    }

    public void fecharComplementoController(View view){
        // Sends back the original intent with RESULT_CANCELED; PedidoManager's order is not
        // touched on this path.
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }

    public void preencheCampos(){
        if (itemPedido != null){
            Produto produtoPedido = itemPedido.getProduto();
            txtNomeProduto.setText(produtoPedido.getNome());
            txtDescricaoProduto.setText("");
            if (produtoPedido.getDescricao() !=null && produtoPedido.getDescricao().length() > 0) txtDescricaoProduto.setText(produtoPedido.getDescricao());

            if (itemPedido.getObservacao() != null && itemPedido.getObservacao().length()>0) obsProduto.setText(itemPedido.getObservacao());

            // For a promotional product, the promotion value is shown as the price and the regular
            // value is shown struck through. Otherwise only the regular value is shown and the
            // old-price view is removed from the layout.
            if (itemPedido.getProduto().getPromocao() != null && itemPedido.getProduto().getPromocao() && itemPedido.getProduto().getPromocao() != null) {
                valorItemAnterior.setVisibility(View.VISIBLE);
                valorItemDesconto.setText(Moeda.mascaraDinheiro(itemPedido.getProduto().getValorPromocao(), Moeda.DINHEIRO_REAL));
                valorItemAnterior.setText(Moeda.mascaraDinheiro(itemPedido.getProduto().getValor(), Moeda.DINHEIRO_REAL));
                valorItemAnterior.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                valorItemAnterior.setVisibility(View.GONE);
                valorItemDesconto.setText(Moeda.mascaraDinheiro(itemPedido.getProduto().getValor(), Moeda.DINHEIRO_REAL));
            }

            atualizaQuantidade();
        }
    }

    private void atualizaQuantidade() {
        txtQtdItem.setText(String.valueOf(itemPedido.getQuantidade()));
        // The minus button is hidden at quantity 1 or lower, which matches the guard in menos that
        // never goes below 1.
        if (itemPedido.getQuantidade() <= 1) {
            btnMenosQtdItem.setVisibility(View.INVISIBLE);
        } else {
            btnMenosQtdItem.setVisibility(View.VISIBLE);
        }
    }

    private void atualizarBotao() {
        Produto produto = itemPedido.getProduto();

        // With complement groups present, the button is enabled only when every group's minimum is
        // met; with no groups it is always enabled.
        if (produto.getGruposComplemento() != null && produto.getGruposComplemento().size() > 0) {
            if (atingiuMinimoComplementos()) {
                habilitarBotao();
            } else {
                desabilitarBotao();
            }
        } else {
            habilitarBotao();
        }

        if (fromCarrinho) {
            txtBotaoAdd.setText("Atualizar item");
        } else {
            txtBotaoAdd.setText("Adicionar");
        }
        // Shows the item's stored total, which calculaValorItem keeps current after each change.
        txtValorAdd.setText(Moeda.mascaraDinheiro(itemPedido.getValorTotal(), Moeda.DINHEIRO_REAL));
    }

    /**
     * Counts the selected complements in each group through the adapter and fails on the first
     * group below its minimum. For example, a group with minimum 1 and none chosen returns false.
     * The adapter must already exist.
     */
    private boolean atingiuMinimoComplementos() {
        for (GrupoComplemento grupoComplemento : itemPedido.getProduto().getGruposComplemento()) {
            int quantidadeComplementosPorGrupo = adapter.quantidadeComplementosPorGrupo(grupoComplemento);
            if (quantidadeComplementosPorGrupo < grupoComplemento.getQtdMinComplementos()) return false;
        }
        return true;
    }

    /**
     * Enabling also shows the quantity plus button, so the quantity can grow only once the
     * required complements are chosen.
     */
    private void habilitarBotao() {
        btnAdicionarItem.setImageResource(R.drawable.btn_item_quantidade_selected);
        btnAdicionarItem.setEnabled(true);
        btnAddQtdItem.setEnabled(true);
        btnAddQtdItem.setVisibility(View.VISIBLE);
        txtValorAdd.setTextColor(getResources().getColor(R.color.txt_branco));
        txtBotaoAdd.setTextColor(getResources().getColor(R.color.txt_branco));
    }

    /**
     * Disabling hides and blocks the plus button as well and greys both labels.
     */
    private void desabilitarBotao() {
        btnAdicionarItem.setImageResource(R.drawable.btn_item_quantidade_bloqueado);
        btnAdicionarItem.setEnabled(false);
        btnAddQtdItem.setEnabled(false);
        btnAddQtdItem.setVisibility(View.INVISIBLE);
        txtValorAdd.setTextColor(Color.DKGRAY);
        txtBotaoAdd.setTextColor(Color.DKGRAY);
    }

    public void menos(View view){
        // Quantity never drops below 1 here; the total is recalculated only when it actually
        // changes.
        if (itemPedido.getQuantidade() > 1) {
            itemPedido.setQuantidade(itemPedido.getQuantidade() - 1);
            atualizaQuantidade();
            calculaValorItem();
        }
    }

    public void mais(View view){
        itemPedido.setQuantidade(itemPedido.getQuantidade() + 1);
        atualizaQuantidade();
        calculaValorItem();
    }

    /**
     * Total equals (unit value + value of each entry in getComplementos + line total of each
     * ItemComplemento) × quantity. For example, a unit value of 10 with one add-on totalling 3 and
     * quantity 2 gives (10 + 3) × 2 = 26. The result is stored on itemPedido and then the button
     * and price label are refreshed.
     */
    private void calculaValorItem() {
        double valorU = itemPedido.getValorUnit();

        //verifica se existe complementos no produto e soma o valor
        if (itemPedido.getComplementos() != null && !itemPedido.getComplementos().isEmpty()) {
            for (Complemento complemento : itemPedido.getComplementos()) {
                valorU += complemento.getValor();
            }
        }
        //Verifica se existe itens de complementos
        if (itemPedido.getItensComplementos() != null && itemPedido.getItensComplementos().size()>0){
            //se existir então soma o valor total de cada item
            for (ItemComplemento itemComplemento : itemPedido.getItensComplementos()) {
                valorU += itemComplemento.getValorTotal();
            }
        }
        valorU = valorU * itemPedido.getQuantidade();
        itemPedido.setValorTotal(valorU);
        atualizarBotao();
    }

    public void adicionarItem(View view) {
        //Add ou atualiza pedido
        if (fromCarrinho) {
            // Replaces the cart entry at posicaoCarrinho, which must be a valid index into the
            // order's items. The note is set on the same object afterwards, so the stored entry
            // still receives it.
            List<ItemPedido> itens = PedidoManager.getPedido().getItens();
            itens.set(posicaoCarrinho, itemPedido);
            itemPedido.setObservacao(obsProduto.getText().toString());
            PedidoManager.getPedido().setItens(itens);
        } else {
            itemPedido.setObservacao(obsProduto.getText().toString());
            // A new item is appended to the shared order with the typed note.
            PedidoManager.getPedido().getItens().add(itemPedido);
        }
        //Devolve o item para a tela anterior
        Intent intent = getIntent();
        // The finished item goes back to the caller with RESULT_OK, in addition to being stored in
        // PedidoManager.
        intent.putExtra("itemPedido", itemPedido);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Row taps are not acted on; only the add and remove buttons change the item.
     */
    @Override
    public void onRecyclerViewItemClick(int position) {

    }

    /**
     * Aciona ao clicar no botão ADD do complemento
     *
     * @param position posição do complemento na lista
     */
    @Override
    public void onAddComplementoClick(int position) {
        // The position must point to a complement row; a group header at that index would fail the
        // cast.
        ComplementoItem complementoItem = (ComplementoItem) listaComplementos.get(position);
        Complemento complemento = complementoItem.getComplemento();
        GrupoComplemento grupoComplemento = complementoItem.getGrupoPai();

        int quantidadeComplementosPorGrupo = adapter.quantidadeComplementosPorGrupo(grupoComplemento);
        ItemComplemento itemComplemento = getItemComplementoFromItemPedido(complemento);

        // When the group is full and requires at least one choice, it acts like a toggle or
        // switch. Tapping the complement already chosen removes one unit from it. Tapping another
        // one clears the group's selections and resets the count, so the new one is added. For
        // example, with min 1 and max 1, x selected, a tap on y removes x and adds y.
        if (quantidadeComplementosPorGrupo >= grupoComplemento.getQtdMaxComplementos() && grupoComplemento.getQtdMinComplementos() >= 1) {
            if (itemComplemento != null && itemComplemento.getComplemento().getId().equals(complemento.getId())) {
                onRemoveComplementoClick(position);
                return;
            } else {
                removeItensComplementoDoGrupo(grupoComplemento);
                quantidadeComplementosPorGrupo=0;
            }
        }

        // A full group with minimum 0 ignores further taps.
        if (quantidadeComplementosPorGrupo >= grupoComplemento.getQtdMaxComplementos()) return;

        // A new entry is added to the item's list, and its quantity becomes one more than the new
        // object's starting value. Its line total is the complement value × quantity. The group's
        // rows are refreshed so their counts update, and the item total is recalculated.
        if (itemComplemento == null) {
            itemComplemento = new ItemComplemento();
            itemComplemento.setComplemento(complemento);
            itemPedido.getItensComplementos().add(itemComplemento);
            itemComplemento.setQuantidade(itemComplemento.getQuantidade() + 1);
            itemComplemento.setValorUnit(complemento.getValor());
            itemComplemento.setValorTotal(complemento.getValor() * itemComplemento.getQuantidade());
            if (adapter != null) {
                adapter.notifyGroupChanged(grupoComplemento);
            }
            calculaValorItem();
        } else {
            // An existing entry gains one unit, and its line total is recomputed from the
            // complement's current value.
            itemComplemento.setQuantidade(itemComplemento.getQuantidade() + 1);
            itemComplemento.setValorUnit(complemento.getValor());
            itemComplemento.setValorTotal(complemento.getValor() * itemComplemento.getQuantidade());
            if (adapter != null) {
                adapter.notifyGroupChanged(grupoComplemento);
            }
            calculaValorItem();
        }
    }

    /**
     * Linear search by complement id using Objects.equals, so two null ids also match. It returns
     * the first match, or null when the complement is not selected.
     */
    public ItemComplemento getItemComplementoFromItemPedido(Complemento complemento) {
        for (ItemComplemento itemComplemento : itemPedido.getItensComplementos()) {
            if (Objects.equals(itemComplemento.getComplemento().getId(), complemento.getId())) {
                return itemComplemento;
            }
        }
        return null;
    }

    /**
     * Collects, for each complement of the group, the first matching entry in the item and removes
     * them all at once. It does not refresh the view or the total; onAddComplementoClick does that
     * after adding the new choice.
     */
    public void removeItensComplementoDoGrupo(GrupoComplemento grupoComplemento){
        List<ItemComplemento> itensRemoves = new ArrayList<>();
        for (Complemento complementoGrupo : grupoComplemento.getComplementos()) {
            for (ItemComplemento itemComplemento : itemPedido.getItensComplementos()) {
                if (Objects.equals(itemComplemento.getComplemento().getId(), complementoGrupo.getId())) {
                    itensRemoves.add(itemComplemento);
                    break;
                }
            }
        }
        itemPedido.getItensComplementos().removeAll(itensRemoves);
    }

    /**
     * Acionado ao clicar no botão "-" do complemento
     *
     * @param position posição do complemento na lista
     */
    @Override
    public void onRemoveComplementoClick(int position) {
        // Same rule as in onAddComplementoClick: the position must be a complement row.
        ComplementoItem complementoItem = (ComplementoItem) listaComplementos.get(position);
        Complemento complemento = complementoItem.getComplemento();
        GrupoComplemento grupoComplemento = complementoItem.getGrupoPai();

        ItemComplemento it = null;
        for (ItemComplemento itemComplemento : itemPedido.getItensComplementos()) {
            if (Objects.equals(itemComplemento.getComplemento().getId(), complemento.getId())) {
                it = itemComplemento;
                break;
            }
        }

        // Removing a complement that is not selected does nothing, and the total is not
        // recalculated.
        if (it == null) return;

        // At one unit the entry is dropped from the item entirely. Otherwise its quantity goes
        // down by one and its line total is recomputed, for example 3 units at 2.0 become 2 units
        // totalling 4.0.
        if (it.getQuantidade() <= 1) {
            itemPedido.getItensComplementos().remove(it);
        } else {
            it.setQuantidade(it.getQuantidade() - 1);
            it.setValorUnit(complemento.getValor());
            it.setValorTotal(complemento.getValor() * it.getQuantidade());
        }

        if (adapter != null) {
            adapter.notifyGroupChanged(grupoComplemento);
        }

        // Recalculating updates itemPedido's total and re-runs the minimum check, so removing a
        // required complement disables the button again.
        calculaValorItem();
    }
}
