/*
 * Forwards the pager's page selections to one listener. Both constructors install the internal
 * page-change listener, and setOnPageSelectedListener chooses who receives the calls.
 */
package it.samira.mylib.picGallery.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager of the picture gallery: tells a single OnPageSelectedListener which page became
 * the current one.
 */
public class ImageViewTouchViewPager extends ViewPager {

	public interface OnPageSelectedListener {
		void onPageSelected(int position);
	}

	/**
	 * While this is null, selections are dropped.
	 */
	private OnPageSelectedListener onPageSelectedListener = null;

	public ImageViewTouchViewPager(Context context) {
		super(context);
		init();
	}

	public ImageViewTouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (onPageSelectedListener != null)
					onPageSelectedListener.onPageSelected(position);
			}
		});
	}

	public void setOnPageSelectedListener(OnPageSelectedListener listener) {
		// Replaces any earlier listener; passing null stops the forwarding.
		onPageSelectedListener = listener;
	}
}
