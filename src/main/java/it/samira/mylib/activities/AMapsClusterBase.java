package it.samira.mylib.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import it.samira.mylib.R;
import it.samira.mylib.util.LanguageTools;

/**
 * Base delle mappe a cluster: carica il layout con la mappa e, appena la mappa esiste,
 * chiama startDemo() una sola volta.
 */
public abstract class AMapsClusterBase extends FragmentActivity {

	protected GoogleMap mMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LanguageTools.setLanguage(getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map);
		setUpMapIfNeeded();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
	}

	private void setUpMapIfNeeded() {
		if (mMap != null)
			return;
		mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMap();
		if (mMap != null)
			startDemo();
	}

	/** Chiamato una volta, con la mappa pronta. */
	protected abstract void startDemo();

	protected GoogleMap getMap() {
		setUpMapIfNeeded();
		return mMap;
	}
}
