package cn.dradaria.weather.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * One store for everything: the default shared preferences of the application. The "Setting"
 * writers use that same store, so a value written with setSettingLong is what getPrefLong reads
 * back. The ByCommit writers save synchronously with commit(); all other writers use apply().
 */
public class PreferenceUtils {

	private static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	public static void setPrefBoolean(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).apply();
	}

	public static String getPrefString(Context context, String key, String defValue) {
		return getPrefs(context).getString(key, defValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).apply();
	}

	public static void setPrefStringByCommit(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	/**
	 * Removes the key whatever type its value has.
	 */
	public static void removePrefString(Context context, String key) {
		getPrefs(context).edit().remove(key).apply();
	}

	public static int getPrefInt(Context context, String key, int defValue) {
		return getPrefs(context).getInt(key, defValue);
	}

	public static void setPrefInt(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).apply();
	}

	public static long getPrefLong(Context context, String key, long defValue) {
		return getPrefs(context).getLong(key, defValue);
	}

	public static void setSettingLong(Context context, String key, long value) {
		getPrefs(context).edit().putLong(key, value).apply();
	}

	public static void setSettingLongByCommit(Context context, String key, long value) {
		getPrefs(context).edit().putLong(key, value).commit();
	}
}
