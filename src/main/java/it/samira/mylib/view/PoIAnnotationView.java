/*
 * Draws a rounded speech balloon with a downward arrow at the bottom centre. The balloon is filled
 * with a vertical gradient, outlined, and shows a centred square crop of a bitmap inside. XML
 * attributes supply the colours and the starting bitmap, and the setters rebuild the shader, the
 * border colour or the crop. onSizeChanged builds the outline path and the picture's destination
 * rectangle, and onDraw relies on both, so a size pass must come first.
 */
package it.samira.mylib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import it.samira.mylib.R;

public class PoIAnnotationView extends View {

    /**
     * Side of the square that bounds each corner arc, so the corners have a radius of 12.5 px.
     */
    private static final int boxArc = 25;
    /**
     * The arrow is 20 px tall and 40 px wide at its base, and the box body ends above it.
     */
    private static final int bottomArrowHeight=20;
    private static final int bottomArrowHalfBase=20;
    private static final int picTopMargin=15;
    /**
     * The bottom margin is larger than the top so the picture stays clear of the arrow.
     */
    private static final int picBottomMargin=40;
    private static final int picHorizMargin=15;
    /**
     * Also insets the whole path by 2 px, so the outline stroke is not clipped at the view's
     * edges.
     */
    private static final int borderWidth=2;

    private Bitmap mFrontBitmap;

    private Paint bitmapPaint;
    private Paint  pathPaint;
    private Path   backgroundPath;
    private Paint  borderPathPaint;

    private int mBalloonTopGradientColor;
    private int mBalloonBottomGradientColor;
    private int mBalloonBorderColor;

    /**
     * Source is the square crop chosen in setBalloonBitmap; destination is the inset area set in
     * onSizeChanged.
     */
    private Rect  frontBitmapSourceRect;
    private RectF frontBitmapDestRect;

    private void init()
    {
    	bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint   = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        borderPathPaint   = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        borderPathPaint.setStyle(Paint.Style.STROKE);
        borderPathPaint.setStrokeWidth(borderWidth);
        // Zero until the styled attributes are read in the constructor.
        mBalloonBorderColor=0;
        mBalloonBottomGradientColor=0;
        mBalloonTopGradientColor=0;
    }


    public PoIAnnotationView(Context context, AttributeSet attrs)
    {
        super(context,attrs);

        init();
        mFrontBitmap=null;
        // Load attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(
        		attrs, R.styleable.PoiAnnotationView,
                0, 0);
        try {

        	// Colours are read as raw ints, and 0 is used when an attribute is absent.
        	mBalloonTopGradientColor=a.getInt(R.styleable.PoiAnnotationView_balloonTopGradientColor, 0);
        	mBalloonBottomGradientColor=a.getInt(R.styleable.PoiAnnotationView_balloonBottomGradientColor, 0);
           	mBalloonBorderColor=a.getInt(R.styleable.PoiAnnotationView_balloonBorderColor, 0);
           	borderPathPaint.setColor(mBalloonBorderColor);
           	
           	// The picture named by balloonBitmap is decoded and sent through setBalloonBitmap, so
           	// its crop is computed like any later bitmap.
           	Bitmap defaultPic=BitmapFactory.decodeResource(a.getResources(),a.getResourceId(R.styleable.PoiAnnotationView_balloonBitmap, 0));
           	setBalloonBitmap(defaultPic);
        } finally {
            a.recycle();
        }
    }
    

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
        super.onSizeChanged(w, h, oldw, oldh);
        
        //set up bitmap destination rectangle
        frontBitmapDestRect = new RectF();
        // The picture is scaled to fill this rectangle. Example: w=200, h=240 gives
        // (15,15)-(185,200), which is not square, so the square crop gets stretched unless w-30
        // equals h-55.
        frontBitmapDestRect.left=picHorizMargin;
        frontBitmapDestRect.right=w-picHorizMargin;
        frontBitmapDestRect.top=picTopMargin;
        frontBitmapDestRect.bottom=h-picBottomMargin;

        //set up background path
        backgroundPath = new Path();

        // Traced clockwise: top edge, top-right arc, right edge, bottom-right arc, arrow, bottom
        // edge, bottom-left arc, left edge, top-left arc. Example w=200, h=240: body bottom at
        // y=218, arrow base from x=118 to 78, tip at (98,238).
        backgroundPath.moveTo(0+boxArc+borderWidth, 0+borderWidth);
        backgroundPath.lineTo(w-boxArc-borderWidth, 0+borderWidth);
        backgroundPath.arcTo(new RectF(w-boxArc-borderWidth, 0+borderWidth, w-borderWidth, boxArc+borderWidth), 270, 90);
        backgroundPath.lineTo(w-borderWidth, h-boxArc-bottomArrowHeight-borderWidth);
        backgroundPath.arcTo(new RectF(w-boxArc-borderWidth, h-boxArc-bottomArrowHeight-borderWidth, w-borderWidth, h-bottomArrowHeight-borderWidth), 0, 90);
        backgroundPath.lineTo(w/2+bottomArrowHalfBase-borderWidth, h-bottomArrowHeight-borderWidth);
        backgroundPath.lineTo(w/2-borderWidth, h-borderWidth);
        backgroundPath.lineTo(w/2-bottomArrowHalfBase-borderWidth,h-bottomArrowHeight-borderWidth);
        backgroundPath.lineTo(0+boxArc+borderWidth, h-bottomArrowHeight-borderWidth);
        backgroundPath.arcTo(new RectF(0+borderWidth, h-boxArc-bottomArrowHeight-borderWidth, boxArc+borderWidth, h-bottomArrowHeight-borderWidth), 90, 90);
        backgroundPath.lineTo(0+borderWidth, boxArc+borderWidth);
        backgroundPath.arcTo(new RectF(0+borderWidth, 0+borderWidth, boxArc+borderWidth, boxArc+borderWidth), 180, 90);
        backgroundPath.lineTo(0+boxArc+borderWidth, 0+borderWidth);

        // The gradient spans only the top quarter of the height; CLAMP holds the bottom colour
        // below h/4. The colours are taken when the size changes and when one is set.
        pathPaint.setShader(new LinearGradient(0, 0, 0, h/4, balloonTopGradientColor() , balloonBottomGradientColor(), Shader.TileMode.CLAMP));
        
        invalidate();
        requestLayout();
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Fill first, then border, then the picture, so the picture sits above both.
        canvas.drawPath(backgroundPath, pathPaint);
        canvas.drawPath(backgroundPath, borderPathPaint);
        
        // With no bitmap only the balloon shape is drawn.
        if (mFrontBitmap!=null)
           canvas.drawBitmap(mFrontBitmap, frontBitmapSourceRect, frontBitmapDestRect, bitmapPaint);
    }
    
    /**
     * Example: a 300x400 bitmap is taller than wide, so the crop is (0,50)-(300,350). When null is
     * passed, the previous crop rectangle stays but is not used.
     */
    public void setBalloonBitmap( Bitmap balloonBitmap){
    	mFrontBitmap=balloonBitmap;
    	if(mFrontBitmap!=null){
    		// crop the centered square of the bitmap
    		frontBitmapSourceRect=new Rect();
    		int h=mFrontBitmap.getHeight();
    		int w=mFrontBitmap.getWidth();
    		if (h>w){
    			frontBitmapSourceRect.left=0;
        		frontBitmapSourceRect.right=w;
        		frontBitmapSourceRect.top=(h-w)/2;
        		frontBitmapSourceRect.bottom=frontBitmapSourceRect.top+w;
    		}
    		else {
    			frontBitmapSourceRect.top=0;
        		frontBitmapSourceRect.bottom=h;
        		frontBitmapSourceRect.left=(w-h)/2;
        		frontBitmapSourceRect.right=frontBitmapSourceRect.left+h;
    		}
    	}
    	invalidate();
        requestLayout();
    }
    
    /**
     * Before the first layout getHeight() is 0; onSizeChanged later rebuilds the shader from the
     * stored colours once a size is known.
     */
    public void setBalloonTopGradientColor( int topColor){
    	mBalloonTopGradientColor=topColor;
    	pathPaint.setShader(new LinearGradient(0, 0, 0, getHeight()/4, balloonTopGradientColor() , balloonBottomGradientColor(), Shader.TileMode.CLAMP));
    	invalidate();
        requestLayout();
    }
    
    /**
     * Same rebuild as the top colour, so the gradient always pairs the current top and bottom
     * colours.
     */
    public void setBalloonBottomGradientColor( int bottomColor){
    	mBalloonBottomGradientColor=bottomColor;
    	pathPaint.setShader(new LinearGradient(0, 0, 0, getHeight()/4, balloonTopGradientColor() , balloonBottomGradientColor(), Shader.TileMode.CLAMP));
    	invalidate();
        requestLayout();
    }
    
    public void setBalloonBorderColor( int borderColor){
    	mBalloonBorderColor=borderColor;
    	borderPathPaint.setColor(borderColor);
    	invalidate();
        requestLayout();
    }
    
    public int balloonBorderColor( int idx){
    	return mBalloonBorderColor;
    }
    
    public int balloonTopGradientColor(){
    	return mBalloonTopGradientColor;
    }
    
    public int balloonBottomGradientColor(){
    	return mBalloonBottomGradientColor;
    }
    
    public Bitmap getBalloonBitmap(){
    	return mFrontBitmap;
    }
}
