/*
 * Stand-in for the Google Maps Android API v1 (com.google.android.maps), an outside add-on library
 * that no registry here serves: a plain map that keeps overlays, items, centre and zoom, hands taps
 * to the overlays and draws nothing. Only the members that the app uses.
 */
package com.google.android.maps;

import android.app.Activity;

/** The activity that hosts a MapView. */
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
