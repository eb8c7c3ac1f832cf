package it.samira.mylib.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provincia scaricata dal server (a=province): codice, nome e i suoi comuni. Nel database si
 * tiene il JSON, da cui populate ricava nome e comuni.
 */
@DatabaseTable(tableName="Province")
public class Province implements Serializable {

	private static final long serialVersionUID = 8263375151718744613L;

	@DatabaseField(id = true,columnName="CD")
	public String cd;

	@DatabaseField(columnName="JSON")
	public String json;

	public String nome;

	public List<String> comuni;

	public static List<Province> ProvinceList(JSONArray array) throws JSONException {
		ArrayList<Province> list = new ArrayList<Province>();
		if (array != null)
			for (int i = 0; i < array.length(); i++)
				list.add(new Province().populate(array.getJSONObject(i)));
		return list;
	}

	public Province populate(JSONObject p) throws JSONException {
		cd = p.getString("cd");
		nome = p.optString("nome");
		comuni = Contatto.stringList(p.optJSONArray("comuni"));
		json = p.toString();
		return this;
	}
}
