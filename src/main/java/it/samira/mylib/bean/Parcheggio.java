package it.samira.mylib.bean;

import android.location.Location;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcheggio vicino a un POI (array JSON "parcheggi"): nome, indirizzo, nota e posizione
 * ("lat", "lon").
 */
public class Parcheggio implements Serializable {

	private static final long serialVersionUID = 5128003517390734626L;

	private String nome;
	private String indirizzo;
	private String nota;
	private Contatto posizione;

	/**
	 * Un array nullo da' una lista vuota.
	 */
	public static List<Parcheggio> parcheggioList(JSONArray array) throws JSONException {
		ArrayList<Parcheggio> list = new ArrayList<Parcheggio>();
		if (array != null)
			for (int i = 0; i < array.length(); i++)
				list.add(new Parcheggio(array.getJSONObject(i)));
		return list;
	}

	public Parcheggio(JSONObject p) {
		nome = p.optString("nome");
		indirizzo = p.optString("indirizzo");
		nota = p.optString("nota");
		// le coordinate si leggono come quelle di un contatto
		posizione = new Contatto(p);
	}

	public String getNome() {
		return nome;
	}

	public String getIndirizzo() {
		return indirizzo;
	}

	public String getNota() {
		return nota;
	}

	public Location getLocation() {
		return posizione.getLocation();
	}
}
