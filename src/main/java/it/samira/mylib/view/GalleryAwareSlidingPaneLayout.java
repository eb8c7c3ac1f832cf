/*
 * A SlidingPaneLayout that declines to intercept touches landing inside the view with id
 * lista_galleria_immagini. That child then keeps its own drags instead of the pane taking them as
 * a slide. Touches elsewhere go through the normal interception.
 */
package it.samira.mylib.view;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import it.samira.mylib.R;

public class GalleryAwareSlidingPaneLayout extends SlidingPaneLayout {

	private View galleryView=null;

	public GalleryAwareSlidingPaneLayout(Context context) {
		super(context);
	}

	public GalleryAwareSlidingPaneLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryAwareSlidingPaneLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
		/**
		 * Compares raw screen coordinates with the view's on-screen bounds, edges included. The
		 * lookup is cached once found and retried on each event while it fails.
		 */
		@Override
		public boolean onInterceptTouchEvent(MotionEvent event){
			if(galleryView==null)		
					galleryView=findViewById(R.id.lista_galleria_immagini);
			int [] loc=new int[2];
			if(galleryView!=null){
				galleryView.getLocationOnScreen(loc);
				if (event.getRawX() >= loc[0] && event.getRawX() <= loc[0]+galleryView.getWidth() &&
						event.getRawY() >= loc[1] && event.getRawY() <= loc[1]+galleryView.getHeight()) {
					//i.e. you're in the horizontal gallery, so the touch is not consumed by the sliding pane.
					
					return false;
				} else return super.onInterceptTouchEvent(event);
			}
			else return super.onInterceptTouchEvent(event);
		}

}
