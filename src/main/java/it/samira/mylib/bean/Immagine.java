/*
 * Describes one image read from JSON with title, description, author, full and thumbnail URLs;
 * immagineList maps an array to a list and returns an empty list for a null array.
 */
package it.samira.mylib.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Immagine implements Serializable {

	public String title;
	public String ds;
	public String autore;
	public String url;
	public String urlThumb;
	public String dtMod;

	public static List<Immagine> immagineList(JSONArray array) throws JSONException {
		ArrayList<Immagine> imm = new ArrayList<Immagine>();
		if(array!=null)
			for (int i = 0; i < array.length(); i++) {
				imm.add(new Immagine(array.getJSONObject(i)));
			}
		return imm;
	}


	public Immagine(){}

	/**
	 * dtMod is not read here and stays null after this constructor.
	 */
	public Immagine(JSONObject i){
		title = i.optString("title");
		ds = i.optString("ds");
		autore = i.optString("autore");
		url = i.optString("url");
		urlThumb = i.optString("thumb");
	}
}
