package cn.dradaria.weather.utils;

import android.util.Log;

/**
 * The app's logger. Every call goes straight to android.util.Log with the same tag and level.
 */
public class ZLog {

	/**
	 * Tag used by the one-argument form, which has no caller tag of its own.
	 */
	private static final String DEFAULT_TAG = "Weather";

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(DEFAULT_TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * The stack trace of t is appended to the message by Log itself.
	 */
	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, String.valueOf(msg), t);
	}
}
