/*
 * Shows a nine-piece quiz grid for one point of interest, whose code arrives as the int extra
 * "codicePoi". Each piece opens a three-choice question, and a correct pick stores a true flag in
 * the "MyPrefsFile" preferences under the uid followed by a piece suffix. onCreate does all the
 * work: it loads the POI and its questions, reads the nine flags into the cart fields, and wires
 * each image either to a question dialog or to an "already unlocked" toast. A correct answer
 * commits its flag, finishes the activity and starts it again with the same intent, so the new
 * onCreate reads the flags afresh and redraws the grid. With all nine flags true, the puzzle and
 * victory images open the Puzzle activity, a one-time fanfare and dialog mark completion, and a
 * reset image clears the flags.
 */
package it.samira.mylib.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import it.samira.mylib.R;
import it.samira.mylib.bean.Domanda;
import it.samira.mylib.bean.POI;
import it.samira.mylib.protocol.SamiraDataSource;
import it.samira.mylib.puzzle.Puzzle;
import it.samira.mylib.util.LanguageTools;

import java.util.List;

/** La classe si occupa di gestire il menu del gioco domande, viene visualizzata
 * la lista delle domande associate al poi, e sbloccato il punto del puzzle 
 * corrispondente se l'utente lo indovina.
 */
public class AGiocoDomande extends Activity {

	/**
	 * Per-piece key suffixes; every use below prepends the POI uid, so for uid 42 piece one is
	 * stored as "42puz1" and each POI keeps its own progress in the same preferences file.
	 */
	public static final String PREFS_PUZ_1 = "puz1";
	public static final String PREFS_PUZ_10 = "puz10";
	public static final String PREFS_PUZ_2 = "puz2";
	public static final String PREFS_PUZ_3 = "puz3";
	public static final String PREFS_PUZ_4 = "puz4";
	public static final String PREFS_PUZ_5 = "puz5";
	public static final String PREFS_PUZ_6 = "puz6";
	public static final String PREFS_PUZ_7 = "puz7";
	public static final String PREFS_PUZ_8 = "puz8";
	public static final String PREFS_PUZ_9 = "puz9";
	/**
	 * Also prefixed with the uid: true once the completion sound and dialog have been shown for
	 * that POI, so they play only on the first visit after all nine pieces are unlocked.
	 */
	public static final String SBLOC_PUZ_VISTO = "sblocpuzvisto";
	/**
	 * Used without the uid prefix, so choosing not to see the opening instructions applies to
	 * every POI, not just this one.
	 */
	public static final String TUTORIAL = "tutorial";

	/**
	 * Loaded in onCreate from the code in the intent; the listeners read its games, name and uid
	 * when they run.
	 */
	POI poi;
	/**
	 * The code read from the intent; it prefixes every preference key written by this activity.
	 */
	int uid;
	/**
	 * Unlock state of each piece, set once in onCreate from preferences. The victory and puzzle
	 * listeners read these at click time, and nothing else updates them, which is why each unlock
	 * restarts the activity.
	 */
	boolean cart1 = false;
	boolean cart2 = false;
	boolean cart3 = false;
	boolean cart4 = false;
	boolean cart5 = false;
	boolean cart6 = false;
	boolean cart7 = false;
	boolean cart8 = false;
	boolean cart9 = false;
	/**
	 * Starts true and is overwritten from the TUTORIAL preference, whose own default is also true.
	 */
	boolean mostraTutorial = true;

	/**
	 * Builds the whole screen in a single pass; nothing is refreshed later, so every change in
	 * unlock state goes through finishing and restarting this activity, which runs this method
	 * again. LanguageTools.setLanguage runs before setContentView, so whatever it changes on the
	 * application context is in place when the layout is inflated.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//set the default language
		LanguageTools.setLanguage(getApplicationContext());
		// requestWindowFeature has to come before setContentView; the platform throws if a window
		// feature is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.puz_list);


		// The extras carry the POI code; every restart below reuses this same intent, so the code
		// survives each reload.
		Bundle extras = getIntent().getExtras();

		// recupero il codice del poi passato dall'intent
		if (extras == null) {
			// Without extras there is no POI; return stops the rest of onCreate, which would
			// otherwise dereference poi while it is still null.
			finish();
			return;
		}else{
			// A missing "codicePoi" key yields 0, which is then looked up like any other code.
			uid = extras.getInt("codicePoi", 0);
			poi = SamiraDataSource.getPOIDetail(uid, getApplicationContext());
		}

		//Definisco l'oggetto che mi permette di salvare le preferenze
		final SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
		// One editor serves all the listeners below; each commit writes whatever has been put on
		// it so far and blocks until the write finishes, so a restarted instance reads the new
		// values.
		final SharedPreferences.Editor editor = settings.edit();
		// Read before anything in this run changes it, so it tells whether the completion fanfare
		// already played for this POI in an earlier instance.
		boolean sblocpuzvisto = settings.getBoolean(uid + SBLOC_PUZ_VISTO, false);

		//recupero le domande associate al piccolo gioco
		final List<Domanda> listaDomande  = poi.giochi.getDomande();

		//Settaggio listener sull'imageview, al click sulla domanda corispondente
		ImageView imm1 = (ImageView) findViewById(R.id.p1);
		// For uid 42 this reads "42puz1"; a key that has never been written counts as locked.
		cart1 = settings.getBoolean(uid + PREFS_PUZ_1, false);

		// A locked piece opens its question on tap, while an unlocked one shows its finished image
		// and answers taps with a toast only. Pieces two to nine repeat this pattern with their
		// own number, key and image.
		if (!cart1) {
			//cart not found - setting up the imageview to display the question
			imm1.setOnClickListener(new View.OnClickListener() {

				// A new builder and dialog are made on every tap, so the question text is read
				// again from listaDomande each time.
				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(AGiocoDomande.this);
					poi.giochi.getTitolo();
					alertDialog.setTitle(R.string.titolodomanda);

					// These stay null until the loop finds a question numbered "1".
					String mess = null;
					String r1 = null;
					String r2 = null;
					String r3 = null;

					// Matching is case-insensitive on the numero string; if two questions share
					// number "1", the later one in the list supplies the text shown.
					for (Domanda domanda : listaDomande) {
						//settaggio testo e messaggio
						if (domanda.getNumero().equalsIgnoreCase("1")) {
							// Reads three answers at indexes 0, 1 and 2. Example: question "Q?"
							// with answers A, B, C gives the message "Q?" followed by the lines
							// "1) A", "2) B", "3) C".
							mess = domanda.getDomanda() + "\n" + "1) " + domanda.getRisposte().get(0) + "\n"+ "2) " +  domanda.getRisposte().get(1) + "\n" + "3) " + domanda.getRisposte().get(2);
							// The labels are fixed and only mirror the numbering printed in the
							// message.
							r1 = "1";
							r2 = "2";
							r3 = "3";
						}
					}
					alertDialog.setMessage(mess);

					// The button labelled "1" stands for answer index 0: getCorretta is compared
					// with the zero-based position of the right answer. Example: corretta 2 means
					// only the negative button, labelled "3", unlocks the piece.
					alertDialog.setPositiveButton(r1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//controllo che la risposta sia "corretta" = 0
							boolean giusto = false;

							// giusto becomes true if any question numbered "1" has corretta 0, so
							// with duplicate numbers one matching entry is enough to accept the
							// answer.
							for (Domanda domanda : listaDomande) {
								if(domanda.getNumero().equalsIgnoreCase("1")){
									if (domanda.getCorretta() == 0)
										giusto = true;
								}
							}
							if (giusto) {
								//setto la preferenza
								editor.putBoolean(uid + PREFS_PUZ_1, true);
								// The commit comes before the restart so the new instance, which
								// rebuilds the grid purely from preferences, sees this piece as
								// unlocked; finish plus startActivity with the same intent is what
								// redraws the grid and refreshes the cart fields.
								editor.commit();
								//esco dall'activity
								finish();
								//ricarico l'activity
								startActivity(getIntent());
								//stampo un messaggio a schermo
								Toast.makeText(getApplicationContext(), R.string.giusto, Toast.LENGTH_SHORT).show();
							} else {
								//stampo un messaggio di errore
								Toast.makeText(getApplicationContext(), R.string.sbagliato,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

					// The neutral button, labelled "2", accepts only corretta 1. On a wrong answer
					// nothing is written and the dialog closes, so the user can tap the piece and
					// try again.
					alertDialog.setNeutralButton(r2, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//controllo che la risposta sia "corretta" = 1
							boolean giusto = false;

							for (Domanda domanda : listaDomande) {
								if(domanda.getNumero().equalsIgnoreCase("1")){
									if (domanda.getCorretta() == 1)
										giusto = true;
								}
							}
							if (giusto) {
								//setto la preferenza
								editor.putBoolean(uid + PREFS_PUZ_1, true);
								editor.commit();
								//esco dall'activity
								finish();
								//ricarico l'activity
								startActivity(getIntent());
								//stampo un messaggio a schermo
								Toast.makeText(getApplicationContext(), R.string.giusto,
										Toast.LENGTH_SHORT).show();
							} else {
								//stampo un messaggio di errore
								Toast.makeText(getApplicationContext(), R.string.sbagliato,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

					// The negative button, labelled "3", accepts only corretta 2; apart from that
					// index it mirrors the two handlers above.
					alertDialog.setNegativeButton(r3, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//controllo che la risposta sia "corretta" = 2
							boolean giusto = false;

							for (Domanda domanda : listaDomande) {
								if(domanda.getNumero().equalsIgnoreCase("1")){
									if (domanda.getCorretta() == 2)
										giusto = true;
								}
							}
							if (giusto) {
								//setto la preferenza
								editor.putBoolean(uid + PREFS_PUZ_1, true);
								editor.commit();
								//esco dall'activity
								finish();
								//ricarico l'activity
								startActivity(getIntent());
								//stampo un messaggio a schermo
								Toast.makeText(getApplicationContext(), R.string.giusto,
										Toast.LENGTH_SHORT).show();
							} else {
								//stampo un messaggio di errore
								Toast.makeText(getApplicationContext(), R.string.sbagliato,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

					// getButton returns the buttons only after the dialog has been shown, so show
					// must run before the colouring below.
					AlertDialog alert1 = alertDialog.create();
					alert1.show();

					// Each button gets its own colour resource, PulsanteUno for positive,
					// PulsanteDue for neutral and PulsanteTre for negative, following the same
					// 1-2-3 order as the labels.
					Button nbutton = alert1.getButton(DialogInterface.BUTTON_NEGATIVE);
					nbutton.setBackgroundColor(getResources()
							.getColor(R.color.PulsanteTre));

					Button neubutton = alert1.getButton(DialogInterface.BUTTON_NEUTRAL);
					neubutton.setBackgroundColor(getResources()
							.getColor(R.color.PulsanteDue));

					Button pbutton = alert1.getButton(DialogInterface.BUTTON_POSITIVE);
					pbutton.setBackgroundColor(getResources()
							.getColor(R.color.PulsanteUno));




				}
			});

		}else{
			//cart found - setting up the imageview to display the piece of puzzle
			imm1.setImageResource(R.drawable.sp01ok);
			// An unlocked piece keeps a listener only to report that it is already unlocked; its
			// question dialog is not built again.
			imm1.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Toast.makeText(getApplicationContext(), R.string.giasbloccato,
							Toast.LENGTH_SHORT).show();
				}
			});

		}

		// Piece two follows piece one's pattern with question number "2", key uid + "puz2" and
		// unlocked image sp02ok.
		ImageView imm2 = (ImageView) findViewById(R.id.p2);
		cart2 = settings.getBoolean(uid + PREFS_PUZ_2, false);

		if (!cart2) {
			//cart not found - setting up the imageview to display the question
			imm2.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(AGiocoDomande.this);
					poi.giochi.getTitolo();
					alertDialog.setTitle(R.string.titolodomanda);

					String mess = null;
					String r1 = null;
					String r2 = null;
					String r3 = null;

					for (Domanda domanda : listaDomande) {
						// Only the question whose numero equals "2" feeds this dialog; the answer
						// checks below filter on the same string, so the text shown and the answer
						// checked come from the same entry.
						if (domanda.getNumero().equalsIgnoreCase("2")) {
							mess = domanda.getDomanda() + "\n" + "1) " + domanda.getRisposte().get(0) + "\n"+ "2) " +  domanda.getRisposte().get(1) + "\n" + "3) " + domanda.getRisposte().get(2);
							r1 = "1";
							r2 = "2";
							r3 = "3";
						}
					}
					alertDialog.setMessage(mess);

					// As for piece one, labels "1", "2" and "3" accept corretta 0, 1 and 2
					// respectively.
					alertDialog.setPositiveButton(r1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//controllo che la risposta sia "corretta" = 0
							boolean giusto = false;

							for (Domanda domanda : listaDomande) {
								if(domanda.getNumero().equalsIgnoreCase("2")){
									if (domanda.getCorretta() == 0)
										giusto = true;
								}
							}
							if (giusto) {
								// Only this piece's key is written; the other eight flags keep
								// their stored values.
								editor.putBoolean(uid + PREFS_PUZ_2, true);
								editor.commit();
								finish();
								// getIntent() still holds codicePoi, so the reloaded screen shows
								// the same POI with piece two now unlocked.
								startActivity(getIntent());
								// The toast uses the application context, so it does not depend on
								// the activity that was just finished.
								Toast.makeText(getApplicationContext(), R.string.giusto,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), R.string.sbagliato,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

					alertDialog.setNeutralButton(r2, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//controllo che la risposta sia "corretta" = 1
							boolean giusto = false;

							for (Domanda domanda : listaDomande) {
								if(domanda.getNumero().equalsIgnoreCase("2")){
									if (domanda.getCorretta() == 1)
										giusto = true;
								}
							}
							if (giusto) {
								editor.putBoolean(uid + PREFS_PUZ_2, true);
								editor.commit();
								finish();
								startActivity(getIntent());
								Toast.makeText(getApplicationContext(), R.string.giusto,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), R.string.sbagliato,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

					alertDialog.setNegativeButton(r3, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//controllo che la risposta sia "corretta" = 2
							boolean giusto = false;

							for (Domanda domanda : listaDomande) {
								if(domanda.getNumero().equalsIgnoreCase("2")){
									if (domanda.getCorretta() == 2)
										giusto = true;
								}
							}

							if (giusto) {
								editor.putBoolean(uid + PREFS_PUZ_2, true);
								editor.commit();
								finish();
								startActivity(getIntent());
								Toast.makeText(getApplicationContext(), R.string.giusto,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), R.string.sbagliato,
										Toast.LENGTH_SHORT).show();
							}
						}
					});



					// Shown before the getButton calls, which would otherwise not find the
					// buttons.
					AlertDialog alert2 = alertDialog.create();
					alert2.show();

					Button nbutton = alert2.getButton(DialogInterface.BUTTON_NEGATIVE);
					nbutton.setBackgroundColor(getResources()
							.getColor(R.color.PulsanteTre));

					Button neubutton = alert2.getButton(DialogInterface.BUTTON_NEUTRAL);
					neubutton.setBackgroundColor(getResources()
							.getColor(R.color.PulsanteDue));

					Button pbutton = alert2.getButton(DialogInterface.BUTTON_POSITIVE);
					pbutton.setBackgroundColor(getResources()
							.getColor(R.color.PulsanteUno));


				}
			});
		}else{
			//cart found - setting up the imageview to display the piece of puzzle
			imm2.setImageResource(R.drawable.sp02ok);
			imm2.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Toast.makeText(getApplicationContext(), R.string.giasbloccato,
							Toast.LENGTH_SHORT).show();
				}
			});

		}

		// Piece three: question number "3", key uid + "puz3", unlocked image sp03ok.
		ImageView imm3 = (ImageView) findViewById(R.id.p3);
		cart3 = settings.getBoolean(uid + PREFS_PUZ_3, false);

		if (!cart3) {
			//cart not found - setting up the imageview to display the question
			imm3.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(AGiocoDomande.this);
					poi.giochi.getTitolo();
					alertDialog.setTitle(R.string.titolodomanda);

					String mess = null;
					String r1 = null;
					String r2 = null;
					String r3 = null;

					for (Domanda domanda : listaDomande) {
						// If several questions are numbered "3", the last one's text and answers
						// are displayed.
						if (domanda.getNumero().equalsIgnoreCase("3")) {
							mess = domanda.getDomanda() + "\n" + "1) " + domanda.getRisposte().get(0) + "\n"+ "2) " +  domanda.getRisposte().get(1) + "\n" + "3) " + domanda.getRisposte().get(2);
							r1 = "1";
							r2 = "2";
							r3 = "3";
						}
					}
					alertDialog.setMessage(mess);

					alertDialog.setPositiveButton(r1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//controllo che la risposta sia "corretta" = 0
							boolean giusto = false;

							for (Domanda domanda : listaDomande) {
								if(domanda.getNumero().equalsIgnoreCase("3")){
									if (domanda.getCorretta() == 0)
										giusto = true;
								}
							}
							if (giusto) {
								// A correct answer here sets uid + "puz3" and then reloads the
								// screen like the other pieces.
								editor.putBoolean(uid + PREFS_PUZ_3, true);
								editor.commit();
								finish();
								startActivity(getIntent());
								Toast.makeText(getApplicationContext(), R.string.giusto,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), R.string.sbagliato,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

					alertDialog.setNeutralButton(r2, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//controllo che la risposta sia "corretta" = 1
							boolean giusto = false;

							for (Domanda domanda : listaDomande) {
								if(domanda.getNumero().equalsIgnoreCase("3")){
									if (domanda.getCorretta() == 1)
										giusto = true;
								}
							}
							if (giusto) {
								editor.putBoolean(uid + PREFS_PUZ_3, true);
								editor.commit();
								finish();
								startActivity(getIntent());
								Toast.makeText(getApplicationContext(), R.string.giusto,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), R.string.sbagliato,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

					alertDialog.setNegativeButton(r3, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//controllo che la risposta sia "corretta" = 2
							boolean giusto = false;

							for (Domanda domanda : listaDomande) {
								if(domanda.getNumero().equalsIgnoreCase("3")){
									if (domanda.getCorretta() == 2)
										giusto = true;
								}
							}
							if (giusto) {
								editor.putBoolean(uid + PREFS_PUZ_3, true);
								editor.commit();
								finish();
								startActivity(getIntent());
								Toast.makeText(getApplicationContext(), R.string.giusto,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), R.string.sbagliato,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

					// Created and shown first, then coloured, for the same reason as the earlier
					// dialogs.
					AlertDialog alert3 = alertDialog.create();
					alert3.show();

					Button nbutton = alert3.getButton(DialogInterface.BUTTON_NEGATIVE);
					nbutton.setBackgroundColor(getResources()
							.getColor(R.color.PulsanteTre));

					Button neubutton = alert3.getButton(DialogInterface.BUTTON_NEUTRAL);
					neubutton.setBackgroundColor(getResources()
							.getColor(R.color.PulsanteDue));

					Button pbutton = alert3.getButton(DialogInterface.BUTTON_POSITIVE);
					pbutton.setBackgroundColor(getResources()
							.getColor(R.color.PulsanteUno));
				}
			});
		}else{
			//cart found - setting up the imageview to display the piece of puzzle
			imm3.setImageResource(R.drawable.sp03ok);
			imm3.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Toast.makeText(getApplicationContext(), R.string.giasbloccato,
							Toast.LENGTH_SHORT).show();
				}
			});

		}

		// Piece four: question number "4", key uid + "puz4", unlocked image sp04ok.
		ImageView imm4 = (ImageView) findViewById(R.id.p4);
		cart4 = settings.getBoolean(uid + PREFS_PUZ_4, false);

		if (!cart4) {
			//cart not found - setting up the imageview to display the question
			imm4.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(AGiocoDomande.this);
					poi.giochi.getTitolo();
					alertDialog.setTitle(R.string.titolodomanda);

					String mess = null;
					String r1 = null;
					String r2 = null;
					String r3 = null;

					for (Domanda domanda : listaDomande) {
						// Question "4" must provide at least three answers, since indexes 0 to 2
						// are read unconditionally.
						if (domanda.getNumero().equalsIgnoreCase("4")) {
							mess = domanda.getDomanda() + "\n" + "1) " + domanda.getRisposte().get(0) + "\n"+ "2) " +  domanda.getRisposte().get(1) + "\n" + "3) " + domanda.getRisposte().get(2);
							r1 = "1";
							r2 = "2";
							r3 = "3";
						}
					}
					alertDialog.setMessage(mess);

					alertDialog.setPositiveButton(r1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//controllo che la risposta sia "corretta" = 0
							boolean giusto = false;

							for (Domanda domanda : listaDomande) {
								if(domanda.getNumero().equalsIgnoreCase("4")){
									if (domanda.getCorretta() == 0)
										giusto = true;
								}
							}
							if (giusto) {
								// Marks piece four unlocked; the cart4 field itself is only
								// refreshed by the restart that follows.
								editor.putBoolean(uid + PREFS_PUZ_4, true);
								editor.commit();
								finish();
								startActivity(getIntent());
								Toast.makeText(getApplicationContext(), R.string.giusto,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), R.string.sbagliato,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

					alertDialog.setNeutralButton(r2, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//controllo che la risposta sia "corretta" = 1
							boolean giusto = false;

							for (Domanda domanda : listaDomande) {
								if(domanda.getNumero().equalsIgnoreCase("4")){
									if (domanda.getCorretta() == 1)
										giusto = true;
								}
							}
							if (giusto) {
								editor.putBoolean(uid + PREFS_PUZ_4, true);
								editor.commit();
								finish();
								startActivity(getIntent());
								Toast.makeText(getApplicationContext(), R.string.giusto,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), R.string.sbagliato,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

					alertDialog.setNegativeButton(r3, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//controllo che la risposta sia "corretta" = 2
							boolean giusto = false;

							for (Domanda domanda : listaDomande) {
								if(domanda.getNumero().equalsIgnoreCase("4")){
									if (domanda.getCorretta() == 2)
										giusto = true;
								}
							}
							if (giusto) {
								editor.putBoolean(uid + PREFS_PUZ_4, true);
								editor.commit();
								finish();
								startActivity(getIntent());
								Toast.makeText(getApplicationContext(), R.string.giusto,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), R.string.sbagliato,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

					// Shown before colouring the buttons so getButton can return them.
					AlertDialog alert4 = alertDialog.create();
					alert4.show();

					Button nbutton = alert4.getButton(DialogInterface.BUTTON_NEGATIVE);
					nbutton.setBackgroundColor(getResources()
							.getColor(R.color.PulsanteTre));

					Button neubutton = alert4.getButton(DialogInterface.BUTTON_NEUTRAL);
					neubutton.setBackgroundColor(getResources()
							.getColor(R.color.PulsanteDue));

					Button pbutton = alert4.getButton(DialogInterface.BUTTON_POSITIVE);
					pbutton.setBackgroundColor(getResources()
							.getColor(R.color.PulsanteUno));
				}
			});

		}else{
			//cart found - setting up the imageview to display the piece of puzzle
			imm4.setImageResource(R.drawable.sp04ok);
			imm4.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Toast.makeText(getApplicationContext(), R.string.giasbloccato,
							Toast.LENGTH_SHORT).show();
				}
			});

		}

		// Piece five: question number "5", key uid + "puz5", unlocked image sp05ok.
		ImageView imm5 = (ImageView) findViewById(R.id.p5);
		cart5 = settings.getBoolean(uid + PREFS_PUZ_5, false);

		if (!cart5) {
			//cart not found - setting up the imageview to display the question
			imm5.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(AGiocoDomande.this);
					poi.giochi.getTitolo();
					alertDialog.setTitle(R.string.titolodomanda);

					String mess = null;
					String r1 = null;
					String r2 = null;
					String r3 = null;

					for (Domanda domanda : listaDomande) {
						// Builds the three-line answer list for question "5" in the same format as
						// the other pieces.
						if (domanda.getNumero().equalsIgnoreCase("5")) {
							mess = domanda.getDomanda() + "\n" + "1) " + domanda.getRisposte().get(0) + "\n"+ "2) " +  domanda.getRisposte().get(1) + "\n" + "3) " + domanda.getRisposte().get(2);
							r1 = "1";
							r2 = "2";
							r3 = "3";
						}
					}
					alertDialog.setMessage(mess);

					alertDialog.setPositiveButton(r1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//controllo che la risposta sia "corretta" = 0
							boolean giusto = false;

							for (Domanda domanda : listaDomande) {
								if(domanda.getNumero().equalsIgnoreCase("5")){
									if (domanda.getCorretta() == 0)
										giusto = true;
								}
							}
							if (giusto) {
								// Stores piece five as unlocked before the activity reloads
								// itself.
								editor.putBoolean(uid + PREFS_PUZ_5, true);
								editor.commit();
								finish();
								startActivity(getIntent());
								Toast.makeText(getApplicationContext(), R.string.giusto,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), R.string.sbagliato,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

					alertDialog.setNeutralButton(r2, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//controllo che la risposta sia "corretta" = 1
							boolean giusto = false;

							for (Domanda domanda : listaDomande) {
								if(domanda.getNumero().equalsIgnoreCase("5")){
									if (domanda.getCorretta() == 1)
										giusto = true;
								}
							}
							if (giusto) {
								editor.putBoolean(uid + PREFS_PUZ_5, true);
								editor.commit();
								finish();
								startActivity(getIntent());
								Toast.makeText(getApplicationContext(), R.string.giusto,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), R.string.sbagliato,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

					alertDialog.setNegativeButton(r3, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//controllo che la risposta sia "corretta" = 2
							boolean giusto = false;

							for (Domanda domanda : listaDomande) {
								if(domanda.getNumero().equalsIgnoreCase("5")){
									if (domanda.getCorretta() == 2)
										giusto = true;
								}
							}
							if (giusto) {
								editor.putBoolean(uid + PREFS_PUZ_5, true);
								editor.commit();
								finish();
								startActivity(getIntent());
								Toast.makeText(getApplicationContext(), R.string.giusto,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), R.string.sbagliato,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

					// Show first, then colour the three buttons.
					AlertDialog alert5 = alertDialog.create();
					alert5.show();

					Button nbutton = alert5.getButton(DialogInterface.BUTTON_NEGATIVE);
					nbutton.setBackgroundColor(getResources()
							.getColor(R.color.PulsanteTre));

					Button neubutton = alert5.getButton(DialogInterface.BUTTON_NEUTRAL);
					neubutton.setBackgroundColor(getResources()
							.getColor(R.color.PulsanteDue));

					Button pbutton = alert5.getButton(DialogInterface.BUTTON_POSITIVE);
					pbutton.setBackgroundColor(getResources()
							.getColor(R.color.PulsanteUno));

				}
			});




		}else{

			//cart found - setting up the imageview to display the piece of puzzle
			imm5.setImageResource(R.drawable.sp05ok);
			imm5.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Toast.makeText(getApplicationContext(), R.string.giasbloccato,
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		// Piece six: question number "6", key uid + "puz6", unlocked image sp06ok.
		ImageView imm6 = (ImageView) findViewById(R.id.p6);
		cart6 = settings.getBoolean(uid + PREFS_PUZ_6, false);

		if (!cart6) {

			//cart not found - setting up the imageview to display the question
			imm6.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(AGiocoDomande.this);
					poi.giochi.getTitolo();
					alertDialog.setTitle(R.string.titolodomanda);

					String mess = null;
					String r1 = null;
					String r2 = null;
					String r3 = null;

					for (Domanda domanda : listaDomande) {
						// Only numero "6" is used here, compared without regard to letter case.
						if (domanda.getNumero().equalsIgnoreCase("6")) {
							mess = domanda.getDomanda() + "\n" + "1) " + domanda.getRisposte().get(0) + "\n"+ "2) " +  domanda.getRisposte().get(1) + "\n" + "3) " + domanda.getRisposte().get(2);
							r1 = "1";
							r2 = "2";
							r3 = "3";
						}
					}
					alertDialog.setMessage(mess);

					alertDialog.setPositiveButton(r1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//controllo che la risposta sia "corretta" = 0
							boolean giusto = false;

							for (Domanda domanda : listaDomande) {
								if(domanda.getNumero().equalsIgnoreCase("6")){
									if (domanda.getCorretta() == 0)
										giusto = true;
								}
							}
							if (giusto) {
								// Persists piece six; the restart then shows sp06ok in place of
								// the question.
								editor.putBoolean(uid + PREFS_PUZ_6, true);
								editor.commit();
								finish();
								startActivity(getIntent());
								Toast.makeText(getApplicationContext(), R.string.giusto,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), R.string.sbagliato,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

					alertDialog.setNeutralButton(r2, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//controllo che la risposta sia "corretta" = 1
							boolean giusto = false;

							for (Domanda domanda : listaDomande) {
								if(domanda.getNumero().equalsIgnoreCase("6")){
									if (domanda.getCorretta() == 1)
										giusto = true;
								}
							}
							if (giusto) {
								editor.putBoolean(uid + PREFS_PUZ_6, true);
								editor.commit();
								finish();
								startActivity(getIntent());
								Toast.makeText(getApplicationContext(), R.string.giusto,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), R.string.sbagliato,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

					alertDialog.setNegativeButton(r3, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//controllo che la risposta sia "corretta" = 2
							boolean giusto = false;

							for (Domanda domanda : listaDomande) {
								if(domanda.getNumero().equalsIgnoreCase("6")){
									if (domanda.getCorretta() == 2)
										giusto = true;
								}
							}
							if (giusto) {
								editor.putBoolean(uid + PREFS_PUZ_6, true);
								editor.commit();
								finish();
								startActivity(getIntent());
								Toast.makeText(getApplicationContext(), R.string.giusto,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), R.string.sbagliato,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

					// The buttons exist only after show, hence this order.
					AlertDialog alert6 = alertDialog.create();
					alert6.show();

					Button nbutton = alert6.getButton(DialogInterface.BUTTON_NEGATIVE);
					nbutton.setBackgroundColor(getResources()
							.getColor(R.color.PulsanteTre));

					Button neubutton = alert6.getButton(DialogInterface.BUTTON_NEUTRAL);
					neubutton.setBackgroundColor(getResources()
							.getColor(R.color.PulsanteDue));

					Button pbutton = alert6.getButton(DialogInterface.BUTTON_POSITIVE);
					pbutton.setBackgroundColor(getResources()
							.getColor(R.color.PulsanteUno));
				}
			});

		}else{

			//cart found - setting up the imageview to display the piece of puzzle
			imm6.setImageResource(R.drawable.sp06ok);
			imm6.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Toast.makeText(getApplicationContext(), R.string.giasbloccato,
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		// Piece seven: question number "7", key uid + "puz7", unlocked image sp07ok.
		ImageView imm7 = (ImageView) findViewById(R.id.p7);
		cart7 = settings.getBoolean(uid + PREFS_PUZ_7, false);

		if (!cart7) {

			//cart not found - setting up the imageview to display the question
			imm7.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(AGiocoDomande.this);
					poi.giochi.getTitolo();
					alertDialog.setTitle(R.string.titolodomanda);

					String mess = null;
					String r1 = null;
					String r2 = null;
					String r3 = null;

					for (Domanda domanda : listaDomande) {
						// Question "7" supplies the message text; with no match the dialog gets a
						// null message and null labels.
						if (domanda.getNumero().equalsIgnoreCase("7")) {
							mess = domanda.getDomanda() + "\n" + "1) " + domanda.getRisposte().get(0) + "\n"+ "2) " +  domanda.getRisposte().get(1) + "\n" + "3) " + domanda.getRisposte().get(2);
							r1 = "1";
							r2 = "2";
							r3 = "3";
						}
					}
					alertDialog.setMessage(mess);

					alertDialog.setPositiveButton(r1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//controllo che la risposta sia "corretta" = 0
							boolean giusto = false;

							for (Domanda domanda : listaDomande) {
								if(domanda.getNumero().equalsIgnoreCase("7")){
									if (domanda.getCorretta() == 0)
										giusto = true;
								}
							}
							if (giusto) {
								// Writes uid + "puz7" and reloads, as for the other pieces.
								editor.putBoolean(uid + PREFS_PUZ_7, true);
								editor.commit();
								finish();
								startActivity(getIntent());
								Toast.makeText(getApplicationContext(), R.string.giusto,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), R.string.sbagliato,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

					alertDialog.setNeutralButton(r2, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//controllo che la risposta sia "corretta" = 1
							boolean giusto = false;

							for (Domanda domanda : listaDomande) {
								if(domanda.getNumero().equalsIgnoreCase("7")){
									if (domanda.getCorretta() == 1)
										giusto = true;
								}
							}
							if (giusto) {
								editor.putBoolean(uid + PREFS_PUZ_7, true);
								editor.commit();
								finish();
								startActivity(getIntent());
								Toast.makeText(getApplicationContext(), R.string.giusto,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), R.string.sbagliato,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

					alertDialog.setNegativeButton(r3, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//controllo che la risposta sia "corretta" = 2
							boolean giusto = false;

							for (Domanda domanda : listaDomande) {
								if(domanda.getNumero().equalsIgnoreCase("7")){
									if (domanda.getCorretta() == 2)
										giusto = true;
								}
							}
							if (giusto) {
								editor.putBoolean(uid + PREFS_PUZ_7, true);
								editor.commit();
								finish();
								startActivity(getIntent());
								Toast.makeText(getApplicationContext(), R.string.giusto,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), R.string.sbagliato,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

					// Shown before recolouring, as in the other question dialogs.
					AlertDialog alert7 = alertDialog.create();
					alert7.show();

					Button nbutton = alert7.getButton(DialogInterface.BUTTON_NEGATIVE);
					nbutton.setBackgroundColor(getResources()
							.getColor(R.color.PulsanteTre));

					Button neubutton = alert7.getButton(DialogInterface.BUTTON_NEUTRAL);
					neubutton.setBackgroundColor(getResources()
							.getColor(R.color.PulsanteDue));

					Button pbutton = alert7.getButton(DialogInterface.BUTTON_POSITIVE);
					pbutton.setBackgroundColor(getResources()
							.getColor(R.color.PulsanteUno));
				}
			});

		}else{

			//cart found - setting up the imageview to display the piece of puzzle
			imm7.setImageResource(R.drawable.sp07ok);
			imm7.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Toast.makeText(getApplicationContext(), R.string.giasbloccato,
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		// Piece eight: question number "8", key uid + "puz8", unlocked image sp08ok.
		ImageView imm8 = (ImageView) findViewById(R.id.p8);
		cart8 = settings.getBoolean(uid + PREFS_PUZ_8, false);

		if (!cart8) {
			//cart not found - setting up the imageview to display the question
			imm8.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(AGiocoDomande.this);
					poi.giochi.getTitolo();
					alertDialog.setTitle(R.string.titolodomanda);

					String mess = null;
					String r1 = null;
					String r2 = null;
					String r3 = null;

					for (Domanda domanda : listaDomande) {
						// Text for question "8", formatted as the question followed by three
						// numbered answers.
						if (domanda.getNumero().equalsIgnoreCase("8")) {
							mess = domanda.getDomanda() + "\n" + "1) " + domanda.getRisposte().get(0) + "\n"+ "2) " +  domanda.getRisposte().get(1) + "\n" + "3) " + domanda.getRisposte().get(2);
							r1 = "1";
							r2 = "2";
							r3 = "3";
						}
					}
					alertDialog.setMessage(mess);

					alertDialog.setPositiveButton(r1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//controllo che la risposta sia "corretta" = 0
							boolean giusto = false;

							for (Domanda domanda : listaDomande) {
								if(domanda.getNumero().equalsIgnoreCase("8")){
									if (domanda.getCorretta() == 0)
										giusto = true;
								}
							}
							if (giusto) {
								// Piece eight's flag is committed before the activity restarts.
								editor.putBoolean(uid + PREFS_PUZ_8, true);
								editor.commit();
								finish();
								startActivity(getIntent());
								Toast.makeText(getApplicationContext(), R.string.giusto,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), R.string.sbagliato,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

					alertDialog.setNeutralButton(r2, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//controllo che la risposta sia "corretta" = 1
							boolean giusto = false;

							for (Domanda domanda : listaDomande) {
								if(domanda.getNumero().equalsIgnoreCase("8")){
									if (domanda.getCorretta() == 1)
										giusto = true;
								}
							}
							if (giusto) {
								editor.putBoolean(uid + PREFS_PUZ_8, true);
								editor.commit();
								finish();
								startActivity(getIntent());
								Toast.makeText(getApplicationContext(), R.string.giusto,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), R.string.sbagliato,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

					alertDialog.setNegativeButton(r3, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//controllo che la risposta sia "corretta" = 2
							boolean giusto = false;

							for (Domanda domanda : listaDomande) {
								if(domanda.getNumero().equalsIgnoreCase("8")){
									if (domanda.getCorretta() == 2)
										giusto = true;
								}
							}
							if (giusto) {
								editor.putBoolean(uid + PREFS_PUZ_8, true);
								editor.commit();
								finish();
								startActivity(getIntent());
								Toast.makeText(getApplicationContext(), R.string.giusto,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), R.string.sbagliato,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

					// Displayed first so the three buttons can be fetched and coloured.
					AlertDialog alert8 = alertDialog.create();
					alert8.show();

					Button nbutton = alert8.getButton(DialogInterface.BUTTON_NEGATIVE);
					nbutton.setBackgroundColor(getResources()
							.getColor(R.color.PulsanteTre));

					Button neubutton = alert8.getButton(DialogInterface.BUTTON_NEUTRAL);
					neubutton.setBackgroundColor(getResources()
							.getColor(R.color.PulsanteDue));

					Button pbutton = alert8.getButton(DialogInterface.BUTTON_POSITIVE);
					pbutton.setBackgroundColor(getResources()
							.getColor(R.color.PulsanteUno));
				}
			});
		} else {

			//cart found - setting up the imageview to display the piece of puzzle
			imm8.setImageResource(R.drawable.sp08ok);
			imm8.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Toast.makeText(getApplicationContext(), R.string.giasbloccato,
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		// Piece nine: question number "9", key uid + "puz9", unlocked image sp09ok.
		ImageView imm9 = (ImageView) findViewById(R.id.p9);
		cart9 = settings.getBoolean(uid + PREFS_PUZ_9, false);

		if (!cart9) {
			//cart not found - setting up the imageview to display the question
			imm9.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Unlike the other eight pieces, this dialog is built on a
					// ContextThemeWrapper, so R.style.AlertDialogCustom applies to piece nine's
					// question only.
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(AGiocoDomande.this, R.style.AlertDialogCustom));
					poi.giochi.getTitolo();
					alertDialog.setTitle(R.string.titolodomanda);

					String mess = null;
					String r1 = null;
					String r2 = null;
					String r3 = null;

					for (Domanda domanda : listaDomande) {
						// Question "9" text, built the same way as the others.
						if (domanda.getNumero().equalsIgnoreCase("9")) {
							mess = domanda.getDomanda() + "\n" + "1) " + domanda.getRisposte().get(0) + "\n"+ "2) " +  domanda.getRisposte().get(1) + "\n" + "3) " + domanda.getRisposte().get(2);
							r1 = "1";
							r2 = "2";
							r3 = "3";
						}
					}
					alertDialog.setMessage(mess);

					alertDialog.setPositiveButton(r1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//controllo che la risposta sia "corretta" = 0
							boolean giusto = false;

							for (Domanda domanda : listaDomande) {
								if(domanda.getNumero().equalsIgnoreCase("9")){
									if (domanda.getCorretta() == 0)
										giusto = true;
								}
							}
							if (giusto) {
								// Unlocking piece nine after the other eight makes the next
								// onCreate take the completion branch below.
								editor.putBoolean(uid + PREFS_PUZ_9, true);
								editor.commit();
								finish();
								startActivity(getIntent());
								Toast.makeText(getApplicationContext(), R.string.giusto,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), R.string.sbagliato,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

					alertDialog.setNeutralButton(r2, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//controllo che la risposta sia "corretta" = 1
							boolean giusto = false;

							for (Domanda domanda : listaDomande) {
								if(domanda.getNumero().equalsIgnoreCase("9")){
									if (domanda.getCorretta() == 1)
										giusto = true;
								}
							}
							if (giusto) {
								editor.putBoolean(uid + PREFS_PUZ_9, true);
								editor.commit();
								finish();
								startActivity(getIntent());
								Toast.makeText(getApplicationContext(), R.string.giusto,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), R.string.sbagliato,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

					alertDialog.setNegativeButton(r3, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//controllo che la risposta sia "corretta" = 2
							boolean giusto = false;

							for (Domanda domanda : listaDomande) {
								if(domanda.getNumero().equalsIgnoreCase("9")){
									if (domanda.getCorretta() == 2)
										giusto = true;
								}
							}
							if (giusto) {
								editor.putBoolean(uid + PREFS_PUZ_9, true);
								editor.commit();
								finish();
								startActivity(getIntent());
								Toast.makeText(getApplicationContext(), R.string.giusto,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), R.string.sbagliato,
										Toast.LENGTH_SHORT).show();
							}
						}
					});

					// Show before fetching the buttons to colour them.
					AlertDialog alert9 = alertDialog.create();
					alert9.show();

					Button nbutton = alert9.getButton(DialogInterface.BUTTON_NEGATIVE);
					nbutton.setBackgroundColor(getResources()
							.getColor(R.color.PulsanteTre));

					Button neubutton = alert9.getButton(DialogInterface.BUTTON_NEUTRAL);
					neubutton.setBackgroundColor(getResources()
							.getColor(R.color.PulsanteDue));

					Button pbutton = alert9.getButton(DialogInterface.BUTTON_POSITIVE);
					pbutton.setBackgroundColor(getResources()
							.getColor(R.color.PulsanteUno));
				}
			});

		}else{
			//cart found - setting up the imageview to display the piece of puzzle
			imm9.setImageResource(R.drawable.sp09ok);
			imm9.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// This piece's "already unlocked" toast stays up longer than the others, using
					// LENGTH_LONG instead of LENGTH_SHORT.
					Toast.makeText(getApplicationContext(), R.string.giasbloccato,
							Toast.LENGTH_LONG).show();
				}
			});

		}

		// controllo se l'utente ha disabilitato la visualizzazione del pop-up d'istruzioni
		mostraTutorial = settings.getBoolean(TUTORIAL, true);

		// se tutte le cart sono false (primo accesso)
		if(!cart1 && !cart2 && !cart3 && !cart4 && !cart5 && !cart6 && !cart7 && !cart8 && !cart9 && mostraTutorial){

			// The instructions dialog appears only when no piece is unlocked and TUTORIAL is still
			// true; once any piece is answered correctly it no longer shows, whatever the setting.
			AlertDialog.Builder alertDialogStart = new AlertDialog.Builder(AGiocoDomande.this);
			String tit = poi.giochi.getTitolo();
			alertDialogStart.setTitle(tit);
			alertDialogStart.setMessage(R.string.messaggioIniziale);


			// Dismisses without saving anything, so the instructions return on the next visit with
			// no piece unlocked.
			alertDialogStart.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// non fa niente, si limita a chiudere la dialog

				}
			});

			// "Don't show" writes TUTORIAL as false without the uid prefix, switching the
			// instructions off for every POI; the reset below does not restore it.
			alertDialogStart.setNegativeButton(getString(R.string.nonmostrare),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					//disattiva la visualizzazione della dialog iniziale
					editor.putBoolean(TUTORIAL, false);
					editor.commit();
				}
			});

			alertDialogStart.create().show();
		}

		//display del nome del luogo del gioco domande
		TextView nome = (TextView) findViewById(R.id.nome);
		// The place name comes from the POI loaded in onCreate.
		nome.setText(poi.nome);


		// The victory image opens the puzzle only when all nine flags are true; otherwise it shows
		// the hint toast.
		ImageView vittoria = (ImageView) findViewById(R.id.p10);

		// listener per sbloccare il puzzle solo se tutti i punti del puzzle sono stati sbloccati
		vittoria.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// These flags hold the values read when this instance was created, which is
				// correct because every unlock restarts the activity.
				if (cart1 && cart2 && cart3 && cart4 && cart5 && cart6	&& cart7 && cart8 && cart9) {
					Intent i = new Intent(AGiocoDomande.this, Puzzle.class);
					// Puzzle receives the POI's own uid under "POIPUZZLE", taken from the loaded
					// POI object rather than from the intent extra.
					i.putExtra("POIPUZZLE", poi.uid);
					startActivity(i);
				}else{
					Toast.makeText(getApplicationContext(), R.string.sbloccagioco,Toast.LENGTH_LONG).show();
				}
			}
		});


		// listener per la pressione sull'icona home che chiude l'activity
		ImageView close = (ImageView) findViewById(R.id.home);
		
		// The home image just finishes this activity, returning to whatever started it.
		close.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				finish();


			}
		});

		// listener per la pressione sull'icona del puzzle
		ImageView puzzle = (ImageView) findViewById(R.id.puzzle);
		
		// On completion the puzzle icon switches to its active image on every visit, while the
		// sound and dialog inside run only once per POI.
		if (cart1 && cart2 && cart3 && cart4 && cart5 && cart6	&& cart7 && cart8 && cart9) {
			puzzle.setImageResource(R.drawable.puzzlebutton);
			// sblocpuzvisto was read at the start of onCreate, so this branch runs on the first
			// load after the ninth piece is unlocked, which is the restart triggered by that
			// answer.
			if(!sblocpuzvisto){
				// The sound plays without a user action; the player is released by its completion
				// listener.
				MediaPlayer trumpet = MediaPlayer.create(this, R.raw.trumpet);
				trumpet.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						// Releasing on completion frees the player once the clip ends, since no
						// field keeps a reference to it.
						mp.release();
					}
				});
				trumpet.start();

				// Committed right away so a later restart or reopening of this POI skips the
				// fanfare.
				editor.putBoolean(uid + SBLOC_PUZ_VISTO, true);
				editor.commit();

				//creo un popup che mostra l'avvenuto sblocco del puzzle
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(AGiocoDomande.this);
				alertDialog.setTitle(R.string.puzzlefinetit);

				alertDialog.setMessage(R.string.puzzlefine);

				alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// la dialog si chiude da sola
					}
				});
				// Builder.show creates and shows the dialog in one call; its single OK button only
				// closes it.
				alertDialog.show();

			}

		}

		// Same behaviour as the victory image: it opens Puzzle only when all nine pieces are
		// unlocked.
		puzzle.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (cart1 && cart2 && cart3 && cart4 && cart5 && cart6	&& cart7 && cart8 && cart9) {
					Intent i = new Intent(AGiocoDomande.this, Puzzle.class);
					i.putExtra("POIPUZZLE", poi.uid);
					startActivity(i);
				}else{
					Toast.makeText(getApplicationContext(), R.string.sbloccagioco,Toast.LENGTH_LONG).show();
				}
			}
		});



		// bottone per azzerare le domande sbloccate, visibile solo a gioco completato
		ImageView reset = (ImageView) findViewById(R.id.imggioco);
		// The reset listener is attached only on a completed game; otherwise the image is hidden.
		if (cart1 && cart2 && cart3 && cart4 && cart5 && cart6	&& cart7 && cart8 && cart9) {
			reset.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(AGiocoDomande.this);
					String tit = poi.giochi.getTitolo();
					alertDialog.setTitle(tit);
					alertDialog.setMessage(R.string.cancellaTutto);

					alertDialog.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
						// Clears the nine piece flags and the fanfare flag for this uid only, then
						// restarts so the grid shows every question again; TUTORIAL is left as it
						// was.
						public void onClick(DialogInterface dialog, int id) {
							//pulisco le preferenze del poi
							editor.putBoolean(uid + PREFS_PUZ_1, false);
							editor.putBoolean(uid + PREFS_PUZ_2, false);
							editor.putBoolean(uid + PREFS_PUZ_3, false);
							editor.putBoolean(uid + PREFS_PUZ_4, false);
							editor.putBoolean(uid + PREFS_PUZ_5, false);
							editor.putBoolean(uid + PREFS_PUZ_6, false);
							editor.putBoolean(uid + PREFS_PUZ_7, false);
							editor.putBoolean(uid + PREFS_PUZ_8, false);
							editor.putBoolean(uid + PREFS_PUZ_9, false);
							// Resetting this flag lets the sound and completion dialog play again
							// after the next full completion.
							editor.putBoolean(uid + SBLOC_PUZ_VISTO, false);
							// A single commit writes all ten cleared keys together before the
							// restart reads them.
							editor.commit();

							//esco dall'activity
							finish();
							//ricarico l'activity
							startActivity(getIntent());

						}
					});

					// The "ko" button only closes the dialog, leaving progress untouched.
					alertDialog.setNegativeButton(R.string.ko, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// niente, esco
						}
					});

					AlertDialog alert10 = alertDialog.create();
					alert10.show();




				}
			});


		} else {
			// GONE also removes the image from layout, not just from view.
			reset.setVisibility(View.GONE);
		}
	}

	/**
	 * Called only for configuration changes the manifest declares this activity handles itself;
	 * for other changes the activity is recreated and onCreate sets the language instead.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The superclass call comes first; LanguageTools.setLanguage then runs again after the
		// configuration change.
		super.onConfigurationChanged(newConfig);
		
		//set the default language
		LanguageTools.setLanguage(getApplicationContext());
	}


}
