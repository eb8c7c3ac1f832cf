/*
 * Shows one of thirteen postcard images, picked by the integer extra "CARTOLINA", and lets the
 * user save it, go back or quit. onCreate reads the extra once into a final local. The ImageView
 * setup and the share button's listener both use that local, so the image shown and the bitmap
 * saved come from the same choice. The share handler decodes a fresh Bitmap from resources and
 * hands it, with this activity, to ImageUtils.SaveImage. The home button, the game image, doExit
 * and doClose each just finish the activity. The exit menu item also stops the poller and kills
 * the process.
 */
package it.samira.mylib.herman.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import it.samira.mylib.herman.R;
import it.samira.mylib.util.ImageUtils;
import it.samira.mylib.util.LanguageTools;
import it.samira.mylib.util.PollerRepeatingManager;

public class AInviaCartolina extends Activity {
	String nomeCart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android refuses window features requested after
		// the content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Called before the layout is inflated, and again in onConfigurationChanged, so both paths
		// apply the same LanguageTools setting to the application context.
		LanguageTools.setLanguage(this.getApplicationContext());
		setContentView(R.layout.invia_cartolina_layout);
		
		// Bundle.getInt returns 0 when the key is absent; 0 matches no numbered case and falls
		// through to cart01, as does any value outside 1 to 13. The local is final so the share
		// listener below can capture it.
		final int cart = getIntent().getExtras().getInt("CARTOLINA");
		ImageView jpgView = (ImageView) findViewById(R.id.load_imm);
		if (cart==1) {	
	        jpgView.setImageResource(R.drawable.cart01);  
		} else if (cart==2) {
	        jpgView.setImageResource(R.drawable.cart02);  
		} else if (cart==3) {
	        jpgView.setImageResource(R.drawable.cart03);  
		} else if (cart==4) {
	        jpgView.setImageResource(R.drawable.cart04);  
		}  else if (cart==5) {
	        jpgView.setImageResource(R.drawable.cart05);  
		}  else if (cart==6) {
	        jpgView.setImageResource(R.drawable.cart06);  
		}  else if (cart==7) {
	        jpgView.setImageResource(R.drawable.cart07);  
		}  else if (cart==8) {
	        jpgView.setImageResource(R.drawable.cart08);  
		}  else if (cart==9) {
	        jpgView.setImageResource(R.drawable.cart09);  
		}  else if (cart==10) {
	        jpgView.setImageResource(R.drawable.cart10);  
		} else if (cart==11) {
	        jpgView.setImageResource(R.drawable.cart11);  
		}  else if (cart==12) {
	        jpgView.setImageResource(R.drawable.cart12);  
		}  else if (cart==13) {
	        jpgView.setImageResource(R.drawable.cart13);  
		}
		else {
	        jpgView.setImageResource(R.drawable.cart01);  
		}
		
    	ImageButton share=(ImageButton)findViewById(R.id.share);
    	share.setOnClickListener(new View.OnClickListener() {	          

            @Override
            public void onClick(View v) {
        		// Repeats the drawable choice made above instead of reading it back from the
        		// ImageView, and decodes a full Bitmap only when the button is pressed. When a
        		// postcard is added, both chains must change together or the saved image will
        		// differ from the one shown.
        		Bitmap resultBitmap;
        		if (cart==1) {	
                	resultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cart01);  
        		} else if (cart==2) {
                	resultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cart02);  
        		} else if (cart==3) {
                	resultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cart03); 
        		} else if (cart==4) {
                	resultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cart04);  
        		}  else if (cart==5) {
                	resultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cart05); 
        		}  else if (cart==6) {
                	resultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cart06);  
        		}  else if (cart==7) {
                	resultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cart07);   
        		}  else if (cart==8) {
                	resultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cart08);  
        		}  else if (cart==9) {
                	resultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cart09);  
        		}  else if (cart==10) {
                	resultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cart10);  
        		} else if (cart==11) {
                	resultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cart11);   
        		}  else if (cart==12) {
                	resultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cart12);  
        		}  else if (cart==13) {
                	resultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cart13);   
        		}
        		else {
                	resultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cart01);  
        		}
        		ImageUtils.SaveImage(resultBitmap,AInviaCartolina.this);
            }
    	});
    	ImageButton home=(ImageButton)findViewById(R.id.home);
    	home.setOnClickListener(new View.OnClickListener() {	          
            @Override
            public void onClick(View v) {
				finish();
            }
    	});
    	ImageView gioco=(ImageView)findViewById(R.id.imggioco);
    	gioco.setOnClickListener(new View.OnClickListener() {	          
            @Override
            public void onClick(View v) {
				finish();
            }
    	});
	}

    

	/**
	 * Public, void and taking a single View, which is the shape a layout onClick attribute needs.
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

		// Returns true for every item, but only the exit item acts; the poller is stopped before
		// killProcess because nothing in this process runs after that call.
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
