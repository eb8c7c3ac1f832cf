package it.samira.mylib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import it.samira.mylib.activities.AAugmentedReality;
import it.samira.mylib.data.ARData;
import it.samira.mylib.ui.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the markers over the camera preview: each marker in range is placed on the screen by the
 * device orientation; with collision detection on, a marker overlapping a nearer one is moved up
 * until it is clear. The farthest are drawn first, so the nearest stay on top.
 */
public class AAugmentedView extends View {

	public AAugmentedView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		List<Marker> shown = placeMarkers(getWidth(), getHeight());
		for (int i = shown.size() - 1; i >= 0; i--)
			shown.get(i).draw(canvas);
	}

	/** Places the markers on a view of the given size; returns those shown, nearest first. */
	public static List<Marker> placeMarkers(int width, int height) {
		List<Marker> shown = new ArrayList<Marker>();
		List<RectF> taken = new ArrayList<RectF>();
		for (Marker m : ARData.getMarkers()) {
			if (!m.isOnRadar()) continue;
			m.update(width, height);
			if (!m.isInView()) continue;
			if (AAugmentedReality.useCollisionDetection) {
				// bounded, so that a marker among many stops above the screen
				for (int tries = 0; tries < shown.size() && collides(m.getScreenRect(), taken); tries++)
					m.shiftUp(m.getScreenRect().height());
			}
			taken.add(m.getScreenRect());
			shown.add(m);
		}
		return shown;
	}

	private static boolean collides(RectF r, List<RectF> taken) {
		for (RectF t : taken)
			if (RectF.intersects(r, t)) return true;
		return false;
	}
}
