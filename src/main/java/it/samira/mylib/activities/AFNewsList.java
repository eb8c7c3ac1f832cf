/*
 * Lists news and events, with an optional detail pane. The layout may or may not contain
 * slidingPane_news; without it, choosing an item starts AFDettaglioNews instead of filling a pane.
 * Profile values control the events/news filter and the credits and map buttons. The filter value
 * showOneOnly goes into every list reload, including reloads triggered by the update receiver,
 * which is registered only while the activity is resumed.
 */
package it.samira.mylib.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.gms.analytics.Tracker;

import it.samira.mylib.R;
import it.samira.mylib.control.Profile;
import it.samira.mylib.fragments.FListNews;
import it.samira.mylib.fragments.FrNewsDetail;
import it.samira.mylib.protocol.SamiraDataSource;
import it.samira.mylib.util.LanguageTools;
import it.samira.mylib.util.PollerRepeatingManager;

public class AFNewsList extends FragmentActivity {
	int showOneOnly = 0;	// Valori: 0 default, 1 vedo solo gli eventi, 2 vedo solo le news

	private Tracker mTracker;
	public SamiraUpdateReceiver samUpdReceiver = null;
	public Boolean samUpdReceiverIsRegistered = false;
	FrNewsDetail detail;

	private int forcedNewsuid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LanguageTools.setLanguage(this.getApplicationContext());

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.fnews_list);
		
		// The tracker is obtained only when the "stat" preference is true, which is also its
		// default when unset; otherwise mTracker stays null.
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		Boolean stat = settings.getBoolean("stat", true);
		if (stat)  {
			AnalyticsApplication application = (AnalyticsApplication) getApplication();
			mTracker = application.getDefaultTracker();
		}

		// The tab bar is set up for every profile code except "pam", compared without regard to
		// case.
		if ( ! Profile.getCodice().equalsIgnoreCase("pam")) {
			Tabbar.menu(this, "news");
		}
		
		final Button showEventi = (Button) findViewById(R.id.news_eventi);
		final Button showNews = (Button) findViewById(R.id.news_news);

		// The filter buttons are wired only when the profile value is "si"; otherwise they are
		// hidden and showOneOnly stays 0.
		if ( Profile.getEventiNews().equalsIgnoreCase("si") ) {
			

			View.OnClickListener preferClickListener = new View.OnClickListener() {
				@SuppressLint("ResourceAsColor")
				public void onClick(View v) {
					int id = v.getId();
					if (id == R.id.news_eventi) {
						showOneOnly = 1;
						showEventi.setTextColor(getApplicationContext().getResources().getColor(R.color.textSelected));
						showNews.setTextColor(getApplicationContext().getResources().getColor(R.color.textNoSelected));
					} else if (id == R.id.news_news) {
						showOneOnly = 2;
						showEventi.setTextColor(getApplicationContext().getResources().getColor(R.color.textNoSelected));
						showNews.setTextColor(getApplicationContext().getResources().getColor(R.color.textSelected));
					} else {
						// An unexpected view id resets the filter to 0, showing both kinds,
						// without changing the button colours.
						showOneOnly = 0;
					}

					FListNews fragment = (FListNews) getSupportFragmentManager().findFragmentById(R.id.listnews);
					fragment.forceDataReload(showOneOnly);						
				}
			};

			showEventi.setOnClickListener(preferClickListener);
			showNews.setOnClickListener(preferClickListener);
		}
		else {
			showEventi.setVisibility(View.GONE);
			showNews.setVisibility(View.GONE);			
		}

		// Se la tab crediti per le news è disattivata per codice sito nascondo il pulsante ponte
		if (Profile.getBottoneNews().equalsIgnoreCase("no")) {
			ImageButton credits = (ImageButton) this.findViewById(R.id.ponte);
			credits.setVisibility(View.GONE);
		}	

		// The map button is made visible only when the flag is true; otherwise it keeps whatever
		// visibility the layout gives it.
		if ( Profile.getMapAllNews() ) {
			ImageButton map = (ImageButton) this.findViewById(R.id.mappa);
			map.setVisibility(View.VISIBLE);
		}

		this.samUpdReceiver = new SamiraUpdateReceiver();

		// Aperta la lista, le news sono lette: lo segnalo al server
		SamiraDataSource.letteNews(this);
		
		// This is looked up once here. It is null when the layout has no such fragment, which is
		// why newsChangePreferred checks it.
		detail = (FrNewsDetail) getSupportFragmentManager().findFragmentById(R.id.fragment_detailpane_news);

		SlidingPaneLayout slide = (SlidingPaneLayout) findViewById(R.id.slidingPane_news);
		// The sliding pane is missing on some layouts, and then no listener is set and no pane is
		// opened.
		if (slide != null) {

			slide.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {
				@Override
				public void onPanelClosed(View panel) {
					// Pannelo chiuso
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

			slide.openPane();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!this.samUpdReceiverIsRegistered) {
			this.registerReceiver(samUpdReceiver, new IntentFilter("it.samira.mylib.protocol.SamiraDataSource_UPDATE"));
			this.samUpdReceiverIsRegistered = true;
		}
	}	

	@Override
	public void onPause() {
		super.onPause();

		if (this.samUpdReceiverIsRegistered) {
			this.unregisterReceiver(samUpdReceiver);
			this.samUpdReceiverIsRegistered = false;
		}
	}	

	private void forceListDataReload() {
		FListNews fragment = (FListNews) getSupportFragmentManager().findFragmentById(R.id.listnews);
		// Passes the current filter; 0 means both kinds.
		fragment.forceDataReload(showOneOnly);
	}

	public void onClick(String news) {

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.exit) {
			// *** Fermo i servizi di gelocalizzazione ***
			this.finish(); // Evento chiusura finestra 
			// The poller is stopped before the process is killed, because nothing after
			// killProcess runs. The method returns true for every item, including ones it does not
			// handle.
			PollerRepeatingManager.stopRepeatingLocationPoller();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return true;
	}

	public void doCredits(View v) {
		// Apro i crediti
		Intent intent = new Intent(this, ACreditsInfo.class);
		startActivity(intent);
	}

	public void doMapAllNews(View v) {
		// Mappa con tutte le news
		Intent intent = new Intent(this, AMapv2News.class);
		startActivity(intent);
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// *** setto la lingua ***
		LanguageTools.setLanguage(this.getApplicationContext());
	}
	

	public void showNewsDetail(int newsUID, boolean openfirst) {

		SlidingPaneLayout pane = (SlidingPaneLayout) findViewById(R.id.slidingPane_news);
		
		// With openfirst true and no pane, the call does nothing, so only calls with openfirst
		// false start AFDettaglioNews on such layouts.
		if (openfirst && pane == null)
			return;

		forcedNewsuid = newsUID;

		if ( pane == null ) {
			
			Bundle args = new Bundle();
			// Stored under "news", the key AFDettaglioNews reads.
			args.putInt("news", forcedNewsuid);

			Intent i = new Intent(this, AFDettaglioNews.class);
			i.putExtras(args);
			startActivity(i);
		} else {
			// With a pane present, the detail fragment is filled directly, and on a slideable
			// layout the list is slid away to reveal it.
			detail.showNewsDetail(newsUID);

			if ( pane.isSlideable() )
				pane.closePane();		
		}

	}
	
	@Override
	public void onBackPressed() {
	    // Se il pannello con la lista è chiuso lo riapro, altrimenti torno indietro
	    SlidingPaneLayout pane = (SlidingPaneLayout) findViewById(R.id.slidingPane_news);
	    // The null check is needed because this layout may have no sliding pane, unlike the
	    // itinerary list.
	    if ( pane != null && pane.isSlideable() && !pane.isOpen() ) {
	        pane.openPane();
	    } else {
	        super.onBackPressed();
	    }
	}
	
	public void newsChangePreferred(int uid) {

		// The detail is redrawn only if it exists and currently shows uid, so a favourite change
		// on another item leaves the screen untouched.
		if ( detail != null )
			if ( detail.shownNewsuid() == uid ) {
				detail.showNewsDetail(uid);
			}

	}

	/***************************************************************************************************************************
	 * Receiver aggiornamento in automatico listview
	 *****************************************************************************************************************************/	
	private class SamiraUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("*** *** Richiesta aggiornamento forzato ANewsList *** ***");

			if (intent.getAction().equals("it.samira.mylib.protocol.SamiraDataSource_UPDATE")) {

				// Unlike the itinerary receiver, the default here is 1, so a broadcast without the
				// extra reloads news. The reload keeps the kinds of the tab last chosen.
				int updateReason = intent.getIntExtra("SamiraDataSource_UPDATE_Intent_EXTRA", 1); 

				// Only reason 1 reloads the list; other values are ignored.
				switch (updateReason) {
				case 1:
					// Aggiornamento News
					Log.i("AFNEWSList", "Aggiornamento NEWS, forzato ricaricamento"); 
					forceListDataReload();
					break;


				}
			}
		}	
	}	

}
