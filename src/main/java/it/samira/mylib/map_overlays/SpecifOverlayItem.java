/*
 * A map item that also carries a kind tag, a numeric ID and its point as public fields, which the
 * overlays set after construction.
 */
package it.samira.mylib.map_overlays;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class SpecifOverlayItem extends OverlayItem {
	
	public enum OverlayType {
		Overlay_Type_Ristorante,
		Overlay_Type_Bottega,
		Overlay_Type_PoI,
		Overlay_Type_Parcheggio,
		Overlay_Type_Sconosciuto		// valore di default
	}
	
	public OverlayType ovType = OverlayType.Overlay_Type_Sconosciuto;
	/**
	 * Stays 0 when a caller does not set it.
	 */
	public int ovID = 0;
	public GeoPoint geoPoint = null;
	
	public SpecifOverlayItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}
}
