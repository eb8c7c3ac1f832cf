/*
 * Holds one question read from JSON. The answers come through Contatto.stringList, so a missing
 * array gives an empty list.
 */
package it.samira.mylib.bean;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * Domanda del gioco di un POI: numero ("1".."9"), testo, risposte e indice (da 0) della
 * risposta corretta.
 */
public class Domanda implements Serializable {

	private static final long serialVersionUID = 2460979120465375052L;

	private String numero;
	private String domanda;
	private List<String> risposte;
	private int corretta;

	/**
	 * d must not be null. A missing corretta reads as 0, which points at the first answer.
	 */
	public Domanda(JSONObject d) {
		numero = d.optString("numero");
		domanda = d.optString("domanda");
		risposte = Contatto.stringList(d.optJSONArray("risposte"));
		corretta = d.optInt("corretta");
	}

	public String getNumero() {
		return numero;
	}

	public String getDomanda() {
		return domanda;
	}

	public List<String> getRisposte() {
		return risposte;
	}

	public int getCorretta() {
		return corretta;
	}
}
