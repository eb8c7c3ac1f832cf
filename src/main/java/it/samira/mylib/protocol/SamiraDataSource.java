/*
 * Connects the app to the content server and its local store. FetchTask sends a request through
 * Interactor.callServer. The response is parsed into POI, Itinerari, Evento and Province beans,
 * which are saved through ListHelper, and their images are queued in an ImageHandler for an
 * ImageTask to download. When data or images change, SAMIRA_UPDATE_INTENT is broadcast. The read
 * methods load rows from ListHelper and call populate on each row's stored json before returning
 * them. Startup runs in this order: inizialize runs ListHelper.initDB and then startUpdateCycle,
 * whose UpdateDataRunnable calls updateContent and then reposts itself; these share the static
 * handler fields and the AGGIORNA_IMMAGINI flag.
 */
package it.samira.mylib.protocol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import it.samira.mylib.R;
import it.samira.mylib.activities.ATranslucentActivity;
import it.samira.mylib.bean.Bottega;
import it.samira.mylib.bean.Evento;
import it.samira.mylib.bean.Immagine;
import it.samira.mylib.bean.ImmagineDB;
import it.samira.mylib.bean.Itinerari;
import it.samira.mylib.bean.Localization;
import it.samira.mylib.bean.POI;
import it.samira.mylib.bean.POI2;
import it.samira.mylib.bean.Parcheggio;
import it.samira.mylib.bean.Province;
import it.samira.mylib.bean.Sezione;
import it.samira.mylib.control.Profile;
import it.samira.mylib.data.ARData;
import it.samira.mylib.drawables.PoIAnnotationDrawable;
import it.samira.mylib.ui.IconMarker;
import it.samira.mylib.ui.Marker;
import it.samira.mylib.util.SLog;
import it.samira.mylib.util.Strings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Questa classe contiene tutte le chiamate per il prelievo dati dal CMS
 */
@SuppressLint("InlinedApi")
public class SamiraDataSource {
	
	/**
	 * Type tags passed to ImageHandler.addImageToLoad and fetchTarImages, so each queued image is
	 * filed under the kind of content it belongs to.
	 */
	public final static String TIPO_POI = "poi";
	public final static String TIPO_POI2 = "poi2";
	public final static String TIPO_EVENTI = "eventi";
	public final static String TIPO_ITINERARI = "itinerari";
	
	
	/**
	 * Action of the broadcast built in broadcastUpdateIntent; the SAMIRA_UPDATE_EXTRA int carries
	 * one of the SAMIRA_UPDATE_TYPE codes below.
	 */
	public static final String SAMIRA_UPDATE_INTENT = "it.samira.mylib.protocol.SamiraDataSource_UPDATE";
	public static final String SAMIRA_UPDATE_EXTRA = "SamiraDataSource_UPDATE_Intent_EXTRA";
	public static final int SAMIRA_UPDATE_TYPE_POIUPDATED = 0;
	public static final int SAMIRA_UPDATE_TYPE_NEWSUPDATED = 1;
	public static final int SAMIRA_UPDATE_TYPE_ITINERARIUPDATED = 0;
	public static final int SAMIRA_UPDATE_TYPE_PROVINCEUPDATED = 0;
	public static final int SAMIRA_UPDATE_TYPE_POI2UPDATED = 0;
	
	/**
	 * Set by startUpdateCycle and cleared by stopUpdateCycle. A Handler created with new Handler()
	 * binds to the calling thread's Looper, so startUpdateCycle must run on a thread that has one,
	 * such as the main thread reached from InitTask.onPostExecute.
	 */
	private static Handler updaterHandle = null;
	private static Runnable updaterRunnable = null;
	
	/**
	 * When true, parsed content queues each image for a per-URL download. It is set to false for
	 * the "alt" profile, and no code here sets it back to true.
	 */
	private static boolean AGGIORNA_IMMAGINI=true;
	/**
	 * Metodo per avviare il ciclico di aggiornamento delle informazioni
	 */
	public static void startUpdateCycle(Context context) {
		// The flag is set before the first run is posted, so the first updateContent call already
		// sees the profile's choice.
		if(Profile.getCodice().equalsIgnoreCase("alt"))
			AGGIORNA_IMMAGINI=false;
		
		updaterHandle = new Handler();
		// The runnable keeps only a weak reference to the handler, and uses it to repost itself
		// after each run.
		updaterRunnable = new UpdateDataRunnable(UpdateDataRunnable.DEFAULT_REPEATING_TIME, new WeakReference<Handler>(updaterHandle), context);
		// post starts the first update at once on the handler's thread; every later run is
		// scheduled by UpdateDataRunnable.run itself.
		updaterHandle.post(updaterRunnable);
	}
	
	/**
	 * Metodo da utilizzare per fermare il ciclico di aggiornamento dati
	 */
	public static void stopUpdateCycle() {
		// The null check makes a second call harmless. removeCallbacks drops only the pending
		// repost; it does not stop FetchTask instances that are already running.
		if(updaterHandle != null && updaterRunnable != null) {
			updaterHandle.removeCallbacks(updaterRunnable);
			updaterHandle = null;
			updaterRunnable = null;
		}
	}
	
	/**
	 * Task iniziale di aggiornamento di tutte le informazioni
	 * 
	 * @param context
	 */
	public static void updateContent(final Context context) {
		// Only the "alt" profile fetches provinces. The stored modified_province value is the last
		// of an even-length argument list, so FetchTask passes it to callServer as the modified
		// date.
		if(Profile.getCodice().equalsIgnoreCase("alt")) {
			FetchTask task = new FetchTask(context) {
				protected void onPostExecute(String[] result) {
					super.onPostExecute(result);
					Log.i("DEMO", "ho i risultati");
					if (result != null) {
						try {
							JSONObject risposta = new JSONObject(result[0]);
							// result[1] is saved as the new modified_province value before
							// parseProvince runs, so it is stored even if parsing then fails.
							ListHelper.setImpostazione("modified_province", result[1], context);
							SamiraDataSource.parseProvince(risposta, context);
						} catch (JSONException e) {
							Log.e("DEMO", "Error loading", e);
						}
					}
				}
			};
			task.execute("province", ListHelper.getImpostazione("modified_province", context));
		}
		
		FetchTask task = new FetchTask(context) {
			// This override runs on the background thread, straight after callServer, rather than
			// on the UI thread. It checks only the response code and makes no parse call of its
			// own.
			protected String[] doExtendInBackground(String[] result) {
				Log.i("DEMO", "ho i risultati");
				if (result != null) {
					try {
						JSONObject risposta = new JSONObject(result[0]);
						if ("OK".equals(risposta.optString("codice_risposta"))) {
							// modified_schede moves forward only when the code is "OK". After any
							// other answer the next cycle sends the previous date again.
							ListHelper.setImpostazione("modified_schede", result[1], context);
						}
					} catch (JSONException e) {
						Log.e("DEMO", "Error loading", e);
					}
				}
				else
				{
					// A null result leads to a check that every stored POI image has a local
					// record, and to a download of any that are missing.
					if(AGGIORNA_IMMAGINI)
						verificaImmaginiPOI(context);
				}
				return result;
			}
		};
		// doInBackground reads this flag and hands it to callServer, so it must be set before
		// execute.
		task.listaPoiSax=true;

		task.execute("schede", ListHelper.getImpostazione("modified_schede", context));
		// With per-image downloads turned off, the POI images are requested in bulk through
		// fetchTarImages. This happens on every cycle, whatever the schede request returns.
		if(!AGGIORNA_IMMAGINI)
		{
			ImageHandler imh=new ImageHandler(context);
			imh.fetchTarImages(SamiraDataSource.TIPO_POI);
		}
		FetchTask taskEventi = new FetchTask(context) {
			protected void onPostExecute(String[] result) {
				super.onPostExecute(result);
				Log.i("DEMO", "ho i risultati");
				// For events, a null result triggers the image check. Otherwise an "OK" response
				// stores the new modified date and is parsed on the UI thread.
				if (result == null)
					verificaImmaginiEventi(context);
				else {
					try {
						JSONObject risposta = new JSONObject(result[0]);
						if ("OK".equals(risposta.optString("codice_risposta"))) {
							ListHelper.setImpostazione("modified_eventi", result[1], context);
							SamiraDataSource.parseEventi(risposta, context);
						}
					} catch (JSONException e) {
						Log.e("DEMO", "Error loading", e);
					}
				}
			}
		};
		taskEventi.execute("eventi", ListHelper.getImpostazione("modified_eventi", context));

	}
	
	/**
	 * Metodo per il controllo e scaricare eventuali immagini mancanti
	 * 
	 * @param context
	 */
	protected static void verificaImmaginiPOI(Context context) {
		// Every stored POI is re-populated from its json, and the full and thumbnail URLs that
		// have no ImmagineDB record are queued. A JSONException from any one POI ends the whole
		// check before anything is downloaded.
		try {
			List<POI> listapoi = ListHelper.getPOIList(context);
			ImageHandler imh = new ImageHandler(context);
			ImmagineDB immDB;


			for (POI poi : listapoi) {
				// The immagini list is read only after populate, as in every other read in this
				// class.
				poi.populate(new JSONObject(poi.json));
				for (Immagine imm : poi.immagini) {
					immDB = ListHelper.getImmagineDB(imm.url, context);
					if (immDB == null)

						imh.addImageToLoad(imm.url, TIPO_POI);

					if (ListHelper.getImmagineDB(imm.urlThumb, context) == null)
						imh.addImageToLoad(imm.urlThumb, TIPO_POI);
				}


			}

			// The ImageTask is started only when something was queued, so no update broadcast is
			// sent when nothing is missing.
			if (imh.immaginiDaScaricare.size() > 0) {
				ImageTask imgtask = new ImageTask(context) {
					protected void onPostExecute(String esito) {
						Log.i("DEMO", "ho letto le immagini");
						// This runs on the UI thread once downloadImages has returned, so
						// listeners reload after the files exist.
						broadcastUpdateIntent(this.context, SAMIRA_UPDATE_TYPE_POIUPDATED);
					}
				};
				imgtask.execute(imh);
			}

		} catch (JSONException e) {
			Log.e("POI", "Errore in controllo mail", e);

		}

	}
	
	/**
	 * Metodo per il controllo e scaricare eventuali immagini mancanti del calendario
	 * 
	 * @param context
	 */
	protected static void verificaImmaginiEventi(Context context) {

		// Unlike the POI check, this reads getImagini without calling populate again. A null event
		// list, or a null image list on an event, is skipped.
		List<Evento> listaEventi = ListHelper.getEventiList(context);

		ImageHandler imh = new ImageHandler(context);
		ImmagineDB immDB;
		if(listaEventi!=null) {
			for (Evento evento : listaEventi) {
					List<Immagine> immagini=evento.getImmagini();
					if(immagini!=null)
						for (Immagine imm : immagini) {
							immDB = ListHelper.getImmagineDB(imm.url, context);
							if (immDB == null)
		
								imh.addImageToLoad(imm.url,TIPO_EVENTI);
		
							if (ListHelper.getImmagineDB(imm.urlThumb, context) == null)
								imh.addImageToLoad(imm.urlThumb, TIPO_EVENTI);
		
		
						}
	
			}
		}
		if (imh.immaginiDaScaricare.size() > 0) {
			ImageTask imgtask = new ImageTask(context) {
				protected void onPostExecute(String esito) {
					Log.i("DEMO", "ho letto le immagini degli eventi");
					broadcastUpdateIntent(this.context, SAMIRA_UPDATE_TYPE_NEWSUPDATED);
				}
			};
			imgtask.execute(imh);
		}
	}
	
	/**
	 * Metodo per inizializzazioner il database
	 * @param context
	 */
	public static void inizialize(final Context context, final String regId) {
		// ListHelper.initDB runs in the background. onPostExecute then handles the push token and
		// starts the update cycle, so the first update writes into a database that is ready.
		InitTask task = new InitTask() {
			@Override
			protected void onPostExecute(String result) {
				Log.i("DEMO", "Database pronto");
				if(!Strings.isEmpty(regId)) {
					SharedPreferences prefs = context.getSharedPreferences("SESSION", Context.MODE_PRIVATE);
					if(!prefs.getBoolean("GCM", true))
					try {
						// registra il token gcm
						registraTokenGCM(context, regId);
						SLog.i("GCM registra con token");
						// The flag is set once registraTokenGCM has queued its request, not when
						// the server has replied, because that request is still running
						// asynchronously.
						prefs.edit().putBoolean("GCM", true).apply();
					}
					catch(Exception ex) {
						Log.e("error", ex.getMessage()); 
					}
				}
					
				// The cycle starts whether or not registration ran or threw.
				startUpdateCycle(context);
			}

		};
		// doInBackground uses cx, so it must be assigned before execute.
		task.cx = context;
		task.execute();
	}

	/**
	 * metodo per scrivere contenuto in un file
	 * @param nomefile
	 * @param context
	 * @param text
	 */
	static void writeFileList(final String nomefile, final Context context, final String text) {
		// MODE_PRIVATE replaces any existing file of that name. Any exception is logged and not
		// passed to the caller.
		try {
			FileOutputStream fos = context.openFileOutput(nomefile, Context.MODE_PRIVATE);
			OutputStreamWriter ow = new OutputStreamWriter(fos);
			ow.write(text);
			ow.close();
		} catch (Exception e) {
			Log.e("DEMO", "Error storing objects", e);
		}
	}

	/**
	 * Returns the first POI, in list order, whose contact location is within distance metres of
	 * loc, or null if there is none. On the first hit it stamps dt_visita with the current date
	 * and saves the POI, so the visit date records only the first approach.
	 */
	public static POI getPointInProximity(final Context context, final Location loc, final int distance) {
		List<POI> lista = getPOIList(context);
		for (POI poi : lista) {
			if (poi.contatto != null && poi.contatto.getLocation() != null && poi.contatto.getLocation().distanceTo(loc) <= distance) {
				// CONTROLLO SE è GIA STATO VISITATO
				if (poi.dt_visita == null) {
					poi.dt_visita = POI.date2string(new Date());
					ListHelper.createOrUpdate(poi, context);
				}
				return poi;
			}
		}

		return null;
	}

	/**
	 * Ottiene la scheda dettaglio di un poi
	 * 
	 * @param uid
	 * @param context
	 * @return
	 */
	public static POI getPOIDetail(final int uid, final Context context) {

		// Any exception is logged and swallowed. A null result means no row was found or the
		// lookup failed. If populate throws, the POI is returned with only the fields loaded so
		// far.
		POI poi = null;
		try {
			poi = ListHelper.getPOIDetail(uid, context);
			if (poi != null) {
				poi.populate(new JSONObject(poi.json));
			}
		} catch (Exception e) {
			Log.e("DEMO", "Eccezione", e);
		}

		return poi;
	}

	
	/**
	 * Ottiene la scheda dettaglio di un evento
	 * 
	 * @param uid
	 * @param context
	 * @return
	 */
	public static Evento getEventoDetail(final int uid, final Context context) {

		Evento ev = null;
		try {
			ev = ListHelper.getEventoDetail(uid, context);
			if (ev != null) {
				ev.populate(new JSONObject(ev.json));
			}
		} catch (Exception e) {
			Log.e("DEMO", "Eccezione", e);
		}

		return ev;
	}

	
	/**
	 * verififca la presenza di poi nel db
	 * @param context
	 * @return
	 */
	public static boolean isEmpty(Context context) {
		// Counts stored POIs without loading them, so zero means no schede have been saved yet.
		return ListHelper.countPOIList(context) == 0;
	}
	
	/**
	 * restituisce la lista di tutti i poi
	 * @param context
	 * @return
	 */
	public static List<POI> getPOIList(final Context context) {
		// A null list from ListHelper is logged and returned as null, so callers must check for
		// it. Each POI is populated on its own, and one that fails stays in the list only partly
		// filled.
		List<POI> pl = ListHelper.getPOIList(context);
		if (pl == null) {
			Log.i("SamiraDataSource", "ListHelper.getPOIListAll ha restituito una lista nulla!!!!");
			pl = null;
		} else {

			for (POI poi : pl) {
				try {
					poi.populate(new JSONObject(poi.json));

				} catch (Exception e) {
					Log.e("DEMO", "Eccezione", e);
				}
			}
		}
		return pl;
	}

	
	/**
	 * restiruisce la lisita poi di una certa tipo/per categorie
	 * @param context
	 * @param list
	 * @return
	 */
	public static List<POI> getPOIList(final Context context, final int list) {
		// Same as the four-argument form, with no comune or categoria filter.
		return getPOIList(context, list, null, null);
	}

	public static List<POI> getPOIList(final Context context, final int list, final String comune, final String categoria) {

		List<POI> pl = ListHelper.getPOIList(context, list, comune, categoria);
		if (pl == null) {
			Log.i("SamiraDataSource", "ListHelper.getPOIList ha restituito una lista nulla!!!!");
			pl = null;
		} else {

			for (POI poi : pl) {
				try {
					poi.populate(new JSONObject(poi.json));

				} catch (Exception e) {
					Log.e("DEMO", "Eccezione", e);
				}
			}
		}
		return pl;
	}

	/**
	 * Metodo per ottenere una bottega dal proprio uid
	 * 
	 * @param cw
	 * @param uid
	 * @return
	 */
	public static Bottega getBottega(final Context cw, final int uid) {
		// Loads and populates every POI, then returns the first bottega in any POI's botteghe
		// whose uid matches, or null.
		List<POI> poilist = getPOIList(cw);
		if (poilist != null)
			for (POI poi : poilist)
				if (poi.botteghe != null)
					for (Bottega bott : poi.botteghe)
						if (bott.getUid() == uid)
							return bott;


		return null;
	}

	
	/**
	 * Metodo per ottenere la lista delle province
	 * 
	 * @param context
	 * @return
	 */
	public static List<Province> getProvinceList(final Context context) {

		// Each province is populated from its stored json. A failure is logged and leaves that
		// entry in the list.
		List<Province> prov = ListHelper.getProvinceList(context);
		if (prov == null) {
			Log.i("SamiraDataSource", "ListHelper.getProvinceList ha restituito una lista nulla!!!!");
			prov = null;
		} else {
			for (Province province : prov) {
				try {

					province.populate(new JSONObject(province.json));
				} catch (Exception e) {
					Log.e("DEMO", "Eccezione", e);
				}
			}
		}
		return prov;
	}

	
	/**
	 * Metodo per ottenere un ristorante dal proprio uid
	 * 
	 * @param cw
	 * @param uid
	 * @return
	 */
	public static Bottega getRistorante(final Context cw, final int uid) {
		// Same scan as getBottega, but over each POI's ristoranti list.
		List<POI> poilist = getPOIList(cw);
		if (poilist != null)
			for (POI poi : poilist)
				if (poi.ristoranti != null)
					for (Bottega rist : poi.ristoranti)
						if (rist.getUid() == uid)
							return rist;


		return null;
	}

	
	/**
	 * Metodo per registrare il token gcm
	 * 
	 * @param cw
	 * @param token
	 */
	public static void registraTokenGCM(final Context cw, String token) {

		// The previous token is read before the request so it can be sent as "ot" next to the new
		// one. The new token is stored in onPostExecute without looking at the result.
		final String oldToken = ListHelper.getImpostazione("GCM_TOKEN", cw);

		FetchTask fetch = new FetchTask(cw) {
			protected void onPostExecute(String[] result) {

				super.onPostExecute(result);
				Log.i("DEMO", "Registrato token GCM");
				ListHelper.setImpostazione("GCM_TOKEN", token, cw);
			}
		};
		// Eight values: action "reg", then the pairs t, ot and s. The length is even, so the
		// trailing null becomes the modified date passed to callServer.
		fetch.execute("reg", "t", token, "ot", oldToken, "s", "ANDR", null);
	}

	
	/**
	 * Metodo per segnalare al server che l'utente ha letto le news
	 * 
	 * @param cw
	 */
	public static void letteNews(final Context cw) {

		// recupero il token GCM utilizzato
		String token = ListHelper.getImpostazione("GCM_TOKEN", cw);
		// Nothing is sent until a token has been stored by registraTokenGCM. The call ("agg", t,
		// token, s, "ANDR", null) has six values, giving the pairs t and s and a null modified
		// date.
		if (token != null) {

			FetchTask fetch = new FetchTask(cw) {
				protected void onPostExecute(String[] result) {

					super.onPostExecute(result);
					Log.i("DEMO", "Segnalate news aggiornate");
				}
			};

			fetch.execute("agg", "t", token, "s", "ANDR", null);
		}
	}

	
	/**
	 * Metodo per ottenere il percorso di una immagine
	 * 
	 * @param cw
	 * @param urlImage
	 * @return
	 */
	public static String getImagePath(final Context cw, final String urlImage) {
		// Returns the local path recorded for the URL, or null when the image has no ImmagineDB
		// record.
		ImmagineDB imm = ListHelper.getImmagineDB(urlImage, cw);
		return imm != null ? imm.path : null;
	}

	/**
	 * Metodo di ritorno di una immagine
	 * 
	 * @param cw
	 * @param urlImage
	 * @param sampleSize
	 * @return
	 */
	public static Drawable getImage(final Context cw, final String urlImage, final int sampleSize) {
		BitmapDrawable drawable = null;
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		// inSampleSize shrinks each side by that factor. With 2, a 1000x800 file decodes to
		// 500x400.
		decodeOptions.inSampleSize = sampleSize;
		// The drawable stays null if there is no record or the file is missing. Then no
		// BitmapDrawable is built.
		String path = getImagePath(cw, urlImage);
		if (path != null) {
			File imFile = new File(path);
			if (imFile.exists()) {
				Bitmap pic = BitmapFactory.decodeFile(imFile.getAbsolutePath(), decodeOptions);
				drawable = new BitmapDrawable(cw.getResources(), pic);
			}
		}

		return drawable;
	}

	/**
	 * Builds map markers for up to 50 located POIs, the ones nearest to ARData's current location,
	 * each drawn with its thumbnail or a fallback icon. An empty list is returned when the POI
	 * list is null.
	 */
	public static List<Marker> getPOIMarkers(final Context context) {

		List<POI> poilist = getPOIList(context);
		List<Marker> cachedMarkers = new ArrayList<Marker>();

		int markerSideSize;
		// Large and xlarge screens get 100dp markers and all others 80dp, converted to pixels. At
		// a density of 2.0, for example, 80dp gives 160px.
		switch(context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				markerSideSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources().getDisplayMetrics());
				break;
			default: 
				markerSideSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics());
				break;
		}
		
		// Requests a collection before up to 50 bitmaps are decoded.
		System.gc();
		if (null != poilist) {
			
			// Only POIs with a contact location are ranked. updateDistance throws
			// NullPointerException when the current location is null, so a location must be known
			// before this method is called.
			ArrayList<DistancePOI> markerList = new ArrayList<>();
			for(POI poi : poilist) {
				if(poi.contatto != null && poi.contatto.getLocation() != null) {
					DistancePOI dp = new DistancePOI();
					dp.poi = poi;
					dp.updateDistance(ARData.getCurrentLocation());
					markerList.add(dp);
				}
			}
			// Ascending distance, so the nearest POI comes first.
			Collections.sort(markerList, comparator);
			
			// list of markers limited at 50
			List<DistancePOI> currentMarkerList;
			// For example, 120 located POIs keep only the 50 nearest. subList returns a view
			// backed by markerList.
			if(markerList.size() > 50) {
				currentMarkerList = markerList.subList(0, 50);
			}
			else {
				currentMarkerList = markerList;
			}
			
			/* foreach PoI */
			for(DistancePOI dpoi : currentMarkerList) {
				Bitmap poiPic=null;
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first image's thumbnail is decoded at a third of each side. Without an
				// image, or without a local path for it, poiPic stays null.
				options.inSampleSize = 3;
				if(!dpoi.poi.immagini.isEmpty()) {
					String imp = getImagePath(context, dpoi.poi.immagini.get(0).urlThumb);
					if(imp!=null)
						poiPic = BitmapFactory.decodeFile(imp, options);
				}
				if(poiPic==null)
				{
					// Fallback icons decode at a quarter of each side. The "alt" profile picks the
					// icon by categoria, ignoring case, and sends any other category to the
					// servizi icon; every other profile uses the pigna icon.
					options.inSampleSize=4;
					if(Profile.getCodice().equalsIgnoreCase("alt"))
					{
						if(dpoi.poi.categoria.equalsIgnoreCase("natura"))
							poiPic = BitmapFactory.decodeResource(context.getResources(), R.drawable.natura, options);
						else if(dpoi.poi.categoria.equalsIgnoreCase("cultura"))
							poiPic = BitmapFactory.decodeResource(context.getResources(), R.drawable.cultura, options);
						else if(dpoi.poi.categoria.equalsIgnoreCase("ospitalita"))
							poiPic = BitmapFactory.decodeResource(context.getResources(), R.drawable.ospitalita, options);
						else
							poiPic = BitmapFactory.decodeResource(context.getResources(), R.drawable.servizi, options);
					}
					else
						poiPic = BitmapFactory.decodeResource(context.getResources(), R.drawable.pigna, options);
				}
				
				 // Colours are ARGB ints, all with a full-alpha 0xFF top byte.
				 PoIAnnotationDrawable poiDrawable = new PoIAnnotationDrawable(
						poiPic,
						0xFF666680, // inner circle (fill)
						0XFF000026, // outer circle (ring)
						0XFF666666);// shadow
			
				// A square of markerSideSize pixels, so every marker has the same on-screen size
				// whatever the bitmap size.
				poiDrawable.setBounds(0, 0, markerSideSize, markerSideSize);
				Location l = dpoi.poi.contatto.getLocation();
				Marker atl = new IconMarker(
						dpoi.poi.nome,
						dpoi.poi.uid,
						l.getLatitude(), l.getLongitude(),
						0.0, 0xFF444444, poiDrawable);
				cachedMarkers.add(atl);
				Log.i("DEMO", "Aggiungo punto: " + dpoi.poi.nome + " lat:" + l.getLatitude() + " lon:" + l.getLongitude());
			}
			return cachedMarkers;
		} else {
			return cachedMarkers;
		}
	}
	
	/**
	 * metodo per associare il punto poi ai preferiti
	 * @param context
	 * @param poi
	 * @return
	 */
	public static boolean togglePreferred(final Context context,final POI poi) {
		// Flips the flag, saves it at once and returns the new state, so a second call undoes the
		// first.
		poi.preferito=!poi.preferito;
		ListHelper.createOrUpdate(poi, context);
		return poi.preferito;
	}
	
	/**
	 * One Localization for each parking area that has a location, across all POIs. Unlike the
	 * restaurant and shop variants, cd is not set here.
	 */
	public static List<Localization> getParksLocalizations(final Context context) {

		List<POI> poilist = getPOIList(context);
		List<Localization> cachedLocs = new ArrayList<Localization>();
		if (null != poilist) {
			Iterator<POI> markerIterator = poilist.iterator();
			while (markerIterator.hasNext()) {

				POI poi = markerIterator.next();

				if (poi.parcheggi != null)
					for (Parcheggio park : poi.parcheggi)
						if (park.getLocation() != null) {
							Location l = park.getLocation();
							Localization atl = new Localization();
							atl.nome = park.getNome();
							atl.via = park.getIndirizzo();
							atl.latitude = l.getLatitude();
							atl.longitude = l.getLongitude();

							cachedLocs.add(atl);
							Log.i("DEMO", "Aggiungo parcheggio: " + park.getNome() + " lat:" + l.getLatitude() + " lon:" + l.getLongitude());
						}
			}
			return cachedLocs;
		} else {
			return cachedLocs;
		}
	}

	/**
	 * One Localization for each restaurant whose contact has a location, with cd set to the
	 * restaurant's uid so the entry can be passed back to getRistorante.
	 */
	public static List<Localization> getRestaurantsLocalizations(final Context context) {

		List<POI> poilist = getPOIList(context);
		List<Localization> cachedLocs = new ArrayList<Localization>();
		if (null != poilist) {
			Iterator<POI> markerIterator = poilist.iterator();
			while (markerIterator.hasNext()) {

				POI poi = markerIterator.next();

				if (poi.ristoranti != null)
					for (Bottega rist : poi.ristoranti)
						if (rist.getContatto() != null && rist.getContatto().getLocation() != null) {
							Location l = rist.getContatto().getLocation();
							Localization atl = new Localization();
							atl.nome = rist.getNome();
							atl.via = rist.getContatto().getIndirizzo();
							atl.latitude = l.getLatitude();
							atl.longitude = l.getLongitude();
							atl.cd = rist.getUid();
							cachedLocs.add(atl);
							Log.i("DEMO", "Aggiungo ristorante: " + rist.getNome() + " lat:" + l.getLatitude() + " lon:" + l.getLongitude());
						}
			}
			return cachedLocs;
		} else {
			return cachedLocs;
		}
	}

	/**
	 * Same as the restaurant variant, over botteghe, with cd set to the bottega uid for
	 * getBottega.
	 */
	public static List<Localization> getShopsLocalizations(final Context context) {

		List<POI> poilist = getPOIList(context);
		List<Localization> cachedLocs = new ArrayList<Localization>();
		if (null != poilist) {
			Iterator<POI> markerIterator = poilist.iterator();
			while (markerIterator.hasNext()) {

				POI poi = markerIterator.next();

				if (poi.botteghe != null)
					for (Bottega bott : poi.botteghe)
						if (bott.getContatto() != null && bott.getContatto().getLocation() != null) {
							Location l = bott.getContatto().getLocation();
							Localization atl = new Localization();
							atl.nome = bott.getNome();
							atl.via = bott.getContatto().getIndirizzo();
							atl.latitude = l.getLatitude();
							atl.longitude = l.getLongitude();
							atl.cd = bott.getUid();
							cachedLocs.add(atl);
							Log.i("DEMO", "Aggiungo bottega: " + bott.getNome() + " lat:" + l.getLatitude() + " lon:" + l.getLongitude());
						}
			}
			return cachedLocs;
		} else {
			return cachedLocs;
		}
	}

	/**
	 * Expects a non-null contatto with a location; the shown callers filter on both before
	 * calling.
	 */
	public static Localization getPOILocalization(final POI poi) {

			Location l = poi.contatto.getLocation();
			Localization atl = new Localization();
			atl.nome = poi.nome;
			atl.via = poi.contatto.getIndirizzo();
			atl.cd = poi.uid;
			atl.latitude = l.getLatitude();
			atl.longitude = l.getLongitude();
			atl.categoria = poi.categoria;
		
			return atl;
	}

	/**
	 * Same mapping for an event: titolo becomes nome and tipo becomes categoria. contatto and its
	 * location must be non-null.
	 */
	public static Localization getEventoLocalization(final Evento evento) {

		Location l = evento.contatto.getLocation();
		Localization atl = new Localization();
		atl.nome = evento.titolo;
		atl.via = evento.contatto.getIndirizzo();
		atl.cd = evento.uid;
		atl.latitude = l.getLatitude();
		atl.longitude = l.getLongitude();
		atl.categoria = evento.tipo;
	
		return atl;
	}

	
	public static List<Localization> getPOILocalizations(final Context context) {
		return getPOILocalizations(context, null);
	}
	
	public static List<Localization> getPOILocalizations(final Context context, final String categoria) {

		List<POI> poilist;
		
		// A category filters the list-0 query. With no category, the "her" profile takes every POI
		// and any other profile takes list 0.
		if (categoria != null)
			poilist = getPOIList(context,0,null,categoria);
		else if(Profile.getCodice().equalsIgnoreCase("her"))
			       poilist = getPOIList(context); 
				else
				 poilist = getPOIList(context,0);
		List<Localization> cachedLocs = new ArrayList<Localization>();
		if (null != poilist) {
			for(POI poi: poilist)
				if (poi.contatto != null) {
					if (poi.contatto.getLocation() != null) {
						cachedLocs.add(getPOILocalization(poi));
						Log.i("DEMO", "Aggiungo punto: " + poi.nome);
					}
				}
			
			return cachedLocs;
		} else {
			return cachedLocs;
		}
	}

	/**
	 * Pairs a POI with its distance in metres from a given location, so the POIs can be sorted by
	 * the comparator below.
	 */
	private static class DistancePOI {
		public POI poi;
		public double distance;

		public synchronized void updateDistance(final Location location){
			if (null == location) {
				throw new NullPointerException();
			}
			float[] distanceArray = new float[1];
			Location physicalLocation=poi.contatto.getLocation();
			// Location.distanceBetween writes the distance in metres into distanceArray[0].
			Location.distanceBetween(physicalLocation.getLatitude(), physicalLocation.getLongitude(), location.getLatitude(), location.getLongitude(), distanceArray);
			distance = distanceArray[0];

		}
	}
	/**
	 * Orders by distance, ascending. Double.compare also gives a consistent order for NaN values.
	 */
	private final static Comparator<DistancePOI> comparator = new Comparator<DistancePOI>() {
		@Override
		public int compare(DistancePOI o1, DistancePOI o2) {
			return Double.compare(o1.distance, o2.distance);
		}
	};

	/**
	 * Uso questa classe per il parsing dei dati presenti sul server in formato Json in modo non bloccante su richiesta
	 * Questo taskfetch estende la classe FetchTask che prevede l'uso di un task in background
	 *  
	 *
	 */
	public static class FetchTask extends AsyncTask<String, Void, String[]> {

		private Context cx = null;
		
		/**
		 * Metodo costruttore per inizilizare il metodo
		 * 
		 * @param context
		 */
		public FetchTask(Context context) {
			this.cx = context;
		}

		/**
		 * this code added to be extended by child classes
		 * 
		 * @param risposta
		 * @return
		 */
		protected String[] doExtendInBackground(String[] risposta) {
			return risposta;
		}
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String[] doInBackground(String... valori) {

			String[] ritorno = null;
			// valori[0] is the action name and is required.
			if (valori == null || valori.length == 0)
				throw new IllegalArgumentException();

			// A saved "lingua" wins over the device language's display name. Italiano, english and
			// sloveno, in any case, map to IT, EN and SL; any other name is sent as it stands.
			SharedPreferences settings = cx.getSharedPreferences("MyPrefsFile", 0);
			String lingua = settings.getString("lingua", Locale.getDefault().getDisplayLanguage());
			if (lingua.equalsIgnoreCase("italiano"))
				lingua = "IT";
			else if (lingua.equalsIgnoreCase("english"))
				lingua = "EN";
			else if (lingua.equalsIgnoreCase("sloveno"))
				lingua = "SL";

			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("app", Profile.getCodice()));
			params.add(new BasicNameValuePair("a", valori[0]));
			params.add(new BasicNameValuePair("lan", lingua));
			// Values after the action are read as name/value pairs. For ("schede", date), length
			// 2, the loop never runs.
			for (int i = 1; i + 1 < valori.length; i = i + 2) {
				params.add(new BasicNameValuePair(valori[i], valori[i + 1]));
			}
			String modifiedDate=null;
			// An even length means one value is left over after the pairs, and it is taken as the
			// modified date. ("schede", date) yields date; ("reg", …, "ANDR", null) yields null.
			if(valori.length % 2 == 0) { // controllo che sia pari
				modifiedDate=valori[valori.length - 1];
			}

			ritorno = Interactor.callServer(params, modifiedDate,listaPoiSax,cx);


			return doExtendInBackground(ritorno);
			
		}
		/**
		 * Read in doInBackground and passed to callServer, so it must be set before execute.
		 */
		public boolean listaPoiSax=false;
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String[] result) {
			// A failure is shown only when the result is null and Interactor recorded an error
			// status. The status is cleared afterwards, so one failure gives one warning.
			if (result == null && Interactor.errorStatus != null) {
				Log.i("SamiraDataSource", "callServer fallita: Problemi con comunicazione al server!?");
				// The warning starts only when no ATranslucentActivity is being shown, so repeated
				// failures do not stack warnings.
				if(cx != null && ATranslucentActivity.shownActivities.size() == 0) {  //imposto un limite per il numero di ATrasparentActivity
					Intent warningIntent = new Intent(cx, ATranslucentActivity.class);
					// cx may not be an Activity, and starting an activity from a non-Activity
					// context needs FLAG_ACTIVITY_NEW_TASK.
					warningIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  // necessario per startare senza activity contestuale
					warningIntent.putExtra("ATranslucentActivity_INTENT_Extra_GENERIC", cx.getResources().getString(R.string.server_access_error));
					warningIntent.putExtra("ATranslucentActivity_INTENT_Extra_CLOSE_TIME", 20000);  // preimposto il tempo di visualizzazione
					cx.startActivity(warningIntent);
				}
				Interactor.errorStatus = null;
			}
		}
	}
	
	
	/**
	 *Task per l'inizializzazione del db delle informazioni 
	 * 
	 *
	 */
	public static class InitTask extends AsyncTask<String, Void, String> {

		/**
		 * Read in doInBackground, so it must be set before execute, as inizialize does.
		 */
		public Context cx;

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(String... valori) {
			ListHelper.initDB(cx);
			return null;
		}
	}

	/**
	 * Classe per lo scaricamento delle immagini in background
	 * 
	 *
	 */
	public static class ImageTask extends AsyncTask<ImageHandler,Void,String> {

		/**
		 * Kept so subclasses' onPostExecute can broadcast with it once the downloads finish.
		 */
		protected Context context=null;
		/**
		 * Metodo costruttore 
		 * 
		 * @param context
		 */
		public ImageTask(Context context) {
			this.context=context;
		}
		@Override

		protected String doInBackground(ImageHandler... imh) {
			// Only the first ImageHandler is used. Every caller here passes exactly one.
			imh[0].downloadImages();
			return null;
		}
		
	}

	/**
	 * Runnable che aggiorna i contenuti e si ripianifica periodicamente
	 */
	public static class UpdateDataRunnable implements Runnable {

		/**
		 * Handler.postDelayed takes milliseconds, so 1800000 is 30 minutes between runs.
		 */
		public static final int DEFAULT_REPEATING_TIME = 1800000;
		public int repeatingTime = DEFAULT_REPEATING_TIME;
		private WeakReference<Handler> handler = null;
		private Context context = null;

		public UpdateDataRunnable(int repTime, WeakReference<Handler> wHandler, Context appContext) {
			// A zero or negative interval falls back to the default, so the runnable cannot repost
			// itself with no delay.
			repeatingTime = repTime <= 0 ? DEFAULT_REPEATING_TIME : repTime;
			handler = wHandler;
			context = appContext;
		}

		@Override
		public void run() {
			// The repost follows the update request. updateContent only starts tasks, so the next
			// run is scheduled without waiting for them to finish.
			updateContent(context);
			handler.get().postDelayed(this, repeatingTime);
		}
	}

	/*********************************
	* Metodi per la gestione degli itinerari
	***********************************/
	
	public static List<Itinerari> getItinerariList(final Context context) {
		// Same pattern as getPOIList: a null list is returned as null, and each item is populated
		// on its own with failures logged.
		List<Itinerari> pl  = ListHelper.getItinerariList(context);
		if(pl == null) {
			Log.i("SamiraDataSource", "ListHelper.getItinerariList ha restituito una lista nulla!!!!");
			pl = null;
		}
		else {
			for(Itinerari it: pl) {
				try {
					it.populate(new JSONObject(it.json));

				}
				catch (Exception e) {
					Log.e("DEMO", "Eccezione", e);
				}
			}
		}
		return pl;
	}
	
	/**
	 * Ottiene la scheda dettaglio di un itinerario
	 * 
	 * @param uid
	 * @param context
	 * @return
	 */
	public static Itinerari getItinerariDetail(final int uid,final Context context) {

		Itinerari it=null;
		try {
			it = ListHelper.getItinerariDetail(uid, context);
			if(it != null) {
				it.populate(new JSONObject(it.json));
			}
		}
		catch (Exception e) {
			Log.e("DEMO", "Eccezione", e);
		}

		return it;
	}
	
	/**
	 * Memo preferiti per itinerario
	 * @param context
	 * @param it
	 * @return
	 */
	public static boolean togglePreferred(final Context context,final Itinerari it) {
		// Flips and saves the itinerary's preferito flag and returns the new value.
		it.preferito=!it.preferito;
		ListHelper.createOrUpdate(it, context);
		return it.preferito;
	}
	
	
	/**
	 * Parsing in streaming delle schede e dei percorsi ricevuti dal server
	 * 
	 * @param json
	 * @param context
	 * @return
	 */
	protected static String saxParse(InputStream json,Context context) throws IOException {
		// Streams the schede response so that only one scheda or percorso is held in memory at a
		// time. It saves each item, applies deletions and queues images. It returns
		// {"codice_risposta":"OK"} on success, or "" when any exception is caught, in which case
		// rows saved before the failure stay saved.
		String s="";
		try {
			JsonReader reader=new JsonReader(new InputStreamReader(json,"UTF-8"));
			Gson g=new GsonBuilder().create();
			reader.beginObject();
			boolean aggiornamento=false;
			List<Integer> schede_cancellate=new ArrayList<Integer>();
			List<Integer> percorsi_cancellati=new ArrayList<Integer>();
			List<Integer> schedeNuove=null;
			List<Integer> percorsiNuovi=null;
			// The old uid lists are read before parsing starts, because the parse helpers write
			// the new rows as they go.
			List<Integer> poiVecchi=ListHelper.getPOIListUid(context);
			List<Integer> percorsiVecchi=ListHelper.getItinerariListUid(context);
			ImageHandler imh=null;
			// imh stays null when per-image downloads are off, and the parse helpers then skip
			// image queueing.
			if(AGGIORNA_IMMAGINI)
				imh=new ImageHandler(context);
			// Keys can come in any order; unknown keys are skipped with skipValue so the stream
			// stays aligned.
			while(reader.hasNext())
			{
				String chiave=reader.nextName();
				if(chiave.equals("schede"))
				{
					schedeNuove=parseListPOI(reader,g,imh,context);
				}
				else if(chiave.equals("aggiornamento"))
					aggiornamento=reader.nextBoolean();
				else if(chiave.equals("schede_cancellate"))
				{
					reader.beginArray();
					while(reader.hasNext())
						schede_cancellate.add(reader.nextInt());
					reader.endArray();
				}
				else if(chiave.equals("percorsi_cancellati"))
				{
					reader.beginArray();
					while(reader.hasNext())
						percorsi_cancellati.add(reader.nextInt());
					reader.endArray();
				}
				else if(chiave.equals("percorsi"))
					percorsiNuovi=parseListPercorsi(reader,g,imh,context);
				else
					reader.skipValue();
			}
			reader.endObject();
			reader.close();
			// An incremental update deletes only the uids the server lists as removed. A full
			// response deletes every old uid missing from the new list: old [1,2,3] and new schede
			// [2,3,4] delete uid 1.
			if(aggiornamento)
			{
				//cancello dal db
				for(int i=0;i<schede_cancellate.size();i++)
				{
					int id=schede_cancellate.get(i);
					POI cancPoi = ListHelper.getPOIDetail(id, context);
					if (cancPoi != null)
						ListHelper.deletePOI(cancPoi, context);
				}
				for(int i=0;i<percorsi_cancellati.size();i++)
				{
					int id=percorsi_cancellati.get(i);
					Itinerari cancItinerari = ListHelper.getItinerariDetail(id, context);
					if (cancItinerari != null)
						ListHelper.deleteItinerario(cancItinerari, context);
				}
			}
			else
			{
				if(poiVecchi!=null)
					for(int i=0;i<poiVecchi.size();i++)
						if(!schedeNuove.contains(poiVecchi.get(i)))
							ListHelper.deletePOI(ListHelper.getPOIDetail(poiVecchi.get(i), context), context);
				if(percorsiVecchi!=null)
					for(int i=0;i<percorsiVecchi.size();i++)
						if(!percorsiNuovi.contains(percorsiVecchi.get(i)))
							ListHelper.deleteItinerario(ListHelper.getItinerariDetail(percorsiVecchi.get(i), context), context);
					
			}
			// Listeners are told about the new data first, and again when the image downloads
			// finish.
			broadcastUpdateIntent(context, SAMIRA_UPDATE_TYPE_POIUPDATED);
			
			if(AGGIORNA_IMMAGINI)
			{
				ImageTask imgtask = new ImageTask(context) {
					protected void onPostExecute(String esito) {
						Log.i("DEMO", "ho letto le immagini");
						broadcastUpdateIntent(this.context, SAMIRA_UPDATE_TYPE_POIUPDATED);
					}
				};
				imgtask.execute(imh);
			}
			s="{\"codice_risposta\":\"OK\"}";
		}
		catch(Exception e) {
			Log.e("POI", "Errore in parsing", e);
		}
		return s;
	}
	/**
	 * JsonParser.parse reads one array element from the stream. Gson turns it back into a string,
	 * which is stored as poi.json and parsed by populate before the upsert. Images from immagini,
	 * from each sezione and from the puzzle are queued when imh is set. The returned uids drive
	 * the full-sync deletions.
	 */
	protected static List<Integer> parseListPOI(JsonReader reader,Gson g,ImageHandler imh,Context context) throws Exception
	{
		List<Integer> schedeNuove=new ArrayList<Integer>();
		reader.beginArray();
		JsonParser jp=new JsonParser();
		while(reader.hasNext())
		{
			JsonElement je=jp.parse(reader);
			POI poi=new POI();
			poi.json=g.toJson(je);
			poi.populate(poi.json);
			ListHelper.createOrUpdate(poi, context);
			if(imh!=null)
			{
				for (Immagine imm : poi.immagini) {
					imh.addImageToLoad(imm.url, TIPO_POI);
					imh.addImageToLoad(imm.urlThumb, TIPO_POI);
				}
				if(poi.sezioni!=null)
					for(Sezione sez:poi.sezioni)
						for(Immagine imm:sez.getImmagini())
						{
							imh.addImageToLoad(imm.url, TIPO_POI);
							imh.addImageToLoad(imm.urlThumb, TIPO_POI);
						}
				if(poi.giochi!=null&&poi.giochi.getPuzzle()!=null)
					imh.addImageToLoad(poi.giochi.getPuzzle().url, TIPO_POI);
			}
			schedeNuove.add(poi.uid);
		}
		reader.endArray();
		return schedeNuove;
	}
	
	/**
	 * Same streaming pattern for percorsi, queueing each itinerary's full and thumbnail images
	 * under TIPO_ITINERARI.
	 */
	protected static List<Integer> parseListPercorsi(JsonReader reader,Gson g,ImageHandler imh,Context context) throws Exception
	{
		List<Integer> percorsiNuovi=new ArrayList<Integer>();
		reader.beginArray();
		JsonParser jp=new JsonParser();
		while(reader.hasNext())
		{
			JsonElement je=jp.parse(reader);
			Itinerari itin=new Itinerari();
			itin.json=g.toJson(je);
			itin.populate(itin.json);
			ListHelper.createOrUpdate(itin, context);
			if(imh!=null)
			{
				for (Immagine imm : itin.immagini) {
					imh.addImageToLoad(imm.url, TIPO_ITINERARI);
					imh.addImageToLoad(imm.urlThumb, TIPO_ITINERARI);
				}
			}
			percorsiNuovi.add(itin.uid);
		}
		reader.endArray();
		return percorsiNuovi;
	}
	
	/**
	 * Metodo per la lista dei punti di poi
	 * 
	 * @param risposta
	 * @param context
	 */
	protected static void vecchioParsePOI(JSONObject risposta,Context context){
		
		try {
			List<POI> rit = POI.POIList(risposta.optJSONArray("schede"));
			
			boolean isAggiornamento=risposta.optBoolean("aggiornamento");
			if (isAggiornamento) {
				// si elimina dal database tutti i risultati eliminati nel server
				JSONArray cancellati=risposta.optJSONArray("schede_cancellate");
				if(cancellati!=null)
				{
					
					for(int i=0;i<cancellati.length();i++)
					{
						int id=cancellati.getInt(i);
						
						POI cancPoi= ListHelper.getPOIDetail(id, context);
		
						if(cancPoi!=null)
							ListHelper.deletePOI(cancPoi, context);

					}
				}
				
				JSONArray cancellatiItinerari=risposta.optJSONArray("percorsi_cancellati");
				if(cancellatiItinerari!=null)
				{
					
					for(int i=0;i<cancellatiItinerari.length();i++)
					{
						int id=cancellatiItinerari.getInt(i);
						
						Itinerari cancItinerari= ListHelper.getItinerariDetail(id, context);
		
						if(cancItinerari!=null)
							ListHelper.deleteItinerario(cancItinerari, context);

					}
				}
			}

			List<POI> poiVecchi=null;
			// poiVecchi is loaded only for a full response. Each incoming uid removes its match,
			// so what is left at the end is deleted.
			if(!isAggiornamento)
				poiVecchi=ListHelper.getPOIList(context);
			
			ImageHandler imh=new ImageHandler(context);
			
			for(POI poi: rit) {
				if(poiVecchi!=null) {
					for(int i=0;i<poiVecchi.size();i++) {
						POI poit=poiVecchi.get(i);

						if(poit.uid==poi.uid)
						{
							poiVecchi.remove(i);
							i--;
							break;
						}
					}
						
				}
				ListHelper.createOrUpdate(poi, context);
				// POI images follow AGGIORNA_IMMAGINI, but itinerary images below are queued in
				// every case.
				if(AGGIORNA_IMMAGINI)
				{
					for (Immagine imm : poi.immagini) {
						imh.addImageToLoad(imm.url, TIPO_POI);
						imh.addImageToLoad(imm.urlThumb, TIPO_POI);
					}
					if(poi.sezioni!=null)
						for(Sezione sez:poi.sezioni)
							for(Immagine imm:sez.getImmagini())
							{
								imh.addImageToLoad(imm.url, TIPO_POI);
								imh.addImageToLoad(imm.urlThumb, TIPO_POI);
							}
				}
			}
			List<Itinerari> rititi = Itinerari.ItinerariList(risposta.optJSONArray("percorsi"));

			for(Itinerari iti: rititi) {
				
				
				ListHelper.createOrUpdate(iti, context);

				for (Immagine imm : iti.immagini) {
						imh.addImageToLoad(imm.url, TIPO_ITINERARI);
						imh.addImageToLoad(imm.urlThumb, TIPO_ITINERARI);
				}
			}
			if(poiVecchi!=null)
				for(POI poit: poiVecchi)
					ListHelper.deletePOI(poit, context);
	
			broadcastUpdateIntent(context, SAMIRA_UPDATE_TYPE_POIUPDATED);
			// The ImageTask starts even when nothing was queued, so a second POI broadcast always
			// follows.
			ImageTask imgtask = new ImageTask(context) {
				protected void onPostExecute(String esito) {
					Log.i("DEMO", "ho letto le immagini");
					broadcastUpdateIntent(this.context, SAMIRA_UPDATE_TYPE_POIUPDATED);
				}
			};
			imgtask.execute(imh);
		}
		catch (JSONException e) {
			Log.e("POI", "Errore in parsing", e);
		}
	}
	
	
	/*
	**********************
	*Province
	**********************
	*/
	

	/**
	 * Metodo per la lista delle province
	 * 
	 * @param risposta
	 * @param context
	 * @return
	 */
	protected static List<Province> parseProvince(JSONObject risposta, Context context) {
		
		try {
			// Each incoming province is saved, and a stored province with the same cd, ignoring
			// case, is dropped from provinceVecchie.
			List<Province> provinceVecchie=ListHelper.getProvinceList(context);
			List<Province> rit = Province.ProvinceList(risposta.optJSONArray("province"));

			for (Province prov : rit) {
				if(provinceVecchie!=null) {
					for(int i=0;i<provinceVecchie.size();i++) {
						Province vecchia=provinceVecchie.get(i);

						if(vecchia.cd.equalsIgnoreCase(prov.cd))
						{
							provinceVecchie.remove(i);
							i--;
							break;
						}
					}
						
				}
				ListHelper.createOrUpdate(prov, context);
			}


			// A PROVINCEUPDATED broadcast is sent after every successful parse, even when the
			// province array is empty.
			broadcastUpdateIntent(context, SAMIRA_UPDATE_TYPE_PROVINCEUPDATED);
			return rit;
		}
		catch(JSONException e) {
			Log.e("Province", "Errore in parsing", e);
			return null;
		}
		
	
	}

	/*
**********************
*Eventi
**********************
*/

/**
 * Metodo per la lista degli Eventi
 * 
 * @param risposta
 * @param context
 * @return
 */
protected static List<Evento> parseEventi(JSONObject risposta,Context context) {
	
	// Saves every incoming event, then deletes stored events whose uid was not in the response,
	// and queues event images. The list is returned, or null on a JSONException.
	try {
		List<Evento> eventiVecchi=ListHelper.getEventiList(context);
		List<Evento> rit = Evento.eventiList(risposta.optJSONArray("eventi"));
		ImageHandler imh=new ImageHandler(context);

		// An empty event list skips both the saving and the deletion, so the stored events are
		// kept.
		if(!rit.isEmpty()) {
			for (Evento evento : rit) {
				ListHelper.createOrUpdate(evento, context);
				//cancella dalla lista di quelli presenti
				if(eventiVecchi.size()>0) {
					for(int i=0;i<eventiVecchi.size();i++) {
						Evento evt=eventiVecchi.get(i);

						if(evt.uid==evento.uid)
						{
							eventiVecchi.remove(i);
							i--;
							break;
						}
					}
						
				}
				// Events without images are still saved and kept; only the queueing is skipped.
				if(evento.getImmagini()==null||evento.getImmagini().isEmpty())
					continue;

			
				for (Immagine imm :evento.getImmagini()) {
						imh.addImageToLoad(imm.url, TIPO_EVENTI);
						imh.addImageToLoad(imm.urlThumb, TIPO_EVENTI);
				}
			}
			for(Evento evt: eventiVecchi)
				ListHelper.deleteEvento(evt, context);
		}


		// The news broadcast and the ImageTask run even when the list is empty, so listeners get a
		// second broadcast after the download step.
		broadcastUpdateIntent(context, SAMIRA_UPDATE_TYPE_NEWSUPDATED);
		ImageTask imgtask = new ImageTask(context) {
			protected void onPostExecute(String esito) {
				Log.i("DEMO", "ho letto le immagini");
				broadcastUpdateIntent(this.context, SAMIRA_UPDATE_TYPE_NEWSUPDATED);
			}
		};
		imgtask.execute(imh);
		return rit;
	}
	catch(JSONException e) {
		Log.e("Evento", "Errore in parsing", e);
		return null;
	}
	

}


public static List<Evento> getEventiList(Context cx) {
	// Same pattern as getPOIList: a null list is returned as null, and each event is populated on
	// its own with failures logged.
	List<Evento> pl = ListHelper.getEventiList(cx);
	if (pl == null) {
		Log.i("SamiraDataSource", "ListHelper.getEventiListAll ha restituito una lista nulla!!!!");
		pl = null;
	} else {

		for (Evento evento : pl) {
			try {
				evento.populate(new JSONObject(evento.json));

			} catch (Exception e) {
				Log.e("DEMO", "Eccezione", e);
			}
		}
	}
	return pl;
}
/**
 * Metodo di broadcast per aggiornare i dati a schermo
 * 
 * @param context
 * @param reason
 */
private static void broadcastUpdateIntent(Context context, int reason) {
	// With a null context the intent is built but not sent.
	Intent updateIntent = new Intent(SAMIRA_UPDATE_INTENT);
	updateIntent.putExtra(SAMIRA_UPDATE_EXTRA, reason);
	if(context != null)
		context.sendBroadcast(updateIntent);
}



/**
*****************
*POI2
*****************
*/




	/**
	 * Memo preferiti per POI2
	 * @param context
	 * @param poi
	 * @return
	 */
	public static boolean togglePreferred(final Context context,final POI2 poi) {
		// Flips and saves the POI2's preferito flag and returns the new value.
		poi.preferito=!poi.preferito;
		ListHelper.createOrUpdate(poi, context);
		return poi.preferito;
	}
	/**
	 * Metodo per la lista dei POI2
	 * 
	 * @param context
	 * @return
	 */
	public static List<POI2> getPOI2List(final Context context) {
		// A null list is returned as null, and each POI2 is populated from its json on its own,
		// with failures logged.
		List<POI2> pl = ListHelper.getPOI2List(context);
		if(pl == null) {
			Log.i("SamiraDataSource", "ListHelper.getPOI2List ha restituito una lista nulla!!!!");
			pl = null;
		}
		else {
			for(POI2 it: pl) {
				try {
					it.populate(new JSONObject(it.json));

				}
				catch (Exception e) {
					Log.e("DEMO", "Eccezione", e);
				}
			}
		}
		return pl;
	}
	
	
	/**
	 * Metodo da usare per avere il dettaglio di un POI2
	 * @param uid
	 * @param context
	 * @return
	 */
	public static POI2 getPOI2Detail(final int uid, final Context context) {

		// Returns null when no row exists or the lookup throws. If populate fails, the POI2 is
		// returned partly filled.
		POI2 poi=null;
		try {
			poi = ListHelper.getPOI2Detail(uid, context);
			if(poi != null) {
				poi.populate(new JSONObject(poi.json));
			}
		}
		catch (Exception e) {
			Log.e("DEMO", "Eccezione", e);
		}

		return poi;
	}
}
