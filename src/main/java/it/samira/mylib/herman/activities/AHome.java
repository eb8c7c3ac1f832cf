/*
 * Home screen that, on its first creation in a process, sets up push registration and the app's
 * data download, then wires the buttons to the feature screens. The static inizialided flag limits
 * that setup to one run per process, while the layout, default settings and button listeners are
 * rebuilt on every onCreate. onStart picks a locale from the saved language. The options menu
 * offers exit and photo capture, and the video button fetches a link off the main thread through
 * CustomTask. The camera flow passes the photo path from createImageFile to onActivityResult
 * through mCurrentPhotoPath.
 */
package it.samira.mylib.herman.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.Tracker;

import it.samira.mylib.activities.ACreditsInfo;
import it.samira.mylib.activities.ADemo;
import it.samira.mylib.activities.AFItinerariList;
import it.samira.mylib.activities.AFNewsList;
import it.samira.mylib.activities.AFPOIList;
import it.samira.mylib.activities.AImageEdit;
import it.samira.mylib.activities.AMapv2;
import it.samira.mylib.activities.APrefs;
import it.samira.mylib.activities.AnalyticsApplication;
import it.samira.mylib.control.Profile;
import it.samira.mylib.herman.R;
import it.samira.mylib.protocol.SamiraDataSource;
import it.samira.mylib.puzzle.Puzzle;
import it.samira.mylib.util.LanguageTools;
import it.samira.mylib.util.PollerRepeatingManager;
import it.samira.mylib.util.SLog;
import it.samira.mylib.util.Strings;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AHome extends Activity
{
	/**
	 * Static, so it survives activity recreation: the registration and download block runs once
	 * per process and resets only when the process dies, for example through the exit menu item.
	 */
	private static boolean inizialided = false;
	/**
	 * Cancelled in onDestroy when it is not null.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	public static final String DISPLAY_MESSAGE_ACTION = "it.samira.mylib.herman.DISPLAY_MESSAGE";
	/**
	 * Set by createImageFile to a file:-prefixed path and read in onActivityResult, linking the
	 * capture request to its result.
	 */
	String mCurrentPhotoPath;
	/**
	 * Assigned only when the stat preference is on; otherwise it stays null.
	 */
	private Tracker mTracker;

	/**
	 * Every broadcast matching DISPLAY_MESSAGE_ACTION opens the news list, whatever extras it
	 * carries.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Intent newsIntent = new Intent(AHome.this, AFNewsList.class);
			startActivity(newsIntent);
		}
	};
	private static final int CAMERA_REQUEST = 1888;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Profile setup failures are swallowed so that the home screen still opens.
		try
		{
			Profile.init(this.getApplication());
		} catch (Exception e)
		{
		}
		LanguageTools.setLanguage(this.getApplicationContext());
		// Must come before setContentView, because Android accepts window features only before the
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registered under the same condition as onDestroy unregisters it.
		if (GCMRegistrar.isRegisteredOnServer(this))
			registerReceiver(mHandleMessageReceiver, new IntentFilter(DISPLAY_MESSAGE_ACTION));
		if (!inizialided)
		{
			inizialided = true;
			// An empty id means the device has no GCM registration yet.
			String regId = GCMRegistrar.getRegistrationId(this);
			if (Strings.isEmpty(regId))
			{
				// Registration completes asynchronously, so the id read right after can still be
				// empty; in that case the server step below is skipped for this run.
				GCMRegistrar.register(this, "0");
				regId = GCMRegistrar.getRegistrationId(this);
			} else
			{
				Log.d("GCM", "Already registered");
			}
	        if (!Strings.isEmpty(regId))
			{
				SharedPreferences prefs = getSharedPreferences("SESSION", MODE_PRIVATE);
				// The flag defaults to true, so the token is sent only when false has been stored
				// explicitly. Success sets the flag to true, while a failure is logged and leaves
				// it unchanged.
				if (!prefs.getBoolean("GCM", true))
				{
					try
					{
						SamiraDataSource.registraTokenGCM(this, regId);
						SLog.i("GCM registra con token: " + regId);
						prefs.edit().putBoolean("GCM", true).commit();
					} catch (Exception e)
					{
						Log.e("error", e.getMessage());
					}
				}
			}
			// ***************check regId****************************

			if (regId == null)
				regId = "";
			// Copied into a final local because regId is reassigned above and the dialog listener
			// must capture it.
			final String regIdfinal = regId;
			// With no local data, the user is asked before any download starts. Choosing No leaves
			// polling and initialization off until the next process start, since inizialided is
			// already true.
			if (SamiraDataSource.isEmpty(this))
			{
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
						case DialogInterface.BUTTON_POSITIVE:
							// Yes button clicked
							PollerRepeatingManager.startRepeatingLocationPoller(getApplicationContext());
							SamiraDataSource.startUpdateCycle(getApplicationContext());
							SamiraDataSource.inizialize(getApplicationContext(), regIdfinal);
							Toast.makeText(getApplicationContext(), R.string.scarico, Toast.LENGTH_LONG).show();
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							// No button clicked
							break;
						}
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.warning).setPositiveButton(R.string.yes, dialogClickListener).setNegativeButton(R.string.no, dialogClickListener).show();
			} else
			{
				// With data already present, polling and initialization start at once; unlike the
				// Yes branch, startUpdateCycle is not called here.
				PollerRepeatingManager.startRepeatingLocationPoller(getApplicationContext());
				SamiraDataSource.inizialize(getApplicationContext(), regIdfinal);
				Toast.makeText(getApplicationContext(), R.string.scarico, Toast.LENGTH_LONG).show();
			}
		}
		
		setContentView(R.layout.home);

		Typeface type = Typeface.createFromAsset(getAssets(), "TrebuchetMS.ttf");
		// Each flag is read with a default of true and written back, so the first run stores the
		// defaults. The stat flag also decides whether an analytics tracker is obtained.
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// imposta i default
		boolean audio = settings.getBoolean("audio", true);
		editor.putBoolean("audio", audio);
		boolean stat = settings.getBoolean("stat", true);
		editor.putBoolean("stat", stat);
		if (stat)
		{
			AnalyticsApplication application = (AnalyticsApplication) getApplication();
			mTracker = application.getDefaultTracker();
		}
		boolean poi = settings.getBoolean("poi", true);
		editor.putBoolean("poi", poi);
		editor.commit();
		// A launch intent whose "message" extra equals "comunicazioni", in any letter case, opens
		// the news list on top of home.
		if (getIntent().getExtras() != null)
		{
			String controllo = getIntent().getExtras().getString("message");
			if (controllo != null && controllo.equalsIgnoreCase("comunicazioni"))
			{
				Intent i = new Intent(AHome.this, AFNewsList.class);
				startActivity(i);
			}
		}
		// Shared by several buttons: it maps the clicked view id to a target screen, and ids it
		// doesn't know do nothing.
		View.OnClickListener tabButtonListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Class<?> dstCls = null;
				int id = v.getId();
				if (id == R.id.ar)
				{
					dstCls = ADemo.class;
				} else if (id == R.id.map)
				{
					dstCls = AMapv2.class;
				} else if (id == R.id.list)
					dstCls = AFPOIList.class;
				else if (id == R.id.list1)
					dstCls = AFPOIList.class;
				else if (id == R.id.news)
					dstCls = AFNewsList.class;
				else if (id == R.id.imggioco)
					dstCls = Puzzle.class;
				else if (id == R.id.itinerari)
					dstCls = AFItinerariList.class;
				else if (id == R.id.ric)
					dstCls = Ricostruzioni3D.class;
				if (dstCls != null)
				{
					Intent intent = new Intent(AHome.this, dstCls);
					// The list and list1 buttons open the same list screen; list1 is told apart by
					// the extra list=1.
					if (id == R.id.list1)
						intent.putExtra("list", 1);
					startActivity(intent);

				}
			}
		};

		// Mappiamo le varie voci al listener e le configuriamo graficamente
		Button ar = (Button) findViewById(R.id.ar);
		ar.setTypeface(type);
		ar.setOnClickListener(tabButtonListener);
		Button map = (Button) findViewById(R.id.map);
		map.setTypeface(type);
		map.setOnClickListener(tabButtonListener);
		Button list = (Button) findViewById(R.id.list);
		list.setTypeface(type);
		list.setOnClickListener(tabButtonListener);
		Button list1 = (Button) findViewById(R.id.list1);
		list1.setTypeface(type);
		list1.setOnClickListener(tabButtonListener);
		Button news = (Button) findViewById(R.id.news);
		news.setTypeface(type);
		news.setOnClickListener(tabButtonListener);
		Button ric = (Button) findViewById(R.id.ric);
		ric.setTypeface(type);
		ric.setOnClickListener(tabButtonListener);

		// The video button gets the typeface here, but its click handler is set separately below.
		Button video = (Button) findViewById(R.id.video);
		video.setTypeface(type);
		Button iti = (Button) findViewById(R.id.itinerari);
		iti.setTypeface(type);
		iti.setOnClickListener(tabButtonListener);
		//blocco che apre il filmato
		video.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Each tap starts a new CustomTask, which opens the video link itself.
				new CustomTask().execute();
			}
		});
		ImageButton info = (ImageButton) findViewById(R.id.infohome);
		info.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(AHome.this, ACreditsInfo.class);
				AHome.this.startActivity(intent);
			}

		});
		final ImageView commenta = (ImageView) findViewById(R.id.pulsantehome);
		commenta.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent=new Intent(AHome.this,ACommentInsert.class);
		    	startActivity(intent);
			}
		});
		
		// Settaggi
		ImageButton prefs = (ImageButton) findViewById(R.id.gearhome);
		prefs.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(AHome.this, APrefs.class);
				AHome.this.startActivity(intent);
			}
		});
		// This button opens AGiochi through its own listener.
		ImageButton game = (ImageButton) findViewById(R.id.imggioco);
		game.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(AHome.this, AGiochi.class);
				AHome.this.startActivity(intent);
			}
		});

	}

	public void doCredits(View v)
	{
		Intent intent = new Intent(this, ACreditsInfo.class);
		startActivity(intent);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		// The default is the device language's display name, such as "italiano" or "English", so
		// the checks below match both full names and code prefixes.
		String lingua = settings.getString("lingua", Locale.getDefault().getDisplayLanguage());
		if (lingua.equalsIgnoreCase("italiano") || lingua.startsWith("it"))
		{
			Locale locale = new Locale("it", "IT");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			// Changing the default Locale and the application resources' configuration together
			// switches both formatting and resource lookups.
			getApplicationContext().getResources().updateConfiguration(config, null);
		} else if (lingua.equalsIgnoreCase("english") || lingua.startsWith("en"))
		{
			Locale locale = new Locale("en", "US");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getApplicationContext().getResources().updateConfiguration(config, null);
		} else if (Profile.getSloveno().equalsIgnoreCase("si") && lingua.equalsIgnoreCase("sloveno")
				|| lingua.startsWith("sl"))
		{
			// Because && binds tighter than ||, "sloveno" selects this branch only when the
			// profile's sloveno setting is "si", but any value starting with "sl" selects it
			// regardless. A value matching no branch leaves the locale as it was.
			Locale locale = new Locale("sl", "SL");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getApplicationContext().getResources().updateConfiguration(config, null);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Uses the same check as the registration in onCreate, because unregistering a receiver
		// that was never registered throws.
		if (GCMRegistrar.isRegisteredOnServer(this))
		{
			if (mRegisterTask != null)
			{
				mRegisterTask.cancel(true);
			}
			unregisterReceiver(mHandleMessageReceiver);
			// Lets GCMRegistrar release its own resources tied to this context.
			GCMRegistrar.onDestroy(this);
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		// finish alone would keep the process and its static state alive. Stopping the poller and
		// killing the process ends both, so the next launch repeats the first-run setup.
		case R.id.exit:
		{
			finish();
			PollerRepeatingManager.stopRepeatingLocationPoller();
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		}
		case R.id.foto:
			dispatchTakePictureIntent();
			break;
		}
		// Returns true for every item, including ids not handled above.
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Reapplies the saved language, since a configuration change can reset the resources'
		// locale.
		LanguageTools.setLanguage(this.getApplicationContext());
	}
	
	@Override
	//comando per la fotocamera
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	      // Handles only the capture started by dispatchTakePictureIntent. The photo path comes
	      // from the field set before the camera launched, not from data.
	      if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
	    	  Intent i = new Intent(AHome.this, AImageEdit.class);
	    	  i.putExtra("imgPath", mCurrentPhotoPath);
	    	  startActivity(i);
        }
    }

	
	/**
	 * Creates an empty file in the public DCIM directory named "JPEG_" plus a yyyyMMdd_HHmmss
	 * timestamp plus "_", to which createTempFile adds a unique suffix and ".jpg". It stores the
	 * path, prefixed with "file:", in mCurrentPhotoPath, and IOException propagates when the file
	 * can't be created.
	 */
	private File createImageFile() throws IOException {
	    // Append timestamp to file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    String imageFileName = "JPEG_" + timeStamp + "_";

	    // Get directory in which to store the file
	    File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
	    File image = File.createTempFile(imageFileName,  ".jpg",  storageDir  );
	    // Get the path of the file for use in other intents
	    mCurrentPhotoPath = "file:" + image.getAbsolutePath();
	    // Return the file instance
	    return image;

	}
	 //Comando intent per far partire la camera
	static final int REQUEST_TAKE_PHOTO = 1;
	/**
	 * Does nothing when no app handles image capture or when the file can't be created. Otherwise
	 * the camera writes into that file, and the result returns with REQUEST_TAKE_PHOTO.
	 */
	private void dispatchTakePictureIntent(){
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    // Ensure that there's a camera activity to handle the intent
	    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
	        // Create the File where the photo should go
	        File photoFile = null;
	        try {
	            photoFile = createImageFile();
	        } catch (IOException ex) {
	            // Error occurred while creating the File
	        	Log.e("Error","Errore creazione immagine: "+ ex); 
	        }
	        // Continue only if the File was successfully created
	        if (photoFile != null) {
	            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
	                    Uri.fromFile(photoFile));
	            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
	        }
	    }
	}
	
	//comando per prendere il link per il video
	static Uri capturedImageUri = null;
	/**
	 * Looks up the video address in a text file on the server and opens it with ACTION_VIEW. Both
	 * the download and startActivity run in doInBackground, and onPostExecute only logs.
	 */
	private class CustomTask extends AsyncTask<Void,Void,String> {
	    
	    @Override
		protected String doInBackground(Void... params)
		{
			URL url;
			HttpURLConnection huc;
			BufferedReader in;
			String riga = "";
			Uri su = Uri.parse(Profile.getServerURL());
			// Only the scheme and authority of the configured server URL are kept, so any path in
			// it is dropped before the fixed /app_herman/links path is appended.
			String server = su.getScheme() + "://" + su.getEncodedAuthority();
			try
			{
				url = new URL(server + "/app_herman/links/linkvideo.txt");
				huc = (HttpURLConnection) url.openConnection();
		        huc.setRequestMethod("GET"); 
		        huc.connect();
		        int code = huc.getResponseCode();
		        // Any status except 404 leads to a read, which opens a second connection through
		        // url.openStream; only the first line of the body is used.
		        if (code!= 404){
				//bufferedreader per connettersi con il file
				 in = new BufferedReader(new InputStreamReader(url.openStream()));
				riga = in.readLine();
				in.close();
		        }
			} catch (MalformedURLException e)
			{
				
			} catch (IOException e)
			{	
			}
			// riga stays empty after an exception or a 404, and readLine gives null on an empty
			// body. All of these fall back to the HTML links page on the same server.
			if (riga!=null && !riga.equalsIgnoreCase("")){
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(riga));
				AHome.this.startActivity(browserIntent);
			} else {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(server + "/app_herman/links/linkvideo.html"));
				AHome.this.startActivity(browserIntent);
			}
			return null;
		}
		@Override
	    protected void onPostExecute(String s)
	    {
			Log.i("Video","onPostExecute method");
	    }
	}

}
