/*
 * Robolectric test that walks from the home's game button to the games menu and from there to each
 * game. next clicks a view, takes the intent the click started and builds that activity.
 */
package it.samira.mylib.herman.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import it.samira.mylib.GiochiTestUtil;
import it.samira.mylib.activities.AListaMuseiGioco;
import it.samira.mylib.herman.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The games menu, from the home screen's game button to each game. */
@RunWith(RobolectricTestRunner.class)
public class AGiochiTest {

	@Before
	public void setUp() throws Exception {
		GiochiTestUtil.reset();
	}

	/** The activity that a clicks on view id starts, opened. */
	static Activity next(Activity a, int id) {
		// Drains intents left by setup or by earlier clicks, so the intent read after the click
		// belongs to that click.
		while (shadowOf(a).getNextStartedActivity() != null)
			;
		a.findViewById(id).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(i);
		try {
			// The activity class is loaded from the intent's component name; a name that cannot be
			// loaded fails the test with an AssertionError.
			Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(c, i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void homeGameButtonOpensTheMenuWhichOpensEachGame() {
		AHome home = Robolectric.buildActivity(AHome.class).setup().get();
		Activity giochi = next(home, R.id.imggioco);
		assertTrue(giochi instanceof AGiochi);
		assertTrue(next(giochi, R.id.gioco1) instanceof AGiocoPuzzle);
		assertTrue(next(giochi, R.id.gioco2) instanceof AGiocoCartolina);
		assertTrue(next(giochi, R.id.poi) instanceof AListaMuseiGioco);
		giochi.findViewById(R.id.home).performClick();
		assertTrue(giochi.isFinishing());
	}
}
