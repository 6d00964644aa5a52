/*
 * Reads and writes typed SharedPreferences values in a fixed public file, a fixed private upgrade
 * config file, or a file the caller names. Each read or write method forwards to one private
 * helper per type, which opens the file in MODE_PRIVATE, so the "public" file is also private to
 * this app. An empty file name makes writes do nothing and reads return the given default. clear
 * empties only the private config file.
 */
package cn.dradaria.upgrade.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PrefEditor {

    /**
     * Default file for the Private overloads that take no file name; clear also works on this
     * file.
     */
    private static final String PRIVATE_PREF_FILE = "private_upgrade_config";

    /**
     * File used by all the Public methods; it is opened in MODE_PRIVATE like every other file
     * here.
     */
    private static final String PUBLIC_PREF_FILE = "public";

    public static void writePublicString(Context context, String key, String value) {
        writeString(context, PUBLIC_PREF_FILE, key, value);
    }

    public static String readPublicString(Context context, String key, String defValue) {
        return readString(context, PUBLIC_PREF_FILE, key, defValue);
    }

    public static void writePublicBoolean(Context context, String key, boolean value) {
        writeBoolean(context, PUBLIC_PREF_FILE, key, value);
    }

    /**
     * Here value is the default returned when the key is absent.
     */
    public static boolean readPublicBoolean(Context context, String key, boolean value) {
        return readBoolean(context, PUBLIC_PREF_FILE, key, value);
    }

    /**
     * Overloads that take fileName reach any preference file, not only the private config.
     */
    public static void writePrivateString(Context context, String fileName, String key, String value) {
        writeString(context, fileName, key, value);
    }

    public static void writePrivateString(Context context, String key, String value) {
        writeString(context, getPrivatePrefFile(), key, value);
    }

    public static String readPrivateString(Context context, String fileName, String key, String defValue) {
        return readString(context, fileName, key, defValue);
    }

    public static void writePrivateInt(Context context, String key, int value) {
        writeInt(context, getPrivatePrefFile(), key, value);
    }

    public static void writePrivateLong(Context context, String key, long value) {
        writeLong(context, getPrivatePrefFile(), key, value);
    }

    public static void writePublicInt(Context context, String key, int value) {
        writeInt(context, PUBLIC_PREF_FILE, key, value);
    }

    public static int readPublicInt(Context context, String key, int defValue) {
        return readInt(context, PUBLIC_PREF_FILE, key, defValue);
    }

    public static int readPrivateInt(Context context, String key, int defValue) {
        return readInt(context, getPrivatePrefFile(), key, defValue);
    }

    public static void writePrivateBoolean(Context context, String key, boolean value) {
        writeBoolean(context, getPrivatePrefFile(), key, value);
    }

    public static void writePrivateBoolean(Context context, String fileName, String key, boolean value) {
        writeBoolean(context, fileName, key, value);
    }

    public static boolean readPrivateBoolean(Context context, String key, boolean defValue) {
        return readBoolean(context, getPrivatePrefFile(), key, defValue);
    }

    public static boolean readPrivateBoolean(Context context, String fileName, String key, boolean defValue) {
        return readBoolean(context, fileName, key, defValue);
    }

    public static long readPrivateLong(Context context, String key, long defValue) {
        return readLong(context, getPrivatePrefFile(), key, defValue);
    }

    public static long readPrivateLong(Context context,String fileName, String key, long defValue) {
        return readLong(context, fileName, key, defValue);
    }
    /**
     * Goes through the file-named overload with the private config file.
     */
    public static String readPrivateString(Context context, String key, String defValue) {
        return readPrivateString(context, getPrivatePrefFile(), key, defValue);
    }

    /**
     * apply clears the in-memory values at once and writes the empty file to disk in the
     * background.
     */
    public static void clear(Context context) {
        SharedPreferences preference =
                context.getSharedPreferences(getPrivatePrefFile(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.clear();
        editor.apply();
    }

    private static String getPrivatePrefFile() {
        return PRIVATE_PREF_FILE;
    }

    /**
     * apply updates the in-memory preferences at once and persists to disk in the background, so a
     * later read in this process sees the value immediately.
     */
    private static void writeString(Context context, String fileName, String key, String value) {
        if (!TextUtils.isEmpty(fileName)) {
            SharedPreferences preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preference.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    private static String readString(Context context, String fileName, String key, String defValue) {
        if (!TextUtils.isEmpty(fileName)) {
            SharedPreferences preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            // SharedPreferences throws ClassCastException if the key holds a non-string value; the
            // empty-name guard does not catch that.
            return preference.getString(key, defValue);
        }

        return defValue;
    }

    private static void writeInt(Context context, String fileName, String key, int value) {
        if (!TextUtils.isEmpty(fileName)) {
            SharedPreferences preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preference.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    /**
     * Returns defValue both when the key is absent and when fileName is empty.
     */
    private static int readInt(Context context, String fileName, String key, int defValue) {
        if (!TextUtils.isEmpty(fileName)) {
            SharedPreferences preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            return preference.getInt(key, defValue);
        }

        return defValue;
    }

    /**
     * Stored with putLong, so it must be read back with readLong; reading it through readInt
     * throws ClassCastException.
     */
    private static void writeLong(Context context, String fileName, String key, long value) {
        if (!TextUtils.isEmpty(fileName)) {
            SharedPreferences preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preference.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    private static long readLong(Context context, String fileName, String key, long defValue) {
        if (!TextUtils.isEmpty(fileName)) {
            SharedPreferences preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            return preference.getLong(key, defValue);
        }

        return defValue;
    }

    /**
     * Unlike the other writers, booleans use commit, which writes to disk before returning; its
     * success result is ignored.
     */
    private static void writeBoolean(Context context, String fileName, String key, boolean value) {
        if (!TextUtils.isEmpty(fileName)) {
            SharedPreferences preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preference.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * Same empty-name and missing-key fallbacks as the other readers.
     */
    private static boolean readBoolean(Context context, String fileName, String key, boolean defValue) {
        if (!TextUtils.isEmpty(fileName)) {
            SharedPreferences preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            return preference.getBoolean(key, defValue);
        }

        return defValue;
    }
}
