/*
 * Queries and updates Municipio rows through ORMLite: by state, by IBGE code, by exact or partial
 * name, and by the disponivelListagem flag, plus a bulk reset of that flag. Each public method
 * gets the SQLiteHelper lazily through getDatabase and runs one statement. Its finally block then
 * releases the helper and clears the field, so no helper is kept between calls. An SQLException is
 * printed and turned into a null or false result rather than thrown.
 */
package br.com.beldavel.mobdelivery.dao;

import android.content.Context;
import android.util.Log;

import br.com.beldavel.mobdelivery.bd.SQLiteHelper;
import br.com.beldavel.mobdelivery.model.Estado;
import br.com.beldavel.mobdelivery.model.Municipio;
import br.com.beldavel.mobdelivery.util.Util;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MunicipioDAO {

    private SQLiteHelper database = null;


    /**
     * Returns the municipalities whose estado_id equals estado.getId(), with no ordering
     * requested. estado must not be null, because the NullPointerException from getId is not
     * caught.
     */
    public List<Municipio> findByEstado(Estado estado, Context context){

        List<Municipio> municipios = new ArrayList<Municipio>();

        try {

            Dao<Municipio, String> munDAO = getDatabase(context).getDao(Municipio.class);

            QueryBuilder<Municipio, String> query = munDAO.queryBuilder();
            query.where().eq("estado_id", estado.getId());
            municipios = munDAO.query(query.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally{
            if (database != null) {
                OpenHelperManager.releaseHelper();
                database = null;
            }
        }

        return municipios;

    }

    /**
     * Sets disponivelListagem to 0 on every row with a raw SQL update. It returns true only if at
     * least one row changed, so an empty table gives false, and so does an SQLException.
     */
    public boolean disableALL(Context context){
        try {
            return getDatabase(context).getDao(Municipio.class).executeRaw("Update municipio set disponivelListagem = 0") > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        finally{
            if (database != null) {
                OpenHelperManager.releaseHelper();
                database = null;
            }
        }
        return false;
    }

    /**
     * Lazily caches the helper in the database field; the finally blocks of the public methods
     * reset it to null after each call.
     */
    private SQLiteHelper getDatabase(Context context) {
        if (database == null) {
            database = SQLiteHelper.getDatabase(context);
        }

        return database;
    }

    /**
     * Returns the first row whose codigo_ibge equals ibge, or null when none matches or the query
     * fails.
     */
    public Municipio findByCodIbge(String ibge, Context context) {
        try {
            Dao<Municipio, String> munDAO = getDatabase(context).getDao(Municipio.class);

            QueryBuilder<Municipio, String> query = munDAO.queryBuilder();
            query.where().eq("codigo_ibge", ibge);
            return munDAO.queryForFirst(query.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally{
            if (database != null) {
                OpenHelperManager.releaseHelper();
                database = null;
            }
        }

    }

    /**
     * Builds nome = ? OR nome = ? ... with one bound SelectArg per name, so ["A","B","C"] gives
     * three OR-ed equality tests. The list needs at least one element: list.get(0) on an empty
     * list throws IndexOutOfBoundsException, which is not caught here.
     */
    public List<Municipio> findAllDByNames(Context context, List<String> list) {
        try {
            Dao<Municipio, String> munDAO = getDatabase(context).getDao(Municipio.class);

            QueryBuilder<Municipio, String> query = munDAO.queryBuilder();
            Where<Municipio, String> where = query.where();
            where.eq("nome", new SelectArg(list.get(0)));
            for (int i = 1; i < list.size(); i++) {
                where.or().eq("nome", new SelectArg(list.get(i)));
            }
            query.setWhere(where);
            return munDAO.query(query.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally{
            if (database != null) {
                OpenHelperManager.releaseHelper();
                database = null;
            }
        }
    }

    public List<Municipio> findByNome(String nome, Estado estado, Context context) {


        List<Municipio> municipios = new ArrayList<Municipio>();

        try {

            Dao<Municipio, String> munDAO = getDatabase(context).getDao(Municipio.class);

            QueryBuilder<Municipio, String> query = munDAO.queryBuilder();
            String str = Util.stripAccents(nome);
            Log.e("STR",str);
            // Matches the name both with accents stripped and as typed, each wrapped in % for a
            // substring LIKE. The values are bound through SelectArg rather than pasted into the
            // SQL.
            query.where().like("nome", new SelectArg("%"+str+"%")).or().like("nome", new SelectArg("%"+nome+"%")).and().eq("estado_id", estado.getId());

            municipios = munDAO.query(query.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally{
            if (database != null) {
                OpenHelperManager.releaseHelper();
                database = null;
            }
        }

        return municipios;
    }

    /**
     * Returns only the municipalities flagged disponivelListagem, the flag that disableALL clears.
     * The list is empty if none are flagged, and the method returns null on SQLException.
     */
    public List<Municipio> findAllDisponivelListagem(Context context) {
        List<Municipio> municipios = new ArrayList<Municipio>();
        try {
            Dao<Municipio, String> munDAO = getDatabase(context).getDao(Municipio.class);

            QueryBuilder<Municipio, String> query = munDAO.queryBuilder();
                query.where().eq("disponivelListagem", true);
            municipios = munDAO.query(query.prepare());
        }catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally{
            if (database != null) {
                OpenHelperManager.releaseHelper();
                database = null;
            }
        }
        return municipios;
    }
}
