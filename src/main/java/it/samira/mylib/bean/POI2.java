/*
 * A reduced point-of-interest record parsed from JSON and stored in its own POI2 table. It follows
 * POI.populate but reads the list column from the list key, and has no rating, categoria, comune,
 * Pianta, Filmati, Link or Gioco fields. Only annotated fields survive a database round trip, and
 * there is no populate(String), so a loaded row must be parsed again from its json text through a
 * new JSONObject.
 */
package it.samira.mylib.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName="POI2")
public class POI2 implements Serializable {

	private static final long serialVersionUID = -6391372295782389753L;

	@DatabaseField(id = true,columnName="UID")
	public int uid;

	@DatabaseField(columnName="LIST")
	public int list;

	@DatabaseField(columnName="ORDER")
	public int order;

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

	public String accesso;

	public Contatto contatto;

	public String partner;

	public String utilizzo;

	public String orari;

	public String ristorante;

	public String bookshop;

	public String bar;

	public List<String> prodotti;

	public List<Sezione> sezioni;

	public List<Bottega> botteghe;

	public List<Bottega> ristoranti;

	public List<Parcheggio> parcheggi;

	public Artista artista;

	/**
	 * Builds one POI2 per element in array order; a null array yields an empty list.
	 */
	public static List<POI2> POIList(JSONArray array ) throws JSONException {
		ArrayList<POI2> imm = new ArrayList<POI2>();
		if(array!=null) {
            for (int i = 0; i < array.length(); i++) {
                imm.add(new POI2().populate(array.getJSONObject(i)));
            }

        }
		return imm;
	}

	public POI2 populate(JSONObject jPOI) throws JSONException{

		// uid is required: getInt throws JSONException when it is missing or not numeric, which
		// stops POIList for the whole array.
		uid = jPOI.getInt("uid");
		list = jPOI.optInt("list");
		order = jPOI.optInt("order");
		opacLink = jPOI.optString("linkOpac");
		audio = jPOI.optString("audio");
		ds_breve = jPOI.optString("ds_breve");
		dt_mod = jPOI.optString("dt_mod");
		tsk = jPOI.optString("tsk");
		immagini = Immagine.immagineList(jPOI.optJSONArray("immagini"));
		tipologia = jPOI.optString("tipologia");
		accesso = jPOI.optString("accesso");
		// Unlike POI, the contact's comune is not copied anywhere; contatto stays null when the
		// key is absent.
		if(jPOI.has("contatto"))
			contatto = new Contatto(jPOI.optJSONObject("contatto"));
		partner = jPOI.optString("partner");;
		nome = jPOI.optString("nome");
		utilizzo = jPOI.optString("utilizzo");
		ds = jPOI.optString("ds");
		if(jPOI.has("artista"))
			artista = new Artista(jPOI.optJSONObject("artista"));

		//Sezioni
		orari = jPOI.optString("orari");
		bookshop = jPOI.optString("bookshop");
		ristorante = jPOI.optString("ristorante");
		bar = jPOI.optString("bar");

		JSONArray jp = jPOI.optJSONArray("prodotti");
		// prodotti stays null when the array is absent, while immagini is an empty list in that
		// case.
		if(jp!=null){
			prodotti = new ArrayList<String>();
			for (int i = 0; i < jp.length(); i++) {
				prodotti.add(jp.getString(i));
			}

		}

		sezioni = Sezione.sezioneList(jPOI.optJSONArray("sezioni"));

		botteghe = Bottega.bottegaeList(jPOI.optJSONArray("botteghe"));

		ristoranti = Bottega.bottegaeList(jPOI.optJSONArray("ristoranti"));

		parcheggi = Parcheggio.parcheggioList(jPOI.optJSONArray("parcheggi"));

		// json is written only on the first populate of an instance, so it keeps the text of that
		// first object.
		if(json==null)
            json = jPOI.toString();

		return this;
	}
}
