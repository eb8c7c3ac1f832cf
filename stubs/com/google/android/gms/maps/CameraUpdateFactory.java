/*
 * Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps), an outside library
 * that no registry here serves: a plain renderer that keeps markers, polylines, camera and
 * listeners and draws nothing. Only the members that the app and android-maps-utils 0.3.4 use.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLng(final LatLng target) {
		return new CameraUpdate() {
			CameraPosition apply(GoogleMap map) {
				return CameraPosition.fromLatLngZoom(target, map.getCameraPosition().zoom);
			}
		};
	}

	public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
		return new CameraUpdate() {
			CameraPosition apply(GoogleMap map) {
				return CameraPosition.fromLatLngZoom(target, zoom);
			}
		};
	}

	/** Centres the bounds and takes the largest zoom at which they fit the map less the padding. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			CameraPosition apply(GoogleMap map) {
				Projection p = map.getProjection();
				double w = Math.max(1, p.getWidth() - 2 * padding);
				double h = Math.max(1, p.getHeight() - 2 * padding);
				double dx = Projection.mercatorX(bounds.northeast.longitude) - Projection.mercatorX(bounds.southwest.longitude);
				double dy = Projection.mercatorY(bounds.southwest.latitude) - Projection.mercatorY(bounds.northeast.latitude);
				double zoom = GoogleMap.MAX_ZOOM;
				if (dx > 0)
					zoom = Math.min(zoom, log2(w / (Projection.TILE * dx)));
				if (dy > 0)
					zoom = Math.min(zoom, log2(h / (Projection.TILE * dy)));
				zoom = Math.max(GoogleMap.MIN_ZOOM, zoom);
				double cy = (Projection.mercatorY(bounds.southwest.latitude) + Projection.mercatorY(bounds.northeast.latitude)) / 2;
				LatLng centre = new LatLng(Projection.latitudeOf(cy), (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
				return CameraPosition.fromLatLngZoom(centre, (float) zoom);
			}
		};
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}
}
