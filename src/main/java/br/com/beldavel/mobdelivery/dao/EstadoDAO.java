/*
 * Reads every Estado row through ORMLite, sorted by name, using an SQLiteHelper that is cached in
 * a field only for the length of one call and then released.
 */
package br.com.beldavel.mobdelivery.dao;

import android.content.Context;

import br.com.beldavel.mobdelivery.bd.SQLiteHelper;
import br.com.beldavel.mobdelivery.model.Estado;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EstadoDAO {

    private SQLiteHelper database = null;

    /**
     * Returns the states ordered by the nome column ascending. The list is empty when the table
     * has no rows, and the method returns null when the query throws SQLException.
     */
    public List<Estado> findAll(Context context){

        List<Estado> estados = new ArrayList<Estado>();

        try {

            Dao<Estado, String> stateDAO = getDatabase(context).getDao(Estado.class);

            QueryBuilder<Estado, String> query = stateDAO.queryBuilder();
            query.orderBy("nome", true);
            estados = stateDAO.query(query.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally{
            // Releasing the helper here and clearing the field makes the next call fetch the
            // helper again through getDatabase.
            if (database != null) {
                OpenHelperManager.releaseHelper();
                database = null;
            }
        }

        return estados;

    }

    private SQLiteHelper getDatabase(Context context) {
        if (database == null) {
            database = SQLiteHelper.getDatabase(context);
        }

        return database;
    }
}
