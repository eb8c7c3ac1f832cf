package it.samira.mylib.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import it.samira.mylib.ContentFixture;
import it.samira.mylib.R;
import it.samira.mylib.bean.Bottega;
import it.samira.mylib.bean.Localization;
import it.samira.mylib.control.Profile;
import it.samira.mylib.herman.activities.AHome;

import static it.samira.mylib.activities.MapScreens.DETAIL;
import static it.samira.mylib.activities.MapScreens.DIRECTIONS;
import static it.samira.mylib.activities.MapScreens.map;
import static it.samira.mylib.activities.MapScreens.markerAt;
import static it.samira.mylib.activities.MapScreens.press;
import static it.samira.mylib.activities.MapScreens.tapInfoWindow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The POI map (AMapv2) and the favourites map (AMapv2pref) on the sample content. */
@RunWith(RobolectricTestRunner.class)
public class AMapv2Test {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Profile.init(app);
		ContentFixture.resetDatabase();
		ContentFixture.download(app);
	}

	private <T extends android.support.v4.app.FragmentActivity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		ContentFixture.settle();
		return activity;
	}

	@Test
	public void poiMapShowsEveryLocatedPoiAndItsInfoWindowLeadsToTheDetail() {
		// from the home's map button
		AHome home = Robolectric.buildActivity(AHome.class).setup().get();
		home.findViewById(R.id.map).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(AMapv2.class.getName(), started.getComponent().getClassName());
		AMapv2 screen = open(AMapv2.class, started);
		GoogleMap map = map(screen);

		// three located POIs (the tourist office has no position), the museum's park, restaurant and shop
		assertEquals(6, map.getMarkers().size());
		MapScreens.assertFitsAll(map);

		Marker museo = markerAt(map, 45.65, 13.77);
		map.clickMarker(museo);
		TextView title = (TextView) map.getInfoWindowView().findViewById(R.id.balloon_item_title);
		TextView snippet = (TextView) map.getInfoWindowView().findViewById(R.id.balloon_item_snippet);
		assertEquals("Museo Civico", title.getText().toString());
		assertEquals("Piazza Grande 1", snippet.getText().toString());

		AlertDialog dialog = tapInfoWindow(map, museo);
		assertEquals("Museo Civico", shadowOf(dialog).getTitle().toString());
		press(dialog, DETAIL);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(AFDettaglioPoi.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("poi", -1));

		press(tapInfoWindow(map, museo), DIRECTIONS);
		Intent directions = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		assertEquals("http://maps.google.com/maps?daddr=45.65,13.77", directions.getDataString());
	}

	@Test
	public void shopRestaurantAndParkMarkersOfferWhatTheirTypeHas() {
		AMapv2 screen = open(AMapv2.class, new Intent(app, AMapv2.class));
		GoogleMap map = map(screen);

		// a park goes straight to directions, without a dialog
		ShadowAlertDialog.reset();
		map.clickMarker(markerAt(map, 45.652, 13.769));
		map.clickInfoWindow();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("http://maps.google.com/maps?daddr=45.652,13.769", shadowOf(screen).getNextStartedActivity().getDataString());

		// the shop's dialog opens the shop's detail with the shop and its place
		AlertDialog dialog = tapInfoWindow(map, markerAt(map, 45.651, 13.772));
		assertEquals("Bottega del Vetro", shadowOf(dialog).getTitle().toString());
		press(dialog, DETAIL);
		Intent shop = shadowOf(screen).getNextStartedActivity();
		assertEquals(ADettaglioBottega.class.getName(), shop.getComponent().getClassName());
		assertEquals(101, ((Bottega) shop.getSerializableExtra("bottega")).getUid());
		assertEquals("Via dei Vetrai 3", ((Localization) shop.getSerializableExtra("atl")).getVia());

		press(tapInfoWindow(map, markerAt(map, 45.649, 13.768)), DIRECTIONS);
		assertEquals("http://maps.google.com/maps?daddr=45.649,13.768", shadowOf(screen).getNextStartedActivity().getDataString());
	}

	@Test
	public void aRequestedPointIsZoomedAndTheOptionsButtonSwitchesToSatellite() {
		Intent intent = new Intent(app, AMapv2.class);
		intent.putExtra(AMapv2.AUTOMATIC_POINT_UID, 101);
		intent.putExtra(AMapv2.AUTOMATIC_POINT_TYPE, AMapv2.AUTOMATIC_POINT_TYPE_BOTTEGA);
		AMapv2 screen = open(AMapv2.class, intent);
		GoogleMap map = map(screen);

		assertEquals(18f, map.getCameraPosition().zoom, 0);
		assertEquals(45.651, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(13.772, map.getCameraPosition().target.longitude, 1e-9);

		screen.findViewById(R.id.options_img_button).performClick();
		shadowOf(screen).clickMenuItem(R.id.map_switcher_hybrid);
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
	}

	@Test
	public void theUpdateBroadcastRefreshesTheMarkers() throws Exception {
		AMapv2 screen = open(AMapv2.class, new Intent(app, AMapv2.class));
		assertEquals(6, map(screen).getMarkers().size());

		// the server now has only the park (which has no museum around it any more)
		File data = Files.createTempDirectory("content").toFile();
		Files.copy(new File(ContentFixture.SAMPLE, "eventi.json").toPath(), new File(data, "eventi.json").toPath());
		File schede = new File(data, "schede.json");
		Files.write(schede.toPath(), ("{\"schede\":[{\"uid\":2,\"nome\":\"Parco\",\"contatto\":{\"indirizzo\":\"Via del Castello 5\",\"lat\":45.66,\"lon\":13.78}}],"
				+ "\"percorsi\":[]}").getBytes("UTF-8"));
		schede.setLastModified(System.currentTimeMillis() + 60000);
		ContentFixture.serve(data);
		ContentFixture.update(app);

		assertEquals(1, map(screen).getMarkers().size());
		markerAt(map(screen), 45.66, 13.78);
	}

	@Test
	public void favouritesMapShowsOnlyTheFavouritePois() {
		// the POI list shows favourites; the park's detail marks it favourite and opens the map
		app.getSharedPreferences(APrefs.SHOW_PREFER, 0).edit().putInt(APrefs.SHOW_PREFER, 1).commit();
		AFDettaglioPoi detail = open(AFDettaglioPoi.class, new Intent(app, AFDettaglioPoi.class).putExtra("poi", 2));
		detail.findViewById(R.id.star).performClick();
		detail.findViewById(R.id.toMapButtonPoi).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(AMapv2pref.class.getName(), intent.getComponent().getClassName());
		AMapv2pref screen = open(AMapv2pref.class, intent);
		GoogleMap map = map(screen);

		assertEquals(1, map.getMarkers().size());
		assertEquals(18f, map.getCameraPosition().zoom, 0);
		AlertDialog dialog = tapInfoWindow(map, markerAt(map, 45.66, 13.78));
		assertEquals("Parco del Castello", shadowOf(dialog).getTitle().toString());
		press(dialog, DETAIL);
		Intent back = shadowOf(screen).getNextStartedActivity();
		assertEquals(AFDettaglioPoi.class.getName(), back.getComponent().getClassName());
		assertEquals(2, back.getIntExtra("poi", -1));
	}
}
