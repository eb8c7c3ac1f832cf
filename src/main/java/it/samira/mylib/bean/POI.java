/*
 * Represents a point of interest parsed from a JSON object and stored in the POI table through
 * ORMLite. Only the annotated fields are columns. The contact, services text, Pianta, Filmati,
 * Link, Gioco, Sezione, Bottega and Parcheggio data exist only in memory or inside the json
 * column, so a loaded row needs populate(String) to get them back. str2date accepts a date-time
 * pattern and falls back to a date-only one.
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

@DatabaseTable(tableName="POI")
public class POI implements Serializable {

	private static DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	private static DateFormat df2 = new SimpleDateFormat("dd/MM/yyyy");

	private static final long serialVersionUID = -6391372295782389753L;

	@DatabaseField(id = true,columnName="UID")
	public int uid;

	@DatabaseField(columnName="LIST")
	public int list;

	@DatabaseField(columnName="ORDER")
	public int order;

	@DatabaseField(columnName="RATING")
	public Double rating;

	@DatabaseField(columnName="JSON")
	public String json;

	@DatabaseField(columnName="MODIFIED")
	public String dt_mod;

	@DatabaseField(columnName="DT_VISITA")
	public String dt_visita;

	public String tsk;

	public String opacLink;

	public String audio;

	public List<Immagine> immagini;
	public List<Pianta> piante;

	@DatabaseField(columnName="DS")
	public String ds;

	@DatabaseField(columnName="DS_BREVE")
	public String ds_breve;

	@DatabaseField(columnName="NOME")
	public String nome;

	@DatabaseField(columnName="TIPOLOGIA")
	public String tipologia;

	@DatabaseField(columnName="CATEGORIA")
	public String categoria;

	@DatabaseField(columnName="PREFERITO")
	public boolean preferito;

	@DatabaseField(columnName="COMUNE")
	public String comune;

	public String accesso;

	public Contatto contatto;

	public String partner;

	public String utilizzo;

	public List<Filmati> filmati;

	public List<Link> link;

	public String orari;

	public String ristorante;

	public String didattica;

	public String ricerca;

	public String terzoCampo;

	public String bookshop;

	public String bar;

	public String prezzi;

	public List<String> prodotti;

	public Gioco giochi;

	public List<Sezione> sezioni;

	public List<Bottega> botteghe;

	public List<Bottega> ristoranti;

	public List<Parcheggio> parcheggi;

	public Artista artista;

	@SuppressWarnings("unused")
	public static List<POI> POIList(JSONArray array ) throws JSONException {
		ArrayList<POI> imm = new ArrayList<POI>();
		if(array!=null) {
            for (int i = 0; i < array.length(); i++) {
                imm.add(new POI().populate(array.getJSONObject(i)));
            }

        }
		return imm;
	}

	public POI populate(String json) throws JSONException{
		return populate(new JSONObject(json));
	}

	public POI populate(JSONObject jPOI) throws JSONException{

		// uid is the only required key: getInt throws JSONException when it is missing, and
		// POIList then fails for the whole array.
		uid = jPOI.getInt("uid");
		// The list column comes from the lista key, while POI2 reads list.
		list = jPOI.optInt("lista");
		order = jPOI.optInt("order");
		// optDouble yields NaN, not null, when rating is missing, so the nullable column receives
		// NaN.
		rating = jPOI.optDouble("rating");
		opacLink = jPOI.optString("linkOpac");
		audio = jPOI.optString("audio");
		ds_breve = jPOI.optString("ds_breve"); 
		dt_mod = jPOI.optString("dt_mod");
		tsk = jPOI.optString("tsk");
		immagini = Immagine.immagineList(jPOI.optJSONArray("immagini"));
		piante = Pianta.piantaList(jPOI.optJSONArray("pianta"));
		tipologia = jPOI.optString("tipologia");
		categoria = jPOI.optString("categoria");
		accesso = jPOI.optString("accesso");
		// comune, which has a column, is filled only from the contact; without a contatto key both
		// keep their previous value, which is null on a new instance.
		if(jPOI.has("contatto")) {
            contatto = new Contatto(jPOI.optJSONObject("contatto"));
            comune = contatto.getComune();
        }
		partner = jPOI.optString("partner");;
		nome = jPOI.optString("nome");
		utilizzo = jPOI.optString("utilizzo");
		ds = jPOI.optString("ds");
		if(jPOI.has("artista"))
			artista = new Artista(jPOI.optJSONObject("artista"));

		//Sezioni
		orari = jPOI.optString("orari");
		didattica = jPOI.optString("servizi_culturali");
		ricerca = jPOI.optString("servizi_ricerca");
		terzoCampo = jPOI.optString("servizi_aggiuntivi");
		prezzi = jPOI.optString("prezzo");
		bookshop = jPOI.optString("bookshop");
		ristorante = jPOI.optString("ristorante");
		bar = jPOI.optString("bar");

		// prodotti stays null rather than empty when the array is absent, unlike immagini, filmati
		// and link, whose helpers return an empty list for a null array.
		JSONArray jp = jPOI.optJSONArray("prodotti");
		if(jp!=null){
			prodotti = new ArrayList<String>();
			for (int i = 0; i < jp.length(); i++) {
				prodotti.add(jp.getString(i));
			}

		}

		filmati = Filmati.filmatiList(jPOI.optJSONArray("filmati"));
		link = Link.linkList(jPOI.optJSONArray("links"));

		if(jPOI.has("gioco"))
			giochi = new Gioco(jPOI.optJSONObject("gioco"));

		sezioni = Sezione.sezioneList(jPOI.optJSONArray("sezioni"));

		botteghe = Bottega.bottegaeList(jPOI.optJSONArray("botteghe"));

		ristoranti = Bottega.bottegaeList(jPOI.optJSONArray("ristoranti"));

		parcheggi = Parcheggio.parcheggioList(jPOI.optJSONArray("parcheggi"));

		// json keeps the first text an instance was populated with; calling populate again on a
		// loaded row does not replace it.
		if(json==null)
            json = jPOI.toString();

		return this;
	}

	/**
	 * Example: text with day, month, year and time matches df. Text with only day, month and year
	 * fails df, is logged, then parses with df2 at midnight. Null input or text matching neither
	 * pattern gives null.
	 */
	public static Date str2date(String s){
		Date res = null;
		if(s!=null){
			try {
				res = df.parse(s);
			} catch (ParseException e) {
				Log.e("POI","Errore in parsing date "+e);
				try {
					res = df2.parse(s);
				} catch (ParseException e2) {
					Log.e("POI","Errore in parsing date "+e2);
				}
			}
		}
		return res;
	}

	/**
	 * Non-null dates are formatted with the full date-time pattern of df, so a value parsed by df2
	 * comes back with a zero time.
	 */
	public static String date2string(Date d){
		return d==null ? null:df.format(d);
	}

}
