/*
 * Robolectric tests of the POI detail activity, opened for poi 1 from content downloaded before
 * each test. detail builds the activity and idles the main looper. clicked and row each perform a
 * click and return the intent that the click started, which the test checks by component, data or
 * extras. The favourite test then checks the same flag through AFPOIList. The audio test registers
 * media for the guide's address before it opens the screen.
 */
package it.samira.mylib.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import it.samira.mylib.PoiTestData;
import it.samira.mylib.R;
import it.samira.mylib.activities.ADettaglioBottega;
import it.samira.mylib.activities.ADettaglioSezione;
import it.samira.mylib.activities.AFDettaglioPoi;
import it.samira.mylib.activities.AFNewsList;
import it.samira.mylib.activities.AFPOIList;
import it.samira.mylib.activities.AMapv2;
import it.samira.mylib.activities.APrefs;
import it.samira.mylib.bean.Localization;
import it.samira.mylib.picGallery.PictureGalleryActivity;
import it.samira.mylib.protocol.SamiraDataSource;
import it.samira.mylib.receivers.AudioPlayerReceiver;

/** The POI detail (Museo Civico of the sample content): its buttons, the favourite star, the audio guide. */
@RunWith(RobolectricTestRunner.class)
public class FrPOIDetailTest {
	/**
	 * This must be the guide's exact address, because ShadowMediaPlayer only plays data sources
	 * registered through addMediaInfo.
	 */
	private static final String AUDIO = "http://localhost:8765/app_herman/audio/museo.wav";
	private Context cx;

	@Before
	public void setUp() throws Exception {
		cx = RuntimeEnvironment.getApplication();
		PoiTestData.download(cx);
	}

	private Activity detail() {
		// The "poi" extra picks uid 1, and setup takes the activity through create to resume.
		// Idling afterwards runs any work posted during those steps before the test reads the
		// views.
		Activity a = Robolectric.buildActivity(AFDettaglioPoi.class, new Intent(cx, AFDettaglioPoi.class).putExtra("poi", 1)).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	private Intent clicked(Activity a, int id) {
		a.findViewById(id).performClick();
		// getNextStartedActivity removes the oldest intent not yet taken, so each click's intent
		// is read once; null means nothing was started.
		return shadowOf(a).getNextStartedActivity();
	}

	private Intent row(Activity a, int listId) {
		ListView l = (ListView) a.findViewById(listId);
		// Builds the first row's view straight from the adapter and clicks position 0 with id 0.
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		return shadowOf(a).getNextStartedActivity();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsThePOIAndItsButtonsOpenWhatTheCodeSays() {
		Activity a = detail();
		assertEquals("Museo Civico", text(a, R.id.titolo));
		assertEquals("Il museo della citta'", text(a, R.id.ds_breve));
		assertTrue(text(a, R.id.telefono).contains("040 111111\n040 222222"));
		a.findViewById(R.id.leggi_tutto).performClick();
		// leggi_tutto swaps the short text for the full text in the same view.
		assertTrue(text(a, R.id.ds_breve).startsWith("Il Museo Civico"));

		assertEquals(Uri.parse("http://www.herman.example/museo"), clicked(a, R.id.sito).getData());
		assertEquals("Giovanni Bianchi", ((it.samira.mylib.bean.Artista) clicked(a, R.id.artista).getSerializableExtra("artista")).getNome());
		Intent g = clicked(a, R.id.galleria);
		assertEquals(PictureGalleryActivity.class.getName(), g.getComponent().getClassName());
		assertEquals(2, g.getStringArrayListExtra(PictureGalleryActivity.EXTRA_PICSLIST).size());
		// galleria passes two pictures and pianta one, both through EXTRA_PICSLIST.
		assertEquals(1, clicked(a, R.id.pianta).getStringArrayListExtra(PictureGalleryActivity.EXTRA_PICSLIST).size());
		assertEquals(AFNewsList.class.getName(), clicked(a, R.id.eventi).getComponent().getClassName());
		assertEquals(1, clicked(a, R.id.vai_al_gioco).getIntExtra("codicePoi", 0));
		Intent map = clicked(a, R.id.toMapButtonPoi);
		assertEquals(AMapv2.class.getName(), map.getComponent().getClassName());
		// The map is told to open this POI's point by its uid, 1.
		assertEquals(1, map.getIntExtra("map_automatic_point_uid_open", 0));

		a.findViewById(R.id.attivita).performClick();
		// attivita opens a dialog in place rather than starting an activity, so the test checks it
		// through ShadowDialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		assertEquals(ADettaglioSezione.class.getName(), row(a, R.id.list_sezioni).getComponent().getClassName());
		Intent shop = row(a, R.id.list_botteghe);
		assertEquals(ADettaglioBottega.class.getName(), shop.getComponent().getClassName());
		assertEquals("Bottega del Vetro", ((Localization) shop.getSerializableExtra("atl")).nome);
		assertEquals(ADettaglioBottega.class.getName(), row(a, R.id.list_ristoranti).getComponent().getClassName());
		assertEquals(Uri.parse("http://localhost:8765/app_herman/video/museo.mp4"), row(a, R.id.list_filmati).getData());
		assertEquals(Uri.parse("http://localhost:8765/app_herman/info_it.html"), row(a, R.id.list_link).getData());
		// park starts nothing; it writes its text into testo_icone on the same screen.
		a.findViewById(R.id.park).performClick();
		assertEquals("Parcheggio Centro\nGratuito la domenica", text(a, R.id.testo_icone));
		a.findViewById(R.id.close).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void starTogglesTheFavouriteAndTheListShowsIt() throws Exception {
		Activity d = detail();
		ImageView star = (ImageView) d.findViewById(R.id.star);
		star.performClick();
		// Each tap flips the stored flag and the icon: set shows star_remove, unset shows
		// star_add.
		assertTrue(SamiraDataSource.getPOIDetail(1, cx).preferito);
		assertEquals(R.drawable.star_remove, shadowOf(star.getDrawable()).getCreatedFromResId());
		star.performClick();
		assertFalse(SamiraDataSource.getPOIDetail(1, cx).preferito);
		assertEquals(R.drawable.star_add, shadowOf(star.getDrawable()).getCreatedFromResId());

		// beside the list: the favourites filter shows it
		AFPOIList a = Robolectric.buildActivity(AFPOIList.class, new Intent(cx, AFPOIList.class)).setup().get();
		ShadowLooper.idleMainLooper();
		// Shows POI 1 inside the list activity, so the star found next belongs to that pane.
		a.showPOIDetail(1, false);
		a.findViewById(R.id.star).performClick();
		assertTrue(SamiraDataSource.getPOIDetail(1, cx).preferito);
		a.findViewById(R.id.poi_prefer).performClick();
		// The list refills asynchronously, so the test idles until the expected count. With
		// favourites only, one row, Musei, remains, and the choice is stored as 1 under
		// SHOW_PREFER.
		PoiTestData.idleUntil(() -> FListPOI.adapter.getCount() == 1);
		assertEquals(1, FListPOI.adapter.getCount());
		assertEquals("Musei", FListPOI.adapter.getItem(0));
		assertEquals(1, cx.getSharedPreferences(APrefs.SHOW_PREFER, 0).getInt(APrefs.SHOW_PREFER, 0));
		a.findViewById(R.id.poi_list).performClick();
		// poi_list drops the favourites filter, and all three rows come back.
		PoiTestData.idleUntil(() -> FListPOI.adapter.getCount() == 3);
		assertEquals(3, FListPOI.adapter.getCount());
	}

	@Test
	public void speakerPlaysPausesAndStopsTheAudioGuide() {
		// Registers 60 seconds of media with no preparation delay for the guide's address.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cx, Uri.parse(AUDIO)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		Activity a = detail();
		ImageView speaker = (ImageView) a.findViewById(R.id.speaker);
		assertEquals(View.VISIBLE, speaker.getVisibility());
		speaker.performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(AudioPlayerReceiver.isAudioPlaying());
		assertEquals(R.drawable.tool_speaker_stop, shadowOf(speaker.getDrawable()).getCreatedFromResId());

		// This pause comes from the player's control broadcast, not from the speaker. The player
		// ends up PAUSED and the icon goes back to tool_speaker.
		cx.sendBroadcast(new Intent(AudioPlayerReceiver.AUDIOPLAYER_CONTROL_INTENT).putExtra(AudioPlayerReceiver.AUDIOPLAYER_CONTROL_EXTRA, AudioPlayerReceiver.AUDIOPLAYER_CONTROL_EXTRA_PAUSE));
		ShadowLooper.idleMainLooper();
		assertFalse(AudioPlayerReceiver.isAudioPlaying());
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(AudioPlayerReceiver.getCurrentMediaPlayer()).getState());
		assertEquals(R.drawable.tool_speaker, shadowOf(speaker.getDrawable()).getCreatedFromResId());

		speaker.performClick();   // not playing: starts again from the beginning
		ShadowLooper.idleMainLooper();
		assertTrue(AudioPlayerReceiver.isAudioPlaying());
		speaker.performClick();   // playing: stop
		ShadowLooper.idleMainLooper();
		assertFalse(AudioPlayerReceiver.isAudioPlaying());
		// A stop leaves the player IDLE, not PAUSED.
		MediaPlayer mp = AudioPlayerReceiver.getCurrentMediaPlayer();
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(mp).getState());
		assertEquals(R.drawable.tool_speaker, shadowOf(speaker.getDrawable()).getCreatedFromResId());

		// a closed detail no longer listens to the player
		Robolectric.buildActivity(AFDettaglioPoi.class, new Intent(cx, AFDettaglioPoi.class).putExtra("poi", 1)).setup().pause().stop().destroy();
		// There is no assertion here: the test passes as long as delivering this info broadcast
		// after the destroy throws nothing.
		cx.sendBroadcast(new Intent(AudioPlayerReceiver.AUDIOPLAYER_INFO_INTENT).putExtra(AudioPlayerReceiver.AUDIOPLAYER_INFO_EXTRA, 0));
		ShadowLooper.idleMainLooper();
	}
}
