package it.samira.mylib.bean;

import android.location.Location;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Contatti di un POI, di un evento o di una bottega, letti dall'oggetto JSON "contatto".
 * Un oggetto nullo o chiavi mancanti danno stringhe vuote e liste vuote; la posizione
 * (chiavi "lat" e "lon") manca quando non e' data.
 */
public class Contatto implements Serializable {

	private static final long serialVersionUID = 3207716514335219412L;

	private String indirizzo = "";
	private String localita = "";
	private String comune = "";
	private String provincia = "";
	private String email = "";
	private String web = "";
	private List<String> emails = new ArrayList<String>();
	private List<String> telefoni = new ArrayList<String>();
	// Location non e' Serializable: si tengono le coordinate
	private Double lat;
	private Double lon;

	public Contatto(JSONObject c) {
		if (c == null)
			return;
		indirizzo = c.optString("indirizzo");
		localita = c.optString("localita");
		comune = c.optString("comune");
		provincia = c.optString("provincia");
		email = c.optString("email");
		web = c.optString("web");
		emails = stringList(c.optJSONArray("emails"));
		telefoni = stringList(c.optJSONArray("telefoni"));
		if (c.has("lat") && c.has("lon")) {
			lat = c.optDouble("lat");
			lon = c.optDouble("lon");
		}
	}

	static List<String> stringList(JSONArray array) {
		List<String> list = new ArrayList<String>();
		if (array != null)
			for (int i = 0; i < array.length(); i++)
				list.add(array.optString(i));
		return list;
	}

	public String getIndirizzo() {
		return indirizzo;
	}

	public String getLocalita() {
		return localita;
	}

	public String getComune() {
		return comune;
	}

	public String getProvincia() {
		return provincia;
	}

	public String getEmail() {
		return email;
	}

	public List<String> getEmails() {
		return emails;
	}

	public List<String> getTelefoni() {
		return telefoni;
	}

	public String getWeb() {
		return web;
	}

	/**
	 * La posizione del contatto, o null quando il JSON non la dava.
	 */
	public Location getLocation() {
		if (lat == null || lon == null || lat.isNaN() || lon.isNaN())
			return null;
		Location l = new Location("contatto");
		l.setLatitude(lat);
		l.setLongitude(lon);
		return new LocationBottega(l);
	}
}
