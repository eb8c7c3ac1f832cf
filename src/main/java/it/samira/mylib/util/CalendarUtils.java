package it.samira.mylib.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract.Events;

import java.util.TimeZone;

/**
 * Eventi nel calendario del dispositivo. L'id dell'evento creato resta nelle preferenze
 * "Calendario" sotto l'uid della news: i dettagli news lo leggono per mostrare il tasto che lo toglie.
 */
public class CalendarUtils {

	/**
	 * Inserisce l'evento nel primo calendario, senza avvisi, e ne memorizza l'id (nulla se il
	 * calendario non lo accetta). needReminder e needMailService non sono usati.
	 */
	public static void pushAppointmentsToCalender(Context context, long uid, String title, String addInfo,
			String place, int status, long startDate, long endDate, boolean needReminder, boolean needMailService) {

		ContentValues eventValues = new ContentValues();
		eventValues.put(Events.CALENDAR_ID, 1);
		eventValues.put(Events.TITLE, title);
		eventValues.put(Events.DESCRIPTION, addInfo);
		eventValues.put(Events.EVENT_LOCATION, place);
		eventValues.put(Events.DTSTART, startDate);
		eventValues.put(Events.DTEND, endDate);
		eventValues.put(Events.STATUS, status);
		eventValues.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		eventValues.put(Events.HAS_ALARM, 0);

		Uri eventUri = context.getContentResolver().insert(Events.CONTENT_URI, eventValues);
		if (eventUri == null)
			return;
		long eventID = Long.parseLong(eventUri.getLastPathSegment());

		// memorizzo l'id per poterlo cancellare dal dettaglio news
		context.getSharedPreferences("Calendario", Context.MODE_PRIVATE).edit()
				.putLong(String.valueOf(uid), eventID).commit();
	}

	/**
	 * Cancella dal calendario l'evento con quell'id; ritorna il numero di righe tolte.
	 */
	public static int DeleteCalendarEntry(Context context, long eventID) {
		Uri eventUri = Uri.withAppendedPath(Events.CONTENT_URI, String.valueOf(eventID));
		return context.getContentResolver().delete(eventUri, null, null);
	}
}
