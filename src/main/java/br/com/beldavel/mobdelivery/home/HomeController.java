/*
 * Home screen that lists establishments, shows a badge with the stored user's pending orders, and
 * routes to orders, profile data or an establishment's menu. onCreate loads the list from
 * EstabelecimentoService and gives UsuarioManager the stored user, or an empty Usuario. Every
 * onResume reloads the stored user, refreshes the badge, handles a push notification carried in
 * the launching intent on a separate thread, and reopens an establishment whose opening was
 * deferred. Opening an establishment may first pass through phone-number or CPF verification. In
 * that case its position is parked in EstabelecimentoManager, and the reopen flag makes the next
 * onResume finish the opening.
 */
package br.com.beldavel.mobdelivery.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.cardapio.CardapioController;
import br.com.beldavel.mobdelivery.dadosUsuario.DadosUsuarioController;
import br.com.beldavel.mobdelivery.dao.UsuarioDAO;
import br.com.beldavel.mobdelivery.login.LoginController;
import br.com.beldavel.mobdelivery.manager.EstabelecimentoManager;
import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.manager.ValidacaoNumeroActivityManager;
import br.com.beldavel.mobdelivery.model.Estabelecimento;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.notificacoespush.Notificacao;
import br.com.beldavel.mobdelivery.notificacoespush.PushUtil;
import br.com.beldavel.mobdelivery.statusPedidos.StatusPedidosController;
import br.com.beldavel.mobdelivery.util.Util;
import br.com.beldavel.mobdelivery.verificacaonumero.VerificacaoCpfController;
import br.com.beldavel.mobdelivery.verificacaonumero.VerificacaoNumeroP1Controller;
import br.com.beldavel.mobdelivery.webservice.model.FiltroUsuario;
import br.com.beldavel.mobdelivery.webservice.model.MensagemResposta;
import br.com.beldavel.mobdelivery.webservice.model.RespostaEstabelecimentos;
import br.com.beldavel.mobdelivery.webservice.model.RespostaPedidos;
import br.com.beldavel.mobdelivery.webservice.resources.EstabelecimentoService;
import br.com.beldavel.mobdelivery.webservice.resources.PedidoService;
import br.com.beldavel.mobdelivery.webservice.util.IndicadorProgresso;
import br.com.beldavel.mobdelivery.webservice.util.Service;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeController extends Activity implements AdapterView.OnItemClickListener {

    private List<Estabelecimento> estabelecimentos;
    private ListView list;
    private ImageButton btnRefresh;
    private Usuario usuarioLogado;
    private Handler handler;
    private ImageView imgNotificacaoPedido;
    private TextView txtNotificacaoPedido;

    /**
     * Tell onActivityResult which action to repeat once LoginController reports a successful
     * login.
     */
    private final int REQUEST_CODE_MEUS_PEDIDOS = 1, REQUEST_CODE_MEUS_DADOS = 2;
    private boolean recarregar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        estabelecimentos = new ArrayList<Estabelecimento>();
        initComponentes();
        // Passed null because the View parameter is not read.
        recuperarEstabelecimentos(null);
        atualizaUsuarioManager();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume because screens opened from here, such as login or
        // verification, can change the stored user.
        usuarioLogado = new UsuarioDAO().findUsuario(this);
        notificacaoPedidos();

        handler = new Handler();
        // The Handler is created on the UI thread before the push handling starts on a new thread,
        // and it is passed to PushUtil.
        new Thread(new Runnable() {
            public void run() {
                receivePushNotification();
            }
        }).start();

        // Set by abrirEstabelecimento before a verification screen opens. The flag is cleared
        // before reopening so that a later resume does not open the establishment again.
        if (EstabelecimentoManager.isReabrirEstabelecimento()) {
            EstabelecimentoManager.setReabrirEstabelecimento(false);
            abrirEstabelecimento(EstabelecimentoManager.getPosition());
        }
    }

    private void receivePushNotification() {
        if (getIntent().hasExtra("notificacao_push")) {
            try {
                String jsonNotificacaoPush = (String) getIntent().getSerializableExtra("notificacao_push");
                Notificacao not = new Gson().fromJson(jsonNotificacaoPush, Notificacao.class);
                if (not != null) {
                    PushUtil pushUtil = new PushUtil(not, this, handler, this);
                    pushUtil.executaAction();
                    // The extra is cleared after handling, so later resumes, which run this method
                    // again, do not act on the same notification twice.
                    getIntent().putExtra("notificacao_push", (Serializable) null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void abreDados(View v) {
        UsuarioDAO dao = new UsuarioDAO();
        Usuario usuario = dao.findUsuario(this);
        if (usuario != null) {
            startActivity(new Intent(this, DadosUsuarioController.class));
        } else {
            Intent intent = new Intent(this, LoginController.class);
            intent.putExtra("fromRequiredLogin", true);
            startActivityForResult(intent, REQUEST_CODE_MEUS_DADOS);
        }
    }

    public void recuperarEstabelecimentos(View v) {
        final IndicadorProgresso indicador = new IndicadorProgresso(this, "Carregando");
        indicador.show();

        // On a list reply the refresh button is hidden. A server message or a connection error
        // shows an alert and makes the refresh button visible so the user can retry.
        new EstabelecimentoService(new Handler()).todos(this, new Service.ServiceListener() {

            @Override
            public void onSucess(Object o) {
                indicador.dismiss();

                if (o instanceof RespostaEstabelecimentos) {
                    btnRefresh.setVisibility(View.GONE);
                    // Replaces the list as a whole; the positions later passed to
                    // abrirEstabelecimento index into this list.
                    estabelecimentos = ((RespostaEstabelecimentos) o).getEstabelecimentos();
                    refreshListView();
                } else if (o instanceof MensagemResposta) {
                    Util.alerta("Alerta", ((MensagemResposta) o).getMensagem(), HomeController.this);
                    btnRefresh.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onConnectionError() {
                indicador.dismiss();
                btnRefresh.setVisibility(View.VISIBLE);
                Util.alerta("Alerta", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", HomeController.this);
            }
        });

    }

    /**
     * A null or empty list gets no new adapter; the refresh button and an alert are shown instead.
     */
    private void refreshListView() {
        if (estabelecimentos != null && !estabelecimentos.isEmpty()) {
            HomeAdapter adapter = new HomeAdapter(estabelecimentos, this);
            list.setAdapter(adapter);
            list.setOnItemClickListener(this);
        } else {
            btnRefresh.setVisibility(View.VISIBLE);
            Util.alerta("Alerta", "Nenhum estabelecimento encontrado", this);
        }
    }

    private void notificacaoPedidos() {
        UsuarioDAO dao = new UsuarioDAO();
        Usuario usuario = dao.findUsuario(this);
        if (usuario != null) {

            FiltroUsuario filtro = new FiltroUsuario(usuario.getId(), true);
            PedidoService pedidoService = new PedidoService(new Handler());

            pedidoService.pendentes(filtro, new Service.ServiceListener() {

                @Override
                public void onSucess(Object o) {
                    // Any other reply type, like a connection error, is treated as zero pending
                    // orders, which hides the badge.
                    if (o instanceof RespostaPedidos) {
                        atualizaUIPedidosPendentes((((RespostaPedidos) o).getCount()));
                    } else {
                        atualizaUIPedidosPendentes(0);
                    }
                }

                @Override
                public void onConnectionError() {
                    atualizaUIPedidosPendentes(0);
                }
            });
        } else {
            imgNotificacaoPedido.setVisibility(View.INVISIBLE);
            txtNotificacaoPedido.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A count of 3 shows both views with the text "3". Zero or a negative count hides them and
     * resets the text to "0".
     */
    private void atualizaUIPedidosPendentes(int count) {
        if (count > 0) {
            imgNotificacaoPedido.setVisibility(View.VISIBLE);
            txtNotificacaoPedido.setVisibility(View.VISIBLE);
            txtNotificacaoPedido.setText("" + count);
        } else {
            imgNotificacaoPedido.setVisibility(View.INVISIBLE);
            txtNotificacaoPedido.setVisibility(View.INVISIBLE);
            txtNotificacaoPedido.setText("0");
        }
    }

    public void abrePedidos(View v) {
        UsuarioDAO dao = new UsuarioDAO();
        Usuario usuario = dao.findUsuario(this);
        if (usuario != null) {
            Intent intent = new Intent(this, StatusPedidosController.class);
            intent.putExtra("usuario", usuario);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, LoginController.class);
            intent.putExtra("fromRequiredLogin", true);
            startActivityForResult(intent, REQUEST_CODE_MEUS_PEDIDOS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carrying loginAutorizado set to true repeats the action matching the
        // request code. Any other result leaves the screen unchanged.
        if (resultCode == Activity.RESULT_OK && data.hasExtra("loginAutorizado")) {
            boolean loginAutorizado = data.getBooleanExtra("loginAutorizado", false);
            if (loginAutorizado && requestCode == REQUEST_CODE_MEUS_PEDIDOS) {
                abrePedidos(null);
            } else if (loginAutorizado && requestCode == REQUEST_CODE_MEUS_DADOS) {
                abreDados(null);
            }
        }
    }

    /**
     * When no user is stored, an empty Usuario is set, so UsuarioManager is always given a Usuario
     * object for screens that read it, such as the points history filter.
     */
    private void atualizaUsuarioManager() {
        UsuarioDAO dao = new UsuarioDAO();
        Usuario usuario = dao.findUsuario(this);
        if (usuario == null) {
            usuario = new Usuario();
        }
        UsuarioManager.setUsuario(usuario);
    }

    private void initComponentes() {
        ImageButton btnPedidos = (ImageButton) findViewById(R.id.btnMeusPedidos);
        Util.onClickShadow(btnPedidos);
        ImageButton btnDados = (ImageButton) findViewById(R.id.btnMeusDados);
        Util.onClickShadow(btnDados);

        btnRefresh = (ImageButton) findViewById(R.id.btn_refresh_estabelecimentos);
        Util.onClickShadow(btnRefresh);
        list = (ListView) findViewById(R.id.listEstab);

        txtNotificacaoPedido = (TextView) findViewById(R.id.txtNotificacaoPedido);
        txtNotificacaoPedido.setVisibility(View.INVISIBLE);
        imgNotificacaoPedido = (ImageView) findViewById(R.id.imgNotificacaoPedidos);
        imgNotificacaoPedido.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        abrirEstabelecimento(position);
    }

    private void abrirEstabelecimento(int position) {
        Estabelecimento estabelecimento = estabelecimentos.get(position);
        // Logged in means a stored user with an id above zero; an empty Usuario or an id of 0
        // counts as a guest, who skips both checks below.
        boolean logado = (this.usuarioLogado != null && this.usuarioLogado.getId() != null && this.usuarioLogado.getId() > 0);
        // The checks run in order: an establishment that requires number verification while the
        // number is unverified goes to phone verification. Otherwise, a user without a CPF goes to
        // the CPF screen, and anyone else goes straight to the menu.
        if (logado && estabelecimento.getHabilitarVerificacaoNumero() != null && estabelecimento.getHabilitarVerificacaoNumero() && !UsuarioManager.isNumeroVerificado(this)) {
            // The parked position and the reopen flag let onResume call this method again once
            // verification is done. The ValidacaoNumeroActivityManager flag is also set for the
            // verification flow.
            EstabelecimentoManager.setPosition(position);
            EstabelecimentoManager.setReabrirEstabelecimento(true);
            ValidacaoNumeroActivityManager.setSalvarAoVerificar(true);
            startActivity(new Intent(this, VerificacaoNumeroP1Controller.class));
        } else if (logado && (this.usuarioLogado.getCpf() == null || this.usuarioLogado.getCpf().length() <= 0)) {
            EstabelecimentoManager.setPosition(position);
            EstabelecimentoManager.setReabrirEstabelecimento(true);
            // The CPF screen receives both the logged-in user and the selected establishment.
            Intent i = new Intent(this, VerificacaoCpfController.class);
            i.putExtra("usuarioLogado", this.usuarioLogado);
            i.putExtra("estabelecimentoSelecionado", estabelecimento);
            startActivity(i);
        } else {
            Intent i = new Intent(this, CardapioController.class);
            i.putExtra("estabelecimento", estabelecimento);
            startActivity(i);
        }
    }

}
