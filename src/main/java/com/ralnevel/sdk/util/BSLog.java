/*
 * Wraps android.util.Log so that every message goes out under the single Log tag "BlueStar", with
 * the caller's integer subtag turned into a bracketed name at the front of the text. Each level
 * (v, d, i, w, e) has a plain form and a Throwable form. Each one checks the compile-time flags
 * and then either forwards to the matching Log call and returns its result, or logs nothing and
 * returns -1. With the flags as set, verbose and debug output are off, and info, warning and error
 * output are on.
 */
package com.ralnevel.sdk.util;

import android.util.Log;

public class BSLog {
    private static final String TAG = "BlueStar";

    /**
     * Returned by every level method when its flag suppresses output, so callers can tell a
     * dropped message from the result of a real Log call.
     */
    private static final int INVALID = -1;
    /**
     * Private, so callers cannot name it, but a subtag of 0 still maps to "Default".
     */
    private static final int TAG_DEFAULT = 0x0000;  //for default tag
    public static final int TAG_CORE = 0x0001;

    public static final int TAG_ALGORITHM = 0x000B;
    public static final int TAG_MODULE = 0x000C;
    public static final int TAG_SHADER = 0x000D;

    public static final int TAG_APP_WEATHER = 0x0017;
    public static final int TAG_TIMER = 0x001E;

        private static final String DEFAULT_TAG_NAME = "Default";
    private static final String CORE_TAG_NAME = "Core";

    private static final String ALGORITHM_TAG_NAME = "Algorithm";
    private static final String MODULE_TAG_NAME = "Module";
    private static final String SHADER_TAG_NAME = "Shader";

    private static final String APP_WEATHER_TAG_NAME = "Weather";
    private static final String TIMER_TAG_NAME = "Timer";

    /**
     * LOG_ALL turns on every level regardless of the per-level flags below; all are static final
     * constants, so changing what is printed needs a rebuild.
     */
    private static final boolean LOG_ALL = false;
    private static final boolean LOG_VERBOSE = false;
    private static final boolean LOG_DEBUG = false;
    private static final boolean LOG_INFO = true;
    private static final boolean LOG_WARNING = true;
    private static final boolean LOG_ERROR = true;

    /**
     * Maps a subtag to its display name; any value without a case, for example 0x0002, yields
     * "UnKnown:2" in decimal rather than failing.
     */
    private static String getTagName(int tagValue) {
        String tagName;
        switch (tagValue) {
            case TAG_DEFAULT:
                tagName = DEFAULT_TAG_NAME;
                break;
            case TAG_CORE:
                tagName = CORE_TAG_NAME;
                break;
            case TAG_ALGORITHM:
                tagName = ALGORITHM_TAG_NAME;
                break;
            case TAG_MODULE:
                tagName = MODULE_TAG_NAME;
                break;
            case TAG_SHADER:
                tagName = SHADER_TAG_NAME;
                break;
            case TAG_APP_WEATHER:
                tagName = APP_WEATHER_TAG_NAME;
                break;
            case TAG_TIMER:
                tagName = TIMER_TAG_NAME;
                break;
            default:
                tagName = "UnKnown:" + tagValue;
                break;
        }
        return tagName;
    }

    public static int v(int subtag, String msg) {
        // False with the current flags, so verbose calls return -1 and never format the message.
        if (LOG_ALL || LOG_VERBOSE) {
            return Log.v(TAG, "["+ getTagName(subtag) + "] " + msg);
        }
        return INVALID;  //invalid, means not printed
    }

    public static int v(int subtag, String msg, Throwable tr) {
        if (LOG_ALL || LOG_VERBOSE) {
            return Log.v(TAG, "[" + getTagName(subtag) + "] " + msg, tr);
        }
        return INVALID;  //invalid, means not printed
    }

    public static int d(int subtag, String msg) {
        // Also false with the current flags, so debug output is suppressed.
        if (LOG_ALL || LOG_DEBUG) {
            return Log.d(TAG, "["+ getTagName(subtag) + "] " + msg);
        }
        return INVALID;  //invalid, means not printed
    }

    public static int d(int subtag, String msg, Throwable tr) {
        if (LOG_ALL || LOG_DEBUG) {
            return Log.d(TAG, "["+ getTagName(subtag) + "] " + msg, tr);
        }
        return INVALID;  //invalid, means not printed
    }

    /**
     * For example i(TAG_TIMER, "tick") logs "[Timer] tick" at info level under "BlueStar" and
     * returns what Log.i returns.
     */
    public static int i(int subtag, String msg) {
        if (LOG_ALL || LOG_INFO) {
            return Log.i(TAG, "["+ getTagName(subtag) + "] " + msg);
        }
        return INVALID;  //invalid, means not printed
    }

    public static int i(int subtag, String msg, Throwable tr) {
        if (LOG_ALL || LOG_INFO) {
            return Log.i(TAG, "["+ getTagName(subtag) + "] " + msg, tr);
        }
        return INVALID;  //invalid, means not printed
    }

    public static int w(int subtag, String msg) {
        if (LOG_ALL || LOG_WARNING) {
            return Log.w(TAG, "["+ getTagName(subtag) + "] " + msg);
        }
        return INVALID;  //invalid, means not printed
    }

    public static int w(int subtag, String msg, Throwable tr) {
        if (LOG_ALL || LOG_WARNING) {
            return Log.w(TAG, "["+ getTagName(subtag) + "] " + msg, tr);
        }
        return INVALID;  //invalid, means not printed
    }

    public static int e(int subtag, String msg) {
        // Errors print whenever LOG_ERROR is true, even if LOG_ALL is false.
        if (LOG_ALL || LOG_ERROR) {
            return Log.e(TAG, "["+ getTagName(subtag) + "] " + msg);
        }
        return INVALID;  //invalid, means not printed
    }

    public static int e(int subtag, String msg, Throwable tr) {
        if (LOG_ALL || LOG_ERROR) {
            return Log.e(TAG, "["+ getTagName(subtag) + "] " + msg, tr);
        }
        return INVALID;  //invalid, means not printed
    }
}
