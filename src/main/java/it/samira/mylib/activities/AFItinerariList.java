/*
 * Lists itineraries next to a detail pane inside a SlidingPaneLayout. Profile values decide
 * whether the all/favourites toggle and the search field appear; both send their state to the list
 * fragment. On a slideable (narrow) layout a chosen itinerary is parked in forcedItinerariuid and
 * shown only once the list pane has closed; otherwise it is shown at once. A broadcast receiver,
 * registered only between onResume and onPause, reloads the list when an update broadcast arrives.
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
import it.samira.mylib.fragments.FListItinerari;
import it.samira.mylib.fragments.FrItinerariDetail;
import it.samira.mylib.util.LanguageTools;

public class AFItinerariList extends FragmentActivity  {
	/**
	 * Toggle state, pushed to the list fragment on every toggle click.
	 */
	Boolean showPreferredOnly = false;	// Di default mostro tutti gli itinerari
	public SamiraUpdateReceiver samUpdReceiver = null;
	/**
	 * Prevents a double registration in onResume and makes onPause unregister only what was
	 * actually registered.
	 */
	public Boolean receiverIsRegistered = false;

	private View cleanSearchButton;
	private EditText searchField;

	/**
	 * uid waiting to be shown when the list pane closes; 0 means nothing is pending.
	 */
	private int forcedItinerariuid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LanguageTools.setLanguage(this.getApplicationContext());

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.fitinerari_list);

		Tabbar.menu(this, "iti");

		final Button itList = (Button) findViewById(R.id.it_list);
		final Button itPrefer = (Button) findViewById(R.id.it_prefer);

		// The toggle is wired only when the profile value is "si" (any case). Otherwise both
		// buttons are hidden and the list keeps showPreferredOnly false.
		if (Profile.getPreferitiItinerari().equalsIgnoreCase("si")) {

			// The starting colours mark "all" as selected, which matches the initial
			// showPreferredOnly of false.
			itList.setTextColor(getApplicationContext().getResources().getColor(R.color.textSelected));
			itPrefer.setTextColor(getApplicationContext().getResources().getColor(R.color.textNoSelected));

			View.OnClickListener preferClickListener = new View.OnClickListener() {
				public void onClick(View v) {
					int id = v.getId();
					if (id == R.id.it_list) {
						showPreferredOnly = false;
						itList.setTextColor(getApplicationContext().getResources().getColor(R.color.textSelected));
						itPrefer.setTextColor(getApplicationContext().getResources().getColor(R.color.textNoSelected));
					} else if (id == R.id.it_prefer) {
						showPreferredOnly = true;
						itList.setTextColor(getApplicationContext().getResources().getColor(R.color.textNoSelected));
						itPrefer.setTextColor(getApplicationContext().getResources().getColor(R.color.textSelected));
					} else {
						// Any other view id falls back to showing everything and leaves the button
						// colours as they were.
						showPreferredOnly = false;
					}

					FListItinerari fragmentitineari = (FListItinerari) getSupportFragmentManager().findFragmentById(R.id.listit);
					fragmentitineari.setPreferred(showPreferredOnly);					
				}
			};

			itList.setOnClickListener(preferClickListener);
			itPrefer.setOnClickListener(preferClickListener);
		}
		else {
			itList.setVisibility(View.GONE);
			itPrefer.setVisibility(View.GONE);			
		}

		//*** Configurazione pulsante clear ricerca string e search field ***
		cleanSearchButton = findViewById(R.id.clean_search_button);
		searchField = ((EditText) findViewById(R.id.search_field));

		// Search is enabled only for a "si" profile value; otherwise the field is hidden and no
		// listener is attached.
		if (Profile.getRicercaItinerari().equalsIgnoreCase("si")) {
			cleanSearchButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					v.setVisibility(View.GONE); // Esco con un click sulla x
					searchField.setText("");	// Pulisco la ricerca
				}
			});

			searchField.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					// Only non-empty text reveals the clear button; that button's own click hides
					// it again. Every change, including an empty string, is forwarded to the list
					// fragment.
					if (s.length() > 0) {
						cleanSearchButton.setVisibility(View.VISIBLE);	// mostro la x e quindi lo sfondo 
					}

					FListItinerari fragment = (FListItinerari) getSupportFragmentManager().findFragmentById(R.id.listit);
					fragment.setSearchString(s.toString());
				}
			});
		}
		else
			searchField.setVisibility(View.GONE);

		//*** metto la lista in apertura ***
		SlidingPaneLayout pane = (SlidingPaneLayout) findViewById(R.id.slidingPane);

		pane.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {
			@Override
			public void onPanelClosed(View panel) {
				// Pannelo chiuso, se ho un itinerario caricato lo faccio vedere
				if (forcedItinerariuid != 0) {
					FrItinerariDetail fragment = (FrItinerariDetail) getSupportFragmentManager().findFragmentById(R.id.fragment_detailpane);
					fragment.showItinerariDetail(forcedItinerariuid);
					// Resetting to 0 stops a later pane close from showing the same itinerary
					// again.
					forcedItinerariuid = 0;
				}
			}

			@Override
			public void onPanelOpened(View panel) {
				// Pannelo aperto

			}

			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				// Pannello in movimento
			}
		});
		// Opening the pane at start puts the list in front on slideable layouts.
		pane.openPane();

		//*** Creo il receiver allo stesso livello delle activity, il receiver l'ho creato x l'aggiornamento in automatico. ***
		samUpdReceiver = new SamiraUpdateReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Il receiver dell'aggiornamento e' attivo mentre la lista e' in primo piano
		if (!this.receiverIsRegistered) {
			// The action string must match the one checked in onReceive, or updates are dropped.
			this.registerReceiver(samUpdReceiver, new IntentFilter("it.samira.mylib.protocol.SamiraDataSource_UPDATE"));
			this.receiverIsRegistered = true;
		}
	}	

	@Override
	public void onPause() {
		super.onPause();

		if (this.receiverIsRegistered) {
			this.unregisterReceiver(samUpdReceiver);
			this.receiverIsRegistered = false;
		}
	}	

	/**
	 * Redraws the detail only when it currently shows uid, so a favourite change appears there;
	 * any other itinerary on screen is left alone.
	 */
	public void itChangePreferred(int uid) {

		FrItinerariDetail fragment = (FrItinerariDetail) getSupportFragmentManager().findFragmentById(R.id.fragment_detailpane);

		if ( fragment.shownItinerariuid() == uid ) {
			fragment = (FrItinerariDetail) getSupportFragmentManager().findFragmentById(R.id.fragment_detailpane);
			fragment.showItinerariDetail(uid);
		}

	}

	public void showItinerariDetail(int itUID) {
		forcedItinerariuid = itUID;

		SlidingPaneLayout pane = (SlidingPaneLayout) findViewById(R.id.slidingPane);

		// When slideable, closing the pane fires onPanelClosed, which shows forcedItinerariuid.
		// When not slideable, both panes are visible and the detail is filled right away.
		if ( pane.isSlideable() ) {
			pane.closePane();		
		} else {
			FrItinerariDetail fragment = (FrItinerariDetail) getSupportFragmentManager().findFragmentById(R.id.fragment_detailpane);
			fragment.showItinerariDetail(itUID);
		}
	}

	public void forceListDataReload() {
		FListItinerari fragment = (FListItinerari) getSupportFragmentManager().findFragmentById(R.id.listit);
		fragment.forceListDataReload();
	}	

	@Override
	public void onBackPressed() {
	    // Se il pannello con la lista è chiuso lo riapro, altrimenti torno indietro
	    SlidingPaneLayout pane = (SlidingPaneLayout) findViewById(R.id.slidingPane);
	    // Back reopens the list only when the pane can slide and the list is hidden; in all other
	    // cases the activity handles back normally.
	    if ( pane.isSlideable() && !pane.isOpen() ) {
	        pane.openPane();
	    } else {
	        super.onBackPressed();
	    }
	}	

	/***************************************************************************************************************************
	 * Receiver aggiornamento in automatico listview
	 *****************************************************************************************************************************/	
	private class SamiraUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("*** *** Richiesta aggiornamento forzato AFItinerariList *** ***");

			if (intent.getAction().equals("it.samira.mylib.protocol.SamiraDataSource_UPDATE")) {

				int updateReason = intent.getIntExtra("SamiraDataSource_UPDATE_Intent_EXTRA", 0); 

				// Only reason 0 reloads the list, and 0 is also what a broadcast without the extra
				// yields; any other value is ignored.
				switch (updateReason) {

				case 0: 
					// *** Aggiornamento Itinerari Effettuato, ricarico la lista ***
					Log.i("AFItinerariList", "Aggiornamento Itinerari, forzato ricaricamento"); 
					forceListDataReload();
					break;

				}
			}
		}	
	}

}
