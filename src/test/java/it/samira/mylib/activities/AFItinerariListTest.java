/*
 * Checks the itinerary list and its detail on content served by ContentFixture. The list test
 * writes a copy of the sample's schede.json, with two added itineraries, to a temporary folder,
 * serves it and runs an update. It then checks sections, search, favourites and the reload on the
 * update broadcast. rows flattens the list adapter into names with section headers in brackets,
 * and settle waits for list filters that publish from another thread. The detail test follows one
 * itinerary's text, gallery, POIs, favourite star and map, then opens the detail as an activity of
 * its own.
 */
package it.samira.mylib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.samira.mylib.ContentFixture;
import it.samira.mylib.R;
import it.samira.mylib.bean.Itinerari;
import it.samira.mylib.fragments.FListItinerari;
import it.samira.mylib.fragments.FrItinerariDetail;
import it.samira.mylib.picGallery.PictureGalleryActivity;
import it.samira.mylib.protocol.ListHelper;
import it.samira.mylib.protocol.SamiraDataSource;

/** Itineraries downloaded from the content server: the list (sections, search, favourites) and the detail. */
@RunWith(RobolectricTestRunner.class)
public class AFItinerariListTest {
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ContentFixture.reset();
	}

	static List<String> rows(AFItinerariList a) {
		// Reads the adapter of the FListItinerari fragment, so rows reflect whatever filter or tab
		// is current.
		ListAdapter ad = ((FListItinerari) a.getSupportFragmentManager().findFragmentById(R.id.listit)).getListAdapter();
		List<String> r = new ArrayList<>();
		for (int i = 0; i < ad.getCount(); i++) {
			Object o = ad.getItem(i);
			// Any item that is not an Itinerari is a section header and shows as its text in
			// brackets, e.g. [A piedi].
			r.add(o instanceof Itinerari ? ((Itinerari) o).nome : "[" + o + "]");
		}
		return r;
	}

	/** Lets the list filters, which run on their own thread, publish. */
	static void settle() throws InterruptedException {
		// Ten rounds of a 30 ms sleep and a main-looper idle, about 300 ms in all; a filter result
		// published later than that is missed and the assertion fails.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void listInSectionsWithSearchFavouritesAndUpdate() throws Exception {
		// the sample's walk plus two more itineraries, served by the content server
		JSONObject schede = new JSONObject(new String(Files.readAllBytes(new File(ContentFixture.SAMPLE, "schede.json").toPath()), "UTF-8"));
		schede.getJSONArray("percorsi")
				.put(new JSONObject("{uid:51,nome:'Centro storico',tipologia:'A piedi',order:0,ds:'Piazze e chiese',poi:[1]}"))
				.put(new JSONObject("{uid:52,nome:'Pineta',tipologia:'In bicicletta',order:1,ds:'Fino al mare',poi:[2]}"));
		File data = Files.createTempDirectory("iti").toFile();
		Files.write(new File(data, "schede.json").toPath(), schede.toString().getBytes("UTF-8"));
		// The update runs only after serve, so it reads the extended file.
		ContentFixture.serve(data);
		ContentFixture.update(app);

		// from the home's itinerari button: sections by type in alphabetical order, each by order then name
		AFItinerariList a = Robolectric.buildActivity(AFItinerariList.class).setup().get();
		assertEquals(Arrays.asList("[A piedi]", "Centro storico", "Passeggiata storica", "[In bicicletta]", "Pineta"), rows(a));
		// the first, without a short text, shows beside the list with no read-more; the next one offers it
		settle();
		assertEquals(View.GONE, a.findViewById(R.id.leggi_tutto).getVisibility());
		((FrItinerariDetail) a.getSupportFragmentManager().findFragmentById(R.id.fragment_detailpane)).showItinerariDetail(50);
		assertEquals(View.VISIBLE, a.findViewById(R.id.leggi_tutto).getVisibility());

		// the search looks in names and descriptions
		EditText search = (EditText) a.findViewById(R.id.search_field);
		// Upper case still finds the walk whose description mentions the golfo, so matching
		// ignores case.
		search.setText("GOLFO");
		settle();
		assertEquals(Arrays.asList("[A piedi]", "Passeggiata storica"), rows(a));
		search.setText("nessuno");
		settle();
		// With no match the headers disappear too: zero rows, not two empty sections.
		assertEquals(0, rows(a).size());
		a.findViewById(R.id.clean_search_button).performClick();
		settle();
		assertEquals(5, rows(a).size());

		// a row's star makes Pineta a favourite; the favourites tab shows only it
		ListView list = (ListView) a.findViewById(android.R.id.list);
		// Row 4 is Pineta: a header, two walks, a second header, then it.
		list.getAdapter().getView(4, null, list).findViewById(R.id.starView).performClick();
		assertTrue(ListHelper.getItinerariDetail(52, app).preferito);
		a.findViewById(R.id.it_prefer).performClick();
		settle();
		assertEquals(Arrays.asList("[In bicicletta]", "Pineta"), rows(a));
		// Back to the full list before the next check.
		a.findViewById(R.id.it_list).performClick();
		settle();

		// the update broadcast reloads the list; an itinerary without a type goes under the generic label
		ListHelper.createOrUpdate(new Itinerari().populate(new JSONObject("{uid:53,nome:'Lungomare',tipologia:'',ds:'x'}")), app);
		app.sendBroadcast(new Intent(SamiraDataSource.SAMIRA_UPDATE_INTENT));
		// Idles the main looper so the broadcast is delivered and the reload runs before rows are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// Rows 5 and 6 are the new generic header and Lungomare, after the five rows already
		// there.
		assertEquals(Arrays.asList("[" + app.getString(R.string.itinerari_label) + "]", "Lungomare"), rows(a).subList(5, 7));
	}

	@Test
	public void detailWithItsPoisInOrderFavouriteGalleryAndMap() throws Exception {
		ContentFixture.download(app);
		AFItinerariList a = Robolectric.buildActivity(AFItinerariList.class).setup().get();
		ListView list = (ListView) a.findViewById(android.R.id.list);
		// Row 1 is the sample walk, under its header at row 0.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		settle();
		assertEquals("Passeggiata storica", text(a, R.id.titolo));
		assertEquals("Dal museo al castello", text(a, R.id.ds_breve));
		a.findViewById(R.id.leggi_tutto).performClick();
		// Read-more swaps the short text for the full description in the same view.
		assertEquals("Un percorso a piedi dal centro storico al castello, con vista sul golfo.", text(a, R.id.ds_breve));

		((ViewGroup) a.findViewById(R.id.lista_galleria_immagini)).getChildAt(0).performClick();
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(PictureGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(Arrays.asList("http://localhost:8765/app_herman/images/percorso.png"),
				gallery.getStringArrayListExtra("com.example.testpictures.picsGallery.PICSLIST"));
		// The only picture, so the gallery starts at index 0.
		assertEquals(0, gallery.getIntExtra("com.example.testpictures.picsGallery.CURIMG", -1));

		// its POIs in the itinerary's order, each opening its detail
		ListView pois = (ListView) a.findViewById(R.id.list_poi);
		assertEquals(2, pois.getAdapter().getCount());
		// Row i must open POI i + 1, so the list keeps the itinerary's POI order (1, then 2).
		for (int i = 0; i < 2; i++) {
			View row = pois.getAdapter().getView(i, null, pois);
			assertEquals(i == 0 ? "Museo Civico" : "Parco del Castello", ((TextView) row).getText().toString());
			pois.performItemClick(row, i, i);
			Intent poi = shadowOf(a).getNextStartedActivity();
			assertEquals(AFDettaglioPoi.class.getName(), poi.getComponent().getClassName());
			assertEquals(i + 1, poi.getIntExtra("poi", 0));
		}

		a.findViewById(R.id.star).performClick();
		assertTrue(ListHelper.getItinerariDetail(50, app).preferito);
		// A second click clears the flag, so the star toggles.
		a.findViewById(R.id.star).performClick();
		assertFalse(ListHelper.getItinerariDetail(50, app).preferito);

		a.findViewById(R.id.map_button).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(AMapv2Iti.class.getName(), map.getComponent().getClassName());
		assertEquals("http://localhost:8765/app_herman/kml/passeggiata.kml", map.getStringExtra("kml"));
		// The map receives the itinerary's KML route and its POI uids in order.
		assertEquals(Arrays.asList(1, 2), map.getIntegerArrayListExtra("listapoi"));

		// the detail alone, with its close button
		AFDettaglioItinerari alone = Robolectric.buildActivity(AFDettaglioItinerari.class,
				new Intent(app, AFDettaglioItinerari.class).putExtra("it", 50)).setup().get();
		assertEquals("Passeggiata storica", text(alone, R.id.titolo));
		// The close button must finish the standalone detail.
		alone.findViewById(R.id.close).performClick();
		assertTrue(alone.isFinishing());
	}
}
