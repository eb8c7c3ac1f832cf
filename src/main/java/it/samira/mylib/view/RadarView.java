package it.samira.mylib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import it.samira.mylib.data.ARData;
import it.samira.mylib.ui.Marker;

/**
 * The radar: a disc with the device at the centre and the camera's heading up, a dot for every
 * marker within the range (the edge of the disc), the camera's field of view and the range.
 */
public class RadarView extends View {

	private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		discPaint.setColor(0x80000000);
		linePaint.setColor(0xFFFFFFFF);
		linePaint.setStyle(Paint.Style.STROKE);
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setTextSize(18f);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
		if (r <= 0) return;
		canvas.drawCircle(cx, cy, r, discPaint);
		canvas.drawCircle(cx, cy, r, linePaint);
		double half = Math.toRadians(Marker.VIEW_ANGLE / 2f);
		canvas.drawLine(cx, cy, cx - r * (float) Math.sin(half), cy - r * (float) Math.cos(half), linePaint);
		canvas.drawLine(cx, cy, cx + r * (float) Math.sin(half), cy - r * (float) Math.cos(half), linePaint);
		for (Marker m : ARData.getMarkers()) {
			float[] p = radarPosition(m, ARData.getAzimuth(), ARData.getRadius(), r);
			if (p == null) continue;
			dotPaint.setColor(m.getColor());
			canvas.drawCircle(cx + p[0], cy + p[1], 4f, dotPaint);
		}
		if (ARData.getZoomLevel() != null)
			canvas.drawText(ARData.getZoomLevel() + " km", cx, cy + r - 4f, textPaint);
	}

	/**
	 * Offset of the marker's dot from the centre of a radar of the given radius (pixels), the
	 * camera's heading up; null when the marker is beyond the range (km).
	 */
	public static float[] radarPosition(Marker m, float azimuth, float rangeKm, float radarRadius) {
		if (m.getDistance() > rangeKm * 1000f) return null;
		float[] rel = m.getRelativePosition();
		double angle = Math.atan2(rel[0], rel[1]) - Math.toRadians(azimuth);
		float d = (float) (m.getDistance() / (rangeKm * 1000f)) * radarRadius;
		return new float[] { d * (float) Math.sin(angle), -d * (float) Math.cos(angle) };
	}
}
