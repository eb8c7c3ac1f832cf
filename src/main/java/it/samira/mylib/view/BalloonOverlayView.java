/*
 * Shows a map marker's info balloon with a title, a snippet and two image buttons. setData keeps
 * the item in a weak reference, shows or hides the buttons according to its overlay type, and
 * fills the texts. A single click listener serves both buttons and reads that reference back. For
 * a SpecifOverlayItem it either opens a detail activity, with Bottega and Ristorante loaded
 * through SamiraDataSource, or opens a maps directions URL to the item's point. The listener
 * dereferences weakItem, so setData has to run before a button can be clicked.
 */
package it.samira.mylib.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import it.samira.mylib.R;
import it.samira.mylib.activities.ADettaglioBottega;
import it.samira.mylib.activities.ADettaglioPoi;
import it.samira.mylib.bean.Bottega;
import it.samira.mylib.bean.Localization;
import it.samira.mylib.bean.POI;
import it.samira.mylib.map_overlays.SpecifOverlayItem;
import it.samira.mylib.map_overlays.SpecifOverlayItem.OverlayType;
import it.samira.mylib.protocol.SamiraDataSource;

import java.lang.ref.WeakReference;

/**
 * A view representing a MapView marker information balloon.
 * <p>
 * The content is inflated from layout/balloon_overlay.xml.
 * </p>
 */
public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {


	private LinearLayout layout;
	private TextView title;
	private TextView snippet;
	public  ImageView detailButton;
	public  ImageView directionButton;

	/**
	 * Held weakly so the balloon does not keep the item alive. Once the item is collected, get()
	 * returns null.
	 */
	private WeakReference<Item>  weakItem=null;

	/**
	 * Create a new BalloonOverlayView.
	 * 
	 * @param context
	 *            - The activity context.
	 * @param balloonBottomOffset
	 *            - The bottom padding (in pixels) to be applied when rendering
	 *            this view.
	 */
	public BalloonOverlayView(Context context, int balloonBottomOffset) {

		super(context);

		// Fixed 10 px padding on the sides; the bottom padding is the caller's offset, which lifts
		// the balloon above the marker.
		setPadding(10, 0, 10, balloonBottomOffset);

		layout = new LinearLayout(context);
		layout.setVisibility(View.VISIBLE);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a root given, inflate returns that root, so v is the LinearLayout and all lookups
		// search inside it.
		View v = inflater.inflate(R.layout.balloon_overlay, layout);
		title = (TextView) v.findViewById(R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);

		detailButton=(ImageView) v.findViewById(R.id.balloon_info_button);
		directionButton=(ImageView) v.findViewById(R.id.balloon_direction_button);


		final OnClickListener balloonClickListener= new OnClickListener() {
			public void onClick(View v) {
				SpecifOverlayItem overItem = null;
				// isInstance is false for null, so a collected item or a plain OverlayItem leaves
				// overItem null and the click does nothing.
				if(SpecifOverlayItem.class.isInstance(weakItem.get()) )
					overItem = ((SpecifOverlayItem)weakItem.get());
				if(overItem!=null){
					int viewID = v.getId();
					// Both buttons share this listener, so the clicked view's id chooses the
					// action.
					if(viewID == R.id.balloon_info_button) {
						if(overItem.ovType==OverlayType.Overlay_Type_Bottega || overItem.ovType==OverlayType.Overlay_Type_Ristorante){
							// Bottega and Ristorante are both resolved through getBottega by ovID;
							// nothing starts if it returns null.
							Bottega b = SamiraDataSource.getBottega(v.getContext(), overItem.ovID);
							if(b!=null){
								Intent i = new Intent(v.getContext(), ADettaglioBottega.class );
								i.putExtra("bottega", b);
								// Alongside the bottega, a Localization holding its name, address
								// and coordinates from the contact is passed under the key "atl".
								Localization l = new Localization();
								l.nome=b.getNome();
								l.via= b.getContatto().getIndirizzo();
								l.latitude= b.getContatto().getLocation().getLatitude();
								l.longitude =b.getContatto().getLocation().getLongitude();
								i.putExtra("atl", l);
								v.getContext().startActivity( i );
							}

						} else
							if(overItem.ovType==OverlayType.Overlay_Type_PoI){
								POI p = SamiraDataSource.getPOIDetail(overItem.ovID, v.getContext());
								if(p!=null){
									Intent i = new Intent(v.getContext(), ADettaglioPoi.class);
									// Only the POI's uid is sent as the extra, not the loaded
									// object.
									i.putExtra("poi", p.uid);
									v.getContext().startActivity( i );
								}
							}
					}
					else     	if(viewID == R.id.balloon_direction_button) {
						GeoPoint p = overItem.geoPoint;

						// GeoPoint stores microdegrees, so dividing by 1E6 gives decimal degrees;
						// for example 45464000 becomes 45.464.
						if(p!=null){
							// open directions to the item's position
							Intent intent = new Intent(Intent.ACTION_VIEW, 
									Uri.parse( "http://maps.google.com/maps?daddr=" +
											(p.getLatitudeE6()  / 1E6) + "," +
											(p.getLongitudeE6() / 1E6) ));
							v.getContext().startActivity(intent);
						}
					}}}
		};

		detailButton.setOnClickListener(balloonClickListener );
		directionButton.setOnClickListener(balloonClickListener );



		final LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;
		addView(layout, params);
	}

	/**
	 * Sets the view data from a given overlay item.
	 * 
	 * @param item
	 *            - The overlay item containing the relevant view data (title
	 *            and snippet).
	 */
	public void setData(Item item) {
		// Replaces any earlier item, so the shared listener always acts on the item shown last.
		weakItem = new WeakReference<Item>(item);
		// Only SpecifOverlayItem types change the buttons. Parcheggio hides the detail button, and
		// types without a case hide both. Bottega, Ristorante and PoI show both.
		if(SpecifOverlayItem.class.isInstance(item)){
			SpecifOverlayItem overItem=(SpecifOverlayItem)item;
			// Both buttons are reset to visible first, so a balloon reused for a new item does not
			// keep buttons hidden by an earlier Parcheggio or unlisted type.
			detailButton.setVisibility(ImageView.VISIBLE);
			directionButton.setVisibility(ImageView.VISIBLE);
			switch(overItem.ovType){
			case Overlay_Type_Bottega:{
				//default
				break;
			}
			case Overlay_Type_Ristorante:{
				//default
				break;
			}
			case Overlay_Type_PoI:{
				//default
				break;
			}
			case Overlay_Type_Parcheggio:{
				detailButton.setVisibility(ImageView.GONE);
				break;
			}
			default:{
				detailButton.setVisibility(ImageView.GONE);
				directionButton.setVisibility(ImageView.GONE);
				break;
			}
			}
		}

		// A null title or snippet sets that view GONE, so it takes no space in the balloon.
		layout.setVisibility(VISIBLE);
		if (item.getTitle() != null) {
			title.setVisibility(VISIBLE);
			title.setText(item.getTitle());
		} else {
			title.setVisibility(GONE);
		}
		if (item.getSnippet() != null) {
			snippet.setVisibility(VISIBLE);
			snippet.setText(item.getSnippet());
		} else {
			snippet.setVisibility(GONE);
		}
	}
}
