/*
 * Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps), an outside library
 * that no registry here serves: a plain renderer that keeps markers, polylines, camera and
 * listeners and draws nothing. Only the members that the app and android-maps-utils 0.3.4 use.
 */
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean zoomControls = true;
	private boolean zoomGestures = true, scrollGestures = true, tiltGestures = true, rotateGestures = true;
	private boolean myLocationButton = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControls;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButton;
	}

	public void setAllGesturesEnabled(boolean enabled) {
		zoomGestures = scrollGestures = tiltGestures = rotateGestures = enabled;
	}

	public boolean isZoomGesturesEnabled() {
		return zoomGestures;
	}

	public boolean isScrollGesturesEnabled() {
		return scrollGestures;
	}

	public boolean isTiltGesturesEnabled() {
		return tiltGestures;
	}

	public boolean isRotateGesturesEnabled() {
		return rotateGestures;
	}
}
