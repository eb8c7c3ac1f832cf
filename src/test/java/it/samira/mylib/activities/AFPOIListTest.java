/*
 * Tests the first POI list, as the home screen opens it, on the POI data that PoiTestData.download
 * loads before each test. Most assertions read FListPOI.adapter, a static field that holds the
 * adapter of the list built last. FListPOI.currentLocation is also static and one test sets it
 * directly. open builds the activity and then drains the main looper, so loading that ends in
 * posted work is done before any check. Searches finish asynchronously, so those tests wait with
 * PoiTestData.idleUntil until the row count matches.
 */
package it.samira.mylib.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.Arrays;

import it.samira.mylib.PoiTestData;
import it.samira.mylib.R;
import it.samira.mylib.adapters.SeparatedListAdapter;
import it.samira.mylib.bean.POI;
import it.samira.mylib.fragments.FListPOI;
import it.samira.mylib.protocol.SamiraDataSource;

/** The POI list as the home's list and list1 buttons open it: sections, search, favourites, sort. */
@RunWith(RobolectricTestRunner.class)
public class AFPOIListTest {
	private Context cx;

	@Before
	public void setUp() throws Exception {
		cx = RuntimeEnvironment.getApplication();
		PoiTestData.download(cx);
	}

	private AFPOIList open(Intent i) {
		// setup runs create, start and resume. The looper drain that follows lets posted list
		// loading finish.
		ActivityController<AFPOIList> c = Robolectric.buildActivity(AFPOIList.class, i).setup();
		ShadowLooper.idleMainLooper();
		return c.get();
	}

	private static String name(int row) {
		// Only valid for item rows: a header row holds a String, and the cast would fail.
		return ((POI) FListPOI.adapter.getItem(row)).nome;
	}

	private ArrayList<String> sections() {
		// Section names in the adapter's key order, which the tests expect to match display order.
		return new ArrayList<String>(FListPOI.adapter.sections.keySet());
	}

	@Test
	public void homeListShowsItsSectionsAndTheFirstPOI() {
		AFPOIList a = open(new Intent(cx, AFPOIList.class));
		assertEquals(Arrays.asList("Monumenti Unesco", "Musei", "Archeologia in città"), sections());
		// only the first section is open; the empty one shows no header
		assertEquals(3, FListPOI.adapter.getCount());
		assertEquals("Parco del Castello", name(1));
		assertEquals("Musei", FListPOI.adapter.getItem(2));
		// the first POI is shown in the detail pane
		assertEquals("Parco del Castello", ((TextView) a.findViewById(R.id.titolo)).getText().toString());
	}

	@Test
	public void list1ShowsOnlyItsPOIsAndARowOpensItsDetail() {
		AFPOIList a = open(new Intent(cx, AFPOIList.class).putExtra("list", 1));
		assertEquals(Arrays.asList("Porto di Classe"), sections());
		ListView lv = ((FListPOI) a.getSupportFragmentManager().findFragmentById(R.id.listpoi)).getListView();
		assertEquals(3, FListPOI.adapter.getCount());
		View row = FListPOI.adapter.getView(2, null, lv);
		assertEquals("Ufficio Turistico", ((TextView) row.findViewById(R.id.nome_poi)).getText().toString());
		// Clicking the rendered row shows that POI in the detail pane and stores a number in
		// preferences.
		lv.performItemClick(row, 2, 2);
		assertEquals("Ufficio Turistico", ((TextView) a.findViewById(R.id.titolo)).getText().toString());
		assertEquals(4, cx.getSharedPreferences("MyPrefsFile", 0).getInt(APrefs.PREFS_POIVISITED, 0));
	}

	@Test
	public void searchFiltersAndNoMatchLeavesTheListEmpty() throws Exception {
		AFPOIList a = open(new Intent(cx, AFPOIList.class));
		EditText f = (EditText) a.findViewById(R.id.search_field);
		f.setText("castello");
		// The search runs on the keyboard's search action, not on each change of text.
		f.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Two rows: one section header and the one matching POI.
		PoiTestData.idleUntil(() -> FListPOI.adapter.getCount() == 2);
		assertEquals(2, FListPOI.adapter.getCount());
		assertEquals("Parco del Castello", name(1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.clean_search_button).getVisibility());

		f.setText("nessunluogo");
		f.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		PoiTestData.idleUntil(() -> FListPOI.adapter.getCount() == 0);
		// With no match, not even a section header remains.
		assertEquals(0, FListPOI.adapter.getCount());

		// the clear button empties the field and the whole list comes back
		a.findViewById(R.id.clean_search_button).performClick();
		PoiTestData.idleUntil(() -> FListPOI.adapter.getCount() == 3);
		assertEquals(3, FListPOI.adapter.getCount());
	}

	@Test
	public void sortByDistanceReordersTheList() throws Exception {
		PoiTestData.store(cx, "{uid:7,order:2,nome:'Arco Romano',tipologia:'Monumenti Unesco',contatto:{lat:45.0,lon:13.0}}");
		AFPOIList a = open(new Intent(cx, AFPOIList.class));
		// Before sorting, Arco Romano (order 2) heads the first section.
		assertEquals("Arco Romano", name(1));
		FListPOI.currentLocation = new Location("gps");   // at the Parco del Castello
		FListPOI.currentLocation.setLatitude(45.66);
		FListPOI.currentLocation.setLongitude(13.78);
		a.findViewById(R.id.poi_sort_button).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(cx.getSharedPreferences("MyPrefsFile", 0).getBoolean("orddistanza", false));
		// From the set position Parco del Castello is nearer than Arco Romano at 45.0, 13.0, so
		// the two swap places.
		assertEquals("Parco del Castello", name(1));
		assertEquals("Arco Romano", name(2));
	}

	@Test
	public void categoryButtonFiltersTheList() throws Exception {
		// no caller sends "pulsante" in this app; 102 is Natura
		open(new Intent(cx, AFPOIList.class).putExtra("pulsante", 102));
		assertEquals(2, FListPOI.adapter.getCount());
		assertEquals("Parco del Castello", name(1));
	}

	@Test
	public void distanceShowsWhenALocationIsKnown() throws Exception {
		PoiTestData.store(cx, "{uid:7,nome:'Arco Romano',tipologia:'Monumenti Unesco'}");
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(45.65);
		l.setLongitude(13.78);
		// The last known fix is set before the activity opens so the list can work out distances
		// while building rows.
		shadowOf((LocationManager) cx.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		AFPOIList a = open(new Intent(cx, AFPOIList.class));
		ListView lv = ((FListPOI) a.getSupportFragmentManager().findFragmentById(R.id.listpoi)).getListView();
		// Row 2 is a POI with a contact, so its distance shows, ending in " Km".
		View row = FListPOI.adapter.getView(2, null, lv);
		TextView km = (TextView) row.findViewById(R.id.km);
		assertEquals(View.VISIBLE, km.getVisibility());
		assertTrue(km.getText().toString().endsWith(" Km"));
		// the row reused for a POI with no contact shows neither place nor distance
		assertEquals("Arco Romano", name(1));
		// Passing the same row view as convertView exercises reuse. Fields left over from the
		// earlier POI must be cleared for Arco, which has no contact.
		FListPOI.adapter.getView(1, row, lv);
		assertEquals("", ((TextView) row.findViewById(R.id.textViewSub)).getText().toString());
		assertEquals(View.GONE, km.getVisibility());
	}

	@Test
	public void aTouchOnTheDetailGalleryIsLeftToTheGallery() {
		AFPOIList a = open(new Intent(cx, AFPOIList.class));
		ViewGroup pane = (ViewGroup) a.findViewById(R.id.slidingPane);
		int[] p = new int[2], g = new int[2];
		pane.getLocationOnScreen(p);
		a.findViewById(R.id.lista_galleria_immagini).getLocationOnScreen(g);
		// the pane, below the search bars, gets the touch in its own coordinates
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, g[0] + 5, g[1] + 5, 0);
		// Shifting by the pane's own screen origin gives the coordinates onInterceptTouchEvent
		// expects.
		down.offsetLocation(-p[0], -p[1]);
		// false means the pane lets the gallery handle the touch instead of starting a slide.
		assertFalse(pane.onInterceptTouchEvent(down));
	}

	@Test
	public void updateBroadcastReloadsTheList() throws Exception {
		AFPOIList a = open(new Intent(cx, AFPOIList.class));
		PoiTestData.store(cx, "{uid:7,nome:'Arco Romano',tipologia:'Monumenti Unesco'}");
		cx.sendBroadcast(new Intent(SamiraDataSource.SAMIRA_UPDATE_INTENT).putExtra(SamiraDataSource.SAMIRA_UPDATE_EXTRA, 0));
		ShadowLooper.idleMainLooper();
		// Four rows: the first section's header, Arco and Parco, then the Musei header.
		assertEquals(4, FListPOI.adapter.getCount());
		assertEquals("Arco Romano", name(1));
	}

	@Test
	public void headerTapOpensAndClosesASection() {
		open(new Intent(cx, AFPOIList.class));
		SeparatedListAdapter ad = FListPOI.adapter;
		// isClickedHeader toggles the section at that row when it is a header and reports whether
		// it was one. Opening Musei adds its one POI, so the count goes from 3 to 4.
		assertTrue(ad.isClickedHeader(2));   // Musei opens
		assertEquals(4, ad.getCount());
		assertFalse(ad.isClickedHeader(3));  // its row is an item
		assertTrue(ad.isClickedHeader(0));   // the first section closes
		// With the first section closed, three rows remain: its header, the Musei header and
		// Musei's POI.
		assertEquals(3, ad.getCount());
	}
}
