/*
 * Builds a sectioned list of itineraries. forceListDataReload loads them from SamiraDataSource and
 * groups them by tipologia into sections sorted by name. It sorts each section by order and then
 * by name, and puts one ItinerariAdapter per section inside a SeparatedListAdapter. The section
 * adapters are kept in adapterList so later search text and preferred changes reach each adapter's
 * filter. Clicks and the first selection go to an AFItinerariList host, and the last clicked uid
 * is saved in shared preferences so a reload reopens it.
 */
package it.samira.mylib.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import it.samira.mylib.R;
import it.samira.mylib.activities.AFItinerariList;
import it.samira.mylib.activities.APrefs;
import it.samira.mylib.adapters.ItinerariAdapter;
import it.samira.mylib.adapters.SeparatedListAdapter;
import it.samira.mylib.bean.Itinerari;
import it.samira.mylib.protocol.SamiraDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

	public class FListItinerari extends ListFragment {
		/**
		 * Static, so every instance sees the adapter from the latest forceListDataReload, which
		 * replaces it.
		 */
		public static SeparatedListAdapter adapter = null;
		public static final String ITEM_TITLE = "title";
		public static final String ITEM_CAPTION = "caption";
		/**
		 * Remembered so setPreferred can reapply the current search text after it changes the
		 * flag.
		 */
		private String searchString = "";
		public class CustomComparator implements Comparator<Itinerari> {
			@Override
			public int compare(final Itinerari o1, final Itinerari o2) {
				// Lower order comes first, and ties are broken by name ignoring case: two items
				// with order 2 named "b" and "A" sort as "A", "b".
				return o1.order < o2.order ? -1 : o1.order > o2.order ? 1 : o1.nome
						.compareToIgnoreCase(o2.nome);
			}
		}

		/**
		 * Returns a map with the title under ITEM_TITLE and the caption under ITEM_CAPTION.
		 */
		public Map<String, ?> createItem(String title, String caption) {
			Map<String, String> item = new HashMap<String, String>();
			item.put(ITEM_TITLE, title);
			item.put(ITEM_CAPTION, caption);
			return item;
		}

		/**
		 * Filled in section order by forceListDataReload and cleared at the start of each reload,
		 * so it holds only the adapters currently shown.
		 */
		public final ArrayList<ItinerariAdapter> adapterList = new ArrayList<ItinerariAdapter>();
		
		public interface OnMyListFragmentItemClick {
			void onClick(String link);
		}

		private OnMyListFragmentItemClick mActivityAttached;

		@Override
		public void onAttach(Activity attachingActivity) {
			super.onAttach(attachingActivity);
			// Hosts without the callback get a no-op listener, so mActivityAttached is not null
			// after attach.
			if (attachingActivity instanceof OnMyListFragmentItemClick) {
				mActivityAttached = (OnMyListFragmentItemClick) attachingActivity;
			} else {
				mActivityAttached = new OnMyListFragmentItemClick() {
					@Override
					public void onClick(String link) {
					}
				};
			}

		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			forceListDataReload();
		}

		public void setSearchString (String s) {
			searchString = s;
			// Each section adapter filters on its own, so the text is sent to every one of them.
			for (ItinerariAdapter it : adapterList) {
				it.getFilter().filter(s);
			}
		}

		public void setPreferred(Boolean preferred) {
			if (adapterList != null)
				for (ItinerariAdapter it : adapterList) {
					// After the flag changes, each adapter is refiltered with the stored search
					// text so the new flag shows at once.
					it.preferiti = preferred;
					it.getFilter().filter(searchString);
				}
		}
		
		public void forceListDataReload() {
			boolean firstItinerariFound = false;
			int firstItinerariUid = 0;
			final List<Itinerari> itinerariList = SamiraDataSource.getItinerariList(getActivity());
	        List<String> listaTipoPref = new ArrayList<String>();
	        HashMap<String, ArrayList<Itinerari>> pointMap = new HashMap<String, ArrayList<Itinerari>>();
	        
	        if (itinerariList == null)
	        	return;
	        for (final Itinerari itElement : itinerariList) {
	            String tipo = itElement.tipologia;
	            // Items with a null tipologia are dropped, and an empty one is grouped under the
	            // itinerari_label string.
	            if (tipo == null)
	            	continue;
	            
	            if (tipo.length() == 0)
	            	tipo = getString(R.string.itinerari_label);
        		// listaTipoPref keeps each distinct section name once, and pointMap holds that
        		// section's items.
        		if (!listaTipoPref.contains(tipo)) {
        			listaTipoPref.add(tipo);
        			pointMap.put(tipo, new ArrayList<Itinerari>());	
				}
				pointMap.get(tipo).add(itElement);
	        }
	        
	        // Sections are ordered by the natural ordering of String, which is case-sensitive.
	        if (listaTipoPref.size() > 1)
				Collections.sort(listaTipoPref);
	        
			FListItinerari.adapter = new SeparatedListAdapter(getActivity());
			// Cleared before new adapters are added so the replaced section adapters stop getting
			// filter updates.
			adapterList.clear();
			for (final String tipo : listaTipoPref) {
	        	List<Itinerari> itList = pointMap.get(tipo);
				Collections.sort(itList, new CustomComparator());
				final ItinerariAdapter adp = new ItinerariAdapter (getActivity(), R.layout.itinerari_item, itList);
				adp.setListReference(this);
				adapter.addSection(tipo, adp);
				adapterList.add(adp);
				
	        	// Keeps the uid of the first item in the first section, after sorting, as the
	        	// default detail to show.
	        	if (!firstItinerariFound && itList.size() > 0) {
	        		firstItinerariUid = itList.get(0).uid;
	        		firstItinerariFound = true;
	        	}
			}
			setListAdapter(adapter);
			
			// @@@ SHARED PREF
			SharedPreferences settings = getActivity().getSharedPreferences("MyPrefsFile", 0);
			// A saved uid of 0 means nothing was visited. If a saved itinerary no longer loads, no
			// detail is shown and the first item is not used instead.
			final int itsaved = settings.getInt(APrefs.PREFS_ITINERARIVISITED, 0);
			if (itsaved > 0) {
				final Itinerari itesiste = SamiraDataSource.getItinerariDetail(itsaved, getActivity());
				
				if (firstItinerariFound && getActivity() instanceof AFItinerariList)
					if (itesiste != null) 
						((AFItinerariList)getActivity()).showItinerariDetail(itsaved);
			} else {
				if (firstItinerariFound && getActivity() instanceof AFItinerariList)
					((AFItinerariList)getActivity()).showItinerariDetail(firstItinerariUid);
			}
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			super.onListItemClick(l, v, position, id);
			// The uid is read from the clicked row's tag under it_tag_uid_key.
			if (getActivity() instanceof AFItinerariList)
				((AFItinerariList)getActivity()).showItinerariDetail((Integer)v.getTag(R.string.it_tag_uid_key));
			
			// @@@ SHARED PREF
			SharedPreferences settings = getActivity().getSharedPreferences("MyPrefsFile", 0);
		    SharedPreferences.Editor editor = settings.edit();
		    // Saved so the next forceListDataReload reopens this itinerary.
		    editor.putInt(APrefs.PREFS_ITINERARIVISITED, (Integer)v.getTag(R.string.it_tag_uid_key));
		    
		    // Commit the edits!
		    editor.commit();
		}

		/**
		 * Passes the toggle to an AFItinerariList host, and does nothing for any other host.
		 */
		public void itPreferredToggle(final int uid) {
			if (getActivity() instanceof AFItinerariList)
				((AFItinerariList)getActivity()).itChangePreferred(uid);
		}

	}
