package it.samira.mylib.activities;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import it.samira.mylib.ContentFixture;
import it.samira.mylib.R;
import it.samira.mylib.control.Profile;

import static it.samira.mylib.activities.MapScreens.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The clustering map (ACustomMarkerClustering over AMapsClusterBase, android-maps-utils). */
@RunWith(RobolectricTestRunner.class)
public class ACustomMarkerClusteringTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Profile.init(app);
		ContentFixture.reset();
		ContentFixture.download(app);
	}

	/** The user pans and zooms the map to a point. */
	private static void moveTo(GoogleMap map, double lat, double lon, float zoom) {
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoom));
	}

	/** Waits (at most 20 s) for the clustering, which runs on its own threads, to show this many markers. */
	private static void awaitMarkers(GoogleMap map, int count) throws InterruptedException {
		for (int i = 0; i < 200 && map.getMarkers().size() != count; i++) {
			ContentFixture.settle();
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
			Thread.sleep(100);
		}
		assertEquals(count, map.getMarkers().size());
	}

	@Test
	public void placesAreClusteredAndAPlaceLeadsToItsDetail() throws Exception {
		ACustomMarkerClustering screen = Robolectric.buildActivity(ACustomMarkerClustering.class,
				new Intent(app, ACustomMarkerClustering.class)).setup().get();
		ContentFixture.settle();
		GoogleMap map = map(screen);
		// it opens on its own area, far from the sample places
		assertEquals(44.124789, map.getCameraPosition().target.latitude, 1e-6);
		assertEquals(0, map.getMarkers().size());

		// seen from afar, the three located places make one cluster
		moveTo(map, 45.655, 13.77, 9.5f);
		awaitMarkers(map, 1);
		map.clickMarker(map.getMarkers().get(0));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("3 " + screen.getString(R.string.cluster)));

		// close up, each place has its own marker with its name, and its info window opens its detail
		moveTo(map, 45.655, 13.77, 13f);
		awaitMarkers(map, 3);
		Marker museo = MapScreens.markerAt(map, 45.65, 13.77);
		map.clickMarker(museo);
		assertEquals("Museo Civico", museo.getTitle());
		map.clickInfoWindow();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(AFDettaglioPoi.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("poi", -1));
	}

	@Test
	public void aCategoryButtonKeepsOnlyThatCategory() throws Exception {
		ACustomMarkerClustering screen = Robolectric.buildActivity(ACustomMarkerClustering.class,
				new Intent(app, ACustomMarkerClustering.class)).setup().get();
		GoogleMap map = map(screen);
		moveTo(map, 45.655, 13.77, 13f);
		awaitMarkers(map, 3);

		screen.doNatura(null);
		awaitMarkers(map, 1);
		assertEquals("Parco del Castello", map.getMarkers().get(0).getTitle());
	}
}
