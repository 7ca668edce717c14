/*
 * Shows one establishment's menu and lets the user build an order from it. The establishment
 * arrives as a serialized intent extra, and the menu is fetched from CardapioService into an
 * expandable list; typing in the search box filters it into a separate copy. Tapping a product
 * opens the quantity screen, and tapping a pizza opens the flavors screen. The order lives in
 * PedidoManager's static state, which onCreate resets and the screen reads back to show the total
 * and item badge. onChildClick decodes list positions on the assumption that highlight categories
 * come first, then one pizza group when pizzas exist, then the regular product categories.
 */
package br.com.beldavel.mobdelivery.cardapio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.carrinho.CarrinhoControler;
import br.com.beldavel.mobdelivery.complementos.ItemQuantidadeController;
import br.com.beldavel.mobdelivery.dao.UsuarioDAO;
import br.com.beldavel.mobdelivery.login.LoginController;
import br.com.beldavel.mobdelivery.manager.ActivityManagerPedido;
import br.com.beldavel.mobdelivery.manager.PedidoManager;
import br.com.beldavel.mobdelivery.meuspontos.MeusPontosController;
import br.com.beldavel.mobdelivery.model.Cardapio;
import br.com.beldavel.mobdelivery.model.CategoriaProduto;
import br.com.beldavel.mobdelivery.model.Endereco;
import br.com.beldavel.mobdelivery.model.Estabelecimento;
import br.com.beldavel.mobdelivery.model.ItemPedido;
import br.com.beldavel.mobdelivery.model.Pedido;
import br.com.beldavel.mobdelivery.model.Pizza;
import br.com.beldavel.mobdelivery.model.Produto;
import br.com.beldavel.mobdelivery.sabores.SaboresController;
import br.com.beldavel.mobdelivery.util.Moeda;
import br.com.beldavel.mobdelivery.util.Util;
import br.com.beldavel.mobdelivery.webservice.model.FiltroEstabelecimento;
import br.com.beldavel.mobdelivery.webservice.model.MensagemResposta;
import br.com.beldavel.mobdelivery.webservice.model.RespostaCardapio;
import br.com.beldavel.mobdelivery.webservice.resources.CardapioService;
import br.com.beldavel.mobdelivery.webservice.util.IndicadorProgresso;
import br.com.beldavel.mobdelivery.webservice.util.Service;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

/**
 * Implements the child-click listener so taps in the menu list come here. It also implements
 * LocationListener so it can be passed to requestLocationUpdates, though every position it uses
 * comes from getLastKnownLocation.
 */
public class CardapioController extends Activity implements ExpandableListView.OnChildClickListener, LocationListener {

    /**
     * Rebuilt on each refreshListView call. onResume notifies it so changes made on other screens
     * repaint.
     */
    private CardapioAdapter adapter;
    private ExpandableListView list;

    /**
     * Full menu from the last successful fetch. It stays null until then, which search and
     * refreshListView check.
     */
    private Cardapio cardapio;
    /**
     * Filtered copy built by search. It is read in place of cardapio while isSearching is true.
     */
    private Cardapio cardapioTemp;
    private Estabelecimento estabelecimento;
    private TextView txtEstabelecimento;
    private TextView txtValor;
    private TextView txtNotificacao;
    private TextView txtKm;
    private TextView txtFreteGratis;
    private ImageView imgNotificacao;
    private EditText edtBuscaCardapio;
    private ImageButton btnRefresh;
    private ImageButton btnAbrirMeusPontos;
    private ImageButton btnAbrirCupons;
    private ImageButton btnCancelarBuscaCardapio;
    /**
     * Set by search and cleared by cancelarBuscaCardapio. It selects which menu both
     * refreshListView and onChildClick read, so the adapter and the click mapping stay on the same
     * data.
     */
    private boolean isSearching = false;
    private CircularImageView placeHolder;
    private CircularImageView imgEstabelecimento;
    /**
     * Last position read by calculaDistancia.
     */
    private Location location;
    private RelativeLayout relativeFreteGratis;

    // LISTA FIXA DE CATEGORIAS/HEADER

    private ExpandableStickyListHeadersListView mListView;
    /**
     * Pixel offset of the first visible row, saved before the adapter is replaced and restored
     * after.
     */
    private int scrollTop;
    /**
     * Index of the first visible row, saved together with scrollTop.
     */
    private int pScroll;

    CardapioAdapter mTestBaseAdapter;
    WeakHashMap<View, Integer> mOriginalViewHeightPool = new WeakHashMap<View, Integer>();

    private RelativeLayout relativeLayoutBtnAbrirMeusPontos;
    /**
     * Request code for the login screen; onActivityResult only reacts to this code.
     */
    private final int RESQUEST_CODE_MEUS_PONTOS = 1;
    /**
     * Request code used when opening the quantity screen. onActivityResult does not act on it.
     */
    private final int RESQUEST_CODE_ADD_ITEM = 2;
    private TextView textPagOnline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initComponentes has to run before preencheCampos, because that method writes into the
        // views looked up there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardapio);
        initComponentes();

        // Starts a new empty order and clears the pizza flavor and border caches each time the
        // menu opens, so nothing picked on a previous menu remains in the shared order.
        PedidoManager.setPedido(new Pedido());
        PedidoManager.setCacheSabores(new ArrayList<>());
        PedidoManager.setCacheBordas(new ArrayList<>());

        // Without the extra there is no establishment id to fetch a menu for, so only an alert is
        // shown and OK closes the screen.
        if (getIntent().hasExtra("estabelecimento")) {
            this.estabelecimento = (Estabelecimento) getIntent().getSerializableExtra("estabelecimento");
            // Ties the new order to this establishment before anything is added to it.
            PedidoManager.getPedido().setEstabelecimento(this.estabelecimento);

            preencheCampos();
            // Passes null because the same method also serves as the refresh button's click
            // handler.
            recuperarCardapio(null);

            // The points button is hidden by default and shown only when the establishment has its
            // loyalty module active.
            relativeLayoutBtnAbrirMeusPontos.setVisibility(View.GONE);
            if(this.estabelecimento.isModuloFidelizacaoAtivo()){
                relativeLayoutBtnAbrirMeusPontos.setVisibility(View.VISIBLE);
            }


        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Alerta!")
                    .setMessage("Não foi possível carregar o cardápio no momento.")
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }

                    }).show();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The adapter is still null until the first fetch succeeds.
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }

        // The total may have changed while the cart or quantity screens were on top.
        atualizaTotalPedido();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and cleared in onDestroy, so other screens can reach this activity
        // through ActivityManagerPedido between those two calls.
        ActivityManagerPedido.setCardapioController(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        ActivityManagerPedido.setCardapioController(null);
    }

    /**
     * Asks Dexter for fine and coarse location. Only when both are granted does it compute the
     * distance to the given address into txtKm. If either is refused, txtKm keeps its layout text,
     * and a permanent refusal also opens the settings dialog.
     */
    private void verificaPermissoesLocalizacao(final Endereco endereco) {

        Dexter.withActivity(CardapioController.this)
                .withPermissions(Manifest.permission.ACCESS_FINE_LOCATION
                        , Manifest.permission.ACCESS_COARSE_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {

                            txtKm.setText(calculaDistancia(
                                    endereco.getLatitude(),
                                    endereco.getLongitude()
                            ));
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            Util.showSettingsDialog("Permissões necessárias",
                                    "Precisamos da sua localização para calcular sua distância do estabelecimento." +
                                            " Você pode dar acesso através das configurações.",
                                    false, CardapioController.this);
                        }
                    }


                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Goes straight on to the system prompt without showing a custom
                        // rationale.
                        token.continuePermissionRequest();
                    }
                }).onSameThread()
                .check();
    }

    /**
     * Click handler for the close button.
     */
    public void fecharCardapio(View v) {
        finish();
    }

    /**
     * Checks run in order: the cart must have items, delivery must be active, and the total must
     * reach the minimum. The comparison is strict: with a minimum of 20.00, a total of 15.50 shows
     * the minimum-value alert and 20.00 opens the cart.
     */
    public void abreCarrinho(View v) {
        if (PedidoManager.getPedido().getItens().size() > 0) {
            if (estabelecimento.getDeliveryAtivo()) {
                if (PedidoManager.getPedido().getValorTotal() < estabelecimento.getValorMinimo()) {
                    Util.alerta("Alerta", "O valor mínimo para efetuar um pedido é "
                            + Moeda.mascaraDinheiro(estabelecimento.getValorMinimo(), Moeda.DINHEIRO_REAL), this);
                } else {
                    Intent intent = new Intent(this, CarrinhoControler.class);
                    startActivity(intent);
                }
            } else {
                Util.alerta("Alerta", "O estabelecimento está fechado no momento.", this);
            }
        } else {
            Util.alerta("Alerta", "Você ainda não tem nenhum item no carrinho.", this);
        }
    }

    /**
     * Shows a progress indicator and asks the service for this establishment's menu. The Handler
     * passed in is created on the thread that calls this method, the UI thread in both callers.
     */
    public void recuperarCardapio(View v) {

        final IndicadorProgresso indicador = new IndicadorProgresso(this, "Carregando");
        indicador.show();

        FiltroEstabelecimento filtro = new FiltroEstabelecimento(estabelecimento.getId());

        CardapioService servico = new CardapioService(new Handler());
        servico.recuperar(filtro, new Service.ServiceListener() {

            @Override
            public void onSucess(Object result) {
                // Dismissed first on both the success and error paths, so the indicator never
                // stays up.
                indicador.dismiss();
                if (result instanceof RespostaCardapio) {

                    // On success the refresh button is hidden and the points button shown. The
                    // error paths do the reverse so the user can retry.
                    btnRefresh.setVisibility(View.GONE);
                    btnAbrirMeusPontos.setVisibility(View.VISIBLE);

                    RespostaCardapio obj = (RespostaCardapio) result;

                    // Pizzas are kept only when the establishment enables them; otherwise an empty
                    // list is used, not null, because the non-search branch of onChildClick calls
                    // isEmpty on it directly.
                    if (CardapioController.this.estabelecimento.getHabilitarPizza()) {
                        cardapio = new Cardapio(obj.getPizzas(), obj.getCategorias());
                    } else {
                        cardapio = new Cardapio(new ArrayList<Pizza>(), obj.getCategorias());
                    }
                    refreshListView();

                } else if (result instanceof MensagemResposta) {
                    // A MensagemResposta is a server-side refusal; its message is shown as is.
                    Util.alerta("Alerta", ((MensagemResposta) result).getMensagem(), CardapioController.this);
                    btnRefresh.setVisibility(View.VISIBLE);
                    btnAbrirMeusPontos.setVisibility(View.GONE);

                }
            }

            @Override
            public void onConnectionError() {
                indicador.dismiss();

                btnRefresh.setVisibility(View.VISIBLE);
                btnAbrirMeusPontos.setVisibility(View.GONE);

                Util.alerta("Alerta", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", CardapioController.this);
            }
        });

    }

    /**
     * Fills the header: title with the city, distance, free-delivery banner, logo and
     * online-payment label.
     */
    private void preencheCampos() {

        if (estabelecimento != null) {
            String titulo = estabelecimento.getNomeFantasia();
            if(estabelecimento.getEnderecos() != null && estabelecimento.getEnderecos().size() > 0) {
                // Only the first address is used, here and again when tracing the route.
                Endereco end = estabelecimento.getEnderecos().get(0);
                verificaPermissoesLocalizacao(end);
                if (end.getMunicipio() != null) {
                    titulo += " - " + end.getMunicipio().getNome();
                }
            } else {
                // With no address there is nothing to measure a distance to, so a dash placeholder
                // is shown.
                txtKm.setText("--");
            }

            // The banner needs both the flag and a positive threshold. %.2f uses the device
            // locale, so 50.0 can appear as 50,00 or 50.00.
            if(estabelecimento.getHabilitarValorMinimoTeleGratuita() && estabelecimento.getValorMinimoTeleGratuita() > 0){
                relativeFreteGratis.setVisibility(View.VISIBLE);
                txtFreteGratis.setText(String.format("Pedidos acima de R$ %.2f - Tele Grátis", estabelecimento.getValorMinimoTeleGratuita()));
            } else {
                relativeFreteGratis.setVisibility(View.GONE);
            }

            txtEstabelecimento.setText(titulo);
        }
        CircularImageView imgEstabelecimento = (CircularImageView) findViewById(R.id.imgProfile);
        imgEstabelecimento.setShadowRadius(0.1f);

        if (estabelecimento.getImagem() != null) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            String imgEstabelecimentoUrl = "https://loja.example/uploads/" + estabelecimento.getImagem();
            // The placeholder drawable is set before the asynchronous load, so it shows until the
            // download finishes.
            imgEstabelecimento.setImageResource(R.drawable.img_perfil_estabelecimento);
            imageLoader.displayImage(imgEstabelecimentoUrl, imgEstabelecimento);
        }

        // Only set when online payment is enabled; otherwise the label keeps its layout text.
        if(estabelecimento.getHabilitarPagamentoOnline()){
            textPagOnline.setText("Pagamento online no aplicativo");
        }
    }

    /**
     * Reads the total from PedidoManager, formats it as reais and then updates the item badge.
     */
    private void atualizaTotalPedido() {
        double valor = PedidoManager.calculaTotalPedido();
        txtValor.setText(Moeda.mascaraDinheiro(valor, Moeda.DINHEIRO_REAL));
        notificacaoItens();
    }

    /**
     * The badge counts item entries, not quantities: two entries of three units each show "2".
     * With zero entries the badge is hidden but keeps its space.
     */
    private void notificacaoItens() {
        int itens = PedidoManager.getPedido().getItens().size();
        if (itens > 0) {
            imgNotificacao.setVisibility(View.VISIBLE);
            txtNotificacao.setVisibility(View.VISIBLE);
            txtNotificacao.setText("" + itens);
        } else {
            imgNotificacao.setVisibility(View.INVISIBLE);
            txtNotificacao.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a fresh adapter on the filtered or full menu, according to isSearching.
     */
    private void refreshListView() {

        if (cardapio != null) {
            if (isSearching) {
                adapter = new CardapioAdapter(this, cardapioTemp);
            } else {
                adapter = new CardapioAdapter(this, cardapio);
            }

            // setAdapter scrolls back to the top, so the position and pixel offset are captured
            // first and reapplied after. This keeps the list in place while the user types.
            pScroll = list.getFirstVisiblePosition();
            View v = list.getChildAt(0);
            scrollTop = (v == null) ? 0 : (v.getTop());

            list.setAdapter(adapter);
            list.setOnChildClickListener(this);

            list.setSelectionFromTop(pScroll, scrollTop);

        } else {
            // A null menu means no fetch has succeeded yet.
            Util.alerta("Alerta", "Nenhum cardapio encontrado", this);
        }

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {


        if (isSearching) {

            // The search branch reads cardapioTemp, the same menu refreshListView gave the adapter
            // while searching.
            int contCategoriasDestaques = cardapioTemp.getCategoriasDestaque().size();

            if (!cardapioTemp.getCategoriasDestaque().isEmpty()  && groupPosition < (contCategoriasDestaques)) {

                Produto produto = cardapioTemp.getCategoriasDestaque().get(groupPosition).getProdutos().get(childPosition);

                ItemPedido itemPedido = new ItemPedido();
                itemPedido.setProduto(produto);
                itemPedido.setQuantidade(1);

                // The promotional price is used only when the flag is true and the value is
                // non-null and not negative. For example, a regular 30.00 with a promo of 25.00
                // gives a unit price of 25.00.
                if (produto.getPromocao() != null && produto.getPromocao() && produto.getValorPromocao() != null && produto.getValorPromocao() >= 0) {
                    itemPedido.setValorUnit(itemPedido.getProduto().getValorPromocao());
                } else {
                    itemPedido.setValorUnit(itemPedido.getProduto().getValor());
                }
                // Quantity is always 1 here, so the total equals the unit price; the quantity
                // screen adjusts both.
                itemPedido.setValorTotal(itemPedido.getValorUnit() * itemPedido.getQuantidade());

                Intent itemQuantidadeIntent = new Intent(this, ItemQuantidadeController.class);
                itemQuantidadeIntent.putExtra("itemPedido", itemPedido);
                // Started for a result, but onActivityResult ignores this request code; the new
                // total is picked up in onResume instead.
                startActivityForResult(itemQuantidadeIntent, RESQUEST_CODE_ADD_ITEM);

            } else if (cardapioTemp.getPizzas() != null && !cardapioTemp.getPizzas().isEmpty() && groupPosition == contCategoriasDestaques) {

                // With a single pizza group, the child position indexes the pizza list directly.
                Pizza pizza = cardapioTemp.getPizzas().get(childPosition);

                Intent saboresIntent = new Intent(this, SaboresController.class);
                saboresIntent.putExtra("pizza", pizza);
                startActivity(saboresIntent);

            } else {

                if (!cardapioTemp.getPizzas().isEmpty()) {
                    // Skips past the pizza group, which sits right after the highlight categories.
                    groupPosition -= 1;
                }

                int finalPosition = 0;

                // When there are no highlights the count is 0, so both branches give the same
                // index.
                if (cardapioTemp.getCategoriasDestaque().isEmpty()) {
                    finalPosition = groupPosition;

                } else {
                    finalPosition = groupPosition - contCategoriasDestaques;
                }

                Produto produto = cardapioTemp.getCategoriasProduto().get(finalPosition).getProdutos().get(childPosition);

                ItemPedido itemPedido = new ItemPedido();
                // Only the search path gives the item an empty note before sending it to the
                // quantity screen.
                itemPedido.setObservacao("");
                itemPedido.setProduto(produto);
                itemPedido.setQuantidade(1);
                if (produto.getPromocao() != null && produto.getPromocao() && produto.getValorPromocao() != null && produto.getValorPromocao() >= 0) {
                    itemPedido.setValorUnit(itemPedido.getProduto().getValorPromocao());
                } else {
                    itemPedido.setValorUnit(itemPedido.getProduto().getValor());
                }
                itemPedido.setValorTotal(itemPedido.getValorUnit() * itemPedido.getQuantidade());
                itemPedido.setObservacao(itemPedido.getObservacao());

                Intent itemQuantidadeIntent = new Intent(this, ItemQuantidadeController.class);
                itemQuantidadeIntent.putExtra("itemPedido", itemPedido);
                startActivityForResult(itemQuantidadeIntent, RESQUEST_CODE_ADD_ITEM);
            }

        } else {

            // Mirrors the search branch but reads the full menu.
            int contCategoriasDestaques = cardapio.getCategoriasDestaque().size();
            if (!cardapio.getCategoriasDestaque().isEmpty() && groupPosition < (contCategoriasDestaques)) {

                Produto produto = cardapio.getCategoriasDestaque().get(groupPosition).getProdutos().get(childPosition);

                ItemPedido itemPedido = new ItemPedido();
                itemPedido.setProduto(produto);
                itemPedido.setQuantidade(1);

                if (produto.getPromocao() != null && produto.getPromocao() && produto.getValorPromocao() != null && produto.getValorPromocao() >= 0) {
                    itemPedido.setValorUnit(itemPedido.getProduto().getValorPromocao());
                } else {
                    itemPedido.setValorUnit(itemPedido.getProduto().getValor());
                }
                itemPedido.setValorTotal(itemPedido.getValorUnit() * itemPedido.getQuantidade());

                Intent itemQuantidadeIntent = new Intent(this, ItemQuantidadeController.class);
                itemQuantidadeIntent.putExtra("itemPedido", itemPedido);
                startActivityForResult(itemQuantidadeIntent, RESQUEST_CODE_ADD_ITEM);

            } else if (!cardapio.getPizzas().isEmpty() && groupPosition == contCategoriasDestaques) {

                Pizza pizza = cardapio.getPizzas().get(childPosition);

                Intent saboresIntent = new Intent(this, SaboresController.class);
                saboresIntent.putExtra("pizza", pizza);
                startActivity(saboresIntent);

            } else {

                if (!cardapio.getPizzas().isEmpty()) {
                    groupPosition -= 1;
                }

                int finalPosition = 0;

                if (cardapio.getCategoriasDestaque().isEmpty()) {
                    finalPosition = groupPosition;

                } else {
                    finalPosition = groupPosition - contCategoriasDestaques;
                }

                Produto produto = cardapio.getCategoriasProduto().get(finalPosition).getProdutos().get(childPosition);

                ItemPedido itemPedido = new ItemPedido();
                itemPedido.setProduto(produto);
                itemPedido.setQuantidade(1);
                if (produto.getPromocao() != null && produto.getPromocao() && produto.getValorPromocao() != null && produto.getValorPromocao() >= 0) {
                    itemPedido.setValorUnit(itemPedido.getProduto().getValorPromocao());
                } else {
                    itemPedido.setValorUnit(itemPedido.getProduto().getValor());
                }
                itemPedido.setValorTotal(itemPedido.getValorUnit() * itemPedido.getQuantidade());

                Intent itemQuantidadeIntent = new Intent(this, ItemQuantidadeController.class);
                itemQuantidadeIntent.putExtra("itemPedido", itemPedido);
                startActivityForResult(itemQuantidadeIntent, RESQUEST_CODE_ADD_ITEM);
            }
        }


        // Every path returns false, reporting the click as not consumed.
        return false;
    }

    /**
     * Updates requested in getLocation arrive here and are ignored.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Asks for confirmation before leaving the app; "Não" only closes the dialog.
     */
    public void tracarRota(View v) {
        new AlertDialog.Builder(this)
                .setTitle("Atenção!")
                .setMessage("Deseja sair do aplicativo para traçar a rota?")
                .setNegativeButton("Não", null)
                .setPositiveButton("Sim",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                checkConexao();
                            }
                        }).show();
    }

    /**
     * Requires a current location before launching. abreGoogleMaps reads the location again on its
     * own.
     */
    private void checkConexao() {
        Location location = getLocation();
        if (location != null) {
            abreGoogleMaps();
        } else {
            Util.alerta("Alerta", "O aplicativo precisa de sua localização. Vá para os ajustes de seu celular para ativá-la!", this);
        }
    }

    /**
     * Builds a maps URL with saddr set to the user's latitude and longitude and daddr set to the
     * establishment's first address, then hands it to any app that can view it.
     */
    private void abreGoogleMaps() {

        if (estabelecimento != null && estabelecimento.getEnderecos() != null && estabelecimento.getEnderecos().size() > 0) {
            Endereco enderecoEstabelecimento = estabelecimento.getEnderecos().get(0);
            Location location = getLocation();
            if (location != null) {
                Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr="
                                + location.getLatitude()
                                + "," + location.getLongitude() + "&daddr="
                                + enderecoEstabelecimento.getLatitude() + ","
                                + enderecoEstabelecimento.getLongitude()));
                startActivity(i);
            } else {
                Util.alerta("Alerta", "Endereço indisponível no momento!", this);
            }
        } else {
            Util.alerta("Alerta", "Endereço indisponível no momento!", this);
        }
    }

    /**
     * Returns null on API 23 and above when neither location permission is granted. The network
     * provider is tried first, and GPS only when the network gave nothing. Each provider tried is
     * registered for updates with zero minimum time and distance before its cached fix is read.
     * Any exception is printed and yields null.
     */
    private Location getLocation() {

        Location loc = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION )
                        != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_COARSE_LOCATION )
                        != PackageManager.PERMISSION_GRANTED  ) {
            return loc;
        }
        try {

            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

            // Obtendo o status do GPS
            boolean isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // Obtendo o status do provedor de rede
            boolean isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With neither provider enabled, loc stays null.
            if (!isGPSEnabled && !isNetworkEnabled) {
                // Nada esta ativo no dispositivo
            } else {

                // getLastKnownLocation can still return null if the provider has no cached fix.
                if (isNetworkEnabled) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            0,
                            0, this);

                    if (locationManager != null) {
                        loc = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }

                // Se o status do GPS estiver ativado pegamos a Latitude e a
                // Longitude
                if (isGPSEnabled) {
                    // GPS is queried only when the network provider gave no fix.
                    if (loc == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                0,
                                0, this);

                        if (locationManager != null) {
                            loc = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return loc;
    }

    /**
     * distanceTo returns meters, which are divided by 1000 and shown with one decimal: 2345 m
     * gives "2.3 /Km", or "2,3 /Km" in a Portuguese locale. A zero latitude or longitude is
     * treated as an absent coordinate and gives "--", as do a missing location and any exception.
     */
    private String calculaDistancia(double lat, double lon) {

        try {
            location = getLocation();

            if (location != null && lat != 0 && lon != 0) {
                Location locationEstabelecimento = new Location("Estabelecimento");
                locationEstabelecimento.setLatitude(lat);
                locationEstabelecimento.setLongitude(lon);

                return String.format("%.1f", location.distanceTo(locationEstabelecimento) / 1000) + " /Km";
            } else {
                return "--";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "--";
    }

    /**
     * A logged-in user goes straight to the points screen. Otherwise login opens for a result, and
     * onActivityResult calls this method again when login succeeds.
     */
    public void abrirMeusPontos(View view) {

        UsuarioDAO dao = new UsuarioDAO();

        if (dao.findUsuario(this) != null) {
            Intent meusPontos = new Intent(this, MeusPontosController.class);
            meusPontos.putExtra("estabelecimento", estabelecimento);
            startActivity(meusPontos);
        } else {
            Intent intent = new Intent(this, LoginController.class);
            intent.putExtra("fromRequiredLogin", true);
            startActivityForResult(intent, RESQUEST_CODE_MEUS_PONTOS);
        }
    }


    // PESQUISAR PRODUTO ou CATEGORIA DE PRODUTO.
    private void search() {

        // Builds cardapioTemp from the search text. Each category keeps only its matching
        // products, or, if none match but the category name does, the original category with all
        // its products. Pizzas work the same way, with the literal "Pizzas" as the group name. An
        // empty query matches everything, because contains("") is true. This method does not
        // refresh the list.
        if (cardapio == null) {
            return;
        }

        isSearching = true;

        btnCancelarBuscaCardapio.setVisibility(View.VISIBLE);

        String busca = edtBuscaCardapio.getText().toString();
        cardapioTemp = new Cardapio();

        if (cardapio.getCategoriasDestaque() != null) {

            cardapioTemp.setCategoriasDestaque(new ArrayList<CategoriaProduto>());

            for (CategoriaProduto categoria : cardapio.getCategoriasDestaque()) {

                // Copies id and name into a new category so filtering never changes the original's
                // product list.
                CategoriaProduto categoriaFiltrada = new CategoriaProduto();
                categoriaFiltrada.setId(categoria.getId());
                categoriaFiltrada.setNome(categoria.getNome());
                categoriaFiltrada.setProdutos(new ArrayList<Produto>());

                for (Produto produto : categoria.getProdutos()) {
                    if (like(busca, produto.getNome())) {
                        categoriaFiltrada.getProdutos().add(produto);
                    }
                }

                if (categoriaFiltrada.getProdutos().size() > 0) {
                    cardapioTemp.getCategoriasDestaque().add(categoriaFiltrada);
                } else {
                    if (like(busca, categoria.getNome())) {
                        // Adds the original object, so every product of a category whose name
                        // matches is shown.
                        cardapioTemp.getCategoriasDestaque().add(categoria);
                    }
                }
            }
        }

        if (cardapio.getPizzas() != null && cardapio.getPizzas().size() > 0) {

            cardapioTemp.setPizzas(new ArrayList<Pizza>());

            for (Pizza pizza : cardapio.getPizzas()) {
                if (like(busca, pizza.getNome())) {
                    cardapioTemp.getPizzas().add(pizza);
                }
            }

            if (cardapioTemp.getPizzas().size() <= 0) {
                // A query such as "piz" matches "Pizzas", so the whole pizza list is kept when no
                // single pizza name matches.
                if (like(busca, "Pizzas")) {
                    // Assigns the same list object as the full menu, not a copy.
                    cardapioTemp.setPizzas(cardapio.getPizzas());
                }
            }
        }

        if (cardapio.getCategoriasProduto() != null) {

            cardapioTemp.setCategoriasProduto(new ArrayList<CategoriaProduto>());

            for (CategoriaProduto categoria : cardapio.getCategoriasProduto()) {

                CategoriaProduto categoriaFiltrada = new CategoriaProduto();
                categoriaFiltrada.setId(categoria.getId());
                categoriaFiltrada.setNome(categoria.getNome());
                categoriaFiltrada.setProdutos(new ArrayList<Produto>());

                for (Produto produto : categoria.getProdutos()) {
                    if (like(busca, produto.getNome())) {
                        categoriaFiltrada.getProdutos().add(produto);
                    }
                }

                if (categoriaFiltrada.getProdutos().size() > 0) {
                    cardapioTemp.getCategoriasProduto().add(categoriaFiltrada);
                } else {
                    if (like(busca, categoria.getNome())) {
                        cardapioTemp.getCategoriasProduto().add(categoria);
                    }
                }

            }
        }


    }

    /**
     * Case- and accent-insensitive substring test: "cafe" matches "Café Expresso". toLowerCase
     * uses the default locale.
     */
    public static boolean like(String busca, String texto) {

        // converte para minusculo
        busca = busca.toLowerCase();
        texto = texto.toLowerCase();

        // Remove acentos
        busca = Util.stripAccents(busca);
        texto = Util.stripAccents(texto);

        return (texto.contains(busca));
    }

    /**
     * Clearing the text fires the watcher, which runs search and sets isSearching back to true.
     * That is why the flag is reset only after setText, and the list is then rebuilt from the full
     * menu.
     */
    public void cancelarBuscaCardapio(View v) {

        edtBuscaCardapio.setText("");
        isSearching = false;

        btnCancelarBuscaCardapio.setVisibility(View.INVISIBLE);
        refreshListView();
    }

    /**
     * Looks up the views and attaches shadow, touch, text-change and editor-action listeners.
     */
    private void initComponentes() {
        ImageButton btnVerCarrinho = (ImageButton) findViewById(R.id.btnVerCarrinho);
        Util.onClickShadow(btnVerCarrinho);
        ImageButton btnFecharCardapio = (ImageButton) findViewById(R.id.bntFecharCardapio);
        Util.onClickShadow(btnFecharCardapio);
        btnCancelarBuscaCardapio = (ImageButton) findViewById(R.id.btnCancelarBuscaCardapio);
        // Gives the cancel button its press feedback through a touch listener from Util.
        btnCancelarBuscaCardapio.setOnTouchListener(Util.imgPress());
        btnCancelarBuscaCardapio.setVisibility(View.INVISIBLE);
        btnRefresh = (ImageButton) findViewById(R.id.btn_refresh_cardapio);
        Util.onClickShadow(btnRefresh);
        btnAbrirMeusPontos = (ImageButton) findViewById(R.id.btnAbrirMeusPontos);
        Util.onClickShadow(btnAbrirMeusPontos);
        list = (ExpandableListView) findViewById(R.id.listCardapio);
        txtEstabelecimento = (TextView) findViewById(R.id.txtEstabelecimento);
        txtValor = (TextView) findViewById(R.id.txtValor);
        txtNotificacao = (TextView) findViewById(R.id.txtNotificacao);
        txtFreteGratis = (TextView) findViewById(R.id.txtFreteGratis);
        imgNotificacao = (ImageView) findViewById(R.id.imgNotificacao);
        imgEstabelecimento = (CircularImageView) findViewById(R.id.imgProfile);
        txtKm = (TextView) findViewById(R.id.txtKm);
        textPagOnline = (TextView) findViewById(R.id.textPagamentoOnline);
        CircularImageView placeholder = (CircularImageView) findViewById(R.id.imgPlaceHolder);
        placeholder.setShadowRadius(0.0f);
        relativeLayoutBtnAbrirMeusPontos = (RelativeLayout) findViewById(R.id.relativeLayoutBtnAbrirMeusPontos);
        relativeFreteGratis = (RelativeLayout) findViewById(R.id.relativeFreteGratis);

        edtBuscaCardapio = (EditText) findViewById(R.id.edtBuscaCardapio);
        // Every edit filters again and rebuilds the adapter, so results follow each keystroke.
        edtBuscaCardapio.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                search();
                refreshListView();
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });

        // Hides the keyboard on the editor action and returns false so the default handling still
        // runs.
        edtBuscaCardapio.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                return false;
            }
        });

        // Keeps the keyboard closed when the screen opens, even though the search field can take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * Only a successful login started from abrirMeusPontos is handled. abrirMeusPontos(null)
     * checks the stored user again before opening the points screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == RESQUEST_CODE_MEUS_PONTOS) {
            // Opens the points screen only when the login screen returned the loginAutorizado flag
            // as true; it defaults to false.
            if (data.getBooleanExtra("loginAutorizado", false)) {
                abrirMeusPontos(null);
            }
        }
    }
}
