/*
 * Closes a possibly null Closeable, returning true only when close succeeded; exceptions are
 * logged, not rethrown.
 */
package it.samira.mylib.util;

import android.util.Log;

import java.io.Closeable;

public class Streams {

	public static boolean close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
				return true;
			} catch (Exception e) {
				Log.e("Streams", "error closing stream");
			}
		}
		return false;
	}
}
