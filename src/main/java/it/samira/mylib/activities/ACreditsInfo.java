/*
 * Shows the credits screen in the language set by LanguageTools and applies that language again
 * after configuration changes. The exit item in the options menu finishes the activity, stops the
 * repeating location poller and kills the process. A separate handler opens the link from
 * Profile.vaiSito in a viewer.
 */
package it.samira.mylib.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import it.samira.mylib.R;
import it.samira.mylib.control.Profile;
import it.samira.mylib.util.LanguageTools;
import it.samira.mylib.util.PollerRepeatingManager;

public class ACreditsInfo extends Activity 
{


	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		LanguageTools.setLanguage(getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.credits_info);
	}


	/**
	 * Takes a View so it can serve as a click handler; it only closes this screen.
	 */
	public void doExit(View v) 
	{
		this.finish();
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		if (id == R.id.exit)
		{
			finish();

			// The poller is stopped before killProcess, since nothing after that call runs.
			PollerRepeatingManager.stopRepeatingLocationPoller();

			android.os.Process.killProcess(android.os.Process.myPid());
		}        

		return true;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		LanguageTools.setLanguage(getApplicationContext());
	}

	public void doVaiSito(View v) 
	{
		Intent vaiSito = new Intent(Intent.ACTION_VIEW, Uri.parse(Profile.vaiSito()));
		startActivity(vaiSito);
	}

}
