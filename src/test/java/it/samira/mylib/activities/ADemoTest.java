package it.samira.mylib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import it.samira.mylib.R;
import it.samira.mylib.data.ARData;
import it.samira.mylib.herman.activities.AHome;
import it.samira.mylib.protocol.SamiraDataSource;
import it.samira.mylib.ui.Marker;
import it.samira.mylib.view.RadarView;

@RunWith(RobolectricTestRunner.class)
public class ADemoTest {

	@Before
	public void setUp() throws Exception {
		ARDevice.reset();
	}

	/**
	 * Camera towards stored POIs: those in range show, a touch names one and opens its detail; a
	 * new location and the update broadcast refresh the markers.
	 */
	@Test
	public void showsPOIsInRangeAndOpensTheTouchedOne() throws Exception {
		// the home (with no content yet it only offers the download), then stored POIs
		AHome home = Robolectric.setupActivity(AHome.class);
		ARDevice.storePOI(1, "Davanti", 500, 0);
		ARDevice.storePOI(2, "Dietro", -500, 0);
		ARDevice.storePOI(3, "Lontano", 80000, 0);
		home.findViewById(R.id.ar).performClick();
		Intent toAR = shadowOf(home).getNextStartedActivity();
		assertEquals(ADemo.class.getName(), toAR.getComponent().getClassName());
		ARDevice device = new ARDevice(3, toAR);
		ADemo demo = device.activity;

		assertEquals(Collections.singletonList("Davanti"), ARDevice.names(device.shown()));
		// the radar (5.5 km) holds the POIs around, also behind, not the far one
		for (Marker m : ARData.getMarkers()) {
			float[] dot = RadarView.radarPosition(m, ARData.getAzimuth(), ARData.getRadius(), 50f);
			if (m.getName().equals("Lontano")) assertNull(dot);
			else assertNotNull(m.getName(), dot);
		}

		Marker front = device.shown().get(0);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			AAugmentedReality.augmentedView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
					SystemClock.uptimeMillis(), action, front.getScreenRect().centerX(), front.getScreenRect().centerY(), 0));
		assertEquals(View.VISIBLE, demo.findViewById(R.id.poi_description).getVisibility());
		// name and distance; the JDK's DecimalFormat (not Android's ICU one) keeps the '@' of "@#"
		String text = ((TextView) demo.findViewById(R.id.testo)).getText().toString();
		assertTrue(text, text.startsWith("Davanti ") && text.endsWith("500m)"));
		demo.findViewById(R.id.goto_poi).performClick();
		Intent detail = shadowOf(demo).getNextStartedActivity();
		assertEquals(AFDettaglioPoi.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("poi", -1));

		// a new location: now the far POI is the one ahead
		device.moveTo(ARDevice.LAT + 79500 / ARDevice.M_PER_DEG, ARDevice.LON);
		assertEquals(Arrays.asList("Lontano"), ARDevice.names(device.shown()));

		// the update broadcast reloads the markers from the stored POIs
		ARDevice.storePOI(4, "Nuovo", 79800, 0);
		demo.sendBroadcast(new Intent(SamiraDataSource.SAMIRA_UPDATE_INTENT)
				.putExtra(SamiraDataSource.SAMIRA_UPDATE_EXTRA, SamiraDataSource.SAMIRA_UPDATE_TYPE_POIUPDATED));
		ARDevice.waitForMarkers(4);
		assertEquals(Arrays.asList("Nuovo", "Lontano"), ARDevice.names(device.shown()));
	}
}
