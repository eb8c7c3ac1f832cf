/*
 * Robolectric tests of downloading and updating the content from a local ContentServer, which
 * records each request it serves. Unlike the other tests, setUp downloads nothing, so every test
 * starts with no content. The tests drive the first-run question on the launcher and then full,
 * unchanged and partial replies, checking the stored POIs, itineraries, events and images, the
 * update broadcast, and the warning activity that appears when the server fails. The last test
 * checks that POI and Itinerari dates keep their afternoon hours through a round trip.
 */
package it.samira.mylib.protocol;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import contentserver.ContentServer;
import it.samira.mylib.ContentFixture;
import it.samira.mylib.R;
import it.samira.mylib.activities.ATranslucentActivity;
import it.samira.mylib.bean.Evento;
import it.samira.mylib.bean.Itinerari;
import it.samira.mylib.bean.POI;
import it.samira.mylib.control.Profile;
import it.samira.mylib.herman.activities.AHomeTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloading and updating the content from the content server stand-in, as the app does. */
@RunWith(RobolectricTestRunner.class)
public class SamiraDataSourceTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Profile.init(app);
		ContentFixture.reset();
	}


	private static List<Integer> uids(List<POI> pois) {
		List<Integer> uids = new ArrayList<Integer>();
		for (POI p : pois)
			uids.add(p.uid);
		return uids;
	}

	@Test
	public void firstRunAsksNoDownloadsNothingYesDownloadsAndLaterStartsUpdateAtOnce() throws Exception {
		ContentServer server = ContentFixture.serve();
		// Counts the "schede" requests made so far, so that declining the first-run question can
		// be shown to add none.
		int asked = server.requests("schede").size();
		AHomeTest.openHome(null);
		// With no content stored, opening the launcher asks with the warning message before it
		// downloads anything.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.warning), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ContentFixture.settle();
		assertEquals(asked, server.requests("schede").size());
		assertTrue(SamiraDataSource.isEmpty(app));

		// The second open is answered yes, which downloads the 4 POIs and shows the scarico toast.
		AHomeTest.openHome(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ContentFixture.settle();
		assertEquals(app.getString(R.string.scarico), ShadowToast.getTextOfLatestToast());
		assertEquals(4, SamiraDataSource.getPOIList(app).size());

		// ShadowDialog is reset so that a null latest dialog proves the third open asked nothing,
		// and the single extra "schede" request shows the update started at once.
		ShadowDialog.reset();
		asked = server.requests("schede").size();
		AHomeTest.openHome(null);
		assertNull("no question once there is content", ShadowDialog.getLatestDialog());
		assertEquals(asked + 1, server.requests("schede").size());
	}

	@Test
	public void firstDownloadStoresContentImagesAndBroadcasts() throws Exception {
		ContentServer server = ContentFixture.serve();
		ContentFixture.download(app);

		assertEquals(4, SamiraDataSource.getPOIList(app).size());
		List<Itinerari> itinerari = SamiraDataSource.getItinerariList(app);
		assertEquals(1, itinerari.size());
		List<Evento> eventi = SamiraDataSource.getEventiList(app);
		List<Integer> eventUids = new ArrayList<Integer>();
		for (Evento e : eventi)
			eventUids.add(e.uid);
		assertTrue(eventUids.contains(900) && eventUids.contains(901));
		// Event 902 is not listed, because its publication has ended.
		assertFalse("past its publication end", eventUids.contains(902));

		POI museo = SamiraDataSource.getPOIDetail(1, app);
		// The first image of POI 1 has been stored on disk, at the same file that ImageHandler
		// resolves for a TIPO_POI image.
		String path = SamiraDataSource.getImagePath(app, museo.immagini.get(0).url);
		assertNotNull(path);
		assertTrue(new File(path).length() > 0);
		assertEquals(path, ImageHandler.getImageFile(app, SamiraDataSource.TIPO_POI, museo.immagini.get(0).url).getAbsolutePath());

		boolean broadcast = false;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			broadcast |= SamiraDataSource.SAMIRA_UPDATE_INTENT.equals(i.getAction());
		assertTrue(broadcast);

		// the asset that would stand in for the server is not shipped, so the server answered
		assertFalse(java.util.Arrays.asList(app.getAssets().list("")).contains(Profile.getNomeJsonTest()));
		// The last "schede" request names the app as "her" and carries both the "lan" and the "lc"
		// parameters.
		Map<String, String> schede = server.requests("schede").get(server.requests("schede").size() - 1);
		assertEquals("her", schede.get("app"));
		assertNotNull(schede.get("lan"));
		assertNotNull(schede.get("lc"));
	}

	@Test
	public void notModifiedKeepsTheDataAndNewDataReplacesIt() throws Exception {
		File data = Files.createTempDirectory("content").toFile();
		Files.copy(new File(ContentFixture.SAMPLE, "eventi.json").toPath(), new File(data, "eventi.json").toPath());
		File schede = new File(data, "schede.json");
		String missing = "http://localhost:8765/app_herman/images/nessuna.png";
		// A small hand-written reply: POI 1 with an image URL that the server cannot find, POI 2
		// without images, and itinerary 7.
		Files.write(schede.toPath(), ("{\"schede\":[{\"uid\":1,\"nome\":\"Uno\",\"immagini\":[{\"url\":\"" + missing + "\",\"thumb\":\"" + missing + "\"}]},"
				+ "{\"uid\":2,\"nome\":\"Due\"}],\"percorsi\":[{\"uid\":7,\"nome\":\"P\"}]}").getBytes("UTF-8"));
		// Dating the file one minute back lets the date the app stores match the file on the
		// second request, so that reply is 304.
		schede.setLastModified(System.currentTimeMillis() - 60000);
		ContentServer server = ContentFixture.serve(data);
		ContentFixture.update(app);
		assertEquals(2, SamiraDataSource.getPOIList(app).size());
		assertNull("a 404 is no image", SamiraDataSource.getImagePath(app, missing));

		ContentFixture.update(app);
		List<Map<String, String>> calls = server.requests("schede");
		// The second call sends the stored date back as If-Modified-Since, and the 304 leaves both
		// POIs in place.
		assertNotNull("the stored date goes back", calls.get(1).get("If-Modified-Since"));
		assertEquals("304 keeps the data", 2, SamiraDataSource.getPOIList(app).size());

		// a full reply without POI 2 deletes it; POI 1 is replaced
		Files.write(schede.toPath(), "{\"schede\":[{\"uid\":1,\"nome\":\"Uno nuovo\"}],\"percorsi\":[{\"uid\":7,\"nome\":\"P\"}]}".getBytes("UTF-8"));
		ContentFixture.update(app);
		assertEquals(java.util.Collections.singletonList(1), uids(SamiraDataSource.getPOIList(app)));
		assertEquals("Uno nuovo", SamiraDataSource.getPOIDetail(1, app).nome);

		// a partial reply deletes only what it lists as cancelled
		Files.write(schede.toPath(), ("{\"aggiornamento\":true,\"schede\":[{\"uid\":3,\"nome\":\"Tre\"}],\"percorsi\":[],"
				+ "\"schede_cancellate\":[1],\"percorsi_cancellati\":[7]}").getBytes("UTF-8"));
		// This write lands within the same second as the previous one, so the file is dated a
		// minute ahead to be newer than the stored date and be served in full.
		schede.setLastModified(System.currentTimeMillis() + 60000);
		ContentFixture.update(app);
		// The partial reply adds POI 3 and removes POI 1 and itinerary 7, which leaves [3] and no
		// itineraries.
		assertEquals(java.util.Collections.singletonList(3), uids(SamiraDataSource.getPOIList(app)));
		assertTrue(SamiraDataSource.getItinerariList(app).isEmpty());
	}

	@Test
	public void unreachableServerShowsTheWarningThatClosesByItself() {
		// With the server stopped, the update fails and starts ATranslucentActivity to show the
		// warning.
		ContentFixture.stop();
		ContentFixture.update(app);
		Intent warning = shadowOf(app).getNextStartedActivity();
		assertEquals(ATranslucentActivity.class.getName(), warning.getComponent().getClassName());

		ActivityController<ATranslucentActivity> c = Robolectric.buildActivity(ATranslucentActivity.class, warning).setup();
		assertEquals(app.getString(R.string.server_access_error), textOf(c.get()));
		// The warning registers itself in shownActivities, finishes by itself within 20 seconds of
		// idling, and leaves the list when destroyed.
		assertEquals(1, ATranslucentActivity.shownActivities.size());
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		assertTrue(c.get().isFinishing());
		c.destroy();
		assertTrue(ATranslucentActivity.shownActivities.isEmpty());
	}

	@Test
	public void errorStatusShowsTheWarningToo() throws Exception {
		// An empty directory has no schede.json, and the error status of that reply starts the
		// same warning.
		ContentFixture.serve(Files.createTempDirectory("content").toFile());
		ContentFixture.update(app);
		assertEquals(ATranslucentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void datesKeepTheirAfternoonHours() {
		// A round trip keeps 15:30 as 15:30, and 12:30 parses to hour 12.
		assertEquals("01/04/2030 15:30:00", POI.date2string(POI.str2date("01/04/2030 15:30:00")));
		assertEquals(12, POI.str2date("01/04/2030 12:30:00").getHours());
		assertEquals("01/04/2030 15:30:00", Itinerari.date2string(Itinerari.str2date("01/04/2030 15:30:00")));
	}

	/**
	 * The warning text is read from the first child of the content view.
	 */
	private static String textOf(ATranslucentActivity a) {
		android.view.ViewGroup content = a.findViewById(android.R.id.content);
		return ((TextView) content.getChildAt(0)).getText().toString();
	}
}
