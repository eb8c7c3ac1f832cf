/*
 * Draws the icon centred on the screen point that Marker.update computed. The size comes from the
 * icon's bounds when they are not empty. While setSelected is true, a fixed-colour frame is drawn
 * around it.
 */
package it.samira.mylib.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A marker drawn with an icon (the POI annotation) at its place on the screen, framed in its
 * colour while selected.
 */
public class IconMarker extends Marker {

	private final Drawable icon;
	private boolean selected = false;
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IconMarker(String name, int uid, double latitude, double longitude, double altitude, int color, Drawable icon) {
		super(name, uid, latitude, longitude, altitude, color);
		this.icon = icon;
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(4f);
		framePaint.setColor(0xFFFFCC00);
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	protected float getWidth() {
		// Empty bounds fall back to the plain marker size of 30 pixels.
		return icon.getBounds().width() > 0 ? icon.getBounds().width() : super.getWidth();
	}

	@Override
	protected float getHeight() {
		return icon.getBounds().height() > 0 ? icon.getBounds().height() : super.getHeight();
	}

	@Override
	public void draw(Canvas canvas) {
		// The icon's own bounds are saved and put back afterwards, because getWidth and getHeight
		// read them on every call.
		Rect old = icon.copyBounds();
		int w = (int) getWidth(), h = (int) getHeight();
		// A 60x40 icon centred at (200, 100) gets the bounds 170, 80, 230, 120.
		int left = (int) (screenX - w / 2f), top = (int) (screenY - h / 2f);
		icon.setBounds(left, top, left + w, top + h);
		icon.draw(canvas);
		icon.setBounds(old);
		// Drawn after the icon, so the frame lies on top of it.
		if (selected)
			canvas.drawRect(left, top, left + w, top + h, framePaint);
	}
}
