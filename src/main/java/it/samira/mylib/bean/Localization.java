/*
 * Holds a place with code, address, category, name, coordinates and image names, and computes
 * great-circle distances to other coordinates. It is Java-serializable; the Parcel constructor and
 * CREATOR rebuild an instance from an Android Parcel.
 */
package it.samira.mylib.bean;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Localization  implements Serializable {

	public int cd;
	public String via;
	public String categoria;
	public String nome;
	public Double latitude;
	public Double longitude;
	public String[] images;


	private double EARTH_RADIOUS = 6372.795477598;

	public Localization(){}

	public Localization(int cd){
		this.cd = cd;
	}

	public Localization(int cd, String nome){
		this.cd = cd;
		this.nome = nome;
	}


	/**
	 * Reads values in a fixed order: cd, via, categoria, latitude, longitude, then the string
	 * array. The parcel must have been written in the same order, or values land in the wrong
	 * fields or the casts fail.
	 */
	public Localization(Parcel in){
		ClassLoader cl = getClass().getClassLoader();
		
		cd  = (Integer) in.readValue(cl);
		via = (String) in.readValue(cl);
		categoria = (String) in.readValue(cl);
		latitude = (Double) in.readValue(cl);
		longitude = (Double)  in.readValue(cl);
		images = in.createStringArray();
		}
	
	public static final Parcelable.Creator<Localization> CREATOR
    = new Parcelable.Creator<Localization>() {
		public Localization createFromParcel(Parcel in) {
			return new Localization(in);
		}
			
		public Localization[] newArray(int size) {
			return new Localization[size];
		}
	};


	public int getCd() {
		return cd;
	}

	public String getVia() {
		return via;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude(){
		return longitude;
	}

	public String[] getImages() {		
		return images;
	}

	public String getNome() {		
		return nome;
	}

	public String getCategoria() {		
		return categoria;
	}


	public double distanceFrom(Location loc){
		return distanceFrom(loc.getLatitude(), loc.getLongitude());
	}

	/**
	 * Uses the spherical law of cosines with coordinates in degrees and returns kilometres, or -1
	 * when any coordinate is null. Example: two equator points one degree of longitude apart give
	 * p = acos(cos 0.01745) = 0.01745 rad, so the result is about 111.2 km.
	 */
	public double distanceFrom(Double lat, Double lon){
		double res = -1;
		if(getLatitude()!=null && getLongitude()!=null &&
				lat!=null && lon!=null){

			double lat1 = Math.PI * getLatitude() / 180;
			double lon1 = Math.PI * getLongitude() / 180;
			double lat2 = Math.PI * lat / 180;
			double lon2 = Math.PI * lon / 180;

			double fip = Math.abs(lon1-lon2);

			double p = Math.acos(Math.sin(lat2) * Math.sin(lat1)+Math.cos(lat2) * Math.cos(lat1) * Math.cos(fip));

			res = EARTH_RADIOUS*p;
		}
		return res;
	}

}
