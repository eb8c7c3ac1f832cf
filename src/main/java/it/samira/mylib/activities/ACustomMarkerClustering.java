/*
 * Shows points of interest on a Google map, grouped into clusters by the maps utility
 * ClusterManager. startDemo centres the camera, sends the map's events to the cluster manager and
 * its click callbacks to this activity, then either loads places at once or, when total device
 * memory is below a threshold, switches to a light mode and opens the options menu. setItems
 * builds placeList from the data source for categoriaCorrente, and DynamicallyAddMarkerTask
 * refills the manager with the places inside the visible bounds and reclusters. The menu items and
 * the do* handlers change the category and reload through prepareItems.
 */
package it.samira.mylib.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import it.samira.mylib.R;
import it.samira.mylib.bean.Localization;
import it.samira.mylib.bean.POI;
import it.samira.mylib.control.Profile;
import it.samira.mylib.drawables.PoIAnnotationDrawable;
import it.samira.mylib.maps.MultiDrawable;
import it.samira.mylib.maps.Place;
import it.samira.mylib.protocol.SamiraDataSource;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class ACustomMarkerClustering extends AMapsClusterBase implements ClusterManager.OnClusterClickListener<Place>,
        ClusterManager.OnClusterInfoWindowClickListener<Place>, ClusterManager.OnClusterItemClickListener<Place>,
        ClusterManager.OnClusterItemInfoWindowClickListener<Place> {
	private ClusterManager<Place> mClusterManager;
	/**
	 * Fixed seed, so random() and position() give the same sequence on every run.
	 */
	private Random mRandom = new Random(1984);
	private String categoriaCorrente = null;
	/**
	 * Set in startDemo when getTotalMemory is below ALL_MAP_MEMORY_LIMIT; it makes setItems and
	 * doTutti use "Cultura" instead of no category, and hides the "all" menu item.
	 */
	private boolean memoriaLimitata = false;																					// modalità a bassa occupazioni di memoria (per problemi nel rendering di molti poi)

	/**
	 * 600,000,000 + 24,000,000 = 624,000,000 bytes, which still fits in int arithmetic; a device
	 * reporting 512000 kB (524,288,000 bytes) falls below it and runs in light mode.
	 */
	private static final long ALL_MAP_MEMORY_LIMIT = 600 * 1000 * 1000 + 24 * 1000 * 1000; // se la memoria è meno di questa, mappa in modalità leggera
	private int periodcount = 0;

	/**
	 * Replaced with a new list on each setItems call and read by DynamicallyAddMarkerTask to
	 * choose what goes into the cluster manager.
	 */
	private List<Place> placeList = new ArrayList<Place>();

	/**
	 * Returning true consumes the click, so the map's default marker handling does not run; with 5
	 * items whose first is named X, the toast reads 5, the cluster string, X, then the cluster2
	 * string.
	 */
	@Override
	public boolean onClusterClick(Cluster<Place> cluster) {
		// Show a toast with some info when the cluster is clicked.
		// Prendo un qualunque elemento del cluster. Scelgo il primo.
		Place aPlace = cluster.getItems().iterator().next();
		// Any item would do; the first in iteration order is used, and a rendered cluster holds at
		// least two items because of shouldRenderAsCluster.
		String firstName = aPlace.name;
		Toast.makeText(this,
				new StringBuilder().append(cluster.getSize()).append(" ").append(getString(R.string.cluster)).append(" ")
						.append(firstName).append(getString(R.string.cluster2)).toString(), Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	public void onClusterInfoWindowClick(Cluster<Place> cluster) {
		// doesn't do anything for now
		return;
	}

	/**
	 * Returning false lets the default marker click behaviour run, which shows the info window
	 * titled with the place name.
	 */
	@Override
	public boolean onClusterItemClick(Place item) {
		// does not do anything for now
		return false;
	}

	@Override
	public void onClusterItemInfoWindowClick(Place item) {
		// Opens the detail page of the clicked item.
		Bundle args = new Bundle();

		// The detail activity receives the place uid under the key "poi".
		args.putInt("poi", item.uid);
		Intent intent = new Intent(this, AFDettaglioPoi.class);
		intent.putExtras(args);
		startActivity(intent);
	}

	@Override
	protected void startDemo() {
		// Initial view at fixed coordinates and zoom 9.5, before any places are loaded.
		getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(44.124789, 12.104107), (float) 9.5));
		// The manager must exist before PersonRenderer is built, because the renderer's
		// constructor passes mClusterManager to its superclass.
		mClusterManager = new ClusterManager<Place>(this, getMap());
		mClusterManager.setRenderer(new PersonRenderer());
		getMap().setOnCameraChangeListener(mClusterManager);
		getMap().setOnMarkerClickListener(mClusterManager);
		getMap().setOnInfoWindowClickListener(mClusterManager);
		mClusterManager.setOnClusterClickListener(this);
		mClusterManager.setOnClusterInfoWindowClickListener(this);
		mClusterManager.setOnClusterItemClickListener(this);
		mClusterManager.setOnClusterItemInfoWindowClickListener(this);

		// Inizializzo il camera Change listener del cluster
		mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				// Add the markers inside the visible region.
				new DynamicallyAddMarkerTask().execute(mMap.getProjection().getVisibleRegion().latLngBounds);
			}
		});

		// Controllo la memoria del device per eventualmente ridurre il caricamento iniziale
		if (getTotalMemory() < ALL_MAP_MEMORY_LIMIT) {
			// Set before any loading so that the first setItems call falls back to "Cultura".
			memoriaLimitata = true;

			// No places are loaded here; after a 500 ms delay the options menu opens so a category
			// can be picked, and that choice calls prepareItems.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					openOptionsMenu();
				}
			}, 500);

		} else
			prepareItems();

	}

	/**
	 * setItems runs first because the task reads placeList; the task then fills the manager for
	 * the current visible region without waiting for a camera change.
	 */
	private void prepareItems() {
		setItems();
		new DynamicallyAddMarkerTask().execute(mMap.getProjection().getVisibleRegion().latLngBounds);
	}

	private void setItems() {

		if (!Profile.getCodice().equalsIgnoreCase("alt")) {
			// Caricamento lista ristoranti
			List<Localization> restaurants_list = SamiraDataSource.getRestaurantsLocalizations(getApplicationContext());
			if (restaurants_list == null || restaurants_list.size() == 0)
				System.out.println("WARNING: Restaurant list is empty!");

			// Caricamento lista parchi
			List<Localization> parks_list = SamiraDataSource.getParksLocalizations(getApplicationContext());
			if (parks_list == null || parks_list.size() == 0)
				System.out.println("WARNING: Parks list is empty!");

			// Caricamento lista negozi
			List<Localization> shops_list = SamiraDataSource.getShopsLocalizations(getApplicationContext());
			if (shops_list == null || shops_list.size() == 0)
				System.out.println("WARNING: Shops list is empty!");
		}

		// Caricamento lista POI
		if (categoriaCorrente == null && memoriaLimitata)
			categoriaCorrente = "Cultura";

		// In light mode a null category has already been replaced by "Cultura" just above.
		List<Localization> poi_list = SamiraDataSource.getPOILocalizations(getApplicationContext(), categoriaCorrente);
		if (poi_list == null || poi_list.size() == 0)
			System.out.println("WARNING: POI list is empty!");

		// init
		placeList = new ArrayList<Place>();

		// Inizializzazione lista posti da visualizzare nel cluster

		// POI
		if (poi_list != null)
			for (Localization ll : poi_list) {
				// per ogni localizzazione...
				Place place = null;
				// marker personalizzati per una categoria
				LatLng latLon = new LatLng(ll.getLatitude(), ll.getLongitude());
				// Categories match ignoring case, so "natura" gets R.drawable.natura; any other
				// category gets R.drawable.icon.
				if (ll.getCategoria().equalsIgnoreCase("Cultura"))
					place = new Place(latLon, ll.getNome(), ll.cd, R.drawable.cultura);
				else if (ll.getCategoria().equalsIgnoreCase("Natura"))
					place = new Place(latLon, ll.getNome(), ll.cd, R.drawable.natura);
				else if (ll.getCategoria().equalsIgnoreCase("Ospitalita"))
					place = new Place(latLon, ll.getNome(), ll.cd, R.drawable.ospitalita);
				else if (ll.getCategoria().equalsIgnoreCase("Servizi"))
					place = new Place(latLon, ll.getNome(), ll.cd, R.drawable.servizi);
				else
					place = new Place(latLon, ll.getNome(), ll.cd, R.drawable.icon);

				// The list is new on each call, so places from an earlier category do not carry
				// over.
				placeList.add(place);
			}

	}

	/**
	 * Draws profile photos inside markers (using IconGenerator). When there are multiple people in the cluster, draw multiple photos (using MultiDrawable).
	 */
	private class PersonRenderer extends DefaultClusterRenderer<Place> {
		/**
		 * Two generators: this one renders a bare ImageView for single places, the cluster one
		 * renders the inflated multi_profile layout with a count.
		 */
		private final IconGenerator mIconGenerator = new IconGenerator(getApplicationContext());
		private final IconGenerator mClusterIconGenerator = new IconGenerator(getApplicationContext());
		private final ImageView mImageView;
		private final ImageView mClusterImageView;
		private final int mDimension;

		HashMap<Integer, Drawable> cacheDraw = new HashMap<Integer, Drawable>();
		HashMap<Integer, Bitmap> cacheIcon = new HashMap<Integer, Bitmap>();

		/**
		 * Must run after mClusterManager is assigned in startDemo, since super receives it.
		 */
		public PersonRenderer() {
			super(getApplicationContext(), getMap(), mClusterManager);

			periodcount++;

			// Inflated without a parent; its R.id.image view is where each cluster's MultiDrawable
			// is set.
			View multiProfile = getLayoutInflater().inflate(R.layout.multi_profile, null);
			mClusterIconGenerator.setContentView(multiProfile);
			mClusterImageView = (ImageView) multiProfile.findViewById(R.id.image);

			mImageView = new ImageView(getApplicationContext());
			// The dimension resource converted to pixels and truncated; it sizes the single-item
			// image and bounds every drawable in a cluster icon.
			mDimension = (int) getResources().getDimension(R.dimen.custom_profile_image);
			mImageView.setLayoutParams(new ViewGroup.LayoutParams(mDimension, mDimension));
			int padding = (int) getResources().getDimension(R.dimen.custom_profile_padding);
			mImageView.setPadding(padding, padding, padding, padding);
			mIconGenerator.setContentView(mImageView);
		}

		/**
		 * The bitmap comes from the ImageView after its resource is set, and the title shown in
		 * the info window is the place name, whose click opens the detail page.
		 */
		@Override
		protected void onBeforeClusterItemRendered(Place person, MarkerOptions markerOptions) {
			// Draw a single person.
			// Set the info window to show their name.

			mImageView.setImageResource(person.profilePhoto);

			Bitmap icon = mIconGenerator.makeIcon();

			mImageView.setImageResource(person.profilePhoto);

			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon)).title(person.name);

		}

		@Override
		protected void onBeforeClusterRendered(Cluster<Place> cluster, MarkerOptions markerOptions) {
			// Draw multiple people.
			List<Drawable> profilePhotos = new ArrayList<Drawable>(Math.min(4, cluster.getSize()));
			int width = mDimension;
			int height = mDimension;

			for (Place p : cluster.getItems()) {
				// Draw 4 at most.
				if (profilePhotos.size() == 4)
					break;
				// Each drawable is loaded from the place's resource id and given the full
				// mDimension square as bounds.
				final Drawable drawable = getResources().getDrawable(p.profilePhoto);
				drawable.setBounds(0, 0, width, height);
				profilePhotos.add(drawable);
			}
			MultiDrawable multiDrawable = new MultiDrawable(profilePhotos);
			multiDrawable.setBounds(0, 0, width, height);

			mClusterImageView.setImageDrawable(multiDrawable);
			// The cluster size is written on the icon, e.g. "12" for twelve places.
			Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));

		}

		/**
		 * Groups of two or more draw as one cluster marker; a lone place draws as its own marker.
		 */
		@Override
		protected boolean shouldRenderAsCluster(Cluster cluster) {
			// Render as a cluster only when it holds more than one item.
			return cluster.getSize() > 1;
		}

	}

	/**
	 * Adds to the cluster manager the places that fall inside the given bounds, then reclusters.
	 */
	private class DynamicallyAddMarkerTask extends AsyncTask<LatLngBounds, Void, Void> {

		@Override
		protected Void doInBackground(LatLngBounds... bounds) {
			// Only bounds[0] is used; the manager is emptied first so places that have left the
			// view are dropped, then every place whose position lies inside is added.
			mClusterManager.clearItems();
			for (Place currentMarker : placeList) {
				if (bounds[0].contains(currentMarker.getPosition())) {
					mClusterManager.addItem(currentMarker);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after the additions, so markers are recomputed only once the
			// new item set is complete.
			mClusterManager.cluster();
			return;

		}
	}

	private LatLng position() {
		return new LatLng(random(51.6723432, 51.38494009999999), random(0.148271, -0.3514683));
	}

	/**
	 * Linear mapping of nextDouble onto the range; with min greater than max it still works, e.g.
	 * random(51.6723, 51.3849) at 0.5 gives about 51.5286.
	 */
	private double random(double min, double max) {
		return mRandom.nextDouble() * (max - min) + min;
	}

	private PoIAnnotationDrawable buildDrawableForPOI(POI pdi) {

		Bitmap poiPic = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Asks the decoder to subsample the thumbnail to reduce memory.
		options.inSampleSize = 3;

		// Only null is logged; an empty image list falls silently through to the default picture.
		if (pdi == null || pdi.immagini == null)
			Log.i("PoiMapOverlays", "**** ALERT **** POI passato null !!!");

		if ((pdi != null) && (pdi.immagini != null) && (!pdi.immagini.isEmpty())) {
			// Only the first image's thumbnail URL is resolved to a local path.
			String pathIm = SamiraDataSource.getImagePath(getApplicationContext(), pdi.immagini.get(0).urlThumb);
			if (pathIm != null)
				poiPic = BitmapFactory.decodeFile(pathIm, options);

		}

		// Used when there is no image, no local path, or decoding returned null.
		if (poiPic == null) { // default
			BitmapFactory.Options picOpts = new BitmapFactory.Options();
			picOpts.inSampleSize = 4;
			poiPic = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.pigna, picOpts);
		}

		return new PoIAnnotationDrawable(poiPic, 0xFF666680, 0xFF000026, 0xFF666666);
	}

	private PoIAnnotationDrawable buildDrawableForBottega() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;

		Bitmap bottegaPic = BitmapFactory.decodeResource(getApplicationContext().getResources(),
				R.drawable.tool_bookshop);

		return new PoIAnnotationDrawable(bottegaPic, 0xFFFFFFFF, 0xFFAAAAAA, 0xFF666666);
	}

	private PoIAnnotationDrawable buildDrawableForRistorante() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;

		Bitmap ristorantePic = BitmapFactory.decodeResource(getApplicationContext().getResources(),
				R.drawable.tool_resturant, options);

		return new PoIAnnotationDrawable(ristorantePic, 0xFFFFFFFF, 0xFFAAAAAA, 0xFF666666);
	}

	private PoIAnnotationDrawable buildDrawableForParcheggio() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;

		Bitmap parcheggioPic = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.tool_park,
				options);

		return new PoIAnnotationDrawable(parcheggioPic, 0xFFFFFFFF, 0xFFAAAAAA, 0xFF666666);
	}

	/**
	 * Returning true allows the menu to appear; its items are built in onPrepareOptionsMenu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// This runs each time the menu opens, so clearing first keeps the inflated items from
		// piling up.
		menu.clear();
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.map_menu_cluster, menu);
		// Light mode removes the "all" choice so only single categories can be picked.
		if (memoriaLimitata)
			menu.removeItem(R.id.map_switcher_all); // per seleziona default meno pesante
		menu.findItem(R.id.map_switcher_street).setCheckable(true);
		menu.findItem(R.id.map_switcher_hybrid).setCheckable(true);
		// Any map type other than hybrid checks the street item, keeping exactly one of the two
		// checked.
		if (mMap.getMapType() != GoogleMap.MAP_TYPE_HYBRID) {
			menu.findItem(R.id.map_switcher_hybrid).setChecked(false);
			menu.findItem(R.id.map_switcher_street).setChecked(true);
		} else {
			menu.findItem(R.id.map_switcher_hybrid).setChecked(true);
			menu.findItem(R.id.map_switcher_street).setChecked(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int iditem = item.getItemId();
		if (iditem == R.id.map_switcher_hybrid) {
			mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		} else if (iditem == R.id.map_switcher_street) {
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		} else if (iditem == R.id.map_switcher_all) {
			// A null category requests every POI; the item only exists outside light mode.
			categoriaCorrente = null;
			prepareItems();
		} else if (iditem == R.id.map_switcher_natura) {
			categoriaCorrente = "Natura";
			prepareItems();
		} else if (iditem == R.id.map_switcher_servizi) {
			categoriaCorrente = "Servizi";
			prepareItems();
		} else if (iditem == R.id.map_switcher_prodotti) {
			// The "prodotti" item selects the "Ospitalita" category.
			categoriaCorrente = "Ospitalita";
			prepareItems();
		} else if (iditem == R.id.map_switcher_cultura) {
			categoriaCorrente = "Cultura";
			prepareItems();
		}

		return false;
	}

	/**
	 * Same effect as the matching menu item; the View argument is not read.
	 */
	public void doOspitalita(View v) {
		categoriaCorrente = "Ospitalita";
		prepareItems();
	}

	public void doNatura(View v) {
		categoriaCorrente = "Natura";
		prepareItems();
	}

	public void doCultura(View v) {
		categoriaCorrente = "Cultura";
		prepareItems();
	}

	public void doServizi(View v) {
		categoriaCorrente = "Servizi";
		prepareItems();
	}

	/**
	 * In light mode the request for all places is replaced by "Cultura" after a toast.
	 */
	public void doTutti(View v) {
		categoriaCorrente = null;
		if (memoriaLimitata) {
			Toast.makeText(getApplicationContext(), R.string.caricatutticlustering, Toast.LENGTH_LONG).show();
			categoriaCorrente = "Cultura"; // forzatura per memoria limitata
		}
		prepareItems();
	}

	/**
	 * Returns total memory in bytes from the first line of /proc/meminfo, or -1 when reading
	 * fails, which counts as below the limit and selects light mode.
	 */
	public long getTotalMemory() {
		long totalMemory = -1;
		try {

			String firstLine;
			String[] fields;
			BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
			firstLine = reader.readLine();
			// A line such as "MemTotal: 1843200 kB" splits into ["MemTotal:", "1843200", "kB"], so
			// fields[1] is the number.
			fields = firstLine.split("\\s+");

			for (String num : fields) {
				// Each field is logged with the whole first line as the tag.
				Log.i(firstLine, num + "\t");
			}

			// the value is in kB
			totalMemory = Integer.valueOf(fields[1]).intValue() * 1024L;
			reader.close();
			return totalMemory;
		} catch (IOException e) {
			// memory unknown: -1
		}
		return totalMemory;
	}
}
