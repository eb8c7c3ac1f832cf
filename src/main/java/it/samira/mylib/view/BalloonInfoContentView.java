/*
 * Wraps the balloon_info_overlay layout and lets callers fill its title and snippet text. The
 * layout is inflated into a LinearLayout, which sits at the top-left of this FrameLayout at
 * wrap-content size.
 */
package it.samira.mylib.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.samira.mylib.R;

public class BalloonInfoContentView extends FrameLayout {
	private LinearLayout layout;

	public BalloonInfoContentView(Context context) {
		super(context);

		layout = new LinearLayout(context);
		layout.setVisibility(LinearLayout.VISIBLE);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing the LinearLayout as root attaches the inflated views to it, so the findViewById
		// calls in setBalloonText can reach them.
		inflater.inflate(R.layout.balloon_info_overlay, layout);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;
		addView(layout, params);
	}

	/**
	 * Looks up both text views by id on every call, so the inflated layout needs both ids.
	 */
	public void setBalloonText(String title, String desc) {
		// SET DATA
		TextView te = (TextView) findViewById(R.id.balloon_item_title);
		te.setText(title);
		te = (TextView) findViewById(R.id.balloon_item_snippet);
		te.setText(desc);
		invalidate();
	}


}
