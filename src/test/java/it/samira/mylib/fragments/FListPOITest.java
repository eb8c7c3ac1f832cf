/*
 * Robolectric tests of how POIs are filtered and sorted. poi builds beans from JSON text, and
 * filtered runs POIAdapter's asynchronous filter and reads back what the adapter keeps. The sort
 * test runs FListPOI.CustomComparator in its default mode and then in COMUNE and DISTANZA.
 * Distance reads the static FListPOI.currentLocation, so the test sets it and then clears it.
 */
package it.samira.mylib.fragments;

import static org.junit.Assert.*;

import android.content.Context;
import android.location.Location;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import it.samira.mylib.PoiTestData;
import it.samira.mylib.R;
import it.samira.mylib.adapters.POIAdapter;
import it.samira.mylib.bean.POI;
import it.samira.mylib.control.Profile;

/** Rules of the POI list: search filter and sort orders. */
@RunWith(RobolectricTestRunner.class)
public class FListPOITest {

	/**
	 * The JSON is written with unquoted keys and single-quoted strings. lat, with a fixed lon of
	 * 13.0, is added to contatto only when lat is not null, so a null lat gives a POI with no
	 * position.
	 */
	private static POI poi(int uid, int order, String nome, String comune, String ds, Double lat) throws Exception {
		return new POI().populate(new JSONObject("{uid:" + uid + ",order:" + order + ",nome:'" + nome + "',ds:'" + ds + "',contatto:{comune:'"
				+ comune + "'" + (lat != null ? ",lat:" + lat + ",lon:13.0" : "") + "}}"));
	}

	private static List<String> names(List<POI> l) {
		List<String> n = new ArrayList<String>();
		for (POI p : l)
			n.add(p.nome);
		return n;
	}

	private static List<String> filtered(POIAdapter a, String s) throws Exception {
		final int[] done = { 0 };
		// The completion callback sets done[0], and the test idles until that flag is set before
		// it reads the adapter. An array is used because a lambda may capture only effectively
		// final locals.
		a.getFilter().filter(s, c -> done[0] = 1);
		PoiTestData.idleUntil(() -> done[0] == 1);
		List<String> n = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++)
			n.add(a.getItem(i).nome);
		return n;
	}

	@Test
	public void searchMatchesWholeWordsAndKeepsFavourites() throws Exception {
		Context cx = RuntimeEnvironment.getApplication();
		Profile.init(RuntimeEnvironment.getApplication());
		POI rossi = poi(1, 0, "Casa Rossi", "Herman", "x", null);
		POI ros = poi(2, 0, "Torre", "Ros", "y", null);
		POI porto = poi(3, 0, "Porto", "Herman", "z", null);
		porto.preferito = true;
		POIAdapter a = new POIAdapter(cx, R.layout.poi_item, new ArrayList<POI>(Arrays.asList(rossi, ros, porto)));
		// "ros" keeps only Torre, whose town is Ros; Casa Rossi is left out even though Rossi
		// begins with ros. The HERMAN case shows that matching ignores case.
		assertEquals(Arrays.asList("Torre"), filtered(a, "ros"));
		assertEquals(Arrays.asList("Casa Rossi", "Porto"), filtered(a, "HERMAN"));
		assertEquals(Arrays.asList(), filtered(a, "nulla"));
		// With preferiti on, only favourites survive, even for an empty query, and a query that
		// matches only a non-favourite yields nothing.
		a.preferiti = true;
		assertEquals(Arrays.asList("Porto"), filtered(a, ""));
		assertEquals(Arrays.asList(), filtered(a, "torre"));
	}

	@Test
	public void sortByOrderThenNameTownOrDistance() throws Exception {
		List<POI> l = new ArrayList<POI>(Arrays.asList(poi(1, 0, "zeta", "Alfa", "", 45.0), poi(2, 0, "Beta", "Zulu", "", 45.3),
				poi(3, 0, "alfa", "Mike", "", null), poi(4, 1, "Aaa", "Alfa", "", 45.1), poi(5, 0, "Gamma", "Mike", "", 45.2)));
		FListPOI.CustomComparator c = new FListPOI.CustomComparator();
		Collections.sort(l, c);
		// order ranks first, so Aaa with order 1 comes last. The rest sort by name ignoring case:
		// alfa, Beta, Gamma, zeta.
		assertEquals(Arrays.asList("alfa", "Beta", "Gamma", "zeta", "Aaa"), names(l));
		c.tipoOrdinamento = FListPOI.CustomComparator.TIPO_ORDINAMENTO.COMUNE;
		Collections.sort(l, c);
		// Towns Alfa, Mike, Mike and Zulu within order 0; the two Mike entries come out alfa
		// before Gamma.
		assertEquals(Arrays.asList("zeta", "alfa", "Gamma", "Beta", "Aaa"), names(l));
		l.get(1).comune = null;	// alfa has no town: after the others
		Collections.sort(l, c);
		assertEquals(Arrays.asList("zeta", "Gamma", "Beta", "alfa", "Aaa"), names(l));
		Location here = new Location("gps");
		here.setLatitude(45.31);
		here.setLongitude(13.0);
		FListPOI.currentLocation = here;
		c.tipoOrdinamento = FListPOI.CustomComparator.TIPO_ORDINAMENTO.DISTANZA;
		Collections.sort(l, c);
		// From 45.31 the distances give Beta (45.3), then Gamma (45.2), then zeta (45.0). Aaa
		// stays last despite its 45.1 because order still ranks first.
		assertEquals(Arrays.asList("Beta", "Gamma", "zeta", "alfa", "Aaa"), names(l));  // no place: last
		FListPOI.currentLocation = null;
	}
}
