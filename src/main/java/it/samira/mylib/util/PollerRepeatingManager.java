package it.samira.mylib.util;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import it.samira.mylib.receivers.LocationReceiver;

/**
 * Polling periodico della posizione del dispositivo: ogni posizione arriva a LocationReceiver
 * nell'extra che legge (EXTRA_LOCATION).
 */
public class PollerRepeatingManager
{
	public static final String EXTRA_LOCATION = "com.commonsware.cwac.locpoll.EXTRA_LOCATION";
	/** ogni quanto chiedere la posizione (ms) */
	public static final long PERIOD = 60000;

	private static LocationManager locationManager;
	private static LocationListener listener;

	public static synchronized void startRepeatingLocationPoller(Context context)
	{
		if (listener != null)
			return;
		final Context appContext = context.getApplicationContext();
		locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
		listener = new LocationListener()
		{
			public void onLocationChanged(Location location)
			{
				Intent intent = new Intent(appContext, LocationReceiver.class);
				intent.putExtra(EXTRA_LOCATION, location);
				appContext.sendBroadcast(intent);
			}

			public void onStatusChanged(String provider, int status, Bundle extras)
			{
			}

			public void onProviderEnabled(String provider)
			{
			}

			public void onProviderDisabled(String provider)
			{
			}
		};
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER })
		{
			try
			{
				locationManager.requestLocationUpdates(provider, PERIOD, 0, listener, Looper.getMainLooper());
			} catch (Exception e)
			{
				SLog.w("Posizione non disponibile da " + provider + ": " + e.getMessage());
			}
		}
	}

	public static synchronized void stopRepeatingLocationPoller()
	{
		if (listener == null)
			return;
		locationManager.removeUpdates(listener);
		listener = null;
	}
}
