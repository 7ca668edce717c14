package br.com.beldavel.mobdelivery.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The app's user: one row in table usuario, read back by UsuarioDAO.findUsuario with its
 * addresses and cards. Sent to the server whole except the cards, which RestUtil leaves out.
 */
@DatabaseTable
public class Usuario implements Serializable {

	/**
	 * Local key assigned by the DB on the first save; 0 means never stored.
	 */
	@DatabaseField(generatedId = true)
	private long idInterno;
	/**
	 * Server id; null until the user is registered.
	 */
	@DatabaseField
	private Long id;
	@DatabaseField
	private String idFacebook;
	@DatabaseField
	private String nome;
	@DatabaseField
	private String email;
	@DatabaseField
	private String senha;
	@DatabaseField
	private String telefone;
	@DatabaseField
	private String cpf;
	@DatabaseField
	private String imagem;
	@DatabaseField
	private String uriImagem;
	/**
	 * eager loads these rows together with the user, so getEnderecos can copy them after the DAO
	 * has returned.
	 */
	@ForeignCollectionField(eager = true)
	private Collection<Endereco> enderecos;
	/**
	 * eager, for the same reason as enderecos.
	 */
	@ForeignCollectionField(eager = true)
	private Collection<Cartao> cartoes;

	public Usuario() {}

	/**
	 * Only the server id; idInterno stays 0, so the DB treats it as never stored.
	 */
	public Usuario(Long id) {
		this.id = id;
	}

	public long getIdInterno() {
		return idInterno;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getIdFacebook() {
		return idFacebook;
	}

	public void setIdFacebook(String idFacebook) {
		this.idFacebook = idFacebook;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	/**
	 * Server file name, or a full URL for a Facebook user.
	 */
	public String getImagem() {
		return imagem;
	}

	public void setImagem(String imagem) {
		this.imagem = imagem;
	}

	/**
	 * Path of the local picture file.
	 */
	public String getUriImagem() {
		return uriImagem;
	}

	public void setUriImagem(String uriImagem) {
		this.uriImagem = uriImagem;
	}

	/**
	 * Never null. The collection ORMLite loads is replaced by an ArrayList on first access, so
	 * add and remove change only this list; UsuarioDAO.createOrUpdate stores it.
	 */
	public List<Endereco> getEnderecos() {
		if(!(enderecos instanceof List))
			enderecos = enderecos == null ? new ArrayList<Endereco>() : new ArrayList<Endereco>(enderecos);

		// The check above makes this cast hold.
		return (List<Endereco>) enderecos;
	}

	/**
	 * Stores the list itself; getEnderecos then returns this same list without copying.
	 */
	public void setEnderecos(List<Endereco> enderecos) {
		this.enderecos = enderecos;
	}

	/**
	 * Same rule as getEnderecos.
	 */
	public List<Cartao> getCartoes() {
		if(!(cartoes instanceof List))
			cartoes = cartoes == null ? new ArrayList<Cartao>() : new ArrayList<Cartao>(cartoes);

		return (List<Cartao>) cartoes;
	}

	/**
	 * Stores the list itself; getCartoes then returns this same list.
	 */
	public void setCartoes(List<Cartao> cartoes) {
		this.cartoes = cartoes;
	}
}
