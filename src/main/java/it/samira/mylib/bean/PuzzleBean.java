/*
 * Data holder for one puzzle entry, filled from the JSON keys "title", "url" and "thumb"; absent
 * keys give empty strings and dtMod stays null.
 */
package it.samira.mylib.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class PuzzleBean implements Serializable{

	public String title;
	public String url;
	public String urlThumb;
	public String dtMod;

	public PuzzleBean(){}

	public PuzzleBean(JSONObject obj){

		title = obj.optString("title");
		url = obj.optString("url");
		urlThumb = obj.optString("thumb");

	}


}
