/*
 * Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps), an outside library
 * that no registry here serves: a plain renderer that keeps markers, polylines, camera and
 * listeners and draws nothing. Only the members that the app and android-maps-utils 0.3.4 use.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** The map fragment: its view is a plain empty frame; getMap() gives the map once that exists. */
public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(0xFFE8E4D8);
		map = new GoogleMap(inflater.getContext(), view);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		map = null;
	}

	/** The map, or null while the fragment has no view. */
	public final GoogleMap getMap() {
		return map;
	}
}
