/*
 * Shows one point of interest full-screen. The uid from the "poi" extra is handed to the detail
 * fragment in the layout, and the activity finishes immediately if it was started without extras.
 * doClose and doHome both just finish it.
 */
package it.samira.mylib.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import it.samira.mylib.R;
import it.samira.mylib.fragments.FrPOIDetail;
import it.samira.mylib.util.LanguageTools;

public class AFDettaglioPoi extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 
		LanguageTools.setLanguage(this.getApplicationContext());

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dettaglio_poi_fragment);

		Bundle extras = this.getIntent().getExtras();

		if (extras == null) {
			this.finish();
		} else {
			// A Bundle without the "poi" key still yields 0, and that 0 is passed to the fragment
			// unchanged.
			int uid = extras.getInt("poi", 0);
			// The lookup works only because setContentView has already inflated the layout that
			// declares this fragment.
			FrPOIDetail fragment = (FrPOIDetail) this.getSupportFragmentManager().findFragmentById(R.id.fragment_detailpane);
			
			fragment.showPOIDetail(uid);
		}
	}

	public void doClose( View v ) {
		// Evento chiusura finestra 
		this.finish();
	}

	public void doHome(View v) {
		// Evento chiusura finestra 
		this.finish();
	}

	@Override
	public void onResume() {
		super.onResume();


	}

}
