/*
 * Stores the user's settings in the private preferences file "MyPrefsFile". Three on/off switches
 * write booleans under "audio", "stat" and "poi". A spinner writes the chosen language under
 * "lingua" and offers only the languages that Profile enables. Each change is written with commit,
 * and the language is then reapplied through LanguageTools.
 */
package it.samira.mylib.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;

import it.samira.mylib.R;
import it.samira.mylib.control.Profile;
import it.samira.mylib.util.LanguageTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Impostazioni: audio, statistiche, avvisi dei POI vicini e lingua, in "MyPrefsFile".
 * La lingua vale dalla schermata successiva (LanguageTools.setLanguage).
 */
public class APrefs extends Activity
{
	/** file e chiave della scelta lista/preferiti di AFPOIList */
	public static final String SHOW_PREFER = "SHOW_PREFER";
	/** ultimo elemento aperto nelle liste (chiavi in "MyPrefsFile") */
	public static final String PREFS_POIVISITED = "POIVISITED";
	public static final String PREFS_POI2VISITED = "POI2VISITED";
	public static final String PREFS_NEWSVISITED = "NEWSVISITED";
	public static final String PREFS_ITINERARIVISITED = "ITINERARIVISITED";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs before Profile.getInglese and getSloveno are read below.
		Profile.fastInit(this);
		LanguageTools.setLanguage(getApplicationContext());
		// Must come before setContentView, since Android refuses window features once content has
		// been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.prefs);
		Tabbar.menu(this, "prefs");

		final SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		bindSwitch(settings, R.id.sw_pref_audio, "audio");
		bindSwitch(settings, R.id.sw_pref_stat, "stat");
		bindSwitch(settings, R.id.sw_pref_poi, "poi");

		// lingue offerte: il valore salvato è il nome letto da LanguageTools e SamiraDataSource
		final List<String> lingue = new ArrayList<String>();
		// Parallel to lingue: index i holds the label shown for the value stored at index i, so
		// both lists must grow in the same order.
		List<String> etichette = new ArrayList<String>();
		lingue.add("italiano");
		etichette.add(getString(R.string.ita));
		// A language is offered only when its Profile flag is "si", in any letter case; italiano
		// is always index 0.
		if (Profile.getInglese().equalsIgnoreCase("si"))
		{
			lingue.add("english");
			etichette.add(getString(R.string.eng));
		}
		if (Profile.getSloveno().equalsIgnoreCase("si"))
		{
			lingue.add("sloveno");
			etichette.add(getString(R.string.slo));
		}
		Spinner spinner = (Spinner) findViewById(R.id.spinner_lingua);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, etichette);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// lingua attuale: quella applicata da LanguageTools
		String attuale = Locale.getDefault().getLanguage();
		// Matches each stored name against the current locale code by prefix, so "en" selects
		// "english" at index 1. With no match the spinner stays on index 0, and with several
		// matches the last one wins.
		for (int i = 0; i < lingue.size(); i++)
			if (lingue.get(i).startsWith(attuale))
				spinner.setSelection(i);
		// Before "lingua" exists, the first callback for this position is ignored, so the locale
		// default is not saved as a choice. After any language has been picked, reselecting this
		// position is saved too.
		final int mostrata = spinner.getSelectedItemPosition();
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// la lingua mostrata all'apertura non è una scelta dell'utente
				if (position == mostrata && !settings.contains("lingua"))
					return;
				// commit writes synchronously, so the setLanguage call right after already sees
				// the new value.
				settings.edit().putString("lingua", lingue.get(position)).commit();
				LanguageTools.setLanguage(getApplicationContext());
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
	}

	/**
	 * Shows the stored flag, or true when the key is missing, and writes every toggle back under
	 * the same key with commit.
	 */
	private void bindSwitch(final SharedPreferences settings, int id, final String key)
	{
		CompoundButton sw = (CompoundButton) findViewById(id);
		sw.setChecked(settings.getBoolean(key, true));
		sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				settings.edit().putBoolean(key, isChecked).commit();
			}
		});
	}
}
