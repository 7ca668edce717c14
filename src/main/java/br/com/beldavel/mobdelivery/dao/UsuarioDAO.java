/*
 * Persists, loads and deletes the locally stored Usuario together with its Endereco and Cartao
 * children through ORMLite DAOs. createOrUpdate writes the user first, then each address and each
 * card, pointing every child back at the user, and finally updates the user row again. Each
 * address is relinked to the stored Municipio found by its IBGE code through MunicipioDAO. Reads
 * assume one user: findUsuario returns the first row found.
 */
package br.com.beldavel.mobdelivery.dao;

import android.content.Context;
import android.util.Log;

import br.com.beldavel.mobdelivery.bd.SQLiteHelper;
import br.com.beldavel.mobdelivery.model.Cartao;
import br.com.beldavel.mobdelivery.model.Endereco;
import br.com.beldavel.mobdelivery.model.Municipio;
import br.com.beldavel.mobdelivery.model.Usuario;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

public class UsuarioDAO {


	private SQLiteHelper database = null;

	/**
	 * Returns the status of the user's own createOrUpdate. A child that is neither created nor
	 * updated is only logged, while any SQLException makes the whole call return null.
	 */
	public Dao.CreateOrUpdateStatus createOrUpdate(Usuario usuario, Context context){

		Dao.CreateOrUpdateStatus status = null;
		try {

			Dao<Usuario, String> usuarioDAO = getDatabase(context).getDao(Usuario.class);

			status = usuarioDAO.createOrUpdate(usuario);

			if(usuario.getEnderecos() != null){

				for(Endereco e: usuario.getEnderecos()){

					e.setUsuario(usuario);
					MunicipioDAO municipioDAO = new MunicipioDAO();
                    // Replaces the address's municipio with the stored row that has the same IBGE
                    // code; if none exists, the address is saved with a null municipio.
                    Municipio municipio = municipioDAO.findByCodIbge(e.getMunicipio().getCodigo_ibge(), context);
					e.setMunicipio(municipio);
					Dao.CreateOrUpdateStatus statusEndereco = getDatabase(context).getDao(Endereco.class).createOrUpdate(e);

					if (!statusEndereco.isCreated() && !statusEndereco.isUpdated()) {
						Log.e("CREATE USUARIO", "Não foi possivel salvar o objeto Endereco");
					}
				}

			}
			
			Dao<Cartao, String> cartaoDAO = getDatabase(context).getDao(Cartao.class);
			
			for(Cartao c: usuario.getCartoes()){
				
				c.setUsuario(usuario);
				
				Dao.CreateOrUpdateStatus statusCartao = cartaoDAO.createOrUpdate(c);

				if (!statusCartao.isCreated() && !statusCartao.isUpdated()) {
					Log.e("CREATE USUARIO", "Não foi possivel salvar o objeto Cartão");
				}
				
			}				
			
			usuarioDAO.update(usuario);


		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}finally{

			if (database != null) {
				OpenHelperManager.releaseHelper();
				database = null;
			}

		}

		return status;
	}

	/**
	 * Returns the first user row, or null when the table is empty or the query fails.
	 */
	public Usuario findUsuario(Context context){
		
		Usuario usuario = null;
		
		try {
			
			Dao<Usuario, String> usuarioDAO = getDatabase(context).getDao(Usuario.class);
			
			QueryBuilder<Usuario, String> queryBuilder = usuarioDAO.queryBuilder();
			
			usuario = usuarioDAO.queryForFirst(queryBuilder.prepare());
			
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}finally{

			if (database != null) {
				OpenHelperManager.releaseHelper();
				database = null;
			}

		}
		
		return usuario;
	}

    /**
     * Deletes the addresses and cards that are non-null with a positive idInterno, skipping the
     * rest, then deletes the user. It returns the count ORMLite reports for the user delete, or 0
     * after any exception.
     */
    public int deleteCascade(Usuario usuario, Context context) {

        try {
            Dao<Endereco, String> enderecoDAO = getDatabase(context).getDao(Endereco.class);
            if(usuario.getEnderecos() != null){
                for (Endereco e : usuario.getEnderecos()) {
                    if(e != null && e.getIdInterno() > 0)
                        enderecoDAO.delete(e);
                }
            }

            Dao<Cartao, String> cartaoDAO = getDatabase(context).getDao(Cartao.class);
            if(usuario.getCartoes() != null) {
                for (Cartao c : usuario.getCartoes()) {
                    if(c != null && c.getIdInterno() > 0)
                        cartaoDAO.delete(c);
                }
            }

            return getDatabase(context).getDao(Usuario.class).delete(usuario);
        }catch (Exception e){
            e.printStackTrace();
        }        return 0;
    }

	private SQLiteHelper getDatabase(Context context) {
		if (database == null) {
			database = SQLiteHelper.getDatabase(context);
		}

		return database;
	}

    /**
     * Deletes the user's addresses that are non-null with a positive idInterno. It returns true on
     * completion, including when there are none, and false after any exception.
     */
    public boolean deletarEnderecoes(Usuario usuario, Context context) {
        try {
            Dao<Endereco, String> enderecoDAO = getDatabase(context).getDao(Endereco.class);
            if(usuario.getEnderecos() != null){
                for (Endereco e : usuario.getEnderecos()) {
                    if(e != null && e.getIdInterno() > 0)
                        enderecoDAO.delete(e);
                }
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

    }
}
