/*
 * Robolectric tests of the push path. Each test sets off GCM work, and runStartedService then
 * takes the service intent from the application's queue and runs GCMIntentService's start command.
 * Results are polled for up to ten seconds, as server requests or as posted notifications, because
 * they may arrive after the command returns.
 */
package it.samira.mylib.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gcm.GCMServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import contentserver.ContentServer;
import it.samira.mylib.ContentFixture;
import it.samira.mylib.activities.AFNewsList;
import it.samira.mylib.control.Profile;
import it.samira.mylib.herman.activities.AHomeTest;
import it.samira.mylib.protocol.ListHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages: the registration token reaches the content server, a message becomes a notification. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Profile.init(app);
		ContentFixture.reset();
	}

	/** The push service hands its intent to the app's receiver, which starts GCMIntentService: run it as the device would. */
	private void runStartedService() {
		// The service intent is in the queue only after the main looper has run the delivery that
		// leads to it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// startCommand(0, 1) passes no flags and start id 1, as a first start would.
		Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
	}

	@Test
	public void registrationSendsTheTokenToTheServer() throws Exception {
		ContentServer server = ContentFixture.serve();
		// Requests are counted first because the server may still hold earlier ones, and the test
		// expects exactly one more.
		int before = server.requests("reg").size();
		AHomeTest.openHome(null); // the first start asks the push service for a token
		runStartedService();

		long end = System.currentTimeMillis() + 10000;
		// Settles repeatedly until a new "reg" request shows up or ten seconds pass; a timeout
		// then fails on the count assertion.
		while (server.requests("reg").size() == before && System.currentTimeMillis() < end)
			ContentFixture.settle();
		List<Map<String, String>> reg = server.requests("reg");
		assertEquals(before + 1, reg.size());
		String token = GCMRegistrar.getRegistrationId(app);
		assertFalse(token.isEmpty());
		// The request carries the token as t and the platform as s. The same token is stored as
		// the GCM_TOKEN setting, and the GCM flag in SESSION is set.
		assertEquals(token, reg.get(reg.size() - 1).get("t"));
		assertEquals("ANDR", reg.get(reg.size() - 1).get("s"));
		assertEquals(token, ListHelper.getImpostazione("GCM_TOKEN", app));
		SharedPreferences session = app.getSharedPreferences("SESSION", Context.MODE_PRIVATE);
		assertTrue(session.getBoolean("GCM", false));
	}

	@Test
	public void messageShowsANotificationThatOpensTheNews() throws Exception {
		Bundle data = new Bundle();
		data.putString("message", "Nuovo concerto in piazza");
		GCMServer.send(app, data);
		runStartedService();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(nm).getAllNotifications().isEmpty() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		assertEquals(1, all.size());
		Notification n = all.get(0);
		assertEquals("Nuovo concerto in piazza", shadowOf(n).getContentText().toString());
		assertNotNull(n.getSmallIcon().loadDrawable(app));
		// getSavedIntent reads the intent wrapped in the PendingIntent. It opens the home with
		// message "comunicazioni", which the home passes on to AFNewsList.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Profile.getAHome(), open.getComponent().getClassName());
		assertEquals("comunicazioni", open.getStringExtra("message"));

		AHomeTest.openHome(open);
		assertEquals(AFNewsList.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
