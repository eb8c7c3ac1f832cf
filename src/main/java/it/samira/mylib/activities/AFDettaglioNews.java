/*
 * Shows one news item full-screen. The uid from the "news" extra is passed to the detail fragment
 * declared in the layout, and doSito reuses it to open the item's web link. If the activity starts
 * with no extras, it closes at once.
 */
package it.samira.mylib.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import it.samira.mylib.R;
import it.samira.mylib.bean.Evento;
import it.samira.mylib.fragments.FrNewsDetail;
import it.samira.mylib.protocol.SamiraDataSource;
import it.samira.mylib.util.LanguageTools;
import it.samira.mylib.util.SLog;

public class AFDettaglioNews extends FragmentActivity {
	/**
	 * uid of the item on screen, kept so doSito can fetch the same item's detail; it is 0 when the
	 * "news" key is missing.
	 */
	int uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LanguageTools.setLanguage( this.getApplicationContext() );

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dettaglio_news_fragment);

		Bundle extras = this.getIntent().getExtras();

		if (extras == null) {
			this.finish();
		} else {
			this.uid = extras.getInt("news", 0);
			
			// The fragment is declared in the inflated layout, so it can only be found after
			// setContentView has run.
			FrNewsDetail fragment = (FrNewsDetail) this.getSupportFragmentManager().findFragmentById(R.id.fragment_detailpane_news);
			fragment.showNewsDetail(this.uid);
		}
	}

	public void doClose(View v) {
		finish();
	}

	public void doSito(View v) {
		Evento news = SamiraDataSource.getEventoDetail(uid, this);
		String url = news.url;
		
		if (url.contains("|")){
			int num = url.indexOf("|");
			url = url.substring(0, num);
			SLog.w(url);

		} 
		
		if (!(url.startsWith("http://") || url.startsWith("https://")))
			url = "http://" + url;

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}
}
