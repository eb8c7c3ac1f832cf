/*
 * Shows a grid of thirteen postcard tiles and puts each one behind a three-answer question.
 * Whether a tile is unlocked is stored in the private preferences file "MyPrefsFile". onCreate
 * reads the boolean under each PREFS_CART_n key once. A tile whose flag is false gets a listener
 * that opens a question dialog; a tile whose flag is true gets its thumbnail and a listener that
 * opens AInviaCartolina with the tile number. A correct answer writes the flag through a shared
 * editor and restarts the activity, so the next onCreate takes the unlocked branch for that tile.
 * For each tile only one of the three dialog buttons writes the flag, and which button it is
 * varies from tile to tile.
 */
package it.samira.mylib.herman.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import it.samira.mylib.herman.R;
import it.samira.mylib.util.LanguageTools;

/**
 * Classe che rappresenta l'activity "AGiocoCartolina" cioè "Gioco Cartolina". Essa permette
 * all'utente di condividere tutte le cartoline, dopo aver risposto correttamente a domande
 * situate su di esse.
 */
public class AGiocoCartolina extends Activity {

	/** Chiave delle preferenze che indica se la prima cartolina è stata sbloccata. */
	public static final String PREFS_CART_1 = "cart1";
	/** Chiave delle preferenze che indica se la seconda cartolina è stata sbloccata. */
	public static final String PREFS_CART_2 = "cart2";
	/** Chiave delle preferenze che indica se la terza cartolina è stata sbloccata. */
	public static final String PREFS_CART_3 = "cart3";
	/** Chiave delle preferenze che indica se la quarta cartolina è stata sbloccata. */
	public static final String PREFS_CART_4 = "cart4";
	/** Chiave delle preferenze che indica se la quinta cartolina è stata sbloccata. */
	public static final String PREFS_CART_5 = "cart5";
	/** Chiave delle preferenze che indica se la sesta cartolina è stata sbloccata. */
	public static final String PREFS_CART_6 = "cart6";
	/** Chiave delle preferenze che indica se la settima cartolina è stata sbloccata. */
	public static final String PREFS_CART_7 = "cart7";
	/** Chiave delle preferenze che indica se l'ottava cartolina è stata sbloccata. */
	public static final String PREFS_CART_8 = "cart8";
	/** Chiave delle preferenze che indica se la nona cartolina è stata sbloccata. */
	public static final String PREFS_CART_9 = "cart9";
	/** Chiave delle preferenze che indica se la decima cartolina è stata sbloccata. */
	public static final String PREFS_CART_10 = "cart10";
	/** Chiave delle preferenze che indica se l'undicesima cartolina è stata sbloccata. */
	public static final String PREFS_CART_11 = "cart11";
	/** Chiave delle preferenze che indica se la dodicesima cartolina è stata sbloccata. */
	public static final String PREFS_CART_12 = "cart12";
	/** Chiave delle preferenze che indica se la tredicesima cartolina è stata sbloccata. */
	public static final String PREFS_CART_13 = "cart13";
	
	/**
	 * Builds the whole screen in one pass of thirteen near-identical blocks. Each block picks a
	 * locked or unlocked listener from the flag as read at this moment, so a flag that changes
	 * later has no effect on the tiles until onCreate runs again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs before the layout is inflated, so every string loaded below for views, dialogs and
		// toasts is resolved after LanguageTools has run on the application context.
		LanguageTools.setLanguage(this.getApplicationContext());
		// Android requires window features to be requested before setContentView and throws if
		// this comes afterwards, so this line must stay above the next one.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// cart_list must contain the home button and the ImageViews imm1 to imm13 looked up below.
		// findViewById returns null for a missing id, and the setOnClickListener call that follows
		// would then throw NullPointerException.
		setContentView(R.layout.cart_list);
		ImageButton home = (ImageButton) findViewById(R.id.home);
		home.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Leaving the screen this way touches no preference; only answering a question
				// changes stored state.
				finish();
			}
		});
		
		/*
		 * Recupero le preferenze salvate dall'utente per memorizzare quali cartoline
		 * ha sbloccato e quali no.
		 */
		final SharedPreferences settings = getSharedPreferences ("MyPrefsFile", MODE_PRIVATE);
		// A single editor is created here and captured by every correct-answer listener below.
		// Each of those listeners puts one key and commits, so the same editor is reused for every
		// unlock while this activity instance lives.
		final SharedPreferences.Editor editor = settings.edit();
		
		/*
		 * Se l'utente ancora non ha sbloccato una determinata cartolina, cliccando sul
		 * relativo riquadro sarà sottoposto ad una domanda la quale, se risposta 
		 * correttamente, porterà allo sblocco della cartolina e quindi alla sua 
		 * rappresentazione con la propria immagine. 
		 */
		final ImageView imm1 = (ImageView) findViewById(R.id.imm1);
		// A missing key reads as false, so on first run every tile takes this locked branch. A
		// locked tile keeps whatever image the layout gives it, because setImageResource is called
		// only in the else branch.
		if (!settings.getBoolean (PREFS_CART_1, false)) {
			imm1.setOnClickListener(new OnClickListener() {			
				public void onClick(View v) {
					// A new builder and dialog are made on every tap, so tapping the tile again
					// after a wrong answer shows the question from scratch.
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(AGiocoCartolina.this);
					alertDialog.setTitle(R.string.domandatitle);
					alertDialog.setMessage(R.string.dom1);
					// For tile 1 the positive (risp1) and negative (risp3) buttons only show the
					// wrong-answer toast. AlertDialog dismisses itself after any button click, so
					// the user must tap the tile again to retry.
					alertDialog.setPositiveButton(R.string.risp1, new DialogInterface.OnClickListener(){
		    			public void onClick(DialogInterface dialog, int id){
		    				Toast.makeText(getApplicationContext(), R.string.sbagliato, Toast.LENGTH_LONG).show();
		    			}
					});
					// The neutral button (risp2) is the unlocking answer for tile 1.
					alertDialog.setNeutralButton(R.string.risp2, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id){
		    				// Stores true under cart1, the same key read by the check above. That
		    				// key string is the only link between this write and the next build of
		    				// the screen.
		    				editor.putBoolean (PREFS_CART_1, true);
							// commit writes the preference synchronously before returning, so the
							// flag is stored before the activity restarts on the next lines; its
							// boolean result is not checked.
							editor.commit();
							// Calling finish and then startActivity with this activity's own
							// intent restarts the screen. onCreate then reads cart1 as true and
							// gives the tile its thumbnail and the send listener. Without the
							// restart, this tile would keep the question listener until the screen
							// was opened again.
							AGiocoCartolina.this.finish();
		    	   			AGiocoCartolina.this.startActivity(AGiocoCartolina.this.getIntent());
		    	   			// The toast is built from the application context rather than from the
		    	   			// finishing activity, so it can still appear over the restarted
		    	   			// screen.
		    	   			Toast.makeText(getApplicationContext(), R.string.giusto, Toast.LENGTH_LONG).show();
		    			}
		    		});
					alertDialog.setNegativeButton(R.string.risp3, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id){
		    				Toast.makeText(getApplicationContext(), R.string.sbagliato, Toast.LENGTH_LONG).show();
		    			}			
		    		});
					final AlertDialog alert1 = alertDialog.create();
					alert1.show();
				}
			});
		} else {
			// Unlocked tiles get thumb01 in place of the layout image, and the question listener
			// is not attached. Nothing in this class ever writes false to a PREFS_CART key, so an
			// unlocked tile stays unlocked.
			imm1.setImageResource(R.drawable.thumb01);
			imm1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(AGiocoCartolina.this, AInviaCartolina.class);
					// The extra "CARTOLINA" carries the tile number as a plain int, here 1 and up
					// to 13 for the last tile. AInviaCartolina therefore receives a position, not
					// an image or resource id.
					intent.putExtra("CARTOLINA", 1);
					startActivity(intent);
				}
			});
		}
		
		// Each block from here on repeats the pattern above with its own view id, key, question,
		// thumbnail and extra; only the unlocking button differs, as noted at each block.
		final ImageView imm2 = (ImageView) findViewById(R.id.imm2);
		// For tile 2 the unlocking answer is the negative button (risp3); risp1 and risp2 both
		// show the wrong-answer toast.
		if (!settings.getBoolean (PREFS_CART_2, false)) {
			imm2.setOnClickListener(new OnClickListener() {					
				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(AGiocoCartolina.this);
					alertDialog.setTitle(R.string.domandatitle);
					alertDialog.setMessage(R.string.dom2);
					alertDialog.setPositiveButton(R.string.risp1, new DialogInterface.OnClickListener(){
		    			public void onClick(DialogInterface dialog, int id){
		    				Toast.makeText(getApplicationContext(), R.string.sbagliato, Toast.LENGTH_LONG).show();
		    			}
					});
					alertDialog.setNeutralButton(R.string.risp2, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id){
		    				Toast.makeText(getApplicationContext(), R.string.sbagliato, Toast.LENGTH_LONG).show();
		    			}
		    		});
					alertDialog.setNegativeButton(R.string.risp3, new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int id){
			    			// This is the same write, commit and restart sequence as tile 1, but
			    			// on cart2. The key written here must match the key checked above, or
			    			// a correct answer would be stored while the tile reopens locked.
			    			editor.putBoolean (PREFS_CART_2, true);
							editor.commit();
							AGiocoCartolina.this.finish();
			    	   		AGiocoCartolina.this.startActivity(AGiocoCartolina.this.getIntent());
			    	   		Toast.makeText(getApplicationContext(), R.string.giusto, Toast.LENGTH_LONG).show();
			    		}			
			    	});
					final AlertDialog alert2 = alertDialog.create();
					alert2.show();	
				}
			});
		} else {
			imm2.setImageResource(R.drawable.thumb02);
			imm2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(AGiocoCartolina.this, AInviaCartolina.class);
					// The number in each extra matches the index used in its block's view id,
					// preference key and thumbnail name, here 2.
					intent.putExtra("CARTOLINA", 2);
					startActivity(intent);
				}
			});
		}
		
		final ImageView imm3 = (ImageView) findViewById(R.id.imm3);
		// Tile 3 unlocks on the neutral button (risp2), as tile 1 does.
		if (!settings.getBoolean (PREFS_CART_3, false)) {
			imm3.setOnClickListener(new OnClickListener() {					
				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(AGiocoCartolina.this);
					alertDialog.setTitle(R.string.domandatitle);
					alertDialog.setMessage(R.string.dom3);
					alertDialog.setPositiveButton(R.string.risp1, new DialogInterface.OnClickListener(){
		    			public void onClick(DialogInterface dialog, int id){
		    				Toast.makeText(getApplicationContext(), R.string.sbagliato, Toast.LENGTH_LONG).show();
		    			}
					});
					alertDialog.setNeutralButton(R.string.risp2, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id){
		    				editor.putBoolean (PREFS_CART_3, true);
							editor.commit();
							AGiocoCartolina.this.finish();
		    	   			AGiocoCartolina.this.startActivity(AGiocoCartolina.this.getIntent());
		    	   			Toast.makeText(getApplicationContext(), R.string.giusto, Toast.LENGTH_LONG).show();
		    			}
		    		});
					alertDialog.setNegativeButton(R.string.risp3, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id){
		    				Toast.makeText(getApplicationContext(), R.string.sbagliato, Toast.LENGTH_LONG).show();
		    			}			
		    		});
					final AlertDialog alert3 = alertDialog.create();
					alert3.show();				
				}
			});
		} else {
			imm3.setImageResource(R.drawable.thumb03);
			imm3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(AGiocoCartolina.this, AInviaCartolina.class);
					intent.putExtra("CARTOLINA", 3);
					startActivity(intent);
				}
			});
		}
		
		final ImageView imm4 = (ImageView) findViewById(R.id.imm4);
		// Tile 4 unlocks on the negative button (risp3).
		if (!settings.getBoolean (PREFS_CART_4, false)) {
			imm4.setOnClickListener(new OnClickListener() {					
				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(AGiocoCartolina.this);
					alertDialog.setTitle(R.string.domandatitle);
					alertDialog.setMessage(R.string.dom4);
					alertDialog.setPositiveButton(R.string.risp1, new DialogInterface.OnClickListener(){
		    			public void onClick(DialogInterface dialog, int id){
		    				Toast.makeText(getApplicationContext(), R.string.sbagliato, Toast.LENGTH_LONG).show();
		    			}
					});
					alertDialog.setNeutralButton(R.string.risp2, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id){
		    				Toast.makeText(getApplicationContext(), R.string.sbagliato, Toast.LENGTH_LONG).show();
		    			}
		    		});
					alertDialog.setNegativeButton(R.string.risp3, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id){
		    				editor.putBoolean (PREFS_CART_4, true);
							editor.commit();
							AGiocoCartolina.this.finish();
		    	   			AGiocoCartolina.this.startActivity(AGiocoCartolina.this.getIntent());
		    	   			Toast.makeText(getApplicationContext(), R.string.giusto, Toast.LENGTH_LONG).show();
		    			}			
		    		});
					final AlertDialog alert4 = alertDialog.create();
					alert4.show();	
				}
			});
		} else {
			imm4.setImageResource(R.drawable.thumb04);
			imm4.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(AGiocoCartolina.this, AInviaCartolina.class);
					intent.putExtra("CARTOLINA", 4);
					startActivity(intent);
				}
			});
		}
		
		final ImageView imm5 = (ImageView) findViewById(R.id.imm5);
		// Tile 5 unlocks on the neutral button (risp2).
		if (!settings.getBoolean (PREFS_CART_5, false)) {
			imm5.setOnClickListener(new OnClickListener() {					
				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(AGiocoCartolina.this);
					alertDialog.setTitle(R.string.domandatitle);
					alertDialog.setMessage(R.string.dom5);
					alertDialog.setPositiveButton(R.string.risp1, new DialogInterface.OnClickListener(){
		    			public void onClick(DialogInterface dialog, int id){
		    				Toast.makeText(getApplicationContext(), R.string.sbagliato, Toast.LENGTH_LONG).show();
		    			}
					});
					alertDialog.setNeutralButton(R.string.risp2, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id){
		    				editor.putBoolean (PREFS_CART_5, true);
							editor.commit();
							AGiocoCartolina.this.finish();
		    	   			AGiocoCartolina.this.startActivity(AGiocoCartolina.this.getIntent());
		    	   			Toast.makeText(getApplicationContext(), R.string.giusto, Toast.LENGTH_LONG).show();
		    			}
		    		});
					alertDialog.setNegativeButton(R.string.risp3, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id){
		    				Toast.makeText(getApplicationContext(), R.string.sbagliato, Toast.LENGTH_LONG).show();
		    			}			
		    		});
					final AlertDialog alert5 = alertDialog.create();
					alert5.show();				
				}
			});
		} else {
			imm5.setImageResource(R.drawable.thumb05);
			imm5.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(AGiocoCartolina.this, AInviaCartolina.class);
					intent.putExtra("CARTOLINA", 5);
					startActivity(intent);
				}
			});
		}
		
		final ImageView imm6 = (ImageView) findViewById(R.id.imm6);
		// Tile 6 unlocks on the negative button (risp3).
		if (!settings.getBoolean (PREFS_CART_6, false)) {
			imm6.setOnClickListener(new OnClickListener() {					
				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(AGiocoCartolina.this);
					alertDialog.setTitle(R.string.domandatitle);
					alertDialog.setMessage(R.string.dom6);
					alertDialog.setPositiveButton(R.string.risp1, new DialogInterface.OnClickListener(){
		    			public void onClick(DialogInterface dialog, int id){
		    				Toast.makeText(getApplicationContext(), R.string.sbagliato, Toast.LENGTH_LONG).show();
		    			}
					});
					alertDialog.setNeutralButton(R.string.risp2, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id){
		    				Toast.makeText(getApplicationContext(), R.string.sbagliato, Toast.LENGTH_LONG).show();
		    			}
		    		});
					alertDialog.setNegativeButton(R.string.risp3, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id){
		    				editor.putBoolean (PREFS_CART_6, true);
							editor.commit();
							AGiocoCartolina.this.finish();
		    	   			AGiocoCartolina.this.startActivity(AGiocoCartolina.this.getIntent());
		    	   			Toast.makeText(getApplicationContext(), R.string.giusto, Toast.LENGTH_LONG).show();
		    			}			
		    		});
					final AlertDialog alert6 = alertDialog.create();
					alert6.show();	
				}
			});
		} else {
			imm6.setImageResource(R.drawable.thumb06);
			imm6.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(AGiocoCartolina.this, AInviaCartolina.class);
					intent.putExtra("CARTOLINA", 6);
					startActivity(intent);
				}
			});
		}
		
		final ImageView imm7 = (ImageView) findViewById(R.id.imm7);
		// Tile 7 unlocks on the negative button (risp3).
		if (!settings.getBoolean (PREFS_CART_7, false)) {
			imm7.setOnClickListener(new OnClickListener() {					
				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(AGiocoCartolina.this);
					alertDialog.setTitle(R.string.domandatitle);
					alertDialog.setMessage(R.string.dom7);
					alertDialog.setPositiveButton(R.string.risp1, new DialogInterface.OnClickListener(){
		    			public void onClick(DialogInterface dialog, int id){
		    				Toast.makeText(getApplicationContext(), R.string.sbagliato, Toast.LENGTH_LONG).show();
		    			}
					});
					alertDialog.setNeutralButton(R.string.risp2, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id){
		    				Toast.makeText(getApplicationContext(), R.string.sbagliato, Toast.LENGTH_LONG).show();
		    			}
		    		});
					alertDialog.setNegativeButton(R.string.risp3, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id){
		    				editor.putBoolean (PREFS_CART_7, true);
							editor.commit();
							AGiocoCartolina.this.finish();
		    	   			AGiocoCartolina.this.startActivity(AGiocoCartolina.this.getIntent());
		    	   			Toast.makeText(getApplicationContext(), R.string.giusto, Toast.LENGTH_LONG).show();
		    			}			
		    		});
					final AlertDialog alert7 = alertDialog.create();
					alert7.show();	
				}
			});
		} else {
			imm7.setImageResource(R.drawable.thumb07);
			imm7.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(AGiocoCartolina.this, AInviaCartolina.class);
					intent.putExtra("CARTOLINA", 7);
					startActivity(intent);
				}
			});
		}
		
		final ImageView imm8 = (ImageView) findViewById(R.id.imm8);
		// Tile 8 unlocks on the neutral button (risp2).
		if (!settings.getBoolean (PREFS_CART_8, false)) {
			imm8.setOnClickListener(new OnClickListener() {					
				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(AGiocoCartolina.this);
					alertDialog.setTitle(R.string.domandatitle);
					alertDialog.setMessage(R.string.dom8);
					alertDialog.setPositiveButton(R.string.risp1, new DialogInterface.OnClickListener(){
		    			public void onClick(DialogInterface dialog, int id){
		    				Toast.makeText(getApplicationContext(), R.string.sbagliato, Toast.LENGTH_LONG).show();
		    			}
					});
					alertDialog.setNeutralButton(R.string.risp2, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id){
		    				editor.putBoolean (PREFS_CART_8, true);
							editor.commit();
							AGiocoCartolina.this.finish();
		    	   			AGiocoCartolina.this.startActivity(AGiocoCartolina.this.getIntent());
		    	   			Toast.makeText(getApplicationContext(), R.string.giusto, Toast.LENGTH_LONG).show();
		    			}
		    		});
					alertDialog.setNegativeButton(R.string.risp3, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id){
		    				Toast.makeText(getApplicationContext(), R.string.sbagliato, Toast.LENGTH_LONG).show();
		    			}			
		    		});
					final AlertDialog alert8 = alertDialog.create();
					alert8.show();					
				}
			});
		} else {
			imm8.setImageResource(R.drawable.thumb08);
			imm8.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(AGiocoCartolina.this, AInviaCartolina.class);
					intent.putExtra("CARTOLINA", 8);
					startActivity(intent);
				}
			});
		}
		
		final ImageView imm9 = (ImageView) findViewById(R.id.imm9);
		// Tile 9 is the first tile whose unlocking answer is the positive button (risp1); here the
		// neutral and negative buttons are both wrong.
		if (!settings.getBoolean (PREFS_CART_9, false)) {
			imm9.setOnClickListener(new OnClickListener() {					
				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(AGiocoCartolina.this);
					alertDialog.setTitle(R.string.domandatitle);
					alertDialog.setMessage(R.string.dom9);
					alertDialog.setPositiveButton(R.string.risp1, new DialogInterface.OnClickListener(){
		    			public void onClick(DialogInterface dialog, int id){
		    				// Example: with no cart9 entry saved, the check above reads false and
		    				// this dialog is shown. Tapping risp1 stores cart9 = true, and after
		    				// the restart the check reads true. thumb09 is then shown, and a tap
		    				// on the tile sends CARTOLINA = 9.
		    				editor.putBoolean (PREFS_CART_9, true);
							editor.commit();
							AGiocoCartolina.this.finish();
		    	   			AGiocoCartolina.this.startActivity(AGiocoCartolina.this.getIntent());
		    	   			Toast.makeText(getApplicationContext(), R.string.giusto, Toast.LENGTH_LONG).show();
		    			}
					});
					alertDialog.setNeutralButton(R.string.risp2, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id){
		    				Toast.makeText(getApplicationContext(), R.string.sbagliato, Toast.LENGTH_LONG).show();
		    			}
		    		});
					alertDialog.setNegativeButton(R.string.risp3, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id){
		    				Toast.makeText(getApplicationContext(), R.string.sbagliato, Toast.LENGTH_LONG).show();
		    			}			
		    		});
					final AlertDialog alert9 = alertDialog.create();
					alert9.show();	
				}
			});
		} else {
			// Each thumbnail resource uses a two-digit suffix, so tile 9 maps to thumb09 while the
			// key and extra use the plain number 9.
			imm9.setImageResource(R.drawable.thumb09);
			imm9.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(AGiocoCartolina.this, AInviaCartolina.class);
					intent.putExtra("CARTOLINA", 9);
					startActivity(intent);
				}
			});
		}

		final ImageView imm10 = (ImageView) findViewById(R.id.imm10);
		// Tile 10 unlocks on the neutral button (risp2).
		if (!settings.getBoolean (PREFS_CART_10, false)) {
			imm10.setOnClickListener(new OnClickListener() {					
				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(AGiocoCartolina.this);
					alertDialog.setTitle(R.string.domandatitle);
					alertDialog.setMessage(R.string.dom10);
					alertDialog.setPositiveButton(R.string.risp1, new DialogInterface.OnClickListener(){
		    			public void onClick(DialogInterface dialog, int id){
		    				Toast.makeText(getApplicationContext(), R.string.sbagliato, Toast.LENGTH_LONG).show();
		    			}
					});
					alertDialog.setNeutralButton(R.string.risp2, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id){
		    				editor.putBoolean (PREFS_CART_10, true);
							editor.commit();
							AGiocoCartolina.this.finish();
		    	   			AGiocoCartolina.this.startActivity(AGiocoCartolina.this.getIntent());
		    	   			Toast.makeText(getApplicationContext(), R.string.giusto, Toast.LENGTH_LONG).show();
		    			}
		    		});
					alertDialog.setNegativeButton(R.string.risp3, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id){
		    				Toast.makeText(getApplicationContext(), R.string.sbagliato, Toast.LENGTH_LONG).show();
		    			}			
		    		});
					final AlertDialog alert10 = alertDialog.create();
					alert10.show();	
				}
			});
		} else {
			imm10.setImageResource(R.drawable.thumb10);
			imm10.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(AGiocoCartolina.this, AInviaCartolina.class);
					intent.putExtra("CARTOLINA", 10);
					startActivity(intent);
				}
			});
		}
		
		final ImageView imm11 = (ImageView) findViewById(R.id.imm11);
		// Tile 11 unlocks on the neutral button (risp2).
		if (!settings.getBoolean (PREFS_CART_11, false)) {
			imm11.setOnClickListener(new OnClickListener() {					
				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(AGiocoCartolina.this);
					alertDialog.setTitle(R.string.domandatitle);
					alertDialog.setMessage(R.string.dom11);
					alertDialog.setPositiveButton(R.string.risp1, new DialogInterface.OnClickListener(){
		    			public void onClick(DialogInterface dialog, int id){
		    				Toast.makeText(getApplicationContext(), R.string.sbagliato, Toast.LENGTH_LONG).show();
		    			}
					});
					alertDialog.setNeutralButton(R.string.risp2, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id){
		    				editor.putBoolean (PREFS_CART_11, true);
							editor.commit();
							AGiocoCartolina.this.finish();
		    	   			AGiocoCartolina.this.startActivity(AGiocoCartolina.this.getIntent());
		    	   			Toast.makeText(getApplicationContext(), R.string.giusto, Toast.LENGTH_LONG).show();
		    			}
		    		});
					alertDialog.setNegativeButton(R.string.risp3, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id){
		    				Toast.makeText(getApplicationContext(), R.string.sbagliato, Toast.LENGTH_LONG).show();
		    			}			
		    		});
					final AlertDialog alert11 = alertDialog.create();
					alert11.show();				
				}
			});
		} else {
			imm11.setImageResource(R.drawable.thumb11);
			imm11.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(AGiocoCartolina.this, AInviaCartolina.class);
					intent.putExtra("CARTOLINA", 11);
					startActivity(intent);
				}
			});
		}
		
		final ImageView imm12 = (ImageView) findViewById(R.id.imm12);
		// Tile 12 unlocks on the neutral button (risp2).
		if (!settings.getBoolean (PREFS_CART_12, false)) {
			imm12.setOnClickListener(new OnClickListener() {					
				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(AGiocoCartolina.this);
					alertDialog.setTitle(R.string.domandatitle);
					alertDialog.setMessage(R.string.dom12);
					alertDialog.setPositiveButton(R.string.risp1, new DialogInterface.OnClickListener(){
		    			public void onClick(DialogInterface dialog, int id){
		    				Toast.makeText(getApplicationContext(), R.string.sbagliato, Toast.LENGTH_LONG).show();
		    			}
					});
					alertDialog.setNeutralButton(R.string.risp2, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id){
		    				editor.putBoolean (PREFS_CART_12, true);
							editor.commit();
							AGiocoCartolina.this.finish();
		    	   			AGiocoCartolina.this.startActivity(AGiocoCartolina.this.getIntent());
		    	   			Toast.makeText(getApplicationContext(), R.string.giusto, Toast.LENGTH_LONG).show();
		    			}
		    		});
					alertDialog.setNegativeButton(R.string.risp3, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id){
		    				Toast.makeText(getApplicationContext(), R.string.sbagliato, Toast.LENGTH_LONG).show();
		    			}			
		    		});
					final AlertDialog alert12 = alertDialog.create();
					alert12.show();	
				}
			});
		} else {
			imm12.setImageResource(R.drawable.thumb12);
			imm12.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(AGiocoCartolina.this, AInviaCartolina.class);
					intent.putExtra("CARTOLINA", 12);
					startActivity(intent);
				}
			});
		}
		
		final ImageView imm13 = (ImageView) findViewById(R.id.imm13);
		// Tile 13 unlocks on the positive button (risp1), as tile 9 does.
		if (!settings.getBoolean (PREFS_CART_13, false)) {
			imm13.setOnClickListener(new OnClickListener() {					
				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(AGiocoCartolina.this);
					alertDialog.setTitle(R.string.domandatitle);
					alertDialog.setMessage(R.string.dom13);
					alertDialog.setPositiveButton(R.string.risp1, new DialogInterface.OnClickListener(){
		    			public void onClick(DialogInterface dialog, int id){
		    				// The order of put, commit, finish, startActivity and then the toast
		    				// is the same in all thirteen unlocking handlers.
		    				editor.putBoolean (PREFS_CART_13, true);
							editor.commit();
							AGiocoCartolina.this.finish();
		    	   			AGiocoCartolina.this.startActivity(AGiocoCartolina.this.getIntent());
		    				Toast.makeText(getApplicationContext(), R.string.giusto, Toast.LENGTH_LONG).show();
		    			}
					});
					alertDialog.setNeutralButton(R.string.risp2, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id){
		    				Toast.makeText(getApplicationContext(), R.string.sbagliato, Toast.LENGTH_LONG).show();
		    			}
		    		});
					alertDialog.setNegativeButton(R.string.risp3, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id){
		    				Toast.makeText(getApplicationContext(), R.string.sbagliato, Toast.LENGTH_LONG).show();
		    			}			
		    		});
					final AlertDialog alert13 = alertDialog.create();
					alert13.show();					
				}
			});
		} else {
			// thumb13 and extra 13 end the sequence. A further postcard would need its own key
			// constant, view id in cart_list, question, thumbnail and a block like these.
			imm13.setImageResource(R.drawable.thumb13);
			imm13.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(AGiocoCartolina.this, AInviaCartolina.class);
					intent.putExtra("CARTOLINA", 13);
					startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Android calls this, instead of recreating the activity, only for configuration changes the
	 * manifest declares as handled. In that case onCreate does not run again, so the language call
	 * is repeated here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the language call is repeated. The tiles, their images and listeners built in
		// onCreate stay as they are, because no preference is read again here.
		LanguageTools.setLanguage(this.getApplicationContext());
	}	
}
