/*
 * Draws a three-bar signal-strength indicator. setSignalType chooses the fill and stroke colours
 * for the level. onSizeChanged computes three rising bars plus a short stub along the bottom of
 * each. onDraw fills and then outlines a full bar for each level reached and a stub for each one
 * not reached. The rectangles exist only after onSizeChanged, which the framework calls on layout
 * before the first draw.
 */
package it.samira.mylib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import it.samira.mylib.R;

public class GPSSignalView extends View {
	
	/**
	 * None and Bad share the same red colours. They differ only in that Bad draws the first bar at
	 * full height.
	 */
	public enum GPSSignalType{
		GPS_Signal_None,
		GPS_Signal_Bad,
		GPS_Signal_Average,
		GPS_Signal_Good

	}
	
	private Paint barPaint;
	private Paint strokeBarPaint;
	
	/**
	 * Besides the stroke width, this value is the inset on every side in onSizeChanged, so
	 * outlines are not clipped at the view's edges.
	 */
	private int mStrokeWidth;
	private RectF sigBar1;
	private RectF sigBar2;
	private RectF sigBar3;
	
	private RectF noSigBar1;
	private RectF noSigBar2;
	private RectF noSigBar3;
	
	private GPSSignalType signal;
	
	/**
	 * Must run before setSignalType or setStrokeWidth, since both write to these paints.
	 */
	private void init() {
		// Set up the fill and stroke paints
		barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barPaint.setStyle(Paint.Style.FILL);
		strokeBarPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		strokeBarPaint.setStyle(Paint.Style.STROKE);
			
	}

	public GPSSignalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		// Starts at Good until a caller sets another level.
		setSignalType
		        (GPSSignalType.GPS_Signal_Good);
		// Load attributes
		final TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.GPSSignalView,
				0, 0);

		try {
			// GPSstrokeWidth is read as an int with a default of 4. The finally block recycles the
			// TypedArray even if reading throws.
			setStrokeWidth(a.getInt(R.styleable.GPSSignalView_GPSstrokeWidth, 4));
			invalidate();
		} finally {
			a.recycle();
		}
	}
	
	public int strokeWidth() {
		return mStrokeWidth;
	}
	
	/**
	 * The bar rectangles keep their old inset until the view's size next changes, because only
	 * onSizeChanged uses this value for geometry.
	 */
	public void setStrokeWidth(int strokeWidth) {
		mStrokeWidth = strokeWidth;
		strokeBarPaint.setStrokeWidth(strokeWidth);
		invalidate();
		requestLayout();
	}
	
	public void setSignalType(GPSSignalType newSignal){
		signal = newSignal;
		switch(signal) {
		
		case GPS_Signal_None:
			barPaint.setColor(0xffff0000);
			strokeBarPaint.setColor(0xffcf0000);
			break;
		
		case GPS_Signal_Bad:
			barPaint.setColor(0xffff0000);
			strokeBarPaint.setColor(0xffcf0000);
			break;
		
		case GPS_Signal_Average:
			barPaint.setColor(0xfffbec5d);
			strokeBarPaint.setColor(0xffdbcc3d);
			break;
			
		case GPS_Signal_Good:
			barPaint.setColor(0xff00ff00);
			strokeBarPaint.setColor(0xff00cf00);
			break;
		
		}
		invalidate();
		requestLayout();
	}
	
	public GPSSignalType signalType() {
		return signal;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		float safeBorder=strokeWidth();
		// Three bar widths plus three gaps fill the inner width, with the third gap left free at
		// the right. Example: w=100, h=60, stroke 4 gives inner width 92, gap about 10.22, bar
		// width about 20.44, bar height about 17.33, stub height about 3.47.
		float emptySpace =(w-safeBorder*2)/3/3;
		float barWidth=((w-safeBorder*2)-emptySpace*3)/3;
		float barHeight=(h-safeBorder*2)/3;
		float emptyHeight=barHeight/5;

		// All bars share one bottom edge. Bars 1, 2 and 3 are one, two and three bar heights tall.
		sigBar1= new RectF(safeBorder, //left
						   safeBorder+2*barHeight, //top
						   safeBorder+barWidth,//right
						   safeBorder+3*barHeight); //bottom

		sigBar2= new RectF(sigBar1.right+emptySpace, //left
				           safeBorder+1*barHeight, //top
						   sigBar1.right+emptySpace+barWidth,//right
						   safeBorder+3*barHeight); //bottom
		
		sigBar3= new RectF(sigBar2.right+emptySpace, //left
		           safeBorder, //top
				   sigBar2.right+emptySpace+barWidth,//right
				   safeBorder+3*barHeight); //bottom
		
		// Each stub keeps its bar's horizontal extent but is only a fifth of one bar height tall,
		// resting on the shared bottom.
		noSigBar1= new RectF(sigBar1.left, //left
		           			  sigBar1.bottom-emptyHeight, //top
		           			  sigBar1.right,//right
		           			  sigBar1.bottom); //bottom
		noSigBar2= new RectF(sigBar2.left, //left
		  			  			sigBar2.bottom-emptyHeight, //top
		  			  			sigBar2.right,//right
		  			  			sigBar2.bottom); //bottom
		noSigBar3= new RectF(sigBar3.left, //left
		  			  			sigBar3.bottom-emptyHeight, //top
		  			  			sigBar3.right,//right
		  			  			sigBar3.bottom); //bottom
		
		
		
		invalidate();
		requestLayout();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Fill is drawn before stroke, so the outline lies on top. For example, Average shows full
		// bars 1 and 2 and a stub for bar 3.
		switch(signal) {
		
		case GPS_Signal_None:
			canvas.drawRect(noSigBar1,barPaint);
			canvas.drawRect(noSigBar2,barPaint);
			canvas.drawRect(noSigBar3,barPaint);
			canvas.drawRect(noSigBar1,strokeBarPaint);
			canvas.drawRect(noSigBar2,strokeBarPaint);
			canvas.drawRect(noSigBar3,strokeBarPaint);
			break;
		
		case GPS_Signal_Bad:
			canvas.drawRect(sigBar1,barPaint);
			canvas.drawRect(noSigBar2,barPaint);
			canvas.drawRect(noSigBar3,barPaint);
			canvas.drawRect(sigBar1,strokeBarPaint);
			canvas.drawRect(noSigBar2,strokeBarPaint);
			canvas.drawRect(noSigBar3,strokeBarPaint);
			break;
		
		case GPS_Signal_Average:
			canvas.drawRect(sigBar1,barPaint);
			canvas.drawRect(sigBar2,barPaint);
			canvas.drawRect(noSigBar3,barPaint);
			canvas.drawRect(sigBar1,strokeBarPaint);
			canvas.drawRect(sigBar2,strokeBarPaint);
			canvas.drawRect(noSigBar3,strokeBarPaint);
			
			break;
			
		case GPS_Signal_Good:
			canvas.drawRect(sigBar1,barPaint);
			canvas.drawRect(sigBar2,barPaint);
			canvas.drawRect(sigBar3,barPaint);
			canvas.drawRect(sigBar1,strokeBarPaint);
			canvas.drawRect(sigBar2,strokeBarPaint);
			canvas.drawRect(sigBar3,strokeBarPaint);

			break;
		
		}
	    
	}

}
