/*
 * Shows the detail of one Evento received in the "news" intent extra: title, place, publication
 * date, a start/end range for events, attachment buttons, an optional website link, up to two
 * images and the description. Everything is built once in onCreate, and the click handlers read
 * the same news field afterwards. For events (isNews() false), two buttons, cale and calemeno, are
 * toggled: one adds a calendar appointment and the other deletes the entry whose id is stored in
 * the "Calendario" preferences under the event uid. doShare, doSito and doClose are public View
 * handlers. The menu exit item also stops the location poller and kills the process.
 */
package it.samira.mylib.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;

import it.samira.mylib.R;
import it.samira.mylib.bean.Evento;
import it.samira.mylib.bean.Immagine;
import it.samira.mylib.control.Profile;
import it.samira.mylib.protocol.SamiraDataSource;
import it.samira.mylib.util.CalendarUtils;
import it.samira.mylib.util.LanguageTools;
import it.samira.mylib.util.PollerRepeatingManager;
import it.samira.mylib.util.SLog;
import it.samira.mylib.util.Strings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ADettaglioNews extends Activity {
	Evento news;

	private Tracker mTracker;
	 
     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          requestWindowFeature(Window.FEATURE_NO_TITLE);

          setContentView(R.layout.dettaglio_news);
          
          // "stat" defaults to true, so the analytics tracker is obtained unless the preference
          // was explicitly stored as false; otherwise mTracker stays null.
          SharedPreferences setting = getSharedPreferences("MyPrefsFile", 0);
          boolean stat=setting.getBoolean("stat", true);
          
          if(stat)
          {
	          // getting the tracker (a Google Analytics instance)
	          AnalyticsApplication application = (AnalyticsApplication) getApplication();
	          mTracker = application.getDefaultTracker();
          }
        	    // The rest of onCreate reads news fields directly, so callers are expected to
        	    // supply the "news" extra.
        	    Bundle extras = getIntent().getExtras();
        	    if(extras == null) {
        	        news= null;
        	    } else {
        	        news= (Evento) extras.get("news");
        	    }
          
          SharedPreferences settings = this.getSharedPreferences("Calendario", 0);
          // The key is the uid as a string, and 0 (also the default) means no calendar entry is
          // recorded; this value picks which of the two calendar buttons is shown.
          final Long eventID=settings.getLong(String.valueOf(news.uid), 0);
          // The editor is created here so the remove listener can reuse it to reset the stored id.
          final SharedPreferences.Editor editor = settings.edit();
          
          if(!news.isNews())
          {
	          final ImageButton cale=(ImageButton) findViewById(R.id.cale);
	          final ImageButton calemeno=(ImageButton) findViewById(R.id.calemeno);
	          if(eventID==0)
	          {
	        	  cale.setVisibility(View.VISIBLE);
	          	  calemeno.setVisibility(View.GONE);
	          }
	          else
	          {
	        	  cale.setVisibility(View.GONE);
	          	  calemeno.setVisibility(View.VISIBLE);
	          }
	          
	          cale.setOnClickListener(new View.OnClickListener() {							        
		        public void onClick(final View v) { 
		        	Date dataDa=news.dtIni;
		        	Date dataA=news.dtFine;
		        	// Start and end are passed as epoch milliseconds taken from dtIni and dtFine.
		        	// The buttons are then swapped so only the remove button is visible.
		        	CalendarUtils.pushAppointmentsToCalender(getApplicationContext(), news.uid, news.titolo, news.dsBreve, news.luogo, 0, dataDa.getTime(), dataA.getTime(), false, false);
		    		Context context = getApplicationContext();
		    		int duration = Toast.LENGTH_SHORT;
		    		Toast toast = Toast.makeText(context, R.string.caleok, duration);
		    		toast.show();
		    		cale.setVisibility(View.GONE);
		    		calemeno.setVisibility(View.VISIBLE);
		        }});
	          
	          calemeno.setOnClickListener(new View.OnClickListener() {							        
		        public void onClick(final View v) { 
		        	// The id is re-read from preferences at click time instead of using eventID,
		        	// so the value current when the button is tapped is the one deleted.
		        	Long evento=settings.getLong(String.valueOf(news.uid), 0);
		        	CalendarUtils.DeleteCalendarEntry(getApplicationContext(), evento);
		    		Context context = getApplicationContext();
		    		int duration = Toast.LENGTH_SHORT;
		    		Toast toast = Toast.makeText(context, R.string.caleko, duration);
		    		toast.show();
		    		cale.setVisibility(View.VISIBLE);
		    		calemeno.setVisibility(View.GONE);
		    		//salvo preferenze
		    		editor.putLong(String.valueOf(news.uid), 0);
		    		editor.commit();
		        }});
          }
          else
          {
        	  // For plain news only the add button is hidden here; calemeno keeps whatever
        	  // visibility the layout gives it.
        	  ImageButton cale=(ImageButton) findViewById(R.id.cale);
        	  cale.setVisibility(View.GONE);
          }

	   TextView titolo=(TextView) findViewById(R.id.titolo_news_dettaglio);
	   titolo.setText(news.titolo);
	   
	   TextView luogo=(TextView) findViewById(R.id.luogo_news);
	   // The detailed place is preferred when it is not empty, with luogo as the fallback.
	   if(!news.luogo_dett.isEmpty())
		   luogo.setText(news.luogo_dett);
	   else
		   luogo.setText(news.luogo);
	   
	   TextView pub=(TextView) findViewById(R.id.pub_news);
	   // Day and month are zero-padded and the year has four digits, separated by hyphens; the
	   // same format is reused below for the event range.
	   SimpleDateFormat dateformatDDMMYYYY = new SimpleDateFormat("dd-MM-yyyy");
	   StringBuilder stringDataPub = new StringBuilder(dateformatDDMMYYYY.format(news.dtPubblIni));
	   pub.setText(getString(R.string.news_pub)+" "+stringDataPub);
	   
	   TextView data=(TextView) findViewById(R.id.data_news);
	   if(!news.isNews())
       {
    	   	// The text is built as two lines: the "from" label with the start date, then the "to"
    	   	// label with the end date.
    	   	StringBuilder stringDataDa = new StringBuilder(dateformatDDMMYYYY.format(news.dtIni));
		   	StringBuilder stringDataA = new StringBuilder(dateformatDDMMYYYY.format(news.dtFine));
		   	data.setText(getString(R.string.news_dal)+" "+stringDataDa+"\n"+getString(R.string.news_al)+" "+stringDataA);
       }
	   else
		   data.setVisibility(View.GONE);
	   
	   
	   
	   LinearLayout allegati=(LinearLayout) findViewById(R.id.allegati_news);
	   // One transparent button is added per multimedia string, and the section is hidden when the
	   // list is null or empty.
	   if(news.getMultimedia()!=null && news.getMultimedia().size()>0)
	   {			
			
			ArrayList<Button> listaButton=new ArrayList<Button>();
			List<String> listaMult=news.getMultimedia();
			
			View.OnClickListener allegatoListener = new View.OnClickListener() {
	            public void onClick(View v) {
	                      
	                  v.getTag();
	                  String url = (String) v.getTag(); 
	                  if(url.contains("|"))
		    		  {
		    			  int num=url.indexOf("|");
		    			  url=url.substring(0,num);
		    			  SLog.w(url);
		    		  }
	    			  if (!url.startsWith("http://") && !url.startsWith("https://"))
	    			       url = "http://" + url;
	
	    			  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    			  startActivity(browserIntent);
	            }
	     };
			
			for(int i=0; i<listaMult.size(); i++)
		  	{
		  		
				String testo=listaMult.get(i);
				// The label is the text after the last "/". With no "/", lastIndexOf gives -1, so
				// the whole string is shown, including any "|" suffix, which is stripped only on
				// click.
				String nome=testo.substring(testo.lastIndexOf("/")+1, testo.length());
				Button temp=new Button(this);
				temp.setBackgroundColor(Color.TRANSPARENT);
	  			temp.setText(nome);
	  			temp.setTag(testo);
	  			temp.setLayoutParams(new ViewGroup.LayoutParams(
	  			            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	  			allegati.addView(temp);
	  			 
	  			temp.setOnClickListener(allegatoListener);
	  			
		  	}
	   
	   }
	   else
		   allegati.setVisibility(View.GONE);
	   
	   
	   
	   // The website row appears only for events with a non-empty url; doSito opens that url.
	   if(!news.isNews() && Strings.isNotEmpty(news.url))
	   {
		   TextView sito=(TextView) findViewById(R.id.sito_news);
		   sito.setText(getString(R.string.sito));
		   sito.setVisibility(View.VISIBLE);
	   }
	   
	   ImageView immagine=(ImageView) findViewById(R.id.image_news);
	   List<Immagine> img=news.getImmagini();
	   // Only the first image is loaded here, and only when its url is non-empty.
	   if(img!=null && img.size()!=0 && Strings.isNotEmpty(img.get(0).url))
	   {
		   	 immagine.setImageDrawable(SamiraDataSource.getImage(getBaseContext(), img.get(0).url, 2));
		   // For profile codes "her" and "mus" (case-insensitive) the drawable is set but the view
		   // keeps its layout visibility.
		   if(!Profile.getCodice().equalsIgnoreCase("her") && !Profile.getCodice().equalsIgnoreCase("mus"))
			   immagine.setVisibility(View.VISIBLE);
	   }
	   
	   TextView ds=(TextView) findViewById(R.id.descrizione_news);
	   ds.setText(news.ds);
	   
	   ImageView immagine2=(ImageView) findViewById(R.id.image_news2);
	   // The second image is shown only when the list holds at least two entries.
	   if(img!=null && img.size()>1 && Strings.isNotEmpty(img.get(1).url))
	   {
		   	 immagine2.setImageDrawable(SamiraDataSource.getImage(getBaseContext(), img.get(1).url, 2));
		   immagine2.setVisibility(View.VISIBLE);
	   }
	   
	   // The logo bar is hidden when the profile setting equals "no", case-insensitive.
	   if(Profile.getBarraLoghi().equalsIgnoreCase("no"))
	   {
		   LinearLayout loghi=(LinearLayout) this.findViewById(R.id.loghi);
		   loghi.setVisibility(View.GONE);
	   }
     }
     
     /**
      * Shares plain text. The subject is the app share name plus the title, and the body is the
      * url; each extra is left out when its field is null. Nothing happens when news is null.
      */
     public void doShare(View v)
     {
	  	if(news!=null)
	  	{	
	  		Intent intent=new Intent(android.content.Intent.ACTION_SEND);
	  		
	  		intent.setType("text/plain");
	  		if(news.titolo != null)
	  		{	
	  			String nome=getString(R.string.nomeappshare)+" "+news.titolo;
	  			intent.putExtra(Intent.EXTRA_SUBJECT,nome);
	  		}
	  		
	  		if(news.url != null)
	  		{	
	  		intent.putExtra(Intent.EXTRA_TEXT, news.url);
	  		}
	  		
	  		startActivity(Intent.createChooser(intent, null));
	  	}
 	}
     
     @Override
  	public void onDestroy()
  	{
  	  	super.onDestroy();
  	  	// Recycles the bitmap behind image_news when its drawable is a BitmapDrawable; other
  	  	// drawable types are left untouched.
  	  	ImageView img=(ImageView) findViewById(R.id.image_news);
         Drawable d=img.getDrawable();
         Bitmap bitmap;
         if(d instanceof BitmapDrawable) {
             BitmapDrawable bitmapDrawable = ((BitmapDrawable)d);
             bitmap = bitmapDrawable.getBitmap();
             bitmap.recycle();
         }
         bitmap=null;
  	}
	
	public void doClose(View v){
	  	finish();
	 }
	
	public void doSito(View v){
	  	  
		String url=news.url;
		if(url.contains("|"))
		{
		  int num=url.indexOf("|");
		  url=url.substring(0,num);
		  SLog.w(url);
		}
		
		if (!url.startsWith("http://") && !url.startsWith("https://"))
	     url = "http://" + url;

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
		
	}
 
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
	 	MenuInflater inflater = getMenuInflater();
	 	inflater.inflate(R.menu.home, menu);
	 	return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){	
	 	// Exit finishes the activity, stops the repeating location poller, then kills this
	 	// process. Every item, exit or not, is reported as handled.
	 	if (item.getItemId() == R.id.exit){
	 			finish();
	 			PollerRepeatingManager.stopRepeatingLocationPoller();
	    		Process.killProcess(Process.myPid());
	 	}
	 	return true;
	}
	
	@Override
	  public void onConfigurationChanged(Configuration newConfig) {
	      super.onConfigurationChanged(newConfig);
	      // Re-applies the app language whenever the configuration changes.
	      LanguageTools.setLanguage(getApplicationContext());
	 }
     
}
