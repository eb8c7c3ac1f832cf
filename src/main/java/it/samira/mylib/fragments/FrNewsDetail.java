/*
 * Displays the details of one event or news item, loaded by uid, inside a fragment. showNewsDetail
 * fetches the item into the news field and then shows, fills or hides each section in turn: map
 * button, share button, add and remove calendar buttons, linked point of interest, place,
 * publication date, event date range, multimedia link buttons, website link, up to two images that
 * open a picture gallery, and the description as plain text or in a WebView. The click listeners
 * it installs read the news field when clicked, so they act on whatever item was loaded last.
 * Calendar state is kept in the "Calendario" shared preferences under the item uid, where 0 means
 * no entry recorded.
 */
package it.samira.mylib.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.samira.mylib.R;
import it.samira.mylib.activities.AFDettaglioNews;
import it.samira.mylib.activities.AFDettaglioPoi;
import it.samira.mylib.activities.AMapv2News;
import it.samira.mylib.adapters.BottegaAdapter;
import it.samira.mylib.bean.Evento;
import it.samira.mylib.bean.Immagine;
import it.samira.mylib.bean.POI;
import it.samira.mylib.bean.Parcheggio;
import it.samira.mylib.control.Profile;
import it.samira.mylib.picGallery.PictureGalleryActivity;
import it.samira.mylib.protocol.ListHelper;
import it.samira.mylib.protocol.SamiraDataSource;
import it.samira.mylib.util.CalendarUtils;
import it.samira.mylib.util.SLog;
import it.samira.mylib.util.Strings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FrNewsDetail extends Fragment  {

	/**
	 * Item currently displayed; set by every showNewsDetail call, even to null, and read later by
	 * the click listeners and by doShare and doSito.
	 */
	private Evento news = null;

	/**
	 * Filled in onAttach with the metrics of the activity's default display.
	 */
	private DisplayMetrics dispMetrics = null;
	/**
	 * Built in onAttach and shared by both image views; it relies on each view's tag being that
	 * image's index in the item's image list.
	 */
	private View.OnClickListener galleryClickListener = null;
	
	private List<Parcheggio> listaPark =  null; 
	
	private ListView botteghe = null;
    private ListView ristoranti = null;
	private BottegaAdapter bottegaAdapter;
	private BottegaAdapter ristorantiAdapter; 
	private ArrayAdapter<String> prodottiAdapter; 
	
	String testoIconeType   = null;

	
	/*
	 * -----------------------------------------------------------------------------
	 */

	private final ArrayList<ImageView> galleryPics = new ArrayList<ImageView>();
	

	public FrNewsDetail() {
		// Empty constructor required for fragment subclasses
	}

	/**
	 * Inflates the layout without attaching it to the container, because the fragment manager adds
	 * the returned view itself.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;

	
				rootView =  inflater.inflate(R.layout.frag_newsdetail_view,
							container, false);
	
		return rootView;
	}
	
	/**
	 * Returns the uid of the loaded item, or -1 if nothing is loaded or the last showNewsDetail
	 * lookup found nothing.
	 */
	public int shownNewsuid()
	{
		return (news!=null)?news.uid:-1;
	}
	
	/**
	 * Runs before onCreateView in the fragment lifecycle, so the gallery listener exists by the
	 * time showNewsDetail assigns it to the image views.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		dispMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dispMetrics);
		galleryClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// open the picture gallery on the tapped image

				if (news != null) {
					Intent intent = new Intent(getActivity()
							.getApplicationContext(),
							PictureGalleryActivity.class);

					// pass the list of image urls to the picture gallery
					ArrayList<String> urls = new ArrayList<String>();
					ArrayList<String> titles = new ArrayList<String>();
					ArrayList<String> des = new ArrayList<String>();
					// The three lists are filled in the same order, so one index picks matching
					// entries; a tag of 1 selects the second url, title and description.
					for (Immagine pic : news.getImmagini()) {
						urls.add(pic.url);
						titles.add(pic.title);
						des.add(pic.ds);
					}

					intent.putExtra(
							"com.example.testpictures.picsGallery.PICSLIST",
							urls);
					intent.putExtra("com.example.testpictures.picsGallery.PICSTITLE", titles);
					intent.putExtra("com.example.testpictures.picsGallery.PICSDS", des);
					// The tag is the index set in showNewsDetail (0 or 1), telling the gallery
					// which picture to open first.
					intent.putExtra(
							"com.example.testpictures.picsGallery.CURIMG",
							(Integer) v.getTag());
					startActivityForResult(intent, 255);
				}
			}

			

		};
		
	
	}

	
	/**
	 * Only hides the container; the news field is kept, so shownNewsuid still reports the hidden
	 * item. Requires the fragment view to exist.
	 */
	public void hideNewsDetail() {
		getView().findViewById(R.id.news_container).setVisibility(View.GONE);
	}
	

	/**
	 * Loads the item and rebuilds every section. Most views are looked up through the hosting
	 * activity, so the fragment view must already be attached to it. If the lookup returns null,
	 * no section is updated.
	 */
	public void showNewsDetail(int uid) {
		getView().findViewById(R.id.news_container).setVisibility(View.VISIBLE);
			
		// Assigned before the null check, so a failed lookup clears the previous item and
		// shownNewsuid then returns -1.
		news = SamiraDataSource.getEventoDetail(uid, getActivity().getApplicationContext());

		
		if (news != null) {

				ImageButton mappan = (ImageButton) getView().findViewById(R.id.mappanews);
				// The map button appears only when the item has a contact with a location; the map
				// activity receives just the uid under "uidnews".
				if (news.contatto !=null && news.contatto.getLocation() != null)
				{
					mappan.setVisibility(View.VISIBLE);
					mappan.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), AMapv2News.class);
							intent.putExtra("uidnews", news.uid);
						
							FrNewsDetail.this.startActivity(intent);
							
						}
	
					});
				}
				else{
					mappan.setVisibility(View.GONE);
				}

				
			ImageButton condividi = (ImageButton) getView().findViewById(R.id.share);
	
			// Inside AFDettaglioNews the close button is shown; in other hosts the share button is
			// instead aligned to the parent's right edge.
			if(getActivity() instanceof AFDettaglioNews){
				ImageButton close_news = (ImageButton) getView().findViewById(R.id.close_news);
				close_news.setVisibility(View.VISIBLE);
			}
			else{
				//modifica layout condividi
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) condividi.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				condividi.setLayoutParams(params);
			}
			
			// Subject and text are added only when title and url are non-null; the chooser is
			// created without a title.
			condividi.setOnClickListener(new View.OnClickListener() {

				
				@Override
				public void onClick(View v) {
					if (news != null) {
						Intent intent=new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");			
						
						if (news.titolo!= null){
							String nome =getString(R.string.nomeappshare);
							nome = nome+ " "+news.titolo;
							intent.putExtra(Intent.EXTRA_SUBJECT, nome);
						}
						if (news.url!= null){
							intent.putExtra(Intent.EXTRA_TEXT, news.url);
						}
						startActivity(Intent.createChooser(intent, null));
					}
						
				}

			
				
			});

			/********** Calendario*********************/
			
			final SharedPreferences settings = getActivity().getSharedPreferences("Calendario", Context.MODE_PRIVATE);
			//controllo se certi eventi sono gia' stati inseriti in calendario 
			Long eventID = settings.getLong(String.valueOf(news.uid), 0);
			// Shared with the remove listener below. The stored ID read just above sets only the
			// initial button state.
			final SharedPreferences.Editor editor = settings.edit();
		
			
			// Calendar buttons are offered only for events with both dates. Anything else hides them.
			if(!news.isNews() && news.dtFine != null){
				
				final ImageButton cale = (ImageButton) getActivity().findViewById(R.id.cale);
				final ImageButton calemeno = (ImageButton) getActivity().findViewById(R.id.calemeno);
				
				// An ID of 0 means no calendar entry has been recorded for this uid, so the add
				// button is offered; any other value offers removal.
				if( eventID == 0){
					cale.setVisibility(View.VISIBLE);
					calemeno.setVisibility(View.GONE);
				}
				else{
					cale.setVisibility(View.GONE);
					calemeno.setVisibility(View.VISIBLE);
				}
				

			
			
				// Adds the event and swaps the buttons. This listener does not write the
				// Calendario preference; the remove listener reads the entry ID stored there under
				// the uid.
				cale.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Both dates are set: the button is shown only for such events.
						Date dataDa =  news.dtIni;
						Date dataA =  news.dtFine;

						// Start and end are passed as epoch milliseconds from Date.getTime.
						CalendarUtils.pushAppointmentsToCalender(getActivity().getApplicationContext(),
						    news.uid, news.titolo, news.dsBreve, news.luogo, 0,
						    dataDa.getTime(), dataA.getTime(), false, false);
						
						Context context = getActivity().getApplicationContext();
						int duration = Toast.LENGTH_SHORT;

						Toast toast = Toast.makeText(context, R.string.caleok, duration);
						toast.show();
						
						cale.setVisibility(View.GONE);
						calemeno.setVisibility(View.VISIBLE);		
					}
				});
				
				// Re-reads the ID when clicked rather than reusing the value read at render time.
				// It then writes 0 under the uid, so the next render offers the add button again;
				// commit writes synchronously.
				calemeno.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Long eventoID = settings.getLong(String.valueOf(news.uid), 0);
						CalendarUtils.DeleteCalendarEntry(getActivity().getApplicationContext(), eventoID);
						
						Context context = getActivity().getApplicationContext();
						int duration = Toast.LENGTH_SHORT;

						Toast toast = Toast.makeText(context, R.string.caleko, duration);
						toast.show();
						
						cale.setVisibility(View.VISIBLE);
						calemeno.setVisibility(View.GONE);
					
							editor.putLong(String.valueOf(news.uid), 0);
							editor.commit();
						
					}
				});
			}else
			{
				// Reached for news items and for events without an end date; both calendar buttons
				// are hidden.
				ImageButton cale = (ImageButton) getActivity().findViewById(R.id.cale);
				cale.setVisibility(View.GONE);
				getActivity().findViewById(R.id.calemeno).setVisibility(View.GONE);
			}
			
			//titolo 
			TextView titolo = (TextView) getActivity().findViewById(R.id.titolo_news_dettaglio);
			titolo.setText(news.titolo);
			
			//POI
			if(Profile.newsPOI().equalsIgnoreCase("si")){
				// The linked point of interest is looked up by news.pdi. Its label and icon both
				// open AFDettaglioPoi with the uid under "poi"; if the lookup fails, both are
				// hidden.
				final TextView poi = (TextView) getActivity().findViewById(R.id.poi_news_dettaglio);
				ImageView poiImage = (ImageView) getActivity().findViewById(R.id.poi_image_news_dettaglio);
				final POI pdi = ListHelper.getPOIDetail(news.pdi, getActivity());

				if(pdi!=null)
				{
					poi.setVisibility(View.VISIBLE);
					poi.setText(pdi.nome);	
					
					poi.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							//apro il dettaglio della poi collegata
							Bundle arguments = new Bundle();
					        
					        arguments.putInt("poi", pdi.uid); 
					        Intent intent = new Intent(getActivity(),  AFDettaglioPoi.class);
							intent.putExtras(arguments);
							startActivity(intent);
						}
	
					});
					
					 
					poiImage.setVisibility(View.VISIBLE);
					poiImage.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							//apro il dettaglio della poi collegata
							Bundle arguments = new Bundle();
						        
						    arguments.putInt("poi", pdi.uid); 
						    Intent intent = new Intent(getActivity(),  AFDettaglioPoi.class);
						    intent.putExtras(arguments);
							startActivity(intent);
						}
	
					});
				}
				else{
					poi.setVisibility(View.GONE);
					poiImage.setVisibility(View.GONE);
				}
		
			}
			//LUOGO
			TextView luogo = (TextView) getActivity().findViewById(R.id.luogo_news);
			luogo.setText(news.luogo_dett);
			// Pattern gives a two-digit day, a two-digit month and a four-digit year separated by
			// hyphens, used for both publication and event dates.
			SimpleDateFormat dateformatDDMMYYYY = new SimpleDateFormat ("dd-MM-yyyy");

			//PUBBLICAZIONE
			TextView pub = (TextView) getActivity().findViewById(R.id.pub_news);
			// Publication line is hidden when the profile code is "alt" or no publication date
			// exists; otherwise it reads as the news_pub string, a space, then the formatted date.
			if (Profile.getCodice().equalsIgnoreCase("alt") ||news.dtPubblIni==null){
				pub.setVisibility(View.GONE);
			}
			else{
				StringBuilder stringDataPub = new StringBuilder(dateformatDDMMYYYY.format(news.dtPubblIni));
				pub.setText(getString(R.string.news_pub)+" "+ stringDataPub);
				pub.setVisibility(View.VISIBLE);
			}
			
			
			//DATA
			TextView data = (TextView) getActivity().findViewById(R.id.data_news);
			// The range is shown only for events with both dates; a non-empty luogo is prefixed as
			// "luogo, start - end".
			if (news == null || news.isNews() || news.dtIni==null || news.dtFine==null){
				data.setVisibility(View.GONE);
			}
			else{
				
				StringBuilder stringDataDa = new StringBuilder(dateformatDDMMYYYY.format(news.dtIni));
			
				StringBuilder stringDataA  = new StringBuilder(dateformatDDMMYYYY.format(news.dtFine));
				

				if (!news.luogo.isEmpty()){
					data.setText(news.luogo + ", "+ stringDataDa + " - " + stringDataA);
				}
				else{
					data.setText(stringDataDa + " - " + stringDataA);
				}
				data.setVisibility(View.VISIBLE);
			}
			
			//MULTIMEDIA
			LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.allegati_news);
			
			/*** VISUALIZZO LISTA MULTIMEDIA*/
			if (news.getMultimedia() != null && news.getMultimedia().size()>0){
				// Each multimedia entry becomes a transparent button whose tag holds the full
				// entry string.
				layout.setVisibility(View.VISIBLE);
				ArrayList<Button> arraylinks = new ArrayList<Button>();
				
				final List<String> listaMult = news.getMultimedia();
				
				View.OnClickListener linkClickListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						v.getTag();
						String url = (String) v.getTag();
						
						//PArto SPLITTO, mi scarico la parte che mi interessa
						if (url.contains("|")){
							
							int num = url.indexOf("|");
							url= url.substring(0,num);
							SLog.w(url);
	
						}
						if (!url.startsWith("http://") && !url.startsWith("https://"))
						{
							url = "http://"+url;
						}
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(browserIntent);
					}
				};

				// Clears buttons left by a previously shown item, so repeated calls do not stack
				// links.
				layout.removeAllViews();
				
				for (int i= 0; i< listaMult.size(); i++){
					
					String testo = listaMult.get(i);
					
					// Label is the text after the last "/"; with no slash lastIndexOf gives -1, so
					// the whole string is used. "docs/a.pdf" shows as "a.pdf".
					String nome = testo.substring(testo.lastIndexOf("/")+1, testo.length());
					
					Button link = new Button(getActivity().getApplicationContext());
					link.setBackgroundColor(Color.TRANSPARENT);
					link.setText(nome);
					link.setTag(testo);
					link.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
					
					layout.addView(link);
					
					link.setOnClickListener(linkClickListener);
				}
			
				
			}
			else{
				layout.setVisibility(View.GONE);
			}
			
			
			// The website link shows the underlined "sito" string resource and trims and prefixes
			// the url in the same way as the multimedia links.
			if (Strings.isNotEmpty(news.url)) {
				TextView sito = (TextView) getActivity().findViewById(R.id.sito_news);
				SpannableString content = new SpannableString(getString(R.string.sito));
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				sito.setText(content);
				sito.setVisibility(View.VISIBLE);
				
				sito.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String url =news.url;

						if (url.contains("|")){
							
							int num = url.indexOf("|");
							url= url.substring(0,num);
							SLog.w(url);
	
						}
						
						if (!url.startsWith("http://") && !url.startsWith("https://"))
						{
							url = "http://"+url;
						}
						
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(browserIntent);
					}

				});
			}
			else{
				getActivity().findViewById(R.id.sito_news).setVisibility(View.GONE);
			}


			//IMMAGINI
			ImageView immagine = (ImageView) getActivity().findViewById(R.id.image_news);
			// The first image is loaded only when its url is non-empty, with tag 0 for the
			// gallery. It is made visible only when the profile's newsImage is "si"; otherwise its
			// visibility is left unchanged.
			final List<Immagine> img = news.getImmagini();		
			
			if (img != null && img.size() !=0) {
				if (Strings.isNotEmpty(img.get(0).url)) {
					immagine.setImageDrawable(SamiraDataSource.getImage(getActivity().getBaseContext(), img.get(0).url, 2));
					// l'immagine apre la galleria (il tag e' il suo indice)
					immagine.setTag(0);
					immagine.setOnClickListener(galleryClickListener);
					if(Profile.newsImage().equalsIgnoreCase("si")){
						immagine.setVisibility(View.VISIBLE);
					}
				}
				
			} else {
				immagine.setVisibility(View.GONE);
			}
			
			TextView ds = (TextView) getActivity().findViewById(R.id.descrizione_news);
			
			// With the profile's newsWebview set to "si", the description is rendered as UTF-8
			// HTML in the WebView with JavaScript off and no base URL; otherwise it is set as
			// plain text.
			if(Profile.newsWebview().equalsIgnoreCase("si")){
				ds.setVisibility(View.GONE);
				final WebView web = (WebView) getActivity().findViewById(R.id.webwiev);
				final String html = news.ds;
				final String mime = "text/html";
				final String encoding = "utf-8";
				web.getSettings().setJavaScriptEnabled(false);
				
				web.loadDataWithBaseURL(null, html, mime, encoding, null);
				
				web.setVisibility(View.VISIBLE);
			}
			else{
				ds.setText(news.ds);
			}		
		
			ImageView immagine2 = (ImageView) getActivity().findViewById(R.id.image_news2);
			
			// The second image needs at least two images and a non-empty second url; tag 1 makes
			// the gallery open on it.
			if (img != null && img.size()>1 && Strings.isNotEmpty(img.get(1).url)) {
				immagine2.setImageDrawable(SamiraDataSource.getImage(getActivity().getBaseContext(), img.get(1).url,
						2));
				immagine2.setTag(1);
				immagine2.setOnClickListener(galleryClickListener);
				immagine2.setVisibility(View.VISIBLE);
				
			} 
			else{
				immagine2.setVisibility(View.GONE);
			}
			
			// The logo bar is found through the fragment view and hidden only when the profile
			// says "no".
			if(Profile.getBarraLoghi().equalsIgnoreCase("no")){
				LinearLayout loghi = (LinearLayout) getView().findViewById(R.id.loghi);
				loghi.setVisibility(View.GONE);
			}
			
			
		}
	
		
	}

	
	
	@Override
	public void onDestroyView() {

		super.onDestroyView();
		
	}

	
	
	/**
	 * Has the signature an XML onClick handler needs. Unlike the share button listener, it always
	 * sets subject and text, even when title or url is null.
	 */
	public void doShare(View v){
		if (news != null) {
			Intent intent=new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");					
			
			String nome =getString(R.string.nomeappshare);
			nome = nome+ " "+news.titolo;
			intent.putExtra(Intent.EXTRA_SUBJECT, nome);
			
			intent.putExtra(Intent.EXTRA_TEXT, news.url);
			
			startActivity(Intent.createChooser(intent, null));
		}
	}

	public void doSito(View v){
		String url =news.url;

		if (url.contains("|")){
			
			int num = url.indexOf("|");
			url= url.substring(0,num);
			SLog.w(url);

		}
		
		if (!url.startsWith("http://") && !url.startsWith("https://"))
		{
			url = "http://"+url;
		}
		
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}

}
