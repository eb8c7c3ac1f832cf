/*
 * Tests the credits screen as a user reaches it: the home is opened, its info button is tapped,
 * and the Intent that tap yields starts the credits activity. The test then checks the title and
 * detail texts against their string resources and that the partners view is shown. It also checks
 * that the site button gives a view Intent for the profile's site address and that close finishes
 * the screen.
 */
package it.samira.mylib.activities;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.samira.mylib.ContentFixture;
import it.samira.mylib.R;
import it.samira.mylib.control.Profile;
import it.samira.mylib.herman.activities.AHomeTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Credits and info, from the home's info button. */
@RunWith(RobolectricTestRunner.class)
public class ACreditsInfoTest {

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Profile.init(app);
		// The fixture is reset and then downloaded anew, so each test starts from the same
		// content.
		ContentFixture.reset();
		ContentFixture.download(app);
	}


	@Test
	public void creditsShowTheirContentAndOpenTheSite() throws Exception {
		Intent open = AHomeTest.tap(AHomeTest.openHome(null), it.samira.mylib.herman.R.id.infohome);
		ACreditsInfo credits = Robolectric.buildActivity(ACreditsInfo.class, open).setup().get();
		assertEquals(credits.getString(R.string.credits_info_title), ((TextView) credits.findViewById(R.id.credits_info_title)).getText().toString());
		assertEquals(credits.getString(R.string.credits_info_detail), ((TextView) credits.findViewById(R.id.credits_info_detail)).getText().toString());
		assertTrue(credits.findViewById(R.id.credits_info_partners).isShown());

		// The same tap helper works on the credits screen and returns the Intent its button
		// starts.
		Intent site = AHomeTest.tap(credits, R.id.sito);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(Profile.vaiSito(), site.getDataString());
		// The click alone must finish the activity; isFinishing checks that without destroying it.
		credits.findViewById(R.id.close).performClick();
		assertTrue(credits.isFinishing());
	}
}
