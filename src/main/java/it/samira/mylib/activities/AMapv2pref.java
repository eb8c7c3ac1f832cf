/*
 * Shows a Google map holding only the points of interest the user marked as favourites, with an
 * optional starting zoom on one POI or shop. onCreate sets up the map, its listeners and the
 * optional zoom target, then reloadAllMarkers starts a MarkerTask. The task clears the map,
 * matches POI locations against the favourite POIs in the background and adds each marker on the
 * UI thread, recording a MarkerHelper in markerMap under the marker's hashCode. The info window
 * adapter and click listeners read that map back to fill balloons and dialogs that open directions
 * or a detail screen. A broadcast receiver, registered only between onResume and onPause, reloads
 * the markers when the data source reports a POI update.
 */
package it.samira.mylib.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import it.samira.mylib.R;
import it.samira.mylib.bean.Bottega;
import it.samira.mylib.bean.Localization;
import it.samira.mylib.bean.POI;
import it.samira.mylib.drawables.PoIAnnotationDrawable;
import it.samira.mylib.protocol.SamiraDataSource;
import it.samira.mylib.util.LanguageTools;
import it.samira.mylib.view.BalloonInfoContentView;

import java.util.List;

/**
 * Questa Activity riprende le funzioni di AMap visualizzando solo i marker
 * preferiti
 */
@SuppressLint("NewApi")
public class AMapv2pref extends FragmentActivity {
	/**
	 * Code to identify automatic opening type to check in this activity:
	 * POI point opening
	 */
	public static final int AUTOMATIC_POINT_TYPE_POI =0; 
	/**
	 * Code to identify automatic opening type to check in this activity:
	 * Bottega opening
	 */
	public static final int AUTOMATIC_POINT_TYPE_BOTTEGA =1; 
	/**
	 * Code to identify automatic opening type to check in this activity:
	 * Ristorante/Bar/--- opening
	 */
	public static final int AUTOMATIC_POINT_TYPE_RISTORANTE =2;
	/**
	 * Automatic opening point type bundle identifier
	 */
	public static final String AUTOMATIC_POINT_TYPE = "map_automatic_point_type_open";
	/**
	 * Automatic opening POI UID bundle identifier
	 */
	public static final String AUTOMATIC_POINT_UID = "map_automatic_point_uid_open";
	/**
	 * Costanti per il tipo dei MarkerHelper
	 */
	private static final int MARKER_TYPE_POI = 0;
	/**
	 * Together with MARKER_TYPE_POI these values go into MarkerHelper.type, and the info window
	 * adapter and both click listeners switch on them; MarkerTask only ever produces
	 * MARKER_TYPE_POI.
	 */
	private static final int MARKER_TYPE_PARK = 1;
	private static final int MARKER_TYPE_RESTAURANT = 2;
	private static final int MARKER_TYPE_SHOPS = 3;
	private SupportMapFragment mapFragment; 
	/**
	 * Key is the hashCode of the Marker returned by addMarker and value is its MarkerHelper;
	 * written in onProgressUpdate, cleared in onPreExecute and onDestroy, and read by every marker
	 * listener to find the object behind a marker.
	 */
	private SparseArray<Object> markerMap;
	/**
	 * Tools for google analytics
	 */
		private Tracker mTracker;
		/**
		 * Set only from the launching intent on first creation; when non-null it overrides the
		 * bounds fit in onPostExecute, so the camera ends on this point.
		 */
		private Location autoZoomLocation = null;
		/**
		 * GESTORE AGGIORNAMENTO
		 */
	    public SamiraUpdateReceiver samUpdReceiver=null;
	    /**
	     * Keeps register and unregister paired: onResume registers only when false and onPause
	     * unregisters only when true, so neither call is made twice in a row.
	     */
	    public Boolean samUpdReceiverIsRegistered=false;
	    /**
	     * At most one task is kept: reloadAllMarkers cancels and waits for the previous one before
	     * starting another, and onDestroy cancels it.
	     */
	    private MarkerTask markerTask = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LanguageTools.setLanguage(this.getApplicationContext());
		// Window features must be requested before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.mapsv2);
		// Analytics preference defaults to true; when it is false mTracker stays null.
		boolean stat = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).getBoolean("stat", true);
		if (stat) {        
			// Get tracker.
			AnalyticsApplication application = (AnalyticsApplication) getApplication();
			mTracker = application.getDefaultTracker();
		}
		markerMap = new SparseArray<Object>();
		mapFragment = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map_fragment));
		// getMap() returns null when the map is not available, so every map call in this class is
		// guarded the same way; here it wires the listeners and sets a fixed starting view at zoom
		// 9.
		if (mapFragment.getMap() != null) {
			mapFragment.getMap().setTrafficEnabled(false);
			mapFragment.getMap().setMyLocationEnabled(true);
			mapFragment.getMap().setOnMarkerClickListener(new MarkerClickListener());
			mapFragment.getMap().setOnInfoWindowClickListener(new InfoWindowClickListener());
			mapFragment.getMap().setInfoWindowAdapter(new AdriInfoWindowAdapter());
			mapFragment.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(44.349386,11.961136), 9));	
		}
		// Extras are read only on a fresh start; when the activity is rebuilt from saved state no
		// auto zoom target is set.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// Both extras default to -1, so a missing one fails the check below. Example: uid
				// 12 with type 1 loads Bottega 12 and takes its contact location as the zoom
				// target.
				int uid = extras.getInt(AUTOMATIC_POINT_UID,-1);
				int pType = extras.getInt(AUTOMATIC_POINT_TYPE,-1);
				if ((uid >=0) && (pType>=0)){
					switch (pType) {
					case AUTOMATIC_POINT_TYPE_POI:
						POI passPoi = SamiraDataSource.getPOIDetail(uid, this);
						if (passPoi != null) {
							autoZoomLocation = passPoi.contatto.getLocation();
						}
						break;
					case AUTOMATIC_POINT_TYPE_BOTTEGA:
						Bottega passBottega = SamiraDataSource.getBottega(this,uid);
						if (passBottega != null) {
							autoZoomLocation = passBottega.getContatto().getLocation();
						}
						break;
					// This type is accepted but sets no location, so the camera is not moved to a
					// point.
					case AUTOMATIC_POINT_TYPE_RISTORANTE:
						
						break;
					default:
						break;
					}
				}
			}
		}
		// Moves straight to the target at zoom 17; once markers are loaded onPostExecute animates
		// to the same point at zoom 18.
		if (autoZoomLocation != null) {
	    	if (mapFragment.getMap() != null) {
	    		CameraUpdate camUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(
	    				autoZoomLocation.getLatitude(), autoZoomLocation.getLongitude()), 17);
	    		mapFragment.getMap().animateCamera(camUpdate);	
	    	}
		}
		Tabbar.menu(this, "map");
		// The settings button opens the options menu that onCreateOptionsMenu fills from map_menu.
		final ImageButton settingsButton = (ImageButton) findViewById(R.id.options_img_button);
		settingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
		/**
		 * Load all markers method
		 */
		reloadAllMarkers();

		// Only created here; onResume, which runs after onCreate, registers it, so it is never
		// null at registration.
		samUpdReceiver = new SamiraUpdateReceiver();

	}
	@Override
	protected void onDestroy() {
		// Once cancelled, publishProgress posts nothing more and onCancelled runs instead of
		// onPostExecute, so no marker or camera update follows destruction.
		if (markerTask != null) {
			markerTask.cancel(true);
			markerTask = null;
		}
		if (mapFragment.getMap() != null) {
			mapFragment.getMap().clear();
		}
		markerMap.clear();
		super.onDestroy();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.map_menu, menu);
	    return true;
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// True for the two map type items; false for anything else so the system can handle it.
    	boolean resp = true;
        int itemId = item.getItemId();
        if (itemId == R.id.map_switcher_hybrid) {
        	if (mapFragment.getMap() != null)
        		mapFragment.getMap().setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else if (itemId == R.id.map_switcher_street) {
        	if (mapFragment.getMap() != null)
        		mapFragment.getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else {
        	resp = false;
        }
        return resp;
    }
	public void onResume() {
		super.onResume();
        if(!samUpdReceiverIsRegistered)
        {
            registerReceiver(samUpdReceiver,
                    new IntentFilter(
                    		"it.samira.mylib.protocol.SamiraDataSource_UPDATE"));
            samUpdReceiverIsRegistered=true;
        }
	}
    @Override
    public void onPause()
    {
        super.onPause();
        if(samUpdReceiverIsRegistered)
        {
            unregisterReceiver(samUpdReceiver);
            samUpdReceiverIsRegistered=false;
        }
    }
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LanguageTools.setLanguage(this.getApplicationContext());
	}
    private void reloadAllMarkers()
    {
    	// With no map nothing is loaded and any running task is left as is.
    	if (mapFragment.getMap() != null) {
			// get() blocks the calling thread until the cancelled task's background work returns;
			// on a cancelled task it throws CancellationException, which the catch absorbs.
			if (markerTask != null) {
				markerTask.cancel(true);
			try {
				markerTask.get();
			} catch (Exception e) {
				e.printStackTrace();
			}
			markerTask = null;
			}
			markerTask = new MarkerTask();
		    // From Honeycomb on, execute() runs tasks one after another on a shared serial
		    // executor, so the thread pool executor is chosen to let this task run alongside
		    // others.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    	markerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void []) null);
		    } else {
		    	markerTask.execute((Void []) null);
		    }
		}    	
    }
	/**
	 * Callbacks run in this order: onPreExecute on the UI thread, doInBackground on a worker,
	 * onProgressUpdate on the UI thread for each published marker, then onPostExecute, or
	 * onCancelled after a cancel.
	 */
	private class MarkerTask extends AsyncTask<Void, Object, Void> {
		private List<Localization> restaurants_list;
		private List<Localization> parks_list;
		private List<Localization> poi_list;
		private List<Localization> shops_list;
		
		/**
		 * Grows with each favourite position on the worker thread and is built only in
		 * onPostExecute, after the background work ends.
		 */
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		
		/**
		 * Written on the worker thread and read on the UI thread in onPostExecute.
		 */
		private volatile int poi_count = 0;

		@Override
		protected Void doInBackground(Void... params) {
			// For each localization, every POI whose uid equals loc.cd and whose preferito flag is
			// set yields a marker. Example: a localization with cd 7 and a POI with uid 7 and
			// preferito true gives one marker; with preferito false it is skipped.
			List<POI> poi_pref = SamiraDataSource.getPOIList(getApplicationContext());
			// poi_list comes from onPreExecute; when it is null no markers are made and poi_count
			// stays 0.
			if (poi_list == null) {
				return null;
			}
			for(Localization loc:poi_list){
				// Cancellation is checked once per localization, not inside the inner loop.
				if (isCancelled()) {
					break;
				}
				for(POI poi:poi_pref){
					if (poi.uid == loc.cd && poi.preferito){
						LatLng latLon = new LatLng(loc.getLatitude(), loc.getLongitude());
						MarkerOptions marker = new MarkerOptions().position(latLon);
						marker.anchor(0.5f, 1.0f); // Anchors the marker on the bottom center
						// Count and bounds are updated before the detail lookup, so a favourite
						// whose detail is null still shapes the camera framing but gets no marker.
						poi_count+=1;
						boundsBuilder.include(latLon);	
						POI pdi = SamiraDataSource.getPOIDetail(loc.getCd(),
								getApplicationContext());
						if(pdi!=null){
							PoIAnnotationDrawable poiDraw = null;
							poiDraw = buildDrawableForPOI(pdi);									
							poiDraw.setBounds(new Rect(0, 0, poiDraw.getIntrinsicWidth(), poiDraw.getIntrinsicHeight()));									
							marker.icon(BitmapDescriptorFactory
									.fromBitmap(poiDraw.generateBitmap()));
							poiDraw.recyclePicture();
							// Index 0 carries the MarkerOptions and index 1 the MarkerHelper,
							// matching the casts in onProgressUpdate.
							publishProgress(marker, new MarkerHelper(MARKER_TYPE_POI, pdi));
						}
					}
				}
			}
			return null;
		}
		@Override
		protected void onCancelled (Void result) {
			restaurants_list = null;
			parks_list = null;
			poi_list = null;
			shops_list = null;
		}
		@Override
		protected void onProgressUpdate(Object... progress) {
			if (mapFragment.getMap() != null) {
				Marker mark = mapFragment.getMap().addMarker(
						(MarkerOptions) progress[0]);
				// Listeners later look up the helper with the hashCode of the Marker they receive,
				// so this key is what links a map marker to its POI.
				markerMap.put(mark.hashCode(), progress[1]);
			}
		}
		@Override
		protected void onPostExecute(Void result) {
			if (mapFragment.getMap() != null) {
				// Priority: the auto zoom target at zoom 18; else with two or more favourites fit
				// all in bounds with 50 px padding; else with exactly one zoom to it at 18; with
				// none the camera stays. Example: three favourites give the bounds fit.
				CameraUpdate camUpdate = null;
				if (autoZoomLocation != null) {
					camUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(
							autoZoomLocation.getLatitude(), 
							autoZoomLocation.getLongitude()), 18);
				} else if (poi_count > 1) {
					camUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50);
				} else if (poi_count == 1) {
					// The bounds of a single favourite are that point, so its corner is the point.
					camUpdate = CameraUpdateFactory.newLatLngZoom(boundsBuilder.build().northeast, 18);
				}
				if (camUpdate != null) {
					mapFragment.getMap().animateCamera(camUpdate);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// Clearing both the map and markerMap first keeps a reload from duplicating markers or
			// leaving stale keys.
			markerMap.clear();
			if (mapFragment.getMap() != null) {
				mapFragment.getMap().clear();
			}
			/* *** Dichiarazione elenchi PUNTI DI INTERESSE *** */
			restaurants_list = SamiraDataSource .getRestaurantsLocalizations(getApplicationContext());
			// A null or empty list only prints a warning; loading goes on.
			if (restaurants_list == null || restaurants_list.size() == 0) {
				System.out.println("WARNING: Restaurant list is empty!");
			}
			parks_list = SamiraDataSource.getParksLocalizations(getApplicationContext());
			if (parks_list == null || parks_list.size() == 0) {
				System.out.println("WARNING: Parks list is empty!");
			}
			poi_list = SamiraDataSource.getPOILocalizations(getApplicationContext());
			if (poi_list == null || poi_list.size() == 0) {
				System.out.println("WARNING: POI list is empty!");
			}

			shops_list = SamiraDataSource.getShopsLocalizations(getApplicationContext());
			if (shops_list == null || shops_list.size() == 0) {
				System.out.println("WARNING: Shops list is empty!");
			}
		}
		/**
		 * Uses the first image's thumbnail file, subsampled with inSampleSize 3; when there is no
		 * image, no path or decoding fails, it falls back to the pigna resource with inSampleSize
		 * 4, so the drawable always gets a bitmap.
		 */
		private PoIAnnotationDrawable buildDrawableForPOI(POI pdi) {
			Bitmap poiPic = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 3;
			if (pdi == null || pdi.immagini == null) {
				Log.i("PoiMapOverlays", "**** ALERT **** POI passato null !!!");
			}

			if (pdi != null && pdi.immagini != null && !pdi.immagini.isEmpty()) {
				String pathIm = SamiraDataSource.getImagePath(getApplicationContext(), pdi.immagini.get(0).urlThumb);
				if (pathIm != null) {
					poiPic = BitmapFactory.decodeFile(pathIm, options);
				}
			}

			if (poiPic == null) {
				BitmapFactory.Options picOpts = new BitmapFactory.Options();
				picOpts.inSampleSize = 4;
				poiPic = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.pigna, picOpts);
			}
			return new PoIAnnotationDrawable(poiPic, 0xFF666680, 0xFF000026, 0xFF666666);
		}
		private PoIAnnotationDrawable buildDrawableForBottega(){
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			Bitmap bottegaPic = BitmapFactory.decodeResource(getApplicationContext()
					.getResources(), R.drawable.tool_bookshop);
			return new PoIAnnotationDrawable(bottegaPic, 0xFFFFFFFF, 0xFFAAAAAA, 0xFF666666);
		}
		
		private PoIAnnotationDrawable buildDrawableForRistorante(){
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			Bitmap ristorantePic = BitmapFactory.decodeResource(getApplicationContext()
					.getResources(), R.drawable.tool_resturant, options);
			return new PoIAnnotationDrawable(ristorantePic, 0xFFFFFFFF, 0xFFAAAAAA, 0xFF666666);
		}
		
		private PoIAnnotationDrawable buildDrawableForParcheggio(){
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			Bitmap parcheggioPic = BitmapFactory.decodeResource(getApplicationContext()
					.getResources(), R.drawable.tool_park,options);
			return new PoIAnnotationDrawable(parcheggioPic, 0xFFFFFFFF, 0xFFAAAAAA, 0xFF666666);
		}
	} /* end class */
	/**
	 * Returning false lets the map run its default marker handling after the info window is shown.
	 */
	private class MarkerClickListener implements GoogleMap.OnMarkerClickListener{

		@Override
		public boolean onMarkerClick(Marker m) {
			MarkerHelper helper = (MarkerHelper) markerMap.get(m.hashCode());
			m.showInfoWindow();	
			return false;
		}
		
	}
	
	private class InfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener{

		@Override
		public void onInfoWindowClick(Marker marker) {
			// The helper's type picks the action: POIs and restaurants or shops get a dialog whose
			// two buttons share one POIDialogClickListener, while parks open directions at once.
			MarkerHelper markerObject = (MarkerHelper) markerMap.get(marker.hashCode());
			switch (markerObject.type) {
			case MARKER_TYPE_POI:
				AlertDialog.Builder builder = new AlertDialog.Builder(AMapv2pref.this);
				builder.setTitle(((POI)(markerObject.obj)).nome);
				builder.setMessage(((POI)(markerObject.obj)).contatto.getIndirizzo());
				builder.setCancelable(true);
				POIDialogClickListener dialogListener= new POIDialogClickListener(markerObject);
				builder.setNegativeButton(getResources().getString(R.string.poidetailtype_detail), dialogListener);
				builder.setPositiveButton(getResources().getString(R.string.poidetailtype_directions), dialogListener);
				builder.show();
				break;
			case MARKER_TYPE_PARK:
				// Destination is a daddr query made of the marker's latitude and longitude joined
				// by a comma.
				Intent directionsIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://maps.google.com/maps?daddr="
								+ marker.getPosition().latitude + ","
								+ marker.getPosition().longitude));
				startActivity(directionsIntent);
				break;
			case MARKER_TYPE_RESTAURANT:
			case MARKER_TYPE_SHOPS:
				builder = new AlertDialog.Builder(AMapv2pref.this);
				// For these types obj holds a Localization, so the title and message come from its
				// name and street.
				builder.setTitle(((Localization)(markerObject.obj)).nome);
				builder.setMessage(((Localization)(markerObject.obj)).getVia());
				builder.setCancelable(true);
				POIDialogClickListener restListener = new POIDialogClickListener(markerObject);
				builder.setNegativeButton(getResources().getString(
						R.string.poidetailtype_detail), restListener);
				builder.setPositiveButton(getResources().getString(
						R.string.poidetailtype_directions), restListener);
				builder.show();
				break;

			default:
				
				break;
			}
		}
		
	}
	/**
	 * Positive button opens directions, negative button opens the detail screen; any other button
	 * does nothing.
	 */
	private class POIDialogClickListener implements DialogInterface.OnClickListener {

				private MarkerHelper helper;
				public POIDialogClickListener(MarkerHelper helper) {
					this.helper = helper;
				}
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Ci domandiamo con quale delle opzioni è stato chiuso il dialog
					if (which == DialogInterface.BUTTON_POSITIVE) {
						// POIs take their destination from the contact location, restaurants and
						// shops from the Localization itself.
						switch (helper.type) {
						// Parks fall to default and do nothing here.
						case MARKER_TYPE_POI:
									Intent directionsIntent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://maps.google.com/maps?daddr="
													+ ((POI)helper.obj).contatto.getLocation().getLatitude() + ","
													+ ((POI)helper.obj).contatto.getLocation().getLongitude()));
									startActivity(directionsIntent);
									break;
						case MARKER_TYPE_RESTAURANT:
						case MARKER_TYPE_SHOPS:
							
							directionsIntent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://maps.google.com/maps?daddr="
											+ ((Localization)helper.obj).getLatitude() + ","
											+ ((Localization)helper.obj).getLongitude()));
							startActivity(directionsIntent);
							break;	
						default:
							break;
						}
						
					} else if (which == DialogInterface.BUTTON_NEGATIVE) {
						switch (helper.type) {
						// The POI screen gets only the uid under the key "poi".
						case MARKER_TYPE_POI:
									Bundle arguments = new Bundle();
									arguments.putInt("poi", 
											((POI)helper.obj).uid);
									Intent intent = new Intent(AMapv2pref.this, AFDettaglioPoi.class);
									intent.putExtras(arguments);
				    				startActivity(intent);
									break;
						case MARKER_TYPE_RESTAURANT:
						case MARKER_TYPE_SHOPS:
							
							// The shop screen gets the Bottega found by the Localization's cd
							// under "bottega" and the Localization under "atl".
							arguments = new Bundle();
							arguments.putSerializable("bottega",	
									SamiraDataSource.getBottega(
											getApplicationContext(),((Localization)helper.obj).cd));
							arguments.putSerializable("atl",
									(Localization)helper.obj);
							intent = new Intent(AMapv2pref.this,
									ADettaglioBottega.class);
							intent.putExtras(arguments);
	    					startActivity(intent);
							break;
						default:
							break;
						}
					}
				}

			}
	/**
	 * The map asks getInfoWindow first and uses getInfoContents only when that returns null, so
	 * the custom balloon below always replaces the default frame.
	 */
	private class AdriInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			BalloonInfoContentView view = new BalloonInfoContentView(
					AMapv2pref.this);
			MarkerHelper mHelper = (MarkerHelper) markerMap.get(marker
					.hashCode());
			switch (mHelper.type) {
			case MARKER_TYPE_POI:
				view.setBalloonText(((POI)(mHelper.obj)).nome,
						((POI)(mHelper.obj)).contatto.getIndirizzo());
				break;
			case MARKER_TYPE_PARK:
				// Parks show only a name, with an empty second line.
				view.setBalloonText(((Localization)(mHelper.obj)).getNome(), "");
				break;
			case MARKER_TYPE_RESTAURANT:
			case MARKER_TYPE_SHOPS:
				view.setBalloonText(((Localization)(mHelper.obj)).getNome(),
						((Localization)(mHelper.obj)).getVia());
				break;
			default:
				break;
			}
			return view;
		}

	}
	/**
	 * Pairs a type constant with its object: a POI for MARKER_TYPE_POI and a Localization for the
	 * other types; the casts in the listeners and the adapter depend on this pairing.
	 */
	private class MarkerHelper {
		public Object obj;
		public int type;

		public MarkerHelper(int type, Object obj) {
			this.type = type;
			this.obj = obj;
		}
	}
	private class SamiraUpdateReceiver extends BroadcastReceiver
	{
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        System.out.println("*** *** Richiesta aggiornamento forzato AMap *** ***");
	        // Matches the action of the IntentFilter registered in onResume.
	        if (intent.getAction().equals("it.samira.mylib.protocol.SamiraDataSource_UPDATE"))
	        {
	        	// A missing extra defaults to 1, which falls to default and does nothing; only
	        	// reason 0 reloads the markers.
	        	int updateReason = intent.getIntExtra("SamiraDataSource_UPDATE_Intent_EXTRA", 1);
	        	switch (updateReason) {
	        	case 0:
	        	{
	            	Log.i("AMap", "Aggiornamento POI, forzato ricaricamento");
	            	reloadAllMarkers();
	                break;
	        	}
	                
	        	default:
	        		break;
	        	}
	            
	        }
	    }
	   
	}
}
