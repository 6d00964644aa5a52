// Stand-in for Umeng's analytics client (com.umeng.umsdk:common). The served 9.8.9 AAR does not
// pass the JVM's bytecode verifier ("Expecting a stackmap frame"), so it cannot load under
// Robolectric. This plain stand-in sends nothing: each call is written to the log (tag
// "MobclickAgent").
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "onEvent " + eventId);
    }

    public static void reportError(Context context, Throwable error) {
        Log.i(TAG, "reportError " + error);
    }
}
