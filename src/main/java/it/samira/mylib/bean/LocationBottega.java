package it.samira.mylib.bean;

import android.location.Location;
import android.os.Parcel;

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
	
	/**
	 * Location is not Serializable and has no no-arg constructor, so the fields are written as
	 * the bytes of its parcel and read back into a new copy.
	 */
	private Object writeReplace() {
		Parcel p = Parcel.obtain();
		writeToParcel(p, 0);
		Parcellata s = new Parcellata();
		s.dati = p.marshall();
		p.recycle();
		return s;
	}

	private static class Parcellata implements Serializable {
		private static final long serialVersionUID = 1L;
		private byte[] dati;

		private Object readResolve() {
			Parcel p = Parcel.obtain();
			p.unmarshall(dati, 0, dati.length);
			p.setDataPosition(0);
			LocationBottega l = new LocationBottega(Location.CREATOR.createFromParcel(p));
			p.recycle();
			return l;
		}
	}
}
