package it.samira.mylib.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import java.util.TimeZone;

/**
 * Eventi nel calendario del dispositivo. L'id dell'evento creato resta nelle preferenze
 * "Calendario" sotto l'uid della news: i dettagli news lo leggono per mostrare il tasto che lo toglie.
 */
public class CalendarUtils {

	/**
	 * Inserisce l'evento nel primo calendario e ne ritorna l'id (0 se il calendario non lo accetta).
	 * Con needReminder aggiunge un avviso, con needMailService un avviso per e-mail.
	 */
	public static long pushAppointmentsToCalender(Context context, long uid, String title, String addInfo,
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
		eventValues.put(Events.HAS_ALARM, needReminder || needMailService ? 1 : 0);

		Uri eventUri = context.getContentResolver().insert(Events.CONTENT_URI, eventValues);
		if (eventUri == null)
			return 0;
		long eventID = Long.parseLong(eventUri.getLastPathSegment());

		// avvisi: 10 minuti prima dell'inizio
		if (needReminder)
			addReminder(context, eventID, Reminders.METHOD_ALERT);
		if (needMailService)
			addReminder(context, eventID, Reminders.METHOD_EMAIL);

		// memorizzo l'id per poterlo cancellare dal dettaglio news
		context.getSharedPreferences("Calendario", Context.MODE_PRIVATE).edit()
				.putLong(String.valueOf(uid), eventID).commit();
		return eventID;
	}

	private static void addReminder(Context context, long eventID, int method) {
		ContentValues reminderValues = new ContentValues();
		reminderValues.put(Reminders.EVENT_ID, eventID);
		reminderValues.put(Reminders.MINUTES, 10);
		reminderValues.put(Reminders.METHOD, method);
		context.getContentResolver().insert(Reminders.CONTENT_URI, reminderValues);
	}

	/**
	 * Cancella dal calendario l'evento con quell'id; ritorna il numero di righe tolte.
	 */
	public static int DeleteCalendarEntry(Context context, long eventID) {
		Uri eventUri = Uri.withAppendedPath(Events.CONTENT_URI, String.valueOf(eventID));
		return context.getContentResolver().delete(eventUri, null, null);
	}
}
