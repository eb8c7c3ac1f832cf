/*
 * Shows ten picture tiles. Each tile stays locked until the player picks the right answer to a
 * three-choice question, and progress is kept as boolean flags in the private "MyPrefsFile"
 * preferences. onCreate reads every flag once and wires each tile for its state. An unanswered
 * tile opens a question dialog; its one correct button writes the flag, commits and restarts the
 * activity so the tile is drawn again as completed. When all ten flags are true, the puzzle button
 * turns active and opens Puzzle, and when any of six unlock flags is true, the 3D objects button
 * opens AOggetti3d. Each button's first unlock shows an announcement only once, controlled by a
 * seen flag.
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
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import it.samira.mylib.herman.R;
import it.samira.mylib.herman.puzzle.Puzzle;
import it.samira.mylib.util.LanguageTools;

/**
 * Single screen whose whole state lives in SharedPreferences, not in fields, so a restart through
 * finish and startActivity(getIntent()) is enough to refresh it.
 */
public class AGiocoPuzzle extends Activity {

	/**
	 * Keys for the ten per-tile answered flags, one for each ImageView p1..p10. Each is written
	 * true only by that tile's correct dialog button and is never reset in this class.
	 */
	public final static String PREFS_PUZ_1 = "puz1";
	public final static String PREFS_PUZ_2 = "puz2";
	public final static String PREFS_PUZ_3 = "puz3";
	public final static String PREFS_PUZ_4 = "puz4";
	public final static String PREFS_PUZ_5 = "puz5";
	public final static String PREFS_PUZ_6 = "puz6";
	public final static String PREFS_PUZ_7 = "puz7";
	public final static String PREFS_PUZ_8 = "puz8";
	public final static String PREFS_PUZ_9 = "puz9";
	public final static String PREFS_PUZ_10 = "puz10";
	/**
	 * Six unlock flags that this class only reads. If any one of them is true, the 3D objects
	 * button becomes active.
	 */
	public final static String PREFS_UNLOCK_PUZZLE_0 = "puz_unlock0";
	public final static String PREFS_UNLOCK_PUZZLE_1 = "puz_unlock1";
	public final static String PREFS_UNLOCK_PUZZLE_2 = "puz_unlock2";
	public final static String PREFS_UNLOCK_PUZZLE_3 = "puz_unlock3";
	public final static String PREFS_UNLOCK_PUZZLE_4 = "puz_unlock4";
	public final static String PREFS_UNLOCK_PUZZLE_5 = "puz_unlock5";
	/**
	 * One-shot flags recording that the unlock announcement for the puzzle button, or for the 3D
	 * button, has already been shown. They are read once at the top of onCreate, before any of the
	 * branches below write them.
	 */
	public final static String SBLOC_PUZ_VISTO = "sblocpuzvisto";
	public final static String SBLOC_3D_VISTO = "sbloc3dvisto";

	/**
	 * Reads all progress flags, sets the image and click listener of each tile and button to
	 * match, and shows any pending one-time unlock announcement. It runs again in full each time a
	 * correct answer restarts the activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The language is applied before the layout is inflated and before any string resource is
		// used by the dialogs and toasts below.
		LanguageTools.setLanguage(getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.puz_list);

		// Device type is inferred from the inflated layout: only a layout variant that contains
		// the view R.id.test makes findViewById return non-null. The result picks the sp-prefixed
		// completed drawables over the p-prefixed ones.
		Boolean smartphone = false;
		TextView test = (TextView) findViewById(R.id.test);
		if (test != null)
			smartphone = true;

		// Home opens AHome and finishes this activity, so Back from the home screen does not
		// return here.
		final ImageButton home = (ImageButton) findViewById(R.id.home);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(AGiocoPuzzle.this, AHome.class);
				startActivity(i);
				finish();
			}
		});

		// One editor shared by every dialog callback below. It is final so the anonymous listeners
		// can capture it, and each write is followed by commit.
		final SharedPreferences settings = getSharedPreferences("MyPrefsFile",
				MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();

		// Both seen flags are read before either can be changed further down, so this pass decides
		// whether each announcement appears.
		boolean sblocpuzvisto = settings.getBoolean(SBLOC_PUZ_VISTO, false);
		boolean sbloc3dvisto = settings.getBoolean(SBLOC_3D_VISTO, false);

		// Tile 1 shows the pattern that all ten tiles repeat: if its flag is false, clicking opens
		// a question with three answer buttons; if true, it shows the completed image and only a
		// toast. For tile 1 the correct answer is the neutral button (risp2).
		final ImageView imm1 = (ImageView) findViewById(R.id.p1);
		boolean cart1 = settings.getBoolean(PREFS_PUZ_1, false);
		if (!cart1) {

			imm1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					// A new builder is made on every click, so each click shows a fresh dialog.
					// Wrong answers only show a toast; the dialog closes and the tile can be tried
					// again.
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							AGiocoPuzzle.this);
					alertDialog.setTitle(R.string.domanda2title);
					alertDialog.setMessage(R.string.d1);
					// Wrong answer: nothing is written, so the tile stays locked and clickable.
					alertDialog.setPositiveButton(R.string.risp1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Toast.makeText(getApplicationContext(),
											R.string.sbagliato2,
											Toast.LENGTH_LONG).show();
								}
							});
					// Correct answer for tile 1. Only this button writes PREFS_PUZ_1.
					alertDialog.setNeutralButton(R.string.risp2,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// commit writes synchronously, so the flag is stored before
									// the restarted instance reads it in its own onCreate. Without
									// it the tile could come back still locked.
									editor.putBoolean(PREFS_PUZ_1, true);
									editor.commit();
									// Finishing and relaunching with the same intent rebuilds the
									// screen, so this tile gets its completed image and the
									// all-ten check below is run again. The toast uses the
									// application context, so it still shows after this instance
									// finishes.
									finish();
									startActivity(getIntent());
									Toast.makeText(getApplicationContext(),
											R.string.giusto2,
											Toast.LENGTH_LONG).show();
								}
							});
					alertDialog.setNegativeButton(R.string.risp3,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Toast.makeText(getApplicationContext(),
											R.string.sbagliato2,
											Toast.LENGTH_LONG).show();
								}
							});
					// Showing Alert Message
					AlertDialog alert1 = alertDialog.create();
					alert1.show();
				}
			});
		} else {
			// Already answered: the completed image depends on device type. The click listener is
			// replaced so the question cannot be asked again.
			if (smartphone)
				imm1.setImageResource(R.drawable.sp01ok);
			else
				imm1.setImageResource(R.drawable.p01ok);
			imm1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Toast.makeText(getApplicationContext(), R.string.giasbloccato,
							Toast.LENGTH_LONG).show();
				}
			});
		}

		// Tile 2 follows tile 1's pattern with question d2. The neutral button (risp2) is correct.
		final ImageView imm2 = (ImageView) findViewById(R.id.p2);
		boolean cart2 = settings.getBoolean(PREFS_PUZ_2, false);
		if (!cart2) {

			imm2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							AGiocoPuzzle.this);
					alertDialog.setTitle(R.string.domanda2title);
					alertDialog.setMessage(R.string.d2);
					alertDialog.setPositiveButton(R.string.risp1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Toast.makeText(getApplicationContext(),
											R.string.sbagliato2,
											Toast.LENGTH_LONG).show();
								}
							});
					// Only this neutral button stores PREFS_PUZ_2; the other two buttons only
					// toast.
					alertDialog.setNeutralButton(R.string.risp2,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									editor.putBoolean(PREFS_PUZ_2, true);
									editor.commit();
									finish();
									startActivity(getIntent());
									Toast.makeText(getApplicationContext(),
											R.string.giusto2,
											Toast.LENGTH_LONG).show();
								}
							});
					alertDialog.setNegativeButton(R.string.risp3,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Toast.makeText(getApplicationContext(),
											R.string.sbagliato2,
											Toast.LENGTH_LONG).show();
								}
							});
					// Showing Alert Message
					AlertDialog alert2 = alertDialog.create();
					alert2.show();
				}
			});
		} else {
			if (smartphone)
				imm2.setImageResource(R.drawable.sp02ok);
			else
				imm2.setImageResource(R.drawable.p02ok);
			imm2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Toast.makeText(getApplicationContext(), R.string.giasbloccato,
							Toast.LENGTH_LONG).show();
				}
			});
		}

		// Tile 3 uses question d3, and here the positive button (risp1) is the correct one, unlike
		// tiles 1 and 2.
		final ImageView imm3 = (ImageView) findViewById(R.id.p3);
		boolean cart3 = settings.getBoolean(PREFS_PUZ_3, false);
		if (!cart3) {

			imm3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							AGiocoPuzzle.this);
					alertDialog.setTitle(R.string.domanda2title);
					alertDialog.setMessage(R.string.d3);
					// The positive button writes PREFS_PUZ_3 and restarts. The neutral and
					// negative buttons are wrong answers for this tile.
					alertDialog.setPositiveButton(R.string.risp1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									editor.putBoolean(PREFS_PUZ_3, true);
									editor.commit();
									finish();
									startActivity(getIntent());
									Toast.makeText(getApplicationContext(),
											R.string.giusto2,
											Toast.LENGTH_LONG).show();
								}
							});
					alertDialog.setNeutralButton(R.string.risp2,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Toast.makeText(getApplicationContext(),
											R.string.sbagliato2,
											Toast.LENGTH_LONG).show();
								}
							});
					alertDialog.setNegativeButton(R.string.risp3,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Toast.makeText(getApplicationContext(),
											R.string.sbagliato2,
											Toast.LENGTH_LONG).show();
								}
							});
					// Showing Alert Message
					AlertDialog alert3 = alertDialog.create();
					alert3.show();
				}
			});
		} else {
			if (smartphone)
				imm3.setImageResource(R.drawable.sp03ok);
			else
				imm3.setImageResource(R.drawable.p03ok);
			imm3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Toast.makeText(getApplicationContext(), R.string.giasbloccato,
							Toast.LENGTH_LONG).show();
				}
			});
		}

		// Tile 4 uses question d4, and its correct answer is the negative button (risp3).
		final ImageView imm4 = (ImageView) findViewById(R.id.p4);
		boolean cart4 = settings.getBoolean(PREFS_PUZ_4, false);
		if (!cart4) {

			imm4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							AGiocoPuzzle.this);
					alertDialog.setTitle(R.string.domanda2title);
					alertDialog.setMessage(R.string.d4);
					alertDialog.setPositiveButton(R.string.risp1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Toast.makeText(getApplicationContext(),
											R.string.sbagliato2,
											Toast.LENGTH_LONG).show();
								}
							});
					alertDialog.setNeutralButton(R.string.risp2,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Toast.makeText(getApplicationContext(),
											R.string.sbagliato2,
											Toast.LENGTH_LONG).show();
								}
							});
					// The negative button is the only one that writes PREFS_PUZ_4 and restarts the
					// activity.
					alertDialog.setNegativeButton(R.string.risp3,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									editor.putBoolean(PREFS_PUZ_4, true);
									editor.commit();
									finish();
									startActivity(getIntent());
									Toast.makeText(getApplicationContext(),
											R.string.giusto2,
											Toast.LENGTH_LONG).show();
								}
							});
					// Showing Alert Message
					AlertDialog alert4 = alertDialog.create();
					alert4.show();
				}
			});
		} else {
			if (smartphone)
				imm4.setImageResource(R.drawable.sp04ok);
			else
				imm4.setImageResource(R.drawable.p04ok);
			imm4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Toast.makeText(getApplicationContext(), R.string.giasbloccato,
							Toast.LENGTH_LONG).show();
				}
			});
		}

		// Tile 5 uses question d5, with the positive button (risp1) correct.
		final ImageView imm5 = (ImageView) findViewById(R.id.p5);
		boolean cart5 = settings.getBoolean(PREFS_PUZ_5, false);
		if (!cart5) {

			imm5.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							AGiocoPuzzle.this);
					alertDialog.setTitle(R.string.domanda2title);
					alertDialog.setMessage(R.string.d5);
					alertDialog.setPositiveButton(R.string.risp1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									editor.putBoolean(PREFS_PUZ_5, true);
									editor.commit();
									finish();
									startActivity(getIntent());
									Toast.makeText(getApplicationContext(),
											R.string.giusto2,
											Toast.LENGTH_LONG).show();
								}
							});
					alertDialog.setNeutralButton(R.string.risp2,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Toast.makeText(getApplicationContext(),
											R.string.sbagliato2,
											Toast.LENGTH_LONG).show();
								}
							});
					alertDialog.setNegativeButton(R.string.risp3,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Toast.makeText(getApplicationContext(),
											R.string.sbagliato2,
											Toast.LENGTH_LONG).show();
								}
							});
					// Showing Alert Message
					AlertDialog alert5 = alertDialog.create();
					alert5.show();
				}
			});
		} else {
			if (smartphone)
				imm5.setImageResource(R.drawable.sp05ok);
			else
				imm5.setImageResource(R.drawable.p05ok);
			imm5.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Toast.makeText(getApplicationContext(), R.string.giasbloccato,
							Toast.LENGTH_LONG).show();
				}
			});
		}

		// Tile 6 uses question d6, with the neutral button (risp2) correct.
		final ImageView imm6 = (ImageView) findViewById(R.id.p6);
		boolean cart6 = settings.getBoolean(PREFS_PUZ_6, false);
		if (!cart6) {

			imm6.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							AGiocoPuzzle.this);
					alertDialog.setTitle(R.string.domanda2title);
					alertDialog.setMessage(R.string.d6);
					alertDialog.setPositiveButton(R.string.risp1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Toast.makeText(getApplicationContext(),
											R.string.sbagliato2,
											Toast.LENGTH_LONG).show();
								}
							});
					alertDialog.setNeutralButton(R.string.risp2,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									editor.putBoolean(PREFS_PUZ_6, true);
									editor.commit();
									finish();
									startActivity(getIntent());
									Toast.makeText(getApplicationContext(),
											R.string.giusto2,
											Toast.LENGTH_LONG).show();
								}
							});
					alertDialog.setNegativeButton(R.string.risp3,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Toast.makeText(getApplicationContext(),
											R.string.sbagliato2,
											Toast.LENGTH_LONG).show();
								}
							});
					// Showing Alert Message
					AlertDialog alert6 = alertDialog.create();
					alert6.show();
				}
			});
		} else {
			if (smartphone)
				imm6.setImageResource(R.drawable.sp06ok);
			else
				imm6.setImageResource(R.drawable.p06ok);
			imm6.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Toast.makeText(getApplicationContext(), R.string.giasbloccato,
							Toast.LENGTH_LONG).show();
				}
			});
		}

		// Tile 7 uses question d7, with the negative button (risp3) correct.
		final ImageView imm7 = (ImageView) findViewById(R.id.p7);
		boolean cart7 = settings.getBoolean(PREFS_PUZ_7, false);
		if (!cart7) {

			imm7.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							AGiocoPuzzle.this);
					alertDialog.setTitle(R.string.domanda2title);
					alertDialog.setMessage(R.string.d7);
					alertDialog.setPositiveButton(R.string.risp1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Toast.makeText(getApplicationContext(),
											R.string.sbagliato2,
											Toast.LENGTH_LONG).show();
								}
							});
					alertDialog.setNeutralButton(R.string.risp2,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Toast.makeText(getApplicationContext(),
											R.string.sbagliato2,
											Toast.LENGTH_LONG).show();
								}
							});
					alertDialog.setNegativeButton(R.string.risp3,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									editor.putBoolean(PREFS_PUZ_7, true);
									editor.commit();
									finish();
									startActivity(getIntent());
									Toast.makeText(getApplicationContext(),
											R.string.giusto2,
											Toast.LENGTH_LONG).show();
								}
							});
					// Showing Alert Message
					AlertDialog alert7 = alertDialog.create();
					alert7.show();
				}
			});
		} else {
			if (smartphone)
				imm7.setImageResource(R.drawable.sp07ok);
			else
				imm7.setImageResource(R.drawable.p07ok);
			imm7.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Toast.makeText(getApplicationContext(), R.string.giasbloccato,
							Toast.LENGTH_LONG).show();
				}
			});
		}

		// Tile 8 uses question d8, with the neutral button (risp2) correct.
		final ImageView imm8 = (ImageView) findViewById(R.id.p8);
		boolean cart8 = settings.getBoolean(PREFS_PUZ_8, false);
		if (!cart8) {

			imm8.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							AGiocoPuzzle.this);
					alertDialog.setTitle(R.string.domanda2title);
					alertDialog.setMessage(R.string.d8);
					alertDialog.setPositiveButton(R.string.risp1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Toast.makeText(getApplicationContext(),
											R.string.sbagliato2,
											Toast.LENGTH_LONG).show();
								}
							});
					alertDialog.setNeutralButton(R.string.risp2,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									editor.putBoolean(PREFS_PUZ_8, true);
									editor.commit();
									finish();
									startActivity(getIntent());
									Toast.makeText(getApplicationContext(),
											R.string.giusto2,
											Toast.LENGTH_LONG).show();
								}
							});
					alertDialog.setNegativeButton(R.string.risp3,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Toast.makeText(getApplicationContext(),
											R.string.sbagliato2,
											Toast.LENGTH_LONG).show();
								}
							});
					// Showing Alert Message
					AlertDialog alert8 = alertDialog.create();
					alert8.show();
				}
			});
		} else {
			if (smartphone)
				imm8.setImageResource(R.drawable.sp08ok);
			else
				imm8.setImageResource(R.drawable.p08ok);
			imm8.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Toast.makeText(getApplicationContext(), R.string.giasbloccato,
							Toast.LENGTH_LONG).show();
				}
			});
		}

		// Tile 9 uses question d9, with the neutral button (risp2) correct.
		final ImageView imm9 = (ImageView) findViewById(R.id.p9);
		boolean cart9 = settings.getBoolean(PREFS_PUZ_9, false);
		if (!cart9) {

			imm9.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							AGiocoPuzzle.this);
					alertDialog.setTitle(R.string.domanda2title);
					alertDialog.setMessage(R.string.d9);
					alertDialog.setPositiveButton(R.string.risp1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Toast.makeText(getApplicationContext(),
											R.string.sbagliato2,
											Toast.LENGTH_LONG).show();
								}
							});
					alertDialog.setNeutralButton(R.string.risp2,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									editor.putBoolean(PREFS_PUZ_9, true);
									editor.commit();
									finish();
									startActivity(getIntent());
									Toast.makeText(getApplicationContext(),
											R.string.giusto2,
											Toast.LENGTH_LONG).show();
								}
							});
					alertDialog.setNegativeButton(R.string.risp3,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Toast.makeText(getApplicationContext(),
											R.string.sbagliato2,
											Toast.LENGTH_LONG).show();
								}
							});
					// Showing Alert Message
					AlertDialog alert9 = alertDialog.create();
					alert9.show();
				}
			});
		} else {
			if (smartphone)
				imm9.setImageResource(R.drawable.sp09ok);
			else
				imm9.setImageResource(R.drawable.p09ok);
			imm9.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Toast.makeText(getApplicationContext(), R.string.giasbloccato,
							Toast.LENGTH_LONG).show();
				}
			});
		}

		// Tile 10 uses question d10, with the negative button (risp3) correct. Across the ten
		// tiles the correct buttons are therefore neutral five times, negative three times and
		// positive twice.
		final ImageView imm10 = (ImageView) findViewById(R.id.p10);
		boolean cart10 = settings.getBoolean(PREFS_PUZ_10, false);
		if (!cart10) {

			imm10.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							AGiocoPuzzle.this);
					alertDialog.setTitle(R.string.domanda2title);
					alertDialog.setMessage(R.string.d10);
					alertDialog.setPositiveButton(R.string.risp1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Toast.makeText(getApplicationContext(),
											R.string.sbagliato2,
											Toast.LENGTH_LONG).show();
								}
							});
					alertDialog.setNeutralButton(R.string.risp2,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Toast.makeText(getApplicationContext(),
											R.string.sbagliato2,
											Toast.LENGTH_LONG).show();
								}
							});
					alertDialog.setNegativeButton(R.string.risp3,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									editor.putBoolean(PREFS_PUZ_10, true);
									editor.commit();
									finish();
									startActivity(getIntent());
									Toast.makeText(getApplicationContext(),
											R.string.giusto2,
											Toast.LENGTH_LONG).show();
								}
							});
					// Showing Alert Message
					AlertDialog alert10 = alertDialog.create();
					alert10.show();
				}
			});
		} else {
			if (smartphone)
				imm10.setImageResource(R.drawable.sp10ok);
			else
				imm10.setImageResource(R.drawable.p10ok);
			imm10.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Toast.makeText(getApplicationContext(), R.string.giasbloccato,
							Toast.LENGTH_LONG).show();
				}
			});
		}

		// By default the puzzle button only explains how to unlock the game. If all ten tiles are
		// done, the block further down replaces this listener.
		final ImageButton puzzle = (ImageButton) findViewById(R.id.puzzle);
		puzzle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						AGiocoPuzzle.this);
				alertDialog.setTitle(R.string.titolovaialgioco);
				alertDialog.setMessage(R.string.spiegazionevaialgioco);
				alertDialog.setPositiveButton(R.string.ok, null);
				alertDialog.show();
			}
		});

		// The puzzle unlocks only when all ten flags read at the start of this onCreate are true.
		// For example, nine correct answers leave the button in its explanatory state, and the
		// tenth answer's restart takes this branch.
		if (cart1 && cart2 && cart3 && cart4 && cart5 && cart6 && cart7
				&& cart8 && cart9 && cart10) {
			// The seen flag is written and committed before the dialog is shown, so the
			// announcement appears at most once even if the dialog is dismissed without pressing
			// OK.
			if (!sblocpuzvisto) {
				editor.putBoolean(SBLOC_PUZ_VISTO, true);
				editor.commit();
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(R.string.titologiocapuzzle);
				alertDialog.setMessage(R.string.sbloccatotutto);
				// OK in the announcement goes straight into Puzzle and finishes this screen.
				// Dismissing the dialog any other way leaves the user here with the button already
				// active.
				alertDialog.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent i = new Intent(AGiocoPuzzle.this,
										Puzzle.class);
								startActivity(i);
								finish();
							}
						});
				alertDialog.show();
			}
			// The button's image and listener are set whether or not the announcement was shown,
			// so every later visit also gets the active button.
			puzzle.setImageResource(R.drawable.puzzleok);
			puzzle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent i = new Intent(AGiocoPuzzle.this, Puzzle.class);
					startActivity(i);
					finish();
				}
			});
		}

		// All six unlock flags are read up front; unlike the tile flags, none of them is written
		// anywhere in this class.
		final ImageButton ogg3d = (ImageButton) findViewById(R.id.ogg3d);
		boolean ogg1 = settings.getBoolean(PREFS_UNLOCK_PUZZLE_0, false);
		boolean ogg2 = settings.getBoolean(PREFS_UNLOCK_PUZZLE_1, false);
		boolean ogg3 = settings.getBoolean(PREFS_UNLOCK_PUZZLE_2, false);
		boolean ogg4 = settings.getBoolean(PREFS_UNLOCK_PUZZLE_3, false);
		boolean ogg5 = settings.getBoolean(PREFS_UNLOCK_PUZZLE_4, false);
		boolean ogg6 = settings.getBoolean(PREFS_UNLOCK_PUZZLE_5, false);

		// Default listener only explains the 3D objects game. If any unlock flag is set, the block
		// below replaces it.
		ogg3d.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						AGiocoPuzzle.this);
				alertDialog.setTitle(R.string.titolo_gioco_ogg);
				alertDialog.setMessage(R.string.spiegazione_ogg);
				alertDialog.setPositiveButton(R.string.ok, null);
				alertDialog.show();
			}
		});

		// One unlocked flag out of six is enough. For example, only PREFS_UNLOCK_PUZZLE_3 being
		// true still enables the button.
		if (ogg1 || ogg2 || ogg3 || ogg4 || ogg5 || ogg6) {
			// show does not block, so the seen flag is committed right after the dialog appears.
			// Leaving this screen before pressing OK still counts as seen.
			if (!sbloc3dvisto) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(R.string.titologuarda3d);
				alertDialog.setMessage(R.string.sbloccatovis3d);
				alertDialog.setPositiveButton(R.string.ok, null);
				alertDialog.show();
				editor.putBoolean(SBLOC_3D_VISTO, true);
				editor.commit();
			}
			ogg3d.setImageResource(R.drawable.ogg3dok);
			// Unlike the puzzle button, this launch does not finish the activity, so Back from
			// AOggetti3d returns to this screen.
			ogg3d.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent i = new Intent(AGiocoPuzzle.this,
							AOggetti3d.class);
					startActivity(i);
				}
			});
		}

	}

	/**
	 * Runs when the activity handles a configuration change itself instead of being recreated. It
	 * applies the language again, so resources loaded later keep the app's chosen locale.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LanguageTools.setLanguage(getApplicationContext());
	}
}
