/*
 * Turns JSON shop entries into beans. bottegaeList wraps each element of an array, and each
 * constructor reads the uid, name, product and place plus a nested Contatto.
 */
package it.samira.mylib.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottega o ristorante legato a un POI (array JSON "botteghe" e "ristoranti").
 */
public class Bottega implements Serializable {

	private static final long serialVersionUID = -1526361846014436154L;

	private int uid;
	private String nome;
	private String prodotto;
	private String localita;
	private Contatto contatto;

	/**
	 * Un array nullo da' una lista vuota.
	 */
	public static List<Bottega> bottegaeList(JSONArray array) throws JSONException {
		ArrayList<Bottega> list = new ArrayList<Bottega>();
		// getJSONObject throws JSONException for an element that is not an object, which aborts
		// the whole list.
		if (array != null)
			for (int i = 0; i < array.length(); i++)
				list.add(new Bottega(array.getJSONObject(i)));
		return list;
	}

	/**
	 * b must not be null. A missing uid reads as 0, and contatto is never null because the
	 * Contatto constructor accepts a missing object.
	 */
	public Bottega(JSONObject b) {
		uid = b.optInt("uid");
		nome = b.optString("nome");
		prodotto = b.optString("prodotto");
		localita = b.optString("localita");
		contatto = new Contatto(b.optJSONObject("contatto"));
	}

	public int getUid() {
		return uid;
	}

	public String getNome() {
		return nome;
	}

	public String getProdotto() {
		return prodotto;
	}

	public String getLocalita() {
		return localita;
	}

	public Contatto getContatto() {
		return contatto;
	}
}
