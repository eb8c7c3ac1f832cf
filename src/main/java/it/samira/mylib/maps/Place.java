/*
 * Map clustering item holding a name, an int uid and an int photo value, all final; getPosition
 * returns the position passed at construction.
 */
package it.samira.mylib.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class Place implements ClusterItem{
    public final int profilePhoto;
    public final String name;
    public final int uid;
    private final LatLng mPosition;

    public Place(LatLng position, String pName, int pUid, int pPic) {
    	name= pName;
    	uid= pUid;
    	profilePhoto = pPic;
    	mPosition = position;
    }

	@Override
	public LatLng getPosition() {
		return mPosition;
	}
}
