/*
 * Runs a two-pane screen that lists POI2 entries on one side of a SlidingPaneLayout and shows one
 * entry's detail on the other, with profile values deciding which list filters appear. Button
 * clicks and search edits send a preferred-only flag or a search string to the FListPOI2 fragment.
 * Selections arrive through showPOI2Detail and reach the FrPOI2Detail fragment either at once or,
 * on an overlapping layout, after the pane has closed. Two broadcast receivers are created in
 * onCreate, registered only between onResume and onPause, and reload the list or refresh the
 * detail's player state.
 */
package it.samira.mylib.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SlidingPaneLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import it.samira.mylib.R;
import it.samira.mylib.control.Profile;
import it.samira.mylib.fragments.FListPOI2;
import it.samira.mylib.fragments.FrPOI2Detail;
import it.samira.mylib.util.LanguageTools;

public class AFPOI2List extends FragmentActivity {
	
	/**
	 * Filter mode last chosen with the list and preferred buttons; each click of either button
	 * sends it to the list fragment.
	 */
	Boolean showPreferredOnly = false;

	private View cleanSearchButton;
	private EditText searchField;
		
	/**
	 * Both receivers are built once in onCreate, and receiverIsRegistered keeps the register and
	 * unregister calls paired so neither runs twice in a row.
	 */
	public SamiraUpdateReceiver samUpdReceiver = null;
	public AudioInfoReceiver audReceiver = null;
	public Boolean receiverIsRegistered = false;
	
	/**
	 * Uid waiting to be shown once the sliding pane finishes closing; 0 means nothing is pending.
	 */
	private int forcedPOIuid = 0;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// Runs before setContentView, so the layout below is inflated after the language has been
    	// set.
    	LanguageTools.setLanguage(getApplicationContext());
		
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
				
		setContentView(R.layout.fpoi2_list);

		Tabbar.menu(this,"list2");
		
		/*
		 * Show preferred only
		 */
		final Button poiList=(Button)findViewById(R.id.poi_list);
		final Button poiPrefer=(Button)findViewById(R.id.poi_prefer);
				
		// The filter buttons work only when this profile value equals "si" ignoring case; any
		// other value hides both. The list button starts highlighted, matching the initial false
		// of showPreferredOnly.
		if (Profile.getPreferitiPOI2().equalsIgnoreCase("si")){
			poiList.setTextColor(getApplicationContext().getResources().getColor(R.color.textSelected));
			poiPrefer.setTextColor(getApplicationContext().getResources().getColor(R.color.textNoSelected));

			/*
			 * Button listeners
			 */
			View.OnClickListener preferClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 // The clicked view's id picks the mode and the highlighted button, and the
					 // result is then passed to the list fragment.
					 int id = v.getId();
					 if (id==R.id.poi_list){
						 showPreferredOnly = false;
						 poiList.setTextColor(getApplicationContext().getResources().getColor(R.color.textSelected));
						 poiPrefer.setTextColor(getApplicationContext().getResources().getColor(R.color.textNoSelected));
					} else if (id==R.id.poi_prefer){
						showPreferredOnly = true;
						 poiList.setTextColor(getApplicationContext().getResources().getColor(R.color.textNoSelected));
						 poiPrefer.setTextColor(getApplicationContext().getResources().getColor(R.color.textSelected));
					} else {
						showPreferredOnly = false;
					}
					((FListPOI2)getSupportFragmentManager().findFragmentById(R.id.listpoi)).setPreferred(showPreferredOnly);
				}
			};
			poiList.setOnClickListener(preferClickListener);
			poiPrefer.setOnClickListener(preferClickListener);
		}
		else
		{
			poiList.setVisibility(View.GONE);
			poiPrefer.setVisibility(View.GONE);
		}
		
		/*
		 * Show poi based on search
		 */
		cleanSearchButton = findViewById(R.id.clean_search_button);
		searchField = (EditText)findViewById(R.id.search_field);

		// Search follows the same "si" rule; otherwise the field is hidden and the clear button
		// gets no listener.
		if (Profile.getRicercaPOI2().equalsIgnoreCase("si")){
			cleanSearchButton.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// Emptying the text fires afterTextChanged with length 0, which sends "" to
					// the list fragment and leaves the button hidden, so this one click resets
					// both the filter and the button.
					v.setVisibility(View.GONE);
					searchField.setText("");
				}
			});

			searchField.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// This watcher only shows the clear button and never hides it. Every edit,
					// including an empty string, goes to the list fragment as the new search.
					if (s.length()>0)
					{
						cleanSearchButton.setVisibility(View.VISIBLE);
					}
					((FListPOI2)getSupportFragmentManager().findFragmentById(R.id.listpoi)).setSearchString(s.toString());
				}
			});

		}
		else
		{
			searchField.setVisibility(View.GONE);
		}
		
		/*
		 * Manage pane panel to show the requested POI once it closes
		 */
		SlidingPaneLayout slide = (SlidingPaneLayout)findViewById(R.id.slidingPane);

		slide.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener(){
			@Override
			public void onPanelSlide(View panel, float slideOffset){
			}
			
			@Override
			public void onPanelOpened(View panel){
			}
			
			 @Override
			 public void onPanelClosed(View panel) {
			      // Resetting the uid to 0 after use stops a later close, such as one the user
			      // starts, from showing the same POI again.
			      if (forcedPOIuid!=0)
			      {
			    	  /*
			    	   * Show selected POI
			    	   */
			    	  	((FrPOI2Detail)getSupportFragmentManager().findFragmentById(R.id.fragment_detailpane)).showPOI2Detail(forcedPOIuid);
			    	  	forcedPOIuid=0;
			      }
		     }
		});		
		// Starts with the pane open so the list is visible first.
		slide.openPane();

		/* 
		 * Create the receiver
		 */
		samUpdReceiver = new SamiraUpdateReceiver(); 
		audReceiver = new AudioInfoReceiver();
	}

    @Override
	public void onResume() {
		super.onResume();
		if (receiverIsRegistered==false) {
			registerReceiver(samUpdReceiver,
				new IntentFilter("it.samira.mylib.protocol.SamiraDataSource_UPDATE"));
			registerReceiver(audReceiver,
					new IntentFilter("it.samira.mylib.receivers.AudioPlayerReceiver_INFO"));
			receiverIsRegistered=true;
		}
		((FrPOI2Detail)getSupportFragmentManager().findFragmentById(R.id.fragment_detailpane)).updatePlayerStatus();
	}
	
    @Override
	public void onPause() {
		super.onPause();
		if (receiverIsRegistered) {
			unregisterReceiver(samUpdReceiver);
			unregisterReceiver(audReceiver);
			receiverIsRegistered=false;
		}
	}
    

    /**
     * Re-renders the detail only when it is showing the uid whose preferred state changed; with
     * the detail showing 7, uid 7 refreshes it and uid 9 is ignored.
     */
    public void poi2ChangePreferred(int uid){
    	if (((FrPOI2Detail)getSupportFragmentManager().findFragmentById(R.id.fragment_detailpane)).shownPOI2uid()==uid)
    	{
    		((FrPOI2Detail)getSupportFragmentManager().findFragmentById(R.id.fragment_detailpane)).showPOI2Detail(uid);
    	}
    }
    
    /**
     * On an overlapping layout the uid is stored and the pane closed, and onPanelClosed then shows
     * it. When both panes fit side by side, the detail is updated at once.
     */
    public void showPOI2Detail(int poiUID){
    	
    	forcedPOIuid = poiUID;
    	
		/*
		 * If panel is slided
		 */
		SlidingPaneLayout slide = (SlidingPaneLayout)findViewById(R.id.slidingPane);
		if (slide.isSlideable())
		{
			slide.closePane();
		}
		else
		{
			/*
			 * Otherwise ;)
			 */
			((FrPOI2Detail)getSupportFragmentManager().findFragmentById(R.id.fragment_detailpane)).showPOI2Detail(poiUID);
		}
    }
    
    public void forceListDataReload(){
  		((FListPOI2)getSupportFragmentManager().findFragmentById(R.id.listpoi)).forceListDataReload();
  	}    
    
    @Override
	public void onBackPressed() {
     	SlidingPaneLayout pane = (SlidingPaneLayout)findViewById(R.id.slidingPane);
  		// When the panes overlap and the detail is in front, Back reopens the list instead of
  		// leaving the activity; in every other state it behaves as usual.
  		if (!pane.isSlideable() || pane.isOpen())
  			super.onBackPressed();
   		else
  			pane.openPane();
     }
    
    
	/*
	 * Samira scraper update
	 */
	private class SamiraUpdateReceiver extends BroadcastReceiver {
		@Override
	     public void onReceive(Context c, Intent intent) {
			System.out.println("*** *** Richiesta aggiornamento forzato AFPOI2List *** ***");
			
			if (intent.getAction().equals("it.samira.mylib.protocol.SamiraDataSource_UPDATE"))
			{
				// A missing extra defaults to 0, so an update broadcast without it still reloads
				// the list; any other event value is ignored.
				int eventType = intent.getIntExtra("SamiraDataSource_UPDATE_Intent_EXTRA", 0);
				
				switch(eventType)
				{
					// only event 0 requires a list reload
					case 0:
						Log.i("AFPOI2List","Aggiornamento POI2, forzato ricaricamento");
						forceListDataReload();
						break;
					default:
						break;
				}
			}
		}
	}

	
	/*
	 * Player state update
	 */
	private class AudioInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent intent) {
			if (intent.getAction().equals("it.samira.mylib.receivers.AudioPlayerReceiver_INFO")) {
				if (intent.getExtras()!=null)
				{
					// Broadcasts with no extras are skipped. If extras exist but this value is
					// absent, the default of 2 still refreshes; values 0, 1 and 2 refresh the
					// player status, and others do nothing.
					int infoType = intent.getIntExtra("AUDIOPLAYER_INFO_EXTRA", 2);
					switch(infoType) {
						case 0:
						case 1:
						case 2:
							 ((FrPOI2Detail)getSupportFragmentManager().findFragmentById(R.id.fragment_detailpane)).updatePlayerStatus();
						break;
						default:
							break;
					}
				}
			}
		}
	}	
	

}
