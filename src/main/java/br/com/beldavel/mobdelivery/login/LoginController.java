/*
 * Logs a user in either with e-mail and password through UsuarioService, or through the Facebook
 * SDK, whose token leads to a Graph "me" request whose profile is then sent to the server. A
 * server account found by either path goes through autorizaLogin, which saves it locally, sets it
 * in UsuarioManager and finishes with the result. An unknown Facebook account opens
 * DadosUsuarioController pre-filled, and its result comes back through onActivityResult. The
 * indicador field is replaced by each request, and callbackManager is shared between onCreate and
 * onActivityResult.
 */
package br.com.beldavel.mobdelivery.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.dadosUsuario.DadosUsuarioController;
import br.com.beldavel.mobdelivery.dao.UsuarioDAO;
import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.util.Util;
import br.com.beldavel.mobdelivery.webservice.model.MensagemResposta;
import br.com.beldavel.mobdelivery.webservice.model.OauthStatusFacebook;
import br.com.beldavel.mobdelivery.webservice.model.OauthUsuario;
import br.com.beldavel.mobdelivery.webservice.model.OauthUsuarioFacebook;
import br.com.beldavel.mobdelivery.webservice.model.RecuperarSenha;
import br.com.beldavel.mobdelivery.webservice.resources.UsuarioService;
import br.com.beldavel.mobdelivery.webservice.util.IndicadorProgresso;
import br.com.beldavel.mobdelivery.webservice.util.Service;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Login by e-mail and password or by Facebook, started for result by the screens that need a user.
 * A login, or an account created from here, returns RESULT_OK with loginAutorizado set to true in
 * the launch intent; closing returns RESULT_CANCELED.
 */
public class LoginController extends Activity {

    /**
     * Request code for the sign-up screen; onActivityResult hands every other request code to the
     * Facebook callbackManager.
     */
    private static final int REQUEST_CADASTRO = 1;

    private EditText editEmail, editSenha;

    /**
     * Progress dialog of the latest request; each request assigns a new one, and its listener
     * dismisses it on both success and connection error.
     */
    private IndicadorProgresso indicador;

    /**
     * Created in onCreate after the SDK is initialised; it only delivers Facebook results once
     * onActivityResult forwards them to it.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        initComponentes();

        // The SDK is initialised here because no provider in the manifest does it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // The callback is registered on the LoginManager singleton with this activity's
        // callbackManager, so it fires for the login started by entrarFacebook.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // The token alone carries no name or e-mail, so they are asked from the Graph API.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject perfil, GraphResponse response) {
                        entrarComFacebook(perfil, loginResult.getAccessToken().getToken());
                    }
                });
                Bundle parametros = new Bundle();
                // Lists the three values entrarComFacebook reads, so the reply carries the e-mail
                // along with the id and name.
                parametros.putString("fields", "id,name,email");
                request.setParameters(parametros);
                request.executeAsync();
            }

            // A cancelled Facebook login shows nothing and leaves the screen as it was.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Util.alerta("Alerta", "Não foi possível entrar com o Facebook.", LoginController.this);
            }
        });
    }

    public void entrar(View view) {
        OauthUsuario oauth = new OauthUsuario();
        // The e-mail is trimmed, but the password is sent exactly as typed, spaces included.
        oauth.setEmail(editEmail.getText().toString().trim());
        oauth.setSenha(editSenha.getText().toString());

        indicador = new IndicadorProgresso(this, "Entrando");
        indicador.show();

        new UsuarioService(new Handler()).login(oauth, new Service.ServiceListener() {
            @Override
            public void onSucess(Object response) {
                indicador.dismiss();
                // Usuario means the login was accepted and MensagemResposta carries the server's
                // refusal text; any other type only closes the dialog.
                if (response instanceof Usuario) {
                    autorizaLogin((Usuario) response);
                } else if (response instanceof MensagemResposta) {
                    Util.alerta("Alerta", ((MensagemResposta) response).getMensagem(), LoginController.this);
                }
            }

            @Override
            public void onConnectionError() {
                indicador.dismiss();
                Util.alerta("Alerta", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", LoginController.this);
            }
        });
    }

    /**
     * Sends the typed e-mail as it is; the server's answer, found or not, is shown as it came.
     */
    public void recuperarSenha(View view) {
        RecuperarSenha recuperarSenha = new RecuperarSenha();
        recuperarSenha.setEmail(editEmail.getText().toString().trim());

        indicador = new IndicadorProgresso(this, "Enviando");
        indicador.show();

        new UsuarioService(new Handler()).recuperarSenha(recuperarSenha, new Service.ServiceListener() {
            @Override
            public void onSucess(Object response) {
                indicador.dismiss();
                Util.alerta("Alerta", ((MensagemResposta) response).getMensagem(), LoginController.this);
            }

            @Override
            public void onConnectionError() {
                indicador.dismiss();
                Util.alerta("Alerta", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", LoginController.this);
            }
        });
    }

    public void entrarFacebook(View view) {
        // The answer returns through onActivityResult, then callbackManager, then the onSuccess
        // registered in onCreate.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    /**
     * Receives Facebook's "me" reply (id, name and, when granted, email; null when the request
     * failed) and the access token. A known account logs in; an unknown one opens the sign-up form
     * filled with these data and the full URL of the profile picture.
     */
    void entrarComFacebook(JSONObject perfil, String token) {
        if (perfil == null) {
            Util.alerta("Alerta", "Não foi possível entrar com o Facebook.", this);
            return;
        }

        final OauthUsuarioFacebook oauth = new OauthUsuarioFacebook();
        // optString returns an empty string for a missing key, so an e-mail that was not granted
        // is sent as "".
        oauth.setIdFacebook(perfil.optString("id"));
        oauth.setToken(token);
        oauth.setNome(perfil.optString("name"));
        oauth.setEmail(perfil.optString("email"));
        final String imagem = "https://graph.facebook.com/" + perfil.optString("id") + "/picture?type=large";
        oauth.setImagem(imagem);

        indicador = new IndicadorProgresso(this, "Entrando");
        indicador.show();

        // Kept in a final local so that the listener can call vinculaPush on this same service
        // instance.
        final UsuarioService usuarioService = new UsuarioService(new Handler());
        usuarioService.loginFacebook(oauth, new Service.ServiceListener() {
            @Override
            public void onSucess(Object response) {
                indicador.dismiss();
                if (response instanceof Usuario) {
                    // loginFacebook leaves the push binding to the caller.
                    usuarioService.vinculaPush(true, (Usuario) response);
                    autorizaLogin((Usuario) response);
                } else if (response instanceof OauthStatusFacebook) {
                    Usuario novo = new Usuario();
                    novo.setIdFacebook(perfil.optString("id"));
                    novo.setNome(perfil.optString("name"));
                    novo.setEmail(perfil.optString("email"));
                    novo.setImagem(imagem);
                    Intent intent = new Intent(LoginController.this, DadosUsuarioController.class);
                    intent.putExtra("usuario", novo);
                    startActivityForResult(intent, REQUEST_CADASTRO);
                } else if (response instanceof MensagemResposta) {
                    Util.alerta("Alerta", ((MensagemResposta) response).getMensagem(), LoginController.this);
                }
            }

            @Override
            public void onConnectionError() {
                indicador.dismiss();
                Util.alerta("Alerta", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", LoginController.this);
            }
        });
    }

    public void abreCadastro(View view) {
        startActivityForResult(new Intent(this, DadosUsuarioController.class), REQUEST_CADASTRO);
    }

    /**
     * The user becomes the only local one (UsuarioDAO and UsuarioManager); a failed local save keeps
     * the screen open.
     */
    private void autorizaLogin(Usuario usuario) {
        // A null from createOrUpdate means the local save failed; UsuarioManager is then left
        // unchanged and the activity stays open.
        if (new UsuarioDAO().createOrUpdate(usuario, this) == null) {
            Util.alerta("Alerta", "Não foi possível salvar os dados nesse momento. Tente novamente em alguns instantes.", this);
            return;
        }
        UsuarioManager.setUsuario(usuario);
        retornaLoginAutorizado();
    }

    private void retornaLoginAutorizado() {
        // Reuses the launch intent, so the caller's own extras come back together with
        // loginAutorizado.
        Intent intent = getIntent();
        intent.putExtra("loginAutorizado", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The sign-up screen has already stored the user it created.
        if (requestCode == REQUEST_CADASTRO) {
            // Only RESULT_OK with the flag closes this screen as well; on any other result code
            // the && stops before data is read.
            if (resultCode == RESULT_OK && data.getBooleanExtra("loginAutorizado", false))
                retornaLoginAutorizado();
        } else {
            // Without this forwarding the Facebook callback in onCreate is never invoked.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void fecharLogin(View view) {
        // No setResult is called here, so the caller receives the default RESULT_CANCELED.
        finish();
    }

    private void initComponentes() {
        editEmail = (EditText) findViewById(R.id.editEmail);
        editSenha = (EditText) findViewById(R.id.editSenha);

        Util.onClickShadow((ImageButton) findViewById(R.id.btnEntrar));
        Util.onClickShadow((ImageButton) findViewById(R.id.btnEntrarFacebook));
        Util.onClickShadow((ImageButton) findViewById(R.id.btnCadastrar));

        // Keeps the keyboard hidden when the screen opens, even though the e-mail field can take
        // focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
