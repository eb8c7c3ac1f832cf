/*
 * Shows toasts and alert dialogs on an Activity. Every message passes through parseMsg, which
 * applies MessageFormat arguments when there are any, turns <br> tags into line breaks, strips
 * other HTML tags and blanks ##token## markers. Resource-id overloads resolve their strings first
 * and then delegate to the String overloads. The alert methods build a dialog and show it at once,
 * while build returns the builder unshown so callers can adjust it.
 */
package it.samira.mylib.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import it.samira.mylib.R;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Talk {

	/**
	 * Matches ## around a run of at least five word characters, e.g. "##ABCDE##"; shorter runs
	 * such as "##AB##" are left untouched.
	 */
	static final Pattern libPattern = Pattern.compile("##(\\w{5,})##");//almeno 5 caratteri

	/* (android.activity,string) */

	public static void lToast(Activity activity, int stringResId) {
		lToast(activity, activity.getString(stringResId));
	}

	/**
	 * When no extra arguments are passed, Java picks the non-varargs overload, so both paths end
	 * at the String form.
	 */
	public static void lToast(Activity activity, int stringResId, Object... args) {
		lToast(activity, activity.getString(stringResId), args);

	}


	public static void lToast(Activity activity, String message) {
		// An empty argument array makes parseMsg skip MessageFormat, so braces and quotes in the
		// text are shown as they are.
		lToast(activity, message, new Object[0]);
	}

	public static void lToast(Activity activity, String message, Object... args) {
		Toast.makeText(activity, parseMsg(message, args), Toast.LENGTH_LONG).show();
	}

	/* (android.activity,string) */

	public static void sToast(Activity activity, int stringResId) {
		sToast(activity, activity.getString(stringResId));
	}

	public static void sToast(Activity activity, int stringResId, Object... args) {
		sToast(activity, activity.getString(stringResId), args);
	}

	public static void sToast(Activity activity, String message) {
		sToast(activity, message, new Object[0]);
	}

	public static void sToast(Activity activity, String message, Object... args) {
		Toast.makeText(activity, parseMsg(message, args), Toast.LENGTH_SHORT).show();
	}

	/* (android.activity,string) */
	public static void alert(Activity activity, int messageResId) {
		build(activity, null, messageResId, null, null).show();
	}

	public static void alert(Activity activity, Integer titleResId, int messageResId) {
		build(activity, titleResId, messageResId, null, null).show();
	}

	public static void alert(Activity activity, Integer titleResId, int messageResId, Runnable callback) {
		build(activity, titleResId, messageResId, callback, null).show();
	}

	public static void alert(Activity activity, Integer titleResId, int messageResId, final Runnable positive, final Runnable negative) {
		build(activity, titleResId, messageResId, positive, negative).show();
	}

	/**
	 * @param titleResId
	 *            res id del titolo della finestra dialog. Passare null per non metterlo
	 */
	public static AlertDialog.Builder build(Activity activity, Integer titleResId, int messageResId, final Runnable positive, final Runnable negative) {
		// A message id of 0 is rejected as no resource, while a null title id just means the
		// dialog has no title.
		if (activity == null || messageResId == 0) {
			throw new IllegalArgumentException();
		}
		String title = null;
		if (titleResId != null) {
			title = activity.getString(titleResId);
		}
		return build(activity, title, activity.getString(messageResId), positive, negative);
	}

	/* (android.activity,string) */

	public static void alert(Activity activity, String message) {
		build(activity, null, message, null, null).show();
	}

	public static void alert(Activity activity, String title, String message) {
		build(activity, title, message, null, null).show();
	}

	public static void alert(Activity activity, String title, String message, Runnable callback) {
		build(activity, title, message, callback, null).show();
	}

	public static void alert(Activity activity, String title, String message, final Runnable positive, final Runnable negative) {
		build(activity, title, message, positive, negative).show();
	}

	/**
	 * Costruisce una finestra dialog con al massimo due bottoni. Sia onCancel sia il bottone negativo eseguono negative.
	 * Il bottone negativo viene aggiunto solo se negative != null.
	 */
	public static AlertDialog.Builder build(Activity activity, String title, String message, final Runnable positive, final Runnable negative) {
		// A null activity, or a message that is empty after trimming, throws
		// IllegalArgumentException before any dialog is built.
		if (activity == null || Strings.isBlank(message)) {
			throw new IllegalArgumentException();
		}
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		if (Strings.isNotBlank(title)) {
			dialogBuilder.setTitle(title);
		}
		// Null args means only tag stripping and marker removal are applied, never MessageFormat.
		dialogBuilder.setMessage(parseMsg(message, null));
		dialogBuilder.setCancelable(true);
		// Cancelling the dialog, for example with the back key, also runs negative, so a refusal
		// takes one path either way.
		dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				dialog.dismiss();
				if (negative != null) {
					negative.run();
				}
			}
		});
		// The negative button appears only when a negative action exists; the OK button is always
		// added, and with a null positive it only dismisses.
		if (negative != null) {
			dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, int id) {
					dialog.dismiss();
					if (negative != null) {
						negative.run();
					}
				}
			});
		}
		dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				if (positive != null) {
					positive.run();
				}
			}
		});
		return dialogBuilder;
	}

	// ===========================================================
	// private methods
	private static String parseMsg(String text, Object[] args) {
		String result = text;
		if (args != null && args.length > 0) {
			// Formatting happens before the tag handling, so HTML inside arguments is also
			// converted or stripped. <br> becomes a newline before the general tag removal, which
			// would otherwise delete it.
			result = MessageFormat.format(result, args);
		}

		// <br>
		result = result.replaceAll("<[Bb][Rr]/?>", "\n");

		// html tags
		result = result.replaceAll("<(.|\n)*?>", "");

		// replace biblioteche
		Matcher m = libPattern.matcher(result);
		StringBuffer sb = new StringBuffer(result.length());
		// Each marker is replaced by an empty string, and quoteReplacement keeps any $ or \ in the
		// replacement literal. Example: "Hi<BR>{0}##ABCDE##" with argument 3 becomes
		// "Hi<BR>3##ABCDE##", then "Hi\n3##ABCDE##", then "Hi\n3".
		while (m.find()) {
			String cdBiblio = "";
			if (cdBiblio == null) {
				cdBiblio = "";
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(cdBiblio));
		}
		m.appendTail(sb);

		return sb.toString();
	}

	/**
	 * Public entry to the same cleanup, returning the text without showing anything.
	 */
	public static String format(String text, Object... args) {
		return parseMsg(text, args);
	}

}
