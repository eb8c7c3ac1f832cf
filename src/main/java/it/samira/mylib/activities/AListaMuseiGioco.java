/*
 * Lists the POIs that have a non-null giochi field as a single titled section and opens the
 * question screen for the tapped one. onCreate subscribes to GPS and network updates and sets the
 * static currentLocation from the last known fix before it sorts, because CustomComparator reads
 * that static field. The list is sorted nearest first when a position is known and by name
 * otherwise. Later location updates only change currentLocation and do not re-sort the list.
 * Updates are removed in onDestroy.
 */
package it.samira.mylib.activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import it.samira.mylib.R;
import it.samira.mylib.adapters.POIAdapter;
import it.samira.mylib.adapters.SeparatedListAdapter;
import it.samira.mylib.bean.POI;
import it.samira.mylib.control.Profile;
import it.samira.mylib.fragments.FListPOI;
import it.samira.mylib.protocol.SamiraDataSource;
import it.samira.mylib.util.LanguageTools;
import it.samira.mylib.util.PollerRepeatingManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AListaMuseiGioco extends ListActivity implements LocationListener{
	/**
	 * Static, and checked in onListItemClick to tell header rows from POI rows.
	 */
	public static SeparatedListAdapter adapter;
	/**
	 * Holds the filtered, sorted POIs; list row n maps to index n-1 because of the section header.
	 */
	List<POI> poiList = new ArrayList<POI>();
	public final ArrayList<POIAdapter> adapterList = new ArrayList<POIAdapter>();
	private WeakReference<FListPOI> listReference = null;
	/**
	 * Static so the static comparator can read it; null when no fix is known.
	 */
	public static Location currentLocation = null;

	public void setListReference(FListPOI list) {
		listReference = new WeakReference<FListPOI>(list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LanguageTools.setLanguage(getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE); 

		//ottengo l'oggetto location manager
		LocationManager locationMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Both providers report to this listener at most every 3000 ms or 30 m, so currentLocation
		// holds whichever fix arrived last.
		locationMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 30, this);
		locationMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 30, this);

		try{
			// A GPS fix is preferred, then a network fix, else null; any exception, such as a
			// SecurityException when location permission is missing, is also treated as no
			// location.
			android.location.Location lastLoc = locationMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (lastLoc != null) {
				onLocationChanged(lastLoc);
			} 
			else {
				lastLoc = locationMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (lastLoc != null) {
					onLocationChanged(lastLoc);
				} 
				else 
					this.onLocationChanged((Location) null);
			}
		}
		catch(Exception e) {
			this.onLocationChanged((Location) null);
		}

		List<POI> poi;
		poi = SamiraDataSource.getPOIList(this);
		String tipo;
		adapter = new SeparatedListAdapter(this);

		// Only POIs with a non-null giochi field are kept.
		for (POI poiElement : poi) {
			if (poiElement.giochi!=null){
				poiList.add(poiElement);
			} 
		}

		if (poiList != null) {
			CustomComparator cc = new CustomComparator();
			// Sorted after currentLocation is set above, so distance ordering applies when a fix
			// exists.
			Collections.sort(poiList, cc);
		}

		POIAdapter adp = new POIAdapter(this, R.layout.poi_item_gioco, poiList);
		tipo = getString(R.string.titoloElencoGiochi);

		// One section only, titled from the string resource.
		adapter.addSection(tipo, adp);

		setListAdapter(adapter);
	}

	public void doExit(View v) {
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.exit) {
			finish();
			PollerRepeatingManager.stopRepeatingLocationPoller();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		LanguageTools.setLanguage(getApplicationContext());

	}

	public void doVaiSito(View v) {
		// Opens the address from Profile.vaiSito in whatever app handles ACTION_VIEW.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Profile.vaiSito()));
		startActivity(i);
	}

	public static class CustomComparator implements Comparator<POI> {

		@Override
		public int compare(POI o1, POI o2) {
			// With a known position, two located POIs are compared by distance, e.g. 80 m before
			// 120 m; a located POI comes before one without a location; in every other case the
			// names are compared ignoring case.
			if (AListaMuseiGioco.currentLocation != null) {
				if (o1.contatto != null && o1.contatto.getLocation() != null) {
					if (o2.contatto != null && o2.contatto.getLocation() != null) {
						return Float.compare(AListaMuseiGioco.currentLocation.distanceTo(o1.contatto.getLocation()),
								AListaMuseiGioco.currentLocation.distanceTo(o2.contatto.getLocation()));
					}
					return -1;
				}
				else if (o2.contatto != null && o2.contatto.getLocation() != null) {
					return 1;
				}
			}

			return o1.nome.compareToIgnoreCase(o2.nome);
		}

	}

	@Override
	public void onLocationChanged(final Location location) {
		// Only stores the fix; the list already shown is not re-sorted.
		currentLocation = location;
	}

	@Override
	public void onStatusChanged(String s, int i, Bundle bundle) {
	}

	@Override
	public void onProviderEnabled(String s) {
	}

	@Override
	public void onProviderDisabled(String s) {
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LocationManager locationMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Stops both providers' updates so this listener is not called after the activity is
		// destroyed.
		locationMgr.removeUpdates(this); 
	}

	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Clicks on the section title row are ignored.
        if (!adapter.isClickedHeader(position)) {
		Intent intent = new Intent(AListaMuseiGioco.this,AGiocoDomande.class);
		  // Subtracts one for the header row, so the first POI at position 1 maps to poiList index
		  // 0.
		  intent.putExtra("codicePoi", poiList.get(position-1).uid);
		  startActivity(intent);
        } 
    }
}
