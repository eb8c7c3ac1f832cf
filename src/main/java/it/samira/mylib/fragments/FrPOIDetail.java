/*
 * Shows the detail page of one point of interest inside a fragment. showPOIDetail(int) loads the
 * record through SamiraDataSource, then fills, shows or hides each widget of the inflated layout
 * according to the record's fields and the Profile flags. Each call first resets the per-POI state
 * (the adapters of the list views, the parking list, the icon-text mode and the thumbnail strip),
 * so one fragment instance can be reused for another uid. Click handlers read the poi field when
 * they fire, so they act on the POI loaded last. The speaker icon follows the audio player through
 * a static query on AudioPlayerReceiver and through a broadcast receiver registered in onResume
 * and unregistered in onDestroyView.
 */
package it.samira.mylib.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.Drawable;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Picasso.LoadedFrom;
import com.squareup.picasso.Target;

import it.samira.mylib.R;
import it.samira.mylib.activities.ADettaglioArtista;
import it.samira.mylib.activities.ADettaglioBottega;
import it.samira.mylib.activities.ADettaglioSezione;
import it.samira.mylib.activities.AFDettaglioNews;
import it.samira.mylib.activities.AFDettaglioPoi;
import it.samira.mylib.activities.AFNewsList;
import it.samira.mylib.activities.AFPOIList;
import it.samira.mylib.activities.AGiocoDomande;
import it.samira.mylib.activities.AMapv2;
import it.samira.mylib.activities.AMapv2pref;
import it.samira.mylib.activities.APrefs;
import it.samira.mylib.adapters.BottegaAdapter;
import it.samira.mylib.adapters.FilmatiAdapter;
import it.samira.mylib.adapters.LinkAdapter;
import it.samira.mylib.adapters.PoinewsAdapter;
import it.samira.mylib.adapters.SezioniAdapter;
import it.samira.mylib.bean.Bottega;
import it.samira.mylib.bean.Evento;
import it.samira.mylib.bean.Filmati;
import it.samira.mylib.bean.Immagine;
import it.samira.mylib.bean.Link;
import it.samira.mylib.bean.Localization;
import it.samira.mylib.bean.POI;
import it.samira.mylib.bean.Parcheggio;
import it.samira.mylib.bean.Pianta;
import it.samira.mylib.bean.Sezione;
import it.samira.mylib.control.Profile;
import it.samira.mylib.picGallery.PictureGalleryActivity;
import it.samira.mylib.protocol.ImageHandler;
import it.samira.mylib.protocol.ListHelper;
import it.samira.mylib.protocol.SamiraDataSource;
import it.samira.mylib.receivers.AudioPlayerReceiver;
import it.samira.mylib.util.SLog;
import it.samira.mylib.util.Strings;
import it.samira.mylib.view.ExpandedListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides the inflated layout, the only state the screen depends on is the current poi;
 * shownPOIuid lets a host activity ask which record is on screen.
 */
public class FrPOIDetail extends Fragment{
	
	/**
	 * POI currently displayed. It is null before the first load, and also when getPOIDetail
	 * returns nothing for a uid. Listeners created in showPOIDetail dereference it at click time.
	 */
	private POI poi = null;
	/**
	 * Filled in onAttach. Its density turns the dp sizes of gallery thumbnails into pixels, so
	 * onAttach must have run before showPOIDetail(int) builds the strip.
	 */
	private DisplayMetrics dispMetrics = null;
	/**
	 * One listener shared by every thumbnail. The clicked view's Integer tag is the index of that
	 * picture among the non-icon images, and it becomes the gallery's starting image.
	 */
	private OnClickListener galleryClickListener = null;
	/**
	 * The current poi's parking list. The park icon's handler reads it when tapped, and the next
	 * showPOIDetail(int) replaces it.
	 */
	private List<Parcheggio> listaPark = null;

	/**
	 * Adapters are created anew in showPOIDetail(int) only for non-empty lists. Setting null
	 * adapters on the list views at the start of each load stops the rows of a previous POI from
	 * showing.
	 */
	private BottegaAdapter bottegaAdapter;
	private LinkAdapter linkAdapter;
	private FilmatiAdapter filmatiAdapter;
	private SezioniAdapter sezioniAdapter;
	private BottegaAdapter ristorantiAdapter;
	
	private ArrayAdapter<String> prodottiAdapter;
	
	private PoinewsAdapter poinewsAdapter;
	
	/**
	 * These are looked up again at every load. They are kept as fields because the item click
	 * handlers ask them for the adapter and the clicked item.
	 */
	private ListView botteghe = null;
	private ListView link = null;
	private ListView filmati = null;
	private ListView ristoranti = null;
	private ListView sezioni = null;

	/**
	 * True from the registration in onResume until the unregistration in onDestroyView. It keeps
	 * the receiver from being registered twice, and from being unregistered when it was never
	 * registered.
	 */
	public Boolean audReceiverIsRegistered=false;
	/**
	 * Created with the fragment and reused across resumes. It only changes the speaker icon's
	 * image.
	 */
	public AudioInfoReceiver audReceiver=new AudioInfoReceiver();

	/**
	 * Records which icon last filled the shared testo_icone text, "disab" or "park". A second tap
	 * on the same icon hides the text, and a tap on the other icon replaces its content. It is
	 * reset to null on every load, together with hiding the text, so the null value is never
	 * compared while the text is visible.
	 */
	String testoIconeType = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.frag_poidetail_view, container, false);
	}
	/**
	 * Returns -1 while no record is loaded, which a caller can compare with a uid it wants to
	 * show.
	 */
	public int shownPOIuid() {
		return poi!=null?poi.uid:-1;
	}

	@Override
	public void onAttach (Activity activity) {
		super.onAttach(activity);
		// The default display's metrics are read once at attach time. Later changes to the display
		// are not reflected until the fragment attaches again.
		dispMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dispMetrics);
		// The listener is built here rather than per load because it reads poi only when clicked,
		// so one instance serves every POI.
		galleryClickListener = new OnClickListener() {
			public void onClick(View v) {			 
				if (poi != null) {
					Intent intent=new Intent(getActivity().getApplicationContext(),PictureGalleryActivity.class);
					ArrayList<String> urls=new ArrayList<String>();
					ArrayList<String> titles=new ArrayList<String>();
					ArrayList<String> des=new ArrayList<String>();
					for(Immagine pic : poi.immagini){
						// The "ICONA" filter, compared ignoring case, matches the thumbnail loop
						// in showPOIDetail(int), so tag indexes line up with this list. For images
						// [A, ICONA, B], the thumbnails are tagged 0 and 1 and urls is [A, B], so
						// tapping the second thumbnail opens B.
						if(!pic.ds.equalsIgnoreCase("ICONA")){
							urls.add(pic.url);
							titles.add(pic.title);
							des.add(pic.ds);
						}
					}
					intent.putExtra("com.example.testpictures.picsGallery.PICSLIST", urls);
					// The tag is always set as an Integer by showPOIDetail(int) before this
					// listener is attached, so the cast holds for views built there.
					intent.putExtra("com.example.testpictures.picsGallery.CURIMG",(Integer) v.getTag());
					intent.putExtra("com.example.testpictures.picsGallery.PICSTITLE", titles);
					intent.putExtra("com.example.testpictures.picsGallery.PICSDS", des);
					startActivityForResult(intent,255);
				}
			}
		};
	}

	/**
	 * Only the content container is hidden; the sfondopoi background is left as it was.
	 */
	public void hidePOIDetail() {
		getView().findViewById(R.id.poi_container).setVisibility(View.GONE);
	}
	
	/**
	 * Returns an ImageView at once while Picasso fills it asynchronously. It prefers a file
	 * already stored for the url and falls back to the network.
	 */
	public static ImageView preparaImmagine(final Activity activity, final String url)
	{
		ImageView prevImg = new ImageView(activity.getBaseContext());

		// getImagePath may return null, for example when nothing is stored for this url; the null
		// check then sends the load to the remote branch.
		String pathLocale = SamiraDataSource.getImagePath(activity,url);
		File imFile;
		// The assignment inside the condition creates the File only when a path exists, and the
		// file must also be present on disk to be used.
		if(pathLocale!=null && ((imFile = new File(pathLocale)).exists())) {
			Picasso.with(activity).
			load(imFile).
			into(prevImg);
		}
		else {
			// This first request puts the remote image straight into the view, so the thumbnail
			// appears without waiting for the local copy.
			Picasso.with(activity).
			load(url).
			into(prevImg);
			// second load keeps a local JPEG copy of the remote image
			Picasso.with(activity).
			load(url).
			into(new Target() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, LoadedFrom from) {
					// The JPEG is written to the path that ImageHandler.saveImage returns for this
					// url under "poi". The next preparaImmagine call for the same url looks that
					// path up through getImagePath.
					String percorso = ImageHandler.saveImage(activity, url, "poi");
					File file = new File(percorso);
					try {
						// createNewFile does nothing when the file already exists, and the
						// FileOutputStream that follows truncates it, so a stored copy is
						// overwritten rather than appended to.
						file.createNewFile();
						FileOutputStream ostream = new FileOutputStream(file);
						// Quality 75 on a 0 to 100 scale trades size for fidelity. The stored copy
						// is a recompressed JPEG and not the original bytes.
						bitmap.compress(CompressFormat.JPEG, 75, ostream);
						ostream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onBitmapFailed(Drawable errorDrawable) {
				}

				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {		
				}
			});
		}

		// CENTER_CROP fills the square thumbnail bounds without distortion and trims whatever
		// overflows.
		prevImg.setScaleType(ScaleType.CENTER_CROP);
		return prevImg;
	}

	
	/**
	 * The no-argument form shows the empty state: the detail container is hidden and the sfondopoi
	 * background is shown, the reverse of showPOIDetail(int).
	 */
	public void showPOIDetail() {
		getView().findViewById(R.id.poi_container).setVisibility(View.GONE);
		getView().findViewById(R.id.sfondopoi).setVisibility(View.VISIBLE);
	}
	/**
	 * Loads the POI with this uid and rebuilds every section of the page. It needs the fragment's
	 * view to exist and dispMetrics to have been filled by onAttach.
	 */
	public void showPOIDetail(int uid) {
		getView().findViewById(R.id.poi_container).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.sfondopoi).setVisibility(View.GONE);
		
		// Inside AFDettaglioPoi the close button is shown. In any other host the share button is
		// pinned to the parent's right edge instead.
		if(getActivity() instanceof AFDettaglioPoi) {
			ImageButton close = (ImageButton) getView().findViewById(R.id.close);
			close.setVisibility(View.VISIBLE);
		}else {
			ImageButton share = (ImageButton) getView().findViewById(R.id.share);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) share.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			share.setLayoutParams(params);
		}
		
		((ScrollView) getView().findViewById(R.id.scroll)).scrollTo(0, 0);
		
		// The share text takes the first available value, in this order: the web address, the
		// first image's url, the short description, the full description. For a POI with an empty
		// web field and two images, EXTRA_TEXT is the first image's url. When none applies, only
		// the subject is sent.
		ImageButton share = (ImageButton) getView().findViewById(R.id.share);
		share.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(poi != null) {
		    		Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					
					String nome = getString(R.string.nomeappshare) + " " + poi.nome;
					intent.putExtra(Intent.EXTRA_SUBJECT,nome);
					
					if(poi.contatto!= null && !poi.contatto.getWeb().isEmpty()) {
						intent.putExtra(Intent.EXTRA_TEXT, poi.contatto.getWeb());
					}
					else
						if(poi.immagini != null && !poi.immagini.isEmpty() && poi.immagini.get(0)!= null) {
						intent.putExtra(Intent.EXTRA_TEXT, poi.immagini.get(0).url);
						}
						else
							if(poi.ds_breve != null && !poi.ds_breve.isEmpty()) {
							intent.putExtra(Intent.EXTRA_TEXT, poi.ds_breve); 
							}
							else
								if(poi.ds != null && !poi.ds.isEmpty()) {
								intent.putExtra(Intent.EXTRA_TEXT, poi.ds); 
								}
					// A chooser with a null title lets the user pick the target app each time,
					// using the platform's default chooser title.
					startActivity(Intent.createChooser(intent, null));
				}
			}
		});
		
		// Per-POI state is reset before loading, so nothing from the previous record leaks into
		// the new page when its lists or icons are empty.
		testoIconeType = null;
		// listaPark holds the same list object as the previous poi's parcheggi, so clear() empties
		// that record's list in place before the reference is dropped.
		if(this.listaPark!=null)
			this.listaPark.clear();
		listaPark = null;
		
		// Null adapters clear the rows of the previous POI. Sections whose lists turn out empty
		// for the new POI are also hidden further down.
		filmati = (ListView)getView().findViewById(R.id.list_filmati);
		filmati.setAdapter(null);
		
		link = (ListView)getView().findViewById(R.id.list_link);
		link.setAdapter(null);
		
		sezioni = (ListView)getView().findViewById(R.id.list_sezioni);
		sezioni.setAdapter(null);
		
		botteghe = (ListView)getView().findViewById(R.id.list_botteghe);
		botteghe.setAdapter(null);
		
		ristoranti = (ListView)getView().findViewById(R.id.list_ristoranti);
		ristoranti.setAdapter(null);

		// The icon text panel starts hidden, which matches testoIconeType being reset to null
		// above.
		getView().findViewById(R.id.testo_icone).setVisibility(View.GONE);
		
		// Removes the previous POI's thumbnails before new ones are added, otherwise the strip
		// would accumulate images across loads.
		bitmapGalleryCleanup();

		// When no record is found poi becomes null and everything below is skipped. The widgets
		// then keep whatever this call and earlier calls set.
		poi = SamiraDataSource.getPOIDetail(uid,getActivity().getApplicationContext());
		if (poi != null) {
			final ImageButton stella = (ImageButton) getView().findViewById(R.id.star);
			// The favourite star appears only when the profile's preferitiPOI setting is "si" and
			// the expandable menu opening is not disabled; otherwise it is hidden.
			if (Profile.getPreferitiPOI().equalsIgnoreCase("si") && !Profile.getDisabilitaAperturaMenuEspandibile()) {
				if (poi.preferito)
					stella.setImageResource(R.drawable.star_remove);					
				else
					stella.setImageResource(R.drawable.star_add);
				stella.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The icon is set to the state the POI is in after the toggle. Both
						// branches make the same togglePreferred call; they differ only in the
						// drawable.
						if (!poi.preferito) {
							stella.setImageResource(R.drawable.star_remove);
							SamiraDataSource.togglePreferred(getActivity().getApplicationContext(), poi);
							
						} else {
							stella.setImageResource(R.drawable.star_add);
							SamiraDataSource.togglePreferred(getActivity().getApplicationContext(), poi);
						}
						// When the host is the POI list activity, its data is reloaded so the list
						// reflects the new favourite state straight away.
						if(getActivity() instanceof AFPOIList)
							((AFPOIList) getActivity()).forceListDataReload();
					}
				});
			} else stella.setVisibility(View.GONE);


			ImageButton toMapButton=(ImageButton)getView().findViewById(R.id.toMapButtonPoi);

			// The map button needs a location in the contact. A POI without contact data, or with
			// contact data but no location, hides the button.
			if(poi.contatto!=null && poi.contatto.getLocation()!=null){
				toMapButton.setVisibility(View.VISIBLE);
				toMapButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The SHOW_PREFER preference defaults to 0. Only a favourite POI with the
						// value 1 opens the favourites map; for example, a favourite POI with the
						// value 0 opens the general AMapv2. Both maps get the uid and the POI type
						// so they can open this point.
						SharedPreferences settings = getActivity().getSharedPreferences(APrefs.SHOW_PREFER, 0);
						int valore = settings.getInt(APrefs.SHOW_PREFER, 0);

						if(	poi.preferito && valore==1) {
							Intent intent = new Intent(getActivity(), AMapv2pref.class);
							intent.putExtra("map_automatic_point_uid_open", poi.uid);
							intent.putExtra("map_automatic_point_type_open", AMapv2pref.AUTOMATIC_POINT_TYPE_POI);
							startActivity(intent);
						}else {
							Intent intent = new Intent(getActivity(), AMapv2.class);
							intent.putExtra("map_automatic_point_uid_open", poi.uid);
							intent.putExtra("map_automatic_point_type_open", AMapv2.AUTOMATIC_POINT_TYPE_POI);
							startActivity(intent);
						}
					}
				});
			}
			else
				toMapButton.setVisibility(View.GONE);
			
			// The artist button is shown only when the record carries an artista object, which is
			// passed whole as an extra to ADettaglioArtista.
			final Button artista = (Button) getView().findViewById(R.id.artista);
			if(poi.artista != null) {
				artista.setVisibility(View.VISIBLE);
				artista.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), ADettaglioArtista.class);
						intent.setType("text/plain"); 
						intent.putExtra("artista", poi.artista);
						startActivity(intent);
					}
				});
			}
			else artista.setVisibility(View.GONE);
			
			// getActivity().findViewById searches the whole activity hierarchy, which includes
			// this fragment's view once it is attached. It returns the first view with this id
			// anywhere in the activity.
			ImageView imm_extra = (ImageView) getActivity().findViewById(R.id.imm_extra);

			// The type is matched in two language forms, ignoring case, so either localisation of
			// the data shows the extra badge.
			if(poi.tipologia.equalsIgnoreCase("Monumenti Unesco") || poi.tipologia.equalsIgnoreCase("Unesco Monuments")) {
				imm_extra.setVisibility(View.VISIBLE);
				imm_extra.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The positive button only dismisses the dialog. The negative button opens
						// a fixed web page in the browser.
						AlertDialog.Builder miaAlert = new AlertDialog.Builder(getActivity());
			    		miaAlert.setTitle(R.string.unesco_titolo)
			    				.setIcon(R.drawable.imm_extra)
			    				.setMessage(R.string.unesco_corpo)
			    				.setPositiveButton(R.string.unesco_ok, new DialogInterface.OnClickListener() {
						            public void onClick(DialogInterface dialog, int id) {}
			    				}).setNegativeButton(R.string.unesco_vaisito, new DialogInterface.OnClickListener() {
			    					public void onClick(DialogInterface dialog, int id) {
			    						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://scoprirete.bibliotecheromagna.it/SebinaOpac/.do?idBib0=421221243552"));
			    						startActivity(browserIntent);
			    					}
			    				});
			    		AlertDialog alert = miaAlert.create();
						alert.show();
					}
				});
			}
			else imm_extra.setVisibility(View.GONE);
				
			TextView titolo = (TextView) getActivity().findViewById(R.id.titolo);
			titolo.setText(poi.nome);
			
			
			// Thumbnails are added for every image except those marked "ICONA", and picCount
			// counts only the ones added.
			List<Immagine> images = poi.immagini;
			final LinearLayout linGalleryLayout = (LinearLayout)getView().findViewById(R.id.lista_galleria_immagini);
			linGalleryLayout.setVisibility(View.VISIBLE);
			int picCount = 0;
			if (images.size() > 0) {
				for (Immagine pic : images){
					
					if(!pic.ds.equalsIgnoreCase("ICONA")){
						ImageView prevImg = preparaImmagine(getActivity(),pic.urlThumb);
						// Sizes are given in dp and scaled by density. With a density of 2.0 each
						// thumbnail is a 140 px square with 6 px left and right margins and 8 px
						// top and bottom margins.
						LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams((int)(70*dispMetrics.density), (int)(70*dispMetrics.density));
						lParams.setMargins((int)(3*dispMetrics.density), (int)(4*dispMetrics.density), (int)(3*dispMetrics.density), (int)(4*dispMetrics.density));
						prevImg.setLayoutParams(lParams);
						linGalleryLayout.addView(prevImg);
						// The tag is the running index among the non-icon images. It is read back
						// by galleryClickListener as the gallery's starting image.
						prevImg.setTag(picCount);
						prevImg.setOnClickListener(galleryClickListener);
						picCount++;
					}
				}
				
			}
			// A POI whose images are all icons, or which has none, leaves the strip hidden even
			// though it was made visible above.
			if (picCount == 0) linGalleryLayout.setVisibility(View.GONE);
			
			Button galleria = (Button) getActivity().findViewById(R.id.galleria);
			// The gallery button needs the profile flag and at least one image. It opens the same
			// filtered list as the thumbnails, starting at index 0.
			if (Profile.getPulsanteGalleria() && poi.immagini!=null && !poi.immagini.isEmpty()) {
				galleria.setVisibility(View.VISIBLE);
				galleria.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {			 
						Intent intent=new Intent(getActivity().getApplicationContext(),PictureGalleryActivity.class);
						ArrayList<String> urls=new ArrayList<String>();
						ArrayList<String> titles=new ArrayList<String>();
						ArrayList<String> des=new ArrayList<String>();
						for(Immagine pic : poi.immagini){
							if(!pic.ds.equalsIgnoreCase("ICONA")){
								urls.add(pic.url);
								titles.add(pic.title);
								des.add(pic.ds);
							}
						}
						intent.putExtra("com.example.testpictures.picsGallery.PICSLIST", urls);
						intent.putExtra("com.example.testpictures.picsGallery.CURIMG", 0);
						intent.putExtra("com.example.testpictures.picsGallery.PICSTITLE", titles);
						intent.putExtra("com.example.testpictures.picsGallery.PICSDS", des);
						startActivityForResult(intent,255);
					}
				});
			} else
				galleria.setVisibility(View.GONE);
			
			// Floor plans are opened in the same picture gallery with the same "ICONA" filter, but
			// they are read from poi.piante rather than from the images.
			Button pianta = (Button) getActivity().findViewById(R.id.pianta);
			if (Profile.getPulsantePianta() && poi.piante!=null && !poi.piante.isEmpty()) {
				pianta.setVisibility(View.VISIBLE);
				pianta.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {			 
						Intent intent=new Intent(getActivity().getApplicationContext(),PictureGalleryActivity.class);
						ArrayList<String> urls=new ArrayList<String>();
						ArrayList<String> titles=new ArrayList<String>();
						ArrayList<String> des=new ArrayList<String>();
						for(Pianta pic : poi.piante){
							if(!pic.ds.equalsIgnoreCase("ICONA")){
								urls.add(pic.url);
								titles.add(pic.title);
								des.add(pic.ds);
							}
						}
						intent.putExtra("com.example.testpictures.picsGallery.PICSLIST", urls);
						intent.putExtra("com.example.testpictures.picsGallery.CURIMG", 0);
						intent.putExtra("com.example.testpictures.picsGallery.PICSTITLE", titles);
						intent.putExtra("com.example.testpictures.picsGallery.PICSDS", des);
						startActivityForResult(intent,255);
					}
				});
			} else
				pianta.setVisibility(View.GONE);

			RatingBar rating = (RatingBar) getActivity().findViewById(R.id.rating);
			// Both a null rating and a rating of zero hide the bar, so an unrated POI does not
			// show empty stars.
			if (poi.rating != null && poi.rating > 0.0) {
				rating.setVisibility(View.VISIBLE);
				rating.setRating(poi.rating.floatValue());
			} else
				rating.setVisibility(View.GONE);
			
			
			// The events button depends on the profile flag and on the global event list being
			// non-empty, not on this POI. It opens the news list activity.
			if (Profile.getPulsanteEventi()){
				List<Evento> evento = SamiraDataSource.getEventiList(getActivity());
				if (evento != null && !evento.isEmpty()){
					Button eventi = (Button) getActivity().findViewById(R.id.eventi);
					eventi.setVisibility(View.VISIBLE);
					eventi.setOnClickListener(new OnClickListener() {						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), AFNewsList.class);
							startActivity(intent);									
						}
					});
				}
			}
			
			
			final Button attivita = (Button) getActivity().findViewById(R.id.attivita);
			// The activities button needs the profile flag and a non-empty ricerca text. That text
			// is shown in a dialog with a single OK button.
			if (Profile.getPulsanteAttivita() && poi.ricerca!=null && !poi.ricerca.isEmpty()) {
				attivita.setVisibility(View.VISIBLE);
				attivita.setOnClickListener(new OnClickListener() {
					@Override
		            public void onClick(View v) {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
						alertDialog.setTitle(R.string.attivita);
			        	alertDialog.setMessage(poi.ricerca);
		        		alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		        			public void onClick(DialogInterface dialog, int id) {
		        			}
		        		});
		        		AlertDialog alert = alertDialog.create();
		        		alert.show();
		            }
				});
			} else
				attivita.setVisibility(View.GONE);
			
			final Button didattica = (Button) getActivity().findViewById(R.id.didattica);
			// The education text follows the same pattern: profile flag, non-empty field, and a
			// one-button dialog showing the field.
			if (Profile.getPulsanteDidattica() && poi.didattica!=null && !poi.didattica.isEmpty()) {
				didattica.setVisibility(View.VISIBLE);
				didattica.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
						alertDialog.setTitle(R.string.didattica);
			        	alertDialog.setMessage(poi.didattica);			        	
		        		alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		        			public void onClick(DialogInterface dialog, int id) {
		        			}
		        		});
		        		AlertDialog alert = alertDialog.create();
		        		alert.show();
					}
				});
			} else
				didattica.setVisibility(View.GONE);
			
			final Button terzoCampo = (Button) getActivity().findViewById(R.id.terzoCampo);
			// The third-field button is gated by the same didattica profile flag, together with
			// its own non-empty field.
			if (Profile.getPulsanteDidattica() && poi.terzoCampo!=null && !poi.terzoCampo.isEmpty()) {
				terzoCampo.setVisibility(View.VISIBLE);
				terzoCampo.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
						alertDialog.setTitle(R.string.terzoCampo);
			        	alertDialog.setMessage(poi.terzoCampo);			        	
		        		alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		        			public void onClick(DialogInterface dialog, int id) {
		        			}
		        		});
		        		AlertDialog alert = alertDialog.create();
		        		alert.show();
					}
				});
			} else
				terzoCampo.setVisibility(View.GONE);
			
			TextView tipo = (TextView) getView().findViewById(R.id.tipo);			
			// The usage line is prefixed with the tipologia label and a space. When utilizzo is
			// empty the line is hidden.
			if(Strings.isNotEmpty(poi.utilizzo)){
				tipo.setText(getString(R.string.tipologia)+" "+poi.utilizzo);
				tipo.setVisibility(View.VISIBLE);
			}else tipo.setVisibility(View.GONE);
			
			TextView orari = (TextView) getView().findViewById(R.id.orari);			
			if(Strings.isNotEmpty(poi.orari)){
				orari.setText(getString(R.string.orari)+poi.orari);
				orari.setVisibility(View.VISIBLE);
			}else orari.setVisibility(View.GONE);
			
			// The prices header starts hidden and the price text starts collapsed at every load.
			// Both are shown below only when the POI has a price text.
			final TextView prezzi = (TextView) getView().findViewById(R.id.prezzi);
			prezzi.setVisibility(View.GONE);
			
			final TextView testoPrezzi = (TextView) getView().findViewById(R.id.leggi_tutto_prezzi);
			
			if(testoPrezzi.getVisibility()==View.VISIBLE)
				testoPrezzi.setVisibility(View.GONE);			
			else
				testoPrezzi.setVisibility(View.GONE);
			
			// Tapping the header toggles the price text, then scrolls so the header sits just
			// below the top bar.
			if(poi.prezzi!=null && Strings.isNotEmpty(poi.prezzi)) {
				prezzi.setVisibility(View.VISIBLE);
				testoPrezzi.setText(poi.prezzi);
				prezzi.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						ScrollView sv = (ScrollView) getView().findViewById(R.id.scroll);
			            	if(testoPrezzi.getVisibility()==View.VISIBLE){
			            		testoPrezzi.setVisibility(View.GONE);
			            	}else{
			            		testoPrezzi.setVisibility(View.VISIBLE);
			            	}
			            // getLocationOnScreen gives the header's absolute position. For example,
			            // with a screen y of 900, a scroll view top of 100, a scroll of 300 and a
			            // top bar 120 high, the target is 300 - 120 + 800 = 980.
			            int[] viewLoc = new int[2];
						getView().findViewById(R.id.prezzi).getLocationOnScreen(viewLoc);
						viewLoc[1]-=sv.getTop();
						sv.scrollTo(0,sv.getScrollY()-getActivity().findViewById(R.id.top).getHeight()+viewLoc[1]);
		            }
				});
			}
			
			TextView indirizzo = (TextView) getView().findViewById(R.id.indirizzo);
			TextView telefoni = (TextView) getView().findViewById(R.id.telefono);
			TextView contatti = (TextView) getView().findViewById(R.id.contatti);
			TextView sito = (TextView) getView().findViewById(R.id.sito);

			// Without contact data all four contact lines are hidden in the else branch below.
			if ( poi.contatto!=null ) {				
				if (Strings.isNotEmpty(poi.contatto.getIndirizzo()) || Strings.isNotEmpty(poi.contatto.getLocalita()) || Strings.isNotEmpty(poi.contatto.getComune()) || Strings.isNotEmpty(poi.contatto.getProvincia())){
					// The address joins its four parts with single spaces. It is shown when any
					// one of the parts is non-empty, so missing parts leave extra spaces in the
					// line.
					indirizzo.setText(getString(R.string.indirizzo) + poi.contatto.getIndirizzo() + " " + poi.contatto.getLocalita() + " " + poi.contatto.getComune() +" "+ poi.contatto.getProvincia());
					indirizzo.setVisibility(View.VISIBLE);
				}else indirizzo.setVisibility(View.GONE);
				
				// Phone numbers are joined with newlines; the check on testo adds a separator only
				// between entries. Linkify then makes each number tappable for dialling.
				if ( poi.contatto.getTelefoni()!=null && poi.contatto.getTelefoni().size()>0 ) {
					List<String> listaTel = new ArrayList<String>();
					listaTel = poi.contatto.getTelefoni();
					String testo="";

					for (int i = 0; i < listaTel.size(); i++) {
						if(!testo.isEmpty()) testo = testo.concat("\n");
						testo = testo.concat(listaTel.get(i));
					}
					telefoni.setText(getString(R.string.telefoni) + " "+testo);
					Linkify.addLinks(telefoni, Linkify.PHONE_NUMBERS);
					telefoni.setVisibility(View.VISIBLE);
				} else telefoni.setVisibility(View.GONE);
				
				// This sets the single email line first. A non-empty email list below overwrites
				// it with the list text.
				if (Strings.isNotEmpty(poi.contatto.getEmail())){
					contatti.setText(getString(R.string.mail) + " "+poi.contatto.getEmail());
					Linkify.addLinks(contatti, Linkify.EMAIL_ADDRESSES);
					contatti.setVisibility(View.VISIBLE);
				} else contatti.setVisibility(View.GONE);
				
				// Like the phones, the emails are joined one per line and linkified as addresses.
				// This block has no else, so the single email line stays when the list is empty.
				if ( poi.contatto.getEmails()!=null && poi.contatto.getEmails().size()>0 ) {
					List<String> listaMail = new ArrayList<String>();
					listaMail = poi.contatto.getEmails();
					String testoMail="";

					for (int i = 0; i < listaMail.size(); i++) {
						if(!testoMail.isEmpty()) testoMail = testoMail.concat("\n");
						testoMail = testoMail.concat(listaMail.get(i));
					}
					contatti.setText(getString(R.string.mail) + " "+testoMail);
					Linkify.addLinks(contatti, Linkify.EMAIL_ADDRESSES);
					contatti.setVisibility(View.VISIBLE);
				}
				
				// The label is a fixed, underlined string resource rather than the address itself.
				// The address is read from poi when the label is clicked.
				if (Strings.isNotEmpty(poi.contatto.getWeb())){
					SpannableString content = new SpannableString(getString(R.string.sito));
					content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
					sito.setText(content);				

					sito.setVisibility(View.VISIBLE);
			        sito.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							String url = poi.contatto.getWeb();
							// only the part before the first '|' is used as address
							if(url.contains("|")){
								int num = url.indexOf("|");
								url = url.substring(0, num);
								SLog.w(url);
							}
							if(!(url.startsWith("http://") || url.startsWith("https://"))) {
								url = "http://" + url;
							}
							Intent browserIntent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							startActivity(browserIntent);
						}
					});
			        
				} else sito.setVisibility(View.GONE);
			} else {
				indirizzo.setVisibility(View.GONE);
				telefoni.setVisibility(View.GONE);
				contatti.setVisibility(View.GONE);
				sito.setVisibility(View.GONE);
			}
			
			// The short description is shown first. The read-more button switches between the
			// short and the full text.
			final TextView ds = (TextView) getView().findViewById(R.id.ds_breve);
			ds.setText(poi.ds_breve);
			
			
			final Button leggiTutto = (Button) getView().findViewById(R.id.leggi_tutto);
			leggiTutto.setText(getResources().getText(R.string.read_more));
			
			// With a short text present, the button toggles the description. Without one, the full
			// text is shown directly and the button is hidden, and when both texts are empty the
			// description view keeps the empty short text.
			if(!poi.ds_breve.isEmpty()) {
				leggiTutto.setVisibility(View.VISIBLE);
				final String readMoreString = (String) getResources().getText(R.string.read_more);
				final String readLessString = (String) getResources().getText(R.string.read_less);
				leggiTutto.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						ScrollView sv = (ScrollView) getView().findViewById(R.id.scroll);
						// The toggle state is kept only in the button's label. The label is
						// compared with the read_more string, and it is reset to that string at
						// each load.
						if(leggiTutto.getText().toString().equals(readMoreString)){
							ds.setText(poi.ds);
							leggiTutto.setText(readLessString);
						}else{
							ds.setText(poi.ds_breve);
							leggiTutto.setText(readMoreString);
						}
						int[] viewLoc = new int[2];
						getView().findViewById(R.id.ds_breve).getLocationOnScreen(viewLoc);
						viewLoc[1]-=sv.getTop();
						
						// The same scroll computation as the prices header brings the
						// description's top just below the top bar after its length changes.
						sv.scrollTo(0,sv.getScrollY()-getActivity().findViewById(R.id.top).getHeight()+viewLoc[1]);
					}
				});
			} else if(!poi.ds.isEmpty()) {
					ds.setText(poi.ds);
					leggiTutto.setVisibility(View.GONE);
				} else
					leggiTutto.setVisibility(View.GONE);
			
			
			
			ImageView bookshop = (ImageView) getView().findViewById(R.id.bookshop); 
			
			// The shop icon appears when the POI has shops. Tapping it scrolls the page to the
			// shops section built further down.
			if (poi.botteghe.size()>0){
				bookshop.setVisibility(View.VISIBLE);
				
				bookshop.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						ScrollView sv = (ScrollView) getView().findViewById(R.id.scroll);
						
						int[] viewLoc = new int[2];
						getView().findViewById(R.id.botteghe).getLocationOnScreen(viewLoc);
						viewLoc[1]-=sv.getTop();
						sv.scrollTo(0,sv.getScrollY()-getActivity().findViewById(R.id.top).getHeight()+viewLoc[1]);
					}
				});
			}
			else bookshop.setVisibility(View.GONE);
			
			ImageView disab = (ImageView) getView().findViewById(R.id.disab);
			// The accessibility icon is shown only for a non-empty accesso text, so the inner
			// fallback to manca_testo_disab is reached only if that text changes after the check.
			if (!Strings.isEmpty(poi.accesso)) {
				disab.setVisibility(View.VISIBLE);

				disab.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						TextView testoIcone = (TextView) getView().findViewById(R.id.testo_icone);

						// A tap hides the text when it already shows the accessibility note. A tap
						// while it is hidden or showing the parking note fills it with accesso and
						// records "disab".
						if(testoIcone.getVisibility()==View.VISIBLE && testoIconeType.equalsIgnoreCase("disab")){
							testoIcone.setVisibility(RelativeLayout.GONE);
						}else{
							if(Strings.isNotEmpty(poi.accesso)){
								testoIcone.setText(poi.accesso);
							}else testoIcone.setText(R.string.manca_testo_disab);
							testoIcone.setVisibility(RelativeLayout.VISIBLE);
							testoIconeType = "disab";
						}
					}
				});
			} else disab.setVisibility(View.GONE);
			
			final ImageView park = (ImageView) getView().findViewById(R.id.park);
			listaPark = poi.parcheggi;
			// listaPark is set from the new poi before the null check, so the park handler always
			// reads the current POI's list.
			if (listaPark!=null && !listaPark.isEmpty()) {
				park.setVisibility(View.VISIBLE);
				park.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
							TextView testoIcone = (TextView) getView().findViewById(R.id.testo_icone);

							if(testoIcone.getVisibility()==View.VISIBLE && testoIconeType.equalsIgnoreCase("park")){
								testoIcone.setVisibility(RelativeLayout.GONE);
							}else{
								// Whether the first entry has a name decides between the built
								// text and the fallback string. Entries are separated by a blank
								// line, and a non-empty note goes on the line after its name. For
								// [P1 with note N, P2 without note] the text is "P1\nN\n\nP2".
								if(Strings.isNotEmpty(listaPark.get(0).getNome())){
									String notaPark="";
									boolean firstElement=true;
									for (int j = 0; j < listaPark.size(); j++) {
										// The empty if branch skips the separator only before the
										// first entry.
										if(firstElement){
											}else notaPark=notaPark.concat("\n\n");
											notaPark = notaPark.concat(listaPark.get(j).getNome());
										firstElement=false;
										if(!Strings.isEmpty(listaPark.get(j).getNota())){
											notaPark = notaPark.concat("\n");
											notaPark = notaPark.concat(listaPark.get(j).getNota());
										}
									}
									testoIcone.setText(notaPark);
								}else testoIcone.setText(R.string.manca_testo_park);								
								testoIcone.setVisibility(RelativeLayout.VISIBLE);
								testoIconeType = "park";
							}
					}
				});
			} else park.setVisibility(View.GONE);
			
			ImageView restaurant = (ImageView) getView().findViewById(R.id.restaurant); 
			// The restaurant icon scrolls to the restaurants section, using the same offset
			// computation as the other scroll handlers.
			if (!poi.ristoranti.isEmpty()) {
				restaurant.setVisibility(View.VISIBLE);
				restaurant.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						ScrollView sv = (ScrollView) getView().findViewById(R.id.scroll);
						int[] viewLoc = new int[2];
						getView().findViewById(R.id.ristoranti).getLocationOnScreen(viewLoc);
						viewLoc[1]-=sv.getTop();
						sv.scrollTo(0,sv.getScrollY()-getActivity().findViewById(R.id.top).getHeight()+viewLoc[1]);
					}
				});
			} else restaurant.setVisibility(View.GONE);
			
			final ImageView speaker = (ImageView) getView().findViewById(R.id.speaker);
			// The speaker is offered only for a POI with an audio url. When a player is already
			// running, the stop icon is shown whatever POI it is playing.
			if (poi != null && poi.audio != null && !poi.audio.isEmpty()) {
				if(AudioPlayerReceiver.isAudioPlaying()) {
					speaker.setVisibility(View.VISIBLE);
					speaker.setImageResource(R.drawable.tool_speaker_stop);
				}
				else
				{
					if (poi != null && poi.audio != null && poi.audio.length()>0 ) {
						speaker.setVisibility(View.VISIBLE);
						speaker.setImageResource(R.drawable.tool_speaker);
					}
				}

				speaker.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// A tap while audio plays broadcasts a stop command. Otherwise it
						// broadcasts a start command with this POI's audio url, and the icon
						// changes only when the player reports back through AudioInfoReceiver.
						if(AudioPlayerReceiver.isAudioPlaying()) {
							Intent audioCommand=new Intent("it.samira.mylib.receivers.AudioPlayerReceiver_CONTROL");
							audioCommand.putExtra("AUDIOPLAYER_CONTROL_EXTRA",AudioPlayerReceiver.AUDIOPLAYER_CONTROL_EXTRA_STOP);
							getActivity().sendBroadcast(audioCommand);
						}
						else
						{
							Intent audioCommand=new Intent("it.samira.mylib.receivers.AudioPlayerReceiver_START");
							audioCommand.putExtra("AUDIOPLAYER_START_EXTRA_URL", poi.audio);
							getActivity().sendBroadcast(audioCommand);
						}
					}
				});
			}
			else speaker.setVisibility(View.GONE);
			
			// extra pictures for a few POIs, only in the "her" profile
			if(Profile.getCodice().equalsIgnoreCase("her")){
				final ImageView tredi = (ImageView) getView().findViewById(R.id.tredi); 
				// Each of the three fixed uids maps to one bundled drawable with its own title and
				// caption strings. Every other POI hides the button.
				if(poi.uid == 230) {
					tredi.setVisibility(View.VISIBLE);
					tredi.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							openDrawableImage(R.drawable.edificio2, "edificio2.jpg", getString(R.string.edif2), getString(R.string.ricedif2));
						}
					});
				}
				else if(poi.uid == 232) {
					tredi.setVisibility(View.VISIBLE);
					tredi.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							openDrawableImage(R.drawable.edificio14, "edificio14.jpg", getString(R.string.edif14), getString(R.string.ricedif14));
						}
					});
				}
				else if(poi.uid == 233) {
					tredi.setVisibility(View.VISIBLE);
					tredi.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							openDrawableImage(R.drawable.edificio17, "edificio17.jpg", getString(R.string.edif17), getString(R.string.ricedif17));
						}
					});
				}
				else tredi.setVisibility(View.GONE);
			}
			
			// The lists' common title stays hidden. Each section below starts hidden and is shown
			// only when its list is non-empty.
			View titoloListe = getView().findViewById(R.id.liste);
			titoloListe.setVisibility(View.GONE);
			
			RelativeLayout filmatiLayout = (RelativeLayout)getView().findViewById(R.id.filmati);
			filmatiLayout.setVisibility(View.GONE);
			
			// A fading edge length of 0 turns off the fade at the list edges.
			filmati.setFadingEdgeLength(0);
			ArrayList<Filmati> listaFilmati = (ArrayList<Filmati>) poi.filmati;
			if(!listaFilmati.isEmpty()){
				filmatiLayout.setVisibility(View.VISIBLE);
				filmatiAdapter = new FilmatiAdapter(getActivity(), R.layout.filmati_item, listaFilmati);
				filmati.setAdapter(filmatiAdapter);
				// The list sits inside the page's ScrollView, so its height is set to the height
				// of all its rows. The rows then show in full instead of scrolling inside the
				// list.
				ExpandedListView.setListViewHeightBasedOnChildren(filmati, filmati.getWidth());
				
				filmati.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Adapter adapter = filmati.getAdapter();
						Filmati fil = (Filmati) adapter.getItem(position);
						// A film entry opens its url with ACTION_VIEW only when it has one;
						// entries without a url ignore taps.
						if(fil.getFilmati() != null && !fil.getFilmati().isEmpty()) {
							Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(fil.getFilmati()));
							startActivity(i);
						}
					}
				});
			}
			
			// For profile code "pam" the whole block is skipped, so the link section keeps
			// whatever visibility the layout or an earlier call gave it.
			if (!Profile.getCodice().equalsIgnoreCase("pam")) {
				RelativeLayout linkLayout = (RelativeLayout)getView().findViewById(R.id.link);
				linkLayout.setVisibility(View.GONE);
				
				link.setFadingEdgeLength(0);
				// The section is built only when the first link has a non-null url. A list whose
				// first entry lacks one is not shown at all.
				if (poi.link != null && !poi.link.isEmpty() && poi.link.get(0).getLink() != null){
					ArrayList<Link> listaLink = (ArrayList<Link>) poi.link;
					if(!listaLink.isEmpty()){
						linkLayout.setVisibility(View.VISIBLE);
						linkAdapter = new LinkAdapter(getActivity(), R.layout.link_item, listaLink);
						link.setAdapter(linkAdapter);
						ExpandedListView.setListViewHeightBasedOnChildren(link, link.getWidth());
						
						link.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Adapter adapter = link.getAdapter();
								Link lin = (Link) adapter.getItem(position);
								if(lin.getLink() != null && !lin.getLink().isEmpty()) {
									Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(lin.getLink()));
									startActivity(i);
								}
							}
						});
					}
				}
			}
			
			RelativeLayout sezioniLayout = (RelativeLayout)getView().findViewById(R.id.sezioni);
			sezioniLayout.setVisibility(View.GONE);
			sezioni.setFadingEdgeLength(0);
			ArrayList<Sezione> listaSezioni = (ArrayList<Sezione>) poi.sezioni;
			// For a non-empty list the sections title is shown along with the rows. Tapping a row
			// passes the Sezione object to ADettaglioSezione.
			if(!listaSezioni.isEmpty()){
				sezioniLayout.setVisibility(View.VISIBLE);
				TextView testoSezioni = (TextView) getView().findViewById(R.id.testo_sezioni);
				testoSezioni.setVisibility(View.VISIBLE);
				sezioniAdapter = new SezioniAdapter(getActivity(), R.layout.sezione_item, listaSezioni);
				sezioni.setAdapter(sezioniAdapter);
				ExpandedListView.setListViewHeightBasedOnChildren(sezioni, sezioni.getWidth());
				
				sezioni.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Adapter adapter = sezioni.getAdapter();
						Sezione sez = (Sezione) adapter.getItem(position);
						if(sez != null){
							Intent intent = new Intent(getActivity(), ADettaglioSezione.class);
							intent.putExtra("sezione", sez);
							startActivity(intent);
						}	
					}
				});
			}
			
			RelativeLayout bottegheLayout = (RelativeLayout)getView().findViewById(R.id.botteghe);
			bottegheLayout.setVisibility(View.GONE);
			
			botteghe.setFadingEdgeLength(0);
			ArrayList<Bottega> listaBotteghe = (ArrayList<Bottega>) poi.botteghe;
			// Tapping a shop opens its detail. When its contact has a location, a Localization
			// with name, street and coordinates, plus the row position, is added for that screen.
			if(!listaBotteghe.isEmpty()){
				bottegheLayout.setVisibility(View.VISIBLE);
				bottegaAdapter = new BottegaAdapter(getActivity(), R.layout.bottega_item, listaBotteghe);
				botteghe.setAdapter(bottegaAdapter);
				ExpandedListView.setListViewHeightBasedOnChildren(botteghe, botteghe.getWidth());
				
				botteghe.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Adapter adapter = botteghe.getAdapter();
						Bottega bot = (Bottega) adapter.getItem(position);
						if(bot != null){
							Intent intent = new Intent(getActivity(), ADettaglioBottega.class);
							intent.putExtra("bottega", bot);
							Location l = bot.getContatto().getLocation();
							if(l!=null){
								Localization atl=new Localization();
								atl.nome=bot.getNome();
								atl.via=bot.getContatto().getIndirizzo();
								atl.latitude=l.getLatitude();
								atl.longitude=l.getLongitude();
								intent.putExtra("atl", atl);
								intent.putExtra("position", position);
							}
							startActivity(intent);
						}	
					}
				});
			}
			
			RelativeLayout ristorantiLayout = (RelativeLayout)getView().findViewById(R.id.ristoranti);
			ristorantiLayout.setVisibility(View.GONE);
			
			// The restaurant list is looked up again, though the reset at the top of this method
			// already assigned it.
			ristoranti = (ListView)getView().findViewById(R.id.list_ristoranti);
			ristoranti.setFadingEdgeLength(0);
			ArrayList<Bottega> listaRistoranti = (ArrayList<Bottega>) poi.ristoranti;
			if(!listaRistoranti.isEmpty()){
				ristorantiLayout.setVisibility(View.VISIBLE);
				// Restaurants reuse the shop adapter and row layout, and open in the same shop
				// detail activity. They carry the row position but no Localization.
				ristorantiAdapter = new BottegaAdapter(getActivity(), R.layout.bottega_item, listaRistoranti);
				ristoranti.setAdapter(ristorantiAdapter);
				ExpandedListView.setListViewHeightBasedOnChildren(ristoranti, ristoranti.getWidth());
				
				ristoranti.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Adapter adapter = ristoranti.getAdapter();
						Bottega rist = (Bottega) adapter.getItem(position);
						if(rist != null){
							Intent intent = new Intent(getActivity(), ADettaglioBottega.class);
							intent.putExtra("bottega", rist);
							intent.putExtra("position", position);
							startActivity(intent);
						}	
					}
				});
			}
			
			RelativeLayout prodottiLayout = (RelativeLayout)getView().findViewById(R.id.prodotti);
			prodottiLayout.setVisibility(View.GONE);
			
			ListView prodotti = (ListView)getView().findViewById(R.id.list_prodotti);
			prodotti.setFadingEdgeLength(0);
			
			// Products are plain strings shown through an ArrayAdapter with the prodotti_item row
			// layout.
			if(poi.prodotti != null && !poi.prodotti.isEmpty()) {
				prodottiLayout.setVisibility(View.VISIBLE);
				ArrayList<String> listaProdotti = (ArrayList<String>) poi.prodotti;
				
				// read-only list: items are not clickable
				prodottiAdapter = new ArrayAdapter<String>(getActivity(), R.layout.prodotti_item, listaProdotti){
					@Override
				    public boolean isEnabled(int position){
				        return false;
				    }
				};
				prodotti.setAdapter(prodottiAdapter);
				ExpandedListView.setListViewHeightBasedOnChildren(prodotti, prodotti.getWidth());
			}
			
			
			// News linked to this POI is shown only when the profile's viewPoinews setting is
			// "si". The section title is set even when the list turns out empty.
			if(Profile.viewPoinews().equalsIgnoreCase("si") ){
				TextView titoloPoinews = (TextView)getView().findViewById(R.id.testo_poinews);
				titoloPoinews.setText(R.string.titolo_poinews);
				titoloPoinews.setVisibility(View.VISIBLE);
				
				RelativeLayout newsLayout = (RelativeLayout)getView().findViewById(R.id.poinews);
				newsLayout.setVisibility(View.GONE);
				final ListView poinews = (ListView)getView().findViewById(R.id.list_poinews);
				
				// ListHelper returns the events tied to this POI's uid. A tap passes only the
				// event uid to AFDettaglioNews.
				List<Evento> listaPoinews = ListHelper.getEventiInPOI(getActivity(), poi.uid);
				if(!listaPoinews.isEmpty()){
					newsLayout.setVisibility(View.VISIBLE);
					poinewsAdapter = new PoinewsAdapter(getActivity(), R.layout.poinews_item, listaPoinews);
					poinews.setAdapter(poinewsAdapter);
					ExpandedListView.setListViewHeightBasedOnChildren(poinews, poinews.getWidth());
				
					poinews.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Adapter adapter = poinews.getAdapter();
							Evento ev = (Evento) adapter.getItem(position);
							if(ev != null){
								Intent intent = new Intent(getActivity(), AFDettaglioNews.class);
								intent.putExtra("news", ev.uid);
								startActivity(intent);
							}	
						}
					});
				}
			}
			
			if(Profile.getAbilitaGioco()) {
			    
				Button vaiGioco = (Button)getView().findViewById(R.id.vai_al_gioco);
				// With games enabled in the profile, the button depends only on giochi being
				// non-null. The game activity receives the POI uid.
				if(poi.giochi!=null) {
					vaiGioco.setVisibility(View.VISIBLE);
					vaiGioco.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), AGiocoDomande.class);
			            	intent.putExtra("codicePoi", poi.uid);
							startActivity(intent);
						}
					});
				} else vaiGioco.setVisibility(View.GONE);		
				
			}

			// For profile code "alt" a logo is shown for POIs in the five listed towns, matched
			// ignoring case; any other town, or a null comune, hides it.
			if(Profile.getCodice().equalsIgnoreCase("alt")) {
				ImageView logogal = (ImageView) getView().findViewById(R.id.logo_only); 
				if(poi.comune!=null && (poi.comune.equalsIgnoreCase("Montefiore Conca") ||
						poi.comune.equalsIgnoreCase("Montescudo") ||
						poi.comune.equalsIgnoreCase("Poggio Torriana") ||
						poi.comune.equalsIgnoreCase("Saludecio") ||
						poi.comune.equalsIgnoreCase("Verucchio") )) {
					logogal.setVisibility(View.VISIBLE);
				}
				else logogal.setVisibility(View.GONE);
			}
			
			// A second logo follows the same rule for a separate group of three towns.
			if(Profile.getCodice().equalsIgnoreCase("alt")) {
				ImageView logogal = (ImageView) getView().findViewById(R.id.logorav); 
				if(poi.comune!=null && (poi.comune.equalsIgnoreCase("Brisighella") ||
						poi.comune.equalsIgnoreCase("Casola Valsenio") || poi.comune.equalsIgnoreCase("Riolo Terme") )) {
					logogal.setVisibility(View.VISIBLE);
				}
				else logogal.setVisibility(View.GONE);
			}
			
			// When the profile's barraLoghi setting is "no" the logo bar is hidden. Other values
			// leave it as the layout set it.
			if(Profile.getBarraLoghi().equalsIgnoreCase("no")) {
				LinearLayout loghi = (LinearLayout) getView().findViewById(R.id.loghi); 
				loghi.setVisibility(View.GONE);
			}
			// The icon is synchronised once more at the end, after all the sections have been
			// built.
			updatePlayerStatus();
		}
	}

	/**
	 * Shows the stop icon while any audio plays. Otherwise it resets the play icon only for a POI
	 * with audio, and it never hides the speaker itself.
	 */
	public void updatePlayerStatus() {
		ImageView speaker = (ImageView) getView().findViewById(R.id.speaker);
		if(AudioPlayerReceiver.isAudioPlaying()) {
			speaker.setVisibility(View.VISIBLE);
			speaker.setImageResource(R.drawable.tool_speaker_stop);
		}
		else {
			if(poi != null && poi.audio != null && poi.audio.length()>0 ) {
				speaker.setImageResource(R.drawable.tool_speaker);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The thumbnails are dropped before the audio receiver is unregistered. Resetting the flag
		// lets the next onResume register the receiver again.
		bitmapGalleryCleanup();
		if(audReceiverIsRegistered) {
			getActivity().unregisterReceiver(audReceiver);
			audReceiverIsRegistered=false;
		}
	}

	/**
	 * Cleanup empties the thumbnail strip of the fragment's view and hides it. The strip is made
	 * visible again only by showPOIDetail(int).
	 */
	private final ArrayList<ImageView> galleryPics=new ArrayList<ImageView>();
	private void bitmapGalleryCleanup() {
		if (galleryPics!=null) {
			LinearLayout linGalleryLayout = (LinearLayout)getView().findViewById(R.id.lista_galleria_immagini);
			linGalleryLayout.removeAllViews();
			linGalleryLayout.setVisibility(View.GONE);
	        galleryPics.clear();
		}
	}

	/**
	 * A simpler share entry point for a host to call with the clicked view. It sends the short
	 * description as subject and the web address as text.
	 */
	public void doShare (View v) {
		if(poi != null) {
    		Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, poi.ds_breve);
			intent.putExtra(Intent.EXTRA_TEXT, poi.contatto.getWeb()); 
			startActivity(Intent.createChooser(intent, null));
		}
	}

	public void onResume() {
		super.onResume();
		// The speaker is made visible only for a POI with audio, and it gets the icon that matches
		// the player's current state.
		ImageView speaker = (ImageView) getView().findViewById(R.id.speaker);
		if( poi != null && poi.audio != null && poi.audio.length()>0 ) {
			speaker.setVisibility(View.VISIBLE);
			if(!AudioPlayerReceiver.isAudioPlaying())
				speaker.setImageResource(R.drawable.tool_speaker);
			else
				speaker.setImageResource(R.drawable.tool_speaker_stop);
		}

		// Registration follows every resume without a matching unregistration on pause, so the
		// flag keeps a single registration active until onDestroyView.
		if(!audReceiverIsRegistered) {
			getActivity().registerReceiver(audReceiver, new IntentFilter("it.samira.mylib.receivers.AudioPlayerReceiver_INFO"));
			audReceiverIsRegistered=true;
		}
	}

	/**
	 * Opens a bundled drawable in the picture gallery. The resource is first copied under the file
	 * name given, in the private TMP_LOCAL directory, because the gallery takes file paths. No
	 * start index is passed.
	 */
	void openDrawableImage(int id, String nomeFile, String titolo, String didascalia) {
		Intent intent=new Intent(getActivity(),PictureGalleryActivity.class);
		ArrayList<String> urls=new ArrayList<String>();
		ArrayList<String> titles=new ArrayList<String>();
		ArrayList<String> des=new ArrayList<String>();
		// The android.resource URI is built from a fixed package name and the resource id, and the
		// content resolver opens it as a stream.
		Uri uri =Uri.parse("android.resource://it.samira.mylib.herman/"+id);	
		try {
			// copy the drawable resource into a private file so the gallery can open it by path
			File dirt=getActivity().getDir("TMP_LOCAL", Context.MODE_PRIVATE);
			File newfile = new File(dirt, nomeFile);
			// The copy is made only once. Later opens reuse the existing file with the same name
			// without checking its contents.
			if(!newfile.exists()) {
				InputStream in = getActivity().getContentResolver().openInputStream(uri);
				FileOutputStream out = new FileOutputStream(newfile);
				// The 1 KB buffer copies the stream in chunks until read returns -1 at the end of
				// the resource.
				byte[] buffer = new byte[1024];
				int read;
				while((read = in.read(buffer)) != -1){
				  out.write(buffer, 0, read);
				}
				in.close();
				out.flush();
				out.close();
			}
			urls.add(newfile.getAbsolutePath());			
		} catch (Exception e) {
			// a partial copy is removed, so that the next open copies it again
			new File(getActivity().getDir("TMP_LOCAL", Context.MODE_PRIVATE), nomeFile).delete();
		}		
		
		// Title and caption are added even when the copy failed, in which case urls is empty and
		// the gallery gets one title with no picture.
		titles.add(titolo);
		des.add(didascalia);
		intent.putExtra("com.example.testpictures.picsGallery.PICSLIST", urls);
		intent.putExtra("com.example.testpictures.picsGallery.PICSTITLE", titles);
		intent.putExtra("com.example.testpictures.picsGallery.PICSDS", des);
		startActivity(intent);
	}

	/**
	 * Reflects the player's reported state on the speaker icon. STARTED shows the stop icon, and
	 * PAUSED or STOPPED show the play icon. A missing status extra counts as STOPPED, and any
	 * other value leaves the icon unchanged.
	 */
	private class AudioInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int infoStatus;
			// The action is checked again, although the filter admits only this one. Intents
			// without extras are ignored, so the default of STOPPED is used only when extras exist
			// but lack this key.
			if(intent.getAction().equals("it.samira.mylib.receivers.AudioPlayerReceiver_INFO") && intent.getExtras()!=null) {
				infoStatus=intent.getIntExtra("AUDIOPLAYER_INFO_EXTRA", AudioPlayerReceiver.AUDIOPLAYER_INFO_EXTRA_STOPPED);
				ImageView speaker = (ImageView) getView().findViewById(R.id.speaker);
				switch (infoStatus) {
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
