package it.samira.mylib.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gioco di un POI (oggetto JSON "gioco"): titolo, frase finale, le domande e l'immagine del
 * puzzle ("puzzle", assente quando il gioco non ne ha).
 */
public class Gioco implements Serializable {

	private static final long serialVersionUID = -6151431924405366211L;

	private String titolo = "";
	private String frase = "";
	private PuzzleBean puzzle;
	private List<Domanda> domande = new ArrayList<Domanda>();

	public Gioco(JSONObject g) {
		if (g == null)
			return;
		titolo = g.optString("titolo");
		frase = g.optString("frase");
		JSONObject p = g.optJSONObject("puzzle");
		if (p != null)
			puzzle = new PuzzleBean(p);
		JSONArray d = g.optJSONArray("domande");
		if (d != null)
			for (int i = 0; i < d.length(); i++)
				domande.add(new Domanda(d.optJSONObject(i)));
	}

	public String getTitolo() {
		return titolo;
	}

	public String getFrase() {
		return frase;
	}

	public PuzzleBean getPuzzle() {
		return puzzle;
	}

	public List<Domanda> getDomande() {
		return domande;
	}
}
