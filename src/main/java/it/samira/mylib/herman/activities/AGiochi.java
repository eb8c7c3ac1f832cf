package it.samira.mylib.herman.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import it.samira.mylib.activities.AListaMuseiGioco;
import it.samira.mylib.herman.R;
import it.samira.mylib.util.LanguageTools;

/**
 * Menu dei giochi, aperto dal pulsante imggioco della home: il puzzle delle carte, le cartoline e
 * il gioco a domande dei musei.
 */
public class AGiochi extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LanguageTools.setLanguage(getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.giochi);

		findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		apri(R.id.gioco1, AGiocoPuzzle.class);
		apri(R.id.gioco2, AGiocoCartolina.class);
		apri(R.id.poi, AListaMuseiGioco.class);
	}

	/** Il pulsante id apre il gioco dst. */
	private void apri(int id, final Class<?> dst) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(AGiochi.this, dst));
			}
		});
	}
}
