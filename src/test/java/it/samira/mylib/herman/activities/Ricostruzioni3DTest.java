/*
 * Robolectric tests of the 3D reconstruction screens, which move from screen to screen with
 * AGiochiTest.next, the activity started by clicking a view. One test follows the home ric button
 * to Ricostruzioni3D and then its image into PictureGalleryActivity, checking the single picture
 * and title passed along. The other sets an unlock flag in the "MyPrefsFile" preferences and
 * checks AOggetti3d: the unlocked slot shows its picture and opens a looping animation, while a
 * locked slot only explains itself in a dialog.
 */
package it.samira.mylib.herman.activities;

import static it.samira.mylib.herman.activities.AGiochiTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import it.samira.mylib.GiochiTestUtil;
import it.samira.mylib.herman.R;
import it.samira.mylib.picGallery.PictureGalleryActivity;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The 3D reconstructions from the home screen, and the 3D objects that the puzzle unlocks. */
@RunWith(RobolectricTestRunner.class)
public class Ricostruzioni3DTest {

	private Context ctx;

	@Before
	public void setUp() throws Exception {
		GiochiTestUtil.reset();
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void homeRicOpensTheReconstructionsWhoseImageOpensInTheGallery() {
		AHome home = Robolectric.buildActivity(AHome.class).setup().get();
		Activity ric = next(home, R.id.ric);
		assertTrue(ric instanceof Ricostruzioni3D);
		Activity gallery = next(ric, R.id.seconda_immagine);
		assertTrue(gallery instanceof PictureGalleryActivity);
		Intent i = gallery.getIntent();
		// The gallery gets parallel lists of paths and titles. Here there is one picture, ending
		// in edificio14.jpg with a non-empty file on disk, titled with R.string.edif14.
		ArrayList<String> paths = i.getStringArrayListExtra(PictureGalleryActivity.EXTRA_PICSLIST);
		assertEquals(1, paths.size());
		assertTrue(paths.get(0), paths.get(0).endsWith("edificio14.jpg") && new File(paths.get(0)).length() > 0);
		assertEquals(ctx.getString(R.string.edif14), i.getStringArrayListExtra(PictureGalleryActivity.EXTRA_PICSTITLE).get(0));
	}

	@Test
	public void anUnlockedObjectOpensItsAnimationALockedOneExplains() {
		// Flags and slots are offset by one: puz_unlock3 unlocks the fourth slot p4, whose picture
		// becomes pt3 and whose animation screen receives OGG3D = 4.
		ctx.getSharedPreferences("MyPrefsFile", 0).edit().putBoolean("puz_unlock3", true).commit();
		AOggetti3d list = Robolectric.buildActivity(AOggetti3d.class).setup().get();
		ImageView p4 = list.findViewById(R.id.p4);
		assertEquals(R.drawable.pt3, shadowOf(p4.getDrawable()).getCreatedFromResId());

		// p1 is still locked, so the click shows an alert titled titolo_bloc_ogg and starts no
		// activity.
		list.findViewById(R.id.p1).performClick();
		assertEquals(ctx.getString(R.string.titolo_bloc_ogg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(list).getNextStartedActivity());

		Activity view = next(list, R.id.p4);
		assertEquals(4, view.getIntent().getIntExtra("OGG3D", 0));
		// The object is shown as a 10-frame AnimationDrawable that is not one-shot, so it loops.
		// The imggioco view on that screen finishes it.
		AnimationDrawable anim = (AnimationDrawable) ((ImageView) view.findViewById(R.id.load_imm)).getDrawable();
		assertEquals(10, anim.getNumberOfFrames());
		assertFalse(anim.isOneShot());
		view.findViewById(R.id.imggioco).performClick();
		assertTrue(view.isFinishing());
	}
}
