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
import it.samira.mylib.bean.Evento;
import it.samira.mylib.bean.Localization;
import it.samira.mylib.drawables.PoIAnnotationDrawable;
import it.samira.mylib.protocol.SamiraDataSource;
import it.samira.mylib.util.LanguageTools;
import it.samira.mylib.view.BalloonInfoContentView;

import java.util.ArrayList;
import java.util.List;

/**
 * Create a typical map with all the geopoints.
 */
@SuppressLint("NewApi")
public class AMapv2News extends FragmentActivity {

	/**** Costanti della view, usate per segnalare all'activity quale tipo di punto deve mostrare ****/
	public static final String AUTOMATIC_POINT_TYPE = "map_automatic_point_type_open";
	public static final String AUTOMATIC_POINT_UID = "map_automatic_point_uid_open";
	
	public static final int AUTOMATIC_POINT_TYPE_POI = 0;
	public static final int AUTOMATIC_POINT_TYPE_BOTTEGA = 1;
	public static final int AUTOMATIC_POINT_TYPE_RISTORANTE = 2;

	/** Marker types (used as keys & enum identifiers in the marker map) **/
	private static final int MARKER_TYPE_POI = 0;
	private static final int MARKER_TYPE_PARK = 1;
	private static final int MARKER_TYPE_RESTAURANT = 2;
	private static final int MARKER_TYPE_SHOPS = 3;

	/** Location used for autozoom **/
	private Location autoZoomLocation = null;

	/** Google analytics tracker **/
	private Tracker mTracker;

	private SupportMapFragment mapFragment;
	/**
	 * Every marker added to the map must also be put here under its hashCode. The click and info
	 * window handlers cast the helper found under that key and use it without a null check.
	 */
	private SparseArray<Object> markerMap; // HashCode Marker(identificativo univoco), Oggetto MarkerHelper 

	public SamiraUpdateReceiver samUpdReceiver = null;
	/**
	 * Keeps registration paired across onResume and onPause. unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered.
	 */
	public Boolean samUpdReceiverIsRegistered = false;
	private MarkerTask markerTask = null;
	private Evento selectedEventoSingle = null;
	List<Evento> listaEvento = new ArrayList<Evento>();
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LanguageTools.setLanguage(this.getApplicationContext());
		// This must come before setContentView; Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//Carico il layout
		setContentView(R.layout.mapsv2); 

		//Recupero il valore stat (true se è attivo il tracking, false altrimenti) dalle preferenze
		boolean stat = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).getBoolean("stat", true);
		//se e' attivo il tracking
		//Ottengo il tracker
		if (stat == true) {
			// Also reached when "stat" was never saved, since the preference defaults to true.
			AnalyticsApplication application = (AnalyticsApplication) getApplication();
			mTracker = application.getDefaultTracker();
		}

		markerMap = new SparseArray<Object>();
		mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
		// getMap() can return null when the map is unavailable. The listeners and the my-location
		// layer are then not set.
		if (mapFragment.getMap() != null) {
			//Disable traffic on map
			mapFragment.getMap().setTrafficEnabled(false);

			//Enable "my location" button
			mapFragment.getMap().setMyLocationEnabled(true);

			//Add markers on it
			mapFragment.getMap().setOnMarkerClickListener(new MarkerClickListener());
			mapFragment.getMap().setOnInfoWindowClickListener(new InfoWindowClickListener());
			mapFragment.getMap().setInfoWindowAdapter(new AdriInfoWindowAdapter());
		} 

		//Se savedInstance è nullo
		if(savedInstanceState == null){					
			// With a saved state nothing is loaded, so after recreation listaEvento stays empty
			// and the task draws no markers.
			Bundle extras = getIntent().getExtras();//Recupero il bundle			
			if(extras != null) { 
				//prendo l'id dell' news
				Integer uid = extras.getInt("uidnews", -1);
				// -1 is the default for a missing "uidnews". The list then stays empty and no
				// autozoom happens.
				if(uid>-1){//se l'id dell'evento è >-1, allora mostro la mappa con l'evento e il suo marker
					Evento unico = SamiraDataSource.getEventoDetail(uid, this);		//Recupero evento con details							
					if (unico != null) {
						autoZoomLocation = unico.contatto.getLocation();
						listaEvento.add(unico);
					}
				}
			}
			else {//Mostra mappa per tutti gli eventi
				// With no extras, every event that has a location is shown. autoZoomLocation ends
				// up as the last one added, so the camera zooms to that point rather than fitting
				// all markers.
				for (Evento evento:  SamiraDataSource.getEventiList(this))
					if (evento != null && evento.contatto != null && evento.contatto.getLocation() != null) {
						autoZoomLocation = evento.contatto.getLocation();
						listaEvento.add(evento);
					}
			}
			
		}

		if(autoZoomLocation != null && mapFragment.getMap() != null){//Se la posizione non è nulla, il controller manipola la mappa con l'autozoom
			// This first move uses zoom 17. When the marker task finishes it animates again to
			// zoom 18 on the same point.
			CameraUpdate camUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(autoZoomLocation.getLatitude(), autoZoomLocation.getLongitude()), 17);			
			mapFragment.getMap().animateCamera(camUpdate);
		}

		Tabbar.menu(this, "map"); //Inizializza la tabbar

		//Metodo per lanciare il popup del menu dalla barretta superiore strisciolina
		ImageButton settingsButton = (ImageButton) findViewById(R.id.options_img_button);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});

		//Ricarico i marker
		reloadAllMarkers();

		//Inizializzo il ricevitore degli aggiornamenti di SamiraDataSource (se presenti)
		samUpdReceiver = new SamiraUpdateReceiver();
	}

	@Override
	protected void onDestroy() {

		// Cancelling first stops further progress updates, so the running task posts no markers
		// after the clear below.
		if (markerTask != null) {
			markerTask.cancel(true); // Se presente, cancello il task in esecuzione di lettura marker
			markerTask = null;
		}
		if (mapFragment.getMap() != null) mapFragment.getMap().clear();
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
		boolean evtHandled = true;
		int itemId = item.getItemId();
		if (itemId == R.id.map_switcher_hybrid) {
			if (mapFragment.getMap() != null)
				mapFragment.getMap().setMapType(GoogleMap.MAP_TYPE_HYBRID);
		} else if (itemId == R.id.map_switcher_street) {
			if (mapFragment.getMap() != null)
				mapFragment.getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
		} else {
			evtHandled = false;
		}
		return evtHandled;
	}

	@Override
	public void onResume() {		
		super.onResume();	
		
		// Registered only while in the foreground; onPause removes it.
		if (samUpdReceiverIsRegistered == false) { 	//Registro il ricevitore degli aggiornamenti di SamiraDataSource
			registerReceiver(samUpdReceiver, 
					new IntentFilter(
							"it.samira.mylib.protocol.SamiraDataSource_UPDATE"));
			samUpdReceiverIsRegistered = true;
		}
	}	

	@Override
	public void onPause() {
		super.onPause();
		
		//Rimuovo la registrazione di eventuali receiver del DataSource
		if (samUpdReceiverIsRegistered == true) {
			unregisterReceiver(samUpdReceiver);
			samUpdReceiverIsRegistered = false;
		}		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LanguageTools.setLanguage(this.getApplicationContext());
	}

	/**
	 * Class to handle information windows for markers.
	 */
	private class AdriInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		@Override
		public View getInfoContents(Marker marker) {
			// Never used while getInfoWindow returns a view. The map falls back to this method
			// only when getInfoWindow returns null.
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			BalloonInfoContentView view = new BalloonInfoContentView(AMapv2News.this);
			MarkerHelper mHelper = (MarkerHelper) markerMap.get(marker.hashCode());
			// Only POI markers get text; other types show an empty balloon.
			switch (mHelper.type){
			case MARKER_TYPE_POI:
				view.setBalloonText(((Evento)mHelper.obj).titolo, ((Evento)mHelper.obj).contatto.getIndirizzo());
				break;
			}
			return view;
		}
	}

	/**
	 * Class to handle info window click events.
	 */
	private class InfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {
		@Override
		public void onInfoWindowClick(Marker marker) {
			MarkerHelper markerObject = (MarkerHelper) markerMap.get(marker.hashCode());
			switch (markerObject.type){
			case MARKER_TYPE_POI:
				AlertDialog.Builder builder = new AlertDialog.Builder(AMapv2News.this);
				builder.setTitle(((Evento)markerObject.obj).titolo);
				builder.setMessage(((Evento)markerObject.obj).contatto.getIndirizzo());
				builder.setCancelable(true);
				POIDialogClickListener dialogListener = new POIDialogClickListener(markerObject);
				// The negative button opens the detail screen and the positive one opens
				// directions. POIDialogClickListener dispatches on this same mapping.
				builder.setNegativeButton(getResources().getString(R.string.poidetailtype_detail), dialogListener);
				builder.setPositiveButton(getResources().getString(R.string.poidetailtype_directions), dialogListener);
				builder.show();
			}
		}
	}

	/**
	 * Class to handle marker click events.
	 */
	private class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
		@Override
		public boolean onMarkerClick(Marker marker) {
			MarkerHelper helper = (MarkerHelper) markerMap.get(marker.hashCode());
			marker.showInfoWindow();
			// Returning false keeps the map's default handling, which also moves the camera to the
			// marker.
			return false;
		}
	}

	/**
	 * Class to handle info buttons actions.
	 */
	private class POIDialogClickListener implements DialogInterface.OnClickListener {

		private MarkerHelper helper;

		public POIDialogClickListener(MarkerHelper pHelper) {
			helper = pHelper;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE){
				switch (helper.type){
				case MARKER_TYPE_POI:
					//Creo l'intent passando come parametri latitude e longitude
					Intent directionsIntent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse("http://maps.google.com/maps?daddr=" +
									((Evento)helper.obj).contatto.getLocation().getLatitude() +","+
									((Evento)helper.obj).contatto.getLocation().getLongitude()));
					//avvio l'intent
					startActivity(directionsIntent);
					break;
				} 
			} else if (which == DialogInterface.BUTTON_NEGATIVE){				
				switch (helper.type){					
				case MARKER_TYPE_POI:
					//passare a activity dettaglio news
					Bundle arguments = new Bundle();
					arguments.putInt("news", ((Evento)helper.obj).uid);
					Intent intent = new Intent(AMapv2News.this, AFDettaglioNews.class);
					intent.putExtras(arguments);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Class to receive generic informations storage about the marker
	 */
	private class MarkerHelper{
		public int type;
		public Object obj;

		public MarkerHelper(int pType, Object pObj){
			type = pType;
			obj = pObj;
		}	
	}

	/**
	 * Class to handle markers loading.
	 */
	private class MarkerTask extends AsyncTask<Void, Object, Void> {		

		/**
		 * Icons are rendered off the UI thread, and each marker is added on it through
		 * publishProgress. The camera moves once all are posted.
		 */
		private List<Localization> evento_list;
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

		/**
		 * Written on the worker thread and read in onPostExecute on the UI thread.
		 */
		private volatile int poi_count = 0;

		@Override
		protected Void doInBackground(Void... params){

			//Cerco POI
			for (Evento evento: listaEvento) {
				// Events without a location get no marker and stay out of the bounds.
				if (evento.contatto.getLocation() != null) {
					LatLng latLon = new LatLng(evento.contatto.getLocation().getLatitude(), evento.contatto.getLocation().getLongitude());
					MarkerOptions marker = new MarkerOptions().position(latLon);
					marker.anchor(0.5f, 1); // ancorato al centro in basso
					poi_count++;
					boundsBuilder.include(latLon);
					//Genero la bitmap del marker e la ricreo dopo l'uso
					PoIAnnotationDrawable poiDraw = buildDrawableForPOI(evento);
					// Drawable bounds start empty, so they are set to the intrinsic size before
					// the bitmap is generated.
					poiDraw.setBounds(new Rect(0, 0, poiDraw.getIntrinsicWidth(), poiDraw.getIntrinsicHeight()));
					
					marker.icon(BitmapDescriptorFactory.fromBitmap(poiDraw.generateBitmap()));
					// Recycled only after generateBitmap has produced the icon from it.
					poiDraw.recyclePicture();

					// onProgressUpdate reads progress[0] as the MarkerOptions and progress[1] as
					// the helper, so this argument order must stay.
					publishProgress(marker, new MarkerHelper(MARKER_TYPE_POI, evento));
				}
			}

			return null;

		}

		protected void onCancelled(java.lang.Void result) {
			evento_list = null;
		};

		@Override
		protected void onProgressUpdate(Object... progress) {			
			if (mapFragment.getMap() != null) {
				Marker mark = mapFragment.getMap().addMarker((MarkerOptions) progress[0]);				
				markerMap.put(mark.hashCode(), progress[1]);
			}
		}

		@Override
		protected void onPostExecute(Void result) {			
			if (mapFragment.getMap() != null) {
				CameraUpdate camUpdate = null;
				// The autozoom point always takes precedence. Bounds are used only when there is
				// no autozoom point and at least two markers, so a single marker leaves the camera
				// where it is.
				if(autoZoomLocation != null){
					camUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(autoZoomLocation.getLatitude(), autoZoomLocation.getLongitude()), 18);
				} else{
					if ( poi_count > 1 ){
						// The padding is 50 pixels around the bounds.
						camUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50); //padding 50
					} 
				}
				if (camUpdate != null)mapFragment.getMap().animateCamera(camUpdate);
			}	
		}

		protected void onPreExecute() {
			// This runs on the UI thread before any onProgressUpdate, so old markers and their
			// keys are gone before the new ones arrive.
			markerMap.clear();
			if (mapFragment.getMap() != null) mapFragment.getMap().clear();

			// Carico l'evento display se presente
			if(selectedEventoSingle != null){
				evento_list = new ArrayList<Localization>();
				evento_list.add(SamiraDataSource.getEventoLocalization(selectedEventoSingle));
			}			
		}

		/**	Finds the way of constructing the POI drawable **/
		private PoIAnnotationDrawable buildDrawableForPOI(Evento evento){

			Bitmap poiPic = null;

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The decoder rounds inSampleSize down to a power of two, so 3 acts as 2: an 800x600
			// thumbnail decodes at 400x300.
			options.inSampleSize = 3; // immagine 1/x rispetto all'originale

			// Log di Alert!
			if(evento==null || evento.getImmagini()==null) Log.i("PoiMapOverlays","**** ALERT **** POI passato null !!!");

			if (evento!=null && evento.getImmagini()!=null && !evento.getImmagini().isEmpty()){
				String pathIm = SamiraDataSource.getImagePath(getApplicationContext(), evento.getImmagini().get(0).urlThumb);
				if (pathIm != null) poiPic = BitmapFactory.decodeFile(pathIm, options);
			}	
			// Falls back to the bundled image when the event has no images, no path is found, or
			// the file fails to decode.
			if (poiPic == null){
				BitmapFactory.Options picOpts = new BitmapFactory.Options();
				// A value of 4 keeps a quarter of each side, so a 200x200 resource decodes at
				// 50x50.
				picOpts.inSampleSize = 4; // una piccola pigna
				poiPic = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.pigna, picOpts);
			}

			return new PoIAnnotationDrawable(poiPic, 0xFF666680, 0xFF000026, 0xFF666666);
		}

	}				

	private class SamiraUpdateReceiver extends BroadcastReceiver{

		//Ricezione notifica variazioni da SamiraDataSource
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("*** *** Richiesta aggiornamento forzato AMap *** ***");

			//Verifico che si tratti di un aggiornamento di SamiraDataSource
			if(intent.getAction().equals("it.samira.mylib.protocol.SamiraDataSource_UPDATE") == true){

				//Recupero il tipo di update eseguito dall'apposito extra Int dell'Intent per SamiraDataSource
				int updateReason = intent.getIntExtra("SamiraDataSource_UPDATE_Intent_EXTRA", 1);

				// Only reason 0 reloads the markers. A missing extra defaults to 1 and is ignored.
				switch (updateReason) {

				case 0: //Se è stato aggiornato un POI
					Log.i("AMap", "Aggiornamento POI, forzato ricaricamento");

					//Ricarico tutti i marker
					reloadAllMarkers();

					break;

				default:
					break;
				}
			}
		}		

	}


	/**
	 * Reload all markers present on the map
	 * */
	private void reloadAllMarkers(){

		//Verifico che ci sia la mappa, in modo da evitare errori
		if (mapFragment.getMap() != null){

			//Cancello il precedente task di lettura marker non ancora eseguito
			if (markerTask!= null){
				// cancel(true) makes get() throw CancellationException at once, and the catch
				// absorbs it. The old task is dropped before the new one's onPreExecute clears the
				// map.
				markerTask.cancel(true);
				try {
					markerTask.get();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				markerTask = null;
			}

			//Chiamo il task che aggiorna i marker
			markerTask = new MarkerTask();
			// From API 11, execute() runs tasks one at a time on a shared serial executor, so the
			// pool executor is chosen to avoid waiting behind other AsyncTasks. Below 11,
			// execute() already uses a pool.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) markerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null); //Eseguo in parallelo se possibile
			else markerTask.execute((Void[])null); 

		}		
	}	

}
