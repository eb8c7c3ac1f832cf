/*
 * Plays a looping, frame-by-frame animation of one of six 3D objects, chosen by the integer extra
 * "OGG3D" that AOggetti3d sends. onCreate first sets the opening frame as a plain image. It then
 * builds an AnimationDrawable from a fixed drawable sequence at 250 ms per frame, swaps it into
 * the same ImageView and starts it. Each value from 1 to 6 picks its own frame set; any other
 * value leaves the layout's image in place. The home button, the game image, doExit and doClose
 * each just finish the activity. The exit menu item stops the poller and kills the process.
 */
package it.samira.mylib.herman.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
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

public class AViewOggetto3d extends Activity {
	String nomeCart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LanguageTools.setLanguage(this.getApplicationContext());
		setContentView(R.layout.view_ogg_3d_layout);

		// getInt yields 0 if the key is missing; 0 matches no case below, so the view keeps the
		// image from the layout.
		final int ogg = getIntent().getExtras().getInt("OGG3D");
		ImageView jpgView = (ImageView) findViewById(R.id.load_imm);
		
		if (ogg == 1) {
			// Shows the first frame straight away; a few lines later the AnimationDrawable
			// replaces it, and its first frame is this same drawable.
			jpgView.setImageResource(R.drawable.oggo0);

			// Nine frames at 250 ms each give one full loop every 2250 ms; changing the duration
			// here changes the speed for this object only.
			AnimationDrawable animOgivale = new AnimationDrawable();
			animOgivale.addFrame(getResources().getDrawable(R.drawable.oggo0),
					250);
			animOgivale.addFrame(getResources().getDrawable(R.drawable.oggo1),
					250);
			animOgivale.addFrame(getResources().getDrawable(R.drawable.oggo2),
					250);
			animOgivale.addFrame(getResources().getDrawable(R.drawable.oggo3),
					250);

			animOgivale.addFrame(getResources().getDrawable(R.drawable.oggo4),
					250);
			animOgivale.addFrame(getResources().getDrawable(R.drawable.oggo5),
					250);
			animOgivale.addFrame(getResources().getDrawable(R.drawable.oggo6),
					250);

			animOgivale.addFrame(getResources().getDrawable(R.drawable.oggo7),
					250);

			animOgivale.addFrame(getResources().getDrawable(R.drawable.oggo8),
					250);

			jpgView.setImageDrawable(animOgivale);
			// With false, the sequence jumps back to the first frame after the last one instead of
			// stopping on it.
			animOgivale.setOneShot(false);
			// Started right after being attached to the view, so the loop runs for as long as the
			// activity shows it.
			animOgivale.start();

		} else if (ogg == 2) {
			jpgView.setImageResource(R.drawable.ogg40);
			AnimationDrawable animTipoQuattro = new AnimationDrawable();
			animTipoQuattro.addFrame(getResources().getDrawable(R.drawable.ogg40), 250);
			animTipoQuattro.addFrame(getResources().getDrawable(R.drawable.ogg41), 250);
			animTipoQuattro.addFrame(getResources().getDrawable(R.drawable.ogg42), 250);
			animTipoQuattro.addFrame(getResources().getDrawable(R.drawable.ogg43), 250);

			animTipoQuattro.addFrame(getResources().getDrawable(R.drawable.ogg44), 250);

			animTipoQuattro.addFrame(getResources().getDrawable(R.drawable.ogg45), 250);
			animTipoQuattro.addFrame(getResources().getDrawable(R.drawable.ogg46), 250);
			animTipoQuattro.addFrame(getResources().getDrawable(R.drawable.ogg47), 250);
			animTipoQuattro.addFrame(getResources().getDrawable(R.drawable.ogg48), 250);

			jpgView.setImageDrawable(animTipoQuattro);
			animTipoQuattro.setOneShot(false);
			animTipoQuattro.start();
		} else if (ogg == 3) {
			jpgView.setImageResource(R.drawable.ogg30);
			AnimationDrawable animTipoTre = new AnimationDrawable();
			animTipoTre.addFrame(getResources().getDrawable(R.drawable.ogg30), 250);
			animTipoTre.addFrame(getResources().getDrawable(R.drawable.ogg31), 250);
			animTipoTre.addFrame(getResources().getDrawable(R.drawable.ogg32), 250);
			animTipoTre.addFrame(getResources().getDrawable(R.drawable.ogg33), 250);

			animTipoTre.addFrame(getResources().getDrawable(R.drawable.ogg34), 250);

			animTipoTre.addFrame(getResources().getDrawable(R.drawable.ogg35), 250);
			animTipoTre.addFrame(getResources().getDrawable(R.drawable.ogg36), 250);
			animTipoTre.addFrame(getResources().getDrawable(R.drawable.ogg37), 250);
			animTipoTre.addFrame(getResources().getDrawable(R.drawable.ogg38), 250);

			jpgView.setImageDrawable(animTipoTre);
			animTipoTre.setOneShot(false);
			animTipoTre.start();

		} else if (ogg == 4) {
			jpgView.setImageResource(R.drawable.oggc0);
			AnimationDrawable animAComuni = new AnimationDrawable();
			animAComuni.addFrame(getResources().getDrawable(R.drawable.oggc0), 250);
			animAComuni.addFrame(getResources().getDrawable(R.drawable.oggc1), 250);
			animAComuni.addFrame(getResources().getDrawable(R.drawable.oggc2), 250);
			animAComuni.addFrame(getResources().getDrawable(R.drawable.oggc3), 250);
			animAComuni.addFrame(getResources().getDrawable(R.drawable.oggc4), 250);
			animAComuni.addFrame(getResources().getDrawable(R.drawable.oggc5), 250);
			animAComuni.addFrame(getResources().getDrawable(R.drawable.oggc6), 250);
			animAComuni.addFrame(getResources().getDrawable(R.drawable.oggc7), 250);
			animAComuni.addFrame(getResources().getDrawable(R.drawable.oggc8), 250);
			animAComuni.addFrame(getResources().getDrawable(R.drawable.oggc9), 250);

			jpgView.setImageDrawable(animAComuni);
			animAComuni.setOneShot(false);
			animAComuni.start();
		} else if (ogg == 5) {
			jpgView.setImageResource(R.drawable.oggt0);
			AnimationDrawable animTesoretto = new AnimationDrawable();
			animTesoretto.addFrame(getResources().getDrawable(R.drawable.oggt0), 250);
			animTesoretto.addFrame(getResources().getDrawable(R.drawable.oggt1), 250);
			animTesoretto.addFrame(getResources().getDrawable(R.drawable.oggt2), 250);
			animTesoretto.addFrame(getResources().getDrawable(R.drawable.oggt3), 250);
			animTesoretto.addFrame(getResources().getDrawable(R.drawable.oggt4), 250);

			animTesoretto.addFrame(getResources().getDrawable(R.drawable.oggt5), 250);

			animTesoretto.addFrame(getResources().getDrawable(R.drawable.oggt6), 250);
			animTesoretto.addFrame(getResources().getDrawable(R.drawable.oggt7), 250);
			animTesoretto.addFrame(getResources().getDrawable(R.drawable.oggt8), 250);

			jpgView.setImageDrawable(animTesoretto);
			animTesoretto.setOneShot(false);
			animTesoretto.start();
		} else if (ogg == 6) {
			jpgView.setImageResource(R.drawable.oggp0);
			AnimationDrawable animPettine = new AnimationDrawable();
			animPettine.addFrame(getResources().getDrawable(R.drawable.oggp0), 250);
			animPettine.addFrame(getResources().getDrawable(R.drawable.oggp1), 250);
			animPettine.addFrame(getResources().getDrawable(R.drawable.oggp2), 250);
			animPettine.addFrame(getResources().getDrawable(R.drawable.oggp3), 250);

			animPettine.addFrame(getResources().getDrawable(R.drawable.oggp4), 250);

			animPettine.addFrame(getResources().getDrawable(R.drawable.oggp5), 250);
			animPettine.addFrame(getResources().getDrawable(R.drawable.oggp6), 250);
			animPettine.addFrame(getResources().getDrawable(R.drawable.oggp7), 250);
			animPettine.addFrame(getResources().getDrawable(R.drawable.oggp8), 250);

			jpgView.setImageDrawable(animPettine);
			animPettine.setOneShot(false);
			animPettine.start();
		}
		
		ImageButton home = (ImageButton) findViewById(R.id.home);
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Tapping the game image has the same effect as the home button: it closes this screen.
		ImageView gioco = (ImageView) findViewById(R.id.imggioco);
		gioco.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Public, void and taking a single View, which is the form a layout onClick attribute calls.
	 */
	public void doExit(View view) {
		finish();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Returns true for every item; only exit acts, and it stops the poller before killProcess
		// because code after that call never runs.
		if (item.getItemId() == R.id.exit) {
			finish();
			PollerRepeatingManager.stopRepeatingLocationPoller();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LanguageTools.setLanguage(this.getApplicationContext());
	}

	public void doClose(View view) {
		finish();
	}

}
