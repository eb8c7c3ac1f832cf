package it.samira.mylib.drawables;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Round annotation of a point of interest: a shadow, an outer ring, an inner circle and the
 * picture of the POI cropped to a circle in the middle. It is drawn in its bounds and can be
 * turned into a Bitmap (for the map markers) with generateBitmap.
 */
public class PoIAnnotationDrawable extends Drawable {

	/** Ring and shadow widths as fractions of the radius. */
	private static final float RING = 0.12f;
	private static final float SHADOW = 0.06f;
	/** Margin around the picture, in pixels, for the intrinsic size. */
	private static final int MARGIN = 12;

	private Bitmap picture;
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint picPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public PoIAnnotationDrawable(Bitmap picture, int fillColor, int ringColor, int shadowColor) {
		this.picture = picture;
		fillPaint.setColor(fillColor);
		ringPaint.setColor(ringColor);
		shadowPaint.setColor(shadowColor);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		float side = Math.min(b.width(), b.height());
		if (side <= 0) return;
		float r = side / 2f * (1f - SHADOW);
		float cx = b.left + side / 2f - side * SHADOW / 2f, cy = b.top + side / 2f - side * SHADOW / 2f;
		float off = side * SHADOW;
		canvas.drawCircle(cx + off, cy + off, r, shadowPaint);
		canvas.drawCircle(cx, cy, r, ringPaint);
		float inner = r * (1f - RING);
		canvas.drawCircle(cx, cy, inner, fillPaint);
		if (picture != null && !picture.isRecycled() && picture.getWidth() > 0 && picture.getHeight() > 0) {
			// the picture is scaled so that its shorter side covers the circle, centred on it
			float picR = inner * (1f - RING);
			float scale = 2f * picR / Math.min(picture.getWidth(), picture.getHeight());
			Matrix m = new Matrix();
			m.setScale(scale, scale);
			m.postTranslate(cx - picture.getWidth() * scale / 2f, cy - picture.getHeight() * scale / 2f);
			BitmapShader shader = new BitmapShader(picture, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shader.setLocalMatrix(m);
			picPaint.setShader(shader);
			canvas.drawCircle(cx, cy, picR, picPaint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return picture == null ? -1 : picture.getWidth() + 2 * MARGIN;
	}

	@Override
	public int getIntrinsicHeight() {
		return picture == null ? -1 : picture.getHeight() + 2 * MARGIN;
	}

	/** Draws the annotation, at the size of its bounds, on a new bitmap. */
	public Bitmap generateBitmap() {
		Rect b = getBounds();
		Bitmap out = Bitmap.createBitmap(Math.max(1, b.width()), Math.max(1, b.height()), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(out);
		c.translate(-b.left, -b.top);
		draw(c);
		return out;
	}

	/** Frees the picture; the annotation draws without it afterwards. */
	public void recyclePicture() {
		if (picture != null && !picture.isRecycled())
			picture.recycle();
		picture = null;
	}

	@Override
	public void setAlpha(int alpha) {
		fillPaint.setAlpha(alpha);
		ringPaint.setAlpha(alpha);
		shadowPaint.setAlpha(alpha);
		picPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		picPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
