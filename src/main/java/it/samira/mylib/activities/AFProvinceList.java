/*
 * Shows a province list fragment inside a sliding pane layout and reloads that list when a
 * data-update broadcast arrives while the activity is in the foreground. onCreate builds the
 * layout and opens the first pane. onResume registers the receiver and onPause unregisters it, so
 * broadcasts are handled only between those two calls. An update of type 0 goes to
 * forceListDataReload, which finds the fragment by id and asks it to reload. Back press first
 * reopens a closed slideable pane and only otherwise leaves the screen normally.
 */
package it.samira.mylib.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;

import it.samira.mylib.R;
import it.samira.mylib.fragments.FListProvince;
import it.samira.mylib.util.LanguageTools;

public class AFProvinceList extends FragmentActivity {
		private int forcedPOIuid = 0;
		/**
		 * A single receiver instance lives as long as the activity, so the object unregistered in
		 * onPause is the same one registered in onResume.
		 */
		private SamiraUpdateReceiver samUpdReceiver = new SamiraUpdateReceiver();

		@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        LanguageTools.setLanguage(getApplicationContext());
	        // Window features must be requested before setContentView, or the framework throws.
	        requestWindowFeature(Window.FEATURE_NO_TITLE); 
	        setContentView(R.layout.fprovince_list);

	    // Initialize the main menu so we can get clicks and open
	    // our other panes.
	       Tabbar.menu(this,"list");
	       ((SlidingPaneLayout)findViewById(R.id.slidingPane)).setPanelSlideListener(
	    	new SlidingPaneLayout.PanelSlideListener() {
	    	@Override public void onPanelSlide(View panel, float slideOffset) { ; }
	    	@Override public void onPanelOpened(View panel) { ; }
	    	@Override public void onPanelClosed(View panel) { ; }
	    });
	    // Slide the Main menu (the first pane) into place.
	    ((SlidingPaneLayout)findViewById(R.id.slidingPane)).openPane();
	    }
	    
		@Override
		public void onResume() {
			super.onResume();
			// Registered here and removed in onPause, so updates sent while the screen is paused
			// are not delivered to it.
			registerReceiver(samUpdReceiver, new IntentFilter("it.samira.mylib.protocol.SamiraDataSource_UPDATE"));
		}
		
		@Override
		public void onPause() {
			super.onPause();
			unregisterReceiver(samUpdReceiver);
		}
		
		public void forceListDataReload() {
			FListProvince provinceFrag = (FListProvince)getSupportFragmentManager().findFragmentById(R.id.listprovince);
			// The reload is delegated to the fragment declared in the layout under this id.
			provinceFrag.forceListDataReload();
		}
		
		@Override
		public void onBackPressed() {
			//Se in tablet lo slideable è attivo e il sidepanel news è chiuso, apro news
			SlidingPaneLayout pane = (SlidingPaneLayout)findViewById(R.id.slidingPane);
			
			// isSlideable is true only when the two panes cannot both fit side by side, so on a
			// wide layout back behaves normally.
			if (pane.isSlideable() && !pane.isOpen()) {
				pane.openPane();
			}
			else
				super.onBackPressed();
		}
		
		/**
		 * Receive broadcast for data updates.
		 */
		private class SamiraUpdateReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println("*** *** Richiesta aggiornamento forzato AFProvinceList *** ***");
				
				if (intent.getAction().equals("it.samira.mylib.protocol.SamiraDataSource_UPDATE")) {
					// A missing extra reads as 0, so an update broadcast without the extra also
					// triggers a reload.
					switch (intent.getIntExtra("SamiraDataSource_UPDATE_Intent_EXTRA", 0)) {
					case 0:
						Log.i("AFProvinceList", "Aggiornamento Province, forzato ricaricamento");
						forceListDataReload();
						break;
					default:
						
					}
				}
				
			}
		}
}
