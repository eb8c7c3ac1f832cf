package it.samira.mylib.bean;

import android.location.Location;

import java.io.Serializable;

/**
 * Location copy that also declares Serializable. The constructor copies every field of the given
 * Location.
 */
public class LocationBottega extends Location implements Serializable{

	private static final long serialVersionUID = -4296866661658212072L;

	public LocationBottega(Location l) {
		super(l);		
	}
	
}
