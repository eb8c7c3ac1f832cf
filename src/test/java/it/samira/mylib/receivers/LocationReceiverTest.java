/*
 * Robolectric tests of the location alert path, checking that a fix near a point of interest
 * starts the alert activity and its audio, that a later far fix finishes an alert already shown,
 * and that clearing the poi and audio flags stops any alert. setUp loads the content fixture,
 * turns both flags on and opens the home. The helper fix() injects a GPS location and runs the
 * main looper, so each test can assert right after it.
 */
package it.samira.mylib.receivers;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import it.samira.mylib.ContentFixture;
import it.samira.mylib.activities.ATranslucentActivity;
import it.samira.mylib.control.Profile;
import it.samira.mylib.herman.activities.AHomeTest;
import it.samira.mylib.util.PollerRepeatingManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Nearby-POI alerts: the location poller's fixes reach LocationReceiver, which shows the POI and plays its audio. */
@RunWith(RobolectricTestRunner.class)
public class LocationReceiverTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Profile.init(app);
		ContentFixture.reset();
		ContentFixture.download(app);
		// Both flags are on by default here; withAlertsAndAudioOffNothingOpens overwrites them
		// with false before its fix.
		app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit()
				.putBoolean("poi", true).putBoolean("audio", true).commit();
		AHomeTest.openHome(null); // the home starts the location poller
		// Drains every activity started during setup, so a test's getNextStartedActivity returns
		// only what its own fix starts.
		while (shadowOf(app).getNextStartedActivity() != null)
			;
	}


	/** A fix from the device's GPS, as the location manager reports it. */
	private void fix(double lat, double lon) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		loc.setAccuracy(5);
		loc.setTime(System.currentTimeMillis());
		loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(loc);
		// Runs the callbacks queued on the main looper by the simulated location, so the receiver
		// has already acted when fix() returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void nearAPoiItsAlertOpensAndItsAudioPlays() {
		String audio = "http://localhost:8765/app_herman/audio/museo.wav";
		// Registers the audio URL with the shadow player, giving a 5000 ms duration and a 0 ms
		// preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(5000, 0));

		fix(45.65005, 13.77); // about 6 m from the Museo Civico

		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(ATranslucentActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals(1, shown.getIntExtra("ATranslucentActivity_INTENT_Extra_UID", -1));
		assertNotNull(AudioPlayerReceiver.getCurrentMediaPlayer());
		assertEquals(DataSource.toDataSource(audio), shadowOf(AudioPlayerReceiver.getCurrentMediaPlayer()).getDataSource());
	}

	@Test
	public void awayFromEveryPoiTheShownAlertsClose() {
		fix(45.65005, 13.77);
		// Builds and sets up the activity from the started intent so a live instance exists whose
		// finishing state can be checked.
		ATranslucentActivity alert = Robolectric.buildActivity(ATranslucentActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("Museo Civico", alert.poi.nome);

		// Advances the main looper's clock by one poller period before the far fix is injected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PollerRepeatingManager.PERIOD));
		fix(45.70, 13.90); // the next fix, kilometres from any POI
		assertTrue(alert.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void withAlertsAndAudioOffNothingOpens() {
		app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit()
				.putBoolean("poi", false).putBoolean("audio", false).commit();
		fix(45.65005, 13.77);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
