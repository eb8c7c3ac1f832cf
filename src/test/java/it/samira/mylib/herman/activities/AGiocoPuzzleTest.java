/*
 * Robolectric tests of the puzzle game. Each card, p1 to p10, asks a question, and a right answer
 * stores puzN in MyPrefsFile, then finishes and restarts the screen. The loop reopens the screen
 * from the started intent each time. Flags in the same file decide, on each open, which
 * announcement shows and whether the puzzle and 3D-object buttons start anything.
 */
package it.samira.mylib.herman.activities;

import static it.samira.mylib.GiochiTestUtil.*;
import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import it.samira.mylib.GiochiTestUtil;
import it.samira.mylib.herman.R;
import it.samira.mylib.herman.puzzle.Puzzle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The quiz-card puzzle (AGiocoPuzzle): cards answered, the puzzle and the 3D objects unlocked. */
@RunWith(RobolectricTestRunner.class)
public class AGiocoPuzzleTest {

	/**
	 * CARDS and RIGHT pair up by index: card k+1 is answered with RIGHT[k], and the answer is
	 * stored as puz(k+1).
	 */
	private static final int[] CARDS = { R.id.p1, R.id.p2, R.id.p3, R.id.p4, R.id.p5, R.id.p6, R.id.p7, R.id.p8,
			R.id.p9, R.id.p10 };
	/** The right button of each card. */
	private static final int[] RIGHT = { BUTTON_NEUTRAL, BUTTON_NEUTRAL,
			BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_POSITIVE,
			BUTTON_NEUTRAL, BUTTON_NEGATIVE, BUTTON_NEUTRAL,
			BUTTON_NEUTRAL, BUTTON_NEGATIVE };

	private Context ctx;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		reset();
		ctx = RuntimeEnvironment.getApplication();
		prefs = ctx.getSharedPreferences("MyPrefsFile", 0);
	}

	private AGiocoPuzzle open(Intent i) {
		return Robolectric.buildActivity(AGiocoPuzzle.class, i).setup().get();
	}

	private String title() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void eachRightAnswerStoresItsCardAndAllTenUnlockThePuzzle() {
		AGiocoPuzzle a = open(new Intent(ctx, AGiocoPuzzle.class));
		a.findViewById(R.id.puzzle).performClick();
		assertEquals(ctx.getString(R.string.titolovaialgioco), title());
		// While the puzzle is locked, its button shows only the titolovaialgioco dialog and starts
		// nothing.
		assertNull(shadowOf(a).getNextStartedActivity());

		a.findViewById(R.id.p1).performClick();
		assertEquals(ctx.getString(R.string.d1), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(BUTTON_POSITIVE);
		assertEquals(ctx.getString(R.string.sbagliato2), toast());
		assertFalse(prefs.getBoolean("puz1", false));

		for (int k = 0; k < 10; k++) {
			a.findViewById(CARDS[k]).performClick();
			answer(RIGHT[k]);
			assertTrue("card " + (k + 1), prefs.getBoolean("puz" + (k + 1), false));
			assertEquals(ctx.getString(R.string.giusto2), toast());
			assertTrue(a.isFinishing());
			// Each right answer restarts the activity, so the loop continues in the new instance.
			// The tenth restart is the one that shows the announcement.
			a = open(shadowOf(a).getNextStartedActivity());
		}

		// All ten: the announcement, once, whose OK opens the puzzle.
		assertEquals(ctx.getString(R.string.titologiocapuzzle), title());
		// sblocpuzvisto marks the announcement as seen, so a later open shows no dialog, as
		// checked below.
		assertTrue(prefs.getBoolean("sblocpuzvisto", false));
		answer(BUTTON_POSITIVE);
		assertEquals(Puzzle.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		int shown = ShadowDialog.getShownDialogs().size();
		AGiocoPuzzle b = open(new Intent(ctx, AGiocoPuzzle.class));
		// This open added no dialog.
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		b.findViewById(R.id.puzzle).performClick();
		assertEquals(Puzzle.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anyPuzzleUnlockFlagEnablesThe3dObjects() {
		AGiocoPuzzle a = open(new Intent(ctx, AGiocoPuzzle.class));
		a.findViewById(R.id.ogg3d).performClick();
		assertEquals(ctx.getString(R.string.titolo_gioco_ogg), title());
		assertNull(shadowOf(a).getNextStartedActivity());

		// A single unlock flag, here the third, is enough. The next open shows titologuarda3d and
		// records sbloc3dvisto.
		prefs.edit().putBoolean("puz_unlock3", true).commit();
		a = open(new Intent(ctx, AGiocoPuzzle.class));
		assertEquals(ctx.getString(R.string.titologuarda3d), title());
		assertTrue(prefs.getBoolean("sbloc3dvisto", false));
		a.findViewById(R.id.ogg3d).performClick();
		assertEquals(AOggetti3d.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Unlike the puzzle, starting AOggetti3d leaves this screen running.
		assertFalse(a.isFinishing());
	}
}
