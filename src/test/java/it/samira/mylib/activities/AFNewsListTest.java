/*
 * Tests the news list screen against events that a local content server serves and the app then
 * downloads. Each test queues event JSON with evento, then calls download once to write and serve
 * the files and run the app's update. Only then does it open AFNewsList and read rows, the detail
 * title or the server's recorded requests. Dates are built relative to now by d, so publication
 * windows and sort order come out the same on any day. setUp initialises the profile and resets
 * the fixture before each test.
 */
package it.samira.mylib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import contentserver.ContentServer;
import it.samira.mylib.ContentFixture;
import it.samira.mylib.R;
import it.samira.mylib.bean.Evento;
import it.samira.mylib.control.Profile;
import it.samira.mylib.fragments.FListNews;
import it.samira.mylib.protocol.ListHelper;
import it.samira.mylib.protocol.SamiraDataSource;

/** News list (AFNewsList, FListNews, NewsAdapter) on events downloaded from the content server. */
@RunWith(RobolectricTestRunner.class)
public class AFNewsListTest {
	/**
	 * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000. Because it is a long, days * DAY in
	 * d is computed as a long.
	 */
	static final long DAY = 24L * 3600 * 1000;
	Application app;
	/**
	 * JUnit 4 makes a new instance for each test method, so every test starts with an empty array
	 * that evento fills and download serves.
	 */
	JSONArray eventi = new JSONArray();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Profile.init(app);
		ContentFixture.reset();
	}

	/**
	 * The literal 10:00:00 in the pattern holds no pattern letters, so every date lands at ten in
	 * the morning. For example, d(-7) is a week ago at 10:00 and d(3) is three days ahead at
	 * 10:00.
	 */
	static String d(int days) {
		return new SimpleDateFormat("dd/MM/yyyy 10:00:00").format(new Date(System.currentTimeMillis() + days * DAY));
	}

	/** An event (start and end given) or, with ini null, a news item, published from last week to pubEnd. */
	void evento(int uid, String titolo, String tipo, String ds, Integer ini, Integer fine, int pubEnd) throws Exception {
		// Every item gets a publication start a week back and its own publication end, so pubEnd
		// -1 makes an item already expired.
		JSONObject j = new JSONObject().put("uid", uid).put("titolo", titolo).put("tipo", tipo).put("ds", ds)
				.put("luogo", "Piazza Grande").put("dt_pubbl_ini", d(-7)).put("dt_pubbl_fine", d(pubEnd));
		// Only events get start and end dates. With fine null the put gets a null value, which
		// org.json treats as removing the key, so the stored event has no dt_fine at all.
		if (ini != null)
			j.put("dt_ini", d(ini)).put("dt_fine", fine == null ? null : d(fine));
		eventi.put(j);
	}

	/** Serves the events written so far and lets the app download them. */
	ContentServer download() throws Exception {
		// A fresh temporary directory per call keeps one test's served files apart from another's.
		File data = Files.createTempDirectory("news").toFile();
		// An empty cards file with no routes, so the update brings only the events.
		Files.write(new File(data, "schede.json").toPath(), "{\"schede\":[],\"percorsi\":[]}".getBytes("UTF-8"));
		Files.write(new File(data, "eventi.json").toPath(),
				new JSONObject().put("codice_risposta", "OK").put("eventi", eventi).toString().getBytes("UTF-8"));
		// The returned server lets the first test count the read notifications it received.
		ContentServer server = ContentFixture.serve(data);
		ContentFixture.update(app);
		return server;
	}

	static ListView list(AFNewsList a) {
		// The list lives in the FListNews fragment with id listnews, not in the activity's own
		// layout.
		return (ListView) ((FListNews) a.getSupportFragmentManager().findFragmentById(R.id.listnews)).getListView();
	}

	/**
	 * Events become their title and any other item, a section header, becomes its text in
	 * brackets. For example, the events header reads as "[" plus the bt_eventi string plus "]".
	 */
	static List<String> rows(AFNewsList a) {
		ListAdapter ad = list(a).getAdapter();
		List<String> r = new ArrayList<>();
		for (int i = 0; i < ad.getCount(); i++) {
			Object o = ad.getItem(i);
			r.add(o instanceof Evento ? ((Evento) o).titolo : "[" + o + "]");
		}
		return r;
	}

	static String shownTitle(AFNewsList a) {
		return ((TextView) a.findViewById(R.id.titolo_news_dettaglio)).getText().toString();
	}

	@Test
	public void eventsAndNewsInTwoSectionsThePastOneHiddenTheReadOneMarked() throws Exception {
		// Concerto has started (two days ago, ends in three), Mostra starts in five days, and
		// Festa's publication ended yesterday. The news items' texts "b orari" and "a biglietti"
		// make Biglietti sort before Orari even though Orari has the lower uid.
		evento(1, "Concerto in piazza", "Musica", "musica", -2, 3, 10);
		evento(2, "Mostra di mosaici", "Mostre", "mosaici", 5, 20, 30);
		evento(3, "Festa passata", "Musica", "festa", -20, -10, -1);	// past its publication end
		evento(4, "Orari estivi", "News", "b orari", null, null, 30);
		evento(5, "Biglietti ridotti", "News", "a biglietti", null, null, 30);
		ContentServer server = download();
		// The token is stored before the activity opens, so the read notification sent on opening
		// carries it as parameter t.
		ListHelper.setImpostazione("GCM_TOKEN", "tok-7", app);

		AFNewsList a = Robolectric.buildActivity(AFNewsList.class).setup().get();
		// events first, exhibitions before music for this profile; news sorted by their text
		assertEquals(Arrays.asList("[" + app.getString(R.string.bt_eventi) + "]", "Mostra di mosaici", "Concerto in piazza",
				"[" + app.getString(R.string.bt_news) + "]", "Biglietti ridotti", "Orari estivi"), rows(a));
		// With nothing visited yet, the first event row is the one shown in detail.
		assertEquals("Mostra di mosaici", shownTitle(a));
		// opening the list tells the server the news were read
		ContentFixture.settle();
		// Exactly one agg request is expected for one opening of the list.
		List<Map<String, String>> agg = server.requests("agg");
		assertEquals(1, agg.size());
		assertEquals("tok-7", agg.get(0).get("t"));

		// the map of all the news
		a.findViewById(R.id.mappa).performClick();
		assertEquals(AMapv2News.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// a tapped news item shows beside the list and is remembered as the read one
		ListView list = list(a);
		// Rows are 0 events header, 1 Mostra, 2 Concerto, 3 news header, 4 Biglietti, 5 Orari, so
		// position 5 is the news item with uid 4.
		list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
		assertEquals("Orari estivi", shownTitle(a));
		// The preference keeps the uid (4), not the list position (5).
		assertEquals(4, app.getSharedPreferences("MyPrefsFile", 0).getInt(APrefs.PREFS_NEWSVISITED, 0));
		// A new activity instance reads the stored uid and opens on the same item.
		AFNewsList again = Robolectric.buildActivity(AFNewsList.class).setup().get();
		assertEquals("Orari estivi", shownTitle(again));

		// the update broadcast reloads the list
		ListHelper.createOrUpdate(new Evento().populate(new JSONObject().put("uid", 6).put("titolo", "Teatro ragazzi")
				.put("tipo", "Teatro").put("ds", "t").put("dt_ini", d(1)).put("dt_fine", d(2)).put("dt_pubbl_fine", d(9))), app);
		app.sendBroadcast(new Intent(SamiraDataSource.SAMIRA_UPDATE_INTENT));
		// Broadcast receivers run on the main looper, so it must be drained before checking the
		// rows.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(rows(again).contains("Teatro ragazzi"));
	}

	@Test
	public void eventsAndNewsButtonsShowOneSectionEach() throws Exception {
		evento(1, "Concerto in piazza", "Musica", "musica", -2, 3, 10);
		evento(4, "Orari estivi", "News", "orari", null, null, 30);
		download();
		AFNewsList a = Robolectric.buildActivity(AFNewsList.class).setup().get();

		a.findViewById(R.id.news_eventi).performClick();
		assertEquals(Arrays.asList("[" + app.getString(R.string.bt_eventi) + "]", "Concerto in piazza"), rows(a));
		a.findViewById(R.id.news_news).performClick();
		assertEquals(Arrays.asList("[" + app.getString(R.string.bt_news) + "]", "Orari estivi"), rows(a));
	}

	@Test
	public void eventOrder() throws Exception {
		// CustomComparator is an inner class, so it needs an FListNews instance to create.
		FListNews.CustomComparator c = new FListNews().new CustomComparator();
		// Three music events: one started and ending in three days, one started and ending
		// tomorrow, and one starting in two days. There is also a future exhibition and a running
		// cinema event.
		Evento musicaOra = ev("Musica", -2, 3), musicaPresto = ev("Musica", -1, 1), musicaDopo = ev("Musica", 2, 4);
		Evento mostraDopo = ev("Mostre", 9, 10), cinema = ev("Cinema", -5, 5);
		List<Evento> l = new ArrayList<>(Arrays.asList(cinema, musicaDopo, musicaOra, mostraDopo, musicaPresto));
		// Traced order: the exhibition wins on category alone, even though it is future. Among
		// music, musicaPresto (ends +1) comes before musicaOra (ends +3), and musicaDopo, not yet
		// started, comes after both. Cinema comes last.
		Collections.sort(l, c);
		// category first (Mostre, Teatro, Musica, News, Visite guidate, Cinema, Video),
		// then started events by earlier end, then future ones by earlier start
		assertEquals(Arrays.asList(mostraDopo, musicaPresto, musicaOra, musicaDopo, cinema), l);
		// an event lacking its end goes after the dated ones, by text among those lacking one
		Evento senzaFine = new Evento().populate(new JSONObject().put("tipo", "Musica").put("ds", "m").put("dt_ini", d(1)));
		// senzaFine is in the Musica category, yet it still ends up after cinema because it has no
		// end date.
		l = new ArrayList<>(Arrays.asList(senzaFine, musicaOra, cinema));
		Collections.sort(l, c);
		assertEquals(Arrays.asList(musicaOra, cinema, senzaFine), l);
	}

	/**
	 * The ds text is set to the category so that every event has one.
	 */
	static Evento ev(String tipo, int ini, int fine) throws Exception {
		return new Evento().populate(new JSONObject().put("tipo", tipo).put("ds", tipo).put("dt_ini", d(ini)).put("dt_fine", d(fine)));
	}

	@Test
	public void rowDateLine() throws Exception {
		// Expected rows: 0 header, 1 Due giorni, 2 Un giorno, 3 Da domani (no end, so after the
		// dated events), 4 news header, 5 Avviso.
		evento(1, "Due giorni", "Musica", "x", 1, 2, 30);
		evento(2, "Un giorno", "Musica", "y", 3, 3, 30);
		evento(3, "Avviso", "News", "z", null, null, 30);
		evento(4, "Da domani", "Musica", "zz", 1, null, 30);
		download();
		AFNewsList a = Robolectric.buildActivity(AFNewsList.class).setup().get();
		ListView list = list(a);
		// Rows show dates as dd-MM-yyyy, not in the dd/MM/yyyy format used for the download.
		SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy");
		long now = System.currentTimeMillis();
		// Start and end on different days show as a range after the place.
		assertEquals("Piazza Grande, " + f.format(new Date(now + DAY)) + " - " + f.format(new Date(now + 2 * DAY)), dateLine(list, 1));
		// Start and end on the same day show a single date.
		assertEquals("Piazza Grande, " + f.format(new Date(now + 3 * DAY)), dateLine(list, 2));
		// an event with no end shows its start date
		assertEquals("Piazza Grande, " + f.format(new Date(now + DAY)), dateLine(list, 3));
		// a news item shows its publication date
		assertEquals(f.format(new Date(now - 7 * DAY)), dateLine(list, 5));
	}

	/**
	 * Builds the row view afresh from the adapter, with no recycled view, and reads its date line.
	 */
	static String dateLine(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.data_news_item)).getText().toString();
	}
}
