/*
 * Wraps MobclickAgent analytics calls behind a static switch, so each forwarding method does
 * nothing unless initUmeng has turned reporting on. Until initUmeng runs, every call is dropped.
 */
package cn.dradaria.weather.umeng;

import android.content.Context;
import android.provider.Settings;

import cn.dradaria.weather.app.WeatherApplication;

import com.umeng.analytics.MobclickAgent;

public class UmengUtils {
    private static final String USER_EXPERIENCE_PLAN = "user_experience_plan";
    private static boolean isOpen = false;
    
    public static void onResume(Context context) {
        if (isOpen) {
            MobclickAgent.onResume(context);
        }
    }

    public static void onPause(Context context) {
        if (isOpen) {
            MobclickAgent.onPause(context);
        }
    }

    public static void onEvent(Context context, String eventId) {
        if (isOpen) {
            MobclickAgent.onEvent(context, eventId);
        }
    }

    public static void reportError(Context context, Throwable ex) {
        if (isOpen) {
            MobclickAgent.reportError(context, ex);
        }
    }
    
    public static void initUmeng(Context context) {
        // A missing user_experience_plan setting reads as 1, so reporting defaults to on; the
        // application's isSupportUmeng can still turn it off on the next line.
        isOpen =
                Settings.System.getInt(context.getContentResolver(), USER_EXPERIENCE_PLAN, 1) != 0;
        isOpen = isOpen && WeatherApplication.getInstance().isSupportUmeng();
    }
}
