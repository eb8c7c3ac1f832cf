package it.samira.mylib;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import contentserver.ContentServer;
import it.samira.mylib.control.Profile;
import it.samira.mylib.protocol.ListHelper;
import it.samira.mylib.protocol.SamiraDataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the content server stand-in on the sample data (or a folder a test writes), and
 * the app's own download of it, waited for.
 */
public final class ContentFixture {

	public static final File SAMPLE = new File("stubs/contentserver/data");

	private static ContentServer server;
	private static File served;

	private ContentFixture() {
	}

	/** The server on the sample data, started once. */
	public static ContentServer serve() {
		return serve(SAMPLE);
	}

	/** The server on the given data folder (restarted when the folder changes). */
	public static synchronized ContentServer serve(File data) {
		try {
			if (server != null && !data.equals(served)) {
				server.stop();
				server = null;
			}
			// a port just given up may take a moment to be free again
			for (int i = 0; server == null; i++) {
				try {
					server = ContentServer.start(ContentServer.DEFAULT_PORT, data);
					served = data;
				} catch (java.net.BindException e) {
					if (i == 50)
						throw e;
					Thread.sleep(100);
				}
			}
			return server;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A fresh start for the next test: the database helper (ListHelper and OrmLite keep it in
	 * static fields), the update cycle, the location poller, the shown alerts and the audio player
	 * all live in statics, which outlive the test's application under Robolectric.
	 */
	public static void reset() {
		SamiraDataSource.stopUpdateCycle();
		it.samira.mylib.util.PollerRepeatingManager.stopRepeatingLocationPoller();
		try {
			java.lang.reflect.Field helper = ListHelper.class.getDeclaredField("helper");
			helper.setAccessible(true);
			if (helper.get(null) != null) {
				helper.set(null, null);
				com.j256.ormlite.android.apptools.OpenHelperManager.releaseHelper();
			}
			java.lang.reflect.Field player = it.samira.mylib.receivers.AudioPlayerReceiver.class.getDeclaredField("mPlayer");
			player.setAccessible(true);
			if (player.get(null) != null) {
				((android.media.MediaPlayer) player.get(null)).release();
				player.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		it.samira.mylib.activities.ATranslucentActivity.shownActivities.clear();
	}

	/** No server: the app finds nothing on the port. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Stores the sample content in the app's database the way the app downloads it. */
	public static void download(Context context) {
		serve();
		update(context);
	}

	/** One update of the app (SamiraDataSource.updateContent) against the running server, waited for. */
	public static void update(Context context) {
		try {
			Profile.init((Application) context.getApplicationContext());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		ListHelper.initDB(context);
		SamiraDataSource.updateContent(context);
		settle();
	}

	/** Runs the main looper until the app's background tasks are done and nothing is left to run. */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 30000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty())
				quiet++;
			else
				quiet = 0;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
