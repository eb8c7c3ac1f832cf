/*
 * ORMLite name/value row in the IMPOSTAZIONE table; nome is the primary key, so each name holds at
 * most one value.
 */
package it.samira.mylib.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName="IMPOSTAZIONE")
public class Impostazione implements Serializable {

	private static final long serialVersionUID = -7874823823497497357L;

	@DatabaseField(id = true,columnName="NOME")
	public String nome;

	@DatabaseField(columnName="VALORE")
	public String valore;

}
