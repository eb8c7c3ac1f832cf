/*
 * Thin wrapper over android.util.Log that sends every message under one fixed tag. Each message
 * gets a prefix with the calling class's simple name, method and line, found by inspecting the
 * stack on every call.
 */
package it.samira.mylib.control;

import android.util.Log;

/**
 * Utilizza i logger di android aggiungendo un prefisso che contiene il nome e la linea della classe del metodo che ne invoca la davvero logica di logging.
 *
 */
public class SLog {

	private static final String TAG = "SebinaMS";

	public static void e(String msg) {
		Log.e(TAG, getPrefix() + msg);
	}

	public static void e(Throwable e) {
		// A throwable with no message logs only the prefix, instead of the text "null".
		Log.e(TAG, getPrefix() + (e.getMessage() != null ? e.getMessage() : ""), e);
	}

	public static void e(String msg, Throwable e) {
		Log.e(TAG, getPrefix() + msg, e);
	}

	public static void w(String msg) {
		Log.w(TAG, getPrefix() + msg);
	}

	public static void w(Throwable e) {
		Log.w(TAG, getPrefix() + (e.getMessage() != null ? e.getMessage() : ""), e);
	}

	public static void w(String msg, Throwable e) {
		Log.w(TAG, getPrefix() + msg, e);
	}

	public static void i(String msg) {
		Log.i(TAG, getPrefix() + msg);
	}

	public static void i(Throwable e) {
		Log.i(TAG, getPrefix() + (e.getMessage() != null ? e.getMessage() : ""), e);
	}

	public static void i(String msg, Throwable e) {
		Log.i(TAG, getPrefix() + msg, e);
	}

	public static void d(String msg) {
		Log.d(TAG, getPrefix() + msg);
	}

	public static void d(Throwable e) {
		Log.d(TAG, getPrefix() + (e.getMessage() != null ? e.getMessage() : ""), e);
	}

	public static void d(String msg, Throwable e) {
		Log.d(TAG, getPrefix() + msg, e);
	}

	public static void v(String msg) {
		Log.v(TAG, getPrefix() + msg);
	}

	public static void v(Throwable e) {
		Log.v(TAG, getPrefix() + (e.getMessage() != null ? e.getMessage() : ""), e);
	}

	public static void v(String msg, Throwable e) {
		Log.v(TAG, getPrefix() + msg, e);
	}

	private static String getPrefix() {
		String s = "";
		try {
			// Index 2 skips getPrefix itself and the SLog method that called it. This works only
			// because every public method calls getPrefix directly, so adding another wrapper
			// layer would shift the frame that is reported.
			StackTraceElement t = new Throwable().getStackTrace()[2];
			String className = t.getClassName();
			// Drops the package: "a.b.Foo" becomes "Foo", and a nested class keeps its "$" suffix.
			className = className.substring(className.lastIndexOf(".") + 1);
			s = className + "::" + t.getMethodName() + "[" + t.getLineNumber() + "] ";
		} catch (Exception e) {
		}
		// Any failure while reading the stack leaves the prefix empty rather than stopping the log
		// call.
		return s;
	}

}
