/*
 * ORMLite row for the IMMAGINE table, keyed by url, holding modification date, path and MIME type
 * as text; saving with an existing url addresses the same row.
 */
package it.samira.mylib.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName="IMMAGINE")
public class ImmagineDB implements Serializable {

	private static final long serialVersionUID = -7874823823497497357L;

	@DatabaseField(id = true,columnName="URL")
	public String url;

	@DatabaseField(columnName="DTMOD")
	public String dtMod;

	@DatabaseField(columnName="PATH")
	public String path;

	@DatabaseField(columnName="MIMETYPE")
	public String mimeType;
}
