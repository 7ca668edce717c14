/*
 * Offers a customer, at checkout, the choice between trading loyalty points for a discount on the
 * current order and, when the establishment allows it, redeeming one of the prizes fetched from
 * the loyalty service. onCreate reads the user's points from the launch intent, builds the
 * discount offer from the order held in PedidoManager and starts the prize request. The order and
 * its establishment are read from that shared manager rather than passed in. Each choice ends the
 * activity with RESULT_OK and the launching intent carrying extras naming the path taken:
 * usarDesconto with valorDesconto, usarDesconto false, or resgatarPremio with the prize.
 */
package br.com.beldavel.mobdelivery.statusPedidos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.manager.PedidoManager;
import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.model.FatorConversao;
import br.com.beldavel.mobdelivery.model.Pedido;
import br.com.beldavel.mobdelivery.model.Premio;
import br.com.beldavel.mobdelivery.util.Util;
import br.com.beldavel.mobdelivery.webservice.model.FiltroUsuarioEstabelecimento;
import br.com.beldavel.mobdelivery.webservice.model.RespostaPremiosDisponiveis;
import br.com.beldavel.mobdelivery.webservice.resources.FidelizacaoService;
import br.com.beldavel.mobdelivery.webservice.util.CalculadoraFator;
import br.com.beldavel.mobdelivery.webservice.util.Service;

import java.util.List;

public class DescontoController extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private ImageButton btnUsarAgora;
    private Handler handler;
    private ImageButton btnUsarDepois;
    private ConstraintLayout frameDesconto;
    private ConstraintLayout framePremios;
    private ScrollView scroll;
    private ProgressBar progress;
    private ListView listViewPremios;
    private List<Premio> premios;
    private PremioDescontoAdapter adapter;
    private TextView txtDesconto;
    private ImageButton btnConcluirPedido;
    /**
     * Points balance sent by the caller; it stays 0 when the extra is missing, so any positive
     * point cost is cut down to 0.
     */
    private int pontosUsuario;
    private TextView textOu;
    private TextView textConcluir;
    /**
     * Point cost and money value of the offer, set by calcularValorDesconto; usarAgora returns
     * valorDesconto to the caller.
     */
    private int pontosDesconto;
    private double valorDesconto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.desconto_controller);

        handler = new Handler();

        if (getIntent().hasExtra("pontosUsuario"))
            pontosUsuario = getIntent().getIntExtra("pontosUsuario", 0);

        // Views must be bound before calcularValorDesconto writes txtDesconto and before
        // carregarPremios shows the progress bar.
        initComponentes();

        // When point discounts are off, the offer frame is removed from the layout entirely (GONE)
        // rather than only hidden.
        if (PedidoManager.getPedido().getEstabelecimento().isDescontoPorPontuacaoHabilitado())
            calcularValorDesconto();
        else
            frameDesconto.setVisibility(View.GONE);

        if (PedidoManager.getPedido().getEstabelecimento().isRetiradaPremiosNoPedido()) {
            // With the discount offer removed, the conclude button and its label are shown so the
            // screen still has a visible action beside the prize list.
            if (!PedidoManager.getPedido().getEstabelecimento().isDescontoPorPontuacaoHabilitado()) {
                btnConcluirPedido.setVisibility(View.VISIBLE);
                textConcluir.setVisibility(View.VISIBLE);
            }

            carregarPremios();
        }
    }

    private void initComponentes() {

        btnUsarAgora = findViewById(R.id.btnUsarAgora);
        Util.onClickShadow(btnUsarAgora);

        btnUsarDepois = findViewById(R.id.btnUsarDepois);
        Util.onClickShadow(btnUsarDepois);

        txtDesconto = findViewById(R.id.txtDesconto);

        frameDesconto = findViewById(R.id.frameDesconto);
        scroll = findViewById(R.id.scrollDesconto);

        progress = findViewById(R.id.progressPremiosDesconto);
        textOu = findViewById(R.id.textOuDesconto);
        framePremios = findViewById(R.id.framePremiosDesconto);
        listViewPremios = findViewById(R.id.listPremiosDesconto);

        // INVISIBLE keeps the space of the progress bar, the "or" label and the prize frame;
        // refreshListView shows the label and frame only when prizes arrive.
        progress.setVisibility(View.INVISIBLE);
        textOu.setVisibility(View.INVISIBLE);
        framePremios.setVisibility(View.INVISIBLE);

        btnConcluirPedido = findViewById(R.id.btnConcluirPedido);
        Util.onClickShadow(btnConcluirPedido);
        // The conclude controls start GONE; onCreate shows them only when prize redemption is on
        // and point discounts are off.
        btnConcluirPedido.setVisibility(View.GONE);
        textConcluir = findViewById(R.id.textConcluir);
        textConcluir.setVisibility(View.GONE);
    }

    private void calcularValorDesconto() {

        Pedido pedido = PedidoManager.getPedido();

        FatorConversao fator = pedido.getEstabelecimento().getFatorConversao();

        int percentualDesconto = pedido.getEstabelecimento().getPercentualMaxDescontoPontuacao();

        // The discount is the percentage cap applied to items plus delivery fee, e.g. 90.00 plus a
        // 10.00 fee at 15% gives 15.00, which is then converted to points with the establishment's
        // factor.
        valorDesconto = ((pedido.getValorTotal() + pedido.getTaxaEntrega()) * percentualDesconto) / 100.0;
        pontosDesconto = CalculadoraFator.calcularPontuacaoDesconto(valorDesconto, fator);

        // If the user lacks the points, the offer is cut to the whole balance and the money value
        // is derived back from it, e.g. 300 points with a discount factor of 50 gives 6.0.
        if (pontosDesconto > pontosUsuario) {
            pontosDesconto = pontosUsuario;
            valorDesconto = pontosUsuario / fator.getFatorDesconto();
        }

        // Rounds to whole units before it is shown and returned, so 14.6 becomes 15.0 and the text
        // reads R$ 15.00.
        valorDesconto = Math.round(valorDesconto);

        // Points are formatted into the pattern first; %.2f is then filled by String.format with
        // the default locale, which decides the decimal separator.
        String descricao = "Você deseja trocar " + Util.formatIntToDecimal(pontosDesconto) + " pontos" +
                " por R$ %.2f de desconto?";

        String saldoTroca = String.format(descricao, valorDesconto);

        txtDesconto.setText(saldoTroca);
    }

    public void usarAgora(View v) {
        // Reuses the launching intent as result data, so its original extras, such as
        // pontosUsuario, go back along with the new ones.
        Intent in = getIntent();
        in.putExtra("usarDesconto", true);
        in.putExtra("valorDesconto", valorDesconto);
        setResult(RESULT_OK, in);
        finish();
    }

    public void usarDepois(View v) {
        // Only the false flag is added here; no valorDesconto is put for this choice.
        Intent in = getIntent();
        in.putExtra("usarDesconto", false);
        setResult(RESULT_OK, in);
        finish();
    }

    @Override
    public void onBackPressed() {
        //Nao permite voltar enquanto nao escolher uma opcao
    }

    private void carregarPremios() {

        // The spinner runs until the service calls back; both callbacks hide it.
        progress.setIndeterminate(true);
        progress.setVisibility(View.VISIBLE);

        FiltroUsuarioEstabelecimento filtro = new FiltroUsuarioEstabelecimento();
        // The request is keyed by the logged-in user's id and the id of the current order's
        // establishment.
        filtro.setIdUsuario(UsuarioManager.getUsuario().getId());
        filtro.setIdEstabelecimento(PedidoManager.getPedido().getEstabelecimento().getId());

        FidelizacaoService service = new FidelizacaoService(new Handler());
        service.premiosDisponiveisResgateApp(filtro, new Service.ServiceListener() {
            @Override
            public void onSucess(Object object) {
                progress.setVisibility(View.INVISIBLE);

                // A success result of any other type is ignored, leaving the prize section hidden.
                if (object instanceof RespostaPremiosDisponiveis)
                    onResultCarregarPremios((RespostaPremiosDisponiveis) object);
            }

            @Override
            public void onConnectionError() {
                // On a connection error nothing else changes, so the prize frame and the "or"
                // label stay invisible.
                progress.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void onResultCarregarPremios(RespostaPremiosDisponiveis resposta) {
        // A null response keeps whatever list was loaded before.
        if (resposta != null) {
            premios = resposta.getPremios();
            refreshListView();
        }
    }

    private void refreshListView() {

        // A null or empty list leaves the prize section invisible.
        if (premios != null && !premios.isEmpty()) {
            adapter = new PremioDescontoAdapter(premios, this);

            listViewPremios.setAdapter(adapter);
            listViewPremios.setOnItemClickListener(this);
            listViewPremios.setEnabled(true);

            // Sums each row's natural height to fix the ListView's height to fit every row, e.g.
            // three 80px rows with a 2px divider give 240 + 2 × 2 = 244.
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                // Each row is built without a recycled view only to measure it; UNSPECIFIED lets
                // it take its own wrapped height.
                View listItem = adapter.getView(i, null, listViewPremios);
                listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams layoutParams = listViewPremios.getLayoutParams();
            layoutParams.height = totalHeight + (listViewPremios.getDividerHeight() * (adapter.getCount() - 1));
            listViewPremios.setLayoutParams(layoutParams);

            listViewPremios.invalidate();
            listViewPremios.requestLayout();

            textOu.setVisibility(View.VISIBLE);
            framePremios.setVisibility(View.VISIBLE);

            framePremios.requestLayout();
            scroll.requestLayout();

            // Scrolling to the top is posted to run later on the UI thread, after the layout
            // requests just made.
            scroll.post(new Runnable() {
                @Override
                public void run() {
                    scroll.scrollTo(0, 0);
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes premios directly because the adapter was built from this same list.
        final Premio premioClicado = premios.get(position);

        new AlertDialog.Builder(this)
                .setTitle("Confirmação")
                .setMessage("Deseja resgatar o prêmio " + premioClicado.getNome() + "?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button redeems; the negative one has no listener and
                        // just closes the dialog.
                        resgatarPremio(premioClicado);
                    }
                })
                .setNegativeButton("Não", null).show();
    }

    private void resgatarPremio(Premio premio) {
        Intent in = getIntent();
        // The prize travels back as an extra, which compiles only because Premio is Serializable
        // or Parcelable.
        in.putExtra("resgatarPremio", true);
        in.putExtra("premio", premio);
        setResult(RESULT_OK, in);
        finish();
    }
}
