/*
 * Builds the section detail from a Sezione parsed from inline JSON and checks what it shows for a
 * full section, an empty one, a recreated one, and with the map overlay it defines. Thumbnails
 * appear only for images recorded as downloaded, which storeImage fakes by writing a small PNG and
 * its IMMAGINE row. Films open a viewer intent and the speaker sends the audio player's start
 * broadcast. Destroying the activity must leave no receiver registered for the player's info
 * broadcast.
 */
package it.samira.mylib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import it.samira.mylib.ContentFixture;
import it.samira.mylib.R;
import it.samira.mylib.bean.ImmagineDB;
import it.samira.mylib.bean.Sezione;
import it.samira.mylib.control.Profile;
import it.samira.mylib.picGallery.PictureGalleryActivity;
import it.samira.mylib.protocol.ListHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Section detail (ADettaglioSezione), opened from a POI's or POI2's section. */
@RunWith(RobolectricTestRunner.class)
public class ADettaglioSezioneTest {

	private Context ctx;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// Profile and the content fixture are set up again before each test, so no test depends on
		// what another one stored.
		Profile.init(RuntimeEnvironment.getApplication());
		ContentFixture.reset();
	}


	/** An image the download has stored: its file and its IMMAGINE row. */
	private void storeImage(String url) throws Exception {
		// The name comes from url.hashCode(), which can be negative (giving names like img-123.png
		// with a minus sign); only the row written below ties the file to its URL.
		File f = new File(ctx.getFilesDir(), "img" + url.hashCode() + ".png");
		FileOutputStream out = new FileOutputStream(f);
		// An 8x8 ARGB PNG is enough for the activity to decode a real bitmap.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ImmagineDB row = new ImmagineDB();
		row.url = url;
		row.path = f.getAbsolutePath();
		// The stored URL-to-path mapping is what makes a thumbnail count as downloaded in these
		// tests.
		ListHelper.createOrUpdate(row, ctx);
	}

	private ADettaglioSezione open(String json) throws Exception {
		// org.json's lenient parser accepts the unquoted keys and single-quoted strings used in
		// these fixtures.
		Intent i = new Intent(ctx, ADettaglioSezione.class).putExtra("sezione", new Sezione(new JSONObject(json)));
		return Robolectric.buildActivity(ADettaglioSezione.class, i).setup().get();
	}

	@Test
	public void sectionShowsTextGalleryFilmsAndAudio() throws Exception {
		// Only the thumbnails of images 1 and 3 are stored; 2t.jpg is left out, so the gallery
		// must skip it.
		storeImage("http://localhost:8765/s/1t.jpg");
		storeImage("http://localhost:8765/s/3t.jpg");
		ADettaglioSezione a = open("{uid:1,titolo:'Sala delle saline',descrizione:'Le vasche del sale',"
				+ "audio:'http://localhost:8765/s.mp3',"
				+ "immagini:[{url:'http://localhost:8765/s/1.jpg',thumb:'http://localhost:8765/s/1t.jpg'},"
				+ "{url:'http://localhost:8765/s/2.jpg',thumb:'http://localhost:8765/s/2t.jpg'},"
				+ "{url:'http://localhost:8765/s/3.jpg',thumb:'http://localhost:8765/s/3t.jpg'}],"
				+ "filmati:[{url:'http://localhost:8765/v.mp4',ds:'La salina'},{url:''}]}");
		assertEquals("Sala delle saline", ((TextView) a.findViewById(R.id.titolo_sezione)).getText().toString());
		// the sezionewebview setting is off: the text shows, the web view does not
		assertEquals(View.VISIBLE, a.findViewById(R.id.descrizione).getVisibility());
		assertEquals("Le vasche del sale", ((TextView) a.findViewById(R.id.descrizione)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.webview).getVisibility());

		// only stored thumbnails show; the second one (of 3.jpg) opens the gallery on its own place
		LinearLayout gallery = (LinearLayout) a.findViewById(R.id.lista_galleria_immagini_sez);
		assertEquals(2, gallery.getChildCount());
		gallery.getChildAt(1).performClick();
		Intent g = shadowOf(a).getNextStartedActivity();
		assertEquals(PictureGalleryActivity.class.getName(), g.getComponent().getClassName());
		// 2 is 3.jpg's place among all three images, not its place among the two shown thumbnails
		// (which would be 1), so the gallery gets the full list and starts on the right picture.
		assertEquals(2, g.getIntExtra("com.example.testpictures.picsGallery.CURIMG", -1));
		assertEquals(3, g.getStringArrayListExtra("com.example.testpictures.picsGallery.PICSLIST").size());

		ListView films = (ListView) a.findViewById(R.id.list_filmati);
		assertEquals(View.VISIBLE, a.findViewById(R.id.filmati).getVisibility());
		assertEquals("La salina", ((TextView) films.getAdapter().getView(0, null, films).findViewById(R.id.nome_filmati)).getText().toString());
		// A null view is enough here, because the click only uses the position.
		films.performItemClick(null, 0, 0);
		Intent v = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, v.getAction());
		assertEquals(Uri.parse("http://localhost:8765/v.mp4"), v.getData());
		// a film without link opens nothing
		films.performItemClick(null, 1, 1);
		assertEquals(null, shadowOf(a).getNextStartedActivity());

		View speaker = a.findViewById(R.id.speaker);
		assertEquals(View.VISIBLE, speaker.getVisibility());
		speaker.performClick();
		Intent start = null;
		// Keeps the last START broadcast the application recorded; if none was sent, start stays
		// null and the next line fails with a NullPointerException.
		for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("it.samira.mylib.receivers.AudioPlayerReceiver_START".equals(b.getAction()))
				start = b;
		assertEquals("http://localhost:8765/s.mp3", start.getStringExtra("AUDIOPLAYER_START_EXTRA_URL"));

		a.findViewById(R.id.close).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void sectionWithoutImagesFilmsOrAudioHidesThem() throws Exception {
		ADettaglioSezione a = open("{uid:2,titolo:'Ingresso',descrizione:'Atrio'}");
		assertEquals(View.GONE, a.findViewById(R.id.lista_galleria_immagini_sez).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.filmati).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.speaker).getVisibility());
	}

	@Test
	public void sectionSurvivesRecreationAndReleasesItsAudioReceiver() throws Exception {
		Intent i = new Intent(ctx, ADettaglioSezione.class).putExtra("sezione", new Sezione(new JSONObject("{uid:2,titolo:'Ingresso'}")));
		// recreate() destroys the activity and rebuilds it from the same intent, so the title must
		// be read again from the extra.
		ActivityController<ADettaglioSezione> c = Robolectric.buildActivity(ADettaglioSezione.class, i).setup().recreate();
		assertEquals("Ingresso", ((TextView) c.get().findViewById(R.id.titolo_sezione)).getText().toString());
		c.pause().stop().destroy();
		// A count above 0 would mean the activity left its audio receiver registered after
		// destroy.
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("it.samira.mylib.receivers.AudioPlayerReceiver_INFO")).size());
	}

	@Test
	public void sectionMapOverlayShowsTheTappedItemsBalloonWithoutButtons() throws Exception {
		ADettaglioSezione a = open("{uid:2,titolo:'Ingresso'}");
		// This MapView takes a key string, and the overlay is an inner class of the activity, so
		// it is created through a.new.
		MapView map = new MapView(a, "key");
		ADettaglioSezione.Overlays overlays = a.new Overlays(a.getResources().getDrawable(R.drawable.map_pin_button), map);
		// GeoPoint takes microdegrees: 44260000 and 12350000 are 44.26 and 12.35 degrees.
		GeoPoint museo = new GeoPoint(44260000, 12350000);
		overlays.addOverlay(new OverlayItem(museo, "Museo del Sale", "Via Salara 6"));
		map.getOverlays().add(overlays);
		assertEquals(1, overlays.size());

		// A tap on the item's own point must be handled by the overlay, which adds its balloon as
		// the map's first child.
		assertTrue(map.tap(museo));
		View balloon = map.getChildAt(0);
		assertEquals("Museo del Sale", ((TextView) balloon.findViewById(R.id.balloon_item_title)).getText().toString());
		// In this screen the balloon shows the title only, with the info button hidden.
		assertEquals(View.GONE, balloon.findViewById(R.id.balloon_info_button).getVisibility());
	}
}
