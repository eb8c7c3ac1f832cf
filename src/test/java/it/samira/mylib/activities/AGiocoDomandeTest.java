/*
 * Drives the museum quiz of POI 7 and the puzzle it unlocks, and checks what they store in the
 * "MyPrefsFile" preferences, where a key joins the POI code and a slot, as "7puz1" for question 1.
 * setUp clears the shared game state, stores POI 7 with the image "omino.jpg", and makes every
 * media file report a 100 ms duration with no preparation delay. The tests answer dialogs with
 * answer(), read toasts with toast(), and play the puzzle by tapping its cocos2d menu and swapping
 * tiles.
 */
package it.samira.mylib.activities;

import static it.samira.mylib.GiochiTestUtil.*;
import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import it.samira.mylib.R;
import it.samira.mylib.protocol.ListHelper;
import it.samira.mylib.puzzle.Puzzle;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The museum quiz of a POI (AGiocoDomande) and the POI's puzzle it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class AGiocoDomandeTest {

	private Context ctx;

	@Before
	public void setUp() throws Exception {
		reset();
		ctx = RuntimeEnvironment.getApplication();
		storeGamePoi(ctx, 7, "omino.jpg");
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/**
	 * Mode 0 is MODE_PRIVATE; the activity's progress keys are read back from this file.
	 */
	private android.content.SharedPreferences prefs() {
		return ctx.getSharedPreferences("MyPrefsFile", 0);
	}

	private AGiocoDomande open() {
		// Code 7 is the POI that setUp stored, so the screen finds its name and image.
		Intent i = new Intent(ctx, AGiocoDomande.class).putExtra("codicePoi", 7);
		return Robolectric.buildActivity(AGiocoDomande.class, i).setup().get();
	}

	private ShadowAlertDialog dialog() {
		// Each call returns the most recently shown dialog, so it must be called again after a
		// button opens a new one.
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aWrongAnswerKeepsTheSlotLockedTheRightOneUnlocksIt() {
		AGiocoDomande a = open();
		// Opening first shows an introduction dialog; its positive button closes it before the
		// screen itself is checked.
		assertEquals("Il gioco del museo", dialog().getTitle());
		answer(BUTTON_POSITIVE);
		assertEquals("Museo 7", ((TextView) a.findViewById(R.id.nome)).getText().toString());
		// The game image stays hidden until the quiz is complete; the second test clicks it once
		// all nine slots are answered.
		assertEquals(View.GONE, a.findViewById(R.id.imggioco).getVisibility());

		// Question 1: the right answer is the second (index 1).
		a.findViewById(R.id.p1).performClick();
		assertEquals("Domanda 1?\n1) a\n2) b\n3) c", dialog().getMessage().toString());
		answer(BUTTON_POSITIVE);
		assertEquals(ctx.getString(R.string.sbagliato), toast());
		assertFalse(prefs().getBoolean("7puz1", false));

		a.findViewById(R.id.p1).performClick();
		// Here the neutral button gives the second answer, the right one, so slot 1 is stored and
		// the screen restarts itself with the same intent.
		answer(BUTTON_NEUTRAL);
		assertEquals(ctx.getString(R.string.giusto), toast());
		assertTrue(prefs().getBoolean("7puz1", false));
		assertTrue(a.isFinishing());
		Intent again = shadowOf(a).getNextStartedActivity();
		assertEquals(AGiocoDomande.class.getName(), again.getComponent().getClassName());

		// The restarted screen sees slot 1 answered, and with one of nine slots done the puzzle
		// button only shows a toast.
		AGiocoDomande b = Robolectric.buildActivity(AGiocoDomande.class, again).setup().get();
		b.findViewById(R.id.p1).performClick();
		assertEquals(ctx.getString(R.string.giasbloccato), toast());
		b.findViewById(R.id.puzzle).performClick();
		assertEquals(ctx.getString(R.string.sbloccagioco), toast());
		assertNull(shadowOf(b).getNextStartedActivity());
	}

	@Test
	public void allNineAnsweredOpensThePoisPuzzlePlayedToTheEnd() {
		// commit() writes all nine slots synchronously, before the activity reads them.
		for (int i = 1; i <= 9; i++)
			prefs().edit().putBoolean("7puz" + i, true).commit();
		AGiocoDomande a = open();
		// A complete quiz opens with the puzzle-end dialog and stores the flag 7sblocpuzvisto as
		// true.
		assertEquals(ctx.getString(R.string.puzzlefinetit), dialog().getTitle());
		assertTrue(prefs().getBoolean("7sblocpuzvisto", false));

		a.findViewById(R.id.puzzle).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Puzzle.class.getName(), i.getComponent().getClassName());
		assertEquals(7, i.getIntExtra("POIPUZZLE", 0));

		Puzzle p = Robolectric.buildActivity(Puzzle.class, i).setup().get();
		View view = gameView(p);
		CCNode layer = gameLayer();
		tapMenu(view, layer, ctx.getString(R.string.easy));
		CCNode tiles = layer.getChildByTag(105);
		// The image of the POI's game (160 px wide) cut in three.
		assertEquals(160 / 3f, ((CCSprite) tiles.getChildByTag(1).getChildByTag(12)).getContentSize().width, 0.01);
		solveBySwaps(view, tiles, 3);
		assertEquals(ctx.getString(R.string.best_score), ((CCLabel) layer.getChildByTag(100)).getString());
		assertEquals(ctx.getString(R.string.puzzlefinetit) + "\nIl museo custodisce un tesoro.\n"
				+ ctx.getString(R.string.puzzlecontinua), toast());
		assertNotNull(ListHelper.getImpostazione("BEST_SCORE", ctx));
		assertEquals("1", ListHelper.getImpostazione("LAST_GAME_IMAGE", ctx));

		// Reset of the quiz, offered once it is complete.
		a.findViewById(R.id.imggioco).performClick();
		// The default passed is true, so the assertion passes only if the reset writes false to
		// the slot rather than removing it.
		answer(BUTTON_POSITIVE);
		assertFalse(prefs().getBoolean("7puz5", true));
	}

	@Test
	public void withoutItsPoiThePuzzleTakesAnAssetImage() {
		// POI 99 was never stored, so the puzzle takes an asset image 200 px wide, and the toast's
		// middle line, the POI's text, is empty.
		Puzzle p = Robolectric.buildActivity(Puzzle.class, new Intent(ctx, Puzzle.class).putExtra("POIPUZZLE", 99)).setup().get();
		CCNode layer = gameLayer();
		tapMenu(gameView(p), layer, ctx.getString(R.string.easy));
		CCNode tiles = layer.getChildByTag(105);
		assertEquals(200, ((CCSprite) tiles.getChildByTag(1).getChildByTag(12)).getContentSize().width, 0);
		solveBySwaps(gameView(p), tiles, 3);
		assertEquals(ctx.getString(R.string.puzzlefinetit) + "\n\n" + ctx.getString(R.string.puzzlecontinua), toast());
	}
}
