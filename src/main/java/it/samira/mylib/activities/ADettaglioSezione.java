/*
 * Shows a Sezione received in the "sezione" extra: its name, its description or its HTML in a
 * WebView depending on the profile, an optional audio toggle, a strip of thumbnails that opens
 * PictureGalleryActivity, and a list of videos opened through ACTION_VIEW. Audio is driven by
 * broadcasts. The speaker sends START or CONTROL intents, and the icon follows
 * AudioPlayerReceiver.isAudioPlaying() together with INFO broadcasts caught by AudioInfoReceiver.
 * That receiver is registered once in onResume and released in onDestroy through the
 * audReceiverIsRegistered flag. The class extends MapActivity, so it must implement
 * isRouteDisplayed. Its LocationListener callbacks are empty, and Overlays is an inner balloon
 * overlay backed by a list.
 */
package it.samira.mylib.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import it.samira.mylib.R;
import it.samira.mylib.adapters.FilmatiAdapter;
import it.samira.mylib.bean.BalloonItemizedOverlay;
import it.samira.mylib.bean.Filmati;
import it.samira.mylib.bean.Immagine;
import it.samira.mylib.bean.POI;
import it.samira.mylib.bean.Sezione;
import it.samira.mylib.control.Profile;
import it.samira.mylib.picGallery.PictureGalleryActivity;
import it.samira.mylib.protocol.SamiraDataSource;
import it.samira.mylib.receivers.AudioPlayerReceiver;
import it.samira.mylib.util.LanguageTools;
import it.samira.mylib.util.PollerRepeatingManager;
import it.samira.mylib.view.ExpandedListView;

import java.util.ArrayList;
import java.util.List;

public class ADettaglioSezione extends MapActivity implements LocationListener{
	
	
	ImageView[] array;

	
	 private FilmatiAdapter filmatiAdapter;
	 private ListView filmati=null;
	 
	 //gestione audio
	  public Boolean 						audReceiverIsRegistered=false;
	  /**
	   * Created at the end of onCreate, registered for INFO broadcasts in onResume and
	   * unregistered in onDestroy.
	   */
	  public AudioInfoReceiver 				audReceiver=null;
	
	 private Tracker mTracker;
	
	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 				
 			super.onCreate(savedInstanceState);
 			// The app language is applied before the layout is inflated.
 			LanguageTools.setLanguage(getApplicationContext());
 			requestWindowFeature(Window.FEATURE_NO_TITLE);
         
 			setContentView(R.layout.dettaglio_sezione);
 			
 			// Same rule as the other detail screens: the tracker is fetched unless "stat" was
 			// stored as false.
 			SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
 			boolean stat=settings.getBoolean("stat", true);
 			
 			if(stat)
 			{
         //getting the tracker (a Google Analytics instance)
 			AnalyticsApplication application = (AnalyticsApplication) getApplication();
 			mTracker = application.getDefaultTracker();
 			} 			
 			
             	Bundle extras = getIntent().getExtras();
             	if(extras == null) {
             		sezione= null;
             	} 
             	else 
             	{
             		sezione= (Sezione) extras.get("sezione");	           
             	}
             
             // In WebView mode the section HTML is loaded as UTF-8 text/html, and the WebView is
             // hidden again when there is no HTML; the plain description is hidden further down.
             if(Profile.getSezioneWebview())
             {
           	  WebView web=(WebView) findViewById(R.id.webview);
           	  web.setVisibility(View.VISIBLE);
           	  if(sezione.getHtml()!=null)
           		  web.loadData(sezione.getHtml(),
           			        "text/html",
           			        "UTF-8");
           	  else
           		web.setVisibility(View.GONE);
             }
      
             //lista filmati
             filmati=(ListView) findViewById(R.id.list_filmati);
             // The adapter is cleared here and set again only if the section has videos.
             filmati.setAdapter(null);	
             
             
             TextView nome=(TextView) findViewById(R.id.titolo_sezione);
             nome.setText(sezione.getNome());
         
             TextView descrizione=(TextView) findViewById(R.id.descrizione);
      		 descrizione.setText(sezione.getDescrizione());
      		
      		 if(Profile.getSezioneWebview()) //nascondo descrizione
      			 descrizione.setVisibility(View.GONE);
          	
      		 // The speaker appears only when the audio url is non-empty. Its icon starts as stop
      		 // while audio is playing and as play otherwise.
      		 if((sezione.getAudio()!=null)&&(sezione.getAudio().length()>0))
      		 {
      			 //audio associato alla sezione
      			 ImageView speaker=(ImageView) findViewById(R.id.speaker);
      			 speaker.setVisibility(View.VISIBLE);
      			 
      			 if (!AudioPlayerReceiver.isAudioPlaying())
      				 speaker.setImageResource(R.drawable.tool_speaker);
      			 
      			 else
      				 speaker.setImageResource(R.drawable.tool_speaker_stop); 
      		   
      	    
      			 speaker.setOnClickListener(new View.OnClickListener() {
      					@Override
      					public void onClick(View v) {
      						// The click only sends a broadcast: CONTROL with extra 0 while
      						// playing, otherwise START with the section audio url. The icon itself
      						// changes later, when AudioInfoReceiver gets the matching INFO
      						// broadcast.
      						if (AudioPlayerReceiver.isAudioPlaying())
      						{
      							 //comando stop audio
      							 Intent audioCommand = new Intent("it.samira.mylib.receivers.AudioPlayerReceiver_CONTROL");
      					    	 audioCommand.putExtra("AUDIOPLAYER_CONTROL_EXTRA", 0);
      					    	 sendBroadcast(audioCommand);
      						}
      						else
      						{
			       						Intent audioCommand = new Intent("it.samira.mylib.receivers.AudioPlayerReceiver_START");
			    					    audioCommand.putExtra("AUDIOPLAYER_START_EXTRA_URL", sezione.getAudio());
			    					    sendBroadcast(audioCommand);
      						}
      					
      					}
      				});
      		 }

      		 
      		List<Immagine> images=sezione.getImmagini();
      		
  			
      		// The display density converts dp to pixels for the thumbnails. At density 2.0, a 70
      		// dp thumbnail is 140 px square, with 6 px side margins and 8 px top and bottom
      		// margins.
      		DisplayMetrics metrics = new DisplayMetrics();
  			getWindowManager().getDefaultDisplay().getMetrics(metrics);

  			
  			 //listener
        	galleryClickListener = new View.OnClickListener() {
    			// Builds three parallel lists (url, title, description) from every image,
    			// including those whose thumbnail failed to load. It passes the tapped view's tag
    			// as the starting index and launches the gallery with request code 255.
    			public void onClick(View v) {
    				Intent intent = new Intent(getApplicationContext(),
    						PictureGalleryActivity.class);
    				ArrayList<String> urls=new ArrayList<String>();
    				ArrayList<String> titles=new ArrayList<String>();
    				ArrayList<String> des=new ArrayList<String>();
    					
    	  			for(Immagine pic :images)
    	  			{
    	  				urls.add(pic.url);
    	  				titles.add(pic.title);
    	  				des.add(pic.ds);
    	  			}
    				intent.putExtra("com.example.testpictures.picsGallery.PICSLIST", urls);
    				intent.putExtra("com.example.testpictures.picsGallery.PICSTITLE", titles);
    				intent.putExtra("com.example.testpictures.picsGallery.PICSDS", des);
    				intent.putExtra("com.example.testpictures.picsGallery.CURIMG", (Integer) v.getTag());
    				startActivityForResult(intent, 255);
    			}
    		};
      		
     // img     
    		int picCount=0; 	
    		LinearLayout linGalleryLayout=(LinearLayout) this.findViewById(R.id.lista_galleria_immagini_sez);
    			  		
  			// images is read without a null check, so the section must provide an image list, even
  			// an empty one.
  			if(images.size()>0)
  			 {
  	  			for(Immagine pic :images)
  	  			{
  	  				Drawable bitDraw=null;
  	  				// A thumbnail whose drawable comes back null gets no view and is not counted,
  	  				// so picCount counts only the thumbnails actually shown.
  	  				bitDraw=SamiraDataSource.getImage(getBaseContext(), pic.urlThumb, 3);
  	  				if(bitDraw!=null)
  	  				{	
  	  					ImageView prevImg=new ImageView(getBaseContext());
  	  					// Thumbnail views are kept so that onDestroy can recycle their bitmaps.
  	  					galleryPics.add(prevImg);
  	  					prevImg.setImageDrawable(bitDraw);
  	  					prevImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
  	  					LinearLayout.LayoutParams lParams=new LinearLayout.LayoutParams((int)(70*metrics.density),(int)(70*metrics.density));
  	  					lParams.setMargins((int)(3*metrics.density), (int)(4*metrics.density), (int)(3*metrics.density),(int)(4*metrics.density));
  	      				prevImg.setLayoutParams(lParams);
  	  					//add view to the layout
  	  					linGalleryLayout.addView(prevImg);
  	  					// The tag is the picture's position in the full list sent to the gallery.
  	  					prevImg.setTag(images.indexOf(pic));
  	  					prevImg.setOnClickListener(galleryClickListener);
  	  					picCount++;
  	  				}
  	  			}	
  			  }
  			  
  			  // The whole strip is hidden when no thumbnail could be loaded.
  			  if(picCount==0)
  				  linGalleryLayout.setVisibility(View.GONE);
  			 
  			 RelativeLayout filmatiLayout=(RelativeLayout) findViewById(R.id.filmati);
  			 // The video block stays hidden unless the list below is non-empty.
  			 filmatiLayout.setVisibility(View.GONE);
  			
  			 // setFadingEdgeLength su ListView è utilizzato per cambiare il bordo
  			 filmati.setFadingEdgeLength(0);
  			 // The cast requires getFilmati() to return an ArrayList instance.
  			 ArrayList<Filmati> listaFilmati=(ArrayList<Filmati>) sezione.getFilmati();
  			 
  			if (!listaFilmati.isEmpty())
  			{
  				filmatiLayout.setVisibility(View.VISIBLE);
  			    filmatiAdapter=new FilmatiAdapter(this,R.layout.filmati_item,listaFilmati);
  				filmati.setAdapter(filmatiAdapter);
  				// The list height is recomputed from its children once the adapter is set.
  				ExpandedListView.setListViewHeightBasedOnChildren(filmati, filmati.getWidth());	
  				
  				filmati.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  		      	@Override
  					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  					// The tapped item is fetched from the adapter and opened with ACTION_VIEW only
  					// when its video url is non-empty.
  					Adapter adapter=filmati.getAdapter();
  					Filmati fil= (Filmati) adapter.getItem(position);
  					if(fil.getFilmati() !=null && !fil.getFilmati().isEmpty())
  					{
  						Intent i = new Intent(
						Intent.ACTION_VIEW, Uri.parse(fil.getFilmati()));
  						startActivity(i);
  					}
				
  				}
  			});
  				
  			}
  			
      		 
  		// audio service
  	     audReceiver=new AudioInfoReceiver();
  	     // Sets the initial speaker icon from the current playing state.
  	     updatePlayerStatus();
           
     }
    private final ArrayList<ImageView> galleryPics=new ArrayList<ImageView>();
  	private View.OnClickListener galleryClickListener;
  	
  	/**
  	 * Required by MapActivity; false tells it that no route is displayed.
  	 */
  	protected boolean isRouteDisplayed() {
		return false; //non sto visualizzando un percorso
	}

	/**
	 * The location callbacks do nothing; they exist only to satisfy LocationListener.
	 */
	@Override
 	public void onLocationChanged(Location location) {
	 
	 }
	
	@Override
	public void onProviderDisabled(String provider) {
	 
	}
	
	@Override
	public void onProviderEnabled(String provider) {
	 
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	 
	}
  	
  	 /**
  	  * While audio plays, the speaker shows the stop icon. Otherwise the play icon is restored
  	  * only when the section has a non-empty audio url.
  	  */
  	 public void updatePlayerStatus( )
     {
  		// When nothing is playing and the section has no audio, the speaker is left exactly as it
  		// is.
  		ImageView speaker=(ImageView) findViewById(R.id.speaker);
  		if(AudioPlayerReceiver.isAudioPlaying())
  		{
  			speaker.setVisibility(View.VISIBLE);
  			speaker.setImageResource(R.drawable.tool_speaker_stop);
  		}   
  		else {
 				if((sezione.getAudio()!=null)&&(sezione.getAudio().length()>0))
 		 		 {
		 			 speaker.setImageResource(R.drawable.tool_speaker);
		 		 } 
			}

     }
  	 
  	
  //Uscita
	public void doClose(View v){
		finish();
	}

	//Uscita
	public boolean onCreateOptionsMenu(Menu menu){
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.home, menu);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item){	
		// Exit finishes, stops the location poller and kills the process; every item is reported
		// as handled.
		if (item.getItemId() == R.id.exit){
				finish();
				PollerRepeatingManager.stopRepeatingLocationPoller();
				Process.killProcess(Process.myPid());
		}
		return true;
	}
	
	//Language
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Re-applies the chosen language after any configuration change.
	    LanguageTools.setLanguage(getApplicationContext());
	}
	
	
 
  	/**
  	 * Set once in onCreate and then read by the listeners, updatePlayerStatus and onResume.
  	 */
  	Sezione sezione;
  	POI poi;
  	// ************** GESTIONE AUDIO **************
  	  	
  	private class AudioInfoReceiver extends BroadcastReceiver 
  	{
  		@Override
  	    public void onReceive(Context context, Intent intent) 
  	    {
  	    	
  	           // Only INFO broadcasts are handled. The status defaults to 2 when the extra is
  	           // absent: 0 shows the stop icon, 1 and 2 show the play icon, and any other value
  	           // leaves the icon unchanged.
  	           if (intent.getAction().equals("it.samira.mylib.receivers.AudioPlayerReceiver_INFO"))
  	           {
  	        	   if(intent.getExtras()!=null)
  	        	   {
  		        	   int infoStatus=intent.getIntExtra("AUDIOPLAYER_INFO_EXTRA", 2);

  		        	   ImageView speaker=(ImageView) findViewById(R.id.speaker);
  		        	   switch(infoStatus)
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
  	 
  	
  	class Overlays extends BalloonItemizedOverlay<OverlayItem> {

  		private ArrayList<OverlayItem> mapOverlays = new ArrayList<OverlayItem>();

  		/**
  		 * boundCenterBottom sets the marker bounds so that it is anchored at its bottom centre
  		 * over the point.
  		 */
  		public Overlays(Drawable marker, MapView mapViewAll) {
  			super(boundCenterBottom(marker), mapViewAll, false);
  		}

  		@Override
  		protected OverlayItem createItem(int i) {
  			// createItem and size both read mapOverlays, so the overlay shows exactly the items
  			// added through addOverlay.
  			return mapOverlays.get(i);
  		}

  		@Override
  		public int size() {
  			return mapOverlays.size();
  		}

  		public void addOverlay(OverlayItem dati) {
  			mapOverlays.add(dati);
  			//altrimenti non aggiorna
  			populate();
  		}
  	}
  	
  	@Override
 	protected void onDestroy() {
 		
 		super.onDestroy();
 		// The flag keeps unregisterReceiver from running for a receiver that was never registered.
 		if(audReceiverIsRegistered)
 			unregisterReceiver(audReceiver);

 		// Recycles the bitmap of every thumbnail added in onCreate when its drawable is a
 		// BitmapDrawable.
 		for(ImageView imv: galleryPics )
 		{
	         Drawable d=imv.getDrawable();
	         Bitmap bitmap;
	         if(d instanceof BitmapDrawable) {
	             BitmapDrawable bitmapDrawable = ((BitmapDrawable)d);
	             bitmap = bitmapDrawable.getBitmap();
	             bitmap.recycle();
	         }
	         
		}
 	}
  	
  	 
  	@Override
  	public void onResume()
  	{
  		super.onResume();
  		
  		ImageView speaker=(ImageView) findViewById(R.id.speaker);
  		// The icon is refreshed on every resume, because playback may have started or stopped
  		// while the activity was in the background.
  		if((sezione.getAudio()!=null)&&(sezione.getAudio().length()>0))
  		{
  			speaker.setVisibility(View.VISIBLE);
  			if (!AudioPlayerReceiver.isAudioPlaying())
  				 speaker.setImageResource(R.drawable.tool_speaker);
  			 
  			 else
  				 speaker.setImageResource(R.drawable.tool_speaker_stop); 
  		} 
  		// The flag ensures the INFO receiver is registered only once, however many times the
  		// activity resumes; onDestroy releases it.
  		if(!audReceiverIsRegistered)
  		{
	  		registerReceiver(audReceiver, 
	  				 new IntentFilter("it.samira.mylib.receivers.AudioPlayerReceiver_INFO"));
	  		 audReceiverIsRegistered=true;
  		}
  	}

}
