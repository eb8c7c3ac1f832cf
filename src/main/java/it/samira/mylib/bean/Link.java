/*
 * Holds one web link with a description, read from the link and ds keys; linkList maps a JSON
 * array to a list, empty when the array is null.
 */
package it.samira.mylib.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Link implements Serializable {


	private static final long serialVersionUID = 7416871545815200125L;

	private String link;

	private String ds;

	public static List<Link> linkList(JSONArray array) throws JSONException {
		ArrayList<Link> imm = new ArrayList<Link>();
		if(array!=null)
			for (int i = 0; i < array.length(); i++) {
				imm.add(new Link(array.getJSONObject(i)));
			}
		return imm;
	}


	public Link(){}

	/**
	 * optString returns a default instead of throwing, so an object missing either key still
	 * builds a Link.
	 */
	public Link(JSONObject b) throws JSONException {
		link = b.optString("link");
		ds = b.optString("ds");
	}


	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}


	public String getDs() {
		return ds;
	}

	public void setDs(String ds) {
		this.ds = ds;
	}

}
