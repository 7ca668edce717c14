/*
 * Shows one user's points history at one establishment as a paged list that loads more entries as
 * the user reaches the bottom. onCreate builds a filter from the establishment in the intent and
 * the user held by UsuarioManager, starting at page 1 with 10 items per page, and requests it from
 * FidelizacaoService. Each successful reply appends its entries to historicos and rebuilds the
 * adapter while keeping the scroll position. The scroll callbacks record the visible window and
 * the scroll state. When the list comes to rest with its last loaded row visible, the server
 * reports more rows and no request is pending, the page number is raised and the next page is
 * fetched.
 */
package br.com.beldavel.mobdelivery.historicopontos;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.model.Estabelecimento;
import br.com.beldavel.mobdelivery.model.HistoricoPontuacao;
import br.com.beldavel.mobdelivery.util.Util;
import br.com.beldavel.mobdelivery.webservice.model.FiltroUsuarioEstabelecimento;
import br.com.beldavel.mobdelivery.webservice.model.RespostaHistoricoPontuacao;
import br.com.beldavel.mobdelivery.webservice.resources.FidelizacaoService;
import br.com.beldavel.mobdelivery.webservice.util.IndicadorProgresso;
import br.com.beldavel.mobdelivery.webservice.util.Service;

import java.util.ArrayList;
import java.util.List;

public class HistoricoPontosController extends AppCompatActivity implements AbsListView.OnScrollListener {

    private FiltroUsuarioEstabelecimento filtro;
    private Estabelecimento estabelecimento;
    private List<HistoricoPontuacao> historicos;

    private ImageButton btnFecharHistoricoPontos;
    private ListView listViewHitoricoPontos;

    private HistoricoPontosAdapter adapter;
    /**
     * Total reported by the last reply; it is compared with historicos.size() to decide when
     * paging stops.
     */
    private int countTotalRegistros;

    /**
     * scrollTop and pScroll hold the first visible position and its pixel offset, used to restore
     * the scroll after the adapter is replaced.
     */
    private int scrollTop;
    private int pScroll;
    /**
     * Stays true from the start of a request until a history reply or a connection error arrives,
     * so scroll events during loading do not fetch a page twice.
     */
    private boolean isLoading = false;
    private int currentFirstVisibleItem;
    private int currentVisibleItemCount;
    private int currentScrollState;
    /**
     * Page size sent to the server as the filter limit.
     */
    final int QTD_ITENS_PAGINACAO = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.historico_pontos_controller);

        if (getIntent().hasExtra("estabelecimento")) {
            estabelecimento = (Estabelecimento) getIntent().getSerializableExtra("estabelecimento");
        }

        filtro = new FiltroUsuarioEstabelecimento();
        // The filter's establishment id comes from the establishment read from the intent above.
        filtro.setIdEstabelecimento(estabelecimento.getId());
        filtro.setIdUsuario(UsuarioManager.getUsuario().getId());
        filtro.setPageNumber(1);
        filtro.setLimit(QTD_ITENS_PAGINACAO);


        initComponentes();
        carregarDados();

    }

    private void carregarDados() {

        final IndicadorProgresso indicador = new IndicadorProgresso(this, "Carregando");
        indicador.show();
        // Set before the call so isScrollCompleted ignores any scroll that ends while this page is
        // in flight.
        isLoading = true;

        new FidelizacaoService(new Handler()).historicoPontuacao(filtro, new Service.ServiceListener() {
            @Override
            public void onSucess(Object o) {
                indicador.dismiss();

                // Only a RespostaHistoricoPontuacao is handled, and isLoading is cleared after its
                // rows have been appended.
                if (o instanceof RespostaHistoricoPontuacao) {
                    onCarregarDados((RespostaHistoricoPontuacao) o);
                    isLoading = false;

                }

            }

            @Override
            public void onConnectionError() {
                indicador.dismiss();
                Util.alerta("Alerta", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", HistoricoPontosController.this);
                // The failed page is asked for again on the next scroll to the bottom.
                filtro.setPageNumber(Math.max(1, filtro.getPageNumber() - 1));
                isLoading = false;
            }
        });
    }

    /**
     * Appends the reply's rows to the list kept across pages rather than replacing it, so page 2
     * lands after page 1. A reply with a null list changes neither the rows nor the total.
     */
    private void onCarregarDados(RespostaHistoricoPontuacao r) {

        if (historicos == null) {
            historicos = new ArrayList<>();
        }

        if (r.getListaHistoricos() != null) {

            // The total is refreshed on every page. For example, with 23 in total and 10 per page,
            // paging stops after page 3 brings historicos to 23.
            countTotalRegistros = r.getCountTotalRegistros();


            for (HistoricoPontuacao historicoPontuacao : r.getListaHistoricos()) {
                historicos.add(historicoPontuacao);
            }


            refreshListView();

        }
    }


    private void refreshListView() {
        if (historicos != null && !historicos.isEmpty()) {
            // The first visible position and its child's top offset are read before setAdapter,
            // because a new adapter resets the list to the top. setSelectionFromTop then puts the
            // same row back at the same offset.
            pScroll = listViewHitoricoPontos.getFirstVisiblePosition();
            View v = listViewHitoricoPontos.getChildAt(0);
            scrollTop = (v == null) ? 0 : v.getTop();


            adapter = new HistoricoPontosAdapter(historicos, this);
            listViewHitoricoPontos.setAdapter(adapter);
            // The scroll listener is first attached once rows exist, so the empty placeholder
            // alone never triggers paging.
            listViewHitoricoPontos.setOnScrollListener(this);
            listViewHitoricoPontos.setSelectionFromTop(pScroll, scrollTop);
            listViewHitoricoPontos.setEnabled(true);


        } else {
            // With no rows, a one-line ArrayAdapter shows a message and the list is disabled so
            // the message cannot be tapped.
            String[] listaItem = new String[]{"Nenhum resgate até no momento."};
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                    android.R.id.text1, listaItem);
            listViewHitoricoPontos.setAdapter(adapter);
            listViewHitoricoPontos.setEnabled(false);

        }

    }

    /**
     * Takes a View so that it matches the signature of an android:onClick handler.
     */
    public void fecharHistoricoPontos(View v) {
        finish();
    }

    private void initComponentes() {

        btnFecharHistoricoPontos = (ImageButton) findViewById(R.id.btnFecharHistoricoPontos);
        Util.onClickShadow(btnFecharHistoricoPontos);

        listViewHitoricoPontos = (ListView) findViewById(R.id.listViewHistoricoPontos);
    }

    /**
     * Example: 10 rows loaded, 23 in total, first visible 4 and 6 visible gives 4 + 6 = 10, which
     * equals the size. Since 10 < 23, the list is idle and nothing is loading, page 2 is
     * requested.
     */
    private void isScrollCompleted() {
        if (currentVisibleItemCount > 0 && currentScrollState == SCROLL_STATE_IDLE && currentFirstVisibleItem + currentVisibleItemCount == historicos.size() && historicos.size() < countTotalRegistros && !isLoading) {
            /**
             * In this way I detect if there's been a scroll which has completed;
             * but to make sure I own the complete list I'm checking if the number of items is
             * less than the count total.
             */

            loadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The state is stored first because isScrollCompleted reads the field, not the parameter.
        this.currentScrollState = scrollState;
        this.isScrollCompleted();
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // Only records the visible window; the paging decision is made when scrolling turns idle
        // in onScrollStateChanged.
        this.currentFirstVisibleItem = firstVisibleItem;
        this.currentVisibleItemCount = visibleItemCount;
    }

    public void loadMore() {
        // The page number is raised before the request is sent.
        filtro.setPageNumber(filtro.getPageNumber() + 1);
        carregarDados();
    }


}
