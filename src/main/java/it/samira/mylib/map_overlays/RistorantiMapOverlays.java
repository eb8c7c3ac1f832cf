/*
 * Shows a list of locations on a Google map as identical restaurant pin markers with tap balloons.
 * The constructor stores the list and the activity, fixes one marker rectangle and the balloon
 * offset, then calls populate(). populate() uses size() and createItem(i) to build one item per
 * list element, in list order. recycleImages() hides the balloon and then recycles the bitmap held
 * by each marker drawable.
 */
package it.samira.mylib.map_overlays;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import it.samira.mylib.R;
import it.samira.mylib.bean.BalloonItemizedOverlay;
import it.samira.mylib.bean.Localization;
import it.samira.mylib.drawables.PoIAnnotationDrawable;
import it.samira.mylib.map_overlays.SpecifOverlayItem.OverlayType;

import java.util.List;

public class RistorantiMapOverlays extends BalloonItemizedOverlay<OverlayItem> {
	private List<Localization> locs;
	private Activity activity;
	private Rect drawRect = null;
	
	public RistorantiMapOverlays(List<Localization> inLocs, Activity inActivity, Drawable defaultMarker, MapView mapView) {
		super(defaultMarker, mapView, true);
		locs = inLocs;
		activity = inActivity;
		
		// ---Parte relativa alla scala di visualizzazione. Il drawing RECT è riferito al mapper...
		final int maxWH_POIa = 60;
		// With 60 this gives (-30, -70, 30, 0): a marker 60 wide and 70 tall whose bottom centre
		// lies on the point.
		drawRect = new Rect(-maxWH_POIa/2, -maxWH_POIa - (maxWH_POIa/6), +maxWH_POIa/2, 0);
		// Lifts the balloon by 70 pixels, the marker height, so it opens above the pin.
		super.setBalloonBottomOffset(Math.abs(drawRect.top - drawRect.bottom)); // mi metto sopra la goccia per leggere anche il testo...
		// ---
		
		populate();
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		Localization loc = locs.get(i);
		// Converts to integer microdegrees: 12.5 degrees becomes 12500000, and any fraction beyond
		// six decimals is truncated.
		GeoPoint gp = new GeoPoint((int)(loc.getLatitude()*1E6), (int)(loc.getLongitude()*1E6));
		SpecifOverlayItem item = new SpecifOverlayItem(gp, loc.getNome(), loc.getVia());
		item.geoPoint = gp;
		item.ovType = OverlayType.Overlay_Type_Ristorante;
		// Stores the list element's code next to ovType, so an item records both its kind and its
		// source record.
		item.ovID = loc.getCd();
		
		Drawable markerForThisItem = buildDrawableForRistorante();
		markerForThisItem.setBounds(drawRect);
		item.setMarker(markerForThisItem);
		
		return item;
	}
	
	@Override
	public int size() {
		return locs.size();
	}
	
	Drawable buildDrawableForRistorante() {
		
		Resources rsPOI = activity.getResources();
		BitmapFactory.Options boReducePOIpic = new BitmapFactory.Options();
		boReducePOIpic.inSampleSize = 2;
		
		// With a sampling of 2, the icon is decoded at half its width and height.
		Bitmap ristorantePic = BitmapFactory.decodeResource(rsPOI, R.drawable.tool_resturant, boReducePOIpic);
		return new PoIAnnotationDrawable(ristorantePic, 0xFFFFFFFF, 0xFFAAAAAA, 0xFF666666);
	}

	@Override
	protected boolean onBalloonTap(int i, OverlayItem overLItem) {
		return true;
	}
	
	public void recycleImages() {
		super.hideBalloon();
		
		int numItems = size();
		for(int i = 0; i < numItems; i++) {
			OverlayItem oIt = getItem(i);
			if(oIt==null) { Log.i("PoiMapOverlays", "Impossibile recuperare l'item "+i); continue; }
			
			// State set 0 gives the marker with no state flags. Only PoIAnnotationDrawable markers
			// are recycled.
			Drawable markerForThisItem = oIt.getMarker(0);
			if(markerForThisItem==null) { Log.i("PoiMapOverlays", "Impossibile ottenere il marker dall'item "+i); continue; }
			
			if (PoIAnnotationDrawable.class.isInstance(markerForThisItem))
				((PoIAnnotationDrawable)markerForThisItem).recyclePicture();
		}
	}
}
