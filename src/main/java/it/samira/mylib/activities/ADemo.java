/*
 * Shows points of interest over the augmented reality view and fills ARData from two paths.
 * updateData queues network downloads on a single-thread executor whenever the location or zoom
 * changes. MarkerGetterAsync purges the markers and reloads them from SamiraDataSource on resume,
 * or when an update broadcast asks for it. Touching a marker highlights it, shows its name and
 * distance in a panel, and wires a button that opens its detail screen. The update receiver is
 * registered in onResume and removed in onPause, guarded by a flag, and the exit menu item stops
 * the location poller and kills the process.
 */
package it.samira.mylib.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import it.samira.mylib.R;
import it.samira.mylib.data.ARData;
import it.samira.mylib.data.NetworkDataSource;
import it.samira.mylib.protocol.SamiraDataSource;
import it.samira.mylib.ui.IconMarker;
import it.samira.mylib.ui.Marker;
import it.samira.mylib.util.LanguageTools;
import it.samira.mylib.util.PollerRepeatingManager;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Augmented reality activity showing the POI markers on top of the camera
 * preview and the details of the touched marker.
 */
public class ADemo extends AAugmentedReality {
   /** Debug tag for logging log messages. */
   private static final String TAG = "ADemo";
   /**
    * Holds the application context rather than the activity, reassigned on each onCreate.
    */
   private static Context context;
   /**
    * Static, so the highlighted marker carries over between instances of this activity;
    * markerTouched compares against it by reference, not equals.
    */
   private static IconMarker selectedMarker = null;
   /**
    * With one worker and room for one waiting task, at most one download runs and one waits;
    * further updateData calls are rejected and logged.
    */
   private static final BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(1);
   private static final ThreadPoolExecutor exeService = new ThreadPoolExecutor(1, 1, 20,
         TimeUnit.SECONDS, queue);
   /**
    * Downloads iterate over this map's values; with no entries the queued runnable does nothing. A
    * concurrent map lets the executor thread iterate while other threads change it without
    * ConcurrentModificationException.
    */
   private static final Map<String, NetworkDataSource> sources = new ConcurrentHashMap<String, NetworkDataSource>();
   /**
    * "@#" keeps one or two significant digits, e.g. 456 prints as "460" and 1.2345 as "1.2".
    */
   private final static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("@#");
   private Tracker mTracker;
   
   // Samira Updater
   public SamiraUpdateReceiver samUpdReceiver = null;
   /**
    * Lets onResume register samUpdReceiver at most once and onPause unregister it only when it is
    * registered; unregistering a receiver that is not registered throws IllegalArgumentException.
    */
   public Boolean samUpdReceiverIsRegistered = false;
   
   
   /**
    * {@inheritDoc}
    */
   @Override
   public void onCreate(final Bundle savedInstanceState) {
      // Window features can only be requested before content is set, so this runs ahead of the
      // superclass setup.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      ADemo.context = this.getApplicationContext();
      super.onCreate(savedInstanceState);
      // GESTIONE LINGUE
      LanguageTools.setLanguage(getApplicationContext());
      // Samira Updater
      samUpdReceiver = new SamiraUpdateReceiver();
   }
   
   @Override
	public void onStart() {
		super.onStart(); 

		Location last = ARData.getCurrentLocation();

		// Starts a download for the last known location as soon as the screen starts, before any
		// location update arrives.
		updateData(last.getLatitude(),last.getLongitude(),(last.getAltitude()));
		
		
		// analytics only if the user has not opted out
		SharedPreferences settings = getSharedPreferences(
				"MyPrefsFile", 0);
		// A missing key defaults to true, so analytics stays on unless the user stored false.
		boolean stat = settings.getBoolean("stat", true);
		if (stat) {

			//get analytics tracker
			AnalyticsApplication application = (AnalyticsApplication) getApplication();
			mTracker = application.getDefaultTracker();
			
		}
		
   }
   
   @Override
	public void onResume() {
	   super.onResume();
	   
	   // reload the POI markers in background
	   if(markerAGetterTask != null){
		   // A previous load is cancelled, with interruption allowed, before a fresh one purges
		   // and reloads the markers.
		   markerAGetterTask.cancel(true);
		   markerAGetterTask = null;
	   }
 	   markerAGetterTask = new MarkerGetterAsync();
 	   markerAGetterTask.execute();
 	   
	   // Samira Updater
		if (!samUpdReceiverIsRegistered) {
			// Broadcasts sent while paused are missed, but onResume already starts a full reload
			// just above, so a skipped forced reload is covered.
			registerReceiver(samUpdReceiver, new IntentFilter(
					"it.samira.mylib.protocol.SamiraDataSource_UPDATE"));
			samUpdReceiverIsRegistered = true;
		}
	   
   }
   
   @Override
	public void onPause() {
	   super.onPause();
	   
	   // Samira Updater
		if (samUpdReceiverIsRegistered) {
			unregisterReceiver(samUpdReceiver);
			samUpdReceiverIsRegistered = false;
		}
		
	   // cancel the background marker loading
	   if(markerAGetterTask != null){
		   markerAGetterTask.cancel(true);
		   markerAGetterTask = null;
	   }
   }
   

   /**
    * Current marker load; onResume, onPause and forceARDataReload each cancel it before replacing
    * or clearing it.
    */
   private MarkerGetterAsync markerAGetterTask = null;
   
   /**
    * {@inheritDoc}
    */
   @Override
   public boolean onCreateOptionsMenu(final Menu menu) {
      final MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.home, menu);
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      Log.v(TAG, "onOptionsItemSelected() item=" + item);
      // Exit finishes the activity, stops the repeating location poller, then kills the process;
      // any other item is reported as handled without doing anything.
      if (item.getItemId() == R.id.exit) {
         finish();
         // FERMO QUALUNQUE ALTRO TIPO DI SERVIZIO
         PollerRepeatingManager.stopRepeatingLocationPoller();
         android.os.Process.killProcess(android.os.Process.myPid());
      }
      return true;
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public void onLocationChanged(final Location location) {
      super.onLocationChanged(location);
      updateData(location.getLatitude(), location.getLongitude(), location.getAltitude());
   }
   
   @Override
   	protected void markerTouched(final Marker marker) {
	   // Touching the marker that is already selected does nothing.
	   if(marker==selectedMarker){
		    // do nothing
		} else {
			// The previous marker is deselected only when the new one is an IconMarker.
			if(marker instanceof IconMarker && selectedMarker!=null){
				selectedMarker.setSelected(false);
			}
			selectedMarker = (IconMarker) marker;
			((IconMarker) marker).setSelected(true);
			poi_description.setVisibility(ImageView.VISIBLE);
			TextView testo = (TextView) findViewById(R.id.testo);
			String distance = "";
			// Distances under 1000 are shown in metres, others in kilometres: 850 gives " (850m)"
			// and 2340 gives " (2.3km)".
			final double distanceInMeters = marker.getDistance();
			if (distanceInMeters < 1000.0) {
	            distance = " ("+DECIMAL_FORMAT.format(distanceInMeters) + "m)";
	         } else {
	            final double distanceInKilometers = distanceInMeters / 1000.0;
	            distance = " ("+DECIMAL_FORMAT.format(distanceInKilometers) + "km)";
	         }
			testo.setText(marker.getName()+" "+distance);
			
			ImageView goto_poi = (ImageView) findViewById(R.id.goto_poi);
			// A new listener replaces the old one on each touch and captures this marker, so the
			// button opens the most recently selected POI, passing its uid as the "poi" extra.
			goto_poi.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(ADemo.this, AFDettaglioPoi.class);
					intent.putExtra("poi", marker.getUid());
					startActivity(intent);
				}
			});
		  }
	}
   
   /**
    * Reloads the data for the current location after a zoom change.
    */
   @Override
   protected void updateDataOnZoom() {
      super.updateDataOnZoom();
      final Location last = ARData.getCurrentLocation();
      updateData(last.getLatitude(), last.getLongitude(), last.getAltitude());
   }

   
   /**
    * updateData
    * 
    * @param lat
    *           current location
    * @param lon
    *           current location
    * @param alt
    *           current location
    */
   private void updateData(final double lat, final double lon, final double alt) {
      try {
         // A rejected task is dropped, not retried; the next location or zoom change calls
         // updateData again.
         exeService.execute(new Runnable() {
            public void run() {
               // Sources are downloaded one after another on the single worker thread, and each
               // one's markers are added as soon as it finishes.
               for (final NetworkDataSource source : sources.values())
                  download(source, lat, lon, alt);
            }
         });
      } catch (RejectedExecutionException rejEx) {
         Log.w(TAG, "Not running new download Runnable, queue is full.");
      } catch (Exception e) {
         Log.e(TAG, "Exception running download Runnable.", e);
      }
   }

   /**
    * download
    * 
    * @param source
    * @param lat
    * @param lon
    * @param alt
    * @return true if the markers were downloaded and added
    */
   private static boolean download(final NetworkDataSource source, final double lat,
         final double lon, final double alt) {
      // A null source is skipped; a NullPointerException while building the URL or parsing also
      // yields false and adds nothing.
      if (source == null)
         return false;

      List<Marker> markers = null;
      try {
         // The request covers the given position and the current ARData radius.
         final String url = source.createRequestURL(lat, lon, alt, ARData.getRadius());
         markers = source.parse(url);
      } catch (NullPointerException e) {
         return false;
      }

      ARData.addMarkers(markers);
      return true;
   }

	/**
	 * Same cancel-and-restart as onResume, triggered by the update broadcast with reason 0.
	 */
	private void forceARDataReload(){
		if(markerAGetterTask != null){
		   markerAGetterTask.cancel(true);
		   markerAGetterTask = null;
	   }
 	   markerAGetterTask = new MarkerGetterAsync();
 	   markerAGetterTask.execute();
	}
	
   private class MarkerGetterAsync extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPostExecute(Void result) {
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the old markers are cleared before
			// the fresh set is added.
			ARData.purgeMarkers();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Reads the POI markers off the UI thread and adds them to the shared ARData store.
			ARData.addMarkers(SamiraDataSource.getPOIMarkers(getApplicationContext()));
			return null;
		}
	   
   }
	
	
   @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the chosen language after a configuration change.
		LanguageTools.setLanguage(getApplicationContext());
	}	
   
   
   //////////////////////////////////////
	// RECEIVERS
	//////////////////////////////////////
	
	// Samira (tenta di fare l'update forzato)
	private class SamiraUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("*** *** Richiesta aggiornamento forzato ADemo *** ***");
			// Only the update action is handled; a missing extra defaults to 1, so only an
			// explicit reason of 0 forces a reload and every other value is ignored.
			if (intent
					.getAction()
					.equals("it.samira.mylib.protocol.SamiraDataSource_UPDATE")) {
				int update_reason = intent.getIntExtra("SamiraDataSource_UPDATE_Intent_EXTRA", 1);
				switch (update_reason) {
				case 0:
					Log.i(TAG,"Aggiornamento POI, forzato ricaricamento");
					forceARDataReload();
					break;

				default:
					break;
				}
			}
		}

	}
   
}
