/*
 * Lists provinces as expandable sections, one per distinct province name sorted alphabetically,
 * each showing its comuni through a ProvinceAdapter. forceListDataReload runs from
 * onActivityCreated and replaces the SeparatedListAdapter and adapterList. Clicking a non-header
 * row starts AFPOIList with the row tag as the "comune" extra, the same key FListPOI reads from
 * its intent.
 */
package it.samira.mylib.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import it.samira.mylib.R;
import it.samira.mylib.activities.AFPOIList;
import it.samira.mylib.adapters.ProvinceAdapter;
import it.samira.mylib.adapters.SeparatedListAdapter;
import it.samira.mylib.bean.Province;
import it.samira.mylib.protocol.SamiraDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FListProvince extends ListFragment {
	public interface OnMyListFragmentItemClick {
		void onClick(String posizione);
	}

	public static final String ITEM_TITLE = "title";
	public static final String ITEM_CAPTION = "caption";
	/**
	 * Instance field, replaced on each reload and used by onListItemClick to skip header rows.
	 */
	public SeparatedListAdapter adapter;
	int list;
	private String searchString = "";
	/**
	 * One adapter per province section, in section order.
	 */
	public final ArrayList<ProvinceAdapter> adapterList = new ArrayList<ProvinceAdapter>();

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
		final Intent intent = getActivity().getIntent();
		list = intent.getIntExtra("list", 0);

		forceListDataReload();
	}

	public void forceListDataReload() {
		final List<Province> prov = SamiraDataSource.getProvinceList(getActivity());
		final List<String> listaTipoPref = new ArrayList<String>();
		final HashMap<String, ArrayList<Province>> pointMap = new HashMap<String, ArrayList<Province>>();
		if (prov != null) {
			for (Province provElement : prov) {
				// Provinces are keyed by nome; a null or empty name puts the province in no
				// section.
				final String tipo = provElement.nome;
				if ((tipo != null) && (tipo.length() > 0)) {
					if (!listaTipoPref.contains(tipo)) {
						listaTipoPref.add(tipo);
						pointMap.put(tipo, new ArrayList<Province>());
					}
					pointMap.get(tipo).add(provElement);
				}
			}
			if (listaTipoPref.size() > 1) {
				// Sections are plain alphabetical, with no rotation.
				Collections.sort(listaTipoPref);
			}
			adapter = new SeparatedListAdapter(getActivity());
			// Always expandable, unlike FListPOI where the Profile decides.
			adapter.espandibile = true;
			this.adapterList.clear();
			ProvinceAdapter adp;
			for (final String s : listaTipoPref) {
				// Never null or empty, since a name enters the list only together with its first
				// province; only that first province's comuni are shown for a repeated name.
				final List<String> comuni = pointMap.get(s).get(0).comuni;
				adp = new ProvinceAdapter(getActivity(), R.layout.province_item,
						comuni);
				adp.setListReference(this);
				adapter.addSection(s, adp);
				this.adapterList.add(adp);
			}
			setListAdapter(adapter);
		}

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Header rows are ignored; for other rows the tag must be set, since toString is called on
		// it.
		if (!adapter.isClickedHeader(position)) {
			final SharedPreferences settings = getActivity()
					.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = settings.edit();
			final Intent intent = new Intent(getActivity(), AFPOIList.class);
			intent.putExtra("comune",v.getTag(R.string.poi_tag_uid_key).toString());
			startActivity(intent);
		}
	}

}
