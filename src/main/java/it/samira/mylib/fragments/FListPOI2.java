/*
 * Builds a sectioned list of POI2 items, one section per distinct tipologia string, each backed by
 * a POI2Adapter inside a SeparatedListAdapter. forceListDataReload runs from onActivityCreated,
 * groups and sorts the data, then asks an AFPOI2List host to show either the last visited item, if
 * it still exists, or the first listed one. Clicking a row shows its detail and stores its uid as
 * the last visited POI2 in "MyPrefsFile", which the next reload reads back. setSearchString and
 * setPreferred re-filter all section adapters.
 */
package it.samira.mylib.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import it.samira.mylib.R;
import it.samira.mylib.activities.AFPOI2List;
import it.samira.mylib.activities.APrefs;
import it.samira.mylib.adapters.POI2Adapter;
import it.samira.mylib.adapters.SeparatedListAdapter;
import it.samira.mylib.bean.POI2;
import it.samira.mylib.protocol.SamiraDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FListPOI2 extends ListFragment {
	public interface OnMyListFragmentItemClick {
		void onClick(String posizione);
	}

	public static final String ITEM_TITLE = "title";
	public static final String ITEM_CAPTION = "caption";
	/**
	 * Static, so every instance shares it and each reload replaces it.
	 */
	public static SeparatedListAdapter adapter;
	private String searchString = "";
	/**
	 * One adapter per section, in section order, so the filters reach every section.
	 */
	public final ArrayList<POI2Adapter> adapterList = new ArrayList<POI2Adapter>();

	private OnMyListFragmentItemClick mActivityAttached;

	public Map<String, ?> createItem(String title, String caption) {
		Map<String, String> item = new HashMap<String, String>();
		item.put(ITEM_TITLE, title);
		item.put(ITEM_CAPTION, caption);
		return item;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnMyListFragmentItemClick)
			mActivityAttached = (OnMyListFragmentItemClick) activity;
		else {
			mActivityAttached = new OnMyListFragmentItemClick() {
				@Override
				public void onClick(String item) {

				}
			};
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		forceListDataReload();
	}

	public void setSearchString(String s) {
		this.searchString = s;
		for (POI2Adapter a : this.adapterList) {
			a.getFilter().filter(s);
		}
	}

	/**
	 * Reapplies the stored search text so it survives a change of the preferred flag.
	 */
	public void setPreferred(Boolean b) {
		if (this.adapterList != null)
			for (POI2Adapter a : this.adapterList) {
				a.preferiti = b;
				a.getFilter().filter(this.searchString);
			}
	}

	public void forceListDataReload() {
		final List<POI2> poi = SamiraDataSource.getPOI2List(getActivity());
		final List<String> listaTipoPref = new ArrayList<String>();
		final HashMap<String, ArrayList<POI2>> pointMap = new HashMap<String, ArrayList<POI2>>();
		if (poi != null) {
			// The whole tipologia string is the section key, with no splitting; null or empty
			// tipologia puts the item in no section.
			for (POI2 poiElement : poi) {
				final String tipo = poiElement.tipologia;
				if ((tipo != null) && (tipo.length() > 0)) {
						if (!listaTipoPref.contains(tipo)) {
							listaTipoPref.add(tipo);
							pointMap.put(tipo, new ArrayList<POI2>());
						}
						pointMap.get(tipo).add(poiElement);
				}
			}
			// Alphabetic order, then the first section moves to the end: [A, B, C] becomes [B, C,
			// A].
			if (listaTipoPref.size() > 1) {
				Collections.sort(listaTipoPref);
				Collections.rotate(listaTipoPref, -1);
			}
			adapter = new SeparatedListAdapter(getActivity());
			this.adapterList.clear();
			POI2Adapter adp;
			boolean used = false;
			int uid = 0;
			for (final String s : listaTipoPref) {
				final List<POI2> listaSezione = pointMap.get(s);
				// listaSezione is never null, because every name in listaTipoPref was put into pointMap
				// together with its list.
				Collections.sort(listaSezione, new CustomComparator());
				// Each section is sorted by order, then name, before its adapter is built.
				adp = new POI2Adapter(getActivity(), R.layout.poi2_item,
						listaSezione);
				adp.setListReference(this);
				adapter.addSection(s, adp);
				this.adapterList.add(adp);
				// The first item of the first non-empty section is the fallback detail to show.
				if (!used && listaSezione.size() > 0) {
					uid = listaSezione.get(0).uid;
					used = true;
				}
			}
			setListAdapter(adapter);

			final SharedPreferences settings = getActivity()
					.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
			final int poisaved = settings.getInt(APrefs.PREFS_POI2VISITED, 0);
			// A stored value of 0 or less, including the default 0 when nothing was saved, shows
			// the first item instead.
			if (poisaved <= 0) {
				if (used && (getActivity() instanceof AFPOI2List))
					((AFPOI2List) getActivity()).showPOI2Detail(uid);
			} else {
				// The saved uid is only reopened when the data source still returns a detail for
				// it and the list is not empty.
				final POI2 poiesiste = SamiraDataSource.getPOI2Detail(poisaved,
						getActivity());
				if (used && (getActivity() instanceof AFPOI2List)
						&& poiesiste != null) {
					// Show the last opened POI again
					((AFPOI2List) getActivity()).showPOI2Detail(poisaved);
				}
			}
		}

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The uid is read from the clicked row tag and saved with commit.
		if (getActivity() instanceof AFPOI2List)
			((AFPOI2List) getActivity()).showPOI2Detail((Integer) v
					.getTag(R.string.poi2_tag_uid_key));
		final SharedPreferences settings = getActivity().getSharedPreferences(
				"MyPrefsFile", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putInt(APrefs.PREFS_POI2VISITED,
				(Integer) v.getTag(R.string.poi2_tag_uid_key));
		editor.commit();
	}

	public void poi2PreferredToggle(int uid) {
		if (getActivity() instanceof AFPOI2List)
			((AFPOI2List) getActivity()).poi2ChangePreferred(uid);
	}

	/**
	 * Ascending by order field, then case-insensitive by name.
	 */
	public class CustomComparator implements Comparator<POI2> {
		@Override
		public int compare(POI2 poi1, POI2 poi2) {
			if (poi1.order < poi2.order)
				return -1;
			if (poi1.order > poi2.order)
				return 1;
			return poi1.nome.compareToIgnoreCase(poi2.nome);
		}
	}
}
