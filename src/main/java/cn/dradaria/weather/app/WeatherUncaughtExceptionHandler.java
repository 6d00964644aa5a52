/*
 * Installs itself as the process's default uncaught-exception handler. On a crash it may report
 * the error to Umeng, then passes the crash on to whatever handler was installed before.
 * WeatherApplication creates it once, from its start-up thread, through getInstance; the
 * constructor saves the previous default handler and installs this one. Whether a crash is
 * reported depends on the CTA system property and an isCTA preference.
 */
package cn.dradaria.weather.app;

import android.content.Context;

import cn.dradaria.weather.umeng.UmengUtils;
import cn.dradaria.weather.utils.PreferenceUtils;
import cn.dradaria.weather.utils.ZLog;

public class WeatherUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "UncaughtExceptionHandler";

    private static WeatherUncaughtExceptionHandler INSTANCE;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private Context mContext;

    private WeatherUncaughtExceptionHandler(Context context) {
        init(context);
    }

    /**
     * Creates the instance on the first call and returns it on every later call; later calls
     * ignore their context argument.
     */
    public static synchronized WeatherUncaughtExceptionHandler
            getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new WeatherUncaughtExceptionHandler(context);
        }
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Reports the crash only when the CTA property is non-zero or the isCTA preference (default
     * false) is true; with both at their defaults the crash is only logged. Afterwards the
     * previously installed handler, if there was one, still receives the crash, so the normal
     * crash behaviour follows.
     */
    @Override public void uncaughtException(Thread t, Throwable e) {
        int disable = WeatherApplication.getInstance().getIsCtaDisable();
        boolean isCTA =
                PreferenceUtils.getPrefBoolean(WeatherApplication.getInstance().getContext(),
                        "isCTA", Constant.IS_CTA);
        if (disable == 0 && !isCTA) {
            ZLog.i(TAG, "CTA on, not ok");
        } else {
            UmengUtils.reportError(mContext, e);
        }

        ZLog.e(TAG, "uncaughtException in thread");
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, e);
        }
    }
}
