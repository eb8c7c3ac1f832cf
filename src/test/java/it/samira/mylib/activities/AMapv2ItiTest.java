package it.samira.mylib.activities;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import it.samira.mylib.ContentFixture;
import it.samira.mylib.bean.Itinerari;
import it.samira.mylib.control.Profile;
import it.samira.mylib.protocol.SamiraDataSource;

import static it.samira.mylib.activities.MapScreens.map;
import static it.samira.mylib.activities.MapScreens.markerAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The itinerary map (AMapv2Iti): the itinerary's POIs and its KML route from the content server. */
@RunWith(RobolectricTestRunner.class)
public class AMapv2ItiTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Profile.init(app);
		ContentFixture.resetDatabase();
		ContentFixture.download(app);
	}

	/** As the itinerary detail's map button starts it. */
	private AMapv2Iti open(String kml) {
		Intent intent = new Intent(app, AMapv2Iti.class);
		intent.putExtra("kml", kml);
		intent.putIntegerArrayListExtra("listapoi", new ArrayList<Integer>(Arrays.asList(1, 2)));
		AMapv2Iti screen = Robolectric.buildActivity(AMapv2Iti.class, intent).setup().get();
		ContentFixture.settle();
		return screen;
	}

	@Test
	public void itineraryMapShowsItsPoisAndItsRoute() {
		Itinerari iti = SamiraDataSource.getItinerariDetail(50, app);
		AMapv2Iti screen = open(iti.kml);
		GoogleMap map = map(screen);

		assertEquals(2, map.getMarkers().size());
		assertEquals(1, map.getPolylines().size());
		Polyline route = map.getPolylines().get(0);
		assertTrue(route.getPoints().size() > 1);
		assertEquals(45.65, route.getPoints().get(0).latitude, 1e-3);
		assertEquals(13.77, route.getPoints().get(0).longitude, 1e-3);
		assertEquals(0xFFFF0000, route.getColor());

		MapScreens.press(MapScreens.tapInfoWindow(map, markerAt(map, 45.66, 13.78)), MapScreens.DETAIL);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(AFDettaglioPoi.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("poi", -1));
	}

	@Test
	public void aMissingKmlLeavesTheMarkersWithoutARoute() {
		Itinerari iti = SamiraDataSource.getItinerariDetail(50, app);
		GoogleMap map = map(open(iti.kml.replace("passeggiata.kml", "nessuna.kml")));

		assertEquals(2, map.getMarkers().size());
		assertEquals(0, map.getPolylines().size());
	}
}
