/*
 * Lists six collectible 3D objects, and each slot either opens its viewer or explains that the
 * object is still locked. Unlock state comes from six boolean flags in the "MyPrefsFile"
 * preferences, read once in onCreate. A change made while this activity stays alive therefore
 * shows only after it is recreated. An unlocked slot gets its preview drawable and starts
 * AViewOggetto3d with a 1-based "OGG3D" number, which that activity maps to a frame animation. A
 * locked slot keeps the layout's image and shows a dialog. The exit menu item stops the poller and
 * kills the process.
 */
package it.samira.mylib.herman.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import it.samira.mylib.herman.R;
import it.samira.mylib.util.LanguageTools;
import it.samira.mylib.util.PollerRepeatingManager;

public class AOggetti3d extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Here this runs before requestWindowFeature; the feature request still comes before
		// setContentView, which is the order Android requires.
		LanguageTools.setLanguage(this.getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ogg3d_list);

		ImageButton home = (ImageButton) findViewById(R.id.home);
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Mode 0 is Context.MODE_PRIVATE. A missing key reads as false, so on a fresh install
		// every slot starts locked.
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
		// Keys are 0-based while slots and extras are 1-based: puz_unlock0 drives p1, its preview
		// pt0 and the extra value 1, and puz_unlock5 drives p6, pt5 and 6.
		Boolean ogg1 = settings.getBoolean("puz_unlock0", false);
		Boolean ogg2 = settings.getBoolean("puz_unlock1", false);
		Boolean ogg3 = settings.getBoolean("puz_unlock2", false);
		Boolean ogg4 = settings.getBoolean("puz_unlock3", false);
		Boolean ogg5 = settings.getBoolean("puz_unlock4", false);
		Boolean ogg6 = settings.getBoolean("puz_unlock5", false);

		ImageView p1 = (ImageView) findViewById(R.id.p1);
		ImageView p2 = (ImageView) findViewById(R.id.p2);
		ImageView p3 = (ImageView) findViewById(R.id.p3);
		ImageView p4 = (ImageView) findViewById(R.id.p4);
		ImageView p5 = (ImageView) findViewById(R.id.p5);
		ImageView p6 = (ImageView) findViewById(R.id.p6);

		// All six blocks below follow this pattern. Adding a slot needs a new key, a view id, a
		// preview drawable and an extra value, plus a matching case in AViewOggetto3d.
		if (ogg1) {
			p1.setImageResource(R.drawable.pt0);
			p1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(AOggetti3d.this, AViewOggetto3d.class);
					// AViewOggetto3d reads this number; a value with no case there leaves that
					// screen showing its layout image with no animation.
					i.putExtra("OGG3D", 1);
					startActivity(i);
				}
			});

		} else {
			// A listener is still set on a locked slot, so a tap explains why nothing opens
			// instead of doing nothing.
			p1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							AOggetti3d.this);
					alertDialog.setTitle(R.string.titolo_bloc_ogg);
					alertDialog.setMessage(R.string.bloc_ogg);
					// With a null listener, the OK button only dismisses the dialog.
					alertDialog.setPositiveButton(R.string.ok, null);
					alertDialog.show();
				}
			});
		}

		if (ogg2) {
			p2.setImageResource(R.drawable.pt1);
			p2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(AOggetti3d.this, AViewOggetto3d.class);
					i.putExtra("OGG3D", 2);
					startActivity(i);
				}
			});

		} else {
			p2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							AOggetti3d.this);
					alertDialog.setTitle(R.string.titolo_bloc_ogg);
					alertDialog.setMessage(R.string.bloc_ogg);
					alertDialog.setPositiveButton(R.string.ok, null);
					alertDialog.show();
				}
			});
		}

		if (ogg3) {
			p3.setImageResource(R.drawable.pt2);
			p3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(AOggetti3d.this, AViewOggetto3d.class);
					i.putExtra("OGG3D", 3);
					startActivity(i);
				}
			});

		} else {
			p3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							AOggetti3d.this);
					alertDialog.setTitle(R.string.titolo_bloc_ogg);
					alertDialog.setMessage(R.string.bloc_ogg);
					alertDialog.setPositiveButton(R.string.ok, null);
					alertDialog.show();
				}
			});
		}

		if (ogg4) {
			p4.setImageResource(R.drawable.pt3);
			p4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(AOggetti3d.this, AViewOggetto3d.class);
					i.putExtra("OGG3D", 4);
					startActivity(i);
				}
			});

		} else {
			p4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							AOggetti3d.this);
					alertDialog.setTitle(R.string.titolo_bloc_ogg);
					alertDialog.setMessage(R.string.bloc_ogg);
					alertDialog.setPositiveButton(R.string.ok, null);
					alertDialog.show();
				}
			});
		}

		if (ogg5) {
			p5.setImageResource(R.drawable.pt4);
			p5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(AOggetti3d.this, AViewOggetto3d.class);
					i.putExtra("OGG3D", 5);
					startActivity(i);
				}
			});

		} else {
			p5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							AOggetti3d.this);
					alertDialog.setTitle(R.string.titolo_bloc_ogg);
					alertDialog.setMessage(R.string.bloc_ogg);
					alertDialog.setPositiveButton(R.string.ok, null);
					alertDialog.show();
				}
			});
		}

		if (ogg6) {
			p6.setImageResource(R.drawable.pt5);
			p6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(AOggetti3d.this, AViewOggetto3d.class);
					i.putExtra("OGG3D", 6);
					startActivity(i);
				}
			});

		} else {
			p6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							AOggetti3d.this);
					alertDialog.setTitle(R.string.titolo_bloc_ogg);
					alertDialog.setMessage(R.string.bloc_ogg);
					alertDialog.setPositiveButton(R.string.ok, null);
					alertDialog.show();
				}
			});
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Returns true for every item; only exit acts, and stopRepeatingLocationPoller has to run
		// before killProcess because nothing after that call executes.
		if (item.getItemId() == R.id.exit) {
			finish();
			PollerRepeatingManager.stopRepeatingLocationPoller();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return true;
	}

	/**
	 * Only delegates to the superclass; nothing is set up or torn down as the activity becomes
	 * visible or hidden.
	 */
	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LanguageTools.setLanguage(this.getApplicationContext());
	}
}
