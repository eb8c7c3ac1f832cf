/*
 * Robolectric tests of the launcher AHome that check which screen each of its buttons and menu
 * items starts. setUp initializes Profile, resets ContentFixture and downloads the content before
 * every test, so the launcher always opens with content stored. openHome clears a static flag of
 * AHome so its once-per-process setup runs on every open. tap clicks a view and returns the intent
 * that the click started, waiting a bounded time for background work. SamiraDataSourceTest also
 * uses these two static helpers to start the app.
 */
package it.samira.mylib.herman.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import it.samira.mylib.ContentFixture;
import it.samira.mylib.activities.ACreditsInfo;
import it.samira.mylib.activities.ADemo;
import it.samira.mylib.activities.AFItinerariList;
import it.samira.mylib.activities.AFNewsList;
import it.samira.mylib.activities.AFPOIList;
import it.samira.mylib.activities.AImageEdit;
import it.samira.mylib.activities.AMapv2;
import it.samira.mylib.activities.APrefs;
import it.samira.mylib.control.Profile;
import it.samira.mylib.herman.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher: its buttons, the video link, the photo and exit items of its menu. */
@RunWith(RobolectricTestRunner.class)
public class AHomeTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Profile.init(app);
		ContentFixture.reset();
		ContentFixture.download(app);
	}


	/** Opens the launcher as a new start of the app (its once-per-process setup included), the content already stored. */
	public static AHome openHome(Intent intent) throws Exception {
		// The flag is reached with getDeclaredField and setAccessible, so renaming it in AHome
		// makes this helper throw NoSuchFieldException instead of failing an assertion.
		Field once = AHome.class.getDeclaredField("inizialided");
		once.setAccessible(true);
		once.set(null, false);
		// A null intent builds the launcher without one; setup() takes it through create, start
		// and resume before the fixture is settled.
		AHome home = (intent == null ? Robolectric.buildActivity(AHome.class) : Robolectric.buildActivity(AHome.class, intent)).setup().get();
		ContentFixture.settle();
		once.set(null, false); // as for a new process: later tests start the app afresh
		return home;
	}

	/** Taps a view of the screen and returns the intent of the screen it starts (waiting for background work). */
	public static Intent tap(Activity screen, int id) {
		Application app = RuntimeEnvironment.getApplication();
		// The loop body is empty on purpose: it discards every activity already recorded as
		// started, so the next poll can only return what this click starts.
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		screen.findViewById(id).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		// Polls for up to 10 seconds of wall time and calls ContentFixture.settle between polls.
		// If nothing starts it returns null, and a caller passing that to target gets a
		// NullPointerException.
		for (long end = System.currentTimeMillis() + 10000; started == null && System.currentTimeMillis() < end; started = shadowOf(app).getNextStartedActivity())
			ContentFixture.settle();
		return started;
	}

	/**
	 * Only works for explicit intents: getComponent is null for an implicit one such as the
	 * video's ACTION_VIEW, which is why the video tests read the action and data instead.
	 */
	private static String target(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void homeOfADeviceRegisteredOnThePushServerCloses() throws Exception {
		// Sets the boolean "onServer" in the preferences file "com.google.android.gcm" before the
		// launcher is built, set up and destroyed.
		app.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit().putBoolean("onServer", true).commit();
		AHome home = Robolectric.buildActivity(AHome.class).setup().destroy().get();
		assertTrue(home.isDestroyed());
	}

	@Test
	public void homeButtonsOpenTheirScreens() throws Exception {
		AHome home = openHome(null);
		assertEquals(ADemo.class.getName(), target(tap(home, R.id.ar)));
		assertEquals(AMapv2.class.getName(), target(tap(home, R.id.map)));
		// The two list buttons open the same AFPOIList and differ only by the "list" extra: absent
		// for list, 1 for list1.
		Intent list = tap(home, R.id.list);
		assertEquals(AFPOIList.class.getName(), target(list));
		assertFalse(list.hasExtra("list"));
		Intent list1 = tap(home, R.id.list1);
		assertEquals(AFPOIList.class.getName(), target(list1));
		assertEquals(1, list1.getIntExtra("list", 0));
		assertEquals(AFNewsList.class.getName(), target(tap(home, R.id.news)));
		assertEquals(Ricostruzioni3D.class.getName(), target(tap(home, R.id.ric)));
		assertEquals(AFItinerariList.class.getName(), target(tap(home, R.id.itinerari)));
		assertEquals(ACreditsInfo.class.getName(), target(tap(home, R.id.infohome)));
		assertEquals(APrefs.class.getName(), target(tap(home, R.id.gearhome)));
		assertEquals(ACommentInsert.class.getName(), target(tap(home, R.id.pulsantehome)));
		assertEquals(AGiochi.class.getName(), target(tap(home, R.id.imggioco)));
	}

	@Test
	public void videoOpensTheLinkThatTheServerNames() throws Exception {
		// The intent is implicit, so the test checks its action and the URL served by the local
		// content server on port 8765.
		Intent view = tap(openHome(null), R.id.video);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost:8765/app_herman/video/herman.mp4", view.getDataString());
	}

	@Test
	public void withoutTheVideoFileTheVideoPageOpens() throws Exception {
		AHome home = openHome(null);
		// Serving an empty temporary directory after the launcher has opened leaves no video file
		// to find, so the same button falls back to the link page.
		ContentFixture.serve(Files.createTempDirectory("novideo").toFile());
		Intent view = tap(home, R.id.video);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost:8765/app_herman/links/linkvideo.html", view.getDataString());
	}

	@Test
	public void photoFromTheMenuIsFramedAndSaved() throws Exception {
		// the device has a camera app and its DCIM folder
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "com.example.camera.Camera";
		// Registers a camera activity for ACTION_IMAGE_CAPTURE so the capture intent resolves to
		// it.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();

		AHome home = openHome(null);
		shadowOf(home).clickMenuItem(R.id.foto);
		Intent capture = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The test plays the camera: it writes a 640x480 JPEG at quality 90 to the EXTRA_OUTPUT
		// path and then returns RESULT_OK with null data. The launcher therefore has to read the
		// photo from the path it chose, not from the result.
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream out = new FileOutputStream(output.getPath()); // the camera takes the photo
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);

		Intent edit = shadowOf(app).getNextStartedActivity();
		assertEquals(AImageEdit.class.getName(), target(edit));
		AImageEdit editor = Robolectric.buildActivity(AImageEdit.class, edit).setup().get();
		Bitmap framed = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.load_imm)).getDrawable()).getBitmap();
		assertTrue(framed.getWidth() > 0);

		// The save button starts a chooser whose wrapped intent carries the saved file as
		// EXTRA_STREAM, and that file must not be empty.
		Intent share = tap(editor, R.id.button1);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Uri saved = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(saved.getPath()).length() > 0);
	}

	@Test
	public void exitEndsTheAppAndStopsTheLocationPoller() throws Exception {
		AHome home = openHome(null);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// A registered listener proves the location poller is running before exit. Afterwards the
		// process must be recorded as killed and no listeners may be left.
		assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		shadowOf(home).clickMenuItem(R.id.exit);
		assertTrue(home.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}
}
