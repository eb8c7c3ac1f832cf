/*
 * Runs the POI list screen, made of a list fragment plus, when the current layout has them, a
 * detail fragment and a SlidingPaneLayout. Profile values decide which search, preferred and sort
 * controls exist. Filter choices go to the FListPOI fragment, and the preferred mode and sort
 * order are also written to SharedPreferences. Selections made through showPOIDetail go to the
 * FrPOIDetail fragment, or to a separate AFDettaglioPoi activity when the layout has no sliding
 * pane, so most paths check the fragment and the pane for null. Two broadcast receivers,
 * registered between onResume and onPause, reload the list and refresh player state.
 */
package it.samira.mylib.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SlidingPaneLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import it.samira.mylib.R;
import it.samira.mylib.control.Profile;
import it.samira.mylib.fragments.FListPOI;
import it.samira.mylib.fragments.FrPOIDetail;
import it.samira.mylib.util.LanguageTools;

public class AFPOIList extends FragmentActivity {
	
	Boolean showPreferredOnly = false;

	private View cleanSearchButton;
	private EditText searchField;
	
   	/**
   	 * Detail fragment looked up once in onCreate; it is null when the layout has no detail pane,
   	 * and onResume, poiChangePreferred and the audio receiver check for that.
   	 */
   	FrPOIDetail detail;	
	
	public SamiraUpdateReceiver samUpdReceiver = null;
	public AudioInfoReceiver audReceiver = null;
	public Boolean receiverIsRegistered = false;
	
	/**
	 * Uid most recently accepted by showPOIDetail; it is handed on to the detail fragment or the
	 * detail activity.
	 */
	private int forcedPOIuid = 0;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LanguageTools.setLanguage(getApplicationContext());
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
				
		setContentView(R.layout.fpoi_list);
		

		// The tab bar is added for every profile code except "pam", compared ignoring case; that
		// profile relies on doClose and doHome instead.
		if(!Profile.getCodice().equalsIgnoreCase("pam"))
			Tabbar.menu(this,"list");
		
		/*
		 * Show preferred only
		 */
		final Button poiList=(Button)findViewById(R.id.poi_list);
		final Button poiPrefer=(Button)findViewById(R.id.poi_prefer);
		final Button poiSort=(Button)findViewById(R.id.poi_sort_button);
		
		// With this value set to "si", the search field and filter buttons start hidden behind the
		// magnifier button, and each click of that button toggles the field. The preferred buttons
		// follow the field only when preferred mode is "si", and the sort button also needs
		// distance display to be on.
		if (Profile.getRicercaScomparsa().equalsIgnoreCase("si")){
			final Button lentericerca=(Button)findViewById(R.id.lentericerca);
			
			lentericerca.setVisibility(View.VISIBLE);
			
			final EditText search_field = (EditText) findViewById(R.id.search_field);
			search_field.setVisibility(View.GONE);
			
			poiList.setVisibility(View.GONE);
			poiPrefer.setVisibility(View.GONE);
			poiSort.setVisibility(View.GONE);
		
			lentericerca.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(search_field.getVisibility()==View.GONE){
						search_field.setVisibility(View.VISIBLE);
						if (Profile.getPreferitiPOI().equalsIgnoreCase("si")){
							poiList.setVisibility(View.VISIBLE);
							poiPrefer.setVisibility(View.VISIBLE);
							if (Profile.getVisualizzaDistanza())
								poiSort.setVisibility(View.VISIBLE);
						}
					}
					else{
						search_field.setVisibility(View.GONE);
						if (Profile.getPreferitiPOI().equalsIgnoreCase("si")){
							poiList.setVisibility(View.GONE);
							poiPrefer.setVisibility(View.GONE);
							poiSort.setVisibility(View.GONE);
						}
					}					
				}
			});
		}
		
		// In preferred mode the list button starts highlighted. Each choice is saved as 0 or 1
		// under the APrefs.SHOW_PREFER key, in a private preferences file of the same name.
		if (Profile.getPreferitiPOI().equalsIgnoreCase("si")){
			poiList.setTextColor(getApplicationContext().getResources().getColor(R.color.textSelected));
			poiPrefer.setTextColor(getApplicationContext().getResources().getColor(R.color.textNoSelected));

			final SharedPreferences settings = getApplicationContext().getSharedPreferences(APrefs.SHOW_PREFER, Context.MODE_PRIVATE); 
			  
			final SharedPreferences.Editor editor = settings.edit(); 
			
			/*
			 * Button listeners
			 */
			View.OnClickListener preferClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 int id = v.getId();
					 if (id==R.id.poi_list){
						 showPreferredOnly = false;
						 editor.putInt(APrefs.SHOW_PREFER, 0);
						 // commit writes synchronously, so the stored value is already in place
						 // when the list fragment is told about the change.
						 editor.commit();
						 poiList.setTextColor(getApplicationContext().getResources().getColor(R.color.textSelected));
						 poiPrefer.setTextColor(getApplicationContext().getResources().getColor(R.color.textNoSelected));
					} else if (id==R.id.poi_prefer){
						showPreferredOnly = true;
						editor.putInt(APrefs.SHOW_PREFER, 1);
						editor.commit();
						poiList.setTextColor(getApplicationContext().getResources().getColor(R.color.textNoSelected));
						poiPrefer.setTextColor(getApplicationContext().getResources().getColor(R.color.textSelected));
					} else {
						showPreferredOnly = false;
					}
					((FListPOI)getSupportFragmentManager().findFragmentById(R.id.listpoi)).setPreferred(showPreferredOnly);
				}
			};
			poiList.setOnClickListener(preferClickListener);
			poiPrefer.setOnClickListener(preferClickListener);
			
			View.OnClickListener sortClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each click opens a dialog whose three buttons each set exactly one of
					// orddistanza, ordalfabetico and ordcomune to true in "MyPrefsFile" and then
					// reload the list, so at most one flag is ever true. The positive button sorts
					// alphabetically, the neutral one by ordcomune and the negative one by
					// distance.
					final SharedPreferences settings = getSharedPreferences("MyPrefsFile",MODE_PRIVATE); 
					final SharedPreferences.Editor editor = settings.edit();
					
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(AFPOIList.this);

					alertDialog.setTitle(R.string.ordinamento);

					alertDialog.setMessage(R.string.descrordinamento);

					alertDialog.setPositiveButton(R.string.ordalf, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						editor.putBoolean("orddistanza", false); //non ordina per distanza
						editor.putBoolean("ordalfabetico", true); 
						editor.putBoolean("ordcomune", false); 
			            editor.commit();	
			            
			      		AFPOIList.this.forceListDataReload();
					}
		
					});

					alertDialog.setNeutralButton(R.string.ordcom, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							editor.putBoolean("ordcomune", true); 
							editor.putBoolean("ordalfabetico", false); 							
							editor.putBoolean("orddistanza", false); //non ordina per distanza
				            editor.commit();	
				            
			        		AFPOIList.this.forceListDataReload();
						}
			
						});
					
					alertDialog.setNegativeButton(R.string.orddist, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							editor.putBoolean("orddistanza", true); //ordina per distanza
							editor.putBoolean("ordalfabetico", false); 
							editor.putBoolean("ordcomune", false);
				            editor.commit();	
				            
			        		AFPOIList.this.forceListDataReload();
						}
			
						});

					AlertDialog alert = alertDialog.create();
					
					alert.show();
				}
			};
			
			// The sort button gets its listener only when distance display is on. It is made
			// visible here only when the magnifier toggle is not in use, since that toggle shows
			// the button otherwise.
			if(poiSort!=null){
				if(Profile.getVisualizzaDistanza()){
					poiSort.setOnClickListener(sortClickListener);
					if (!Profile.getRicercaScomparsa().equalsIgnoreCase("si"))
						poiSort.setVisibility(View.VISIBLE);
				}
				
			}
			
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

		// Search runs only when this profile value is "si"; otherwise the field is hidden and the
		// clear button gets no listener.
		if (Profile.getRicercaPOI().equalsIgnoreCase("si")){
			cleanSearchButton.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// Emptying the field fires afterTextChanged with length 0, which clears the
					// list filter, so this click resets both the text and the filter.
					v.setVisibility(View.GONE);
					searchField.setText("");
				}
			});
		    
		    searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		    // The filter is applied only when the keyboard's search action is pressed. That action
		    // sends the whole text to the list fragment and hides the keyboard, and returning true
		    // marks the event as handled; other actions return false and get default handling.
		    searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    
		        @Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		                        ((FListPOI)getSupportFragmentManager().findFragmentById(R.id.listpoi)).setSearchString(searchField.getText().toString());
		                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		                        return true;
		                }
		                return false;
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
					// Typing alone does not filter: non-empty text only shows the clear button,
					// and only an empty field sends "" to the list, which drops any earlier search
					// at once.
					if (s.length()>0)
					{
						cleanSearchButton.setVisibility(View.VISIBLE);
					}
					else
					{					
						((FListPOI)getSupportFragmentManager().findFragmentById(R.id.listpoi)).setSearchString("");
						
					}
				}
			});
		    

		}
		else
		{
			searchField.setVisibility(View.GONE);
		}
		
		//Migliorie grafiche cambiano colore quando sono in focus
		searchField.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View view, boolean hasfocus) {
				if(hasfocus)
					view.setBackgroundResource(R.drawable.border_style);
				else
					view.setBackgroundResource(R.drawable.lost_border_style);
			}
			});                 
		
		detail = (FrPOIDetail)getSupportFragmentManager().findFragmentById(R.id.fragment_detailpane);
		
		/*
		 * Manage pane panel
		 */
		SlidingPaneLayout slide = (SlidingPaneLayout)findViewById(R.id.slidingPane);
		
		// Layouts without a sliding pane skip this block. The listener's callbacks are empty, so
		// only openPane has an effect here, showing the list first.
		if(slide!=null){
			slide.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener(){
				
					@Override
					public void onPanelSlide(View panel, float slideOffset){
					}
					
					@Override
					public void onPanelOpened(View panel){
					}
					
					@Override
					public void onPanelClosed(View panel) {
					}
				});		
			
			slide.openPane();
		}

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
		// detail is null on single-pane layouts, so the player refresh is skipped there.
		if(detail!=null){
			detail.updatePlayerStatus();
		}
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
    

    public void poiChangePreferred(int uid){
    	// Refreshes the detail only when it is showing the uid that changed; without a detail
    	// fragment nothing happens.
    	if (detail != null && detail.shownPOIuid()==uid)
    	{
    		detail.showPOIDetail(uid);
    	}
    }

    /**
     * A request with openfirst true on a layout without a sliding pane does nothing. With no pane
     * otherwise, it starts AFDettaglioPoi with the uid under "poi"; with a pane, it fills the
     * detail fragment and closes the pane if the panes overlap. For example, (42, true) without a
     * pane is ignored, while (42, false) opens the activity with poi set to 42.
     */
    public void showPOIDetail(int poiUID, boolean openfirst){
    	boolean homeattiva=true;
    	SlidingPaneLayout slide = (SlidingPaneLayout)findViewById(R.id.slidingPane);
    	if(openfirst && slide==null)	//se l'utente ha scelto di aprire il primo poi ci sono 3 casi: open pane aperto, open pane chiuso open pane assente slide=null
    		homeattiva=false;
    	// homeattiva is false only when openfirst is true and slide is null, so this test skips
    	// exactly that case.
    	if(!(openfirst && !homeattiva)){
        	forcedPOIuid = poiUID;
     		
     		if(slide==null)
     		{
    		 	Bundle arguments = new Bundle();
    			arguments.putInt("poi", forcedPOIuid);
    			  
    			Intent intent = new Intent(this, AFDettaglioPoi.class);
    			intent.putExtras(arguments);

 				startActivity(intent); 		}
     		else
     		{
     			// When the profile's expandable value is "true" and opening its menu is disabled,
     			// an openfirst request calls the detail's no-argument showPOIDetail instead of
     			// passing the uid. slide is never null in this branch, so the inner test depends
     			// only on openfirst.
     			if(Profile.getEspandibile().equalsIgnoreCase("true") && Profile.getDisabilitaAperturaMenuEspandibile())
     			{ 
     				if(openfirst && slide!=null)
     					detail.showPOIDetail();	 						 						
     				else
     					detail.showPOIDetail(forcedPOIuid);
     			}
     			else{
     				detail.showPOIDetail(forcedPOIuid);
     			}
     			
     			// Where the panes overlap, closing the pane brings the freshly filled detail into
     			// view.
     			if (slide.isSlideable())
     			{
     				slide.closePane();
     			}
     		}
    	}
    }
    
    public void forceListDataReload(){
  		((FListPOI)getSupportFragmentManager().findFragmentById(R.id.listpoi)).forceListDataReload();
  	}    
    
    @Override
	public void onBackPressed() {
    	SlidingPaneLayout pane = (SlidingPaneLayout)findViewById(R.id.slidingPane);
 		// With no pane, Back behaves as usual, and it also does for a side-by-side or open pane.
 		// Only an overlapping pane that shows the detail makes Back reopen the list instead of
 		// leaving.
 		if (pane != null && (!pane.isSlideable() || pane.isOpen()))
 			super.onBackPressed();
  		else if(pane != null)
 			pane.openPane();
 		else
 			super.onBackPressed();	//CASO PAM
    }

    
    //caso pam non c'e' il menu quindi torna semplicemente a scheda base
    public void doClose(View v) {
    	// doClose and doHome both only finish the activity; their public (View) signature is the
    	// form a layout's onClick attribute can call.
    	finish();
	}
	public void doHome(View v) {
    	finish();
	 
	}
    
	/*
	 * Samira scraper update
	 */
	private class SamiraUpdateReceiver extends BroadcastReceiver {
		@Override
	     public void onReceive(Context c, Intent intent) {
			System.out.println("*** *** Richiesta aggiornamento forzato AFPOIList *** ***");
			
			if (intent.getAction().equals("it.samira.mylib.protocol.SamiraDataSource_UPDATE"))
			{
				// A missing extra defaults to 0, so an update broadcast without it still reloads
				// the list; other event values do nothing.
				int eventType = intent.getIntExtra("SamiraDataSource_UPDATE_Intent_EXTRA", 0);
				
				switch(eventType)
				{
					// only event 0 requires a list reload
					case 0:
						Log.i("AFPOIList","Aggiornamento POI, forzato ricaricamento");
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
	private class AudioInfoReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context c, Intent intent)
		{
			if (intent.getAction().equals("it.samira.mylib.receivers.AudioPlayerReceiver_INFO"))
			{
				if (intent.getExtras()!=null)
				{
					// A missing value defaults to 2, which refreshes the player status. Values 0
					// to 2 refresh it only when a detail fragment exists; any other value, or a
					// broadcast with no extras, changes nothing.
					int infoType = intent.getIntExtra("AUDIOPLAYER_INFO_EXTRA", 2);

					if(detail!=null){
						switch(infoType) {
							case 0:
							case 1:
							case 2:
								detail.updatePlayerStatus();
							break;
							default:
								break;
						}
					}
				}
			}
		}
	}	
}
