/*
 * Static helpers for Robolectric map tests. map finds the activity's map fragment by
 * R.id.map_fragment. markerAt finds a marker by its coordinates. tapInfoWindow clicks a marker and
 * then its info window, and press clicks one button of the dialog that opens. assertFitsAll checks
 * that every marker lies inside the visible region of the current projection.
 */
package it.samira.mylib.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.shadows.ShadowAlertDialog;

import it.samira.mylib.ContentFixture;
import it.samira.mylib.R;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** What a user sees and does on the map screens (through the Google Maps stand-in). */
final class MapScreens {

	private MapScreens() {
	}

	static GoogleMap map(FragmentActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMap();
	}

	/**
	 * A marker matches when both latitude and longitude are within 1e-6 degrees, so a marker at
	 * 45.0000004 still counts as 45.0. When several match, the first in getMarkers order wins.
	 */
	static Marker markerAt(GoogleMap map, double lat, double lon) {
		for (Marker m : map.getMarkers())
			if (Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lon) < 1e-6)
				return m;
		// fail throws an AssertionError, so the return below is never reached; it only satisfies
		// the compiler.
		fail("no marker at " + lat + "," + lon + " among " + map.getMarkers().size());
		return null;
	}

	/** Taps the marker, then its info window; returns the dialog that opens. */
	static AlertDialog tapInfoWindow(GoogleMap map, Marker marker) {
		map.clickMarker(marker);
		map.clickInfoWindow();
		ContentFixture.settle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		ContentFixture.settle();
	}

	static void assertFitsAll(GoogleMap map) {
		LatLngBounds visible = map.getProjection().getVisibleRegion().latLngBounds;
		for (Marker m : map.getMarkers())
			assertTrue(m.getPosition() + " outside " + visible, visible.contains(m.getPosition()));
	}

	/**
	 * Aliases for the which argument of press: DETAIL clicks the dialog's negative button and
	 * DIRECTIONS its positive one.
	 */
	static final int DETAIL = DialogInterface.BUTTON_NEGATIVE;
	static final int DIRECTIONS = DialogInterface.BUTTON_POSITIVE;
}
