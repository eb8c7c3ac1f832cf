package it.samira.mylib.activities;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * Application dell'app: custodisce il Tracker delle statistiche, creato una volta sola.
 */
public class AnalyticsApplication extends Application
{
	private Tracker mTracker;

	/** Restituisce il Tracker condiviso, creandolo al primo uso. */
	synchronized public Tracker getDefaultTracker()
	{
		if (mTracker == null)
		{
			mTracker = new Tracker();
		}
		return mTracker;
	}
}
