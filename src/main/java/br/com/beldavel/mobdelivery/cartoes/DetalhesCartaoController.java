/*
 * Screen for entering or editing one payment card. onCreate looks up the views and sets up input
 * masks. It then either loads the card passed in the "cartao" extra, decrypting it first when it
 * carries a public key, or starts a new card with a generated internal id. Each brand tap sets the
 * card's brand and its icon. Saving validates the fields, copies the texts into the card, encrypts
 * it, then replaces or appends it in the current user's card list and closes the screen.
 */
package br.com.beldavel.mobdelivery.cartoes;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import br.com.beldavel.mobdelivery.R;
import br.com.beldavel.mobdelivery.manager.UsuarioManager;
import br.com.beldavel.mobdelivery.model.BandeiraCartao;
import br.com.beldavel.mobdelivery.model.Cartao;
import br.com.beldavel.mobdelivery.util.MaskEditText;
import br.com.beldavel.mobdelivery.util.Util;
import br.com.beldavel.mobdelivery.webservice.util.RestUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DetalhesCartaoController extends Activity {
	private EditText editNomeTitular, editNumeroCartao,editValidade, editCPF;
	private ImageView visa, masterCard, elo, amex, diners, discover, auria,icCartao;
	/**
	 * Shared by every handler: it is created or loaded in onCreate, changed by the brand taps and
	 * saving, and may be swapped for the object returned by the encrypt or decrypt calls.
	 */
	private Cartao cartao;
	private TextWatcher cpfWatcher,cartaoWatcher, validadeWatcher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detalhes_cartao);
		
		
		
		// Must run before preencheCampos, which writes into the EditText fields looked up here.
		initComponentes();
		if(getIntent().hasExtra("cartao")){
			cartao = (Cartao)getIntent().getSerializableExtra("cartao");
			preencheCampos();
		}else{
			cartao = new Cartao();
			cartao.setIdInterno(Util.generateUID());
		}
		
	}

	private void preencheCampos() {
		if(cartao == null){
			return;
		}
		// The card is decrypted only when it has a public key, and the returned object replaces
		// the held reference.
		if(cartao.getPublicKey()!= null)
			cartao = RestUtil.descritografaCartao(cartao);
		int res = Util.getImageFromBandeira(cartao);
		// A result of 0 means no image is known for this brand, so the icon is left unchanged.
		if(res!=0)
			icCartao.setImageResource(res);
		
		editNumeroCartao.setText(cartao.getNumero());
		editCPF.setText(cartao.getCpf());
		// Every "20" in the stored expiry is removed to fit the MM/YY mask, for example "08/2027"
		// becomes "08/27".
		editValidade.setText(cartao.getExpiracao().replace(("20"), "") );
		editNomeTitular.setText(cartao.getTitular());
	}

	private boolean validaCampos() {
		// The brand is set only by the brand tap handlers or by a loaded card.
		if(cartao.getBandeira() == null){
			Util.alerta("Alerta!", "Selecione a bandeira do seu cartão" , DetalhesCartaoController.this);
			return false;
		}
		// The masked number holds 16 digits plus 3 dots, which gives 19 characters.
		if(editNumeroCartao.getText().toString().length() != 19){
			Util.alerta("Alerta!", "Número do cartão inválido" , DetalhesCartaoController.this);
			return false;
		}
		if(!validadeCartao()){
			Util.alerta("Alerta!", "Data inválida" , DetalhesCartaoController.this);
			return false;
		}
		if(editNomeTitular.getText().toString().length() < 3){
			Util.alerta("Alerta!", "O campo titular deve ser exatamente igual ao nome impresso no cartão" , DetalhesCartaoController.this);
			return false;
		}
		// The mask "###.###.###-##" gives 11 digits plus 3 separators, so the length must be 14
		// before the digit check runs.
		if (editCPF.getText().toString().length() != 14 || !Util.validarCpf(editCPF.getText().toString())) {
			Util.alerta("Alerta!", "CPF inválido", DetalhesCartaoController.this);
			return false;
		}
		return true;
	}


	/**
	 * Reads MM/YY and accepts the card through the end of its expiry month. For example, in March
	 * 2025 (year 25, month 3), "03/25" and "01/26" pass and "02/25" fails. Any parse error is
	 * caught and returns false.
	 */
	private boolean validadeCartao() {
		try {
			if(editValidade.getText().length() != 5)
			return false;
        Calendar calendar = Calendar.getInstance();
        Date today = new Date();
        calendar.setTime(today);
        // Calendar.MONTH starts at zero, so 1 is added to compare with the typed month.
        int year = calendar.get(Calendar.YEAR)-2000;
        int month = calendar.get(Calendar.MONTH)+1;

        String validade = editValidade.getText().toString();
        // Takes the two characters after the slash, at index 3.
        int cardYear = Integer.parseInt(validade.substring(3,validade.length()));

        int cardMonth = Integer.parseInt(validade.substring(0,2));

        if(cardMonth < 1 || cardMonth > 12){
        	return false;
        }
        if(cardYear >year){//Cartao valido, pois expira num ano posterior
        	return true;
        }else if(cardYear == year && cardMonth >= month){
        	return true;
        }
        return false;
    } catch (Exception e) {
        e.printStackTrace();
        
    }
	return false;
	}

	public void salvarCadastroCartao(View v){
		if (validaCampos()) {
			cartao.setTitular(editNomeTitular.getText().toString());		
			// The expiry is stored as typed in MM/YY form.
			cartao.setExpiracao(editValidade.getText().toString());
			cartao.setCpf(editCPF.getText().toString());
			cartao.setNumero(editNumeroCartao.getText().toString());
			// The card is encrypted before the lookup, so the list matching and the stored entry
			// both use the encrypted object.
			cartao = RestUtil.criptografaCartao(cartao);
			// The contains and indexOf calls depend on how Cartao defines equality. A match is
			// replaced in a copy of the list, and that copy is set back on the user. A new card is
			// appended directly to the list the user returns.
			if(UsuarioManager.getUsuario().getCartoes().contains(cartao)){
				List<Cartao> novaLista = new ArrayList<Cartao>(UsuarioManager.getUsuario().getCartoes());
				int index = novaLista.indexOf(cartao);
				novaLista.set(index, cartao);
				UsuarioManager.getUsuario().setCartoes(novaLista);
			}else{
				UsuarioManager.getUsuario().getCartoes().add(cartao);
			}
			finish();
		}
	}


	
	public void fecharCadastroCartao(View v){
		finish();
	}


	

	
	/**
	 * Each brand handler copies the drawable of the tapped logo into icCartao and stores the
	 * enum's string. That string is what validaCampos checks for.
	 */
	public void cliqueVisa(View v){
		icCartao.setImageDrawable(visa.getDrawable());
		cartao.setBandeira(BandeiraCartao.VISA.toString());
	}
	
	public void cliqueMaster(View v){
		icCartao.setImageDrawable(masterCard.getDrawable());
		cartao.setBandeira(BandeiraCartao.MASTER_CARD.toString());
	}
	
	public void cliqueElo(View v){
		icCartao.setImageDrawable(elo.getDrawable());
		cartao.setBandeira(BandeiraCartao.ELO.toString());
	}
	
	public void cliqueAmex(View v){
		icCartao.setImageDrawable(amex.getDrawable());
		cartao.setBandeira(BandeiraCartao.AMERICAN_EXPRESS.toString());	
	}
	
	public void cliqueDiners(View v){
		icCartao.setImageDrawable(diners.getDrawable());
		cartao.setBandeira(BandeiraCartao.DINERS_CLUB.toString());
	}
	
	public void cliqueDiscover(View v){
		icCartao.setImageDrawable(discover.getDrawable());
		cartao.setBandeira(BandeiraCartao.DISCOVER.toString());
	}
	
	public void cliqueAuria(View v){
		icCartao.setImageDrawable(auria.getDrawable());
		cartao.setBandeira(BandeiraCartao.AURA.toString());	
	}

	private void initComponentes() {
		ImageButton btnSalvarCadastroCartao = (ImageButton) findViewById(R.id.btnSalvarCadastroCartao);
		Util.onClickShadow(btnSalvarCadastroCartao);

		editCPF = (EditText) findViewById(R.id.editCPF);
		editNomeTitular = (EditText) findViewById(R.id.editNomeTitular);
		editNumeroCartao = (EditText) findViewById(R.id.editNumeroCartao);
		editValidade = (EditText) findViewById(R.id.editValidade);
		visa= (ImageView) findViewById(R.id.visa);
		masterCard= (ImageView) findViewById(R.id.masterCard);
		elo= (ImageView) findViewById(R.id.elo);
		amex= (ImageView) findViewById(R.id.amex);
		diners= (ImageView) findViewById(R.id.diners);
		discover= (ImageView) findViewById(R.id.discover);
		auria= (ImageView) findViewById(R.id.auria);
		icCartao = (ImageView) findViewById(R.id.icCartao);

	// Mantém o teclado oculto ao abrir a tela
	getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	
		
	// The mask inserts the slash. The numeric input type limits the keyboard to digits.
	validadeWatcher = new MaskEditText().insert("##/##",
				editValidade);
		editValidade.addTextChangedListener(validadeWatcher);
		editValidade.setInputType(InputType.TYPE_CLASS_NUMBER);
	
		
		// This mask adds the dots that give the 19-character length checked in validaCampos.
		cartaoWatcher = new MaskEditText().insert("####.####.####.####",
				editNumeroCartao);
		editNumeroCartao.addTextChangedListener(cartaoWatcher);
		editNumeroCartao.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		// This mask produces the 14-character CPF format that validaCampos expects.
		cpfWatcher = new MaskEditText().insert("###.###.###-##",
				editCPF);
		editCPF.addTextChangedListener(cpfWatcher);
		editCPF.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		
	}

}
