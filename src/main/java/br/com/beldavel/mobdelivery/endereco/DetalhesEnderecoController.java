/*
 * Activity for creating or editing one delivery address of the current user, all held in a single
 * Endereco field. onCreate loads that address from the "endereco" intent extra or starts a new
 * one. A CEP tab can fill it from the MapaService lookup, and the city is picked from a dialog
 * built from the municipalities flagged for listing. Saving copies the form into the object,
 * stores it in UsuarioManager's user and returns the same intent with RESULT_OK. The CEP search
 * tab and the address form share the screen and are switched by visibility.
 */
package br.com.beldavel.mobdelivery.endereco;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.dao.MunicipioDAO;
import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.model.Endereco;
import br.com.beldavel.mobdelivery.model.Municipio;
import br.com.beldavel.mobdelivery.util.MaskEditText;
import br.com.beldavel.mobdelivery.util.Util;
import br.com.beldavel.mobdelivery.webservice.resources.MapaService;
import br.com.beldavel.mobdelivery.webservice.util.IndicadorProgresso;
import br.com.beldavel.mobdelivery.webservice.util.Service;

import java.util.ArrayList;
import java.util.List;

public class DetalhesEnderecoController extends Activity{

    private EditText editRua, editNumero, editBairro, editCEP, editMunicipio, editComplemento, editBuscaCep;
    private ImageView imgBarraCep, imgBarraEndereco;
    private RelativeLayout relativeBuscaCep;
    private ScrollView scrollDetalhesEndereco;

    private TextWatcher cepWatcher;
    private TextWatcher cepWatcherBusca;

    /**
     * Municipalities offered in the city dialog; dialog item positions equal indices in this list.
     */
    private List<Municipio> municipios;

    /**
     * The address being edited. Form fields are copied into it only on save, while the city dialog
     * and the CEP lookup write to it directly.
     */
    private Endereco endereco;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		setContentView(R.layout.detalhes_endereco);
		
		// Views must be bound before the tab methods and preencheCampos below touch them, and
		// municipios must be loaded before the form is filled.
		initComponentes();
        carregaMunicipios();

        // An incoming address opens on the form with the CEP field locked; a new one gets a
        // generated idInterno and opens on the CEP search tab.
        if(getIntent().hasExtra("endereco")){
            endereco = (Endereco) getIntent().getSerializableExtra("endereco");
            mostrarAbaEndereco(null);
            editCEP.setEnabled(false);
        } else {
            endereco = new Endereco();
            endereco.setIdInterno(Util.generateUID());
            mostrarAbaCep(null);
            editCEP.setEnabled(true);
        }

	}

    private void carregaMunicipios() {
        try {
            municipios = new MunicipioDAO().findAllDisponivelListagem(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty list keeps selecionaCidade from failing; findAllDisponivelListagem reports SQL
        // errors by returning null.
        if (municipios == null)
            municipios = new ArrayList<Municipio>();
    }

    private void preencheCampos(){
        if(endereco != null){
            editRua.setText(endereco.getLogradouro());
            editNumero.setText(endereco.getNumero());
            editBairro.setText(endereco.getBairro());
            editCEP.setText("");
            editCEP.setText(endereco.getCep());
            editComplemento.setText(endereco.getComplemento());

            if(municipios != null && endereco.getMunicipio() != null){
                editMunicipio.setText(endereco.getMunicipio().getNome());
            } else {
                editMunicipio.setText("");
            }

        }
    }

    /**
     * Stops at the first failing check and shows an alert for it. The CEP must be exactly 9
     * characters, the length the #####-### mask produces, as in "12345-678". The municipio check
     * reads endereco, not the text field.
     */
    private boolean validaCampos() {
        if(editRua.getText().toString().length() ==  0){
            Util.alerta("Alerta!", "Preencha o campo Rua.", this);
            return false;
        } else if(editNumero.getText().toString().length() == 0){
            Util.alerta("Alerta!", "Preencha o campo Número.", this);
            return false;
        } else if(editBairro.getText().toString().length() == 0){
            Util.alerta("Alerta!", "Preencha o campo Bairro.", this);
            return false;
        } else if(editCEP.getText().toString().length() != 9){
            Util.alerta("Alerta!", "CEP Inválido.", this);
            return false;
        } else if (endereco.getMunicipio() == null) {
            Util.alerta("Alerta!", "Selecione o município", this);
            return false;
        }

        return true;
    }

    /**
     * Lists the names followed by "Cancelar". With 3 municipalities itens has length 4, so which 0
     * to 2 picks municipios.get(which) and which 3 closes without change.
     */
    public void selecionaCidade(View view) {
        final String[] itens = new String[municipios.size()+1];
        for (Municipio municipio : municipios) {
            itens[municipios.indexOf(municipio)] = municipio.getNome();
        }
        // Last item closes the dialog without choosing
        itens[municipios.size()] = "Cancelar";
        AlertDialog.Builder builder = new AlertDialog.Builder(DetalhesEnderecoController.this);
        builder.setTitle("Selecione o município");
        builder.setItems(itens, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if(which == itens.length - 1 )
                    return;
                endereco.setMunicipio(municipios.get(which));
                editMunicipio.setText(endereco.getMunicipio().getNome());


            }
        });
        builder.show();
    }

    /**
     * Existing addresses are found with contains and indexOf, so this relies on Endereco's equals.
     * An edited address is put into a copied list that is set back on the user, while a new one is
     * appended to the user's list in place. No DAO is called here.
     */
    public void salvarCadastroEndereco(View view) {
        if(validaCampos()){
            endereco.setLogradouro(editRua.getText().toString());
            endereco.setNumero(editNumero.getText().toString());
            endereco.setBairro(editBairro.getText().toString());
            endereco.setCep(editCEP.getText().toString());
            endereco.setComplemento(editComplemento.getText().toString());

            // The result reuses the incoming intent, so its original extras, including any
            // "endereco" extra, travel back alongside the flags added below.
            Intent intent =  getIntent();
            if(UsuarioManager.getUsuario().getEnderecos().contains(endereco)){

                List<Endereco> enderecos = new ArrayList(UsuarioManager.getUsuario().getEnderecos());
                enderecos.set(enderecos.indexOf(endereco), endereco);
                UsuarioManager.getUsuario().setEnderecos(enderecos);

                intent.putExtra("updated", true);


            } else {

                UsuarioManager.getUsuario().getEnderecos().add(endereco);
                intent.putExtra("created", true);
                // Only a new address is sent back as an extra; an update reports just the flag.
                intent.putExtra("endereco", endereco);
            }

            setResult(Activity.RESULT_OK, intent);

            this.finish();
        }
    }

    public void fecharCadastroEndereco(View view) {
        this.finish();
    }

    private void initComponentes(){
		
		ImageButton btnFechar = (ImageButton) findViewById(R.id.btnFecharCadastroEndereco);
		Util.onClickShadow(btnFechar);
		ImageButton btnSalvar = (ImageButton) findViewById(R.id.btnSalvarEndereco);
		Util.onClickShadow(btnSalvar);
        ImageButton btnBuscaCep = (ImageButton) findViewById(R.id.btnBuscarCep);
        Util.onClickShadow(btnBuscaCep);

        editRua = (EditText) findViewById(R.id.editRua);
        editNumero = (EditText) findViewById(R.id.editNumero);
        editBairro = (EditText) findViewById(R.id.editBairro);
        editComplemento = (EditText) findViewById(R.id.editComplemento);
        editCEP = (EditText) findViewById(R.id.editCEP);
        editMunicipio = (EditText) findViewById(R.id.editMunicipio);
        editBuscaCep = (EditText) findViewById(R.id.editBuscarCep);
        imgBarraCep = (ImageView) findViewById(R.id.barraCep);
        imgBarraEndereco = (ImageView) findViewById(R.id.barraEndereco);
        relativeBuscaCep = (RelativeLayout) findViewById(R.id.relativeBuscarCep);
        scrollDetalhesEndereco = (ScrollView) findViewById(R.id.scrollDetalhesEndereco);

        // Keeps the keyboard closed when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Both CEP fields get the same #####-### mask watcher and a numeric keyboard.
        MaskEditText met = new MaskEditText();
        cepWatcher = met.insert("#####-###",editCEP);
        editCEP.addTextChangedListener(cepWatcher);
        editCEP.setInputType(InputType.TYPE_CLASS_NUMBER);
        cepWatcherBusca = met.insert("#####-###",editBuscaCep);
        editBuscaCep.addTextChangedListener(cepWatcherBusca);
        editBuscaCep.setInputType(InputType.TYPE_CLASS_NUMBER);

	}

    /**
     * Shows the CEP search tab. The form scroll view becomes GONE so it takes no space, while the
     * tab bar images only toggle visibility.
     */
    public void mostrarAbaCep(View view) {
        imgBarraCep.setVisibility(View.VISIBLE);
        imgBarraEndereco.setVisibility(View.INVISIBLE);
        scrollDetalhesEndereco.setVisibility(View.GONE);
        relativeBuscaCep.setVisibility(View.VISIBLE);
    }

    /**
     * Switching to the form rewrites every field from endereco, so text typed but not saved is
     * replaced.
     */
    public void mostrarAbaEndereco(View view) {
        imgBarraCep.setVisibility(View.INVISIBLE);
        imgBarraEndereco.setVisibility(View.VISIBLE);
        scrollDetalhesEndereco.setVisibility(View.VISIBLE);
        relativeBuscaCep.setVisibility(View.GONE);
        preencheCampos();
    }

    /**
     * Requires a 9-character masked CEP and strips the hyphen before the request, so "12345-678"
     * becomes "12345678".
     */
    public void buscarEnderecoPorCep(View view) {
        if(editBuscaCep.getText().toString().length() ==  0){
            Util.alerta("Alerta!", "Informe o CEP", this);
        } else if(editBuscaCep.getText().toString().length() != 9){
            Util.alerta("Alerta!", "CEP Inválido.", this);
        } else {
            String cep = editBuscaCep.getText().toString().replace("-", "");

            // The progress indicator is dismissed in both callbacks; a successful reply with a
            // null object closes it without any message.
            final IndicadorProgresso indicadorProgresso = new IndicadorProgresso(this, "Buscando Endereço");
            indicadorProgresso.show();

            // The Handler is created on the thread running this click handler, the UI thread.
            MapaService mapaService = new MapaService(new Handler());
            mapaService.obterEnderecoPorCep(cep, this, new Service.ServiceListener() {
                @Override
                public void onSucess(Object object) {
                    indicadorProgresso.dismiss();
                    if (object != null) {
                        onBuscarEnderecoPorCep((Endereco) object);
                    }
                }

                @Override
                public void onConnectionError() {
                    indicadorProgresso.dismiss();
                    Util.alerta("Alerta", "Não foi possível localizar o endereço", DetalhesEnderecoController.this);
                }
            });

        }
    }

    /**
     * Copies the looked-up fields into the existing endereco so its idInterno stays. numero and
     * complemento are cleared, so the user must enter the number again before validaCampos passes.
     */
    private void onBuscarEnderecoPorCep(Endereco enderecoEncontrado) {
        this.endereco.setCep(enderecoEncontrado.getCep());
        this.endereco.setLogradouro(enderecoEncontrado.getLogradouro());
        this.endereco.setNumero("");
        this.endereco.setComplemento("");
        this.endereco.setBairro(enderecoEncontrado.getBairro());
        this.endereco.setMunicipio(enderecoEncontrado.getMunicipio());

        mostrarAbaEndereco(null);

        preencheCampos();

        // After a lookup the CEP stays fixed to the value found.
        editCEP.setEnabled(false);

    }
}
