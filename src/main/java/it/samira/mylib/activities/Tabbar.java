/*
 * Sets up an activity's tab bar of image buttons. The tab named by button is disabled and given
 * its selected icon. Then each entry of Profile.menuBarItems() that matches, ignoring case, one of
 * home, ar, map, list, news, prefs or iti makes its button visible and attaches one shared click
 * listener. On a click, that listener maps the view id to a destination activity, starts it and
 * finishes the current one. The activity's layout must already be set, since every button is
 * looked up with findViewById.
 */
package it.samira.mylib.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import it.samira.mylib.R;
import it.samira.mylib.control.Profile;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/*User Interface*/

public class Tabbar {

	/**
	 * button must be non-null, because equalsIgnoreCase is called on it directly. A name that
	 * matches no tab marks nothing as selected.
	 */
	public static void menu (final Activity act,String button) {
	
		// Declared final so the anonymous listener below can capture it. The listener reads it
		// again on every click.
		final String[] items = Profile.menuBarItems();
				
		final String selected = button;
		
		// Disabling the current tab stops it from receiving clicks. Home has no branch here, so it
		// never shows a selected state.
		if (button.equalsIgnoreCase("ar"))
		{
			ImageButton arImgBut = (ImageButton) act.findViewById(R.id.ar);
			arImgBut.setEnabled(false);
			arImgBut.setImageDrawable(act.getResources().getDrawable(R.drawable.ic_ar_selected));
		}
		
		if (button.equalsIgnoreCase("map"))
		{
			ImageButton mapImgBut = (ImageButton) act.findViewById(R.id.map);
			mapImgBut.setEnabled(false);
			mapImgBut.setImageDrawable(act.getResources().getDrawable(R.drawable.ic_maps_selected));
		}
		
		if (button.equalsIgnoreCase("list"))
		{
			ImageButton listImgBut = (ImageButton) act.findViewById(R.id.list);
			listImgBut.setEnabled(false);
			listImgBut.setImageDrawable(act.getResources().getDrawable(R.drawable.ic_poi_selected));
		}
		
		if (button.equalsIgnoreCase("news"))
		{
			ImageButton newsImgBut = (ImageButton) act.findViewById(R.id.news);
			newsImgBut.setEnabled(false);
			newsImgBut.setImageDrawable(act.getResources().getDrawable(R.drawable.ic_news_selected));
		}
		
		if (button.equalsIgnoreCase("prefs"))
		{
			ImageButton prefsImgBut = (ImageButton) act.findViewById(R.id.prefs);
			prefsImgBut.setEnabled(false);
			prefsImgBut.setImageDrawable(act.getResources().getDrawable(R.drawable.ic_settings_selected));
		}
		
		if (button.equalsIgnoreCase("iti"))
		{
			ImageButton itiImgBut = (ImageButton) act.findViewById(R.id.iti);
			itiImgBut.setEnabled(false);
			itiImgBut.setImageDrawable(act.getResources().getDrawable(R.drawable.ic_iti_selected));
		}
				
		View.OnClickListener tabButtonListener = new View.OnClickListener()
		{
            @Override
            public void onClick(View v)
            {
            	Intent intent;
            	Class<?> dstCls = null;
            	int id = v.getId();
            	
            	// lower-cased, as the buttons below are set up ignoring case
            	List<String> itemsList=new ArrayList<String>();
            	// The list is rebuilt on every click. Using Locale.ROOT keeps the lower-casing of
            	// letters such as "I" the same under any device locale.
            	for (String cd : items) itemsList.add(cd.toLowerCase(Locale.ROOT));
            	
            	// A branch fires only when its item is configured and the id matches. For example,
            	// with items {"Map","List"} and selected "list", a click on R.id.map picks AMapv2,
            	// or ACustomMarkerClustering when the profile code is "alt".
            	if (itemsList.contains("home") && id == R.id.home) {
            		try {
	                    // The home activity comes from a class name stored in the profile. If that
	                    // class is not found, dstCls stays null and nothing happens.
	                    dstCls = Class.forName(Profile.getAHome());
            		} catch (ClassNotFoundException e) {
	                    e.printStackTrace();
            		}
            	} else if (itemsList.contains("ar") && id == R.id.ar) {
            		// A click on the tab that is already current leaves dstCls null, so no new
            		// activity is started.
            		if (!selected.equalsIgnoreCase("ar")) {
	            		dstCls = ADemo.class;
            		}
            	} else if (itemsList.contains("map") && id == R.id.map) {
            		if (!selected.equalsIgnoreCase("map")) {
                		// The profile code "alt" switches both the map tab and the list tab to
                		// their alternative activities.
                		if (Profile.getCodice().equalsIgnoreCase("alt"))
                			dstCls = ACustomMarkerClustering.class;
                		else
                			dstCls = AMapv2.class;
            		}
            	} else if (itemsList.contains("list") && id == R.id.list) {
            		if (!selected.equalsIgnoreCase("list")) {
                		if (Profile.getCodice().equalsIgnoreCase("alt"))
                			dstCls = AFProvinceList.class;
                		else
                			dstCls = AFPOIList.class;
            		}
            	} else if (itemsList.contains("news") && id == R.id.news) {
            		if (!selected.equalsIgnoreCase("news")) {
                		dstCls = AFNewsList.class;
            		}
            	} else if (itemsList.contains("prefs") && id == R.id.prefs) {
            		if (!selected.equalsIgnoreCase("prefs")) {
                		dstCls = APrefs.class;
            		}
            	} else if (itemsList.contains("iti") && id == R.id.iti) {
            		if (!selected.equalsIgnoreCase("iti")) {
                		dstCls = AFItinerariList.class;
            		}
            	}
            	
            	if (dstCls != null) {
	
	            	// The new activity is started from the current one.
	            	intent = new Intent(act, dstCls);
	            	act.startActivity(intent);
	            	// Finishing the current activity means switching tabs replaces it instead of
	            	// stacking activities on the back stack.
	            	act.finish();
            	}
            }
        };
        
        // Buttons not named in items keep their layout visibility and get no listener. A name
        // listed twice just attaches the same listener again.
        for (String cd : items) {            
            if (cd.equalsIgnoreCase("home")) {
            	ImageButton bt = (ImageButton) act.findViewById(R.id.home);
            	bt.setVisibility(View.VISIBLE);
            	bt.setOnClickListener(tabButtonListener);	
            }
            
            if (cd.equalsIgnoreCase("ar")) {
            	ImageButton bt = (ImageButton) act.findViewById(R.id.ar);
            	bt.setVisibility(View.VISIBLE);
            	bt.setOnClickListener(tabButtonListener);	
            }
            
            if (cd.equalsIgnoreCase("map")) {
            	ImageButton bt = (ImageButton) act.findViewById(R.id.map);
            	bt.setVisibility(View.VISIBLE);
            	bt.setOnClickListener(tabButtonListener);	
            }  
            
            if (cd.equalsIgnoreCase("list")) {
            	ImageButton bt = (ImageButton) act.findViewById(R.id.list);
            	bt.setVisibility(View.VISIBLE);
            	bt.setOnClickListener(tabButtonListener);	
            } 
            
            if (cd.equalsIgnoreCase("news")) {
            	ImageButton bt = (ImageButton) act.findViewById(R.id.news);
            	bt.setVisibility(View.VISIBLE);
            	bt.setOnClickListener(tabButtonListener);	
            } 
            
            if (cd.equalsIgnoreCase("prefs")) {
            	ImageButton bt = (ImageButton) act.findViewById(R.id.prefs);
            	bt.setVisibility(View.VISIBLE);
            	bt.setOnClickListener(tabButtonListener);	
            } 
            
            if (cd.equalsIgnoreCase("iti")) {
            	ImageButton bt = (ImageButton) act.findViewById(R.id.iti);
            	bt.setVisibility(View.VISIBLE);
            	bt.setOnClickListener(tabButtonListener);	
            } 
        }
	}
}
