/*
 * Checks the list of museums that have a game, both reached from AGiochi and started directly,
 * through the order of its poiList. setUp clears the shared game state before each test. store()
 * builds a POI from JSON, with a contact position only when a latitude is given and a game only
 * when asked, and saves it with ListHelper.
 */
package it.samira.mylib.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import it.samira.mylib.ContentFixture;
import it.samira.mylib.GiochiTestUtil;
import it.samira.mylib.bean.POI;
import it.samira.mylib.herman.R;
import it.samira.mylib.herman.activities.AGiochi;
import it.samira.mylib.protocol.ListHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The museum quiz list (AListaMuseiGioco): POIs that have a game, nearest first. */
@RunWith(RobolectricTestRunner.class)
public class AListaMuseiGiocoTest {

	private Context ctx;

	@Before
	public void setUp() throws Exception {
		GiochiTestUtil.reset();
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void theDownloadedMuseumIsListedAndOpensItsQuiz() {
		// The sample content has one POI with a game, the Museo Civico.
		ContentFixture.download(ctx);
		AGiochi giochi = Robolectric.buildActivity(AGiochi.class).setup().get();
		giochi.findViewById(R.id.poi).performClick();
		Intent i = shadowOf(giochi).getNextStartedActivity();
		AListaMuseiGioco a = Robolectric.buildActivity(AListaMuseiGioco.class, i).setup().get();
		assertEquals(1, a.poiList.size());
		assertEquals("Museo Civico", a.poiList.get(0).nome);

		// Position 1 is the row that opens the only museum, and the quiz receives codicePoi 1.
		a.getListView().performItemClick(null, 1, 1);
		Intent quiz = shadowOf(a).getNextStartedActivity();
		assertEquals(AGiocoDomande.class.getName(), quiz.getComponent().getClassName());
		assertEquals(1, quiz.getIntExtra("codicePoi", 0));
	}

	private void store(int uid, String nome, Double lat, boolean gioco) throws Exception {
		JSONObject j = new JSONObject().put("uid", uid).put("nome", nome);
		// Longitude is always 13.0, so distances from the device differ only by latitude.
		if (lat != null)
			j.put("contatto", new JSONObject().put("lat", lat).put("lon", 13.0));
		if (gioco)
			j.put("gioco", new JSONObject().put("titolo", "Gioco " + uid));
		ListHelper.createOrUpdate(new POI().populate(j), ctx);
	}

	@Test
	public void onlyPoisWithAGameNearestFirstThenByName() throws Exception {
		store(11, "Lontano", 46.0, true);
		store(12, "Vicino", 45.01, true);
		store(13, "B senza posizione", null, true);
		store(14, "A senza posizione", null, true);
		// This POI stands exactly at the device's place but has no game, so it must be left out.
		store(15, "Senza gioco", 45.0, false);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(45.0);
		here.setLongitude(13.0);
		// The device is at 45.0,13.0: Vicino is 0.01° north (about 1.1 km) and Lontano 1° (about
		// 111 km); the two without a position come last, sorted by name although B was stored
		// first.
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		AListaMuseiGioco a = Robolectric.buildActivity(AListaMuseiGioco.class).setup().get();
		StringBuilder names = new StringBuilder();
		for (POI p : a.poiList)
			names.append(p.nome).append(';');
		assertEquals("Vicino;Lontano;A senza posizione;B senza posizione;", names.toString());
	}
}
