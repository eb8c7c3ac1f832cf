/*
 * Builds the detail screen for one point of interest, whose uid arrives in the "poi" intent extra.
 * onCreate fetches the record from the data source and fills each section, hiding every section or
 * icon whose data is empty. It then attaches click handlers that expand text, scroll to sub-lists,
 * or open the map, gallery, browser, game and shop screens. Audio plays elsewhere and is driven by
 * broadcasts; the speaker icon follows its state through a receiver that onResume registers and
 * onPause removes, so the receiver built at the end of onCreate must exist before the first
 * onResume. The two info icons share one text area, and any tap on the star is reported to the
 * caller when the screen closes through doClose.
 */
package it.samira.mylib.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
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

import com.google.android.gms.analytics.Tracker;

import it.samira.mylib.R;
import it.samira.mylib.adapters.BottegaAdapter;
import it.samira.mylib.bean.Bottega;
import it.samira.mylib.bean.Immagine;
import it.samira.mylib.bean.Localization;
import it.samira.mylib.bean.POI;
import it.samira.mylib.bean.Parcheggio;
import it.samira.mylib.control.Profile;
import it.samira.mylib.picGallery.PictureGalleryActivity;
import it.samira.mylib.protocol.SamiraDataSource;
import it.samira.mylib.receivers.AudioPlayerReceiver;
import it.samira.mylib.util.LanguageTools;
import it.samira.mylib.util.PollerRepeatingManager;
import it.samira.mylib.util.SLog;
import it.samira.mylib.util.Strings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ADettaglioPoi extends Activity {

	/**
	 * Extra key of the result intent set by doClose; its boolean is true once the star has been
	 * tapped at least once, even if a second tap restored the original state.
	 */
	public static final String POI_PREF_SET_KEY = "it.samira.mylib.adapter.preferred";

	/**
	 * Each thumbnail created in onCreate is appended here, one entry per image whose thumbnail
	 * loaded.
	 */
	private final ArrayList<ImageView> galleryPics = new ArrayList<ImageView>();
	/**
	 * One listener instance serves every thumbnail and tells them apart by the Integer tag each
	 * view carries.
	 */
	private View.OnClickListener galleryClickListener;

	BottegaAdapter bottegaAdapter;
	ListView botteghe;
	BottegaAdapter ristorantiAdapter;
	ListView ristoranti;

	POI poi;
	
	private ArrayAdapter<String> prodottiAdapter;

	ImageView[] array;
	
	/**
	 * Guards registerReceiver and unregisterReceiver so each runs once per resume/pause pair;
	 * unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	public Boolean audReceiverIsRegistered  = false;
	public AudioInfoReceiver audReceiver = null;

	/**
	 * Records which icon, "disab" or "park", last filled the shared testo_icone view, so a second
	 * tap on the same icon hides the text while a tap on the other icon swaps it.
	 */
	String testoIconeType = null;

	/**
	 * Set by the star listener and returned by doClose under POI_PREF_SET_KEY.
	 */
	boolean dataChanged = false;

	/**
	 * Stays null when the "stat" preference is false.
	 */
	private Tracker mTracker;
	
	/**
	 * Kept as a field so the parking listener can read the list after onCreate returns.
	 */
	List<Parcheggio> listaPark;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LanguageTools
				.setLanguage(getApplicationContext());
		// requestWindowFeature must run before setContentView, otherwise Android throws at
		// runtime.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dettaglio_poi);
		
		// "stat" defaults to true, so tracking is on unless the preference was saved as false;
		// mode 0 is MODE_PRIVATE.
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
		boolean stat = settings.getBoolean("stat", true);
		
		if (stat) {
			// Obtain the shared Tracker instance.
			AnalyticsApplication application = (AnalyticsApplication) getApplication();
			mTracker = application.getDefaultTracker();
		}

		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			poi = null;
		} else {
			// A missing "poi" extra gives uid 0, which is still passed to the data source.
			int uid = extras.getInt("poi", 0);
			poi = SamiraDataSource.getPOIDetail(uid, getApplicationContext());
		}

		final ImageButton stella = (ImageButton) findViewById(R.id.star);

		// The star is shown only when the profile setting equals "si" (case ignored); otherwise it
		// is removed from the layout with GONE.
		if (Profile.getPreferitiPOI().equalsIgnoreCase("si")) {
			if (poi.preferito) {
				stella.setImageResource(R.drawable.star_remove);
			} else {
				stella.setImageResource(R.drawable.star_add);
			}

			stella.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dataChanged = true;
					// Both branches call the same toggle and differ only in the icon, which is
					// chosen from poi.preferito as it was before this tap, so a POI that is not
					// yet preferred shows star_remove right after being added.
					if (!poi.preferito) {
						stella.setImageResource(R.drawable.star_remove);
						SamiraDataSource
								.togglePreferred(getApplicationContext(), poi);
					} else {
						stella.setImageResource(R.drawable.star_add);
						SamiraDataSource
								.togglePreferred(getApplicationContext(), poi);
					}
				}
			});
		} else {
			stella.setVisibility(View.GONE);
		}

		ImageButton toMapButton = (ImageButton) findViewById(R.id.toMapButtonPoi);
		toMapButton.setVisibility(View.VISIBLE);
		toMapButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ADettaglioPoi.this, AMapv2.class);
				intent.putExtra("map_automatic_point_uid_open", poi.uid);
				intent.putExtra("map_automatic_point_type_open", 0);

				// On API 11 and later, NEW_TASK plus CLEAR_TASK makes the map the root of a fresh
				// task and drops this screen and everything beneath it; the finish() below closes
				// this screen on older versions as well.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}

				startActivity(intent);
				ADettaglioPoi.this.finish();
			}

		});

		if (poi.artista != null) {
			Button artista = (Button) findViewById(R.id.artista);
			artista.setVisibility(View.VISIBLE);
			artista.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(ADettaglioPoi.this,
							ADettaglioArtista.class);
					intent.setType("text/plain");
					intent.putExtra("artista", poi.artista);
					startActivity(intent);
				}
			});
		}

		TextView titolo = (TextView) this.findViewById(R.id.titolo);
		titolo.setText(poi.nome);

		/* Galleria di immagini */
		final List<Immagine> images = poi.immagini;

		// The density from these metrics converts the fixed dp sizes of the thumbnails to pixels
		// below.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		/* Listener per click di immagine in galleria */
		galleryClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						PictureGalleryActivity.class);
				// The three parallel lists are rebuilt on every tap from the images list captured
				// when the screen was created.
				ArrayList<String> urls = new ArrayList<String>();
				ArrayList<String> titles = new ArrayList<String>();
				ArrayList<String> des = new ArrayList<String>();
				for (Immagine pic : images) {
					urls.add(pic.url);
					titles.add(pic.title);
					des.add(pic.ds);
				}
				intent.putExtra("com.example.testpictures.picsGallery.PICSLIST", urls);
				intent.putExtra("com.example.testpictures.picsGallery.CURIMG", (Integer) v.getTag());
				// the gallery reads titles and captions with the same index as the pictures
				intent.putExtra("com.example.testpictures.picsGallery.PICSTITLE", titles);
				intent.putExtra("com.example.testpictures.picsGallery.PICSDS", des);
				startActivityForResult(intent, 255);
			}
		};

		/*
		 * Visualizzo le miniature dell'immagine sotto il titolo per accedere
		 * alla galleria
		 */
		int picCount = 0;
		LinearLayout linGalleryLayout = (LinearLayout) this
				.findViewById(R.id.lista_galleria_immagini);
		if (images.size() > 0) {
			for (Immagine pic : images) {
				// Thumbnails load on the UI thread; a null result skips that image, so picCount
				// counts only the thumbnails that actually appear.
				Drawable bitDraw = SamiraDataSource
						.getImage(getBaseContext(),
								pic.urlThumb, 3);
				if (bitDraw != null) {
					ImageView prevImg = new ImageView(getBaseContext());
					galleryPics.add(prevImg);
					prevImg.setImageDrawable(bitDraw);
					prevImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

					// scale dp to px
					int width_in_dp = 70;
					int height_in_dp = 70;
					// Example: at density 2.0 the 70 dp square becomes 140 px and the margins 6 px
					// horizontally and 8 px vertically; at density 1.5 the 3 dp margin gives 4.5,
					// which the int cast truncates to 4 px.
					int width_in_px = (int) (width_in_dp * metrics.density);
					int height_in_px = (int) (height_in_dp * metrics.density);
					LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
							width_in_px, height_in_px);
					int dx = 3;
					int dy = 4;
					int dx_px = (int) (dx * metrics.density);
					int dy_px = (int) (dy * metrics.density);
					lParams.setMargins(dx_px, dy_px, dx_px, dy_px);

					prevImg.setLayoutParams(lParams);

					linGalleryLayout.addView(prevImg);
					// The tag is the picture's position in images, as the gallery gets them all;
					// the click listener sends it as the starting image.
					prevImg.setTag(Integer.valueOf(images.indexOf(pic)));
					picCount++;
					prevImg.setOnClickListener(galleryClickListener);
				}
			}
		}
		// When no thumbnail loaded, including when images is empty, the strip is hidden rather
		// than left as an empty gap.
		if (picCount == 0) {
			linGalleryLayout.setVisibility(View.GONE);
		}

		TextView tipo = (TextView) this.findViewById(R.id.tipo);
		if (Strings.isNotEmpty(poi.utilizzo)) {
			// Here the label and the value are joined with a space, while the opening hours below
			// are appended to their label with no separator.
			tipo.setText(getString(R.string.tipologia) + " " + poi.utilizzo);
			tipo.setVisibility(View.VISIBLE);
		} else {
			tipo.setVisibility(View.GONE);
		}

		TextView orari = (TextView) this.findViewById(R.id.orari);
		if (Strings.isNotEmpty(poi.orari)) {
			orari.setText(getString(R.string.orari) + poi.orari);
			orari.setVisibility(View.VISIBLE);
		} else {
			orari.setVisibility(View.GONE);
		}

		// gestione prezzi
		final TextView prezzi = (TextView) this.findViewById(R.id.prezzi);
		prezzi.setVisibility(View.GONE);
		final TextView testoPrezzi = (TextView) this.findViewById(R.id.leggi_tutto_prezzi);
		if (testoPrezzi.getVisibility() == View.VISIBLE) {
			testoPrezzi.setVisibility(View.GONE);
		} else {
			testoPrezzi.setVisibility(View.GONE);
		}

		// The price label appears only when there is price text; the text starts hidden and is
		// revealed by tapping the label.
		if ((poi.prezzi != null) && (Strings.isNotEmpty(poi.prezzi))) {
			
			prezzi.setVisibility(View.VISIBLE);
			testoPrezzi.setText(poi.prezzi);
			prezzi.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					ScrollView sv = (ScrollView) findViewById(R.id.scroll);
					if (testoPrezzi.getVisibility() == View.VISIBLE) {
						testoPrezzi.setVisibility(View.GONE);
					} else {
						testoPrezzi.setVisibility(View.VISIBLE);
					}

					// The target's screen y minus the scroll view's top gives its offset inside
					// the visible area; adding that to scrollY and subtracting the height of the
					// top view scrolls so the target lands just under it. Example: scrollY 100,
					// target y 900, scroll top 50 and top height 120 give 100 − 120 + 850 = 830.
					// The same formula recurs in the other scrolling listeners.
					int[] viewLoc = new int[2];
					findViewById(R.id.prezzi)
							.getLocationOnScreen(viewLoc);
					viewLoc[1] = viewLoc[1] - sv.getTop();
					sv.scrollTo(
							0,
							sv.getScrollY()
									- findViewById(R.id.top)
											.getHeight() + viewLoc[1]);
				}
			});
		}

		TextView indirizzo = (TextView) this.findViewById(R.id.indirizzo);
		TextView telefoni = (TextView) this.findViewById(R.id.telefono);
		TextView contatti = (TextView) this.findViewById(R.id.contatti);
		TextView sito = (TextView) this.findViewById(R.id.sito);
		if (poi.contatto != null) {
			// The address is shown when any of its four parts has text, with the parts joined by
			// single spaces after the label.
			if (Strings.isNotEmpty(poi.contatto.getIndirizzo())
					|| Strings.isNotEmpty(poi.contatto.getLocalita())
					|| Strings.isNotEmpty(poi.contatto.getComune())
					|| Strings.isNotEmpty(poi.contatto.getProvincia())) {
				indirizzo.setText(getString(R.string.indirizzo)
						+ poi.contatto.getIndirizzo() + " "
						+ poi.contatto.getLocalita() + " "
						+ poi.contatto.getComune() + " "
						+ poi.contatto.getProvincia());
				indirizzo.setVisibility(View.VISIBLE);
			} else {
				indirizzo.setVisibility(View.GONE);
			}

			if (poi.contatto.getTelefoni() != null
					&& poi.contatto.getTelefoni().size() > 0) {
				List<String> listaTel = new ArrayList<String>();
				listaTel = poi.contatto.getTelefoni();
				String testo = "";
				// Numbers are joined with line breaks, a newline going only before the second and
				// later entries: ["A","B"] becomes "A\nB". The result is then linkified as phone
				// numbers, so each one can be tapped.
				for (int i = 0; i < listaTel.size(); i++) {
					if (!testo.isEmpty()) {
						testo = testo.concat("\n");
					}
					testo = testo.concat(listaTel.get(i));
				}
				telefoni.setText(getString(R.string.telefoni) + " " + testo);
				Linkify.addLinks(telefoni, Linkify.PHONE_NUMBERS);
				telefoni.setVisibility(View.VISIBLE);
			} else {
				telefoni.setVisibility(View.GONE);
			}

			if (Strings.isNotEmpty(poi.contatto.getEmail())) {
				contatti.setText(getString(R.string.mail) + " "
						+ poi.contatto.getEmail());
				Linkify.addLinks(contatti, Linkify.EMAIL_ADDRESSES);
				contatti.setVisibility(View.VISIBLE);
			} else {
				contatti.setVisibility(View.GONE);
			}

			if (Strings.isNotEmpty(poi.contatto.getWeb())) {
				// The link shows the underlined label string, not the address itself; the address
				// is read only on tap.
				SpannableString content = new SpannableString(
						getString(R.string.sito));
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				sito.setText(content);
				sito.setVisibility(View.VISIBLE);
				sito.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String url = poi.contatto.getWeb();
						if (url.contains("|")) {
							int num = url.indexOf("|");
							url = url.substring(0, num);
							SLog.w(url);
						}
						if (!(url.startsWith("http://") || url
								.startsWith("https://"))) {
							url = "http://" + url;
						}
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(browserIntent);
					}
				});
			} else {
				sito.setVisibility(View.GONE);
			}

		} else {
			indirizzo.setVisibility(View.GONE);
			telefoni.setVisibility(View.GONE);
			contatti.setVisibility(View.GONE);
			sito.setVisibility(View.GONE);

		}

		final TextView ds = (TextView) this.findViewById(R.id.ds_breve);
		ds.setText(poi.ds_breve);
		final Button leggiTutto = (Button) this.findViewById(R.id.leggi_tutto);
		leggiTutto.setText(this.getResources().getText(R.string.read_more));

		// With a short description, the button toggles between the short and the full text. With
		// only a full description, that text is shown directly and the button is hidden. With
		// neither, the button is hidden and the view keeps the short text.
		if (!poi.ds_breve.isEmpty()) {
			leggiTutto.setVisibility(View.VISIBLE);
			final String readMoreString = (String) this.getResources()
					.getText(R.string.read_more);
			final String readLessString = (String) this.getResources()
					.getText(R.string.read_less);
			leggiTutto.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					ScrollView sv = (ScrollView) findViewById(R.id.scroll);
					// The state is read from the button label itself: when it shows the read-more
					// text, the full text is displayed next.
					if (leggiTutto.getText().toString()
							.equals(readMoreString)) {
						ds.setText(poi.ds);
						leggiTutto.setText(readLessString);
					} else {
						ds.setText(poi.ds_breve);
						leggiTutto.setText(readMoreString);
					}

					int[] viewLoc = new int[2];
					findViewById(R.id.ds_breve).getLocationOnScreen(viewLoc);
					viewLoc[1] = viewLoc[1] - sv.getTop();
					sv.scrollTo(
							0,
							sv.getScrollY()
									- findViewById(R.id.top)
											.getHeight() + viewLoc[1]);
				}
			});
		} else if (!poi.ds.isEmpty()) {
			ds.setText(poi.ds);
			leggiTutto.setVisibility(View.GONE);
		} else {
			leggiTutto.setVisibility(View.GONE);
		}

		final ImageView bookshop = (ImageView) this.findViewById(R.id.bookshop);
		// The shop icon is a shortcut that scrolls to the shops list, using the same offset
		// formula as the price label.
		if (poi.botteghe.size() > 0) {
			bookshop.setVisibility(View.VISIBLE);
			bookshop.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ScrollView sv = (ScrollView) findViewById(R.id.scroll);

					int[] viewLoc = new int[2];
					findViewById(R.id.botteghe)
							.getLocationOnScreen(viewLoc);
					viewLoc[1] = viewLoc[1] - sv.getTop();
					sv.scrollTo(
							0,
							sv.getScrollY()
									- findViewById(R.id.top)
											.getHeight() + viewLoc[1]);
				}
			});
		}

		final ImageView disab = (ImageView) this.findViewById(R.id.disab);
		if (!Strings.isEmpty(poi.accesso)) {
			disab.setVisibility(View.VISIBLE);
			disab.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView testoIcone = (TextView) findViewById(R.id.testo_icone);
					// If the visible text was filled by the parking icon, this test fails, so the
					// text is replaced instead of hidden.
					if ((testoIcone.getVisibility() == View.VISIBLE)
							&& (testoIconeType.equalsIgnoreCase("disab"))) {
						testoIcone.setVisibility(View.GONE);
					} else {
						if (Strings.isNotEmpty(poi.accesso)) {
							testoIcone.setText(poi.accesso);
						} else {
							testoIcone.setText(R.string.manca_testo_disab);
						}
						testoIcone.setVisibility(View.VISIBLE);
						testoIconeType = "disab";

					}

				}
			});

		}

		final ImageView park = (ImageView) this.findViewById(R.id.park);
		listaPark = poi.parcheggi;
		if (listaPark != null && !listaPark.isEmpty()) {
			park.setVisibility(View.VISIBLE);
			park.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView testoIcone = (TextView) findViewById(R.id.testo_icone);
					if ((testoIcone.getVisibility() == View.VISIBLE)
							&& (testoIconeType.equalsIgnoreCase("park"))) {
						testoIcone.setVisibility(View.GONE);
					} else {
						boolean firstElement = true;
						String notaPark = "";
						// Only the first parking entry's name decides: if it is empty, the
						// fallback string replaces the whole list even when later entries have
						// names. Example: entries P1 with note N and P2 without a note give
						// "P1\nN\n\nP2".
						if (Strings.isNotEmpty(listaPark.get(0).getNome())) {
							for (int j = 0; j < listaPark.size(); j++) {
								if (!firstElement) {
									notaPark = notaPark.concat("\n\n");
								}
								notaPark = notaPark.concat(
										listaPark.get(j).getNome());
								firstElement = false;
								if (!Strings.isEmpty(listaPark.get(j)
										.getNota())) {
									notaPark = notaPark.concat("\n");
									notaPark = notaPark.concat(listaPark.get(j)
											.getNota());
								}
							}
							testoIcone.setText(notaPark);
						} else {
							testoIcone.setText(R.string.manca_testo_park);
						}
						testoIcone.setVisibility(View.VISIBLE);
						testoIconeType = "park";

					}

				}
			});

		}

		final ImageView restaurant = (ImageView) this
				.findViewById(R.id.restaurant);
		if (!poi.ristoranti.isEmpty()) {
			restaurant.setVisibility(View.VISIBLE);
			restaurant.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ScrollView sv = (ScrollView) findViewById(R.id.scroll);

					int[] viewLoc = new int[2];
					findViewById(R.id.ristoranti)
							.getLocationOnScreen(viewLoc);
					viewLoc[1] = viewLoc[1] - sv.getTop();
					sv.scrollTo(
							0,
							sv.getScrollY()
									- findViewById(R.id.top)
											.getHeight() + viewLoc[1]);
				}

			});
		}

		// The 3D-image icon is configured only when the profile code is "her", and only for three
		// fixed uids, each opening its own bundled picture with its title and caption strings; for
		// other codes the icon keeps its layout visibility.
		if (Profile.getCodice().equalsIgnoreCase("her")) {
			final ImageView tredi = (ImageView) this.findViewById(R.id.tredi);
			if (poi.uid == 230) {
				tredi.setVisibility(View.VISIBLE);
				tredi.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						openDrawableImage(R.drawable.edificio2,
								"edificio2.jpg", getString(R.string.edif2),
								getString(R.string.ricedif2));
					}
				});
			} else if (poi.uid == 232) {
				tredi.setVisibility(View.VISIBLE);
				tredi.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						openDrawableImage(R.drawable.edificio14,
								"edificio14.jpg", getString(R.string.edif14),
								getString(R.string.ricedif14));
					}
				});
			} else if (poi.uid == 233) {
				tredi.setVisibility(View.VISIBLE);
				tredi.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						openDrawableImage(R.drawable.edificio17,
								"edificio17.jpg", getString(R.string.edif17),
								getString(R.string.ricedif17));
					}
				});
			} else {
				tredi.setVisibility(View.GONE);
			}
		}

		final ImageView speaker = (ImageView) this.findViewById(R.id.speaker);
		// The speaker shows the stop icon while audio is playing; onResume repeats this check
		// because playback can change while the screen is hidden.
		if (poi.audio != null && poi.audio.length() > 0) {
			speaker.setVisibility(View.VISIBLE);
			if (!AudioPlayerReceiver.isAudioPlaying()) {
				speaker.setImageResource(R.drawable.tool_speaker);
			} else {
				speaker.setImageResource(R.drawable.tool_speaker_stop);
			}
		}
		// A tap only sends a broadcast and does not change the icon here; the icon changes through
		// AudioInfoReceiver once the player reports its state.
		speaker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AudioPlayerReceiver.isAudioPlaying()) {

					// Send stop music request
					Intent audioCommand = new Intent(
							"it.samira.mylib.receivers.AudioPlayerReceiver_CONTROL");
					audioCommand.putExtra(
							"AUDIOPLAYER_CONTROL_EXTRA",
							0);
					sendBroadcast(audioCommand);
				} else {
					// Send start music request
					Intent audioCommand = new Intent(
							"it.samira.mylib.receivers.AudioPlayerReceiver_START");
					audioCommand.putExtra(
							"AUDIOPLAYER_START_EXTRA_URL",
							poi.audio);
					sendBroadcast(audioCommand);
				}
			}
		});

		// The shared list heading is shown by whichever of the three lists has content; nothing
		// here hides it again.
		View titoloListe = this.findViewById(R.id.liste);

		RelativeLayout bottegheLayout = (RelativeLayout) this
				.findViewById(R.id.botteghe);
		botteghe = (ListView) this.findViewById(R.id.list_botteghe);
		botteghe.setFadingEdgeLength(0);
		ArrayList<Bottega> listaBotteghe = (ArrayList<Bottega>) poi.botteghe;
		if (!listaBotteghe.isEmpty()) {
			titoloListe.setVisibility(View.VISIBLE);
			bottegaAdapter = new BottegaAdapter(this, R.layout.bottega_item,
					listaBotteghe);
			botteghe.setAdapter(bottegaAdapter);
			// A shop's coordinates and tap position are added only when its contact has a
			// Location; without one, the detail screen receives just the shop.
			botteghe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> par, View v, int pos,
						long id) {
					Adapter adapter = botteghe.getAdapter();
					Bottega bot = (Bottega) adapter.getItem(pos);
					if (bot != null) {
						Intent intent = new Intent(ADettaglioPoi.this,
								ADettaglioBottega.class);
						intent.putExtra("bottega", bot);
						Location l = bot.getContatto().getLocation();
						if (l != null) {
							Localization atl = new Localization();
							atl.nome = bot.getNome();
							atl.via = bot.getContatto().getIndirizzo();
							atl.latitude = l.getLatitude();
							atl.longitude = l.getLongitude();
							intent.putExtra("atl", atl);
							intent.putExtra("position", pos);
						}
						startActivity(intent);
					}
				}
			});
		} else {
			bottegheLayout.setVisibility(View.GONE);
		}

		RelativeLayout ristorantiLayout = (RelativeLayout) this
				.findViewById(R.id.ristoranti);
		ristoranti = (ListView) this.findViewById(R.id.list_ristoranti);
		ristoranti.setFadingEdgeLength(0);
		ArrayList<Bottega> listaRistoranti = (ArrayList<Bottega>) poi.ristoranti;
		if (!listaRistoranti.isEmpty()) {
			titoloListe.setVisibility(View.VISIBLE);
			ristorantiAdapter = new BottegaAdapter(this,
					R.layout.bottega_item, listaRistoranti);
			ristoranti.setAdapter(ristorantiAdapter);
			// Restaurants always pass the tap position but never a Localization.
			ristoranti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> par, View v, int pos,
						long id) {
					Adapter adapter = ristoranti.getAdapter();
					Bottega rist = (Bottega) adapter.getItem(pos);
					if (rist != null) {
						Intent intent = new Intent(ADettaglioPoi.this,
								ADettaglioBottega.class);
						intent.putExtra("bottega", rist);
						intent.putExtra("position", pos);
						startActivity(intent);
					}
				}
			});
		} else {
			ristorantiLayout.setVisibility(View.GONE);
		}

		RelativeLayout prodottiLayout = (RelativeLayout) this
				.findViewById(R.id.prodotti);
		ListView prodotti = (ListView) this.findViewById(R.id.list_prodotti);
		prodotti.setFadingEdgeLength(0);
		// Products appear whenever the list exists, even if it is empty, whereas shops and
		// restaurants need at least one entry.
		if (poi.prodotti != null) {
			titoloListe.setVisibility(View.VISIBLE);
			ArrayList<String> listaProdotti = (ArrayList<String>) poi.prodotti;
			prodottiAdapter = new ArrayAdapter<String>(this,
					R.layout.prodotti_item, listaProdotti) {
				@Override
				public boolean isEnabled(int position) {
					// nessun elemento della lista è cliccabile
					return false;
				}
			};
			prodotti.setAdapter(prodottiAdapter);
		} else {
			prodottiLayout.setVisibility(View.GONE);
		}

		// The game button appears only when the profile enables games and the POI has game data;
		// the POI uid is passed as "codicePoi".
		if (Profile.getAbilitaGioco()) {
			if (poi.giochi != null) {
				Button vaiGioco = (Button) findViewById(R.id.vai_al_gioco);
				vaiGioco.setVisibility(View.VISIBLE);
				vaiGioco.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(ADettaglioPoi.this,
								AGiocoDomande.class);
						intent.putExtra("codicePoi", poi.uid);
						startActivity(intent);
					}
				});
			}
		}

		if (Profile.getBarraLoghi().equalsIgnoreCase("no")) {
			LinearLayout loghi = (LinearLayout) this.findViewById(R.id.loghi);
			loghi.setVisibility(View.GONE);
		}
		
		// The receiver is created here so it exists before onResume first registers it, and the
		// same instance is reused on every resume.
		audReceiver = new AudioInfoReceiver();
	}

	public void onResume() {
		super.onResume();

		// Set the correct speaker icon
		ImageView speaker = (ImageView) findViewById(R.id.speaker);
		if (poi.audio != null && poi.audio.length() > 0) {
			speaker.setVisibility(View.VISIBLE);
			if (!AudioPlayerReceiver.isAudioPlaying()) {
				speaker.setImageResource(R.drawable.tool_speaker);
			} else {
				speaker.setImageResource(R.drawable.tool_speaker_stop);
			}
		}

		// Audio receiver registration
		if (!audReceiverIsRegistered) {
			// Listens only for the player's INFO action, whose status then selects the speaker
			// icon.
			registerReceiver(audReceiver, new IntentFilter(
					"it.samira.mylib.receivers.AudioPlayerReceiver_INFO"));
			audReceiverIsRegistered = true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Remove audio info receiver registration
		if (audReceiverIsRegistered) {
			unregisterReceiver(audReceiver);
			audReceiverIsRegistered = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Chiude il dettaglio restituendo se i preferiti sono cambiati
	 * 
	 * @param v
	 */
	public void doClose(View v) {
		// The result code is RESULT_OK on every close, so the caller must read the boolean to
		// learn whether favourites changed.
		Intent returnIntent = new Intent();
		returnIntent.putExtra(POI_PREF_SET_KEY, dataChanged);
		setResult(RESULT_OK, returnIntent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		doClose(null);
	}
	

	/**
	 * Share a info
	 * 
	 * @param v
	 */
	public void doShare(View v) {
		if (poi != null) {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			String nome = getString(R.string.nomeappshare) + " " + poi.nome;
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, nome);
			// The text is chosen in this order: web address, then short description, then full
			// description. If the POI has images, the URL of the first image replaces whichever
			// text was set.
			if (poi.contatto != null && !poi.contatto.getWeb().isEmpty()) {
				intent.putExtra(Intent.EXTRA_TEXT, poi.contatto.getWeb());
			} else if (poi.ds_breve != null && !poi.ds_breve.isEmpty()) {
				intent.putExtra(Intent.EXTRA_TEXT, poi.ds_breve);
			} else if (poi.ds != null && !poi.ds.isEmpty()) {
				intent.putExtra(Intent.EXTRA_TEXT, poi.ds);
			}
			if (poi.immagini != null && !poi.immagini.isEmpty()) {
				intent.putExtra(Intent.EXTRA_TEXT, poi.immagini.get(0).url);
			}
			// A null title leaves the chooser with its default heading.
			this.startActivity(Intent.createChooser(intent, null));
		}
	}

	public void doSito(View v) {
		String url = poi.contatto.getWeb();
		if (url.contains("|")) {
			int num = url.indexOf("|");
			url = url.substring(0, num);
			SLog.w(url);
		}
		if (!(url.startsWith("http://") || url.startsWith("https://"))) {
			url = "http://" + url;
		}
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.exit) {
			// Exit finishes this screen, stops the repeating location poller, then kills the app
			// process; every item returns true, so none falls through to default handling.
			finish();
			PollerRepeatingManager.stopRepeatingLocationPoller();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return true;
	}

	// Riapplica la lingua al cambio di configurazione
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LanguageTools
				.setLanguage(getApplicationContext());
	}
	
	void openDrawableImage(int id, String nomeFile, String titolo,
			String didascalia) {
		Intent intent = new Intent(this, PictureGalleryActivity.class);
		ArrayList<String> urls = new ArrayList<String>();
		ArrayList<String> titles = new ArrayList<String>();
		ArrayList<String> des = new ArrayList<String>();
		// The picture is read through an android.resource URI built from a fixed package name and
		// the resource id.
		Uri uri = Uri.parse("android.resource://" + "it.samira.mylib.herman"
				+ "/" + id);
		try {
			// directory privata dell'app
			File dirt = ADettaglioPoi.this.getDir("TMP_LOCAL", 0);
			// The file lives in the app-private TMP_LOCAL folder, which getDir creates if it is
			// missing (mode 0 is MODE_PRIVATE).
			File newfile = new File(dirt, nomeFile);
			// The copy is made once per file name; later opens reuse the existing file and skip
			// the read.
			if (!newfile.exists()) {
				InputStream in = getContentResolver().openInputStream(uri);
				FileOutputStream out = new FileOutputStream(newfile);
				byte[] buffer = new byte[1024];
				int read;
				// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				in.close();
				out.flush();
				out.close();
			}
			urls.add(newfile.getAbsolutePath());
		} catch (Exception e) {
			// a partial copy is removed, so that the next open copies it again
			new File(getDir("TMP_LOCAL", 0), nomeFile).delete();
		}
		// If the copy failed, urls is empty while titles and captions still hold one entry each.
		titles.add(titolo);
		des.add(didascalia);
		intent.putExtra("com.example.testpictures.picsGallery.PICSLIST", urls);
		intent.putExtra("com.example.testpictures.picsGallery.PICSTITLE", titles);
		intent.putExtra("com.example.testpictures.picsGallery.PICSDS", des);
		startActivity(intent);

	}
	
	private class AudioInfoReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Status defaults to 2 when the extra is missing: 0 sets the stop icon, 1 and 2 set
			// the speaker icon, and any other value leaves the icon unchanged.
			if (intent.getAction().equals("it.samira.mylib.receivers.AudioPlayerReceiver_INFO") && (intent.getExtras() != null)){
				int infoStatus = intent.getIntExtra("AUDIOPLAYER_INFO_EXTRA", 2);
				ImageView speaker = (ImageView) findViewById(R.id.speaker);
				switch (infoStatus){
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

	private class BackgroundWorker extends AsyncTask<Void, Bottega, Void> {

		@Override
		protected void onPreExecute() {
			// Empties the shops adapter before the work starts; each progress update then appends
			// its first value to it on the UI thread.
			bottegaAdapter.clear();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}

		@Override
		protected void onProgressUpdate(Bottega... values) {
			bottegaAdapter.add(values[0]);
			super.onProgressUpdate(values);
		}

	}

	class ItemCache {
		ImageView immagine;

		public ItemCache(View view) {
			immagine = (ImageView) findViewById(R.id.foto);
		}

	}

}
