/*
 * Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps), an outside library
 * that no registry here serves: a plain renderer that keeps markers, polylines, camera and
 * listeners and draws nothing. Only the members that the app and android-maps-utils 0.3.4 use.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web Mercator projection of the current camera onto the map view (256 px world at zoom 0, no
 * tilt or bearing). The view size is the map view's, or 320x480 before it is laid out.
 */
public final class Projection {
	static final double TILE = 256;
	private final CameraPosition camera;
	private final int width, height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width > 0 ? width : 320;
		this.height = height > 0 ? height : 480;
	}

	int getWidth() {
		return width;
	}

	int getHeight() {
		return height;
	}

	/** World x in [0, 1). */
	static double mercatorX(double longitude) {
		return longitude / 360 + 0.5;
	}

	/** World y in [0, 1], north at 0. */
	static double mercatorY(double latitude) {
		double s = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	static double latitudeOf(double y) {
		return 90 - 360 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI;
	}

	private double scale() {
		return TILE * Math.pow(2, camera.zoom);
	}

	public LatLng fromScreenLocation(Point point) {
		double s = scale();
		double x = mercatorX(camera.target.longitude) + (point.x - width / 2.0) / s;
		double y = mercatorY(camera.target.latitude) + (point.y - height / 2.0) / s;
		return new LatLng(latitudeOf(y), (x - 0.5) * 360);
	}

	public VisibleRegion getVisibleRegion() {
		LatLng farRight = fromScreenLocation(new Point(width, 0));
		LatLng nearLeft = fromScreenLocation(new Point(0, height));
		return new VisibleRegion(new LatLngBounds(nearLeft, farRight));
	}
}
