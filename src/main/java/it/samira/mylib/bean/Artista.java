/*
 * Reads one artist's name, birth and death places and dates, biography and audio guide from a JSON
 * object into read-only fields. A null object leaves every field as the empty string, and
 * optString also gives the empty string for a missing key, so no getter returns null.
 */
package it.samira.mylib.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Artista legato a un POI (oggetto JSON "artista"). Chiavi mancanti danno stringhe vuote.
 */
public class Artista implements Serializable {

	private static final long serialVersionUID = -3946311437213871655L;

	private String nome = "";
	private String luogoNascita = "";
	private String dataNascita = "";
	private String luogoMorte = "";
	private String dataMorte = "";
	private String biografia = "";
	private String audioguida = "";

	public Artista(JSONObject a) {
		// Null input is accepted and keeps the initial empty values.
		if (a == null)
			return;
		nome = a.optString("nome");
		luogoNascita = a.optString("luogo_nascita");
		dataNascita = a.optString("data_nascita");
		luogoMorte = a.optString("luogo_morte");
		dataMorte = a.optString("data_morte");
		biografia = a.optString("biografia");
		audioguida = a.optString("audioguida");
	}

	public String getNome() {
		return nome;
	}

	public String getLuogoNascita() {
		return luogoNascita;
	}

	public String getDataNascita() {
		return dataNascita;
	}

	public String getLuogoMorte() {
		return luogoMorte;
	}

	public String getDataMorte() {
		return dataMorte;
	}

	public String getBiografia() {
		return biografia;
	}

	public String getAudioguida() {
		return audioguida;
	}
}
