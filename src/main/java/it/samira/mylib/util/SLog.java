/*
 * Sends messages to the Android log under one fixed tag, prefixing each with the calling class's
 * simple name, method and line number. Each public method passes straight through at one level (e,
 * w, i, d, v) after building the prefix via getPrefix. The Throwable-only overloads use the
 * exception's message, or an empty string when it has none, and attach the throwable so its stack
 * trace is logged as well.
 */
package it.samira.mylib.util;

import android.util.Log;

/**
 * Wrapper class for logging. Just to add nice log prefixes.
 */
public class SLog {

	private static final String TAG = "SebinaMS";

	public static void e(String msg) {
		Log.e(TAG, getPrefix() + msg);
	}

	public static void e(Throwable e) {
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
			StackTraceElement t = new Throwable().getStackTrace()[2];
			String className = t.getClassName();
			className = className.substring(className.lastIndexOf(".") + 1);
			s = className + "::" + t.getMethodName() + "[" + t.getLineNumber() + "] ";
		} catch (Exception e) {
		}
		// If the trace is too short or unavailable, the exception is swallowed and the message is
		// logged with no prefix.
		return s;
	}

}
