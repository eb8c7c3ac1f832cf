/*
 * Checks the itinerary map opened from the detail of itinerary 50: a marker for each of its POIs
 * and the polyline read from its KML. setUp copies the sample content into a new temporary folder,
 * serves that copy and updates the app from it, so a test may rewrite or delete the KML without
 * touching SAMPLE. open() taps the detail's map button, builds AMapv2Iti from the intent it
 * started, and settles ContentFixture after each screen so background loading ends before the
 * asserts.
 */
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

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import it.samira.mylib.ContentFixture;
import it.samira.mylib.R;
import it.samira.mylib.control.Profile;

import static it.samira.mylib.activities.MapScreens.map;
import static it.samira.mylib.activities.MapScreens.markerAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The itinerary map (AMapv2Iti): the itinerary's POIs and its KML route from the content server. */
@RunWith(RobolectricTestRunner.class)
public class AMapv2ItiTest {

	private Application app;
	private File kmlFolder;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Profile.init(app);
		ContentFixture.reset();
		// the sample content in a folder of its own, whose KML a test may take away
		final Path data = Files.createTempDirectory("content");
		final Path sample = ContentFixture.SAMPLE.toPath();
		// walkFileTree calls preVisitDirectory for a folder before visitFile for its files, so
		// each target folder exists when its files are copied.
		Files.walkFileTree(sample, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
				Files.createDirectories(data.resolve(sample.relativize(dir).toString()));
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				// Files.copy fails on an existing target; the folder is new, so nothing is there
				// yet.
				Files.copy(file, data.resolve(sample.relativize(file).toString()));
				return FileVisitResult.CONTINUE;
			}
		});
		kmlFolder = data.resolve("kml").toFile();
		ContentFixture.serve(data.toFile());
		ContentFixture.update(app);
	}

	/** The itinerary's detail, its map button, and the map it starts. */
	private AMapv2Iti open() {
		AFDettaglioItinerari detail = Robolectric.buildActivity(AFDettaglioItinerari.class,
				new Intent(app, AFDettaglioItinerari.class).putExtra("it", 50)).setup().get();
		// The detail screen is settled before its button is tapped.
		ContentFixture.settle();
		detail.findViewById(R.id.map_button).performClick();
		Intent started = shadowOf(detail).getNextStartedActivity();
		assertEquals(AMapv2Iti.class.getName(), started.getComponent().getClassName());
		AMapv2Iti screen = Robolectric.buildActivity(AMapv2Iti.class, started).setup().get();
		ContentFixture.settle();
		return screen;
	}

	@Test
	public void itineraryMapShowsItsPoisAndItsRoute() {
		AMapv2Iti screen = open();
		GoogleMap map = map(screen);

		assertEquals(2, map.getMarkers().size());
		assertEquals(1, map.getPolylines().size());
		Polyline route = map.getPolylines().get(0);
		assertTrue(route.getPoints().size() > 1);
		// The route's first point is 45.65,13.77, within 0.001 degrees.
		assertEquals(45.65, route.getPoints().get(0).latitude, 1e-3);
		assertEquals(13.77, route.getPoints().get(0).longitude, 1e-3);

		// The marker at 45.66,13.78 is POI 2; the DETAIL button of its info-window dialog opens
		// that POI's detail.
		MapScreens.press(MapScreens.tapInfoWindow(map, markerAt(map, 45.66, 13.78)), MapScreens.DETAIL);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(AFDettaglioPoi.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("poi", -1));
	}

	@Test
	public void aRouteWithOnePointALineKeepsEveryPoint() throws Exception {
		File kml = new File(kmlFolder, "passeggiata.kml");
		String text = new String(Files.readAllBytes(kml.toPath()), "UTF-8");
		// Replacing ",0 " with a newline and indentation puts each coordinate triple on a line of
		// its own; the route must still have all four points, the last at 45.66.
		Files.write(kml.toPath(), text.replace(",0 ", ",0\n          ").getBytes("UTF-8"));
		Polyline route = map(open()).getPolylines().get(0);

		assertEquals(4, route.getPoints().size());
		assertEquals(45.66, route.getPoints().get(3).latitude, 1e-3);
	}

	@Test
	public void aMissingKmlLeavesTheMarkersWithoutARoute() {
		// With the KML gone, both POI markers are still drawn, and the map has no polyline.
		new File(kmlFolder, "passeggiata.kml").delete();
		GoogleMap map = map(open());

		assertEquals(2, map.getMarkers().size());
		assertEquals(0, map.getPolylines().size());
	}
}
