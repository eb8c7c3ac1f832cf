/*
 * Static facade over one cached SQLHelper that stores and queries the app's beans through ORMLite
 * DAOs. Each method gets its typed DAO from the helper and runs a single insert, update, delete,
 * lookup or query. A SQLException is logged under "ADRI" instead of thrown. Failures therefore
 * surface only as null, 0 or a silent no-op, and a null list means an error, not an empty result.
 * The helper is created lazily from the application context, either by initDB or by the first call
 * that needs it.
 */
package it.samira.mylib.protocol;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.Where;

import it.samira.mylib.bean.Evento;
import it.samira.mylib.bean.ImmagineDB;
import it.samira.mylib.bean.Impostazione;
import it.samira.mylib.bean.Itinerari;
import it.samira.mylib.bean.POI;
import it.samira.mylib.bean.POI2;
import it.samira.mylib.bean.Province;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ListHelper {

	/**
	 * Shared by every method and kept for the life of the process. Once it is set, the Context
	 * arguments passed later are not used to obtain it.
	 */
	private static SQLHelper helper;

	public static boolean READABLE = true;
	public static boolean WRITABLE = false;

	/**
	 * Creates the helper on first use, taking the application context so that no activity context
	 * is held by the static field.
	 */
	private static SQLHelper getHelper(final Context cx) {
    	if (helper==null) {
    		helper = OpenHelperManager.getHelper(cx.getApplicationContext(),SQLHelper.class);
    	}
    	return helper;
    }
    
    /**
     * Same lazy creation as getHelper, for callers that want the database opened before their
     * first query.
     */
    public static void initDB(final Context cx) {
    	if (helper==null) {
    		helper = OpenHelperManager.getHelper(cx.getApplicationContext(),SQLHelper.class);
    	}
    }

    /**
     * createOrUpdate inserts the row, or updates it when a row with the same id exists. The other
     * overloads do the same for their type.
     */
    public static void createOrUpdate(final POI poi, final Context context) {
    	try {
			getHelper(context).getPOIDao().createOrUpdate(poi);
		} catch (SQLException e) {
			Log.e("ADRI","Eccezione",e);
		}
    }

    public static void createOrUpdate(final Province prov, final Context context) {
    	try {
			getHelper(context).getProvinceDao().createOrUpdate(prov);
		} catch (SQLException e) {
			Log.e("ADRI","Eccezione",e);
		}
    }

    public static void createOrUpdate(final Itinerari it, final Context context) {
    	try {
			getHelper(context).getItinerariDao().createOrUpdate(it);
		} catch (SQLException e) {
			Log.e("ADRI","Eccezione",e);
		}
    }

    public static void createOrUpdate(final POI2 poi, final Context context) {
    	try {
			getHelper(context).getPOI2Dao().createOrUpdate(poi);
		} catch (SQLException e) {
			Log.e("ADRI","Eccezione",e);
		}
    }

    public static void createOrUpdate(final Evento ev, final Context context) {
    	try {
			getHelper(context).getEventoDao().createOrUpdate(ev);
		} catch (SQLException e) {
			Log.e("ADRI","Eccezione",e);
		}
    }

    public static void createOrUpdate(final ImmagineDB imm, final Context context) {
    	try {
			getHelper(context).getImmagineDao().createOrUpdate(imm);
		} catch (SQLException e) {
			Log.e("ADRI","Eccezione",e);
		}
    }

    /**
     * url is the primary key. A NullPointerException during the lookup is logged and, like a
     * SQLException, ends in null, which is the same result as a missing image.
     */
    public static ImmagineDB getImmagineDB(final String url, final Context context) {
    	try {
    		return getHelper(context).getImmagineDao().queryForId(url);
    	} catch (java.lang.NullPointerException npe) {
			Log.e("ADRI","!!!! ATTENZIONE !!!!",npe);
		} catch (SQLException e) {
			Log.e("ADRI","Eccezione",e);
		}
		return null;
    }
 
	/**
	 * queryForId returns null for an unknown uid, so null here means either no row or a database
	 * error. The other detail getters behave alike.
	 */
	public static POI getPOIDetail(final int uid, final Context context) {
		POI poi = null;
		try {
			poi = getHelper(context).getPOIDao().queryForId(uid);
		} catch (SQLException e) {
			Log.e("ADRI", "Eccezione", e);
		}
		return poi;
	}

	public static Itinerari getItinerariDetail(final int uid, final Context context) {
		Itinerari it = null;
		try {
			it = getHelper(context).getItinerariDao().queryForId(uid);
		} catch (SQLException e) {
			Log.e("ADRI", "Eccezione", e);
		}
		return it;
	}

	public static POI2 getPOI2Detail(final int uid, final Context context) {
		POI2 poi = null;
		try {
			poi = getHelper(context).getPOI2Dao().queryForId(uid);
		} catch (SQLException e) {
			Log.e("ADRI", "Eccezione", e);
		}
		return poi;
	}

	public static Evento getEventoDetail(final int uid, final Context context) {
		Evento ev = null;
		try {
			ev = getHelper(context).getEventoDao().queryForId(uid);
		} catch (SQLException e) {
			Log.e("ADRI", "Eccezione", e);
		}
		return ev;
	}

	/**
	 * Returns the stored valore for nome, or null when the setting is absent or the read failed.
	 */
	public static String getImpostazione(final String nome, final Context context) {
		try {
			Impostazione imp = getHelper(context).getImpostazioneDao().queryForId(nome);
			if (imp!=null)
				return imp.valore;
		} catch (SQLException e) {
			Log.e("ADRI", "Eccezione", e);
		}
		return null;
	}

	/**
	 * nome is the key, so a second call with the same nome replaces the earlier value instead of
	 * adding a row.
	 */
	public static void setImpostazione(final String nome, final String valore, final Context context) {
		try {
			Impostazione imp = new Impostazione();
			imp.nome = nome;
			imp.valore = valore;
			getHelper(context).getImpostazioneDao().createOrUpdate(imp);
		} catch (SQLException e) {
			Log.e("ADRI", "Eccezione", e);
		}
	}

	/**
	 * Deletes the row whose id matches the given object's id. Errors are only logged, so callers
	 * cannot tell whether a row was removed.
	 */
	public static void deletePOI(final POI poi, final Context context) {
		try {
			getHelper(context).getPOIDao().delete(poi);
		} catch (SQLException e) {
			Log.e("ADRI", "Eccezione", e);
		}
	}

	public static void deleteItinerario(final Itinerari it, final Context context) {
		try {
			getHelper(context).getItinerariDao().delete(it);
		} catch (SQLException e) {
			Log.e("ADRI", "Eccezione", e);
		}
	}

	public static void deleteEvento(final Evento ev, final Context context) {
		try {
			getHelper(context).getEventoDao().delete(ev);
		} catch (SQLException e) {
			Log.e("ADRI", "Eccezione", e);
		}
	}
	
	/**
	 * LIST is always filtered. comune and categoria are added only when non-null and non-empty.
	 * For example, list=1, comune="X", categoria="" queries LIST=1 AND COMUNE='X'. Returns an
	 * empty list when nothing matches and null on error.
	 */
	public static List<POI> getPOIList(Context context,final int list,final String comune,final String categoria) {
		List<POI> pois = null;

		try {
			Where<POI, Integer> where = getHelper(context).getPOIDao().queryBuilder().where().eq("LIST", list);
			if (comune != null && comune.length() > 0)
				where.and().eq("COMUNE", comune);
			if (categoria != null && categoria.length() > 0)
				where.and().eq("CATEGORIA", categoria);
			pois = where.query();
		} catch (SQLException e) {
			Log.e("ADRI", "Eccezione", e);
		}

		return pois;
	}

    /**
     * Returns 0 both for an empty table and when counting fails.
     */
    public static long countPOIList(final Context context) {
        long total = 0;
        try {
        	total = getHelper(context).getPOIDao().countOf();
        } catch (SQLException e) {
            Log.e("ADRI", "Eccezione", e);
        }

        return total;
    }

    public static List<POI> getPOIList(final Context context) {
        List<POI> pois = null;
        try {
            pois = getHelper(context).getPOIDao().queryForAll();
        } catch (SQLException e) {
            Log.e("ADRI", "Eccezione", e);
        }

        return pois;
    }

    /**
     * Only the UID column is selected, so the fetched POI objects carry just their uid, which is
     * copied into the returned list.
     */
    public static List<Integer> getPOIListUid(final Context context) {
        List<POI> pois = null;
        try {
            pois = getHelper(context).getPOIDao().queryBuilder().selectColumns("UID").query();
            ArrayList<Integer> iPois = new ArrayList<Integer>();
            for (POI p : pois) iPois.add(p.uid);
            return iPois;
        } catch (SQLException e) {
            Log.e("ADRI", "Eccezione", e);
        }
        return null;
    }

    public static List<Province> getProvinceList(final Context context) {
        List<Province> province = null;
        try {
            province = getHelper(context).getProvinceDao().queryForAll();
        } catch (SQLException e) {
            Log.e("ADRI", "Eccezione", e);
        }

        return province;
    }

    public static List<Itinerari> getItinerariList(final Context context) {
        List<Itinerari> itinerari = null;
        try {
            itinerari = getHelper(context).getItinerariDao().queryForAll();
        } catch (SQLException e) {
            Log.e("ADRI", "Eccezione", e);
        }

        return itinerari;
    }

    /**
     * Same approach as getPOIListUid, applied to itineraries.
     */
    public static List<Integer> getItinerariListUid(final Context context) {
        List<Itinerari> itinerari = null;
        try {
            itinerari = getHelper(context).getItinerariDao().queryBuilder().selectColumns("UID").query();
            ArrayList<Integer> uids = new ArrayList<Integer>();
            for (Itinerari it : itinerari) uids.add(it.uid);
            return uids;
        } catch (SQLException e) {
            Log.e("ADRI", "Eccezione", e);
        }
        return null;
    }

    public static List<POI2> getPOI2List(final Context context) {
        List<POI2> pois = null;
        try {
            pois = getHelper(context).getPOI2Dao().queryForAll();
        } catch (SQLException e) {
            Log.e("ADRI", "Eccezione", e);
        }

        return pois;
    }

    /**
     * Keeps events whose DTPUBBLFINE is not earlier than the time of the call. Expired events stay
     * in the table but are left out of the result.
     */
    public static List<Evento> getEventiList(final Context context) {
        List<Evento> eventi = null;
        try {
            eventi = getHelper(context).getEventoDao().queryBuilder().where().ge("DTPUBBLFINE", new Date()).query();
        } catch (SQLException e) {
            Log.e("ADRI", "Eccezione", e);
        }

        return eventi;
    }

    /**
     * Matches events whose PDI column equals the given POI uid.
     */
    public static List<Evento> getEventiInPOI(final Context context, int uid) {
        List<Evento> eventi = null;
        try {
            eventi = getHelper(context).getEventoDao().queryBuilder().where().eq("PDI", uid).query();
        } catch (SQLException e) {
            Log.e("ADRI", "Eccezione", e);
        }

        return eventi;
    }

}
