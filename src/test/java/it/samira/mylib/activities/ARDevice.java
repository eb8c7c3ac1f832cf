package it.samira.mylib.activities;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

import it.samira.mylib.ContentFixture;
import it.samira.mylib.bean.POI;
import it.samira.mylib.control.Profile;
import it.samira.mylib.data.ARData;
import it.samira.mylib.protocol.ListHelper;
import it.samira.mylib.ui.Marker;

/** The device under the AR screen: its sensors and location through Robolectric's managers. */
class ARDevice {
	static final double LAT = 44.4184, LON = 12.2035;
	/** Metres per degree of latitude, near enough for the test distances. */
	static final double M_PER_DEG = 111195.0;

	final SensorManager sensors;
	final LocationManager locations;
	final Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	final Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

	final ADemo activity;

	/**
	 * Starts ADemo on a device with accelerometer, compass and GPS, at the test place, facing
	 * north, and waits until the markers of the stored POIs are loaded.
	 */
	ARDevice(int markers) throws InterruptedException {
		this(markers, new Intent(RuntimeEnvironment.getApplication(), ADemo.class));
	}

	ARDevice(int markers, Intent start) throws InterruptedException {
		ActivityController<ADemo> controller = Robolectric.buildActivity(ADemo.class, start);
		activity = controller.get();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
		sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(accel);
		shadowOf(sensors).addSensor(magnetic);
		locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		moveTo(LAT, LON);
		controller.setup();
		waitForMarkers(markers);
		face(0);
	}

	/** Waits for the markers that the screen loads in the background. */
	static void waitForMarkers(int markers) throws InterruptedException {
		for (int i = 0; i < 600 && ARData.getMarkers().size() < markers; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		ContentFixture.settle();
	}

	/** The markers that the AR view shows now, nearest first. */
	List<Marker> shown() {
		View v = AAugmentedReality.augmentedView;
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		List<Marker> shown = new ArrayList<Marker>();
		for (Marker m : ARData.getMarkers())
			if (m.isOnRadar() && m.isInView()) shown.add(m);
		return shown;
	}

	static List<String> names(List<Marker> markers) {
		List<String> names = new ArrayList<String>();
		for (Marker m : markers) names.add(m.getName());
		return names;
	}

	/** Clears what the AR classes keep between screens; the profile as the launcher loads it. */
	static void reset() throws Exception {
		Profile.init(RuntimeEnvironment.getApplication());
		ContentFixture.resetDatabase();
		ARData.purgeMarkers();
		ARData.setCurrentLocation(ARData.hardFix);
		AAugmentedReality.useCollisionDetection = false;
		AAugmentedReality.camScreen = null;
	}

	/** The device upright, its camera looking towards the heading (degrees from north). */
	void face(double heading) {
		double h = Math.toRadians(heading);
		// screen axes in world coordinates (east, north, up): x right, y up, z towards the user
		double[] x = { Math.cos(h), -Math.sin(h), 0 }, y = { 0, 0, 1 }, z = { -Math.sin(h), -Math.cos(h), 0 };
		double[] field = { 0, 22, -42 }; // northern hemisphere, microtesla
		send(accel, new float[] { 0f, 9.81f, 0f });
		send(magnetic, new float[] { (float) dot(field, x), (float) dot(field, y), (float) dot(field, z) });
	}

	void moveTo(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(5f);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locations).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void send(Sensor s, float[] v) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s).setValues(v)
				.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}

	private static double dot(double[] a, double[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}

	/** Stores a POI the given metres north and east of the device's place. */
	static void storePOI(int uid, String name, double north, double east) throws Exception {
		JSONObject c = new JSONObject().put("lat", LAT + north / M_PER_DEG)
				.put("lon", LON + east / (M_PER_DEG * Math.cos(Math.toRadians(LAT))));
		JSONObject j = new JSONObject().put("uid", uid).put("nome", name).put("contatto", c);
		ListHelper.createOrUpdate(new POI().populate(j), RuntimeEnvironment.getApplication());
	}
}
