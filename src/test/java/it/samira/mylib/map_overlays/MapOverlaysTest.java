/*
 * Robolectric tests of the Maps v1 overlays built from the downloaded content. setUp downloads the
 * content and puts a MapView into a plain Activity. Each test adds an overlay from a
 * SamiraDataSource localization list, taps a GeoPoint, and reads the balloon that the map holds as
 * its first child. The balloon buttons start intents, which are read from the activity's shadow.
 */
package it.samira.mylib.map_overlays;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.samira.mylib.ContentFixture;
import it.samira.mylib.R;
import it.samira.mylib.activities.ADettaglioBottega;
import it.samira.mylib.activities.ADettaglioPoi;
import it.samira.mylib.bean.Bottega;
import it.samira.mylib.control.Profile;
import it.samira.mylib.protocol.SamiraDataSource;
import it.samira.mylib.view.BalloonOverlayView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Maps v1 overlays: a tap on an item opens its balloon (view.BalloonOverlayView) with what its type offers. */
@RunWith(RobolectricTestRunner.class)
public class MapOverlaysTest {

	private Application app;
	private Activity activity;
	private MapView mapView;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Profile.init(app);
		ContentFixture.reset();
		ContentFixture.download(app);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		mapView = new MapView(activity, "key");
		activity.setContentView(mapView);
	}

	private View tap(double lat, double lon) {
		// GeoPoint takes microdegrees, so 45.65 becomes 45650000. The tap must hit an item's
		// position for a balloon to appear.
		mapView.tap(new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)));
		// The balloon is taken as child 0, so the views have to be cleared before another
		// overlay's balloon is read.
		View balloon = mapView.getChildAt(0);
		assertEquals(View.VISIBLE, balloon.getVisibility());
		return balloon;
	}

	@Test
	public void aPoiBalloonShowsItsNameAndOpensItsDetailOrDirections() {
		mapView.getOverlays().add(new PoiMapOverlays(SamiraDataSource.getPOILocalizations(app), activity, null, mapView));

		View balloon = tap(45.65, 13.77);
		assertEquals("Museo Civico", ((TextView) balloon.findViewById(R.id.balloon_item_title)).getText().toString());
		assertEquals("Piazza Grande 1", ((TextView) balloon.findViewById(R.id.balloon_item_snippet)).getText().toString());
		// Tapping an item also centres the map on it.
		assertEquals(45650000, mapView.getMapCenter().getLatitudeE6());

		balloon.findViewById(R.id.balloon_info_button).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ADettaglioPoi.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries the POI uid, 1, as "poi".
		assertEquals(1, detail.getIntExtra("poi", -1));

		balloon.findViewById(R.id.balloon_direction_button).performClick();
		// Directions open a maps URL whose daddr is the item's latitude and longitude.
		assertEquals("http://maps.google.com/maps?daddr=45.65,13.77", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void shopBalloonOpensTheShopAndParkBalloonOffersOnlyDirections() {
		mapView.getOverlays().add(new BottegheMapOverlays(SamiraDataSource.getShopsLocalizations(app), activity, null, mapView));
		tap(45.651, 13.772).findViewById(R.id.balloon_info_button).performClick();
		Intent shop = shadowOf(activity).getNextStartedActivity();
		assertEquals(ADettaglioBottega.class.getName(), shop.getComponent().getClassName());
		// The shop detail receives the whole Bottega as the serializable extra "bottega", here
		// with uid 101.
		assertEquals(101, ((Bottega) shop.getSerializableExtra("bottega")).getUid());

		// Clearing the overlays and the map's views makes child 0 the park balloon rather than the
		// shop's.
		mapView.getOverlays().clear();
		mapView.removeAllViews();
		mapView.getOverlays().add(new ParcheggiMapOverlays(SamiraDataSource.getParksLocalizations(app), activity, null, mapView));
		View balloon = tap(45.652, 13.769);
		// A park balloon hides the info button and keeps only the directions button.
		assertEquals(View.GONE, balloon.findViewById(R.id.balloon_info_button).getVisibility());
		assertEquals(View.VISIBLE, balloon.findViewById(R.id.balloon_direction_button).getVisibility());
		// the same balloon showing a shop offers its detail again
		SpecifOverlayItem shopItem = new SpecifOverlayItem(new GeoPoint(45651000, 13772000), "Bottega", "");
		shopItem.ovType = SpecifOverlayItem.OverlayType.Overlay_Type_Bottega;
		((BalloonOverlayView<SpecifOverlayItem>) balloon).setData(shopItem);
		assertEquals(View.VISIBLE, balloon.findViewById(R.id.balloon_info_button).getVisibility());
	}
}
