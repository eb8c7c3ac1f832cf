package it.samira.mylib.data;

import android.location.Location;

import it.samira.mylib.ui.Marker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shared state of the augmented-reality view: the device location and orientation that
 * ASensorsActivity reports, the markers to show, and the range (radius in km) set by the zoom bar.
 * Markers arrive from background threads and are read by the views on the UI thread.
 */
public abstract class ARData {

	/** Location used until the device reports one (no fix: every POI is far away). */
	public static final Location hardFix = new Location("hardfix");

	private static final Map<String, Marker> markerList = new ConcurrentHashMap<String, Marker>();
	private static Location currentLocation = hardFix;
	private static float radius = 20f;
	private static String zoomLevel = null;
	private static int zoomProgress = 0;
	private static float azimuth = 0f;
	private static final float[] rotationMatrix = new float[] { 1, 0, 0, 0, 1, 0, 0, 0, 1 };

	public static Location getCurrentLocation() {
		return currentLocation;
	}

	/** Sets the device location and recomputes the distance and direction of every marker. */
	public static void setCurrentLocation(Location location) {
		if (location == null) return;
		currentLocation = location;
		for (Marker m : markerList.values())
			m.calcRelativePosition(location);
	}

	/** Range in km. */
	public static float getRadius() {
		return radius;
	}

	public static void setRadius(float r) {
		radius = r;
	}

	public static String getZoomLevel() {
		return zoomLevel;
	}

	public static void setZoomLevel(String zoom) {
		zoomLevel = zoom;
	}

	public static void setZoomProgress(int progress) {
		zoomProgress = progress;
	}

	/** Rotation matrix (3x3, device to world: east, north, up) from the sensors. */
	public static float[] getRotationMatrix() {
		synchronized (rotationMatrix) {
			return rotationMatrix.clone();
		}
	}

	public static void setRotationMatrix(float[] m) {
		synchronized (rotationMatrix) {
			System.arraycopy(m, 0, rotationMatrix, 0, 9);
		}
	}

	/** Compass heading of the camera, in degrees from north (0..360). */
	public static float getAzimuth() {
		return azimuth;
	}

	public static void setAzimuth(float a) {
		azimuth = a;
	}

	/** Adds the markers (a marker with the same uid and name replaces the old one). */
	public static void addMarkers(Collection<Marker> markers) {
		if (markers == null) return;
		for (Marker m : markers) {
			m.calcRelativePosition(currentLocation);
			markerList.put(m.getUid() + "|" + m.getName(), m);
		}
	}

	/** Removes every marker. */
	public static void purgeMarkers() {
		markerList.clear();
	}

	/** Drops the shifts that collision detection gave the markers. */
	public static void resetMarkers() {
		for (Marker m : markerList.values())
			m.resetCollision();
	}

	/** The markers, nearest first. */
	public static List<Marker> getMarkers() {
		List<Marker> list = new ArrayList<Marker>(markerList.values());
		Collections.sort(list);
		return list;
	}
}
