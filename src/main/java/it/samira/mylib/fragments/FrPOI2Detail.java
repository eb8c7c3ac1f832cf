/*
 * Shows the full details of one point of interest inside a fragment. showPOI2Detail(uid) loads the
 * record through SamiraDataSource, clears what the previous record left behind, then fills the
 * text rows, the thumbnail gallery, the icon buttons and the nested lists. It also wires click
 * handlers that open other activities or scroll the page. The poi field is the shared state that
 * the handlers read at click time. onAttach must run before showPOI2Detail, because it builds the
 * display metrics and the gallery listener used for thumbnails, and the view from onCreateView
 * must already exist. Audio state travels by broadcasts: the speaker sends start or stop intents,
 * and AudioInfoReceiver, registered in onResume and unregistered in onDestroyView, updates the
 * speaker icon.
 */
package it.samira.mylib.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import it.samira.mylib.R;
import it.samira.mylib.activities.ADettaglioArtista;
import it.samira.mylib.activities.ADettaglioBottega;
import it.samira.mylib.activities.ADettaglioSezione;
import it.samira.mylib.activities.AFDettaglioPoi2;
import it.samira.mylib.activities.AFPOI2List;
import it.samira.mylib.activities.AMapv2;
import it.samira.mylib.adapters.BottegaAdapter;
import it.samira.mylib.adapters.SezioniAdapter;
import it.samira.mylib.bean.Bottega;
import it.samira.mylib.bean.Immagine;
import it.samira.mylib.bean.Localization;
import it.samira.mylib.bean.POI2;
import it.samira.mylib.bean.Parcheggio;
import it.samira.mylib.bean.Sezione;
import it.samira.mylib.control.Profile;
import it.samira.mylib.picGallery.PictureGalleryActivity;
import it.samira.mylib.protocol.SamiraDataSource;
import it.samira.mylib.receivers.AudioPlayerReceiver;
import it.samira.mylib.util.SLog;
import it.samira.mylib.util.Strings;
import it.samira.mylib.view.ExpandedListView;

import java.util.ArrayList;
import java.util.List;

public class FrPOI2Detail extends Fragment {
	
	/**
	 * Record currently shown. It is null before the first load or when the data source returns
	 * nothing for the requested uid.
	 */
	private POI2 poi = null;
	/**
	 * Screen metrics captured in onAttach; their density converts the dp sizes of gallery
	 * thumbnails to pixels.
	 */
	private DisplayMetrics dispMetrics = null;
	/**
	 * One listener shared by all thumbnails; each thumbnail's tag holds its index in poi.immagini.
	 */
	private View.OnClickListener galleryClickListener = null;

	/**
	 * Parking entries of the current record, read by the park icon's handler when it is clicked.
	 */
	private List<Parcheggio> listaPark = null;
	private ListView botteghe = null;
	private ListView ristoranti = null;
	private ListView sezioni = null;
	private BottegaAdapter bottegaAdapter;
	private BottegaAdapter ristorantiAdapter;
	private SezioniAdapter sezioniAdapter;
	private ArrayAdapter<String> prodottiAdapter;
	
	/**
	 * Tracks whether audReceiver is registered with the activity, so onResume registers it once
	 * and onDestroyView unregisters only what was registered.
	 */
	public Boolean audReceiverIsRegistered = false;
	public AudioInfoReceiver audReceiver = new AudioInfoReceiver();
	
	/**
	 * Which explanation, "disab" or "park", the shared testo_icone view currently shows. A second
	 * tap on the same icon hides it; a tap on the other icon replaces the text.
	 */
	String testoIconeType = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching; content is filled later by showPOI2Detail.
		return inflater.inflate(R.layout.frag_poi2detail_view, container, false);
	}
	
	/**
	 * Cleared together with the thumbnail row in bitmapGalleryCleanup.
	 */
	private final ArrayList<ImageView> galleryPics = new ArrayList<ImageView>();
	
	/**
	 * Uid of the displayed record, or -1 when none is loaded.
	 */
	public int shownPOI2uid() {
		return (poi != null ? poi.uid : -1);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Metrics come from the host activity's default display, which is available once
		// super.onAttach has run.
		dispMetrics = new DisplayMetrics();
	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dispMetrics);

	    galleryClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(FrPOI2Detail.this.poi != null) {
					Intent intent = new Intent(FrPOI2Detail.this.getActivity().getApplicationContext(), PictureGalleryActivity.class);
					ArrayList<String> urls = new ArrayList<String>();
					ArrayList<String> titles = new ArrayList<String>();
					ArrayList<String> des = new ArrayList<String>();
					// Builds three parallel lists in the order of immagini, so index i of urls,
					// titles and descriptions describes the same picture. The thumbnail tag then
					// picks the starting image; for example, tag 2 opens on the third picture.
					for(Immagine pic : FrPOI2Detail.this.poi.immagini) {
						urls.add(pic.url);	
						titles.add(pic.title);
						des.add(pic.ds);
					}
					intent.putExtra("com.example.testpictures.picsGallery.PICSLIST", urls);
					intent.putExtra("com.example.testpictures.picsGallery.CURIMG", (Integer)v.getTag());
					intent.putExtra("com.example.testpictures.picsGallery.PICSTITLE", titles);
					intent.putExtra("com.example.testpictures.picsGallery.PICSDS", des);
					FrPOI2Detail.this.startActivityForResult(intent, 255);
				}
			}	    	
	    };
	}
	
	/**
	 * Only hides the container; poi and all listeners stay as they are until the next
	 * showPOI2Detail call.
	 */
	public void hidePOI2Detail() {
		getView().findViewById(R.id.poi_container).setVisibility(View.GONE);
	}
	
	/**
	 * Makes the container visible before loading. If the record is missing, the lists and gallery
	 * are already emptied, but the text views set further down keep their previous values.
	 */
	public void showPOI2Detail(int uid) {
		
		getView().findViewById(R.id.poi_container).setVisibility(View.VISIBLE);
		
		// Inside AFDettaglioPoi2 a close button is shown; elsewhere the share button is pinned to
		// the right edge of its RelativeLayout.
		if(getActivity() instanceof AFDettaglioPoi2) {
			ImageButton close = (ImageButton) getView().findViewById(R.id.close);
			close.setVisibility(View.VISIBLE);		
		}else{	
			ImageButton share = (ImageButton) getView().findViewById(R.id.share);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) share.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			share.setLayoutParams(params);
		}
		
		((ScrollView)getView().findViewById(R.id.scroll)).scrollTo(0,0);

		ImageButton share = (ImageButton) getView().findViewById(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(FrPOI2Detail.this.poi != null) {
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					// Subject is the app's share label plus the record name, and the text is the
					// short description.
					String nome = getString(R.string.nomeappshare) + " " + FrPOI2Detail.this.poi.nome;
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT, nome);
					intent.putExtra(android.content.Intent.EXTRA_TEXT, FrPOI2Detail.this.poi.ds_breve);
					// The first image URL is attached only when the list has an image and that URL
					// is neither null nor empty.
					if(!FrPOI2Detail.this.poi.immagini.isEmpty() && FrPOI2Detail.this.poi.immagini.get(0).url!=null && !FrPOI2Detail.this.poi.immagini.get(0).url.isEmpty()) intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, FrPOI2Detail.this.poi.immagini.get(0).url);
					startActivity(Intent.createChooser(intent, null));
				}
			}
		});

		// Per-record state is reset before loading, so nothing from the previous record survives
		// into the new one.
		testoIconeType = null;
		
		// listaPark points directly at the previous record's parcheggi, so clear() empties that
		// list object itself.
		if(listaPark != null) {
			listaPark.clear();
		}
		listaPark = null;
		sezioni = (ListView) getView().findViewById(R.id.list_sezioni);
		// Adapters are detached so the old record's lists do not stay on screen while the new one
		// is built or when it is missing.
		sezioni.setAdapter(null);
		botteghe = (ListView) getView().findViewById(R.id.list_botteghe);
		botteghe.setAdapter(null);
		ristoranti = (ListView) getView().findViewById(R.id.list_ristoranti);
		ristoranti.setAdapter(null);
		
		getView().findViewById(R.id.testo_icone).setVisibility(View.GONE);

		bitmapGalleryCleanup();
		
		// An early return leaves the container visible, with the lists and gallery reset.
		poi = SamiraDataSource.getPOI2Detail(uid, getActivity().getApplicationContext());
		if(poi == null) {
			return;
		}

		// The favourite star appears only when the profile setting is "si". Its image shows the
		// current state.
		if (Profile.getPreferitiPOI2().equalsIgnoreCase("si")) {
			ImageButton stella = (ImageButton) getView().findViewById(R.id.star);
			if (poi.preferito)
				stella.setImageResource(R.drawable.star_remove);
			else
				stella.setImageResource(R.drawable.star_add);
			stella.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					// The icon is chosen from the state before the toggle; togglePreferred is
					// called in both branches.
					if (!poi.preferito) {
						stella.setImageResource(R.drawable.star_remove);
						SamiraDataSource.togglePreferred(getActivity().getApplicationContext(), poi);

					} else {
						stella.setImageResource(R.drawable.star_add);
						SamiraDataSource.togglePreferred(getActivity().getApplicationContext(), poi);
					}
					// Inside the list activity, the list is reloaded so it reflects the new
					// favourite state.
					if (getActivity() instanceof AFPOI2List)
						((AFPOI2List) getActivity()).forceListDataReload();
				}
			});
		} else
			getView().findViewById(R.id.star).setVisibility(View.GONE);

		ImageButton toMapButton = (ImageButton) getView().findViewById(R.id.toMapButtonPoi);
		toMapButton.setVisibility(View.VISIBLE);
		toMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AMapv2.class);
				// The map opens with this record preselected, identified by its uid and the POI
				// point type.
				intent.putExtra("map_automatic_point_uid_open", poi.uid);
				intent.putExtra("map_automatic_point_type_open", AMapv2.AUTOMATIC_POINT_TYPE_POI);
				startActivity(intent);
			}
		});
		
		Button artista = (Button) getView().findViewById(R.id.artista);
		// The artist button appears only when the record has an artista, and that object is passed
		// to the detail activity.
		if(poi.artista != null) {
			artista.setVisibility(View.VISIBLE);
			artista.setOnClickListener(new View.OnClickListener() {		
				public void onClick(View v) {		
					Intent intent = new Intent(getActivity(), ADettaglioArtista.class);
					intent.setType("text/plain");			
					intent.putExtra("artista", poi.artista);
					startActivity(intent);						
				}
			});
		}else{
			artista.setVisibility(View.GONE);
		}
		
		// The title is looked up in the activity's layout, not the fragment's, so the host
		// activity must contain R.id.titolo.
		TextView titolo = (TextView) getActivity().findViewById(R.id.titolo);
		titolo.setText(poi.nome);

		List<Immagine> images = poi.immagini;
		LinearLayout linGalleryLayout = (LinearLayout) getView().findViewById(R.id.lista_galleria_immagini);
		linGalleryLayout.setVisibility(View.VISIBLE);
		// Counts the thumbnails added; the running value becomes each thumbnail's tag.
		int picCount = 0;
		if(images.size()>0){
			for (Immagine pic : images) {
				ImageView prevImg = FrPOIDetail.preparaImmagine(getActivity(), pic.urlThumb);
		        // Each thumbnail is a 70dp square with 3dp side and 4dp top and bottom margins. At
		        // density 2.0 this gives 140px squares with 6px and 8px margins.
		        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
		            (int)(70 * FrPOI2Detail.this.dispMetrics.density),
		            (int)(70 * FrPOI2Detail.this.dispMetrics.density));
		        lParams.setMargins(
		            (int)(3 * FrPOI2Detail.this.dispMetrics.density),
		            (int)(4 * FrPOI2Detail.this.dispMetrics.density),
		            (int)(3 * FrPOI2Detail.this.dispMetrics.density),
		            (int)(4 * FrPOI2Detail.this.dispMetrics.density));
		        prevImg.setLayoutParams(lParams);
		        linGalleryLayout.addView(prevImg);
	        	prevImg.setTag(picCount);
	        	prevImg.setOnClickListener(FrPOI2Detail.this.galleryClickListener);
	        	picCount++;
			}
		}	
		// No images means the gallery row is hidden.
		if(picCount == 0){
			linGalleryLayout.setVisibility(View.GONE);
		}

		TextView tipo = (TextView) getView().findViewById(R.id.tipo);
		// Each optional text row is shown with its label only when its value is non-empty;
		// otherwise it is GONE, so no bare label remains.
		if(Strings.isNotEmpty(poi.utilizzo)) {
			tipo.setText(getString(R.string.tipologia) + " " + poi.utilizzo);
			tipo.setVisibility(View.VISIBLE);
		}else{
			tipo.setVisibility(View.GONE);
		}

		TextView orari = (TextView) getView().findViewById(R.id.orari);
		if(Strings.isNotEmpty(poi.orari)) {
			orari.setText(getString(R.string.orari) + " " + poi.orari);
			orari.setVisibility(View.VISIBLE);
		}else{
			orari.setVisibility(View.GONE);
		}
		
		TextView indirizzo = (TextView) getView().findViewById(R.id.indirizzo);
		// Only the locality decides visibility; the street part is printed even if empty.
		if(Strings.isNotEmpty(poi.contatto.getLocalita())) {
			indirizzo.setText(getString(R.string.indirizzo) + " " + poi.contatto.getIndirizzo() + " " + poi.contatto.getLocalita());

			indirizzo.setVisibility(View.VISIBLE);
		}else{
			indirizzo.setVisibility(View.GONE);
		}
		
		TextView telefoni = (TextView) getView().findViewById(R.id.telefono);
		if(poi.contatto.getTelefoni().size() > 0) {
			List<String> listaTel = poi.contatto.getTelefoni();
			String testo = "";
			// Numbers are joined with newlines, so ["a","b"] becomes "a\nb". Linkify then makes
			// each one a tappable phone link.
			for(int i = 0; i < listaTel.size(); i++) {
				if(!testo.isEmpty())
					testo = testo.concat("\n");
				testo = testo.concat(listaTel.get(i));			
			}
			telefoni.setText(getString(R.string.telefoni) + " " + testo);

			Linkify.addLinks(telefoni, Linkify.PHONE_NUMBERS);
			telefoni.setVisibility(View.VISIBLE);
		}else{
			telefoni.setVisibility(View.GONE);
		}
		
		TextView contatti = (TextView) getView().findViewById(R.id.contatti);
		if(Strings.isNotEmpty(poi.contatto.getEmail())) {
			contatti.setText(getString(R.string.mail) + " " + poi.contatto.getEmail());
			// Makes the address a tappable mail link.
			Linkify.addLinks(contatti, Linkify.EMAIL_ADDRESSES);
			contatti.setVisibility(View.VISIBLE);
		}else{
			contatti.setVisibility(View.GONE);
		}
		
		TextView sito = (TextView) getView().findViewById(R.id.sito);
		if(Strings.isNotEmpty(poi.contatto.getWeb())) {
			// The row shows the underlined site label, not the URL itself.
			SpannableString content = new SpannableString(getString(R.string.sito));
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			sito.setText(content);
			
			sito.setVisibility(View.VISIBLE);
			sito.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = poi.contatto.getWeb();
					if( url.contains("|") ) {
						int num = url.indexOf("|");
						url = url.substring(0, num);
						SLog.w(url);
					} 
					if(!url.startsWith("http://") && !url.startsWith("https://"))
			           url = "http://" + url;
			        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			        startActivity(browserIntent);
				}
			});
			
		}else{
			sito.setVisibility(View.GONE);
		}
		 
		// Final so the read-more listener can swap its text.
		final TextView ds = (TextView) getView().findViewById(R.id.ds_breve);
		ds.setText(poi.ds_breve);
		
		final Button leggiTutto = (Button) getView().findViewById(R.id.leggi_tutto);
		leggiTutto.setText(getResources().getText(R.string.read_more));
		// Read-more is offered only when there is a short description.
		if(!poi.ds_breve.isEmpty()) {
			leggiTutto.setVisibility(View.VISIBLE);
		
			// The button's current label decides the toggle state, so both label strings are
			// captured for comparison.
			final String readMoreString = (String)getResources().getText(R.string.read_more);
			final String readLessString = (String)getResources().getText(R.string.read_less);
			
			leggiTutto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ScrollView sv = ((ScrollView) getView().findViewById(R.id.scroll));
					int[] dsLoc = new int[2];
					//se passo da legui tutto a leggi di meno
					if (leggiTutto.getText().toString().equals(readMoreString)) {
						ds.setText(poi.ds);
						leggiTutto.setText(readLessString);
					} else {
						ds.setText(poi.ds_breve);
						leggiTutto.setText(readMoreString);
					}
					
				    // Puts the description just below the activity's top bar. The target is the
				    // current scroll, minus the top bar height, plus the description's screen y
				    // less the scroll view's top. Example: scroll 300, bar 50, offset 120 gives
				    // scrollTo(0, 370).
				    getView().findViewById(R.id.ds_breve).getLocationOnScreen(dsLoc);
				    dsLoc[1] -= sv.getTop();
				    sv.scrollTo(0, sv.getScrollY()-getActivity().findViewById(R.id.top).getHeight()+dsLoc[1]);
				}
			});
		}else{
			leggiTutto.setVisibility(View.GONE);
		}
		
		ImageView bookshop = (ImageView) getView().findViewById(R.id.bookshop);
		// The bookshop icon appears only when there are botteghe; its click uses the same scroll
		// formula to jump to that section.
		if(poi.botteghe.size()>0){
			bookshop.setVisibility(View.VISIBLE);
		
			bookshop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ScrollView sv = ((ScrollView) getView().findViewById(R.id.scroll));
			    	int[] botLoc = new int[2];
			        getView().findViewById(R.id.botteghe).getLocationOnScreen(botLoc);
			        botLoc[1] -= sv.getTop();
			        sv.scrollTo(0, sv.getScrollY()-getActivity().findViewById(R.id.top).getHeight()+botLoc[1]);
				}
			});
		}else{
			bookshop.setVisibility(View.GONE);
		}
		
		ImageView disab = (ImageView) getView().findViewById(R.id.disab);
		// The accessibility icon appears only when accesso text exists; its click toggles that
		// text in the shared box.
		if(!Strings.isEmpty(poi.accesso)){
			disab.setVisibility(View.VISIBLE);
		
			disab.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		    		TextView testoIcone = (TextView) getView().findViewById(R.id.testo_icone);
		    		if(testoIcone.getVisibility() == View.VISIBLE && 
		    				testoIconeType.equalsIgnoreCase("disab")) {
		    			testoIcone.setVisibility(View.GONE);
		    		} else {
		    			if(Strings.isNotEmpty(poi.accesso))
		    				testoIcone.setText(poi.accesso);
		    			else
		    				testoIcone.setText(R.string.manca_testo_disab);
		    			testoIcone.setVisibility(View.VISIBLE);
		    			testoIconeType = "disab";
		    		}
		    	}
			});
		}else{
			disab.setVisibility(View.GONE);
		}
		
		ImageView park = (ImageView) getView().findViewById(R.id.park);
		// Keeps the record's own list for the park handler and for clearing on the next load.
		listaPark = poi.parcheggi;
		if(listaPark != null && !listaPark.isEmpty()){
			park.setVisibility(View.VISIBLE);

			park.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		    		TextView testoIcone = (TextView) getView().findViewById(R.id.testo_icone);
		    		if(testoIcone.getVisibility() == View.VISIBLE && 
		    				testoIconeType.equalsIgnoreCase("park")) {
		    			testoIcone.setVisibility(View.GONE);
		    		} else {
		    			// Only the first entry's name decides between the built text and the
		    			// fallback string. Entries are separated by a blank line, and a non-empty
		    			// note follows its name on the next line. For example, A with note n and B
		    			// without a note give "A\nn\n\nB".
		    			if(Strings.isNotEmpty(listaPark.get(0).getNome())) {
		    				String notaPark = "";
		    				boolean firstElement = true;
		    				for(int j = 0; j < listaPark.size(); j++) {
			    				if(!firstElement) 
			    					notaPark = notaPark.concat("\n\n");
			    				notaPark = notaPark.concat(listaPark.get(j).getNome());
			    				firstElement = false;
			    				if(!Strings.isEmpty(listaPark.get(j).getNota())) {
			    					notaPark = notaPark.concat("\n");
			    					notaPark = notaPark.concat(listaPark.get(j).getNota());
			    				}
		    				}
			    			testoIcone.setText(notaPark);
			    		} else
			    			testoIcone.setText(R.string.manca_testo_park);

			    		testoIcone.setVisibility(View.VISIBLE);
		    			testoIconeType = "park";
		    		}
		    	}
			});
		}else{
			park.setVisibility(View.GONE);
		}
		
		ImageView restaurant = (ImageView) getView().findViewById(R.id.restaurant);
		// The restaurant icon scrolls to the ristoranti section with the same formula as the other
		// icons.
		if(!poi.ristoranti.isEmpty()){
			restaurant.setVisibility(View.VISIBLE);
		
			restaurant.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ScrollView sv = ((ScrollView) getView().findViewById(R.id.scroll));
			    	int[] ristLoc = new int[2];
			        getView().findViewById(R.id.ristoranti).getLocationOnScreen(ristLoc);
			        ristLoc[1] -= sv.getTop();
			        sv.scrollTo(0, sv.getScrollY()-getActivity().findViewById(R.id.top).getHeight()+ristLoc[1]);
				}
			});
		}else{
			restaurant.setVisibility(View.GONE);
		}
		
		// Shows the stop icon while something is playing, or the speaker icon when this record has
		// audio. Visibility is only changed in the playing case.
		ImageView speaker = (ImageView) getView().findViewById(R.id.speaker);
		if (!AudioPlayerReceiver.isAudioPlaying()){
			if(poi.audio != null && poi.audio.length() > 0){
				speaker.setImageResource(R.drawable.tool_speaker);
			}
		}else{
			speaker.setVisibility(View.VISIBLE);
			speaker.setImageResource(R.drawable.tool_speaker_stop);
		}
		
		// If playback is running, a stop control broadcast is sent; otherwise a start broadcast
		// carries this record's audio URL. The icon changes later, when AudioInfoReceiver receives
		// the resulting status.
		speaker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
				if (AudioPlayerReceiver.isAudioPlaying()){
					Intent audioCommand = new Intent("it.samira.mylib.receivers.AudioPlayerReceiver_CONTROL");
					audioCommand.putExtra("AUDIOPLAYER_CONTROL_EXTRA", AudioPlayerReceiver.AUDIOPLAYER_CONTROL_EXTRA_STOP);
					getActivity().sendBroadcast(audioCommand);		
				}else{
					Intent audioCommand = new Intent("it.samira.mylib.receivers.AudioPlayerReceiver_START");
					audioCommand.putExtra("AUDIOPLAYER_START_EXTRA_URL", poi.audio);
					getActivity().sendBroadcast(audioCommand);		
				}
			}
		});
		
		View titoloListe = getView().findViewById(R.id.liste);
		titoloListe.setVisibility(View.GONE);
		
		// Each list section is first hidden and then shown only if its data is non-empty; the same
		// pattern repeats for botteghe, ristoranti and prodotti.
		RelativeLayout sezioniLayout = (RelativeLayout) getView().findViewById(R.id.sezioni);
		sezioniLayout.setVisibility(View.GONE);
		sezioni.setFadingEdgeLength(0);
		List<Sezione> listaSezioni = poi.sezioni;
		if(!listaSezioni.isEmpty()){
			sezioniLayout.setVisibility(View.VISIBLE);
			TextView testoSezioni = (TextView) getView().findViewById(R.id.testo_sezioni);
			testoSezioni.setVisibility(View.VISIBLE);
			// The raw cast requires the record's list to be an ArrayList at run time.
			sezioniAdapter = new SezioniAdapter(getActivity(), R.layout.sezione_item, (ArrayList)listaSezioni);
			sezioni.setAdapter(sezioniAdapter);
			// Sizes the list from its children so it expands inside the scroll view rather than
			// scrolling on its own.
			ExpandedListView.setListViewHeightBasedOnChildren(sezioni, sezioni.getWidth());
			sezioni.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Adapter adapter = sezioni.getAdapter();
					
					// The item is read back from the adapter at the tapped position.
					Sezione sez = (Sezione) adapter.getItem(position);
					if (sez != null) {
						Intent intent = new Intent(getActivity(), ADettaglioSezione.class);
						intent.putExtra("sezione", sez);
						startActivity(intent);
					}					
				}
			});
		}
		
		RelativeLayout bottegheLayout = (RelativeLayout) getView().findViewById(R.id.botteghe);
		bottegheLayout.setVisibility(View.GONE);
		botteghe.setFadingEdgeLength(0);
		List<Bottega> listaBotteghe = poi.botteghe;
		if(!listaBotteghe.isEmpty()){
			bottegheLayout.setVisibility(View.VISIBLE);
			bottegaAdapter = new BottegaAdapter(getActivity(), R.layout.bottega_item, (ArrayList)listaBotteghe);
			botteghe.setAdapter(bottegaAdapter);
			ExpandedListView.setListViewHeightBasedOnChildren(botteghe, botteghe.getWidth());
			botteghe.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Adapter adapter = botteghe.getAdapter();
					
					Bottega bot = (Bottega) adapter.getItem(position);
					if(bot != null) {
						Intent intent = new Intent(getActivity(), ADettaglioBottega.class);
						intent.putExtra("bottega", bot);
						// Map extras are added only when the shop's contact has a location; they
						// are a Localization with name, street and coordinates, plus the list
						// position.
						Location l = bot.getContatto().getLocation();
						if (l != null) {
							Localization atl = new Localization();
							atl.nome = bot.getNome();
							atl.via = bot.getContatto().getIndirizzo();
							atl.latitude = l.getLatitude();
							atl.longitude = l.getLongitude();
							intent.putExtra("atl", atl);
							intent.putExtra("position", position);
						}
						startActivity(intent);
					}					
				}
			});
		}
		
		RelativeLayout ristorantiLayout = (RelativeLayout) getView().findViewById(R.id.ristoranti);
		ristorantiLayout.setVisibility(View.GONE);
		ristoranti = (ListView) getView().findViewById(R.id.list_ristoranti);
		ristoranti.setFadingEdgeLength(0);
		List<Bottega> listaRistoranti = poi.ristoranti;
		if(!listaRistoranti.isEmpty()){
			ristorantiLayout.setVisibility(View.VISIBLE);
			ristorantiAdapter = new BottegaAdapter(getActivity(), R.layout.bottega_item, (ArrayList)listaRistoranti);
			ristoranti.setAdapter(ristorantiAdapter);
			ExpandedListView.setListViewHeightBasedOnChildren(ristoranti, ristoranti.getWidth());
			ristoranti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Adapter adapter = ristoranti.getAdapter();
					Bottega rist = (Bottega) adapter.getItem(position);
					if (rist != null) {
						Intent intent = new Intent(getActivity(), ADettaglioBottega.class);
						intent.putExtra("bottega", rist);
						intent.putExtra("position", position);
						startActivity(intent);
					}
				}
			});
		}
		
		RelativeLayout prodottiLayout = (RelativeLayout) getView().findViewById(R.id.prodotti);
		prodottiLayout.setVisibility(View.GONE);
		ListView prodotti = (ListView) getView().findViewById(R.id.list_prodotti);
		prodotti.setFadingEdgeLength(0);
		if(poi.prodotti != null && !poi.prodotti.isEmpty()){
			prodottiLayout.setVisibility(View.VISIBLE);
			List<String> listaProdotti = poi.prodotti;
			// isEnabled returns false for every row, so products are display-only and cannot be
			// tapped.
			prodottiAdapter = new ArrayAdapter<String>(getActivity(), R.layout.prodotti_item, (ArrayList)listaProdotti) {			
				@Override
				public boolean isEnabled(int position) { return (false); }
			};			
			prodotti.setAdapter(prodottiAdapter);
			ExpandedListView.setListViewHeightBasedOnChildren(prodotti, prodotti.getWidth());
		}
		
		// The logo bar is hidden when the profile setting is "no".
		if(Profile.getBarraLoghi().equalsIgnoreCase("no")) {
			LinearLayout loghi = (LinearLayout) getView().findViewById(R.id.loghi);
			loghi.setVisibility(View.GONE);
		}
		
		// A final speaker refresh after the whole record is built.
		updatePlayerStatus();
	}
	
	/**
	 * Same icon rule as in showPOI2Detail, but poi is checked for null, so it can run before any
	 * record has loaded.
	 */
	public void updatePlayerStatus() {
		ImageView speaker = (ImageView) getView().findViewById(R.id.speaker);
		if (!AudioPlayerReceiver.isAudioPlaying()){
			if(poi != null && poi.audio != null && poi.audio.length() > 0){
				speaker.setImageResource(R.drawable.tool_speaker);
			}
		}else{
			speaker.setVisibility(View.VISIBLE);
			speaker.setImageResource(R.drawable.tool_speaker_stop);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the gallery thumbnails and unregisters the audio receiver from the activity.
		// Resetting the flag lets onResume register it again.
		bitmapGalleryCleanup();
		if (audReceiverIsRegistered) {
			getActivity().unregisterReceiver(audReceiver);
			audReceiverIsRegistered=false;
		}
	}
	
    /**
     * Empties the thumbnail row and hides it; showPOI2Detail shows the row again only when it adds
     * images.
     */
    private void bitmapGalleryCleanup() {
    	if(galleryPics != null) {
    		LinearLayout linGalleryLayout = (LinearLayout) getView().findViewById(R.id.lista_galleria_immagini);
    		linGalleryLayout.removeAllViews();
    		linGalleryLayout.setVisibility(View.GONE);
    		galleryPics.clear();
    	}
    }
	
	/**
	 * Differs from the share button: the subject is the short description and the text is the web
	 * address.
	 */
	public void doShare(View v) {
		if (poi != null) {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, poi.ds_breve);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, poi.contatto.getWeb());
			startActivity(Intent.createChooser(intent, null));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		ImageView speaker = (ImageView) getView().findViewById(R.id.speaker);
			
		// The speaker is made visible only when the record has audio, and its icon follows whether
		// playback is running.
		if (poi != null && poi.audio != null && poi.audio.length() > 0 ){
			speaker.setVisibility(View.VISIBLE);
				if (!AudioPlayerReceiver.isAudioPlaying()){
					speaker.setImageResource(R.drawable.tool_speaker);
			}else{
					speaker.setImageResource(R.drawable.tool_speaker_stop);
		    }
		}
		// Registered at most once, guarded by the flag, and filtered to the player's INFO action.
		if (audReceiverIsRegistered == false ) {
			getActivity().registerReceiver(audReceiver, new IntentFilter("it.samira.mylib.receivers.AudioPlayerReceiver_INFO"));                   
			audReceiverIsRegistered=true;
		}
	}
	
	/**
	 * Turns player INFO broadcasts into speaker icons. A missing status extra counts as stopped,
	 * paused and stopped both show the play icon, and any other value leaves the icon unchanged.
	 */
	private class AudioInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("it.samira.mylib.receivers.AudioPlayerReceiver_INFO") && intent.getExtras() != null){
				int infoStatus = intent.getIntExtra("AUDIOPLAYER_INFO_EXTRA", AudioPlayerReceiver.AUDIOPLAYER_INFO_EXTRA_STOPPED);
				ImageView speaker = (ImageView) getView().findViewById(R.id.speaker);
				switch(infoStatus) {
				case AudioPlayerReceiver.AUDIOPLAYER_INFO_EXTRA_STARTED:
					speaker.setImageResource(R.drawable.tool_speaker_stop);
					break;
				case AudioPlayerReceiver.AUDIOPLAYER_INFO_EXTRA_PAUSED:
				case AudioPlayerReceiver.AUDIOPLAYER_INFO_EXTRA_STOPPED:
					speaker.setImageResource(R.drawable.tool_speaker);
					break;
				}
			}
		}
	}

	
}
