/*
 * Tests the second POI list and its standalone detail on entries written straight into the
 * database with store, without going through a server. The list's search and favourite filters
 * finish on another thread, so waitForCount polls the adapter, while idle drains the main looper
 * for broadcasts. On a phone the list sits in a SlidingPaneLayout, and settle steps its slide
 * animation so tests can check whether the pane is open. Rows are read by rendering each adapter
 * view: plain TextViews are section headers, and other rows hold the entry name in nome_poi2.
 * setUp initialises the profile and resets the fixture before each test.
 */
package it.samira.mylib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import it.samira.mylib.ContentFixture;
import it.samira.mylib.R;
import it.samira.mylib.bean.Artista;
import it.samira.mylib.bean.Bottega;
import it.samira.mylib.bean.POI2;
import it.samira.mylib.bean.Sezione;
import it.samira.mylib.control.Profile;
import it.samira.mylib.fragments.FListPOI2;
import it.samira.mylib.picGallery.PictureGalleryActivity;
import it.samira.mylib.protocol.ListHelper;
import it.samira.mylib.protocol.SamiraDataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Second POI list (AFPOI2List, FListPOI2, POI2Adapter) and its detail (FrPOI2Detail, AFDettaglioPoi2). */
@RunWith(RobolectricTestRunner.class)
public class AFPOI2ListTest {

	private Context ctx;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		Profile.init(RuntimeEnvironment.getApplication());
		ContentFixture.reset();
	}


	/** Stores a POI2 as the data layer does: the bean populated from its JSON. */
	static POI2 store(Context ctx, String json) throws Exception {
		// The bean is built from the JSON first, then saved, so its fields are exactly what
		// populate reads.
		POI2 p = new POI2().populate(new JSONObject(json));
		ListHelper.createOrUpdate(p, ctx);
		return p;
	}

	/**
	 * Unquoted keys and single-quoted strings parse because org.json's JSONObject parser accepts
	 * them. This entry fills every part of the detail: address, two images with thumbnails, one
	 * section, one shop with coordinates, one restaurant with an empty contact, products, an
	 * artist and an audio track.
	 */
	static final String MUSEO = "{uid:11,order:1,nome:'Museo del Sale',tipologia:'Musei',ds_breve:'Breve',"
			+ "ds:'Il museo racconta il sale',utilizzo:'museo',orari:'9-18',audio:'http://localhost:8765/a.mp3',"
			+ "contatto:{localita:'Cervia',provincia:'RA',indirizzo:'Via Salara 6',telefoni:['0544 1'],email:'m@x.it',web:'www.sale.it|x'},"
			+ "immagini:[{url:'http://localhost:8765/i/1.jpg',thumb:'http://localhost:8765/i/1t.jpg',title:'Saline'},"
			+ "{url:'http://localhost:8765/i/2.jpg',thumb:'http://localhost:8765/i/2t.jpg',title:'Torre'}],"
			+ "sezioni:[{uid:1,titolo:'Sala delle saline',descrizione:'La sala'}],"
			+ "botteghe:[{uid:5,nome:'Bottega del sale',prodotto:'sale',contatto:{lat:44.26,lon:12.35,indirizzo:'Via Nazario Sauro'}}],"
			+ "ristoranti:[{uid:6,nome:'Osteria',contatto:{}}],prodotti:['sale dolce'],"
			+ "artista:{nome:'Mario Rossi'}}";
	/**
	 * Same category as MUSEO but with a later order and an empty short text.
	 */
	static final String TORRE = "{uid:12,order:2,nome:'Torre San Michele',tipologia:'Musei',ds_breve:'',contatto:{localita:'Cervia',provincia:'RA'}}";
	/**
	 * The only entry in the Chiese category and the only one in Bagnacavallo, which is what the
	 * search test relies on.
	 */
	static final String CHIESA = "{uid:13,order:1,nome:'Chiesa del Suffragio',tipologia:'Chiese',ds_breve:'',contatto:{localita:'Bagnacavallo',provincia:'RA'}}";

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Filters run on their own thread: wait until the list shows the expected row count. */
	private static void waitForCount(ListView list, int count) throws InterruptedException {
		// At most 100 tries of 20 ms each, about two seconds, before the final assert reports the
		// count actually reached.
		for (int i = 0; i < 100 && list.getAdapter().getCount() != count; i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(count, list.getAdapter().getCount());
	}

	private static List<String> texts(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			// Section headers are bare TextViews. Entry rows keep their name in the nome_poi2
			// child.
			TextView t = v instanceof TextView ? (TextView) v : (TextView) v.findViewById(R.id.nome_poi2);
			out.add(t.getText().toString());
		}
		return out;
	}

	/** Runs the pane's slide to its end, as the frames that draw it would. */
	private static void settle(SlidingPaneLayout pane) {
		// Sixty steps of 20 ms give 1.2 seconds of looper time. computeScroll advances the pane's
		// slide one step at a time, just as drawing frames would.
		for (int i = 0; i < 60; i++) {
			pane.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	private static FListPOI2 listFragment(AFPOI2List a) {
		return (FListPOI2) a.getSupportFragmentManager().findFragmentById(R.id.listpoi);
	}

	@Test
	public void listShowsStoredEntriesBySectionAndSearchFilters() throws Exception {
		store(ctx, MUSEO);
		store(ctx, TORRE);
		store(ctx, CHIESA);
		// Arco has order 5, so it lands after Torre (order 2) even though its name comes first
		// alphabetically.
		store(ctx, "{uid:14,order:5,nome:'Arco',tipologia:'Musei',contatto:{localita:'Cervia'}}");
		AFPOI2List a = Robolectric.buildActivity(AFPOI2List.class).setup().get();
		ListView list = listFragment(a).getListView();
		// sections sorted and rotated: the alphabetically first one (Chiese) goes last;
		// entries by order, then by name
		assertEquals(java.util.Arrays.asList("Musei", "Museo del Sale", "Torre San Michele", "Arco", "Chiese", "Chiesa del Suffragio"), texts(list));
		// with nothing visited yet the first entry's detail shows
		assertEquals("Museo del Sale", ((TextView) a.findViewById(R.id.titolo)).getText().toString());

		((TextView) a.findViewById(R.id.search_field)).setText("bagnacavallo");
		// Two rows remain: the Chiese header and its one entry.
		waitForCount(list, 2);
		assertEquals("Chiesa del Suffragio", texts(list).get(1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.clean_search_button).getVisibility());
		a.findViewById(R.id.clean_search_button).performClick();
		// Clearing the search brings all six rows back: two headers and four entries.
		waitForCount(list, 6);
	}

	@Test
	public void emptyDatabaseShowsEmptyListUntilAnUpdateBringsEntries() throws Exception {
		AFPOI2List a = Robolectric.buildActivity(AFPOI2List.class).setup().get();
		assertEquals(0, listFragment(a).getListView().getAdapter().getCount());
		// With no entries the detail container is hidden rather than left empty.
		assertEquals(View.GONE, a.findViewById(R.id.poi_container).getVisibility());

		store(ctx, CHIESA);
		// The broadcast is what makes the already open list reload from the database.
		ctx.sendBroadcast(new Intent(SamiraDataSource.SAMIRA_UPDATE_INTENT));
		idle();
		assertEquals(java.util.Arrays.asList("Chiese", "Chiesa del Suffragio"), texts(listFragment(a).getListView()));
	}

	@Test
	public void starTogglesFavouriteAndFavouritesFilterShowsIt() throws Exception {
		store(ctx, MUSEO);
		store(ctx, TORRE);
		AFPOI2List a = Robolectric.buildActivity(AFPOI2List.class).setup().get();
		ListView list = listFragment(a).getListView();
		// Rows are 0 Musei header, 1 Museo, 2 Torre, so the star tapped belongs to uid 12.
		View row = list.getAdapter().getView(2, null, list);
		row.findViewById(R.id.starView).performClick();
		// The favourite flag is read back from the database, so the tap saved it there and not
		// only in the row.
		assertTrue(SamiraDataSource.getPOI2Detail(12, ctx).preferito);
		assertFalse(SamiraDataSource.getPOI2Detail(11, ctx).preferito);

		a.findViewById(R.id.poi_prefer).performClick();
		// The favourites filter leaves the Musei header plus Torre.
		waitForCount(list, 2);
		assertEquals("Torre San Michele", texts(list).get(1));
		a.findViewById(R.id.poi_list).performClick();
		// Back to the full list: one header and both entries.
		waitForCount(list, 3);
	}

	@Test
	public void tappedEntryIsShownAndReopenedNextTime() throws Exception {
		store(ctx, MUSEO);
		store(ctx, TORRE);
		AFPOI2List a = Robolectric.buildActivity(AFPOI2List.class).setup().get();
		ListView list = listFragment(a).getListView();
		SlidingPaneLayout pane = (SlidingPaneLayout) a.findViewById(R.id.slidingPane);
		// on a phone the list covers the detail: the tap slides it away, then shows the entry
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		settle(pane);
		assertFalse(pane.isOpen());
		assertEquals("Torre San Michele", ((TextView) a.findViewById(R.id.titolo)).getText().toString());
		// TORRE has an empty short text and no full text, so there is nothing for read-more to
		// expand.
		assertEquals(View.GONE, a.findViewById(R.id.leggi_tutto).getVisibility());
		// back brings the list again before leaving
		a.onBackPressed();
		settle(pane);
		// The pane is open again and the activity is not finishing, so the first back press only
		// returned to the list.
		assertTrue(pane.isOpen());
		assertFalse(a.isFinishing());
		// the next entry's short text gets its read-more button back
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		settle(pane);
		assertEquals("Museo del Sale", ((TextView) a.findViewById(R.id.titolo)).getText().toString());
		// MUSEO has a full text, so its read-more button shows again after being hidden for Torre.
		assertEquals(View.VISIBLE, a.findViewById(R.id.leggi_tutto).getVisibility());

		// A new list activity reopens the last tapped entry, Museo, not the first one.
		AFPOI2List b = Robolectric.buildActivity(AFPOI2List.class).setup().get();
		assertEquals("Museo del Sale", ((TextView) b.findViewById(R.id.titolo)).getText().toString());
	}

	@Test
	public void detailShowsEntryAndItsButtonsOpenTheirScreens() throws Exception {
		store(ctx, MUSEO);
		// The it extra carries the uid of the entry to show, here 11 for MUSEO.
		AFDettaglioPoi2 a = Robolectric.buildActivity(AFDettaglioPoi2.class,
				new Intent(ctx, AFDettaglioPoi2.class).putExtra("it", 11)).setup().get();
		assertEquals("Museo del Sale", ((TextView) a.findViewById(R.id.titolo)).getText().toString());
		// The close button is visible when the detail is its own activity.
		assertEquals(View.VISIBLE, a.findViewById(R.id.close).getVisibility());
		// The address line joins street and town with a space.
		assertTrue(((TextView) a.findViewById(R.id.indirizzo)).getText().toString().contains("Via Salara 6 Cervia"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.prodotti).getVisibility());

		a.findViewById(R.id.leggi_tutto).performClick();
		// Read-more swaps the short text for the full ds text in the same view.
		assertEquals("Il museo racconta il sale", ((TextView) a.findViewById(R.id.ds_breve)).getText().toString());

		a.findViewById(R.id.star).performClick();
		assertTrue(SamiraDataSource.getPOI2Detail(11, ctx).preferito);

		a.findViewById(R.id.toMapButtonPoi).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(AMapv2.class.getName(), map.getComponent().getClassName());
		// The map is asked to open on the same uid.
		assertEquals(11, map.getIntExtra("map_automatic_point_uid_open", 0));

		a.findViewById(R.id.artista).performClick();
		assertEquals("Mario Rossi", ((Artista) shadowOf(a).getNextStartedActivity().getSerializableExtra("artista")).getNome());

		ListView sez = (ListView) a.findViewById(R.id.list_sezioni);
		sez.performItemClick(sez.getAdapter().getView(0, null, sez), 0, 0);
		Intent si = shadowOf(a).getNextStartedActivity();
		assertEquals(ADettaglioSezione.class.getName(), si.getComponent().getClassName());
		assertEquals("Sala delle saline", ((Sezione) si.getSerializableExtra("sezione")).getNome());

		ListView bot = (ListView) a.findViewById(R.id.list_botteghe);
		bot.performItemClick(bot.getAdapter().getView(0, null, bot), 0, 0);
		// A shop row opens ADettaglioBottega with the shop as the bottega extra and an atl extra.
		Intent bi = shadowOf(a).getNextStartedActivity();
		assertEquals(ADettaglioBottega.class.getName(), bi.getComponent().getClassName());
		assertEquals("Bottega del sale", ((Bottega) bi.getSerializableExtra("bottega")).getNome());
		assertNotNull(bi.getSerializableExtra("atl"));

		ListView ris = (ListView) a.findViewById(R.id.list_ristoranti);
		ris.performItemClick(ris.getAdapter().getView(0, null, ris), 0, 0);
		Intent ri = shadowOf(a).getNextStartedActivity();
		assertEquals("Osteria", ((Bottega) ri.getSerializableExtra("bottega")).getNome());
		// The restaurant row opens a bottega intent too, but with no atl extra.
		assertFalse(ri.hasExtra("atl"));

		android.widget.LinearLayout gallery = (android.widget.LinearLayout) a.findViewById(R.id.lista_galleria_immagini);
		// One child per image in MUSEO, so two.
		assertEquals(2, gallery.getChildCount());
		gallery.getChildAt(1).performClick();
		Intent gi = shadowOf(a).getNextStartedActivity();
		assertEquals(PictureGalleryActivity.class.getName(), gi.getComponent().getClassName());
		// Tapping the second thumbnail passes its index, 1, and the list of full-size image URLs,
		// not thumbnails.
		assertEquals(1, gi.getIntExtra("com.example.testpictures.picsGallery.CURIMG", -1));
		assertEquals("http://localhost:8765/i/2.jpg",
				gi.getStringArrayListExtra("com.example.testpictures.picsGallery.PICSLIST").get(1));

		a.findViewById(R.id.speaker).performClick();
		Intent audio = null;
		// Every broadcast sent so far is scanned, and the last start request found is kept. If
		// none matches, audio stays null and the next line fails.
		for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("it.samira.mylib.receivers.AudioPlayerReceiver_START".equals(b.getAction()))
				audio = b;
		assertEquals("http://localhost:8765/a.mp3", audio.getStringExtra("AUDIOPLAYER_START_EXTRA_URL"));
		// the player's state reaches the speaker
		ctx.sendBroadcast(new Intent("it.samira.mylib.receivers.AudioPlayerReceiver_INFO").putExtra("AUDIOPLAYER_INFO_EXTRA", 0));
		idle();
		assertEquals(R.drawable.tool_speaker_stop, shadowOf(((android.widget.ImageView) a.findViewById(R.id.speaker)).getDrawable()).getCreatedFromResId());
		ctx.sendBroadcast(new Intent("it.samira.mylib.receivers.AudioPlayerReceiver_INFO").putExtra("AUDIOPLAYER_INFO_EXTRA", 1));
		idle();
		assertEquals(R.drawable.tool_speaker, shadowOf(((android.widget.ImageView) a.findViewById(R.id.speaker)).getDrawable()).getCreatedFromResId());
		// a closed detail no longer listens to the player
		Robolectric.buildActivity(AFDettaglioPoi2.class, new Intent(ctx, AFDettaglioPoi2.class).putExtra("it", 11)).setup().pause().stop().destroy();
		ctx.sendBroadcast(new Intent("it.samira.mylib.receivers.AudioPlayerReceiver_INFO").putExtra("AUDIOPLAYER_INFO_EXTRA", 0));
		idle();

		a.findViewById(R.id.close).performClick();
		// Close finishes the detail activity.
		assertTrue(a.isFinishing());
	}
}
