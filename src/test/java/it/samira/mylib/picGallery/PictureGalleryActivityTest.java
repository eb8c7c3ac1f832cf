/*
 * Robolectric tests of PictureGalleryActivity and of its bitmap loading. The first test downloads
 * the POI test data, opens the POI detail, clicks its gallery button and builds the gallery from
 * the intent that click starts. It then waits for the first picture to be decoded, pages to the
 * second, and checks the share and close buttons. The other tests cover a gallery opened without
 * extras and the cancelling of a pending load.
 */
package it.samira.mylib.picGallery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import it.samira.mylib.PoiTestData;
import it.samira.mylib.R;
import it.samira.mylib.activities.AFDettaglioPoi;
import it.samira.mylib.picGallery.utils.AsyncDrawable;
import it.samira.mylib.picGallery.utils.BitmapWorkerTask;

/** The gallery as the POI detail opens it: pages through the POI's downloaded pictures. */
@RunWith(RobolectricTestRunner.class)
public class PictureGalleryActivityTest {

	@Test
	public void galleryPagesThroughThePOIPictures() throws Exception {
		Context cx = RuntimeEnvironment.getApplication();
		PoiTestData.download(cx);
		// The detail screen is opened for POI uid 1 through the "poi" extra.
		Activity d = Robolectric.buildActivity(AFDettaglioPoi.class, new Intent(cx, AFDettaglioPoi.class).putExtra("poi", 1)).setup().get();
		d.findViewById(R.id.galleria).performClick();
		Intent open = shadowOf(d).getNextStartedActivity();

		PictureGalleryActivity g = Robolectric.buildActivity(PictureGalleryActivity.class, open).setup().get();
		// Idling the main looper lets the pager create its pages before one is looked up.
		ShadowLooper.idleMainLooper();
		ViewPager pager = (ViewPager) g.findViewById(R.id.pic_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("Museo Civico", ((TextView) g.findViewById(R.id.pic_title)).getText().toString());
		ImageView pic = (ImageView) pager.getChildAt(0).findViewById(R.id.gallery_imageView);
		// The first picture is decoded in the background, so the test keeps idling until the
		// ImageView holds a BitmapDrawable with a bitmap.
		PoiTestData.idleUntil(() -> pic.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) pic.getDrawable()).getBitmap() != null);
		assertNotNull(((BitmapDrawable) pic.getDrawable()).getBitmap());

		// Turning to page 1 updates both the title and the description.
		pager.setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals("Sala grande", ((TextView) g.findViewById(R.id.pic_title)).getText().toString());
		assertEquals("Foto di Sala grande", ((TextView) g.findViewById(R.id.pic_ds)).getText().toString());

		g.findViewById(R.id.pic_sharebutton).performClick();
		Intent share = shadowOf(g).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Sharing wraps a text intent whose EXTRA_TEXT is the remote URL of the current picture,
		// not a local file.
		assertEquals("http://localhost:8765/app_herman/images/museo2.png", share.getStringExtra(Intent.EXTRA_TEXT));
		g.findViewById(R.id.pic_closebutton).performClick();
		assertTrue(g.isFinishing());
		// Closing finishes the gallery with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
	}

	@Test
	public void withoutExtrasTheGalleryOpensEmpty() {
		PictureGalleryActivity g = Robolectric.buildActivity(PictureGalleryActivity.class).setup().get();
		// Without the lists of pictures no adapter is set, and the pager's adapter is null.
		assertNull(((ViewPager) g.findViewById(R.id.pic_pager)).getAdapter());
	}

	@Test
	public void aNewLoadCancelsOneNotYetStarted() {
		Context cx = RuntimeEnvironment.getApplication();
		ImageView v = new ImageView(cx);
		// The task is created but never executed, so it is still pending when the AsyncDrawable
		// attaches it to the view.
		BitmapWorkerTask queued = new BitmapWorkerTask(cx, v, 100);
		v.setImageDrawable(new AsyncDrawable(cx.getResources(), null, queued));
		// A load of another path finds the pending task through the view's drawable, cancels it
		// and returns true.
		assertTrue(BitmapWorkerTask.cancelPotentialWork("/pic.png", v));
		assertTrue(queued.isCancelled());
	}
}
