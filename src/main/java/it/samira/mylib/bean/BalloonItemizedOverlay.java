package it.samira.mylib.bean;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import it.samira.mylib.R;
import it.samira.mylib.view.BalloonOverlayView;

/**
 * Overlay di item che, al tocco di un item, mostra sopra di esso un fumetto (BalloonOverlayView)
 * con titolo e descrizione e centra la mappa sull'item.
 * Con showButtons false il fumetto non mostra i pulsanti di dettaglio e indicazioni
 * (mappe che mostrano il solo oggetto del dettaglio).
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private final MapView mapView;
	private final boolean showButtons;
	private BalloonOverlayView<Item> balloonView;
	private int viewOffset = 0;
	private int currentFocussedIndex = -1;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView, boolean showButtons) {
		super(defaultMarker);
		this.mapView = mapView;
		this.showButtons = showButtons;
	}

	/** Distanza in pixel tra il punto dell'item e il fondo del fumetto (l'altezza del marker). */
	public void setBalloonBottomOffset(int pixels) {
		viewOffset = pixels;
	}

	/** Tocco sul fumetto dell'item index; true se gestito. */
	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	@Override
	protected final boolean onTap(int index) {
		currentFocussedIndex = index;
		setLastFocusedIndex(index);
		Item item = getItem(index);

		boolean isNew = balloonView == null;
		if (isNew) {
			balloonView = new BalloonOverlayView<Item>(mapView.getContext(), viewOffset);
			balloonView.findViewById(R.id.balloon_inner_layout).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBalloonTap(currentFocussedIndex, getItem(currentFocussedIndex));
				}
			});
		}
		balloonView.setData(item);
		if (!showButtons) {
			balloonView.detailButton.setVisibility(ImageView.GONE);
			balloonView.directionButton.setVisibility(ImageView.GONE);
		}
		MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER);
		balloonView.setVisibility(View.VISIBLE);
		if (isNew)
			mapView.addView(balloonView, params);
		else
			balloonView.setLayoutParams(params);

		mapView.getController().animateTo(item.getPoint());
		return true;
	}

	/** Nasconde il fumetto, se visibile. */
	public void hideBalloon() {
		if (balloonView != null)
			balloonView.setVisibility(View.GONE);
		currentFocussedIndex = -1;
	}
}
