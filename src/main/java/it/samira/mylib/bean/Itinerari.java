/*
 * Represents an itinerary parsed from JSON and stored in the ITINERARI table. Only some fields
 * have columns; tsk, kml, the images and the POI id list live only in the json column, so a loaded
 * row must go through populate(String) to rebuild them. str2date and date2string convert text in a
 * day/month/year hour:minute:second pattern.
 */
package it.samira.mylib.bean;

import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName="ITINERARI")
public class Itinerari implements Serializable {

	private static DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	private static final long serialVersionUID = -6391372295782389753L;

	@DatabaseField(id = true,columnName="UID")
	public int uid;

	@DatabaseField(columnName="JSON")
	public String json;

	@DatabaseField(columnName="MODIFIED")
	public String dt_mod;

	public String tsk;

	public String kml;

	public List<Immagine> immagini;

	@DatabaseField(columnName="DS")
	public String ds;

	@DatabaseField(columnName="DS_BREVE")
	public String ds_breve;

	@DatabaseField(columnName="NOME")
	public String nome;

	@DatabaseField(columnName="TIPOLOGIA")
	public String tipologia;

	@DatabaseField(columnName="PREFERITO")
	public boolean preferito;

	public List<Integer> poi;


    @DatabaseField(columnName="ORDER")
    public int order;

	public static List<Itinerari> ItinerariList(JSONArray array ) throws JSONException {
		ArrayList<Itinerari> imm = new ArrayList<Itinerari>();
		if(array!=null)
			for (int i = 0; i < array.length(); i++) {
				imm.add(new Itinerari().populate(array.getJSONObject(i)));
			}
		return imm;
	}

	public Itinerari populate(String json) throws JSONException{
		return populate(new JSONObject(json));
	}

	/**
	 * getInt makes uid required: a missing or non-numeric uid throws JSONException, which also
	 * aborts ItinerariList for the whole array.
	 */
	public Itinerari populate(JSONObject jPOI) throws JSONException{

		uid = jPOI.getInt("uid");
		ds_breve = jPOI.optString("ds_breve"); 
		dt_mod = jPOI.optString("dt_mod");
		tsk = jPOI.optString("tsk");
		kml = jPOI.optString("kml");

		immagini = Immagine.immagineList(jPOI.optJSONArray("immagini"));
		tipologia = jPOI.optString("tipologia");
		JSONArray jp = jPOI.optJSONArray("poi");
		// poi stays null, not empty, when the poi array is absent.
		if(jp!=null){
			poi = new ArrayList<Integer>();
			for (int i = 0; i < jp.length(); i++) {
				poi.add(jp.getInt(i));
			}
		}
		nome = jPOI.optString("nome");
		ds = jPOI.optString("ds");

        // order is assigned only when the key is present, so otherwise the instance keeps its
        // previous order instead of getting optInt's 0.
        if (jPOI.has("order"))
            order = jPOI.optInt("order");

		if(json==null)
			json = jPOI.toString();

		return this;
	}

	/**
	 * Returns null for null input or for text not matching the pattern, logging the parse error.
	 */
	public static Date str2date(String s){
		Date res = null;
		if(s!=null){
			try {
				res = df.parse(s);
			} catch (ParseException e) {
				Log.e("POI","Errore in parsing date "+e);
			}
		}
		return res;
	}

	public static String date2string(Date d){
		return d==null ? null:df.format(d);
	}
}
