/*
 * Manages the app's local SQLite database through ORMLite. On first open it creates the entity
 * tables, and on a version change it rebuilds most of them and then resets which municipalities
 * are listed. It also copies the database file in from the app assets or out to external storage.
 * getDatabase hands out one shared instance and close forgets it, so the next getDatabase builds a
 * new helper. onUpgrade writes municipality rows back through that shared instance.
 */
package br.com.beldavel.mobdelivery.bd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import br.com.beldavel.mobdelivery.dao.MunicipioDAO;
import br.com.beldavel.mobdelivery.model.Cartao;
import br.com.beldavel.mobdelivery.model.Endereco;
import br.com.beldavel.mobdelivery.model.Estado;
import br.com.beldavel.mobdelivery.model.Municipio;
import br.com.beldavel.mobdelivery.model.TipoEndereco;
import br.com.beldavel.mobdelivery.model.TipoLogradouro;
import br.com.beldavel.mobdelivery.model.Usuario;
import br.com.beldavel.mobdelivery.webservice.configuracoes.Configuracoes;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SQLiteHelper extends OrmLiteSqliteOpenHelper {

	// database
	public static SQLiteHelper database = null;

	// database_name
	private static final String DATABASE_NAME = "mobdelivery.db";

	// database_version
	private static final int DATABASE_VERSION = 8;

	/**
	 * Kept so onUpgrade, which receives no context, can run MunicipioDAO queries and reach the
	 * shared helper.
	 */
	private Context context;

	public SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			Log.i(SQLiteHelper.class.getName(), "onCreate");
			// createTableIfNotExists lets onCreate be rerun from onUpgrade without failing on the
			// tables that upgrade leaves in place.
			TableUtils.createTableIfNotExists(connectionSource, Usuario.class);
			TableUtils.createTableIfNotExists(connectionSource, Cartao.class);
			TableUtils.createTableIfNotExists(connectionSource, Endereco.class);
			TableUtils.createTableIfNotExists(connectionSource, Municipio.class);
			TableUtils.createTableIfNotExists(connectionSource, Estado.class);
			TableUtils.createTableIfNotExists(connectionSource, TipoEndereco.class);
			TableUtils.createTableIfNotExists(connectionSource, TipoLogradouro.class);
		} catch (Exception e) {
			Log.e(SQLiteHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			Log.i(SQLiteHelper.class.getName(), "onUpgrade");
			// Municipio and Estado are not dropped here, so their rows survive the upgrade; the
			// true flag ignores errors such as a missing table.
			TableUtils.dropTable(connectionSource, Usuario.class, true);
			TableUtils.dropTable(connectionSource, Cartao.class, true);
			TableUtils.dropTable(connectionSource, Endereco.class, true);
			TableUtils.dropTable(connectionSource, TipoEndereco.class, true);
			TableUtils.dropTable(connectionSource, TipoLogradouro.class, true);
			onCreate(db, connectionSource);
			if (newVersion > oldVersion) {
				// atualiza municipios
				MunicipioDAO dao = new MunicipioDAO();
				// Every municipality is first marked unavailable, so any name absent from the
				// configuration map stays hidden after the loop below.
				dao.disableALL(context);
				Map<String, Boolean> municipios = Configuracoes.ATUALIZAR_MUNICIPIOS();
				List<String> nomesMunicipios = new ArrayList<String>(municipios.keySet());
				List<Municipio> municipiosEncontrados = dao.findAllDByNames(context, nomesMunicipios);
				for (Municipio municipio : municipiosEncontrados) {
					// The map value for the row's name becomes its listing flag; a map holding one
					// name mapped to true lists only that matching row again.
					municipio.setDisponivelListagem(municipios.get(municipio.getNome()));
					// Writes through the shared helper's DAO rather than the connectionSource
					// passed to this method.
					getDatabase(context).getDao(Municipio.class).createOrUpdate(municipio);
				}
			}

		} catch (SQLException e) {
			Log.e(SQLiteHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}

	}

	/**
	 * Copies your database from your local assets-folder to the just created empty database in the
	 * system folder, from where it can be accessed and handled. This is done by transfering
	 * bytestream.
	 * */
	public static boolean importDB(Context context) {

		// Parent directory of the platform's path for this database, created here because it may
		// not exist before the first open.
		File folder = context.getDatabasePath(DATABASE_NAME).getParentFile();
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// loader do arquivo sqlite do assets para a pasta do sistema
		try {
			InputStream myInput = context.getAssets().open(DATABASE_NAME);
			// Path to the just created empty db
			String outFileName = folder + "/" + DATABASE_NAME;
			// Open the empty db as the output stream
			OutputStream myOutput = new FileOutputStream(outFileName);
			// Copies in 1 KB chunks until read returns no more bytes.
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
			myOutput.close();
			myInput.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Any IOException, such as the asset file being absent, is reported as false after
			// printing the trace.
			return false;
		}
		return true;

	}

	public static boolean exportDB() {

		try {
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();

			// Nothing is copied and false is returned when external storage cannot be written.
			if (sd.canWrite()) {
				// The source path is built from the fixed package name and file name under the
				// data directory, not from getDatabasePath.
				String currentDBPath = "//data//" + "br.com.beldavel.deliverypasttadoro" + "//databases//" + "mobdelivery.db";
				String backupDBPath = "mobdelivery.db";
				File currentDB = new File(data, currentDBPath);
				String pastaExterna = Environment.getExternalStorageDirectory().toString();
				File saida = new File(pastaExterna + "/Delivery");
				saida.mkdirs();
				File backupDB = new File(pastaExterna + "/Delivery", backupDBPath);
				FileChannel src = new FileInputStream(currentDB).getChannel();
				FileChannel dst = new FileOutputStream(backupDB).getChannel();
				// Copies the whole file in one channel transfer, from position 0 up to the source
				// size.
				dst.transferFrom(src, 0, src.size());
				src.close();
				dst.close();
				Log.e("Backup", "Backup feito com sucesso");
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void executarSQL(String comando) {
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			// The database handle is closed afterwards even when execSQL throws.
			db.execSQL(comando);
		} finally {
			db.close();
		}
	}

	public static SQLiteHelper getDatabase(Context context) {
		// Created from the first context supplied; later contexts are ignored until close resets
		// the field.
		if (database == null) {
			database = new SQLiteHelper(context);
		}
		return database;
	}

	@Override
	public void close() {
		super.close();
		database = null;
	}

}
