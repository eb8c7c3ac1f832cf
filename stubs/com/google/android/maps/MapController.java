/*
 * Stand-in for the Google Maps Android API v1 (com.google.android.maps), an outside add-on library
 * that no registry here serves: a plain map that keeps overlays, items, centre and zoom, hands taps
 * to the overlays and draws nothing. Only the members that the app uses.
 */
package com.google.android.maps;

/** Moves the MapView's centre and zoom (animations jump to their end). */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.requestLayout();
	}
}
