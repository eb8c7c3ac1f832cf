/*
 * Shows a map with markers for a list of POIs passed by uid in the launching intent, and can draw
 * a route read from a KML document whose URL comes from the same intent. onCreate sets up the map
 * and resolves each uid through SamiraDataSource, then starts MarkerTask. MarkerTask renders one
 * thumbnail icon per POI on a background thread and adds each marker on the UI thread, storing a
 * MarkerHelper in markerMap under the marker's hash code. The click listeners, the info-window
 * adapter and the dialog listener read that helper to choose between a details screen and external
 * directions. LoadPath downloads and parses the KML into red polylines. A broadcast receiver,
 * registered between onResume and onPause, rebuilds the markers when the data source announces a
 * POI update.
 */
package it.samira.mylib.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import it.samira.mylib.R;
import it.samira.mylib.bean.Localization;
import it.samira.mylib.bean.POI;
import it.samira.mylib.control.Profile;
import it.samira.mylib.drawables.PoIAnnotationDrawable;
import it.samira.mylib.protocol.SamiraDataSource;
import it.samira.mylib.util.LanguageTools;
import it.samira.mylib.view.BalloonInfoContentView;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 
 * Simple customized activity implementing Google Maps v2 API.
 * 
 * 
 */
@SuppressLint("NewApi")
public class AMapv2Iti extends FragmentActivity {

	/**
	 * Set only when the "stat" preference is true, which is its default; otherwise it stays null.
	 */
	private Tracker mTracker;
	public static final String AUTOMATIC_POINT_UID = "map_automatic_point_uid_open";
	public static final String AUTOMATIC_POINT_TYPE = "map_automatic_point_type_open";
	public static final int AUTOMATIC_POINT_TYPE_POI = 0;
	public static final int AUTOMATIC_POINT_TYPE_BOTTEGA = 1;
	public static final int AUTOMATIC_POINT_TYPE_RISTORANTE = 2;


	private SupportMapFragment mapFragment;
	/**
	 * Maps Marker.hashCode() to the MarkerHelper for that marker. It is filled in onProgressUpdate
	 * and cleared in onPreExecute and onDestroy, and the listeners and the adapter look markers up
	 * here.
	 */
	private SparseArray<Object> markerMap;	
	/**
	 * Location of the last POI resolved from the intent. When set, the camera zooms to it: level
	 * 13 in onCreate, then level 18 once the markers are placed.
	 */
	private Location autoZoomLocation = null;
	public SamiraUpdateReceiver samUpdReceiver = null;
	/**
	 * Guards registerReceiver and unregisterReceiver so each runs once per resume/pause pair,
	 * because unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	public Boolean samUpdReceiverIsRegistered = false;

	/**
	 * Holds at most one running MarkerTask; reloadAllMarkers cancels the previous task before
	 * starting a new one.
	 */
	private MarkerTask markerTask = null;

	/**
	 * Type codes stored in MarkerHelper.type. Code 0 means obj is a POI, and the other codes mean
	 * obj is a Localization; MarkerTask here only creates type 0.
	 */
	private final static int MARKER_TYPE_POI = 0;			
	private final static int MARKER_TYPE_PARK = 1;			
	private final static int MARKER_TYPE_RESTAURANT = 2;	
	private final static int MARKER_TYPE_SHOPS = 3;			

	/**
	 * Set only for the "alt" profile. In that case onPreExecute loads the localization of this
	 * single POI instead of the four category lists.
	 */
	private POI selectedPOISingle = null;

	/**
	 * POIs to draw, in intent order. The list is filled only on a fresh start, when there is no
	 * saved state.
	 */
	List<POI> listaPOIIti = new ArrayList();
	/**
	 * URL of the KML route; an empty value means no route is loaded.
	 */
	String kml = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LanguageTools.setLanguage(getApplicationContext());

		// requestWindowFeature must be called before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mapsv2);

		/*** *** Avvio statistiche *** ***/
		SharedPreferences settings = getSharedPreferences("MyPrefsFile",0); //stat
		boolean stat = settings.getBoolean("stat", true); //stat
		if (stat){
			AnalyticsApplication application = (AnalyticsApplication) getApplication();
			mTracker = application.getDefaultTracker();
		}
		/*** *** Avvio statistiche *** ***/

		markerMap = new SparseArray<Object>();

		// getMap() can return null when the map is not available, so every use of the map below is
		// guarded by a null check.
		mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment));

		if (mapFragment.getMap() != null)
		{
			mapFragment.getMap().setTrafficEnabled(false);
			mapFragment.getMap().setMyLocationEnabled(true);

			mapFragment.getMap().setOnMarkerClickListener(new MarkerClickListener());
			mapFragment.getMap().setOnInfoWindowClickListener(new InfoWindowClickListener());
			mapFragment.getMap().setInfoWindowAdapter(new AdriInfoWindowAdapter());
		}

		POI passPoi = null;
		// When the activity is recreated from saved state this block is skipped, so listaPOIIti
		// stays empty and kml keeps its empty default.
		if (savedInstanceState == null) {
			kml = getIntent().getExtras().getString("kml");
			ArrayList<Integer> uids = getIntent().getExtras().getIntegerArrayList("listapoi");
			if(uids!=null){
				for (Integer uid : uids) {
					// A uid that getPOIDetail cannot resolve is skipped. For example, with uids
					// [4, 7, 9] where 7 fails, the list holds two POIs and autoZoomLocation points
					// at POI 9.
					passPoi = SamiraDataSource.getPOIDetail(uid, this);
					if(passPoi != null){
						autoZoomLocation = passPoi.contatto.getLocation();
						listaPOIIti.add(passPoi);
					}
				}
			}
		}


		//inserimento dell'automatic zoom vicino al POI
		if(autoZoomLocation != null && mapFragment.getMap()!=null)
		{
			// This first zoom at level 13 is followed by a closer zoom at 18 in
			// MarkerTask.onPostExecute.
			CameraUpdate camUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(autoZoomLocation.getLatitude(),autoZoomLocation.getLongitude()), 13);
			mapFragment.getMap().animateCamera(camUpdate);
		}

		Tabbar.menu(this,"map");

		/*** *** Aggiungo listener e logica per ImageButton Optn (menu) *** ***/
		ImageButton settingsButton = (ImageButton) findViewById(R.id.options_img_button);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the same menu that onCreateOptionsMenu inflates for the menu key.
				openOptionsMenu();
			}
		});

		// passPoi is the last POI resolved in the loop above, or null if none was resolved.
		if(Profile.getCodice().equalsIgnoreCase("alt"))
			selectedPOISingle = passPoi;
		
		// Must run after listaPOIIti and selectedPOISingle are set, because MarkerTask reads both
		// of them.
		reloadAllMarkers();

		// The route loads in its own AsyncTask, alongside the marker task.
		if(!kml.isEmpty())
			new LoadPath().execute(kml);
		
		// Created here so that the onResume that follows onCreate has a receiver to register.
		samUpdReceiver = new SamiraUpdateReceiver();
	}

	protected void onDestroy() {
		if (markerTask != null) {
			markerTask.cancel(true);
			markerTask = null;
		}
		// clear() removes every marker and polyline, including any route drawn by LoadPath.
		if (mapFragment.getMap() != null)
			mapFragment.getMap().clear();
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
		// Returning false for other items leaves them to the default handling.
		boolean handled = false;
		int itemId = item.getItemId();
		if (itemId == R.id.map_switcher_hybrid) {
			if (mapFragment.getMap() != null)
				mapFragment.getMap().setMapType(GoogleMap.MAP_TYPE_HYBRID);
			handled = true;
		} else if (itemId == R.id.map_switcher_street) {
			if (mapFragment.getMap() != null)
				mapFragment.getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
			handled = true;
		}

		return handled;
	}

	public void onResume() {
		super.onResume();

		if(!samUpdReceiverIsRegistered){
			registerReceiver(samUpdReceiver, new IntentFilter("it.samira.mylib.protocol.SamiraDataSource_UPDATE"));
			samUpdReceiverIsRegistered = true;
		}

	}
	
	public void onPause() {
		super.onPause();

		if(samUpdReceiverIsRegistered){
			unregisterReceiver(samUpdReceiver);
			samUpdReceiverIsRegistered = false;
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the chosen language each time the activity receives a configuration change.
		LanguageTools.setLanguage(getApplicationContext());
	}

	/**
	 * Does nothing when the map is unavailable. Otherwise it replaces any running MarkerTask with
	 * a new one.
	 */
	private void reloadAllMarkers() {

		if (mapFragment.getMap()!=null)
		{
			if (markerTask != null)
			{ //garantiamo 1 task alla volta.
				markerTask.cancel(true);
				try {
					// get() on a cancelled task throws CancellationException, which the catch
					// absorbs before the old reference is dropped.
					markerTask.get(); //blocca thread dell'interfaccia!
				} catch (Exception e) {
					e.printStackTrace();
				}
				markerTask = null;
			}
			markerTask = new MarkerTask();

			//si può tranquillamente chiamare dal thread dell'interfaccia.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				markerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
			} else {
				markerTask.execute((Void)null);
			}
		}
	}

	private class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
		@Override
		public boolean onMarkerClick(Marker m) {

			MarkerHelper helper = (MarkerHelper)markerMap.get(m.hashCode());

			m.showInfoWindow();

			// Returning false keeps the map's default behaviour, which centres the camera on the
			// marker and opens its info window.
			return false;
		} 

	}

	private class InfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {
		@Override
		public void onInfoWindowClick(Marker m) {

			// The lookup relies on the entry stored under the same hash code in onProgressUpdate.
			MarkerHelper markerObject = (MarkerHelper)markerMap.get(m.hashCode());

			// POI markers and restaurant/shop markers open a dialog offering details or
			// directions. Park markers go straight to external directions to the marker's
			// position.
			switch(markerObject.type) {

			case  MARKER_TYPE_POI://0
				/***Se l'utente ha selezionato un POI ****/
				AlertDialog.Builder ad = new AlertDialog.Builder(AMapv2Iti.this);
				ad.setTitle(((POI)markerObject.obj).nome);
				ad.setMessage(((POI)markerObject.obj).contatto.getIndirizzo());
				ad.setCancelable(true);

				// One listener serves both buttons and tells them apart by the `which` argument.
				POIDialogClickListener dialogListener = new POIDialogClickListener(markerObject);

				ad.setNegativeButton(getResources().getString(R.string.poidetailtype_detail), dialogListener); //set a negative buttom
				ad.setPositiveButton(getResources().getString(R.string.poidetailtype_directions), dialogListener); //set a positive buttom
				ad.show(); //shows dialog
				break;
			case  MARKER_TYPE_PARK://1
			{
				Intent directionsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" +
						"daddr=" + m.getPosition().latitude + "," + m.getPosition().longitude));
				startActivity(directionsIntent);
			}
			break;
			case MARKER_TYPE_RESTAURANT: //2
			case MARKER_TYPE_SHOPS: //3
				AlertDialog.Builder builder = new AlertDialog.Builder(AMapv2Iti.this);
				builder.setTitle(((Localization)markerObject.obj).nome);
				builder.setMessage(((Localization)markerObject.obj).getVia());
				builder.setCancelable(true);

				POIDialogClickListener bottegaDialogListener = new POIDialogClickListener(markerObject);

				builder.setNegativeButton(getResources().getString(R.string.poidetailtype_detail), bottegaDialogListener); //set a negative buttom
				builder.setPositiveButton(getResources().getString(R.string.poidetailtype_directions), bottegaDialogListener); //set a positive buttom
				builder.show(); //shows dialog
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Async task per il riempimento  e aggiornameto della mappa dei POI.
	 */
	private class MarkerTask extends AsyncTask<Void, Object, Void> {

		/**
		 * Collects every POI position that has a location. The result is used only when there is
		 * no auto-zoom target and more than one POI.
		 */
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

		private List<Localization> poi_list;
		private List<Localization> restaurants_list;
		private List<Localization> parks_list;
		private List<Localization> shops_list;

		/**
		 * Counts the markers published, which decides in onPostExecute whether bounds fitting
		 * applies.
		 */
		private volatile int poi_count = 0;

		@Override
		protected Void doInBackground(Void... params) {
			// POIs whose contact has no location are skipped entirely: they get no marker and do
			// not count toward the bounds.
			for(POI poi : listaPOIIti){
				if(poi.contatto.getLocation() != null){
					LatLng latLon = new LatLng(poi.contatto.getLocation().getLatitude(),poi.contatto.getLocation().getLongitude()); //Latlon
					MarkerOptions marker = new MarkerOptions().position(latLon);
					// Anchors the icon's bottom centre on the coordinate, so the tip of the pin
					// marks the point.
					marker.anchor(0.5f, 1f);
					poi_count++;
					boundsBuilder.include(latLon);

					PoIAnnotationDrawable poiDraw = buildDrawableForPOI(poi);
					poiDraw.setBounds(new Rect(0,0,poiDraw.getIntrinsicWidth(),poiDraw.getIntrinsicHeight()));
					marker.icon(BitmapDescriptorFactory.fromBitmap(poiDraw.generateBitmap()));
					poiDraw.recyclePicture();
					
					// Map objects may only be changed on the UI thread, so the options and the
					// helper are passed to onProgressUpdate.
					publishProgress(marker, new MarkerHelper(MARKER_TYPE_POI, poi));
				}
			}
			return null;
		}

		@Override
		protected void onCancelled(Void result) {
			// Drops the lists loaded in onPreExecute when the task is cancelled.
			restaurants_list = null;
			parks_list = null;
			poi_list = null;
			shops_list = null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			if (mapFragment.getMap()!=null)
			{
				Marker mark = mapFragment.getMap().addMarker((MarkerOptions)values[0]);
				// The Marker's hash code becomes the key that the click listeners and the adapter
				// use later.
				markerMap.put(mark.hashCode(), values[1]);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mapFragment.getMap()!=null)
			{
				CameraUpdate camUpdate = null;
				// An auto-zoom target takes precedence and zooms to level 18. Without one, two or
				// more POIs fit the camera to their bounds with 50 px padding. A single POI with
				// no target leaves the camera where it is.
				if (autoZoomLocation != null) {
					/***Se l'utente ha selezionato un POI ****/
					//Bounds al POI
					camUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(autoZoomLocation.getLatitude(),autoZoomLocation.getLongitude()), 18);
				} else {
					if (poi_count > 1)
						camUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50);
				}

				if (camUpdate != null) {
					mapFragment.getMap().animateCamera(camUpdate);
				}
			}


		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground. Clearing the map here also removes the
			// KML route, so a reload triggered by a broadcast leaves no route drawn.
			markerMap.clear();
			if (mapFragment.getMap()!=null)
				mapFragment.getMap().clear();
			
			// In the single-POI case only poi_list is set, and the other three lists stay null.
			if(selectedPOISingle != null){
				poi_list = new ArrayList<Localization>();
				poi_list.add(SamiraDataSource.getPOILocalization(selectedPOISingle));
			}
			else{
				/*** *** RESTAURANT *** ***/
				restaurants_list = SamiraDataSource.getRestaurantsLocalizations(getApplicationContext());
				if (restaurants_list==null || restaurants_list.size()==0)
					System.out.println("WARNING: Restaurant list is empty!");

				/*** *** PARKS *** ***/
				parks_list = SamiraDataSource.getParksLocalizations(getApplicationContext());
				if (parks_list==null || parks_list.size()==0)
					System.out.println("WARNING: Parks list is empty!");

				/*** *** POI *** ***/
				poi_list = SamiraDataSource.getPOILocalizations(getApplicationContext());
				if (poi_list==null || poi_list.size()==0)
					System.out.println("WARNING: POI list is empty!");

				/*** *** SHOPS *** ***/
				shops_list = SamiraDataSource.getShopsLocalizations(getApplicationContext());
				if (shops_list==null || shops_list.size()==0)
					System.out.println("WARNING: Shops list is empty!");
			}


		}

		// Creazione del drawable per i TAG dei POI

		private PoIAnnotationDrawable buildDrawableForPOI(POI poi_item) {

			Bitmap poiPic=null;

			String pathIm;

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Subsampling shrinks the decoded thumbnail to reduce memory use. The fallback below
			// uses 4, so a 400x400 resource decodes to 100x100.
			options.inSampleSize = 3;

			if (poi_item == null || poi_item.immagini==null)
				Log.i("PoiMapOverlays","**** ALERT **** POI passato null !!!");

			// Uses only the thumbnail of the first image. A null path, or a file that decodeFile
			// cannot read (it returns null), falls through to the bundled default icon.
			if (poi_item != null && poi_item.immagini != null && !poi_item.immagini.isEmpty()) {
				pathIm = SamiraDataSource.getImagePath(getApplicationContext(), poi_item.immagini.get(0).urlThumb);
				if(pathIm != null)
					poiPic = BitmapFactory.decodeFile(pathIm, options);
			}
			if (poiPic == null) {
				BitmapFactory.Options picOpts = new BitmapFactory.Options();
				picOpts.inSampleSize = 4;
				poiPic = BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.pigna , picOpts);
			}

			// ARGB colours passed to the annotation drawable: an opaque grey-blue fill, a dark
			// frame and grey text.
			int background = 0xFF666680;
			int frameBackground = 0xFF000026;
			int textColor = 0xFF666666;

			return new PoIAnnotationDrawable(poiPic, background, frameBackground, textColor);
		}

		/**
		 * The fixed-icon builders use a white background and a light-grey frame instead of the POI
		 * colours.
		 */
		private PoIAnnotationDrawable buildDrawableForBottega() {

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			Bitmap bottegaPic = BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.tool_bookshop);

			int background = 0xFFFFFFFF;
			int frameBackground = 0xFFAAAAAA;
			int textColor = 0xFF666666;

			return new PoIAnnotationDrawable(bottegaPic, background, frameBackground, textColor);
		}

		private PoIAnnotationDrawable buildDrawableForRistorante() {

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			Bitmap ristorantePic = BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.tool_resturant , options);

			int background = 0xFFFFFFFF;
			int frameBackground = 0xFFAAAAAA;
			int textColor = 0xFF666666;

			return new PoIAnnotationDrawable(ristorantePic, background, frameBackground, textColor);
		}

		private PoIAnnotationDrawable buildDrawableForParcheggio() {


			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			Bitmap parcheggioPic = BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.tool_park , options);

			int background = 0xFFFFFFFF;
			int frameBackground = 0xFFAAAAAA;
			int textColor = 0xFF666666;

			return new PoIAnnotationDrawable(parcheggioPic, background, frameBackground, textColor);
		}
	}


	/**
	 * Listener per la gestione delle richieste dai POIs
	 * ***/

	private class POIDialogClickListener implements DialogInterface.OnClickListener {
		/**
		 * Helper of the marker whose dialog is shown; its type decides the action taken for each
		 * button.
		 */
		private MarkerHelper helper;

		public POIDialogClickListener(MarkerHelper helper){
			this.helper=helper;
		}
		public void onClick(DialogInterface dialog, int which) {

			// The positive button opens directions and the negative button opens details, matching
			// the labels set in onInfoWindowClick.
			if(which==DialogInterface.BUTTON_POSITIVE)
			{
				/**** POSITIVE VALUE -> INDICAZIONI ****/
				switch(helper.type) {
				case MARKER_TYPE_POI:
				{
					// The destination is taken from the POI's contact location, which MarkerTask
					// already required to be non-null.
					Intent directionsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" +
							"daddr=" + ((POI)helper.obj).contatto.getLocation().getLatitude() + "," + ((POI)helper.obj).contatto.getLocation().getLongitude()));
					startActivity(directionsIntent);
				}
				break;
				case MARKER_TYPE_RESTAURANT:
				case MARKER_TYPE_SHOPS:
				{
					Intent directionsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" +
							"daddr=" + ((Localization)helper.obj).getLatitude() + "," + ((Localization)helper.obj).getLongitude()));
					startActivity(directionsIntent);
				}
				break;
				// Park markers never open this dialog, because onInfoWindowClick sends them
				// straight to directions.
				case MARKER_TYPE_PARK:
					break;

				default:
					break;
				}

			}
			else if (which==DialogInterface.BUTTON_NEGATIVE)
			{
				/**** NEGATIVE VALUE -> DETTAGLIO ****/   
				switch (helper.type) {
				case MARKER_TYPE_POI:

					Bundle arguments = new Bundle();
					// The details screen receives the POI uid under the key "poi".
					arguments.putInt("poi", ((POI)helper.obj).uid);

					Intent intent = new Intent(AMapv2Iti.this, AFDettaglioPoi.class);
					intent.putExtras(arguments);

					startActivity(intent);

					break;
				case MARKER_TYPE_PARK:
					break;

				case MARKER_TYPE_RESTAURANT:
				case MARKER_TYPE_SHOPS:
					Bundle bottegaArguments = new Bundle();
					// Passes both the shop record looked up by the localization's cd and the
					// localization itself, each as a Serializable extra.
					bottegaArguments.putSerializable("bottega", SamiraDataSource.getBottega(getApplicationContext(), ((Localization)helper.obj).cd));
					bottegaArguments.putSerializable("atl", ((Localization)helper.obj));

					Intent bottegaIntent = new Intent(AMapv2Iti.this, ADettaglioBottega.class);
					bottegaIntent.putExtras(bottegaArguments);

					startActivity(bottegaIntent);
					break;
				}
			}

		}

	}


	/**
	 * Receiver per la gestione degli aggiornamenti dei dati: ricarica i marker dei POI.
	 * ***/

	private class SamiraUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			System.out.println("*** *** Richiesta aggiornamento forzato AMap *** ***");

			if (intent.getAction().equals("it.samira.mylib.protocol.SamiraDataSource_UPDATE")){

				// A missing extra defaults to 1, which is ignored. Only reason 0 (POI data
				// updated) triggers a reload.
				int updateReason = intent.getIntExtra("SamiraDataSource_UPDATE_Intent_EXTRA", 1);

				switch(updateReason) {

				case 0: // aggiornamento dei POI
					Log.i("AMap","Aggiornamento POI, forzato ricaricamento");
					// onReceive runs on the main thread for a receiver registered with
					// registerReceiver, so the marker task can be started here.
					reloadAllMarkers();

					break;

				default:break;
				}
			}

		}
	}

	/** Adapter to show info of a marker:
	          a custom balloon shown when the user clicks on a pin annotation. **/
	private class AdriInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
	{

		public View getInfoContents(Marker marker) {
			// The map calls getInfoContents only when getInfoWindow returns null. getInfoWindow
			// always returns a view here, so this method never supplies content.
			return null; //imposto di creare il layout manualmente
		}

		public View getInfoWindow(Marker marker) {

			BalloonInfoContentView v = new BalloonInfoContentView(AMapv2Iti.this);
			MarkerHelper mHelper = (MarkerHelper)markerMap.get(marker.hashCode());

			// Unknown types fall through to default and return an empty balloon.
			switch(mHelper.type)
			{
			case MARKER_TYPE_POI:
				v.setBalloonText(((POI)mHelper.obj).nome, ((POI)mHelper.obj).contatto.getIndirizzo());

				break;

			case MARKER_TYPE_PARK:
				// Parks have no street to show, so the second line is empty.
				v.setBalloonText(((Localization)mHelper.obj).getNome(), "");
				break;

			case MARKER_TYPE_RESTAURANT:
				v.setBalloonText(((Localization)mHelper.obj).getNome(), ((Localization)mHelper.obj).getVia());
				break;

			case MARKER_TYPE_SHOPS:
				v.setBalloonText(((Localization)mHelper.obj).getNome(), ((Localization)mHelper.obj).getVia());
				break;

			default:
				break;

			}

			return v;
		}
	};

	/**
	 * Pairs a marker type with its data object: a POI for type 0 and a Localization for the other
	 * types.
	 */
	private class MarkerHelper {
		public int type;
		public Object obj;

		public MarkerHelper(int type,Object obj) {
			this.type = type;
			this.obj = obj;
		}
	}
	
	private class LoadPath extends AsyncTask<String,Void,Void>{

		Vector<Vector<LatLng>> path_fragment;
		Vector<PolylineOptions> path;
		Vector<Polyline> lines;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Holds one inner vector per KML coordinates element, which becomes one polyline in
			// onPostExecute.
			path_fragment = new Vector<Vector<LatLng>>(); // contiene la lista di latlng che identificano la rotta
			path = new Vector<PolylineOptions>();
			lines = new Vector<Polyline>();
		}

		@Override
		protected Void doInBackground(String... params) {

			URL url;
			try {
				// params[0] is the kml URL from the intent. It is fetched on the background thread
				// because network access is not allowed on the UI thread.
				url = new URL(params[0]);
				URLConnection urlConnection= url.openConnection();
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document docXML;
				try {
					// The finally block closes the stream even when parsing throws.
					docXML = docBuilder.parse(in);
				} finally {
					in.close();
				}
				if(docXML != null){
					// Every coordinates element in the document becomes its own polyline, whatever
					// element contains it.
					NodeList coordsDataItems = docXML.getElementsByTagName("coordinates");
					String coordsPaarth ="";
					String[] vett;

					for(int cont=0 ; cont<coordsDataItems.getLength();cont++){
						coordsPaarth = coordsDataItems.item(cont).getFirstChild().getNodeValue().trim();
						// KML tuples are written as "lon,lat[,alt]" and separated by whitespace.
						// So "11.25,43.77,0 11.26,43.78,0" gives LatLng(43.77, 11.25) and
						// LatLng(43.78, 11.26), with index 1 as latitude and index 0 as longitude.
						vett =coordsPaarth.split("\\s+");
						Vector<LatLng> temp = new Vector<LatLng>();
						for(int i=0;i<vett.length;i++){
							temp.add(new LatLng(Double.parseDouble(vett[i].split("\\,")[1]), Double.parseDouble(vett[i].split("\\,")[0])));
						}
						path_fragment.add(temp);
					}					
				}
			} catch (FileNotFoundException e) {
				// Each caught exception is only printed. Fragments parsed before the failure are
				// still drawn in onPostExecute.
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Converts the parsed points into PolylineOptions on the UI thread, keeping the
			// document's order.
			for(int a =0 ; a<path_fragment.size() ; a++){
				PolylineOptions temp = new PolylineOptions();
				for(int i=0;i<path_fragment.get(a).size();i++){
					temp.add(path_fragment.get(a).get(i));
				}
				path.add(temp);
			}

			// Polylines are added only when the map exists; otherwise lines stays empty and the
			// styling loop does nothing.
			if (mapFragment.getMap() != null)
				for(int i=0 ; i<path.size(); i++)
					lines.add(mapFragment.getMap().addPolyline(path.get(i)));

			for(int a=0; a<lines.size(); a++){
				// Each route line is 4 px wide and red. Geodesic mode draws each segment along the
				// shortest path on the Earth's surface.
				lines.get(a).setWidth(4);
				lines.get(a).setColor(Color.RED);
				lines.get(a).setGeodesic(true);
				lines.get(a).setVisible(true);
			}
			
		}
		
	}
}
