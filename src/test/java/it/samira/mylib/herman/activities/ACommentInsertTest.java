/*
 * Robolectric tests of the comment screen, built from the intent that a tap on pulsantehome starts
 * from a freshly opened home. send fills the title and body, presses button_add and settles. The
 * tests then read the server's "commenta" requests and the latest toast. Counting requests before
 * sending keeps each check apart from earlier traffic.
 */
package it.samira.mylib.herman.activities;

import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import contentserver.ContentServer;
import it.samira.mylib.ContentFixture;
import it.samira.mylib.control.Profile;
import it.samira.mylib.herman.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A comment from the home's comment button to the content server (a=commenta). */
@RunWith(RobolectricTestRunner.class)
public class ACommentInsertTest {

	private Application app;
	private ContentServer server;
	private ActivityController<ACommentInsert> controller;
	private ACommentInsert screen;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Profile.init(app);
		ContentFixture.reset();
		ContentFixture.download(app);
		server = ContentFixture.serve();
		// The controller is kept so that a test can later drive the activity through pause, stop
		// and destroy.
		controller = Robolectric.buildActivity(ACommentInsert.class, AHomeTest.tap(AHomeTest.openHome(null), R.id.pulsantehome)).setup();
		screen = controller.get();
	}


	private void send(String title, String text) {
		((EditText) screen.findViewById(R.id.title)).setText(title);
		((EditText) screen.findViewById(R.id.body)).setText(text);
		screen.findViewById(R.id.button_add).performClick();
		ContentFixture.settle();
	}

	@Test
	public void commentReachesTheServer() {
		int before = server.requests("commenta").size();
		send("Bella visita", "Museo molto interessante");
		List<Map<String, String>> sent = server.requests("commenta");
		assertEquals(before + 1, sent.size());
		Map<String, String> comment = sent.get(sent.size() - 1);
		// The title field is sent as the email parameter and the body as testo, with app set to
		// her.
		assertEquals("Bella visita", comment.get("email"));
		assertEquals("Museo molto interessante", comment.get("testo"));
		assertEquals("her", comment.get("app"));
		assertEquals(screen.getString(R.string.comment_add_success), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void emptyTextIsNotSent() {
		int before = server.requests("commenta").size();
		// A body of only blanks counts as missing: nothing reaches the server and the screen stays
		// open.
		send("Titolo", "  ");
		assertEquals(before, server.requests("commenta").size());
		assertEquals(screen.getString(R.string.comment_add_missing_body), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void leavingWhileTheCommentIsSentClosesTheWaitDialog() {
		// A paused executor queues the AsyncTask without running it, so the wait dialog is still
		// showing when the activity is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService()); // the request stays pending
		((EditText) screen.findViewById(R.id.body)).setText("Testo");
		screen.findViewById(R.id.button_add).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		controller.pause().stop().destroy();
		assertFalse(wait.isShowing());
	}

	@Test
	public void serverFailureShowsTheFailure() {
		// With the content server stopped, the request fails; the screen shows comment_add_failure
		// and stays open.
		ContentFixture.stop();
		send("Titolo", "Testo");
		assertEquals(screen.getString(R.string.comment_add_failure), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}
}
