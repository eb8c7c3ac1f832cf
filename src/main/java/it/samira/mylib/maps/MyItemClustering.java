/*
 * Map clustering item that pairs a fixed position with an int photo value; getPosition returns the
 * position given to the constructor.
 */
package it.samira.mylib.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MyItemClustering implements ClusterItem {
   private final LatLng mPosition;
   public final int profilePhoto;

   public MyItemClustering(LatLng position, int pPic) {
      profilePhoto = pPic;
      mPosition = position;
   }

   @Override
   public LatLng getPosition() {
      return mPosition;
   }
}
