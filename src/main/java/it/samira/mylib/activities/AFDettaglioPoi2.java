/*
 * Shows a second kind of detail full-screen. The uid from the "it" extra goes to the fragment in
 * the dettaglio_poi2_fragment layout, and starting without extras finishes the activity
 * immediately.
 */
package it.samira.mylib.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import it.samira.mylib.R;
import it.samira.mylib.fragments.FrPOI2Detail;
import it.samira.mylib.util.LanguageTools;

public class AFDettaglioPoi2 extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LanguageTools.setLanguage(this.getApplicationContext());
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dettaglio_poi2_fragment);

		Bundle extras = this.getIntent().getExtras();

		if (extras == null) {
			this.finish();
		} else {
			// This screen reads the key "it", not "poi"; a missing key gives 0.
			int uid = extras.getInt("it", 0);
			
			FrPOI2Detail fragment = (FrPOI2Detail) getSupportFragmentManager().findFragmentById(R.id.fragment_detailpane);
			fragment.showPOI2Detail(uid);
		}
	}

	public void doClose( View v ) {
		finish();	// Evento chiusura finestra 
	}	
}
