/*
 * Builds the sectioned point-of-interest list shown by the host activity, grouping POIs into one
 * section per tipologia and wrapping one POIAdapter per section inside a SeparatedListAdapter.
 * onActivityCreated reads the pulsante, list and comune extras from the activity intent. When
 * distances are enabled it registers for location updates and seeds currentLocation, then calls
 * forceListDataReload, which picks the section order from the Profile code and sorts each section
 * with CustomComparator. setSearchString and setPreferred re-run the filter of every section
 * adapter. Clicks open the detail on an AFPOIList host and remember the clicked uid in the
 * "MyPrefsFile" preferences.
 */
package it.samira.mylib.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import it.samira.mylib.R;
import it.samira.mylib.activities.AFPOIList;
import it.samira.mylib.activities.APrefs;
import it.samira.mylib.adapters.POIAdapter;
import it.samira.mylib.adapters.SeparatedListAdapter;
import it.samira.mylib.bean.POI;
import it.samira.mylib.control.Profile;
import it.samira.mylib.protocol.SamiraDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as its own LocationListener; only onLocationChanged does anything, storing the fix for
 * distance sorting.
 */
public class FListPOI extends ListFragment implements LocationListener {
	public interface OnMyListFragmentItemClick {
		void onClick(String posizione);
	}

	public static final String ITEM_TITLE = "title";
	public static final String ITEM_CAPTION = "caption";
	private static final String TIPOLOGIA_SEPARATOR = "/";
	/**
	 * Static, so it is shared by every instance and replaced on each reload; onListItemClick asks
	 * it whether a position is a section header.
	 */
	public static SeparatedListAdapter adapter;
	/**
	 * Static and nullable: written by onLocationChanged and read by CustomComparator in DISTANZA
	 * mode, which forceListDataReload only selects while this is non-null.
	 */
	public static Location currentLocation = null;
	String comune;
	int list;
	int pulsante;
	private String searchString = "";
	/**
	 * Holds one adapter per section, in the same order the sections were added, so search and
	 * preference filters reach every section.
	 */
	public final ArrayList<POIAdapter> adapterList = new ArrayList<POIAdapter>();
	private OnMyListFragmentItemClick mActivityAttached;

	/**
	 * Returns a two-entry map keyed by ITEM_TITLE and ITEM_CAPTION.
	 */
	public Map<String, ?> createItem(String title, String caption) {
		Map<String, String> item = new HashMap<String, String>();
		item.put(ITEM_TITLE, title);
		item.put(ITEM_CAPTION, caption);
		return item;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Falls back to an empty listener so the field is never null after attach.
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
		pulsante = intent.getIntExtra("pulsante", 0);
		list = intent.getIntExtra("list", 0);
		comune = intent.getStringExtra("comune");
		// A missing extra becomes "", so later isEmpty checks on comune need no null test.
		if (comune == null)
			comune = "";

		if (Profile.getVisualizzaDistanza()) {
			// Registrazione gestione locations
			final LocationManager locationMgr = (LocationManager) getActivity()
					.getSystemService(Context.LOCATION_SERVICE);
			// Both providers use a 3000 ms minimum interval and a 30 m minimum distance.
			locationMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					3000, 30, this);
			locationMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					3000, 30, this);
			// Seeds currentLocation before the list is built: last GPS fix first, then last
			// network fix, otherwise null; any exception also leaves it null.
			try {
				Location l = locationMgr
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (l != null)
					onLocationChanged(l);
				else {
					l = locationMgr
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (l != null)
						onLocationChanged(l);
					else
						onLocationChanged((Location) null);
				}

			} catch (Exception e) {
				onLocationChanged((Location) null);
			}
		}
		// Runs after the location seeding so the distance sort can already apply on the first
		// build.
		forceListDataReload();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		LocationManager locationMgr = (LocationManager) getActivity()
				.getSystemService(Context.LOCATION_SERVICE);
		// Unregisters from both providers registered in onActivityCreated; it calls getActivity(),
		// so it relies on the fragment still having its activity here.
		locationMgr.removeUpdates(this);
	}

	/**
	 * The string is kept so setPreferred can reapply the same search after it changes the
	 * preferred flag.
	 */
	public void setSearchString(String s) {
		this.searchString = s;
		for (POIAdapter a : this.adapterList) {
			a.getFilter().filter(s);
		}
	}

	public void setPreferred(Boolean b) {
		if (this.adapterList != null)
			for (POIAdapter a : this.adapterList) {
				a.preferiti = b;
				// Re-filters with the stored search text, so toggling preferred keeps the current
				// search active.
				a.getFilter().filter(this.searchString);
			}
	}

	public void forceListDataReload() {
		String categoria = null;
		// Only pulsante values 101 to 104 select a categoria; any other value passes null to the
		// data source.
		if (pulsante == 101)
			categoria = "Cultura";
		if (pulsante == 102)
			categoria = "Natura";
		if (pulsante == 103)
			categoria = "Ospitalita";
		if (pulsante == 104)
			categoria = "Servizi";

		final List<POI> poi = SamiraDataSource.getPOIList(getActivity(), list,
				comune, categoria);
		final List<String> listaTipoPref = new ArrayList<String>();
		final HashMap<String, ArrayList<POI>> pointMap = new HashMap<String, ArrayList<POI>>();
		if (poi != null) {
			String[] tipologie;

			// For codes other than "alt", a POI whose tipologia is "A/B" is added to both section
			// A and section B; null or empty tipologia puts the POI in no section.
			if (!Profile.getCodice().equalsIgnoreCase("alt")) {
				for (POI poiElement : poi) {
					final String tipo = poiElement.tipologia;
					if ((tipo != null) && (tipo.length() > 0)) {
						tipologie = tipo.split(TIPOLOGIA_SEPARATOR);
						for (int i = 0; i < tipologie.length; i++) {
							if (!listaTipoPref.contains(tipologie[i])) {
								listaTipoPref.add(tipologie[i]);
								pointMap.put(tipologie[i],
										new ArrayList<POI>());
							}
							pointMap.get(tipologie[i]).add(poiElement);
						}
					}
				}
				// Sections are sorted by name; for "adr", rotating by -1 moves the first section
				// to the end, e.g. [Arte, Musei, Parchi] becomes [Musei, Parchi, Arte].
				if (listaTipoPref.size() > 1) {
					Collections.sort(listaTipoPref);
					if (Profile.getCodice().equalsIgnoreCase("adr"))
						Collections.rotate(listaTipoPref, -1);
				}
			}

			List<String> listaTipoPrefFinale = new ArrayList<String>();
			// For "her" with list 0 the sections are fixed to three names, Italian or English
			// depending on which first name exists; if neither exists the final list stays empty
			// and no section is built.
			if (Profile.getCodice().equalsIgnoreCase("her") && list == 0) {
				// List della mappa comprensibil al codificatore
				final List<String> listaTipoPrefHerman = new ArrayList<String>();
				if (listaTipoPref.contains("Monumenti Unesco")) {
					listaTipoPrefHerman.add("Monumenti Unesco");
					listaTipoPrefHerman.add("Musei");
					listaTipoPrefHerman.add("Archeologia in città");
					listaTipoPrefFinale = listaTipoPrefHerman;
				} else if (listaTipoPref.contains("Unesco Monuments")) {
					listaTipoPrefHerman.add("Unesco Monuments");
					listaTipoPrefHerman.add("Museums");
					listaTipoPrefHerman.add("Archaeology in the city");
					listaTipoPrefFinale = listaTipoPrefHerman;
				}
			} else if (Profile.getCodice().equalsIgnoreCase("her")
					&& list == 1) {
				// List della mappa comprensibil al codificatore
				final List<String> listaTipoPrefHerman = new ArrayList<String>();
				if (listaTipoPref.contains("Porto di Classe")) {
					listaTipoPrefHerman.add("Porto di Classe");
					listaTipoPrefFinale = listaTipoPrefHerman;
				} else if (listaTipoPref.contains("Port of Classe")) {
					listaTipoPrefHerman.add("Port of Classe");
					listaTipoPrefFinale = listaTipoPrefHerman;
				}
			} else {
				// Shares the same list object; for "alt" this list is still empty here and is
				// filled by the block below.
				listaTipoPrefFinale = listaTipoPref;
			}

			final SharedPreferences prefs = getActivity()
					.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
			final boolean sortdist = prefs.getBoolean("orddistanza", false);
			final boolean sortcom = prefs.getBoolean("ordcomune", false);
			prefs.getBoolean("ordalfabetico", true);

			// ALFABETICO by default; COMUNE only when no comune filter is set; DISTANZA overrides
			// COMUNE when enabled, distances are shown and a fix is known.
			CustomComparator.TIPO_ORDINAMENTO sortAttuale = CustomComparator.TIPO_ORDINAMENTO.ALFABETICO;

			if (sortcom && comune.isEmpty())
				sortAttuale = CustomComparator.TIPO_ORDINAMENTO.COMUNE;
			if (sortdist && Profile.getVisualizzaDistanza()
					&& currentLocation != null)
				sortAttuale = CustomComparator.TIPO_ORDINAMENTO.DISTANZA;

			// For "alt", each tipologia is recorded with the categoria of the first POI seen with
			// it, and POIs are grouped as above.
			if (Profile.getCodice().equalsIgnoreCase("alt")) {
				final class TipologiaCategoria {
					public String tipologia;
					public String categoria;

					public TipologiaCategoria(final String tipo, String categ) {
						this.tipologia = tipo == null ? "" : tipo;
						this.categoria = categ == null ? "" : categ;
					}
				}
				final ArrayList<TipologiaCategoria> elencoTipologie = new ArrayList<TipologiaCategoria>();

				for (POI poiElement : poi) {
					final String tipo = poiElement.tipologia;
					if ((tipo != null) && (tipo.length() > 0)) {
						tipologie = tipo.split(TIPOLOGIA_SEPARATOR);
						for (int i = 0; i < tipologie.length; i++) {
							if (!listaTipoPrefFinale.contains(tipologie[i])) {
								elencoTipologie.add(new TipologiaCategoria(
										tipologie[i], poiElement.categoria));
								listaTipoPrefFinale.add(tipologie[i]);
								pointMap.put(tipologie[i],
										new ArrayList<POI>());
							}
							pointMap.get(tipologie[i]).add(poiElement);
						}
					}
				}
				// Se è il turismo alternativa, riordino le localita ottenute
				// in modo che siano ordinati per categoria e in modo che in
				// fondo ci siano quelli "generici"
				if (listaTipoPrefFinale.size() > 1) {
					// Order: "Comune" first, then categories in the order Cultura, Natura,
					// Ospitalita, Servizi, then names starting with "Altr" last, then
					// case-insensitive name. Example: (Natura, Laghi) against (Cultura, Musei)
					// returns 1 at s = Cultura, so Musei comes first.
					Collections.sort(elencoTipologie,
							new Comparator<TipologiaCategoria>() {

								@Override
								public int compare(
										TipologiaCategoria localita1,
										TipologiaCategoria localita2) {
									if (localita1.tipologia.equals("Comune"))
										return -1;
									else if (localita2.tipologia
											.equals("Comune"))
										return 1;
									else {
										// Diverse categorie
										if (!localita1.categoria
												.equals(localita2.categoria)) {
											String[] ordini = { "Cultura",
													"Natura", "Ospitalita",
													"Servizi" };
											for (String s : ordini) {
												if (localita1.categoria
														.equals(s))
													return -1;
												if (localita2.categoria
														.equals(s))
													return 1;
											}
										}
										// Categorie uguali
										if (localita1.tipologia
												.startsWith("Altr")
												&& !localita2.tipologia
														.startsWith("Altr"))
											return 1;
										if (!localita1.tipologia
												.startsWith("Altr")
												&& localita2.tipologia
														.startsWith("Altr"))
											return -1;
										return localita1.tipologia
												.compareToIgnoreCase(localita2.tipologia);
									}
								}
							});
					// Rebuilds the section name list from the sorted pairs so sections follow that
					// order.
					listaTipoPrefFinale = new ArrayList<String>();
					for (TipologiaCategoria tf : elencoTipologie) {
						listaTipoPrefFinale.add(tf.tipologia);
					}
				}

			}

			// Expandable and open-first flags come from the Profile; the first element opens
			// unless the list is expandable and opening is disabled.
			adapter = new SeparatedListAdapter(getActivity());
			if (Profile.getEspandibile().equalsIgnoreCase("true"))
				adapter.espandibile = true;
			else
				adapter.espandibile = false;
			// Se la lista è spandibile e abbiamo l'opzione di mostrarla chiusa,
			// metto questo flag a false in altri casi lo lascio a true in modo
			// che si apra sempre il primo elemento
			if (Profile.getEspandibile().equalsIgnoreCase("true")
					&& Profile.getDisabilitaAperturaMenuEspandibile())
				adapter.openFirstElement = false;
			else
				adapter.openFirstElement = true;

			// Clearing first keeps adapterList aligned with the new sections only.
			this.adapterList.clear();
			POIAdapter adp;
			boolean used = false;
			int uid = 0;
			for (String s : listaTipoPrefFinale) {
				final List<POI> listaSezione = pointMap.get(s);
				// listaSezione can be null for a fixed "her" section that has no POIs: it gets an empty
				// adapter, which the separated list skips.
				if (listaSezione != null) {
					final CustomComparator cc = new CustomComparator();
					cc.tipoOrdinamento = sortAttuale;
					Collections.sort(listaSezione, cc);
				}
				// A missing section list gets an empty adapter; with a comune filter set, each
				// adapter is put into mostraSoloLocalita mode.
				adp = new POIAdapter(getActivity(), R.layout.poi_item, listaSezione != null ? listaSezione : new ArrayList<POI>());
				if (comune != null && !comune.isEmpty())
					adp.mostraSoloLocalita = true;
				adp.setListReference(this);
				adapter.addSection(s, adp);
				this.adapterList.add(adp);
				// Remembers the uid of the first item of the first non-empty section, which is
				// opened in the host once the adapter is set.
				if (!used && listaSezione != null && listaSezione.size() > 0) {
					uid = listaSezione.get(0).uid;
					used = true;
				}
			}
			setListAdapter(adapter);

			final SharedPreferences settings = getActivity()
					.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
			settings.getInt(APrefs.PREFS_POIVISITED, 0);
			if (used && (getActivity() instanceof AFPOIList))
				((AFPOIList) getActivity()).showPOIDetail(uid, true);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Header rows are ignored; the POI uid comes from the row view tag and is written
		// synchronously with commit as the last visited POI.
		if (!adapter.isClickedHeader(position)) {
			if (getActivity() instanceof AFPOIList)
				((AFPOIList) getActivity()).showPOIDetail(
						(Integer) v.getTag(R.string.poi_tag_uid_key),
						false);
			final SharedPreferences settings = getActivity()
					.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

			final SharedPreferences.Editor editor = settings.edit();
			editor.putInt(APrefs.PREFS_POIVISITED,
					(Integer) v.getTag(R.string.poi_tag_uid_key));
			editor.commit();

		}
	}

	/**
	 * Delegates the preferred toggle to the host activity when it is an AFPOIList, otherwise does
	 * nothing.
	 */
	public void poiPreferredToggle(int uid) {
		if (getActivity() instanceof AFPOIList)
			((AFPOIList) getActivity()).poiChangePreferred(uid);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onLocationChanged(Location location) {
		// Accepts null, which disables distance sorting on the next reload.
		currentLocation = location;
	}

	/**
	 * Orders by the POI order field ascending first, then by the chosen mode, ending with a
	 * case-insensitive name comparison.
	 */
	public static class CustomComparator implements Comparator<POI> {

		public static enum TIPO_ORDINAMENTO {
			COMUNE, ALFABETICO, DISTANZA;
		}

		public TIPO_ORDINAMENTO tipoOrdinamento = TIPO_ORDINAMENTO.ALFABETICO;

		@Override
		public int compare(POI poi1, POI poi2) {
			if (poi1.order < poi2.order)
				return -1;
			if (poi1.order > poi2.order)
				return 1;
			if (tipoOrdinamento == TIPO_ORDINAMENTO.COMUNE) {
				// POIs without a comune go after those with one. When both comuni match or both
				// are missing, falls through to the name comparison.
				if (poi1.comune == null ? poi2.comune != null : !poi1.comune.equals(poi2.comune))
					return poi1.comune == null ? 1 : poi2.comune == null ? -1 : poi1.comune.compareTo(poi2.comune);
			} else if (tipoOrdinamento == TIPO_ORDINAMENTO.DISTANZA) {
				// POIs with no contact or location go after those with one; when both lack it,
				// names decide. With distances of 120 m and 80 m the second POI sorts first; this
				// relies on currentLocation being non-null.
				if (poi1.contatto == null || poi1.contatto.getLocation() == null)
					if (poi2.contatto != null
							&& poi2.contatto.getLocation() != null)
						return 1;
					else
						return poi1.nome.compareToIgnoreCase(poi2.nome);
				if (poi2.contatto == null || poi2.contatto.getLocation() == null)
					return -1;
				return Float.compare(
						currentLocation.distanceTo(poi1.contatto.getLocation()),
						currentLocation.distanceTo(poi2.contatto.getLocation()));
			}
			return poi1.nome.compareToIgnoreCase(poi2.nome);
		}
	}
}
