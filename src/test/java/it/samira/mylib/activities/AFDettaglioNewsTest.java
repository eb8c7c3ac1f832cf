/*
 * Opens the news detail on the downloaded sample event 900 and checks its fields and every screen
 * it starts: gallery, web site, linked POI, news map and device calendar. A stub calendar
 * ContentProvider records inserts and deletes. The activity keeps the returned event id in the
 * Calendario preferences under the news uid, and that entry decides whether the add or the remove
 * button shows. Other tests cover the plain news screen rebuilt after recreation, and the list
 * activity's detail pane, which must hide whatever each item lacks.
 */
package it.samira.mylib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.samira.mylib.ContentFixture;
import it.samira.mylib.R;
import it.samira.mylib.bean.Evento;
import it.samira.mylib.picGallery.PictureGalleryActivity;
import it.samira.mylib.protocol.ListHelper;
import it.samira.mylib.protocol.SamiraDataSource;

/** News detail (AFDettaglioNews with FrNewsDetail) on the sample events of the content server. */
@RunWith(RobolectricTestRunner.class)
public class AFDettaglioNewsTest {
	/**
	 * Application, refreshed in setUp before each test.
	 */
	Application app;

	/** The device calendar: keeps what it is given. */
	public static class Calendar extends ContentProvider {
		/**
		 * Static, so the test can read what the provider instance created by Robolectric received;
		 * it outlives each test and is cleared by hand.
		 */
		static final List<ContentValues> events = new ArrayList<>();
		static final List<String> deleted = new ArrayList<>();
		public boolean onCreate() { return true; }
		/**
		 * Returns the table URI plus 40 + count as the new row's id: the first insert gives
		 * .../41, the id the test later expects to be saved and deleted.
		 */
		public Uri insert(Uri uri, ContentValues v) { events.add(v); return Uri.withAppendedPath(uri, "" + (40 + events.size())); }
		/**
		 * Records only the URI's last segment, the row id, and reports one row deleted.
		 */
		public int delete(Uri uri, String s, String[] a) { deleted.add(uri.getLastPathSegment()); return 1; }
		/**
		 * Queries, types and updates do nothing; the activity is only expected to insert and
		 * delete.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Resets the sample content and downloads it again before each test, so event 900 and POI
		// 1 exist.
		ContentFixture.reset();
		ContentFixture.download(app);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** As a POI's events and the news map open it. */
	static AFDettaglioNews open(int uid) {
		return Robolectric.buildActivity(AFDettaglioNews.class,
				new Intent(RuntimeEnvironment.getApplication(), AFDettaglioNews.class).putExtra("news", uid)).setup().get();
	}

	@Test
	public void eventDetailShowsItsFieldsAndOpensGalleryLinkPoiMapAndCalendar() {
		Calendar.events.clear();
		// Registers the stub under the calendar authority that Events.CONTENT_URI uses, so the
		// activity's inserts and deletes reach it.
		Robolectric.setupContentProvider(Calendar.class, "com.android.calendar");
		AFDettaglioNews a = open(900);
		assertEquals("Mostra di primavera", text(a, R.id.titolo_news_dettaglio));
		assertEquals("Museo Civico, 01-04-2030 - 30-06-2030", text(a, R.id.data_news));
		assertEquals("Sala grande", text(a, R.id.luogo_news));
		// The publication line is the news_pub label, a space, then the date.
		assertEquals(app.getString(R.string.news_pub) + " 01-01-2024", text(a, R.id.pub_news));
		assertEquals("Una mostra dei dipinti della scuola locale al Museo Civico.", text(a, R.id.descrizione_news));

		a.findViewById(R.id.image_news).performClick();
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(PictureGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(Arrays.asList("http://localhost:8765/app_herman/images/mostra.png"),
				gallery.getStringArrayListExtra("com.example.testpictures.picsGallery.PICSLIST"));
		// Builds the gallery from the started intent to check the title and caption that the news
		// passed along.
		PictureGalleryActivity g = Robolectric.buildActivity(PictureGalleryActivity.class, gallery).setup().get();
		assertEquals("Mostra di primavera", text(g, R.id.pic_title));
		assertEquals("Foto di Mostra di primavera", text(g, R.id.pic_ds));

		a.findViewById(R.id.sito_news).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://localhost:8765/app_herman/mostra.html", web.getDataString());

		// the linked POI
		assertEquals("Museo Civico", text(a, R.id.poi_news_dettaglio));
		a.findViewById(R.id.poi_news_dettaglio).performClick();
		Intent poi = shadowOf(a).getNextStartedActivity();
		assertEquals(AFDettaglioPoi.class.getName(), poi.getComponent().getClassName());
		assertEquals(1, poi.getIntExtra("poi", 0));

		a.findViewById(R.id.mappanews).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(AMapv2News.class.getName(), map.getComponent().getClassName());
		assertEquals(900, map.getIntExtra("uidnews", 0));

		// into the calendar and out again
		View cale = a.findViewById(R.id.cale), calemeno = a.findViewById(R.id.calemeno);
		cale.performClick();
		assertEquals(1, Calendar.events.size());
		ContentValues ev = Calendar.events.get(0);
		assertEquals("Mostra di primavera", ev.getAsString(Events.TITLE));
		assertEquals("Dipinti della scuola locale", ev.getAsString(Events.DESCRIPTION));
		assertEquals("Museo Civico", ev.getAsString(Events.EVENT_LOCATION));
		// Start and end must equal the stored event's dates in epoch milliseconds.
		assertEquals(SamiraDataSource.getEventoDetail(900, app).dtIni.getTime(), (long) ev.getAsLong(Events.DTSTART));
		assertEquals(SamiraDataSource.getEventoDetail(900, app).dtFine.getTime(), (long) ev.getAsLong(Events.DTEND));
		assertEquals(app.getString(R.string.caleok), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, cale.getVisibility());
		// 41 is the id the stub returned for the first insert, saved under the news uid.
		assertEquals(41L, app.getSharedPreferences("Calendario", 0).getLong("900", 0));
		// A second detail of the same news reads that preference and shows the remove button.
		assertEquals(View.VISIBLE, open(900).findViewById(R.id.calemeno).getVisibility());

		// calemeno belongs to the first activity, so this click removes the row saved as 41.
		calemeno.performClick();
		assertEquals(Arrays.asList("41"), Calendar.deleted);
		// The -1 default tells a stored 0 apart from a missing key: the entry is written as 0, not
		// removed.
		assertEquals(0L, app.getSharedPreferences("Calendario", 0).getLong("900", -1));
		assertEquals(View.VISIBLE, cale.getVisibility());

		a.findViewById(R.id.close_news).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void plainNewsScreenKeepsItsEventWhenRecreated() {
		// The plain screen takes the whole event object as its extra instead of a uid.
		Intent i = new Intent(app, ADettaglioNews.class).putExtra("news", SamiraDataSource.getEventoDetail(900, app));
		ADettaglioNews a = Robolectric.buildActivity(ADettaglioNews.class, i).setup().recreate().get();
		assertEquals("Mostra di primavera", text(a, R.id.titolo_news_dettaglio));
	}

	@Test
	public void theNextItemInTheListsPaneShowsOnlyWhatItHas() throws Exception {
		// Seeds a calendar id for 900, so the detail the list pane opens with shows the remove
		// button.
		app.getSharedPreferences("Calendario", 0).edit().putLong("900", 41).commit();
		AFNewsList a = Robolectric.buildActivity(AFNewsList.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.calemeno).getVisibility());
		a.showNewsDetail(901, false);	// the plain news after the event: no map, calendar, POI, site or dates
		for (int id : new int[] { R.id.mappanews, R.id.calemeno, R.id.poi_news_dettaglio, R.id.poi_image_news_dettaglio, R.id.sito_news, R.id.data_news })
			assertEquals(View.GONE, a.findViewById(id).getVisibility());
		a.showNewsDetail(900, false);
		// Showing 900 again brings its dates back, so each item resets what the previous one hid.
		assertEquals(View.VISIBLE, a.findViewById(R.id.data_news).getVisibility());
		// an event without its end cannot go into the calendar
		ListHelper.createOrUpdate(new Evento().populate(new JSONObject().put("uid", 903).put("titolo", "Senza fine").put("dt_ini", "01/04/2030 09:00:00")), app);
		a.showNewsDetail(903, false);
		assertEquals(View.GONE, a.findViewById(R.id.cale).getVisibility());
	}
}
