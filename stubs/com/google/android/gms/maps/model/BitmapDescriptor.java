/*
 * Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps), an outside library
 * that no registry here serves: a plain renderer that keeps markers, polylines, camera and
 * listeners and draws nothing. Only the members that the app and android-maps-utils 0.3.4 use.
 */
package com.google.android.gms.maps.model;

/** A marker icon; the map draws nothing, so it keeps nothing. */
public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
