/*
 * Stand-in for the Google Maps Android API v1 (com.google.android.maps), an outside add-on library
 * that no registry here serves: a plain map that keeps overlays, items, centre and zoom, hands taps
 * to the overlays and draws nothing. Only the members that the app uses.
 */
package com.google.android.maps;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** An overlay of items; a tap on an item's marker reaches onTap(index). */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Bounds the drawable so that its bottom centre sits on the point. */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		balloon.setBounds(-balloon.getIntrinsicWidth() / 2, -balloon.getIntrinsicHeight(), balloon.getIntrinsicWidth() - balloon.getIntrinsicWidth() / 2, 0);
		return balloon;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items again through size() and createItem(). */
	protected final void populate() {
		items.clear();
		int n = size();
		for (int i = 0; i < n; i++)
			items.add(createItem(i));
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	protected void setLastFocusedIndex(int lastFocusedIndex) {
	}

	/** A tap on item index; the default does nothing. */
	protected boolean onTap(int index) {
		return false;
	}

	/** Hit-tests the items' markers (the last drawn first) and hands the tap to onTap(index). */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(p, null);
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = items.get(i);
			Drawable marker = item.getMarker(0) != null ? item.getMarker(0) : defaultMarker;
			Point at = mapView.getProjection().toPixels(item.getPoint(), null);
			Rect hit = new Rect(marker.getBounds());
			hit.offset(at.x, at.y);
			if (item.getPoint().equals(p) || hit.contains(tap.x, tap.y))
				return onTap(i);
		}
		return false;
	}
}
