/*
 * Opens the POI detail for POI 1 over downloaded sample content and walks through its thumbnails,
 * favourite star, back navigation and map button in a single test. The star writes the favourite
 * flag to storage, and the back press reports it to the caller through the result intent.
 */
package it.samira.mylib.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.samira.mylib.PoiTestData;
import it.samira.mylib.R;
import it.samira.mylib.picGallery.PictureGalleryActivity;
import it.samira.mylib.protocol.SamiraDataSource;

/** The POI detail activity that the maps' balloons open with extra poi. */
@RunWith(RobolectricTestRunner.class)
public class ADettaglioPoiTest {

	@Test
	public void balloonDetailShowsThePOIAndItsButtonsWork() throws Exception {
		Context cx = RuntimeEnvironment.getApplication();
		PoiTestData.download(cx);
		// the first thumbnail fails to load: only the second shows, and opens its own picture
		new File(SamiraDataSource.getImagePath(cx, "http://localhost:8765/app_herman/images/museo_t.png")).delete();
		Activity a = Robolectric.buildActivity(ADettaglioPoi.class, new Intent(cx, ADettaglioPoi.class).putExtra("poi", 1)).setup().get();
		assertEquals("Museo Civico", ((TextView) a.findViewById(R.id.titolo)).getText().toString());

		LinearLayout thumbs = (LinearLayout) a.findViewById(R.id.lista_galleria_immagini);
		assertEquals(1, thumbs.getChildCount());
		thumbs.getChildAt(0).performClick();
		Intent g = shadowOf(a).getNextStartedActivity();
		assertEquals(PictureGalleryActivity.class.getName(), g.getComponent().getClassName());
		// Index 1 is the second picture: the only thumbnail left opens the gallery at its own
		// position, not at 0.
		assertEquals(1, g.getIntExtra(PictureGalleryActivity.EXTRA_CURIMG, -1));
		assertEquals("Sala grande", g.getStringArrayListExtra(PictureGalleryActivity.EXTRA_PICSTITLE).get(1));

		a.findViewById(R.id.star).performClick();
		// Reads the flag back from storage, so the click must have written it and not just changed
		// the icon.
		assertTrue(SamiraDataSource.getPOIDetail(1, cx).preferito);
		a.onBackPressed();
		assertTrue(a.isFinishing());
		// The result extra tells the caller that the favourite changed, so it can refresh.
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra(ADettaglioPoi.POI_PREF_SET_KEY, false));

		// The map button is clicked after the activity is already finishing, and it still starts
		// the map on POI 1.
		a.findViewById(R.id.toMapButtonPoi).performClick();
		Intent m = shadowOf(a).getNextStartedActivity();
		assertEquals(AMapv2.class.getName(), m.getComponent().getClassName());
		assertEquals(1, m.getIntExtra("map_automatic_point_uid_open", 0));
	}
}
