/*
 * Shows points of interest, parkings, restaurants and shops as markers on a map fragment, and
 * leads from a tapped marker to a detail screen or to external directions. onCreate sets up the
 * map and can read a uid and type pair from the intent to zoom to one point, then calls
 * reloadAllMarkers, which cancels any running MarkerTask and starts a new one. The task loads the
 * lists on the UI thread, builds icons in the background, and adds each marker on the UI thread,
 * storing a MarkerHelper in markerMap keyed by the marker's hashCode. The click listeners and the
 * info window adapter read markerMap to find a marker's type and source object. A broadcast
 * receiver, registered from onResume to onPause, reloads the markers when the data source reports
 * a POI update.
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
import it.samira.mylib.control.Profile;
import it.samira.mylib.drawables.PoIAnnotationDrawable;
import it.samira.mylib.protocol.SamiraDataSource;
import it.samira.mylib.util.LanguageTools;
import it.samira.mylib.view.BalloonInfoContentView;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity per la mappa con riferimenti ai POI sulla base dati SAMIRA.
 * Tipi di POI mostrati:
 *  - POI
 *  - parcheggi
 *  - botteghe tipiche
 *  - ristoranti
 */
@SuppressLint("NewApi")
public class AMapv2 extends FragmentActivity {

    /** Codici di riferimento per l'apertura automatica di un POI */
    public static final String AUTOMATIC_POINT_TYPE = "map_automatic_point_type_open";
    /**
     * Read in onCreate with getInt and a default of -1, so the uid and the type must both be
     * present and non-negative for an automatic zoom.
     */
    public static final String AUTOMATIC_POINT_UID = "map_automatic_point_uid_open";
    /** Tipi validi di apertura automatica, per il parametro statico AUTOMATIC_POINT_TYPE */
    public static final int AUTOMATIC_POINT_TYPE_POI = 0;
    /**
     * With this value onCreate looks the uid up as a Bottega and zooms to its contact location;
     * the numbering is independent of the MARKER_TYPE_* values, where 1 means a parking.
     */
    public static final int AUTOMATIC_POINT_TYPE_BOTTEGA = 1;
    public static final int AUTOMATIC_POINT_TYPE_RISTORANTE = 2;

    /**
     * getMap() on this fragment can return null, so every use of the map below checks for null
     * first and skips the map work when it is missing.
     */
    private SupportMapFragment mapFragment;

    /** Tracker per le statistiche di utilizzo */
    private Tracker mTracker;

    /**
     * Posizione su cui eseguire automaticamente lo zoom, se valorizzata.
     */
    private Location autoZoomLocation = null;

    /** Ricevitore per l'aggiornamento in caso di download aggiornamenti dati */
    public SamiraUpdateReceiver samUpdReceiver = null;
    /** Flag per sapere se il ricevitore è registrato */
    public Boolean samUpdReceiverIsRegistered = false;

    /**
     * At most one task is kept here; reloadAllMarkers cancels and replaces it, and onDestroy
     * cancels it so it stops publishing markers.
     */
    private MarkerTask markerTask = null;
    /**
     * When non-null, MarkerTask plots only this POI instead of the four full lists; onCreate sets
     * it only for the "alt" profile code.
     */
    private POI selectedPOISingle = null;

    /** Per l'associazione marker/oggetto, indicizzata per hashCode del marker */
    private SparseArray<Object> markerMap;

    /**
     * Marker kinds stored in MarkerHelper.type; they decide the info window text, whether a tap
     * opens a dialog or goes straight to directions, and which cast the obj field needs.
     */
    private static final int MARKER_TYPE_POI = 0;
    private static final int MARKER_TYPE_PARK = 1;
    private static final int MARKER_TYPE_RESTAURANT = 2;
    private static final int MARKER_TYPE_SHOPS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the stored language before the layout is inflated below.
        LanguageTools.setLanguage(getApplicationContext());
        // The platform requires window features to be requested before setContentView, so this
        // order must be kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mapsv2);

        // The "stat" preference defaults to true; when it is false mTracker stays null.
        SharedPreferences shp = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        boolean stat = shp.getBoolean("stat", true);
        if (stat) {
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            mTracker = application.getDefaultTracker();
        }
        
        // markerMap must exist before reloadAllMarkers runs, because the task clears it and fills
        // it.
        this.markerMap = new SparseArray<Object>();
        this.mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        // The listeners and the info window adapter are attached only when the map is available;
        // with a null map the markers and zoom steps below are skipped too.
        if (this.mapFragment.getMap() != null) {
            this.mapFragment.getMap().setTrafficEnabled(false);
            this.mapFragment.getMap().setMyLocationEnabled(true);
            this.mapFragment.getMap().setOnMarkerClickListener(new MarkerClickListener());

            //setup InfoWindow Click handler to be the default
            this.mapFragment.getMap().setOnInfoWindowClickListener(new InfoWindowClickListener());

            this.mapFragment.getMap().setInfoWindowAdapter(new AdriInfoWindowAdapter());
        }
        // Kept outside the extras block so that, in the "alt" profile, it can become the single
        // POI to plot.
        POI passPoi = null;
        // Extras are read only on a fresh launch; after a recreation autoZoomLocation stays null
        // and the task falls back to fitting all markers.
        if (savedInstanceState == null) {
            // Leggo il passaggio dei parametri
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                // Example: uid 12 with type 0 loads the detail of POI 12 and, if found, zooms to
                // its contact location; a missing extra yields -1 and no lookup.
                Integer uid = extras.getInt(AUTOMATIC_POINT_UID, -1);
                Integer pointType = extras.getInt(AUTOMATIC_POINT_TYPE, -1);
                if (uid >= 0 && pointType >= 0) {
                    // Only types 0 and 1 have a case here; any other value leaves autoZoomLocation
                    // null.
                    switch (pointType) {
                        case AUTOMATIC_POINT_TYPE_POI:
                            passPoi = SamiraDataSource.getPOIDetail(uid, this);
                            if (passPoi != null) {
                                this.autoZoomLocation = passPoi.contatto.getLocation();
                            }
                            break;
                        case AUTOMATIC_POINT_TYPE_BOTTEGA:
                            Bottega passBottega = SamiraDataSource.getBottega(this, uid);
                            if (passBottega != null) {
                                this.autoZoomLocation = passBottega.getContatto().getLocation();
                            }
                            break;
                    }
                }
            }
        }
        // Zooms to level 17 right away; when the marker task ends, onPostExecute animates to the
        // same point again at level 18.
        if (this.autoZoomLocation != null && this.mapFragment.getMap() != null) {
            CameraUpdate camUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(this.autoZoomLocation.getLatitude(), this.autoZoomLocation.getLongitude()), 17);
            this.mapFragment.getMap().animateCamera(camUpdate);
        }
        Tabbar.menu(this, "map");

        // The settings button opens the options menu, which holds the hybrid and street map type
        // switches.
        ImageButton settingsButton = (ImageButton) findViewById(R.id.options_img_button);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openOptionsMenu();
            }
        });

        // In the "alt" profile the map shows only the passed POI; without valid extras passPoi is
        // null, so the full lists are loaded anyway.
        boolean poiProfile=Profile.getCodice().equalsIgnoreCase("alt");
        if (poiProfile) {
            this.selectedPOISingle = passPoi;
        }
        // Starts the first marker load; the receiver created next is registered only in onResume,
        // which runs after onCreate.
        reloadAllMarkers();
        this.samUpdReceiver = new SamiraUpdateReceiver();
    }

    @Override
    protected void onDestroy() {
        // Cancelling makes the task's loops return early and routes it to onCancelled, so no
        // markers or camera moves reach a destroyed activity.
        if (this.markerTask != null) {
            this.markerTask.cancel(true);
            this.markerTask = null;
        }
        if (mapFragment.getMap() != null) {
            mapFragment.getMap().clear();
        }
        // Drops the helpers keyed by hashCodes of markers that no longer exist on the cleared map.
        this.markerMap.clear();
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
        // Starts true so the two map type items count as handled even when the map is null; any
        // other item returns false for default handling.
        boolean consumed = true;
        int itemId = item.getItemId();
        if (itemId == R.id.map_switcher_hybrid) {
            if (this.mapFragment.getMap() != null)
                this.mapFragment.getMap().setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else if (itemId == R.id.map_switcher_street) {
            if (this.mapFragment.getMap() != null)
                this.mapFragment.getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else {
            consumed = false;
        }

        return consumed;
    }

    // *** *** METODI GESTIONE NOTIFICHE *** ***
    @Override
    public void onResume() {
        super.onResume();
        // The flag keeps registration and unregistration paired, so the receiver is never
        // registered twice across repeated onResume calls.
        if (!this.samUpdReceiverIsRegistered) {
            // Listens for the update action broadcast by the data source; the receiver then checks
            // the reason extra.
            registerReceiver(this.samUpdReceiver, new IntentFilter("it.samira.mylib.protocol.SamiraDataSource_UPDATE"));
            this.samUpdReceiverIsRegistered = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here means updates broadcast while the activity is paused cause no reload;
        // the next onResume registers again.
        if (this.samUpdReceiverIsRegistered) {
            unregisterReceiver(this.samUpdReceiver);
            this.samUpdReceiverIsRegistered = false;
        }
    }
    // *** *** FINE: METODI GESTIONE NOTIFICHE *** ***

    /**
     * Listener relativo al click su un marker: mostra la relativa info window.
     */
    private class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
        @Override
        public boolean onMarkerClick(Marker m) {
            // Returning false leaves the map's default handling active, which also centers the
            // camera on the tapped marker.
            MarkerHelper helper = (MarkerHelper) markerMap.get(m.hashCode());
            m.showInfoWindow();
            return false;
        }
    }

    private class InfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {

        @Override
        public void onInfoWindowClick(Marker m) {
            // The marker's hashCode is the same key onProgressUpdate used when it stored the
            // helper, so this finds the type and source object of the tapped marker.
            MarkerHelper markerObject = (MarkerHelper) markerMap.get(m.hashCode());

            switch (markerObject.type) {
                // POIs open a dialog titled with the name and showing the contact address; its
                // negative button leads to details and its positive button to directions.
                case MARKER_TYPE_POI:
                    AlertDialog.Builder builder = new AlertDialog.Builder(AMapv2.this);
                    builder.setTitle(((POI)markerObject.obj).nome);
                    builder.setMessage(((POI)markerObject.obj).contatto.getIndirizzo());
                    builder.setCancelable(true);
                    POIDialogClickListener dialogListener = new POIDialogClickListener(markerObject);
                    builder.setNegativeButton(getResources().getString(R.string.poidetailtype_detail), dialogListener);
                    builder.setPositiveButton(getResources().getString(R.string.poidetailtype_directions), dialogListener);
                    builder.show();
                    break;
                // Parkings have no detail screen, so a tap on their info window goes straight to a
                // directions view with the marker's own coordinates as destination.
                case MARKER_TYPE_PARK: {
                    Intent directionsIntent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?daddr="+m.getPosition().latitude+","+m.getPosition().longitude));
                    startActivity(directionsIntent);
                }
                    break;
                // Restaurants and shops share one dialog built from the Localization name and
                // street.
                case MARKER_TYPE_RESTAURANT:
                case MARKER_TYPE_SHOPS:
                    builder = new AlertDialog.Builder(AMapv2.this);
                    builder.setTitle(((Localization)markerObject.obj).nome);
                    builder.setMessage(((Localization)markerObject.obj).getVia());
                    builder.setCancelable(true);
                    dialogListener = new POIDialogClickListener(markerObject);
                    builder.setNegativeButton(getResources().getString(R.string.poidetailtype_detail), dialogListener);
                    builder.setPositiveButton(getResources().getString(R.string.poidetailtype_directions), dialogListener);
                    builder.show();
                    break;
            }
        }
        
    }

    /**
     * Holds the helper of the marker whose dialog was opened, so a button press acts on that same
     * object.
     */
    private class POIDialogClickListener implements DialogInterface.OnClickListener {

        private MarkerHelper helper;

        public POIDialogClickListener(MarkerHelper helper) {
            this.helper = helper;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The positive button builds a directions view from the object's stored coordinates:
            // from the contact location for a POI, from the Localization itself for a restaurant
            // or shop.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                switch (this.helper.type) {
                    case MARKER_TYPE_POI:
                        Intent directionsIntent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?daddr="+((POI)this.helper.obj).contatto.getLocation().getLatitude()+","+((POI)this.helper.obj).contatto.getLocation().getLongitude()));
                        startActivity(directionsIntent);
                        break;
                    case MARKER_TYPE_RESTAURANT:
                    case MARKER_TYPE_SHOPS:
                        directionsIntent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?daddr="+((Localization)this.helper.obj).getLatitude()+","+((Localization)this.helper.obj).getLongitude()));
                        startActivity(directionsIntent);
                        break;
                }
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                // The negative button opens details: a POI by its uid under "poi", a restaurant or
                // shop as a Bottega looked up by its cd under "bottega", together with the
                // Localization under "atl".
                switch (this.helper.type) {
                    case MARKER_TYPE_POI:
                        Bundle arguments = new Bundle();
                        arguments.putInt("poi", ((POI)this.helper.obj).uid);
                        Intent intent = new Intent(AMapv2.this, AFDettaglioPoi.class);
                        intent.putExtras(arguments);
                        startActivity(intent);
                        break;
                    case MARKER_TYPE_RESTAURANT:
                    case MARKER_TYPE_SHOPS:
                        arguments = new Bundle();
                        arguments.putSerializable("bottega", SamiraDataSource.getBottega(getApplicationContext(), ((Localization)this.helper.obj).cd));
                        arguments.putSerializable("atl", (Localization) this.helper.obj);
                        intent = new Intent(AMapv2.this, ADettaglioBottega.class);
                        intent.putExtras(arguments);
                        startActivity(intent);
                        break;
                }
            }
        }
        
    }

    /**
     * Istanziato ad ogni richiesta di visualizzazione info windows relativa ai marker.
     * Restituisce una BalloonInfoContentView con nome e indirizzo dell'oggetto.
     */
    private class AdriInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * The map calls getInfoWindow first and uses this method only when that returns null;
         * getInfoWindow here always returns a view, so this null is never used.
         */
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Adattamento qui per decidere il tipo di info box da mostrare
            BalloonInfoContentView view = new BalloonInfoContentView(AMapv2.this);
            // Builds a fresh balloon view on each request, filled from the helper stored for this
            // marker.
            MarkerHelper mHelper = (MarkerHelper) markerMap.get(marker.hashCode());

            switch (mHelper.type) {
                case MARKER_TYPE_POI:
                    view.setBalloonText(((POI)mHelper.obj).nome, ((POI)mHelper.obj).contatto.getIndirizzo());
                    break;
                // Parkings carry no street, so the second text line is empty.
                case MARKER_TYPE_PARK:
                    view.setBalloonText(((Localization)mHelper.obj).getNome(),"");
                    break;
                case MARKER_TYPE_RESTAURANT:
                    view.setBalloonText(((Localization)mHelper.obj).getNome(),((Localization)mHelper.obj).getVia());
                    break;
                case MARKER_TYPE_SHOPS:
                    view.setBalloonText(((Localization)mHelper.obj).getNome(),((Localization)mHelper.obj).getVia());
                    break;
            }
            
            return view;
        }
        
    }

    /**
     * Oggetto associato a un marker nella mappa, utilizzato all'interno di markerMap
     * e usato per recuperare l'oggetto origine di tipo POI o Localization in base al tipo di marker
     *
     */
    private class MarkerHelper {
        /**
         * One of the MARKER_TYPE_* values; it tells the readers which class obj has.
         */
        public int type;
        /**
         * A POI for MARKER_TYPE_POI, a Localization for the other three types.
         */
        public Object obj;

        /**
         * Costruisce l'helper
         * @param type tipo di oggetto contenuto, uno dei MARKER_TYPE_*
         * @param obj oggetto da contenere, di tipo POI o Localization in base a @a type
         */
        public MarkerHelper(int type, Object obj) {
            this.type = type;
            this.obj = obj;
        }
    }
    
    /**
     * Reloads the markers when the data source signals that POI data changed; it is active only
     * while the activity is resumed.
     */
    private class SamiraUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("*** *** Richiesta aggiornamento forzato AMap *** ***");

            if (intent.getAction().equals("it.samira.mylib.protocol.SamiraDataSource_UPDATE")) {
                // The reason defaults to 1, so only an explicit 0, a POI update, triggers a reload
                // and every other reason is ignored.
                int updateReason = intent.getIntExtra("SamiraDataSource_UPDATE_Intent_EXTRA", 1);
                switch (updateReason) {
                    case 0:
                        Log.i("AMap", "Aggiornamento POI, forzato ricaricamento");
                        // onReceive runs on the main thread, where reloadAllMarkers must run
                        // because it starts an AsyncTask.
                        AMapv2.this.reloadAllMarkers();
                        break;
                    default:
                        break;
                }
            }

        }
        
    }

    /**
     * Forza il ricaricamento di tutti i marker attuali, ripopolando e mostrando la mappa di conseguenza
     */
    private void reloadAllMarkers() {
        // Without a map nothing is reloaded and the current task, if any, is left running.
        if (this.mapFragment.getMap() != null) {
            // cancel(true) interrupts the old task and makes its isCancelled checks return true,
            // so it stops adding markers; any exception thrown by get() is caught and printed.
            if (this.markerTask != null) {
                this.markerTask.cancel(true);
                try {
                    this.markerTask.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.markerTask = null;
            }
            // An AsyncTask instance can run only once, so every reload needs a new task.
            this.markerTask = new MarkerTask();
            // From Honeycomb on, plain execute runs tasks one after another, so the thread pool
            // executor lets this task run alongside other AsyncTasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                this.markerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
            else
                this.markerTask.execute((Void[])null);
        }
    }

    /**
     * Task richiamato per il posizionamento asincrono dei marker sulla mappa
     */
    private class MarkerTask extends AsyncTask<Void, Object, Void> {

        /** Generatore di limiti dei marker, utilizzato assieme a varie istanze cd CameraUpdate */
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        /** Quantità totale di POI inseriti nel ciclo precedente, inizialmente da 0.<br/> 
         *  Se > 1 forza il ricaricamento delle coordinate affinchè vengano comprese in una vista */
        private volatile int poi_count = 0;

        /** Lista interna degli oggetti da ploottare sulla mappa, ciclata in doInBackground */
        private List<Localization> poi_list;

        /**
         * Null in single POI mode or when the data source returns null; doInBackground checks for
         * null before iterating this list and the two lists below.
         */
        private List<Localization> parks_list;

        private List<Localization> restaurants_list;

        private List<Localization> shops_list;

        /**
         * Runs in the background in a fixed order: POIs, then parkings, restaurants and shops.
         * Each item checks for cancellation, adds its point to the bounds and the count, renders
         * an icon, and hands the marker options with their helper to onProgressUpdate through
         * publishProgress.
         */
        @Override
        protected Void doInBackground(Void... params) {
            for (Localization loc : poi_list) {
                if (this.isCancelled())
                    return null;
                LatLng latLon = new LatLng(loc.getLatitude(), loc.getLongitude());
                MarkerOptions marker = new MarkerOptions().position(latLon);
                // Anchor (0.5, 1) puts the bottom center of the icon on the coordinate, so the
                // icon points at the spot from above.
                marker.anchor(0.5f, 1);
                // Counted and added to the bounds before the detail lookup, so a POI without
                // detail still widens the final view although it gets no marker.
                poi_count++;
                boundsBuilder.include(latLon);

                POI pdi = SamiraDataSource.getPOIDetail(loc.getCd(), getApplicationContext());
                if (pdi != null) {
                    PoIAnnotationDrawable poiDraw = this.buildDrawableForPOI(pdi);
                    // POI icons keep their intrinsic size, while the other three types are scaled
                    // to 80 percent.
                    poiDraw.setBounds(new Rect(0,0,poiDraw.getIntrinsicWidth(),poiDraw.getIntrinsicHeight()));

                    marker.icon(BitmapDescriptorFactory.fromBitmap(poiDraw.generateBitmap()));
                    poiDraw.recyclePicture();

                    publishProgress(marker, new MarkerHelper(MARKER_TYPE_POI, pdi));
                }

            }

            if (this.parks_list != null) {
                for (Localization loc : this.parks_list) {
                    if (this.isCancelled())
                        return null;
                    LatLng latLon = new LatLng(loc.getLatitude(), loc.getLongitude());
                    MarkerOptions marker = new MarkerOptions().position(latLon);
                    marker.anchor(0.5f, 1);
                    poi_count++;
                    boundsBuilder.include(latLon);

                    PoIAnnotationDrawable parkDrawable = this.buildDrawableForParcheggio();
                    // Example: an intrinsic size of 100x120 gives bounds of 80x96, since int
                    // truncates 100*0.8 and 120*0.8.
                    parkDrawable.setBounds(new Rect(0,0,(int)(parkDrawable.getIntrinsicWidth()*0.8f),(int)(parkDrawable.getIntrinsicHeight()*0.8f)));
                    marker.icon(BitmapDescriptorFactory.fromBitmap(parkDrawable.generateBitmap()));
                    parkDrawable.recyclePicture();

                    publishProgress(marker, new MarkerHelper(MARKER_TYPE_PARK, loc));
                }
            }

            if (this.restaurants_list != null) {
                for (Localization loc : this.restaurants_list) {
                    if (this.isCancelled())
                        return null;
                    LatLng latLon = new LatLng(loc.getLatitude(), loc.getLongitude());
                    MarkerOptions marker = new MarkerOptions().position(latLon);
                    marker.anchor(0.5f, 1);
                    poi_count++;
                    boundsBuilder.include(latLon);

                    PoIAnnotationDrawable restDrawable = this.buildDrawableForRistorante();
                    restDrawable.setBounds(new Rect(0,0,(int)(restDrawable.getIntrinsicWidth()*0.8f),(int)(restDrawable.getIntrinsicHeight()*0.8f)));
                    marker.icon(BitmapDescriptorFactory.fromBitmap(restDrawable.generateBitmap()));
                    restDrawable.recyclePicture();

                    publishProgress(marker, new MarkerHelper(MARKER_TYPE_RESTAURANT, loc));
                }
            }

            if (this.shops_list != null) {
                for (Localization loc : this.shops_list) {
                    if (this.isCancelled())
                        return null;
                    LatLng latLon = new LatLng(loc.getLatitude(), loc.getLongitude());
                    MarkerOptions marker = new MarkerOptions().position(latLon);
                    marker.anchor(0.5f, 1);
                    poi_count++;
                    boundsBuilder.include(latLon);

                    PoIAnnotationDrawable shopDrawable = this.buildDrawableForBottega();
                    shopDrawable.setBounds(new Rect(0,0,(int)(shopDrawable.getIntrinsicWidth()*0.8f),(int)(shopDrawable.getIntrinsicHeight()*0.8f)));
                    marker.icon(BitmapDescriptorFactory.fromBitmap(shopDrawable.generateBitmap()));
                    shopDrawable.recyclePicture();

                    publishProgress(marker, new MarkerHelper(MARKER_TYPE_SHOPS, loc));
                }
            }

            return null;
        }

        // Rilascia le liste dopo la cancellazione del processo in background.
        @Override
        protected void onCancelled(Void result) {
            this.restaurants_list = null;
            this.parks_list = null;
            this.poi_list = null;
            this.shops_list = null;
        }

        @Override
        protected void onProgressUpdate(Object... progress) {
            // Runs on the UI thread, where adding markers is allowed; progress[0] is the
            // MarkerOptions and progress[1] the MarkerHelper, stored under the hashCode of the new
            // Marker.
            if (AMapv2.this.mapFragment.getMap() != null) {
                Marker mark = AMapv2.this.mapFragment.getMap().addMarker((MarkerOptions)progress[0]);
                markerMap.put(mark.hashCode(), progress[1]);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            if (AMapv2.this.mapFragment.getMap() != null) {
                CameraUpdate camUpdate = null;
                if (autoZoomLocation != null) {
                    camUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(autoZoomLocation.getLatitude(), autoZoomLocation.getLongitude()), 18);
                }
                else if (poi_count > 1) {
                    // Example: three markers give bounds spanning their minimum and maximum
                    // latitude and longitude, shown with 50 px of padding.
                    camUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50);
                }
                if (camUpdate != null)
                    AMapv2.this.mapFragment.getMap().animateCamera(camUpdate);
            }
        }
        
        @Override
        protected void onPreExecute() {
            AMapv2.this.markerMap.clear();
            if (AMapv2.this.mapFragment.getMap() != null) {
                AMapv2.this.mapFragment.getMap().clear();
            }
            // Single POI mode turns the selected POI into a one-item Localization list and leaves
            // the other three lists null.
            if (selectedPOISingle != null) {
                this.poi_list = new ArrayList<Localization>();
                this.poi_list.add(SamiraDataSource.getPOILocalization(AMapv2.this.selectedPOISingle));
            }
            else {
                // Null or empty lists only produce a warning on standard output; the loops in
                // doInBackground then add nothing for them.
                this.restaurants_list = SamiraDataSource.getRestaurantsLocalizations(AMapv2.this.getApplicationContext());
                if (this.restaurants_list == null || this.restaurants_list.size() == 0)
                    System.out.println("WARNING: Restaurant list is empty!");
                this.parks_list = SamiraDataSource.getParksLocalizations(AMapv2.this.getApplicationContext());
                if (this.parks_list == null || this.parks_list.size() == 0)
                    System.out.println("WARNING: Parks list is empty!");
                this.poi_list = SamiraDataSource.getPOILocalizations(AMapv2.this.getApplicationContext());
                if (this.poi_list == null || this.poi_list.size() == 0)
                    System.out.println("WARNING: POI list is empty!");
                this.shops_list = SamiraDataSource.getShopsLocalizations(AMapv2.this.getApplicationContext());
                if (this.shops_list == null || this.shops_list.size() == 0)
                    System.out.println("WARNING: Shops list is empty!");
            }
        }
        
        /**
         * Uses the first image thumbnail of the POI, decoded from its local path with sample size
         * 3; when there is no image or decoding fails, a bundled drawable decoded with sample size
         * 4 is used instead.
         */
        private PoIAnnotationDrawable buildDrawableForPOI(POI pdi) {
            Bitmap poiPic = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 3;
            if (pdi == null || pdi.immagini == null)
                Log.i("PoiMapOverlays", "**** ALERT **** POI passato null !!!");
            if (pdi != null && pdi.immagini != null && !pdi.immagini.isEmpty()) {
                String pathIm = SamiraDataSource.getImagePath(getApplicationContext(), pdi.immagini.get(0).urlThumb);
                if (pathIm != null)
                    poiPic = BitmapFactory.decodeFile(pathIm, options);
            }
            if (poiPic == null) {
                BitmapFactory.Options picOpts = new BitmapFactory.Options();
                picOpts.inSampleSize = 4;
                poiPic = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.pigna, picOpts);
            }
            // POI icons use their own three colour values; the other three builders share a
            // different set.
            return new PoIAnnotationDrawable(poiPic, 0xFF666680, 0xFF000026, 0xFF666666);
        }

        /**
         * Wraps the bundled shop image in an annotation drawable with the same three colour values
         * as the restaurant and parking builders.
         */
        private PoIAnnotationDrawable buildDrawableForBottega() {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            Bitmap bottegaPic = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.tool_bookshop);
            return new PoIAnnotationDrawable(bottegaPic, 0xFFFFFFFF, 0xFFAAAAAA, 0xFF666666);
        }

        /**
         * Decodes the bundled restaurant image with sample size 2 and wraps it with the shared
         * colour values.
         */
        private PoIAnnotationDrawable buildDrawableForRistorante() {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            Bitmap ristorantePic = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.tool_resturant, options);
            return new PoIAnnotationDrawable(ristorantePic, 0xFFFFFFFF, 0xFFAAAAAA, 0xFF666666);
        }

        /**
         * Decodes the bundled parking image with sample size 2 and wraps it with the shared colour
         * values.
         */
        private PoIAnnotationDrawable buildDrawableForParcheggio() {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            Bitmap parcheggioPic = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.tool_park, options);
            return new PoIAnnotationDrawable(parcheggioPic, 0xFFFFFFFF, 0xFFAAAAAA, 0xFF666666);
        }

    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageTools.setLanguage(getApplicationContext());
    }
}
