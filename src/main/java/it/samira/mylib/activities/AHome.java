/*
 * Serves as the app's home screen. On the first creation in the process it sets up GCM
 * registration, offers to download the initial data when the POI list is empty, and starts the
 * repeating location poller. After that it writes default preference values and connects five tab
 * buttons to other screens. A static flag limits the one-time setup to the first onCreate while
 * the process lives. onStart picks the app locale from the stored language and the profile's
 * language switches. A receiver for DISPLAY_MESSAGE_ACTION opens the news list; it is registered
 * and unregistered under the same GCM condition.
 */
package it.samira.mylib.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.Tracker;

import it.samira.mylib.R;
import it.samira.mylib.control.Profile;
import it.samira.mylib.protocol.SamiraDataSource;
import it.samira.mylib.util.LanguageTools;
import it.samira.mylib.util.PollerRepeatingManager;
import it.samira.mylib.util.Strings;

import java.util.Locale;

public class AHome extends Activity { 
	/**
	 * Cancelled in onDestroy if it has been set.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	public static final String DISPLAY_MESSAGE_ACTION = "it.samira.mylib.DISPLAY_MESSAGE";
	private Tracker mTracker;
	/**
	 * Static, so it survives activity recreation and the one-time setup below runs once per
	 * process.
	 */
	private static boolean inizialided = false;


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Any failure of profile initialisation is ignored and startup continues.
			Profile.init(getApplication());
		}
		catch (Exception exc) {
		}
		LanguageTools.setLanguage(getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		// Registered under the same condition as onDestroy unregisters it.
		if (GCMRegistrar.isRegisteredOnServer(this))
			registerReceiver(mHandleMessageReceiver, new IntentFilter(DISPLAY_MESSAGE_ACTION));


		// Guards the registration, data prompt and poller start so they happen only on the first
		// onCreate of the process.
		if (!inizialided) {
			inizialided = true;
	
			// Get GCM registration id
			String regId = GCMRegistrar.getRegistrationId(this);
	
			// Check if regid already presents
			if (Strings.isEmpty(regId)) {
				// Registration is not present, register now with GCM
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
				// The id is read again after asking for registration, and whatever value comes
				// back is the one handed to the download dialog.
				regId = GCMRegistrar.getRegistrationId(this);
			} else {
				Log.d("GCM", "Already registered");
			}
			// A final copy is needed because regId is reassigned above and the anonymous listener
			// can only capture a final variable.
			final String regIdfinal = regId;
	
			// The user is asked to download data only when no POI is stored yet.
			if (SamiraDataSource.getPOIList(this).isEmpty()) {
		
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        // Only the positive button acts; the negative button just dismisses the
				        // dialog.
				        switch (which){
				        case DialogInterface.BUTTON_POSITIVE:
				            SamiraDataSource.inizialize(AHome.this.getApplicationContext(), regIdfinal);
				            Toast.makeText(AHome.this.getApplicationContext(), R.string.scarico, Toast.LENGTH_LONG).show();
				            break;
				        }
				    }
				};
	
				AlertDialog.Builder builder = new AlertDialog.Builder(AHome.this);
				builder.setMessage(R.string.warning).setPositiveButton(R.string.yes, dialogClickListener)
				    .setNegativeButton(R.string.no, dialogClickListener).show();
			}
	
			// Started once per process because it sits inside the first-run guard.
			PollerRepeatingManager.startRepeatingLocationPoller(this.getApplicationContext());
	
		}
		setContentView(R.layout.home);
		// Mode 0 is MODE_PRIVATE.
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
		SharedPreferences.Editor editor = settings.edit();
		boolean audio;
		// Each preference is read with a default and written back, so defaults become stored
		// values on first run; audio defaults to off only when the profile code is "mus" and to on
		// otherwise.
		if (Profile.getCodice().equalsIgnoreCase("mus")) 
			audio = settings.getBoolean("audio",false);
		else
			audio = settings.getBoolean("audio",true);
		
		editor.putBoolean("audio", audio);
		boolean stat = settings.getBoolean("stat",true);
		editor.putBoolean("stat", stat);
		// The tracker is obtained only when statistics are enabled, so mTracker stays null
		// otherwise.
		if (stat) {
			AnalyticsApplication application = (AnalyticsApplication) getApplication();
			mTracker = application.getDefaultTracker();
		}

		boolean poi = settings.getBoolean("poi",true); 
		editor.putBoolean("poi", poi);
		boolean orddist = settings.getBoolean("orddistanza",false);
		editor.putBoolean("orddistanza", orddist);
		boolean ordcom = settings.getBoolean("ordcomune",false);
		editor.putBoolean("ordcomune", ordcom);
		// Of the three ordering flags, only alphabetical order is on by default.
		boolean ordalf = settings.getBoolean("ordalfabetico",true);
		editor.putBoolean("ordalfabetico", ordalf);
		// commit writes synchronously before the rest of onCreate continues.
		editor.commit();
		
		if(this.getIntent().getExtras()!=null) {
			String controllo = this.getIntent().getExtras().getString("message");
			// A launch intent whose "message" extra is "comunicazioni" opens the news list
			// directly on top of home.
			if("comunicazioni".equalsIgnoreCase(controllo)){
				Intent i = new Intent(this, AFNewsList .class);
				startActivity(i);
			}
		}
		
		//aggiungo il listener ai bottoni
		View.OnClickListener tabButtonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves all five buttons and picks the target screen from the
				// clicked view's id.
				int i = v.getId();


				Class<?> dstCls = null;

				if (i == R.id.ar) {
					dstCls = ADemo.class;

				} else if (i == R.id.map) {
					dstCls = AMapv2.class;

				} else if (i == R.id.list) {
					dstCls = AFPOIList.class;

				} else if (i == R.id.news) {
					dstCls = AFNewsList.class;

				} else if (i == R.id.prefs) {
					dstCls = APrefs.class;
				}
				
				// A view id that matches none of the buttons starts nothing.
				if (dstCls!=null){
					Intent intent = new Intent(AHome.this, dstCls);
					startActivity(intent);
				}

			}
		};



		ImageButton ar = (ImageButton) findViewById(R.id.ar);
		ar.setOnClickListener(tabButtonListener);
		ImageButton map = (ImageButton) findViewById(R.id.map);
		map.setOnClickListener(tabButtonListener);
		ImageButton list = (ImageButton) findViewById(R.id.list);
		list.setOnClickListener(tabButtonListener);
		ImageButton news = (ImageButton) findViewById(R.id.news);
		news.setOnClickListener(tabButtonListener);
		ImageButton prefs = (ImageButton) findViewById(R.id.prefs);
		prefs.setOnClickListener(tabButtonListener);
	}

	/**
	 * Takes a View parameter, which is the signature Android needs for a layout onClick handler.
	 */
	public void doCredits(View v) {
		Intent intent = new Intent(this, ACreditsInfo.class);
		startActivity(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
		// When nothing is stored, the device's display language name is used, so an English device
		// yields "English", which matches "english" ignoring case.
		String lingua = settings.getString("lingua", Locale.getDefault().getDisplayLanguage());
		Locale locale;
		Configuration config;

		// English is used only when the profile enables it and the stored language is english;
		// Slovenian follows the same rule; every other case falls back to Italian.
		if (Profile.getInglese().equalsIgnoreCase("si") && lingua.equalsIgnoreCase("english")) {
			locale = new Locale("en", "US");
			Locale.setDefault(locale);
			config = new Configuration();
			config.locale = locale;
			// Updates the application resources, so strings loaded afterwards use this locale.
			getApplicationContext().getResources().updateConfiguration(config, null);
		}
		else
			if (Profile.getSloveno().equalsIgnoreCase("si") && lingua.equalsIgnoreCase("sloveno")) {
				locale = new Locale("sl", "SL");
				Locale.setDefault(locale);
				config = new Configuration();
				config.locale = locale;
				getApplicationContext().getResources().updateConfiguration(config, null);
			}
			else {
				locale = new Locale("it", "IT");
				Locale.setDefault(locale);
				config = new Configuration();
				config.locale = locale;
				getApplicationContext().getResources().updateConfiguration(config, null);
			}
		
		settings.getBoolean("stat", true);

	}

	@Override
	public void onStop() {
		super.onStop();
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
		settings.getBoolean("stat", true);
	}

	@Override
	protected void onDestroy() {
		// Unregister the GCM stuff
		if (GCMRegistrar.isRegisteredOnServer(this)) {
			if (mRegisterTask != null) {
				// cancel(true) also interrupts the task if it is running.
				mRegisterTask.cancel(true);
			}

			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		}
		super.onDestroy();
	}

	// Broadcast receiver that opens the news list when a message arrives
	private final BroadcastReceiver mHandleMessageReceiver =
		new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any message broadcast opens the news list, whatever the intent carries.
			Intent i = new Intent(AHome.this, AFNewsList .class);
			startActivity(i);
		}

	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.exit) {
			finish();
			// The poller is stopped before the process is killed, since killProcess ends
			// everything running in this process.
			PollerRepeatingManager.stopRepeatingLocationPoller();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the app language whenever the configuration changes.
		LanguageTools.setLanguage(getApplicationContext());

	}
}
