/*
 * Data holder for one section, built from a JSON object. Its scalar keys fill private fields, and
 * its "immagini" and "filmati" arrays become nested lists through Immagine.immagineList and
 * Filmati.filmatiList. sezioneList applies the same constructor to each element of a JSON array.
 */
package it.samira.mylib.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sezione implements Serializable {

	private static final long serialVersionUID = 7416871545815200125L;



	/**
	 * Returns an empty list for a null array, so callers can iterate without a null check.
	 */
	public static List<Sezione> sezioneList(JSONArray array) throws JSONException{

		ArrayList<Sezione> imm = new ArrayList<Sezione>();
		if(array!=null){
			for(int i=0;i<array.length();i++){
				imm.add(new Sezione(array.getJSONObject(i)));
			}
		}
		return imm;
	}

	public Sezione(){}

	public Sezione(JSONObject obj) throws JSONException{

		// optInt gives 0 when "uid" is missing or not numeric, so 0 cannot be told apart from an
		// absent id.
		uid = obj.optInt("uid");
		// The name comes from the JSON key "titolo", not "nome".
		nome = obj.optString("titolo");
		descrizione = obj.optString("descrizione");
		audio = obj.optString("audio");
		html=obj.optString("html");
		filmato=obj.optString("filmato");
		// optJSONArray returns null when the key is absent or not an array, and that null is
		// handed on to the list builders.
		immagini=Immagine.immagineList(obj.optJSONArray("immagini"));
		filmati=Filmati.filmatiList(obj.optJSONArray("filmati"));

	}


	private String nome;
	private String descrizione;
	private int uid;
	private List<Immagine> immagini;

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	private String html;

	public List<Filmati> getFilmati() {
		return filmati;
	}

	public void setFilmati(List<Filmati> filmati) {
		this.filmati = filmati;
	}

	private List<Filmati> filmati;

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	private String audio;


	public String getFilmato() {
		return filmato;
	}

	public void setFilmato(String filmato) {
		this.filmato = filmato;
	}

	private String filmato;

	public List<Immagine> getImmagini() {
		return immagini;
	}

	public void setImmagini(List<Immagine> immagini) {
		this.immagini = immagini;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}



}
