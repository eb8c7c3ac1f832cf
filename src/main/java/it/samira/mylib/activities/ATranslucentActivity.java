package it.samira.mylib.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import java.util.ArrayList;

import it.samira.mylib.bean.POI;
import it.samira.mylib.control.Profile;
import it.samira.mylib.protocol.SamiraDataSource;

/**
 * Finestra trasparente di avviso: mostra il testo dell'extra
 * ATranslucentActivity_INTENT_Extra_GENERIC oppure il POI vicino dell'extra
 * ATranslucentActivity_INTENT_Extra_UID, e si chiude da sola dopo i millisecondi
 * dell'extra ATranslucentActivity_INTENT_Extra_CLOSE_TIME, quando dato.
 * Finche' e' mostrata resta nella lista shownActivities.
 */
public class ATranslucentActivity extends Activity
{
	public static final ArrayList<ATranslucentActivity> shownActivities = new ArrayList<ATranslucentActivity>();

	/** Il POI mostrato, null per un avviso generico */
	public POI poi;

	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Profile.fastInit(this);
		TextView testo = new TextView(this);
		testo.setPadding(24, 24, 24, 24);
		testo.setTextSize(18);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			if (extras.containsKey("ATranslucentActivity_INTENT_Extra_GENERIC"))
			{
				testo.setText(extras.getString("ATranslucentActivity_INTENT_Extra_GENERIC"));
			} else if (extras.containsKey("ATranslucentActivity_INTENT_Extra_UID"))
			{
				poi = SamiraDataSource.getPOIDetail(extras.getInt("ATranslucentActivity_INTENT_Extra_UID"), this);
				if (poi != null)
					testo.setText(poi.nome + "\n\n" + poi.ds_breve);
			}
			int closeTime = extras.getInt("ATranslucentActivity_INTENT_Extra_CLOSE_TIME", 0);
			if (closeTime > 0)
			{
				handler.postDelayed(new Runnable()
				{
					public void run()
					{
						finish();
					}
				}, closeTime);
			}
		}
		setContentView(testo);
		synchronized (shownActivities)
		{
			shownActivities.add(this);
		}
	}

	@Override
	protected void onDestroy()
	{
		handler.removeCallbacksAndMessages(null);
		synchronized (shownActivities)
		{
			shownActivities.remove(this);
		}
		super.onDestroy();
	}
}
