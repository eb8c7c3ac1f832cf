package it.samira.mylib.maps;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Disegna fino a quattro drawable affiancati nei propri limiti (icona di un cluster):
 * uno a tutto campo, due a metà, tre come metà sinistra e due quarti a destra, quattro a quarti.
 * I drawable vengono disegnati nei limiti che hanno (0,0,larghezza,altezza) e scalati nella cella.
 */
public class MultiDrawable extends Drawable {

	private final List<Drawable> mDrawables;

	public MultiDrawable(List<Drawable> drawables) {
		mDrawables = drawables;
	}

	@Override
	public void draw(Canvas canvas) {
		int n = Math.min(4, mDrawables.size());
		if (n == 0)
			return;
		int w = getBounds().width();
		int h = getBounds().height();
		canvas.save();
		canvas.translate(getBounds().left, getBounds().top);
		canvas.clipRect(0, 0, w, h);
		if (n == 1) {
			drawIn(canvas, mDrawables.get(0), 0, 0, w, h);
		} else if (n == 2) {
			drawIn(canvas, mDrawables.get(0), 0, 0, w / 2, h);
			drawIn(canvas, mDrawables.get(1), w / 2, 0, w - w / 2, h);
		} else if (n == 3) {
			drawIn(canvas, mDrawables.get(0), 0, 0, w / 2, h);
			drawIn(canvas, mDrawables.get(1), w / 2, 0, w - w / 2, h / 2);
			drawIn(canvas, mDrawables.get(2), w / 2, h / 2, w - w / 2, h - h / 2);
		} else {
			drawIn(canvas, mDrawables.get(0), 0, 0, w / 2, h / 2);
			drawIn(canvas, mDrawables.get(1), w / 2, 0, w - w / 2, h / 2);
			drawIn(canvas, mDrawables.get(2), w / 2, h / 2, w - w / 2, h - h / 2);
			drawIn(canvas, mDrawables.get(3), 0, h / 2, w / 2, h - h / 2);
		}
		canvas.restore();
	}

	/** Disegna d nella cella (x, y, cw, ch), scalandolo dai suoi limiti. */
	private static void drawIn(Canvas canvas, Drawable d, int x, int y, int cw, int ch) {
		int dw = Math.max(1, d.getBounds().width());
		int dh = Math.max(1, d.getBounds().height());
		canvas.save();
		canvas.clipRect(x, y, x + cw, y + ch);
		canvas.translate(x, y);
		canvas.scale((float) cw / dw, (float) ch / dh);
		canvas.translate(-d.getBounds().left, -d.getBounds().top);
		d.draw(canvas);
		canvas.restore();
	}

	@Override
	public void setAlpha(int alpha) {
		for (Drawable d : mDrawables)
			d.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		for (Drawable d : mDrawables)
			d.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
