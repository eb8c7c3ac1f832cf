package it.samira.mylib.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;

import it.samira.mylib.data.ARData;

/**
 * A point shown in the augmented-reality view. Its position relative to the device (metres east,
 * north, up) comes from the device location; its place on the screen from the rotation matrix
 * that the sensors give, through a pinhole camera looking along the device's -z axis.
 */
public class Marker implements Comparable<Marker> {

	/** Horizontal angle of view of the camera preview, in degrees. */
	public static final float VIEW_ANGLE = 60f;
	/** Side of the plain marker, in pixels. */
	private static final float SIZE = 30f;

	protected final String name;
	protected final int uid;
	protected final int color;
	protected final Location physicalLocation = new Location("marker");

	protected double distance = 0;
	/** Metres east, north, up from the device. */
	protected final float[] relative = new float[3];
	/** Centre on the screen (collision shift included) and the shift. */
	protected float screenX, screenY, collisionShift = 0;
	protected boolean inView = false;

	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Marker(String name, int uid, double latitude, double longitude, double altitude, int color) {
		this.name = name;
		this.uid = uid;
		this.color = color;
		physicalLocation.setLatitude(latitude);
		physicalLocation.setLongitude(longitude);
		physicalLocation.setAltitude(altitude);
		paint.setColor(color);
		paint.setTextSize(24f);
	}

	public String getName() {
		return name;
	}

	public int getUid() {
		return uid;
	}

	public int getColor() {
		return color;
	}

	/** Distance from the device, in metres. */
	public double getDistance() {
		return distance;
	}

	/** Metres east, north, up from the device. */
	public float[] getRelativePosition() {
		return relative.clone();
	}

	/**
	 * Distance and direction from the device. The POIs carry no altitude (0.0), so the markers are
	 * placed at the height of the device.
	 */
	public synchronized void calcRelativePosition(Location location) {
		float[] res = new float[2];
		Location.distanceBetween(location.getLatitude(), location.getLongitude(),
				physicalLocation.getLatitude(), physicalLocation.getLongitude(), res);
		distance = res[0];
		double bearing = Math.toRadians(res[1]);
		relative[0] = (float) (distance * Math.sin(bearing));
		relative[1] = (float) (distance * Math.cos(bearing));
		relative[2] = 0f;
	}

	/** Within the range that the zoom bar sets. */
	public boolean isOnRadar() {
		return distance <= ARData.getRadius() * 1000f;
	}

	/** In the camera's field on the last update. */
	public boolean isInView() {
		return inView;
	}

	/**
	 * Projects the marker on a view of the given size with the current rotation matrix: in front
	 * of the camera and inside the view (marker size as margin) it is in view.
	 */
	public synchronized void update(int width, int height) {
		float[] r = ARData.getRotationMatrix();
		float e = relative[0], n = relative[1], u = relative[2];
		// device = R^T * world
		float x = r[0] * e + r[3] * n + r[6] * u;
		float y = r[1] * e + r[4] * n + r[7] * u;
		float z = r[2] * e + r[5] * n + r[8] * u;
		inView = false;
		if (z >= 0) return; // behind the camera
		float f = (float) (width / 2f / Math.tan(Math.toRadians(VIEW_ANGLE / 2f)));
		screenX = width / 2f + f * x / -z;
		screenY = height / 2f - f * y / -z - collisionShift;
		float w = getWidth() / 2f, h = getHeight() / 2f;
		inView = screenX + w >= 0 && screenX - w <= width && screenY + h >= 0 && screenY - h <= height;
	}

	/** Area taken on the screen. */
	public RectF getScreenRect() {
		float w = getWidth() / 2f, h = getHeight() / 2f;
		return new RectF(screenX - w, screenY - h, screenX + w, screenY + h);
	}

	protected float getWidth() {
		return SIZE;
	}

	protected float getHeight() {
		return SIZE;
	}

	/** Moves the marker up by the given pixels, off a marker it overlaps. */
	public synchronized void shiftUp(float pixels) {
		collisionShift += pixels;
		screenY -= pixels;
	}

	public synchronized void resetCollision() {
		screenY += collisionShift;
		collisionShift = 0;
	}

	/** True when the point is on the marker as shown (in range and in view). */
	public boolean handleClick(float x, float y) {
		return isOnRadar() && isInView() && getScreenRect().contains(x, y);
	}

	public void draw(Canvas canvas) {
		canvas.drawCircle(screenX, screenY, SIZE / 2f, paint);
		canvas.drawText(name, screenX + SIZE / 2f, screenY, paint);
	}

	/** Nearest first. */
	public int compareTo(Marker other) {
		return Double.compare(distance, other.distance);
	}
}
