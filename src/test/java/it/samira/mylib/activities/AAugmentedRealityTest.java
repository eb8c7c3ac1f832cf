package it.samira.mylib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import it.samira.mylib.R;
import it.samira.mylib.data.ARData;
import it.samira.mylib.ui.Marker;

/** The rules the AR view rests on: projection by orientation, range from the zoom bar, collisions. */
@RunWith(RobolectricTestRunner.class)
public class AAugmentedRealityTest {

	@Before
	public void setUp() throws Exception {
		ARDevice.reset();
	}

	private static Marker marker(String name) {
		for (Marker m : ARData.getMarkers())
			if (m.getName().equals(name)) return m;
		throw new AssertionError(name);
	}

	@Test
	public void projectsByCompassHeading() throws Exception {
		ARDevice.storePOI(1, "Nord", 1000, 0);
		ARDevice.storePOI(2, "Sud", -1000, 0);
		ARDevice.storePOI(3, "Est", 0, 1000);
		ARDevice.storePOI(4, "NordEst", 1000, 300);
		ARDevice device = new ARDevice(4);
		int centre = AAugmentedReality.augmentedView.getWidth() / 2;

		// facing north: in front at the centre, a little right further right, behind and beside not
		assertEquals(Arrays.asList("Nord", "NordEst"), ARDevice.names(device.shown()));
		assertEquals(centre, marker("Nord").getScreenRect().centerX(), 1f);
		assertTrue(marker("NordEst").getScreenRect().centerX() > centre + 10);
		assertEquals(0f, ARData.getAzimuth(), 0.5f);

		device.face(90);
		assertEquals(Arrays.asList("Est"), ARDevice.names(device.shown()));
		assertEquals(centre, marker("Est").getScreenRect().centerX(), 1f);
		assertEquals(90f, ARData.getAzimuth(), 0.5f);

		device.face(180);
		assertEquals(Arrays.asList("Sud"), ARDevice.names(device.shown()));
	}

	@Test
	public void zoomBarSetsTheRange() throws Exception {
		ARDevice.storePOI(1, "Vicino", 1000, 0);
		ARDevice device = new ARDevice(1);
		SeekBar zoom = (SeekBar) device.activity.findViewById(R.id.zoomSeekBar);
		TextView label = (TextView) device.activity.findViewById(R.id.ar_zoomLabel);

		assertEquals(5.5f, ARData.getRadius(), 0.001f); // the default, half way
		int[] progress = { 0, 25, 60, 100 };
		float[] km = { 0f, 0.5f, 9f, 50f };
		for (int i = 0; i < progress.length; i++) {
			zoom.setProgress(progress[i]);
			assertEquals(km[i], ARData.getRadius(), 0.001f);
		}
		assertEquals(String.format("%.2f", 50f) + " Km", label.getText().toString());
		assertEquals(100, device.activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
				.getInt(AAugmentedReality.PREFS_ZOOM, -1));

		zoom.setProgress(25); // 500 m: the POI at 1 km leaves the view
		assertTrue(device.shown().isEmpty());
		zoom.setProgress(30);
		assertEquals(Arrays.asList("Vicino"), ARDevice.names(device.shown()));
	}

	@Test
	public void collisionDetectionLiftsTheFartherMarkerAndTurningItOffResets() throws Exception {
		ARDevice.storePOI(1, "Primo", 500, 0);
		ARDevice.storePOI(2, "Secondo", 600, 0);
		ARDevice device = new ARDevice(2);
		View conflict = device.activity.findViewById(R.id.button_conflict);

		List<Marker> shown = device.shown();
		assertTrue(RectF.intersects(shown.get(0).getScreenRect(), shown.get(1).getScreenRect()));
		float first = marker("Primo").getScreenRect().centerY(), second = marker("Secondo").getScreenRect().centerY();

		conflict.performClick(); // on: the nearer stays, the farther goes up clear of it
		shown = device.shown();
		assertFalse(RectF.intersects(shown.get(0).getScreenRect(), shown.get(1).getScreenRect()));
		assertEquals(first, marker("Primo").getScreenRect().centerY(), 0f);
		assertTrue(marker("Secondo").getScreenRect().centerY() < first);

		conflict.performClick(); // off: the markers go back to their places
		assertEquals(second, marker("Secondo").getScreenRect().centerY(), 0f);
		shown = device.shown();
		assertTrue(RectF.intersects(shown.get(0).getScreenRect(), shown.get(1).getScreenRect()));
	}
}
