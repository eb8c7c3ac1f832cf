/*
 * Drives the shop, restaurant and artist detail screens the way a user reaches them from the POI
 * detail. Each test clicks a row or button there, takes the intent that click started and builds
 * the target activity from it under Robolectric. The shop test checks the shown fields, the map
 * marker, that the stored place survives Java serialization, and that the map button hands off to
 * the map. The artist test follows the guide audio through play, stop, release and an error,
 * reading the player's state from AudioPlayerReceiver's static accessors.
 */
package it.samira.mylib.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import it.samira.mylib.PoiTestData;
import it.samira.mylib.R;
import it.samira.mylib.bean.Bottega;
import it.samira.mylib.receivers.AudioPlayerReceiver;

/** The shop and the artist screens, opened from the POI detail (Museo Civico of the sample content). */
@RunWith(RobolectricTestRunner.class)
public class ADettaglioBottegaTest {
	/**
	 * Application context, shared by setUp and the audio checks.
	 */
	private Context cx;
	/**
	 * POI detail for POI 1, built fresh before each test; every test starts its navigation from
	 * it.
	 */
	private Activity detail;

	@Before
	public void setUp() throws Exception {
		cx = RuntimeEnvironment.getApplication();
		// Loads the sample POI content first, so the detail built next has POI 1 to read.
		PoiTestData.download(cx);
		detail = Robolectric.buildActivity(AFDettaglioPoi.class, new Intent(cx, AFDettaglioPoi.class).putExtra("poi", 1)).setup().get();
	}

	/**
	 * Returns a TextView's current text as a String; an id that points at another kind of view
	 * fails with a ClassCastException.
	 */
	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void shopShowsItsDataAndMap() throws Exception {
		ListView l = (ListView) detail.findViewById(R.id.list_botteghe);
		// Clicks the first shop row through the list's own click path. Robolectric only records
		// the activity this starts, so the next line builds it from that intent.
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		// recreated, as after the process was killed in background: the shop and its place stay
		Activity b = Robolectric.buildActivity(ADettaglioBottega.class, shadowOf(detail).getNextStartedActivity()).setup().recreate().get();
		assertEquals("Bottega del Vetro", text(b, R.id.titolo_bottega));
		assertEquals("Vetro soffiato", text(b, R.id.prodotto));
		assertEquals("Borgo Via dei Vetrai 3 (HE)", text(b, R.id.indirizzo));
		// Only the end is checked, so any label the screen puts before the number still passes.
		assertTrue(text(b, R.id.bot_tel).endsWith("040 333333"));
		assertEquals(View.VISIBLE, b.findViewById(R.id.bot_mail).getVisibility());
		// The sample shop has a mail address but no web site, so only the mail button shows.
		assertEquals(View.GONE, b.findViewById(R.id.bot_web).getVisibility());
		SupportMapFragment map = (SupportMapFragment) ((ADettaglioBottega) b).getSupportFragmentManager().findFragmentById(R.id.map_fragment);
		assertEquals(1, map.getMap().getMarkers().size());
		// A 1e-9 tolerance means the marker must carry the stored latitude exactly, not a rounded
		// one.
		assertEquals(45.651, map.getMap().getMarkers().get(0).getPosition().latitude, 1e-9);
		// the shop's place goes through serialization whole
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Writes the Location held in the intent's Bottega extra, so the check covers the object
		// the activity actually received.
		new ObjectOutputStream(bytes).writeObject(((Bottega) b.getIntent().getSerializableExtra("bottega")).getContatto().getLocation());
		Location back = (Location) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(45.651, back.getLatitude(), 1e-9);

		b.findViewById(R.id.toMapButton).performClick();
		Intent m = shadowOf(b).getNextStartedActivity();
		assertEquals(AMapv2.class.getName(), m.getComponent().getClassName());
		// Uid 101 and type 1 are the extras by which the map opens this shop's point on arrival;
		// the 0 default makes a missing extra fail.
		assertEquals(101, m.getIntExtra("map_automatic_point_uid_open", 0));
		assertEquals(1, m.getIntExtra("map_automatic_point_type_open", 0));
		assertTrue(b.isFinishing());
	}

	@Test
	public void restaurantWithoutPlaceHidesTheMap() {
		ListView l = (ListView) detail.findViewById(R.id.list_ristoranti);
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		// Unlike the shop test, this one is not recreated; it only checks the first layout.
		Activity b = Robolectric.buildActivity(ADettaglioBottega.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		assertEquals("Trattoria al Porto", text(b, R.id.titolo_bottega));
		assertEquals(View.GONE, b.findViewById(R.id.toMapButton).getVisibility());
		// The map fragment stays in the layout, but its view is hidden.
		assertEquals(View.GONE, ((ADettaglioBottega) b).getSupportFragmentManager().findFragmentById(R.id.map_fragment).getView().getVisibility());
	}

	@Test
	public void artistShowsLifeBiographyAndPlaysItsGuide() {
		String audio = "http://localhost:8765/app_herman/audio/artista.wav";
		// Registers the guide's URL with the shadow media player as a 30000 ms clip with no
		// preparation delay. Without this the shadow has no media for that source and playback
		// cannot start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cx, Uri.parse(audio)), new ShadowMediaPlayer.MediaInfo(30000, 0));
		detail.findViewById(R.id.artista).performClick();
		Activity a = Robolectric.buildActivity(ADettaglioArtista.class, shadowOf(detail).getNextStartedActivity()).setup().recreate().get();
		assertEquals("Giovanni Bianchi", text(a, R.id.nome_artista));
		assertEquals("Herman 1850 - Venezia 1920", text(a, R.id.data));
		assertTrue(text(a, R.id.descrizione).startsWith("Pittore della scuola locale"));
		a.findViewById(R.id.audio_artista).performClick();
		// Runs the queued main-looper work, so the click's broadcast reaches the receiver before
		// the playing state is read.
		ShadowLooper.idleMainLooper();
		assertTrue(AudioPlayerReceiver.isAudioPlaying());
		a.findViewById(R.id.audio_artista).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(AudioPlayerReceiver.isAudioPlaying());
		// Keeps the stopped player, so its state can be checked after the next click replaces it.
		MediaPlayer stopped = AudioPlayerReceiver.getCurrentMediaPlayer();
		a.findViewById(R.id.audio_artista).performClick();   // again: the stopped player is released
		ShadowLooper.idleMainLooper();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
		shadowOf((Application) cx).clearBroadcastIntents();   // an error stops it once
		// Fires an error on the player that the third click left current; exactly one broadcast
		// must follow.
		shadowOf(AudioPlayerReceiver.getCurrentMediaPlayer()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(1, shadowOf((Application) cx).getBroadcastIntents().size());
		// The close button must finish the artist screen.
		a.findViewById(R.id.close).performClick();
		assertTrue(a.isFinishing());
	}
}
