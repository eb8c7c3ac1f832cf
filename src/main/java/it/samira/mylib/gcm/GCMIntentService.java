/*
 * Handles push registration and push messages. onRegistered sends the new token to the server and
 * records in the SESSION preferences, under "GCM", whether that succeeded. onMessage hands the
 * text to CommonUtilities.displayMessage and posts a notification. onCreate initialises Profile
 * first, because the notification reads its target activity from Profile.getAHome.
 */
package it.samira.mylib.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import it.samira.mylib.R;
import it.samira.mylib.control.Profile;
import it.samira.mylib.protocol.SamiraDataSource;
import it.samira.mylib.util.SLog;

/**
 * Servizio che riceve dal GCMBroadcastReceiver la registrazione e i messaggi push.
 */
public class GCMIntentService extends GCMBaseIntentService
{
	private static final String CHANNEL_ID = "comunicazioni";

	public GCMIntentService()
	{
		// The base service registers for this sender id.
		super(CommonUtilities.SENDER_ID);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// A failing Profile initialisation is ignored, so the service still starts.
		try
		{
			Profile.init(getApplication());
		} catch (Exception e)
		{
		}
	}

	/**
	 * Token nuovo: "GCM" in SESSION torna false finché il token non è stato mandato al server (a=reg).
	 */
	@Override
	protected void onRegistered(Context context, String registrationId)
	{
		Log.i(CommonUtilities.TAG, "Device registered: regId = " + registrationId);
		SharedPreferences prefs = context.getSharedPreferences("SESSION", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("GCM", false).commit();
		try
		{
			SamiraDataSource.registraTokenGCM(context, registrationId);
			SLog.i("GCM registra con token: " + registrationId);
			// Reached only when registraTokenGCM returned without throwing; commit writes the flag
			// synchronously.
			prefs.edit().putBoolean("GCM", true).commit();
		} catch (Exception e)
		{
			Log.e("error", "" + e.getMessage());
		}
	}

	/**
	 * Messaggio push: notifica che apre la home con message=comunicazioni (la lista delle news).
	 */
	@Override
	protected void onMessage(Context context, Intent intent)
	{
		String message = intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE);
		// A push without the message extra shows the app's default text instead.
		if (message == null)
			message = context.getString(R.string.gcm_message);
		CommonUtilities.displayMessage(context, message);
		generateNotification(context, message);
	}

	private static void generateNotification(Context context, String message)
	{
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Android 8 and later drop notifications that have no channel. Calling this again with the
		// same id does not create a second channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		Intent notificationIntent = new Intent();
		notificationIntent.setClassName(context, Profile.getAHome());
		// The fixed extra tells the home activity to open the news list, whatever text the push
		// carried.
		notificationIntent.putExtra(CommonUtilities.EXTRA_MESSAGE, "comunicazioni");
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and refreshes its
		// extras on each message.
		PendingIntent pending = PendingIntent.getActivity(context, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_stat_gcm)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setContentIntent(pending)
				.setAutoCancel(true)
				.build();
		// The fixed id 0 makes each new message replace the previous notification instead of
		// adding another.
		nm.notify(0, notification);
	}
}
