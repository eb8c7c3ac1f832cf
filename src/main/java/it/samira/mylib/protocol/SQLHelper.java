/*
 * ORMLite open helper for the local database "adri.db", with table mappings read from a raw config
 * resource. onCreate builds all seven tables on a fresh install. onUpgrade patches older schemas
 * with raw ALTER statements. Each DAO getter creates its DAO on first request and caches it in a
 * field, and ListHelper reaches the tables through these getters.
 */
package it.samira.mylib.protocol;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import it.samira.mylib.R;
import it.samira.mylib.bean.Evento;
import it.samira.mylib.bean.ImmagineDB;
import it.samira.mylib.bean.Impostazione;
import it.samira.mylib.bean.Itinerari;
import it.samira.mylib.bean.POI;
import it.samira.mylib.bean.POI2;
import it.samira.mylib.bean.Province;

import java.sql.SQLException;

public class SQLHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "adri.db";
	/**
	 * Raising this makes onUpgrade run on devices holding an older database, with their stored
	 * version passed as oldVer.
	 */
	private static final int DATABASE_VERSION = 2;
	private Dao<POI, Integer> poiDao;
	private Dao<Province, String> provDao;
	private Dao<Itinerari, Integer> itDao;
	private Dao<POI2, Integer> poi2Dao;
	private Dao<Evento, Integer> eventoDao;
	private Dao<ImmagineDB, String> immagineDao;
	private Dao<Impostazione, String> impostazioneDao;

	public SQLHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION , R.raw.ormlite_config);
	}

	@Override
	public void onCreate(final SQLiteDatabase sqliteDatabase, final ConnectionSource cs) {
		// All tables are created in one try, so a failure skips the remaining ones and is only
		// logged.
		try {
			TableUtils.createTable(cs, POI.class);
			TableUtils.createTable(cs, POI2.class);
			TableUtils.createTable(cs, Itinerari.class);
			TableUtils.createTable(cs, Evento.class);
			TableUtils.createTable(cs, Province.class);
			TableUtils.createTable(cs, ImmagineDB.class);
			TableUtils.createTable(cs, Impostazione.class);
		} catch (SQLException e) {
			Log.e("ADRI", "Unable to create datbases", e);
		}
	}

	@Override
	public void onUpgrade(final SQLiteDatabase sqliteDatabase, final ConnectionSource cs, final int oldVer, final int newVer) {
		// The only step is the move to version 2. Each ALTER has its own try, so one failing still
		// lets the other run. executeRaw runs the SQL as written, so the table named in the
		// statement is the one altered, not the DAO's table.
		if (oldVer < 2) {
			try {
				getPOIDao().executeRaw("ALTER TABLE 'POI' ADD COLUMN RATING FLOAT;");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				getEventoDao().executeRaw("ALTER TABLE 'JSON' ADD COLUMN JSON STRING;");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each getter builds its DAO once and returns the cached instance afterwards. Key types follow
	 * the beans: String for ImmagineDB, Province and Impostazione, and Integer for the rest.
	 */
	public Dao<ImmagineDB,String> getImmagineDao() throws SQLException {
		if (immagineDao == null) {
			immagineDao = getDao(ImmagineDB.class);
		}
		return immagineDao;
	}

	public Dao<Evento,Integer> getEventoDao() throws SQLException {
		if (eventoDao == null) {
			eventoDao = getDao(Evento.class);
		}
		return eventoDao;
	}

	public Dao<POI,Integer> getPOIDao() throws SQLException {
		if (poiDao == null) {
			poiDao = getDao(POI.class);
		}
		return poiDao;
	}

	public Dao<Province,String> getProvinceDao() throws SQLException {
		if (provDao == null) {
			provDao = getDao(Province.class);
		}
		return provDao;
	}

	public Dao<Itinerari, Integer> getItinerariDao() throws SQLException {
		if (itDao == null) {
			itDao = getDao(Itinerari.class);
		}
		return itDao;
	}

	public Dao<POI2,Integer> getPOI2Dao() throws SQLException {
		if (poi2Dao == null) {
			poi2Dao = getDao(POI2.class);
		}
		return poi2Dao;
	}

	public Dao<Impostazione,String> getImpostazioneDao() throws SQLException {
		if (impostazioneDao == null) {
			impostazioneDao = getDao(Impostazione.class);
		}
		return impostazioneDao;
	}

}
