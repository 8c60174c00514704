/*
 * Wraps android.util.Log behind one static switch that starts off. The verbose calls accept a tag
 * of their own, and the error calls use the fixed tag.
 */
package com.fensario.android.core.db.orm.util;

/**
 * Logs of the ORM, printed only while enabled by ActiveAndroid.initialize.
 */
public final class Log {
	private static final String TAG = "ActiveAndroid";
	private static boolean sEnabled = false;

	public static void setEnabled(boolean enabled) {
		sEnabled = enabled;
	}

	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void v(String tag, String msg) {
		// A disabled switch drops the message before it reaches android.util.Log.
		if (sEnabled) {
			android.util.Log.v(tag, msg);
		}
	}

	public static void e(String msg) {
		if (sEnabled) {
			android.util.Log.e(TAG, msg);
		}
	}

	public static void e(String msg, Throwable tr) {
		if (sEnabled) {
			android.util.Log.e(TAG, msg, tr);
		}
	}
}
