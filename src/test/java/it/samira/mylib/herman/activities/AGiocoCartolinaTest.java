/*
 * Robolectric test of the postcard game. A card tap asks its question in an AlertDialog, and
 * answer presses one of the dialog's buttons. A right answer stores cartN in MyPrefsFile, shows a
 * toast and restarts the screen. The restarted screen shows the card's thumbnail and opens
 * AInviaCartolina, which shares the picture through a chooser.
 */
package it.samira.mylib.herman.activities;

import static it.samira.mylib.GiochiTestUtil.*;
import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.ImageView;

import it.samira.mylib.GiochiTestUtil;
import it.samira.mylib.herman.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Postcards: unlocked by their question, then shown and shared. */
@RunWith(RobolectricTestRunner.class)
public class AGiocoCartolinaTest {

	private Context ctx;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		reset();
		ctx = RuntimeEnvironment.getApplication();
		// The same preferences file in which the game keeps its cartN flags, read back after each
		// answer.
		prefs = ctx.getSharedPreferences("MyPrefsFile", 0);
	}

	private static int drawableOf(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aRightAnswerUnlocksThePostcardWhichIsShownAndShared() {
		AGiocoCartolina a = Robolectric.buildActivity(AGiocoCartolina.class).setup().get();
		ImageView imm1 = a.findViewById(R.id.imm1);
		imm1.performClick();
		assertEquals(ctx.getString(R.string.dom1), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Positive is the wrong answer for card 1: the sbagliato toast shows and cart1 stays
		// unset.
		answer(BUTTON_POSITIVE);
		assertEquals(ctx.getString(R.string.sbagliato), toast());
		assertFalse(prefs.getBoolean("cart1", false));
		// Card 2 takes another button than card 1.
		a.findViewById(R.id.imm2).performClick();
		answer(BUTTON_NEUTRAL);
		assertFalse(prefs.getBoolean("cart2", false));

		imm1.performClick();
		// Neutral is the right answer for card 1, though the same button was wrong for card 2
		// above.
		answer(BUTTON_NEUTRAL);
		assertTrue(prefs.getBoolean("cart1", false));
		assertEquals(ctx.getString(R.string.giusto), toast());
		// A right answer finishes this screen and starts a new one, which the next line builds
		// from the started intent.
		assertTrue(a.isFinishing());

		a = Robolectric.buildActivity(AGiocoCartolina.class, shadowOf(a).getNextStartedActivity()).setup().get();
		imm1 = a.findViewById(R.id.imm1);
		assertEquals(R.drawable.thumb01, drawableOf(imm1));
		imm1.performClick();
		Intent show = shadowOf(a).getNextStartedActivity();
		assertEquals(AInviaCartolina.class.getName(), show.getComponent().getClassName());
		// CARTOLINA carries the card number, here 1.
		assertEquals(1, show.getIntExtra("CARTOLINA", 0));

		AInviaCartolina invia = Robolectric.buildActivity(AInviaCartolina.class, show).setup().get();
		assertEquals(R.drawable.cart01, drawableOf((ImageView) invia.findViewById(R.id.load_imm)));
		invia.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(invia).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The shared stream is a file Uri, and that file must exist and not be empty.
		File saved = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(saved.getPath(), saved.length() > 0);

		invia.findViewById(R.id.home).performClick();
		assertTrue(invia.isFinishing());
	}
}
