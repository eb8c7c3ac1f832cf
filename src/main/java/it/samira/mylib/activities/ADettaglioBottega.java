/*
 * Shows a shop's name, product, address and contacts from the "bottega" intent extra. When an
 * "atl" location extra is present, it also shows a static map preview with one marker and a button
 * that opens the full map at that shop. onCreate first checks that SamiraDataSource has any POI
 * localizations and otherwise finishes with RESULT_CANCELED before setting a layout. The marker
 * icon comes from buildDrawableForBottega and is drawn to a bitmap at 80% of its intrinsic size.
 * The LocationListener callbacks are empty.
 */
package it.samira.mylib.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import it.samira.mylib.R;
import it.samira.mylib.bean.BalloonItemizedOverlay;
import it.samira.mylib.bean.Bottega;
import it.samira.mylib.bean.Localization;
import it.samira.mylib.bean.POI;
import it.samira.mylib.control.Profile;
import it.samira.mylib.drawables.PoIAnnotationDrawable;
import it.samira.mylib.protocol.SamiraDataSource;
import it.samira.mylib.util.LanguageTools;
import it.samira.mylib.util.PollerRepeatingManager;

import java.util.ArrayList;
import java.util.List;

public class ADettaglioBottega extends FragmentActivity implements LocationListener{		
	
    /**
     * Read from the intent extras in onCreate; the map button's listener reads its uid later.
     */
    Bottega bottega;
	/**
	 * Optional; when null, the map fragment is hidden.
	 */
	Localization atl;
	
	private SupportMapFragment mapFragment;
	private Tracker mTracker;
	POI poi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// GESTIONE LINGUE
		LanguageTools.setLanguage(getApplicationContext());
		
		//predisposizioni schermata intera
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//se non ci sono poi
		List<Localization> pois = SamiraDataSource
				.getPOILocalizations(this.getApplicationContext());
		// A null or empty localization list ends here with RESULT_CANCELED and no layout set.
		if (pois == null || pois.isEmpty()) {
			// finish does not stop onCreate, so the else branch skips all further setup.
			setResult(RESULT_CANCELED);
			finish();
		} else {
		
			 //si setta il layout
			setContentView(R.layout.dettaglio_bottega);
			
			 // analytics only if the user has not opted out
			  SharedPreferences settings = getSharedPreferences(
						"MyPrefsFile", 0);
				boolean stat = settings.getBoolean("stat", true);
				if (stat) {

					//get analytics tracker
					AnalyticsApplication application = (AnalyticsApplication) getApplication();
					mTracker = application.getDefaultTracker();
					
				}
				
			  // Shop and location come from the intent, which a recreated screen gets again; the
			  // location is optional and a null one hides the map below.
				    Bundle extras = getIntent().getExtras();
				    if(extras == null) {
				      bottega= null;
				    } else {
				      bottega= (Bottega) extras.get("bottega");
				      atl = (Localization) extras.get("atl");
				    }
			  TextView nome = (TextView) findViewById(R.id.titolo_bottega);
			  nome.setText(bottega.getNome());
			  TextView prodotto = (TextView) findViewById(R.id.prodotto);
			  prodotto.setText(bottega.getProdotto());
			  TextView ind = (TextView) findViewById(R.id.indirizzo);
			  // Reads as "locality street (province)".
			  ind.setText(bottega.getLocalita()+" "+bottega.getContatto().getIndirizzo() +" (" + bottega.getContatto().getProvincia() + ")");
			  TextView tel = (TextView) findViewById(R.id.bot_tel);
			  TextView mail = (TextView) findViewById(R.id.bot_mail);
			  TextView web = (TextView) findViewById(R.id.bot_web);
			 
			  List<String> lista;
			  lista = new ArrayList<String>();

			  lista = bottega.getContatto().getTelefoni(); 
			  String testo = "";
			  
				// Phones are joined with newlines and no trailing separator: ["1", "2"] becomes
				// "1\n2", and an empty list leaves only the label.
				for (int i=0;i<lista.size();i++){
					if(!testo.isEmpty()) testo = testo.concat("\n");
					testo = testo.concat(lista.get(i));
				}
			  
			  // The phone row is always shown and linkified, so the numbers become tappable dial
			  // links.
			  tel.setText(getString(R.string.telefoni)+" "+testo);
			  Linkify.addLinks(tel, Linkify.PHONE_NUMBERS);
			  tel.setVisibility(TextView.VISIBLE);
			  
			  // The email and web rows keep their layout visibility unless the value is non-empty.
			  if(!bottega.getContatto().getEmail().isEmpty()){
				  mail.setText(bottega.getContatto().getEmail());
				  Linkify.addLinks(mail, Linkify.EMAIL_ADDRESSES);
				  mail.setVisibility(TextView.VISIBLE);
			  }
			  if(!bottega.getContatto().getWeb().isEmpty()){
				  web.setText(bottega.getContatto().getWeb());
				  Linkify.addLinks(web, Linkify.WEB_URLS);
				  web.setVisibility(TextView.VISIBLE);
			  }
			
			  mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
			
			if(atl != null){
				
				 // si aggiunge alla mappa diretta
				  ImageButton toMapButton = (ImageButton) findViewById(R.id.toMapButton);
				  toMapButton.setVisibility(View.VISIBLE);
				  toMapButton.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							// Opens AMapv2 asking it to open this shop's point with type 1, and
							// finishes this screen so back from the map does not return here.
							Intent intent = new Intent(ADettaglioBottega.this, AMapv2.class);
							intent.putExtra("map_automatic_point_uid_open", bottega.getUid());
							intent.putExtra("map_automatic_point_type_open", 1);
							startActivity(intent);
							finish();
						}
				  });

				mapFragment.getMap().setTrafficEnabled(false);
				mapFragment.getMap().setMyLocationEnabled(false);
				// Centres the camera on the shop at zoom 15.
				mapFragment.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
						atl.latitude, atl.longitude), 15));
				
				LatLng latLon = new LatLng(atl.getLatitude(), atl.getLongitude());
				
				MarkerOptions marker = new MarkerOptions().position(latLon);
				marker.anchor(0.5F, 1.0F); // Anchors the marker on the bottom center
				
				PoIAnnotationDrawable shopDrawable = buildDrawableForBottega();
				// Bounds are 80% of the intrinsic size (e.g. 100x120 gives 80x96) and are set
				// before generateBitmap draws it; the picture is recycled only after the bitmap
				// exists.
				shopDrawable.setBounds(new Rect(0, 0, (int)(shopDrawable.getIntrinsicWidth()*0.8F), (int)(shopDrawable.getIntrinsicHeight()*0.8F)));
				marker.icon(BitmapDescriptorFactory.fromBitmap(shopDrawable.generateBitmap()));
				shopDrawable.recyclePicture();
				mapFragment.getMap().addMarker(marker);
				
				// With gestures and zoom controls off, the map is a fixed preview, and the button
				// above is the way to reach an interactive map.
				mapFragment.getMap().getUiSettings().setZoomControlsEnabled(false);
				mapFragment.getMap().getUiSettings().setAllGesturesEnabled(false);
			} else {
				// Without a location, the whole map fragment view is hidden.
				mapFragment.getView().setVisibility(View.GONE);
			}
			
			// prepara la barra inferiore dei loghi
	   		if(Profile.getBarraLoghi().equalsIgnoreCase("no")){
	   			LinearLayout loghi = (LinearLayout) findViewById(R.id.loghi);
	   			loghi.setVisibility(LinearLayout.GONE);
	   		}
		}
	}

	// implementa la chiusura del popup dall'interno della foto
	public void doClose(View v){
    	finish();
    }
	  
	/**
	 * Location callbacks are empty, so any update delivered here has no effect.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	   @Override
		public boolean onCreateOptionsMenu(Menu menu) {
		    MenuInflater infla = getMenuInflater();
		    infla.inflate(R.menu.home, menu);
		    return true;
		}
	   
	   @Override
	   public boolean onOptionsItemSelected(MenuItem item) {
			// Exit finishes the activity, stops the repeating location poller, then kills the
			// process; other items are reported as handled without action.
			if (item.getItemId() == R.id.exit) {
				finish();
				// FERMO QUALUNQUE ALTRO TIPO DI SERVIZIO
		        PollerRepeatingManager.stopRepeatingLocationPoller();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			return true;
	   }
	   
	   
	   //per la gestione delle lingue
	   
	   @Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			// Reapplies the chosen language after a configuration change.
			LanguageTools.setLanguage(getApplicationContext());
		}
	   
	   /**
	    * Pairs an integer type with an arbitrary object.
	    */
	   private class MarkerHelper {
			public int type;
			public Object obj;
	
			public MarkerHelper(int t, Object o) {
				this.type = t;
				this.obj = o;
			}
		}

		/**
		 * Keeps its items in a list that the base overlay reads back through size and createItem.
		 */
		class Overlays extends BalloonItemizedOverlay<OverlayItem> {

			private ArrayList<OverlayItem> mapOverlays = new ArrayList<OverlayItem>();

			public Overlays(Drawable defaultmarker, MapView mapViewAll) {
				// boundCenterBottom anchors the default marker at its bottom centre, like the map
				// marker above.
				super(boundCenterBottom(defaultmarker), mapViewAll, false);
			}

			public void addOverlay(OverlayItem overlay) {
				mapOverlays.add(overlay);
				// populate must follow each add so the overlay re-reads size and createItem;
				// without it, new items are not drawn.
				this.populate();
			}

			@Override
			protected OverlayItem createItem(int i) {
				return mapOverlays.get(i);
			}

			@Override
			public int size() {
				return mapOverlays.size();
			}

		}
		
	// Marker Avatar
	private PoIAnnotationDrawable buildDrawableForBottega() {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = 2;
		// Decodes the shop icon resource and wraps it, with three fixed int arguments, in the
		// annotation drawable used for the map marker.
		Bitmap bitmap = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.tool_bookshop);

		return new PoIAnnotationDrawable(bitmap, 0xFFFFFFFF, 0xFFAAAAAA, 0xFF666666);
	}	
	

}
