/*
 * Holds one event or news item parsed from JSON and stored in the EVENTO table through ORMLite.
 * populate copies the JSON fields and keeps the image and multimedia arrays as text columns,
 * because the parsed lists have no column. getImmagini and getMultimedia rebuild those lists
 * lazily from that text after a row is loaded.
 */
package it.samira.mylib.bean;

import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName="EVENTO")
public class Evento implements Serializable {

	private static final long serialVersionUID = -7874823823497497357L;

	@DatabaseField(id = true,columnName="UID")
	public int uid;

	@DatabaseField(columnName="PDI")
	public int pdi;

	@DatabaseField(columnName="JSON")
	public String json;

	@DatabaseField(columnName="TITOLO")
	public String titolo;

	@DatabaseField(columnName="TIPO")
	public String tipo;

	@DatabaseField(columnName="DS")
	public String ds;

	@DatabaseField(columnName="DSBREVE")
	public String dsBreve;

	@DatabaseField(columnName="URL")
	public String url;

	@DatabaseField(columnName="LUOGO")
	public String luogo;

	@DatabaseField(columnName="LUOGO_DETT")
	public String luogo_dett;

	@DatabaseField(columnName="DTINI")
	public Date dtIni;

	@DatabaseField(columnName="DTFINE")
	public Date dtFine;

	public Contatto contatto;

	@DatabaseField(columnName="DTPUBBLINI")
	public Date dtPubblIni;

	@DatabaseField(columnName="DTPUBBLFINE")
	public Date dtPubblFine;

	@DatabaseField(columnName="URLSIMMAGINI")
	public String urlsImmagini;

	@DatabaseField(columnName="URLSMULTIMEDIA")
	public String urlsMultimedia;

	public List<String> multimedia;

	private List<Immagine> immagini;

	/**
	 * An item without a start date counts as news; dtIni is null whenever dt_ini cannot be parsed
	 * by POI.str2date.
	 */
	public boolean isNews(){
		return dtIni==null;
	}

	/**
	 * A null array gives an empty list; an element that is not an object makes getJSONObject throw
	 * and aborts the whole list.
	 */
	public static List<Evento> eventiList(JSONArray array ) throws JSONException {
		ArrayList<Evento> imm = new ArrayList<Evento>();
		if(array!=null)
			for (int i = 0; i < array.length(); i++) {
				imm.add(new Evento().populate(array.getJSONObject(i)));
			}
		return imm;
	}

	public Evento populate(JSONObject e) throws JSONException{

		uid = e.optInt("uid");
		pdi = e.optInt("pdi");
		titolo = e.optString("titolo");
		tipo = e.optString("tipo");
		ds = e.optString("ds");
		dsBreve = e.optString("ds_breve");
		url = e.optString("url");
		luogo = e.optString("luogo");
		luogo_dett = e.optString("luogo_dett");

		dtIni = POI.str2date(e.optString("dt_ini"));
		dtFine = POI.str2date(e.optString("dt_fine"));
		dtPubblIni = POI.str2date(e.optString("dt_pubbl_ini"));
		dtPubblFine = POI.str2date(e.optString("dt_pubbl_fine"));
		// json is set only while null, so populating again an instance that already holds JSON
		// keeps the original text.
		if(json==null)
			json = e.toString();

		if(e.has("contatto"))
			contatto = new Contatto(e.optJSONObject("contatto"));
		
		JSONArray imm = e.optJSONArray("immagini");
		// immagini has no column, so the raw array text is kept in urlsImmagini for getImmagini to
		// rebuild after a database round trip.
		if(imm!=null){
			immagini = Immagine.immagineList(imm);
			urlsImmagini = imm.toString();
		}

		JSONArray jt = e.optJSONArray("multim");
		if(jt!=null){
			urlsMultimedia = jt.toString();
		}

		return this;
	}

	public List<String> getMultimedia() {
		// multimedia is assigned before parsing, so malformed text leaves a partly filled list
		// that later calls return without retrying; the result is null when urlsMultimedia is
		// null.
		if(multimedia==null && urlsMultimedia!=null){
			try {
				multimedia = new ArrayList<String>();
				JSONArray jt = new JSONArray(urlsMultimedia);
				for (int i = 0; i < jt.length(); i++) {
					multimedia.add(jt.getString(i));
				}
			} catch (JSONException e) {
				Log.e("ADRI", "Eccezione",e);
			}
		}
		return multimedia;
	}

	public List<Immagine> getImmagini() {
		// A parse failure leaves immagini null, so the next call tries again.
		if(immagini==null && urlsImmagini!=null){
			try {
				immagini = Immagine.immagineList(new JSONArray(urlsImmagini));
			} catch (JSONException e) {
				Log.e("ADRI", "Eccezione",e);
			}
		}
		return immagini;
	}
	
}
