package it.samira.mylib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

import it.samira.mylib.control.Profile;

/**
 * Applica la lingua scelta nelle preferenze ("lingua" in MyPrefsFile), come fa AHome.onStart.
 */
public class LanguageTools
{
	public static void setLanguage(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		String lingua = settings.getString("lingua", Locale.getDefault().getDisplayLanguage());
		Locale locale = null;
		if (lingua.equalsIgnoreCase("italiano") || lingua.startsWith("it"))
		{
			locale = new Locale("it", "IT");
		} else if (lingua.equalsIgnoreCase("english") || lingua.startsWith("en"))
		{
			locale = new Locale("en", "US");
		} else if (Profile.getSloveno().equalsIgnoreCase("si") && lingua.equalsIgnoreCase("sloveno")
				|| lingua.startsWith("sl"))
		{
			locale = new Locale("sl", "SL");
		}
		if (locale != null)
		{
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			context.getResources().updateConfiguration(config, null);
		}
	}
}
