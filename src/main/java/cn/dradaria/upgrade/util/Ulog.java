package cn.dradaria.upgrade.util;

import android.util.Log;

/**
 * Log wrapper for the upgrade module. Debug lines print only while {@link #debug} is set (it follows
 * the manager's debug switch and the value handed to UpgradeService); warnings and errors always
 * print. A null message is printed as "null" instead of making android.util.Log throw.
 */
public class Ulog {

    public static boolean debug = false;

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
