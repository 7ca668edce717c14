/*
 * Shows and saves the profile of the app's user, backed by a local database record and a remote
 * service. onCreate takes the user from the local database, else from the "usuario" intent extra,
 * else a new Usuario, hands it to UsuarioManager and fills the form from it. Saving runs a chain
 * over the shared fields user, imgBitmap, imgEdited and indicador: validaCampos, a copy of the
 * fields, the image step in salvaImagem, criaOuAtualiza on the service, then
 * salvaUsuarioBaseLocal. Photo changes come from a permission check, an options menu and
 * onActivityResult; logout deletes the local record and signs out.
 */
package br.com.beldavel.mobdelivery.dadosUsuario;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.cartoes.CartoesController;
import br.com.beldavel.mobdelivery.dao.UsuarioDAO;
import br.com.beldavel.mobdelivery.endereco.EnderecosController;
import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.manager.ValidacaoNumeroActivityManager;
import br.com.beldavel.mobdelivery.model.ItemPedido;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.util.MaskEditText;
import br.com.beldavel.mobdelivery.util.Util;
import br.com.beldavel.mobdelivery.verificacaonumero.VerificacaoNumeroP1Controller;
import br.com.beldavel.mobdelivery.webservice.model.MensagemResposta;
import br.com.beldavel.mobdelivery.webservice.model.RespostaUpload;
import br.com.beldavel.mobdelivery.webservice.resources.UploadService;
import br.com.beldavel.mobdelivery.webservice.resources.UsuarioService;
import br.com.beldavel.mobdelivery.webservice.util.IndicadorProgresso;
import br.com.beldavel.mobdelivery.webservice.util.Service;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.j256.ormlite.dao.Dao;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

public class DadosUsuarioController extends Activity {

    private ImageButton btnSalvar, btnVoltarDados, btnEnderecos, btnCartoes, btnLogout;
    private EditText editNome, editTelefone, editCpf, editEmail, editSenha, editConfirmacaoSenha;

    private Bitmap imgBitmap;
    private CircularImageView imgUsuarioTeste;

    /**
     * ABRIR_CAMERA, ABRIR_GALERIA and EXCLUIR are positions in the photo menu matched by
     * acaoUsuario; CAMERA_REQUEST and RESULT_LOAD_IMAGE are request codes checked in
     * onActivityResult, so they must stay distinct from each other and from
     * REQUEST_ALTERAR_NUMERO_VERIFICADO.
     */
    private final int ABRIR_CAMERA = 0, ABRIR_GALERIA = 1, EXCLUIR = 2, CAMERA_REQUEST = 1888, RESULT_LOAD_IMAGE = 1;
    private final String PATH_DIRETORIO = "/MobDelivery";
    private Usuario user;

    /**
     * imgEdited marks a photo change that the next save must upload or remove; it is set by a
     * camera or gallery result, by excluirFoto and by the social-login image download in
     * preencheCampos.
     */
    private boolean fromCarrinho, imgEdited;
    private static final int REQUEST_ALTERAR_NUMERO_VERIFICADO = 3;

    private List<ItemPedido> itensPedido;

    private RelativeLayout relativeTeste, relativeSenha;

    /**
     * Progress dialog created per save; each branch that ends the save chain with a message or a
     * stored record dismisses it.
     */
    private IndicadorProgresso indicador;

    private ConstraintLayout clBotaoAlterarTelefone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dados_usuario);

        // Only the presence of the extra matters; its value is not read.
        if(getIntent().hasExtra("fromCarrinho")){
            fromCarrinho = true;
        }

        initComponentes();

        // A locally stored user takes priority over one passed in the intent.
        user = new UsuarioDAO().findUsuario(this);

        if( user == null){
            if( getIntent().hasExtra("usuario")) {
                user = (Usuario) getIntent().getSerializableExtra("usuario");
            } else {
                user = new Usuario();
            }
        }

        UsuarioManager.setUsuario(user);

        preencheCampos();
    }

    public void abreEnderecos(View view) {
        startActivity(new Intent(this, EnderecosController.class));
    }

    public void abreCartoes(View view) {
        startActivity(new Intent(this, CartoesController.class));
    }

    private void preencheCampos() {

        if( user != null) {

            // Accounts with a social-login id or a server id hide the test and password rows;
            // email and CPF are locked, and logout is shown, only once the user has a positive
            // server id.
            if (user.getIdFacebook() != null && user.getIdFacebook().length() > 0) {


                relativeTeste.setVisibility(View.GONE);
                relativeSenha.setVisibility(View.GONE);
                // INVISIBLE keeps the button's space in the layout, unlike GONE.
                btnLogout.setVisibility(View.INVISIBLE);

                // USUARIO DO FACEBOOK QUE JA POSSUI CADASTRO NO SERVIDOR
                if (user.getId() != null && user.getId() > 0) {

                    editEmail.setEnabled(false);
                    editCpf.setEnabled(false);


                    btnLogout.setVisibility(View.VISIBLE);
                }
            } else if (user.getId() != null && user.getId() > 0) {


                relativeTeste.setVisibility(View.GONE);
                relativeSenha.setVisibility(View.GONE);
                editEmail.setEnabled(false);
                editCpf.setEnabled(false);
                btnLogout.setVisibility(View.VISIBLE);
            }

            if (user.getEmail() != null && user.getEmail().length() > 0) {

                editEmail.setText(user.getEmail());
                editSenha.setText(user.getSenha());

            }

            editNome.setText(user.getNome());

            // The mask watcher is detached while the stored number is written, so the programmatic
            // text skips it, and attached again for typing.
            editTelefone.removeTextChangedListener(telefoneWatcher);
            editTelefone.setText(user.getTelefone());
            editTelefone.addTextChangedListener(telefoneWatcher);

            editEmail.setText(user.getEmail());

            // The CPF is written only when non-empty; otherwise the field keeps its current text.
            if ( user.getCpf() != null && user.getCpf().length() > 0) {
                editCpf.removeTextChangedListener(cpfWatcher);
                editCpf.setText(user.getCpf());
                editCpf.addTextChangedListener(cpfWatcher);
            }

            // A local image file wins; the network is used only when it yields no bitmap.
            imgBitmap = recuperaImagem(user);

            if (imgBitmap != null) {
                imgUsuarioTeste.setImageBitmap(imgBitmap);
            } else if (user.getId() == null || user.getId() == 0) {
                if (user.getImagem() != null && user.getImagem().length() > 0 && user.getIdFacebook() != null && user.getIdFacebook().length() > 0) {
                    imgEdited = true;
                    downloadImage(user.getImagem());
                } else if (user.getImagem() != null && user.getImagem().length() > 0) {
                    downloadImage("https://loja.example/uploads/" + user.getImagem());
                }
            } else {
                if (user.getImagem() != null && user.getImagem().length() > 0) {
                    downloadImage("https://loja.example/uploads/" + user.getImagem());

                }
            }
        }

        // The visibility is reset first because preencheCampos runs again after each successful
        // save; the change-number button shows, and the phone field locks, only for a verified
        // number on a registered user.
        boolean usuarioCadastrado = user != null && user.getId() != null && user.getId() > 0;
        clBotaoAlterarTelefone.setVisibility(View.INVISIBLE);
        if(UsuarioManager.isNumeroVerificado(this) && usuarioCadastrado) {
            clBotaoAlterarTelefone.setVisibility(View.VISIBLE);
            editTelefone.setEnabled(false);
        }
    }
    private TextWatcher cpfWatcher;
    private TextWatcher telefoneWatcher;

    /**
     * The Handler is created on the calling thread, the UI thread here, so the posted Runnable
     * updates the view there while the fetch runs on a plain background thread. A null result is
     * dropped silently.
     */
    private void downloadImage(String url) {
        Handler handler = new Handler();

        Thread download = new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = Util.getBitmapFromURL(url);
                if( bitmap != null){

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A photo picked meanwhile is kept.
                            if (imgBitmap == null) {
                                imgBitmap = bitmap;
                                imgUsuarioTeste.setImageBitmap(imgBitmap);
                            }

                        }
                    });
                }
            }
        });

        download.start();
    }

    public void fazerLogout(View view) {

        // && binds tighter than ||, so the dialog appears for a non-empty social-login id or a
        // positive idInterno; any other user gets no response.
        if(user.getIdFacebook() != null && user.getIdFacebook().length() > 0 || user.getIdInterno() > 0) {
            new AlertDialog.Builder(this).setTitle("Alerta")
                    .setMessage("Você realmente deseja fazer logout?")
                    .setNeutralButton("Não", null)
                    .setPositiveButton("Sim",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    removeUsuario();

                                }
                            }).show();
        }
    }

    private void removeUsuario() {

        UsuarioDAO usuarioDAO = new UsuarioDAO();

        int status = usuarioDAO.deleteCascade(user, this);

        // Only a return of 1 from deleteCascade is treated as success; otherwise no sign-out
        // happens and an alert is shown.
        if (status == 1) {

            // The SDK is initialized before LoginManager is used to sign out of the social login.
            FacebookSdk.sdkInitialize(getApplicationContext());

            FacebookSdk.getApplicationSignature(getApplicationContext());
            LoginManager.getInstance().logOut();


            UsuarioService usuarioService = new UsuarioService(new Handler());
            // Push linking is called with false and the verified-number flag cleared before the
            // screen closes.
            usuarioService.vinculaPush(false, null);
            UsuarioManager.setNumeroVerificado(this,false);

            finish();
        } else {
            Util.alerta("Alerta", "Não foi possível excluir o usuário", this);
        }
    }

    public void salvarCadastroUsuario(View view) {

        // Nothing is sent when validation fails; validaCampos has already shown the reason.
        if (validaCampos()) {
            indicador = new IndicadorProgresso(this, "Lendo formulário");
            indicador.show();

            user.setNome(editNome.getText().toString());
            user.setEmail(editEmail.getText().toString());
            user.setTelefone(editTelefone.getText().toString());
            user.setCpf(editCpf.getText().toString());

            // Only accounts with neither idInterno nor a social-login id carry a password,
            // matching the check in validaCampos.
            if (user.getIdInterno() == 0 && user.getIdFacebook() == null)
                user.setSenha(editSenha.getText().toString());

            // true starts with the image step, which calls syncDados(false) itself once the image
            // is settled.
            syncDados(true);
        }
    }

    /**
     * The two phases keep the order image first, profile second, so the uploaded image address is
     * in user before criaOuAtualiza sends it.
     */
    private void syncDados(boolean salvarImagem){

        if(salvarImagem){
            salvaImagem();
        } else {

            indicador.setTexto("Salvando perfil");
            UsuarioService usuarioService = new UsuarioService(new Handler());
            usuarioService.criaOuAtualiza(user, new Service.ServiceListener() {
                @Override
                public void onSucess(Object response) {
                    // A Usuario reply goes on to the local store; a MensagemResposta carries text
                    // that is shown and ends the save.
                    if (response instanceof Usuario) {
                        salvaUsuarioBaseLocal((Usuario) response);
                    } else if (response instanceof MensagemResposta) {
                        indicador.dismiss();
                        Util.alerta("Alerta", ((MensagemResposta) response).getMensagem(), DadosUsuarioController.this);
                    }
                }

                @Override
                public void onConnectionError() {
                    indicador.dismiss();
                    Util.alerta("Alerta", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", DadosUsuarioController.this);
                }
            });
        }
    }

    /**
     * With no bitmap after the photo was deleted, any local file is deleted and both image
     * references are cleared. A photo that was not edited, whether shown or still downloading, is
     * neither uploaded again nor cleared.
     */
    private void salvaImagem(){
        if( imgBitmap == null && imgEdited ) {

            if( user.getUriImagem() != null && user.getUriImagem().length() > 0) {
                indicador.setTexto("Removendo imagem");
                deletaImagem(user.getUriImagem());

                user.setUriImagem(null);
                user.setImagem(null);
            } else {
                user.setUriImagem(null);
                user.setImagem(null);
            }

            syncDados(false);
        } else {
            if(imgEdited){

                // SALVA IMAGEM NO SD CARD
                indicador.setTexto("Fazendo upload da imagem");

                // A PNG copy is written first and its path kept in uriImagem, so recuperaImagem
                // can load it locally next time; the path is null if writing fails.
                String caminho = salvaImagemSdCard( imgBitmap, this);
                user.setUriImagem(caminho);

                UploadService uploadService = new UploadService(new Handler());

                // An upload message or connection failure stops the chain here, so the profile is
                // not sent either.
                uploadService.upload(imgBitmap, new Service.ServiceListener() {
                    @Override
                    public void onSucess(Object response) {
                        if( response instanceof RespostaUpload){
                            // The server's address for the uploaded file replaces the image
                            // reference before the profile is sent.
                            user.setImagem(  ((RespostaUpload) response).getUrl());
                            syncDados(false);
                        } else if( response instanceof MensagemResposta){
                            indicador.dismiss();
                            Util.alerta("Alerta", ((MensagemResposta) response).getMensagem(), DadosUsuarioController.this);
                        }
                    }

                    @Override
                    public void onConnectionError() {
                        indicador.dismiss();
                        Util.alerta("Alerta", "Ocorreu uma falha ao se conectar com o servidor, tente novamente.", DadosUsuarioController.this);
                    }
                });

            } else {
                syncDados(false);
            }
        }
    }

    private void salvaUsuarioBaseLocal(Usuario usuario){

        // Computed before the id is overwritten below; a null id marks a first registration.
        boolean novoCadastro = user.getId() == null;

        UsuarioDAO usuarioDAO = new UsuarioDAO();

        // The old local record is removed through deleteCascade, then written again with the
        // server's id and address list, so the local copy follows the server reply.
        usuarioDAO.deleteCascade(user, this);

        user.setId(usuario.getId());

        user.setEnderecos(usuario.getEnderecos());
        Dao.CreateOrUpdateStatus status = usuarioDAO.createOrUpdate(user, this);

        indicador.dismiss();

        // SE O USUARIO FOI SALVO COM SUCESSO
        if (status.isCreated() || status.isUpdated()) { // INSERIDO OU ALTERADO

            // A new account returns RESULT_OK with loginAutorizado true to the caller once the
            // user taps Ok; an update stays on screen and refreshes the form.
            if (novoCadastro) {
                UsuarioManager.setUsuario(user);
                new AlertDialog.Builder(this).setTitle("Alerta")
                        .setMessage("Usuário criado com sucesso")
                        .setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        Intent i = getIntent();
                                        i.putExtra("loginAutorizado", true);
                                        setResult(RESULT_OK, i);


                                        finish();

                                    }
                                }).show();
            } else {
                UsuarioManager.setUsuario(user);
                preencheCampos();

                Util.alerta("Alerta", "Usuário salvo com sucesso", this);
            }

        } else {
            Util.alerta("Alerta", "Não foi possível salvar os dados nesse momento. Tente novamente em alguns instantes.", this);
        }
    }


    /**
     * Checks run in order and stop at the first failure with its alert. The lengths count masked
     * text: the CPF mask ###.###.###-## gives 11 digits plus 3 separators, exactly 14 characters,
     * and the phone must reach at least 13 characters of its mask.
     */
    private boolean validaCampos() {

        if (editNome.getText().toString().length() < 3) {
            Util.alerta("Alerta!", "Preencha o campo nome.", this);
            return false;
        }

        if (editTelefone.getText().toString().length() < 13) {
            Util.alerta("Alerta!", "Preencha o campo telefone.", this);
            return false;
        }

        if (editCpf.getText().toString().length() != 14 || !Util.validarCpf(editCpf.getText().toString())) {
            Util.alerta("Alerta!", "CPF inválido", this);
            return false;
        }

        // Email only has to be 3 or more characters long and contain an @ somewhere.
        if (editEmail.getText().length() < 3 || !editEmail.getText().toString().contains("@")) {
            Util.alerta("Alerta!", "Preencha um e-mail válido.", this);
            return false;
        }

        // Password and confirmation are required, and must match, only for accounts created with
        // email and password.
        if (user.getIdInterno() == 0 && user.getIdFacebook() == null) {

            if (editSenha.getText().toString().length() == 0) {
                Util.alerta("Alerta!", "Preencha o campo senha", this);
                return false;
            }

            if (editConfirmacaoSenha.getText().length() == 0) {
                Util.alerta("Alerta!", "Por favor confirme sua senha", this);
                return false;
            }


            if (!editSenha.getText().toString().equals(editConfirmacaoSenha.getText().toString())) {
                Util.alerta("Alerta!", "As duas senhas não conferem", this);
                return false;

            }


        }

        return true;
    }

    /**
     * Camera and storage are requested. The menu opens only when all are granted. A permanent
     * denial points the user to the settings screen, and any other denial does nothing.
     */
    private void verificaPermissoes() {

        // onSameThread delivers the listener callbacks on the calling thread, the UI thread, so
        // abreMenuFoto can show a dialog directly.
        Dexter.withActivity(DadosUsuarioController.this)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).withListener(new MultiplePermissionsListener() {

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {

                // check if all permissions are granted or not
                if (report.areAllPermissionsGranted()) {
                    abreMenuFoto();
                } else if (report.isAnyPermissionPermanentlyDenied()) {
                    Util.showSettingsDialog("Permissões necessárias", "Precisamos de acesso à câmera e ao armazenamento para que você possa capturar imagens e adicionar no seu perfil. Você pode dar acesso através das configurações.", false, DadosUsuarioController.this);
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // The request goes on at once, without a custom explanation.
                token.continuePermissionRequest();
            }

        }).onSameThread().check();
    }

    public void opcoesFoto(View view) {
        verificaPermissoes();
    }

    /**
     * The menu has three items when no photo exists in uriTemp, uriImagem or imgBitmap, and four
     * with Excluir foto otherwise. Positions 0 to 2 match the constants in acaoUsuario, and the
     * last item is always Cancelar, caught by count - 1; in the three-item menu position 2 is
     * Cancelar and returns before acaoUsuario, so EXCLUIR cannot fire there.
     */
    private void abreMenuFoto() {
        String[] opcoes;

        if (uriTemp == null && user.getUriImagem() == null && imgBitmap == null)
            opcoes = new String[]{"Tirar foto", "Abrir Galeria", "Cancelar"};
        else
            opcoes = new String[]{"Abrir câmera", "Abrir Galeria", "Excluir foto", "Cancelar"};

        final int count = opcoes.length;

        new AlertDialog.Builder(this).setTitle("Opções")
                .setItems(opcoes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (which == (count - 1))
                                    return;

                                acaoUsuario(which);

                            }
                        }).show();
    }

    private void acaoUsuario(int which) {
        switch (which) {

            case ABRIR_CAMERA:
                tirarFoto();
                break;

            case ABRIR_GALERIA:
                usarFotoExistente();
                break;

            case EXCLUIR:
                excluirFoto();
                break;
        }

    }

    /**
     * Holds the content URI of a pending camera capture, and after a camera or gallery result the
     * path returned by Util.saveSdCard; abreMenuFoto treats any non-null value as an existing
     * photo.
     */
    private String uriTemp;

    /**
     * A MediaStore row is inserted first and passed as EXTRA_OUTPUT, so the camera writes the full
     * image there and onActivityResult reads it back through uriTemp. DISPLAY_NAME is the Date's
     * toString text.
     */
    private void tirarFoto() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, new Date(System.currentTimeMillis()) + "");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.ORIENTATION, 90);

        Uri outputFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        uriTemp = outputFileUri.toString();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

        startActivityForResult(intent, CAMERA_REQUEST);
    }

    private void usarFotoExistente() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(i, RESULT_LOAD_IMAGE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With EXTRA_OUTPUT set, the camera branch reads the image from uriTemp and does not use
        // data. Both image branches request a 400 by 400 sampled decode, show it, keep a copy
        // through saveSdCard and set imgEdited.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {

            Uri uri = Uri.parse(uriTemp);
            String path = Util.getPath(uri, this);

            imgBitmap = Util.decodeSampledBitmapFromResource(path, 400, 400);
            imgUsuarioTeste.setImageBitmap(imgBitmap);

            uriTemp = Util.saveSdCard(imgBitmap, PATH_DIRETORIO);

            imgEdited = true;

        } else if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {


            Uri uri = data.getData();
            String path = Util.getPath(uri, this);

            imgBitmap = Util.decodeSampledBitmapFromResource(path, 400, 400);
            imgUsuarioTeste.setImageBitmap(imgBitmap);

            uriTemp = Util.saveSdCard(imgBitmap, PATH_DIRETORIO);

            imgEdited = true;
        } else if (requestCode == REQUEST_ALTERAR_NUMERO_VERIFICADO && resultCode == RESULT_OK) {
            // The verified new number fills the phone field; the screen's save button stores it.
            editTelefone.setText(data.getStringExtra("numeroNovo"));
        }
    }

    /**
     * A null bitmap with imgEdited set is what salvaImagem reads as a removal; nothing is deleted
     * until the user saves.
     */
    private void excluirFoto() {

        imgEdited = true;
        imgBitmap = null;
        imgUsuarioTeste.setImageDrawable(null);

    }

    /**
     * Decodes the file at uriImagem at full size (inSampleSize 1); returns null when no path is
     * stored, and BitmapFactory.decodeFile also returns null for a missing or undecodable file.
     */
    private Bitmap recuperaImagem(Usuario usuario) {
        if (user.getUriImagem() != null && user.getUriImagem().length() > 0) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;

            return BitmapFactory.decodeFile(user.getUriImagem(), options);
        }

        return null;
    }

    /**
     * Writes to one fixed file, Delivery/user_image.png under external storage, so each save
     * overwrites the previous photo. PNG is lossless, so the quality argument of 100 has no
     * effect. Any exception is printed and turns into a null path.
     */
    private String salvaImagemSdCard(Bitmap bmp, Activity activity) {

        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();

        OutputStream outStream = null;

        File file = new File(extStorageDirectory, "/Delivery/" + "user_image" + ".png");

        try {

            File pasta = new File(extStorageDirectory + "/Delivery");
            if (!pasta.exists())
                pasta.mkdirs();

            outStream = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);

            outStream.flush();
            outStream.close();

            return extStorageDirectory + "/Delivery/" + "user_image" + ".png";

        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Returns whether File.delete removed the file.
     */
    private boolean deletaImagem(String caminho) {

        return new File(caminho).delete();
    }

    private void initComponentes() {

        btnVoltarDados = (ImageButton) findViewById(R.id.btnVoltarDados);
        Util.onClickShadow(btnVoltarDados);

        btnSalvar = (ImageButton) findViewById(R.id.btnSalvar);
        Util.onClickShadow(btnSalvar);


        btnEnderecos = (ImageButton) findViewById(R.id.btnEnderecos);
        Util.onClickShadow(btnEnderecos);

        btnCartoes = (ImageButton) findViewById(R.id.btnCartoes);
        Util.onClickShadow(btnCartoes);

        btnLogout = (ImageButton) findViewById(R.id.btnLogout);
        Util.onClickShadow(btnLogout);

        // imgProfile is looked up again below as imgUsuarioTeste; both names refer to the same
        // view.
        CircularImageView imgVPerfil = (CircularImageView) findViewById(R.id.imgProfile);
        imgVPerfil.setShadowRadius(0.1f);

        CircularImageView imgPlaceHolder = (CircularImageView) findViewById(R.id.imgPlaceHolder);
        imgPlaceHolder.setShadowRadius(0.1f);

        imgUsuarioTeste = (CircularImageView) findViewById(R.id.imgProfile);


        editNome = (EditText) findViewById(R.id.editNome);

        editTelefone = (EditText) findViewById(R.id.editTelefone);

        editCpf = (EditText) findViewById(R.id.editCPFCadastro);

        editEmail = (EditText) findViewById(R.id.editEmail);
        editSenha = (EditText) findViewById(R.id.editSenha);
        editConfirmacaoSenha = (EditText) findViewById(R.id.editConfirmacaoSenha);


        // Both watchers are kept in fields so preencheCampos can detach them while writing stored
        // values.
        telefoneWatcher = Util.MaskEditTextTelefone.insert(null, editTelefone );
        editTelefone.addTextChangedListener(telefoneWatcher);
        editTelefone.setInputType(InputType.TYPE_CLASS_NUMBER);

        this.clBotaoAlterarTelefone = (ConstraintLayout) findViewById(R.id.clBotaoAlterarTelefone);

        // This mask yields the 14-character CPF that validaCampos requires.
        cpfWatcher = new MaskEditText().insert("###.###.###-##", editCpf);
        editCpf.addTextChangedListener(cpfWatcher);
        editCpf.setInputType(InputType.TYPE_CLASS_NUMBER);

       relativeTeste = findViewById(R.id.relativeLayouteste);
       relativeSenha = findViewById(R.id.relativeLayousenha);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void fecharDados(View view) {
        finish();
    }

    /**
     * Sets salvarAoVerificar to false on ValidacaoNumeroActivityManager and asks the verification
     * screen to return the new number, which onActivityResult writes into the phone field.
     */
    public void alterarNumeroVerificado(View view) {
        ValidacaoNumeroActivityManager.setSalvarAoVerificar(false);
        final Intent intent = new Intent(this, VerificacaoNumeroP1Controller.class);
        intent.putExtra("retornarNumeroNovo", true);
        startActivityForResult(intent, REQUEST_ALTERAR_NUMERO_VERIFICADO);
    }
}
