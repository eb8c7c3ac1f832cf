/*
 * Shows an artist's name, birth and death details and biography, read from the "artista" intent
 * extra, and lets the user play or stop the artist's audio guide. The speaker button only sends
 * broadcasts to AudioPlayerReceiver: a start request carrying the guide URL, or a control request
 * when audio is already playing. AudioInfoReceiver swaps the speaker icon on player status
 * broadcasts and is registered only between onResume and onPause. Because status broadcasts sent
 * while paused are not received, onResume also refreshes the icon from
 * AudioPlayerReceiver.isAudioPlaying.
 */
package it.samira.mylib.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import it.samira.mylib.R;
import it.samira.mylib.bean.Artista;
import it.samira.mylib.bean.POI;
import it.samira.mylib.control.Profile;
import it.samira.mylib.receivers.AudioPlayerReceiver;
import it.samira.mylib.util.LanguageTools;
import it.samira.mylib.util.PollerRepeatingManager;

public class ADettaglioArtista extends Activity{


	/**
	 * Set once in onCreate from the intent extra and read again in onResume and in the speaker
	 * click handler.
	 */
	Artista artista;
	POI poi;
	private Tracker mTracker;
	
	// Init audio receiver information activity (must be active when appearing in screen)
	public Boolean audReceiverIsRegistered = false;
	public AudioInfoReceiver audReceiver = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// GESTIONE LINGUE
		LanguageTools.setLanguage(getApplicationContext());
		//predisposizioni schermata intera
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// si setta il layout
		setContentView(R.layout.dettaglio_artista);

		
	  // The artist is read from the launching intent, which a recreated screen gets again; the
	  // code below requires a non-null "artista" extra.
	    Bundle extras = getIntent().getExtras();
	    if(extras == null) {
	      artista= null;
	    } else {
	      // Bundle.get returns an untyped value, so the extra is cast to Artista.
	      artista= (Artista) extras.get("artista");
	    }
	  // analytics only if the user has not opted out
	  SharedPreferences settings = getSharedPreferences(
				"MyPrefsFile", 0);
		// A missing key defaults to true, so analytics stays on unless the user stored false.
		boolean stat = settings.getBoolean("stat", true);
		if (stat) {

			//get analytics tracker
			AnalyticsApplication application = (AnalyticsApplication) getApplication();
			mTracker = application.getDefaultTracker();
			
		}
		  
		  TextView nome = (TextView) findViewById(R.id.nome_artista);
		  nome.setText(artista.getNome());
		  TextView data = (TextView) findViewById(R.id.data);
		  // Reads as "birthplace birthdate - deathplace deathdate".
		  data.setText(artista.getLuogoNascita()+" "+artista.getDataNascita()+" - "+artista.getLuogoMorte()+" "+artista.getDataMorte());
		  TextView descrizione = (TextView) findViewById(R.id.descrizione);
		  descrizione.setText(artista.getBiografia());
		
		  ImageView speaker = (ImageView) findViewById(R.id.audio_artista);
		  // si implementa il player attraverso un click sull'immagine dell'altoparlante
		  if(artista  != null && artista.getAudioguida() != null && artista.getAudioguida().length() >0){
			  speaker.setVisibility(ImageView.VISIBLE);
			  if(!AudioPlayerReceiver.isAudioPlaying()){
				  speaker.setImageResource(R.drawable.tool_speaker);
			  } else {
				  speaker.setImageResource(R.drawable.tool_speaker_stop);
			  }
		  }
		  // If audio is playing, the click sends the control action with extra 0, otherwise the
		  // start action with the guide URL; the icon is not changed here but follows the status
		  // broadcasts.
		  speaker.setOnClickListener(new View.OnClickListener(){
			  public void onClick(View v){
				  if(AudioPlayerReceiver.isAudioPlaying()){
					  Intent audCon = new Intent("it.samira.mylib.receivers.AudioPlayerReceiver_CONTROL");
					  audCon.putExtra("AUDIOPLAYER_CONTROL_EXTRA", 0);
					  sendBroadcast(audCon);
				  } else {
					  Intent audCon = new Intent("it.samira.mylib.receivers.AudioPlayerReceiver_START");
					  audCon.putExtra("AUDIOPLAYER_START_EXTRA_URL", artista.getAudioguida());
					  sendBroadcast(audCon);
				  }
			  }
		  });
		 
		  // prepara la barra inferiore dei loghi
		  if(Profile.getBarraLoghi().equalsIgnoreCase("no")){
			  LinearLayout loghi = (LinearLayout) findViewById(R.id.loghi);
			  loghi.setVisibility(LinearLayout.GONE);
		  }
		  
		  // receives the audio player status updates
		  audReceiver = new AudioInfoReceiver();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		ImageView speaker = (ImageView) findViewById(R.id.audio_artista);
		  // Repeats the icon logic from onCreate because playback may have started or stopped
		  // while the screen was paused.
		  if(artista.getAudioguida()  != null && artista.getAudioguida().length()>0){
			  speaker.setVisibility(ImageView.VISIBLE);
			  if(!AudioPlayerReceiver.isAudioPlaying()){
				  speaker.setImageResource(R.drawable.tool_speaker);
			  } else {
				  speaker.setImageResource(R.drawable.tool_speaker_stop);
			  }
		  }
		if (!audReceiverIsRegistered) {
			registerReceiver(audReceiver, new IntentFilter(
					"it.samira.mylib.receivers.AudioPlayerReceiver_INFO"));
			audReceiverIsRegistered = true;
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		if (audReceiverIsRegistered) {
			unregisterReceiver(audReceiver);
			audReceiverIsRegistered = false;
		}
	}
	
	
	 // implementa la chiusura del popup dall'interno della foto
	   public void doClose(View v){
	   	finish();
	   }
		  
	   @Override
		public boolean onCreateOptionsMenu(Menu menu) {
	    	MenuInflater infla = getMenuInflater();
		    infla.inflate(R.menu.home, menu);
		    return true;
		}
	   
	   @Override
	   public boolean onOptionsItemSelected(MenuItem item) {
			// Exit finishes the activity, stops the repeating location poller, then kills the
			// process; other items are reported as handled without action.
			if (item.getItemId() == R.id.exit) {
				finish();
				// FERMO QUALUNQUE ALTRO TIPO DI SERVIZIO
		        PollerRepeatingManager.stopRepeatingLocationPoller();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			return true;
	   }
	   
	   //per la gestione delle lingue
	   @Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			// Reapplies the chosen language after a configuration change.
			LanguageTools.setLanguage(getApplicationContext());
		}
	   
	   
	  //////////////////////////////////////
		// RECEIVERS
		//////////////////////////////////////
	 // Receiver for getting info about the audio guide
		private class AudioInfoReceiver extends BroadcastReceiver {
	
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						"it.samira.mylib.receivers.AudioPlayerReceiver_INFO")){
					if(intent.getExtras() != null){
						// A missing status defaults to 2, which like 1 shows the play icon; 0
						// shows the stop icon, and any other value leaves the icon unchanged.
						int info_status = intent.getIntExtra("AUDIOPLAYER_INFO_EXTRA", 2);
						ImageView speaker = (ImageView) findViewById(R.id.audio_artista);
						switch(info_status)
						{
						case 0:
							speaker.setImageResource(R.drawable.tool_speaker_stop);
							break;
						case 1:
						case 2:
							speaker.setImageResource(R.drawable.tool_speaker);
							break;
						}
					}
				}
			}
	
		}
	   
}
