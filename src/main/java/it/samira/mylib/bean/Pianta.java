/*
 * Plain data holder for one plan entry: the JSON constructor copies string keys into public
 * fields, and piantaList maps a JSON array onto a list of these.
 */
package it.samira.mylib.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pianta implements Serializable{


	public String title;
	public String ds;
	public String autore;
	public String url;
	public String urlThumb;
	public String dtMod;


	/**
	 * A null array yields an empty list, and an element that is not a JSON object makes
	 * getJSONObject throw.
	 */
	public static List<Pianta> piantaList(JSONArray array) throws JSONException{
		
		ArrayList<Pianta> imm = new ArrayList<Pianta>();
		if(array!=null){
			for(int i=0;i<array.length();i++){
				imm.add(new Pianta(array.getJSONObject(i)));
			}
		}
		return imm;
	}
	
	public Pianta(){}

	public Pianta(JSONObject obj){
		
		title = obj.optString("title");
		ds = obj.optString("ds");
		autore = obj.optString("autore");
		url = obj.optString("url");
		// Filled from the key "thumb", not "urlThumb"; dtMod is not set here and stays null.
		urlThumb = obj.optString("thumb");


	}


}
