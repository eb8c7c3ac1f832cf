/*
 * Runs the camera-based augmented reality screen, which stacks a camera preview, an AAugmentedView
 * overlay, a radar, a zoom seek bar and a GPS signal indicator in one frame. onCreate builds the
 * overlays and restores the saved zoom. onResume adds the camera surface, registers a location
 * broadcast receiver and acquires a wake lock, and onPause undoes all three, so these two methods
 * must stay paired. The zoom bar's progress is mapped to a search radius in km, saved to
 * preferences and pushed into ARData. Accelerometer and magnetometer events trigger redraws,
 * touches go to the first marker that claims them, and location broadcasts set the signal
 * indicator from the fix accuracy.
 */
package it.samira.mylib.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import it.samira.mylib.R;
import it.samira.mylib.camera.CameraSurface;
import it.samira.mylib.data.ARData;
import it.samira.mylib.ui.Marker;
import it.samira.mylib.view.AAugmentedView;
import it.samira.mylib.view.GPSSignalView;
import it.samira.mylib.view.RadarView;

import java.text.DecimalFormat;

public class AAugmentedReality extends ASensorsActivity implements  View.OnTouchListener {
	
	private static final String TAG = "AugmentedReality";
	/**
	 * Formats the radius sent to ARData with at most two decimals, e.g. 5.5 gives "5.5" and 0.2
	 * gives "0.2".
	 */
	private static final DecimalFormat FORMAT = new DecimalFormat("#.##");
	
	/**
	 * Tracks whether locReceiver is registered, so onResume and onPause never register or
	 * unregister it twice.
	 */
	public Boolean locReceiverIsRegistered=false;
	public LocReceiver locReceiver=null;
	/**
	 * Created in onCreate, acquired in onResume and released in onPause, so each acquire is
	 * matched by one release while the screen is visible.
	 */
	protected static PowerManager.WakeLock wakeLock = null;

	/**
	 * Views are kept in static fields shared by every instance of this class, so they point at the
	 * views of the most recently created instance.
	 */
	protected static it.samira.mylib.camera.CameraSurface		camScreen = null;
	protected static SeekBar					zoomBar = null;
	protected static TextView					distanceLabel = null;
	protected static it.samira.mylib.view.RadarView				radAR = null;
	protected static ImageView					gps	= null;
	protected static ImageView					left = null;
	protected static ImageView					right = null;
	protected static ImageView button_conflict = null;
	protected static RelativeLayout	poi_description = null;

	protected static Boolean					arBarHidden = false;
	protected static LinearLayout				arBarLayout = null;
	protected static it.samira.mylib.view.GPSSignalView			signalView;

	

	protected static AAugmentedView				augmentedView = null;

	public static boolean						portrait = false;



	public static boolean						useCollisionDetection = false;
	
	/**
	 * Breakpoints of the radius mapping in km used by calcZoomLevel; the full bar reaches 10 + 40
	 * = 50 km.
	 */
	public static final float					TWENTY_PERCENT	= 10.0f;
	public static final float					TEN_PERCENT	= 5.0f;
	public static final float					EIGHTY_PERCENTY	= 40.0f;
	public static final float					ONE_PERCENT	= 0.5f;


	public final static String	PREFS_ZOOM		= "zoom";

	/**
	 * Its int value, 50, is the default seek bar progress when no zoom is saved, and calcZoomLevel
	 * maps that to 5.5 km.
	 */
	public static final float					MAX_ZOOM				= 50f;

	/**
	 * Both progress changes and the end of a drag recompute the radius and redraw the camera
	 * surface.
	 */
	private SeekBar.OnSeekBarChangeListener myZoomBarOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {
			updateDataOnZoom();
			camScreen.invalidate();
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			updateDataOnZoom();
			camScreen.invalidate();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.augmented_reality);
		FrameLayout arFrame = (FrameLayout) findViewById(R.id.ar_frame);
		// The overlay is created in code and added on top of the frame's layout children; onResume
		// later raises it again above the camera surface.
		augmentedView = new AAugmentedView(this);
		augmentedView.setOnTouchListener(this);
		
		ViewGroup.LayoutParams augLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		arFrame.addView(augmentedView, augLayout);

		signalView = (it.samira.mylib.view.GPSSignalView)findViewById(R.id.gPSSignalView);
		LinearLayout linearBar = (LinearLayout) findViewById(R.id.ar_linear_bar);
		arFrame.bringChildToFront(linearBar);
		
		signalView.setSignalType(it.samira.mylib.view.GPSSignalView.GPSSignalType.GPS_Signal_None);

		arBarLayout = (LinearLayout) findViewById(R.id.ar_bar_layout);
		RelativeLayout cRL = (RelativeLayout) findViewById(R.id.ar_rel_layout);
		View ls =findViewById(R.id.ar_unavailable_frame);
		cRL.bringChildToFront(ls);
		ls =findViewById(R.id.menu);
		cRL.bringChildToFront(ls);

		
		zoomBar = (SeekBar) findViewById(R.id.zoomSeekBar);
		zoomBar.setMax(100);
		// Zoom progress is read from here and written back by calcZoomLevel to the same
		// preferences file, so the last zoom survives restarts.
		SharedPreferences settings		= getSharedPreferences("MyPrefsFile", 0);
		
		int zoom 						= settings.getInt(PREFS_ZOOM, (int)MAX_ZOOM);
		zoomBar.setProgress(zoom);
		zoomBar.setOnSeekBarChangeListener(myZoomBarOnSeekBarChangeListener);
		distanceLabel = ((TextView) findViewById(R.id.ar_zoomLabel));
		radAR=((it.samira.mylib.view.RadarView) findViewById(R.id.radarAR));
		radAR.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				AlphaAnimation a;
				
				// Toggles the bar with a 300 ms fade; fill-after keeps the final alpha, and the
				// seek bar is disabled while faded out so it cannot be dragged while invisible.
				if(arBarHidden){
					a = new AlphaAnimation(0, 1);
					zoomBar.setEnabled(true);
				} else {
					a = new AlphaAnimation(1, 0);
					zoomBar.setEnabled(false);
				}
				arBarHidden = !arBarHidden;
				a.setDuration(300);
				a.setStartOffset(0);
				a.setFillAfter(true);
				arBarLayout.startAnimation(a);
			}
		});
		poi_description = (RelativeLayout) findViewById(R.id.poi_description);
		poi_description.setVisibility(View.GONE);
		
		
		button_conflict = ((ImageView) findViewById(R.id.button_conflict));
		button_conflict.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				// Turning collision detection off also asks ARData to reset the markers.
				useCollisionDetection = !useCollisionDetection; 
				if (!useCollisionDetection) ARData.resetMarkers(); 
			}
		});
		
	    // Without the required sensors, GPS provider or camera, the unavailable notice stays
	    // visible and the control bar is hidden instead.
	    if (isARAvailable()) {
	        findViewById(R.id.ar_unavailable_frame).setVisibility(View.GONE);
	    }
	    else {
	    	linearBar.setVisibility(View.GONE);
	    }
	    Tabbar.menu(this, "ar");
		
	    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A full wake lock keeps the screen bright; it is only created here and is first acquired
		// in onResume.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
		locReceiver = new LocReceiver();
	}
	
	/**
	 * Shows the no-GPS dialog when the GPS provider is switched off; onStart calls this every time
	 * the screen starts.
	 */
	private void verifyLocationService() {
    	LocationManager locMgr = (LocationManager) getSystemService(LOCATION_SERVICE);

		if (!locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER))
			buildAlertMessageNoGps();		
	}
	
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled with back, so the user must pick OK, which opens the
        // system location settings, or No, which just closes it.
        builder.setMessage(R.string.no_gps_warning)
               .setCancelable(false)
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id) {
                       startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                   }
               })
               .setNegativeButton("No", null);
        final AlertDialog alert = builder.create();
        alert.show();
    }
    
	@Override
	public void onStart() {
		super.onStart();
		// Pushes the current zoom radius into ARData before the screen becomes visible.
		updateDataOnZoom();
		verifyLocationService();
	}

	public void onStop() {
		super.onStop();
	}

	public void onResume() {
		super.onResume();
	    if (isARAvailable()) {
			// The camera surface is rebuilt on each resume after onPause removed it. Because it is
			// added last it would cover the other children, so the overlay, bar, conflict button
			// and description panel are brought back to the front in this order.
			if (camScreen==null) {
				camScreen = new it.samira.mylib.camera.CameraSurface(this);
			    FrameLayout cl = (FrameLayout) findViewById(R.id.ar_frame);
			    cl.addView(camScreen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			    cl.bringChildToFront(augmentedView);
			    LinearLayout linearBar = (LinearLayout) findViewById(R.id.ar_linear_bar);
			    cl.bringChildToFront(linearBar);
			    cl.bringChildToFront(button_conflict);
			    cl.bringChildToFront(poi_description);
			}
	    }
		if (!locReceiverIsRegistered){
			// Listens for the location broadcasts handled by LocReceiver, which update the GPS
			// signal indicator.
			this.registerReceiver(locReceiver, new IntentFilter("it.samira.mylib.receivers.LocUpdatedIntent"));
			locReceiverIsRegistered=true;
		}
		wakeLock.acquire();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	    // Removing and nulling the camera surface lets onResume create a fresh one next time.
	    if (camScreen!=null) {
	        FrameLayout cl = (FrameLayout) findViewById(R.id.ar_frame);
	        cl.removeView(camScreen);
	        camScreen = null;
	    }
		if (locReceiverIsRegistered) {
			this.unregisterReceiver(locReceiver);
			locReceiverIsRegistered=false;
		}
		wakeLock.release();
	}

    @Override
    public void onSensorChanged(SensorEvent evt) {
        super.onSensorChanged(evt);
        // Only these two sensor types trigger redraws; postInvalidate queues the redraw instead of
        // drawing inside the sensor callback.
        if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER || evt.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            augmentedView.postInvalidate();
            radAR.postInvalidate();
        }
    }
    
	// Maps the 0..100 seek bar progress to a radius in km, piecewise linear per quarter
	private static float calcZoomLevel(Context context) {
		// Saving the progress here means every radius recalculation also persists the zoom.
		int myZoomLevel = zoomBar.getProgress();
		 
		SharedPreferences settings	= context.getSharedPreferences("MyPrefsFile", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PREFS_ZOOM, myZoomLevel);
		editor.commit();
		
		float radius=(float) 0.0; 
		// Examples: progress 10 gives 0.5 * 0.4 = 0.2 km, 40 gives 0.5 + 5 * 0.6 = 3.5 km, 60
		// gives 5 + 10 * 0.4 = 9 km, and 100 gives 10 + 40 = 50 km.
		if (myZoomLevel <= 25) {
			float percent =myZoomLevel/25.0f; 
			radius=ONE_PERCENT * percent; 
		}
		else if (myZoomLevel>25 && myZoomLevel<=50){
			float percent =(myZoomLevel-25.0f)/25.0f; 
			radius=ONE_PERCENT + (TEN_PERCENT * percent); 
		} 
		else if (myZoomLevel>50 && myZoomLevel<=75){
			float percent =(myZoomLevel-50.0f)/25.0f; 
			radius=TEN_PERCENT + (TWENTY_PERCENT * percent); 
		} 
		else {
			float percent =(myZoomLevel-75.0f)/25.0f; 
			radius=TWENTY_PERCENT + (EIGHTY_PERCENTY * percent); 
		}
		return radius; 
	}

	/**
	 * Sends the radius to ARData as a float, as the "#.##" string and as raw progress, then shows
	 * it with two decimals, e.g. 9 km as "9.00 Km".
	 */
	protected void updateDataOnZoom() {
		float radius = calcZoomLevel(getApplicationContext());
		
		ARData.setRadius(radius);
		ARData.setZoomLevel(FORMAT.format(radius));
		ARData.setZoomProgress(zoomBar.getProgress());
		
		distanceLabel.setText(String.format("%.2f", radius)+" Km");
	}

	/**
	 * Markers are checked in ARData's order, and the first one whose handleClick accepts the point
	 * consumes the event. Its markerTouched hook fires only on ACTION_UP, while down and move
	 * events on it are still consumed. Touches no marker claims fall through to the activity's own
	 * touch handling.
	 */
	public boolean onTouch(View view, MotionEvent me) {
		boolean markerTouched = false;
        for (Marker marker : ARData.getMarkers()) {
        	if (marker.handleClick(me.getX(), me.getY())) {
        		if (me.getAction() == MotionEvent.ACTION_UP) {
        			markerTouched(marker);
        		}
        		markerTouched = true;
        		return true;
        	} 
        }
        if (super.onTouchEvent(me)) {
        	markerTouched = true; 
        	return true;
        }
		return markerTouched;
	}
	
	/**
	 * Subclasses can override this hook to react to a marker; the base version only logs a
	 * warning.
	 */
	protected void markerTouched(Marker marker) {
	    Log.w(TAG, "markerTouched() not implemented.");
	}
	
	/**
	 * Requires an accelerometer, a magnetic field sensor, a GPS provider and a camera, checked in
	 * that order so the camera is opened only when the other three exist.
	 */
	private Boolean isARAvailable() {
	    SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	    Boolean ret;

	    if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)==null) {
	        ret = false;
	    }
	    else if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)==null) {
	        ret = false;
	    }
	    else if (((LocationManager)getSystemService(LOCATION_SERVICE)).getProvider(LocationManager.GPS_PROVIDER) == null) {
	        ret = false;
	    }
	    else {
	        Camera mCameraDevice = Camera.open();
	        if (mCameraDevice == null) {
	            ret = false;
	        }
	        else {
	            // The camera is released right away so CameraSurface can open it later; a null
	            // from Camera.open counts as no camera.
	            mCameraDevice.release();
	            ret = true;
	        }
	    }

	    return ret;
	}

	private class LocReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			// Broadcasts without extras, or without a location under "LocUpdatedIntent_Location",
			// leave the indicator unchanged.
			if (extras!=null) {
				Location location = (Location) extras.get("LocUpdatedIntent_Location");
				if (location!=null) {
					// Accuracy in metres sets the indicator: up to 10 is good, up to 20 average,
					// up to 40 bad, and anything beyond shows none; e.g. 15 m shows average.
					float acc = location.getAccuracy();
					if (acc <= 10.0f) {
						signalView.setSignalType(it.samira.mylib.view.GPSSignalView.GPSSignalType.GPS_Signal_Good);	
					}
					else if (acc <= 20.0f) {
						signalView.setSignalType(it.samira.mylib.view.GPSSignalView.GPSSignalType.GPS_Signal_Average);	
					}
					else if (acc <= 40.0f) {
						signalView.setSignalType(it.samira.mylib.view.GPSSignalView.GPSSignalType.GPS_Signal_Bad);	
					}
					else {
						signalView.setSignalType(it.samira.mylib.view.GPSSignalView.GPSSignalType.GPS_Signal_None);	
					}
				}
			}
			
		}
	}
	
}
