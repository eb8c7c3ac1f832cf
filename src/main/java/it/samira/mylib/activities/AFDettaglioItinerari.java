/*
 * Hosts the FrItinerariDetail fragment declared in the layout and asks it to show the itinerary
 * given by the int extra "it" (default 0); with no extras the activity finishes at once.
 */
package it.samira.mylib.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import it.samira.mylib.R;
import it.samira.mylib.fragments.FrItinerariDetail;
import it.samira.mylib.util.LanguageTools;

public class AFDettaglioItinerari extends FragmentActivity {
	
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      LanguageTools.setLanguage(getApplicationContext());
	      requestWindowFeature(Window.FEATURE_NO_TITLE);
	
	      setContentView(R.layout.dettaglio_itinerari_fragment);
	      
	      Bundle extras = getIntent().getExtras();
	      if(extras == null) {
	    	  // finish() only schedules the close; onCreate continues to its end without touching
	    	  // the fragment.
	    	  finish();
	    		
	      } else 
		    {
		    	int it = extras.getInt("it",0);
		    	
		    	// The fragment is declared in the layout, so it can only be found after
		    	// setContentView.
		    	FrItinerariDetail fr = (FrItinerariDetail) getSupportFragmentManager().findFragmentById(R.id.fragment_detailpane);
		    	fr.showItinerariDetail(it);
		    }
	
	}
	 
	public void doClose(View v){
	     finish();
	}
}
