package it.samira.mylib.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import it.samira.mylib.ContentFixture;
import it.samira.mylib.R;
import it.samira.mylib.control.Profile;

import static it.samira.mylib.activities.MapScreens.map;
import static it.samira.mylib.activities.MapScreens.markerAt;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The news map (AMapv2News): a marker for each listed event with a place. */
@RunWith(RobolectricTestRunner.class)
public class AMapv2NewsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Profile.init(app);
		ContentFixture.resetDatabase();
		// the sample events, with a place for the exhibition (the past concert has one too)
		File data = Files.createTempDirectory("content").toFile();
		Files.copy(new File(ContentFixture.SAMPLE, "schede.json").toPath(), new File(data, "schede.json").toPath());
		String eventi = new String(Files.readAllBytes(new File(ContentFixture.SAMPLE, "eventi.json").toPath()), "UTF-8");
		eventi = eventi.replaceFirst("\"indirizzo\": \"Piazza Grande 1\",", "\"indirizzo\": \"Piazza Grande 1\", \"lat\": 45.65, \"lon\": 13.77,");
		Files.write(new File(data, "eventi.json").toPath(), eventi.getBytes("UTF-8"));
		ContentFixture.serve(data);
		ContentFixture.update(app);
	}

	/** Taps the map button of the given screen and opens the map it starts. */
	private AMapv2News open(android.app.Activity from, int button) {
		from.findViewById(button).performClick();
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(AMapv2News.class.getName(), started.getComponent().getClassName());
		AMapv2News screen = Robolectric.buildActivity(AMapv2News.class, started).setup().get();
		ContentFixture.settle();
		return screen;
	}

	@Test
	public void allEventsMapShowsTheListedEventsWithAPlaceAndOpensTheirDetail() {
		AMapv2News screen = open(Robolectric.buildActivity(AFNewsList.class).setup().get(), R.id.mappa);
		GoogleMap map = map(screen);

		// the past concert is not listed, the office hours have no place
		assertEquals(1, map.getMarkers().size());
		AlertDialog dialog = MapScreens.tapInfoWindow(map, markerAt(map, 45.65, 13.77));
		TextView title = (TextView) map.getInfoWindowView().findViewById(R.id.balloon_item_title);
		assertEquals("Mostra di primavera", title.getText().toString());
		assertEquals("Mostra di primavera", shadowOf(dialog).getTitle().toString());

		MapScreens.press(dialog, MapScreens.DETAIL);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(AFDettaglioNews.class.getName(), detail.getComponent().getClassName());
		assertEquals(900, detail.getIntExtra("news", -1));
	}

	@Test
	public void oneEventsMapZoomsOnIt() {
		AFDettaglioNews detail = Robolectric.buildActivity(AFDettaglioNews.class, new Intent(app, AFDettaglioNews.class).putExtra("news", 900)).setup().get();
		ContentFixture.settle();
		AMapv2News screen = open(detail, R.id.mappanews);
		GoogleMap map = map(screen);

		assertEquals(1, map.getMarkers().size());
		assertEquals(18f, map.getCameraPosition().zoom, 0);
		assertEquals(45.65, map.getCameraPosition().target.latitude, 1e-9);
	}
}
