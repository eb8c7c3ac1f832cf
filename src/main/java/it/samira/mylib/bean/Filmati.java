/*
 * Holds one video entry, a url and a description, read from JSON; filmatiList turns a JSON array
 * into a list of them.
 */
package it.samira.mylib.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Filmati implements Serializable {


	private static final long serialVersionUID = 7416871545815200125L;

	private String filmati;

	private String ds;

	public static List<Filmati> filmatiList(JSONArray array) throws JSONException {
		ArrayList<Filmati> fil = new ArrayList<Filmati>();
		if(array!=null)
			for (int i = 0; i < array.length(); i++) {
				fil.add(new Filmati(array.getJSONObject(i)));
			}
		return fil;
	}


	public Filmati(){}

	/**
	 * The url key is stored in the field named filmati; missing keys give optString's default
	 * value instead of throwing.
	 */
	public Filmati(JSONObject b) throws JSONException {
		filmati = b.optString("url");
		ds = b.optString("ds");
	}



	public String getFilmati() {
		return filmati;
	}

	public void setFilmati(String url) {
		this.filmati = url;
	}

	public String getDs() {
		return ds;
	}

	public void setDs(String ds) {
		this.ds = ds;
	}

}
