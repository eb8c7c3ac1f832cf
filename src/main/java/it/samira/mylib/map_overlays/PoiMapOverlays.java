/*
 * Shows a list of points of interest on a Google map. Each marker is built from the point's own
 * thumbnail, or from a fallback icon when it has none. populate() at the end of the constructor
 * calls size() and createItem(i) for each index. createItem looks up the point's detail by its
 * code through the data source and builds the marker from it, so item i always maps to element i
 * of the list. recycleImages() hides the balloon and recycles the marker bitmaps.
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
import it.samira.mylib.bean.POI;
import it.samira.mylib.control.Profile;
import it.samira.mylib.drawables.PoIAnnotationDrawable;
import it.samira.mylib.map_overlays.SpecifOverlayItem.OverlayType;
import it.samira.mylib.protocol.SamiraDataSource;

import java.util.List;

public class PoiMapOverlays extends BalloonItemizedOverlay<OverlayItem> {
	private List<Localization> locs;		// l'item a quel punto è mappato con la lista delle localizzazioni in ordine!!!
	private Activity activity;
	private Rect drawRect = null;
	
	public PoiMapOverlays(List<Localization> inLocs, Activity inActivity, Drawable defaultMarker, MapView mapView) {
		super(defaultMarker, mapView, true);
		locs = inLocs;
		activity = inActivity;
		
		// ---Parte relativa alla scala di visualizzazione. Il drawing RECT è riferito al mapper...
		drawRect = new Rect(-40, -95, 40, 0);
		super.setBalloonBottomOffset(Math.abs(drawRect.top - drawRect.bottom)); // mi metto sopra la goccia per leggere anche il testo...
		// ---
		
		populate();
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		Localization loc = locs.get(i);
		GeoPoint gp = new GeoPoint((int)(loc.getLatitude()*1E6), (int)(loc.getLongitude()*1E6));
		SpecifOverlayItem item = new SpecifOverlayItem(gp, loc.getNome(), loc.getVia());
		item.geoPoint = gp;
		item.ovType = OverlayType.Overlay_Type_PoI;
		item.ovID = loc.getCd();
		
		// The detail lookup runs once per item each time populate() rebuilds the items. Its result
		// may be null, and buildDrawableForPOI handles that case.
		POI pdi = SamiraDataSource.getPOIDetail(loc.getCd(), activity);
		PoIAnnotationDrawable poiValForThisItem = buildDrawableForPOI(pdi);
		poiValForThisItem.setBounds(drawRect);
		item.setMarker(poiValForThisItem);
		
		return item;
	}
	
	@Override
	public int size() {
		return locs.size();
	}
	
	PoIAnnotationDrawable buildDrawableForPOI(POI pdi) {
		Resources rsPOI = activity.getResources();
		BitmapFactory.Options boReducePOIpic = new BitmapFactory.Options();
		boReducePOIpic.inSampleSize = 3;
		Bitmap poiPic = null;
		// Logs only when the POI or its image list is null. An empty list falls through to the
		// fallback without logging.
		if(pdi==null || pdi.immagini==null) Log.i("PoiMapOverlays", "**** ALERT **** Il POI passato \ufffd null !!!");
		// Uses the thumbnail of the first image, decoded at a sampling of 3. decodeFile returns
		// null if the path cannot be decoded.
		if(pdi!=null && pdi.immagini!=null && !pdi.immagini.isEmpty())
			poiPic = BitmapFactory.decodeFile(SamiraDataSource.getImagePath(activity, pdi.immagini.get(0).urlThumb), boReducePOIpic);
		else {
			BitmapFactory.Options boReducePOIPigna = new BitmapFactory.Options();
			boReducePOIPigna.inSampleSize = 4;
			// Fallback icons use a sampling of 4. Only the profile code alt, in any letter case,
			// picks an icon by category. Every other profile uses the pigna icon.
			if (Profile.getCodice().equalsIgnoreCase("alt")) {
				// senza POI o categoria si usa l'immagine dei servizi
				String categoria = pdi != null ? pdi.categoria : null;
				// Putting the constant first makes a null category return false instead of
				// throwing, and the comparison ignores case. For example, Natura picks natura,
				// while null or an unknown category such as musei picks servizi.
				if("natura".equalsIgnoreCase(categoria))
					poiPic = BitmapFactory.decodeResource(rsPOI, R.drawable.natura, boReducePOIPigna);
				else if("cultura".equalsIgnoreCase(categoria))
					poiPic = BitmapFactory.decodeResource(rsPOI, R.drawable.cultura, boReducePOIPigna);
				else if("ospitalita".equalsIgnoreCase(categoria))
					poiPic = BitmapFactory.decodeResource(rsPOI, R.drawable.ospitalita, boReducePOIPigna);
				else
					poiPic = BitmapFactory.decodeResource(rsPOI, R.drawable.servizi, boReducePOIPigna);
				
			} else
			poiPic = BitmapFactory.decodeResource(rsPOI, R.drawable.pigna, boReducePOIPigna);
			
		}

		return new PoIAnnotationDrawable(poiPic, 0xFF666680, 0xFF000026, 0xFF666666);
	}

	@Override
	protected boolean onBalloonTap(int i, OverlayItem overLItem) {
		return true;	// segnalo di interpretare l'azione
	}
	
	public void recycleImages() {
		super.hideBalloon();
		
		int numItems = size();
		for(int i = 0; i < numItems; i++) {
			OverlayItem oIt = getItem(i);
			if(oIt==null) { Log.i("PoiMapOverlays", "Impossibile recuperare l'item "+i); continue; }
			
			Drawable markerForThisItem = oIt.getMarker(0);
			if(markerForThisItem==null) { Log.i("PoiMapOverlays", "Impossibile ottenere il marker dall'item "+i); continue; }
			
			if (PoIAnnotationDrawable.class.isInstance(markerForThisItem))
				((PoIAnnotationDrawable)markerForThisItem).recyclePicture();
		}
	}
	
}
