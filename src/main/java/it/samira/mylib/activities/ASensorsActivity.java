/*
 * Registers for accelerometer and magnetometer events in onStart and, in onStop, releases them
 * together with the location updates. Each sensor's reading is cached until both sensors have
 * reported once; after that, every event from either sensor recomputes the matrix and heading from
 * the latest pair. Location comes from the GPS and network providers, and onStart seeds it with
 * the newer of their last known fixes.
 */
package it.samira.mylib.activities;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import it.samira.mylib.data.ARData;

/**
 * Base of the augmented-reality screens: reads accelerometer and magnetic field while started,
 * turns them into the rotation matrix (remapped to the screen's rotation) and the compass heading
 * of the camera in ARData, and keeps ARData's location up to date from the location manager.
 */
public class ASensorsActivity extends Activity implements SensorEventListener, LocationListener {

	private static final String TAG = "SensorsActivity";
	/**
	 * Location updates come at most every 30 000 ms, and only after a move of at least 10 metres.
	 */
	private static final long MIN_TIME = 30 * 1000;
	private static final float MIN_DISTANCE = 10;

	private final float[] grav = new float[3];
	private final float[] mag = new float[3];
	/**
	 * These stay false until each sensor's first reading, so no rotation is computed before both
	 * have arrived.
	 */
	private boolean hasGrav = false;
	private boolean hasMag = false;

	private SensorManager sensorMgr = null;
	private LocationManager locationMgr = null;

	@Override
	public void onStart() {
		super.onStart();
		sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor accel = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetic = sensorMgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		if (accel != null) sensorMgr.registerListener(this, accel, SensorManager.SENSOR_DELAY_GAME);
		if (magnetic != null) sensorMgr.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_GAME);

		locationMgr = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location last = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				// A provider the device lacks is skipped. A SecurityException from a missing
				// permission drops only that provider, not the other one.
				if (locationMgr.getProvider(provider) == null) continue;
				locationMgr.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
				Location l = locationMgr.getLastKnownLocation(provider);
				// Keeps the fix with the latest timestamp, so a recent network fix beats an older
				// GPS one.
				if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
			} catch (SecurityException e) {
				Log.w(TAG, "No permission for " + provider, e);
			}
		}
		// Without a last known location ARData keeps the one it has.
		if (last != null) ARData.setCurrentLocation(last);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (sensorMgr != null) sensorMgr.unregisterListener(this);
		if (locationMgr != null) locationMgr.removeUpdates(this);
	}

	public void onSensorChanged(SensorEvent evt) {
		if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// The values are copied because the system may reuse the event's array after the
			// callback returns.
			System.arraycopy(evt.values, 0, grav, 0, 3);
			hasGrav = true;
		} else if (evt.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			System.arraycopy(evt.values, 0, mag, 0, 3);
			hasMag = true;
		} else return;
		if (!hasGrav || !hasMag) return;

		float[] rotation = new float[9];
		if (!SensorManager.getRotationMatrix(rotation, null, grav, mag)) return; // free fall
		float[] r = new float[9];
		// Remaps the axes so the matrix matches the screen as it is currently rotated; at
		// ROTATION_0 the matrix is used unchanged.
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90:
				SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, r);
				break;
			case Surface.ROTATION_180:
				SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, r);
				break;
			case Surface.ROTATION_270:
				SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, r);
				break;
			default:
				r = rotation;
		}
		ARData.setRotationMatrix(r);
		// Heading of the camera (the screen's -z axis); looking down, of the top of the screen.
		double east = -r[2], north = -r[5];
		// In the row-major matrix, column 2 is the device z axis in east/north/up terms and column
		// 1 is the y axis. When the camera axis is within about 0.1 of vertical, its horizontal
		// part is too small for a stable heading, so the top of the screen is used instead.
		if (Math.hypot(east, north) < 0.1) {
			east = r[1];
			north = r[4];
		}
		// atan2(east, north) measures clockwise from north in -180..180; adding 360 and taking the
		// remainder maps it to 0..360. For example, east -1 and north 0 give -90, which becomes
		// 270.
		ARData.setAzimuth((float) ((Math.toDegrees(Math.atan2(east, north)) + 360.0) % 360.0));
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD && accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE)
			Log.w(TAG, "Compass data unreliable");
	}

	public void onLocationChanged(Location location) {
		ARData.setCurrentLocation(location);
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
