/*
 * Sets up process-wide state when the app starts and exposes it through a static instance.
 * onCreate creates the city-order, data, notify and control singletons on the main thread. A
 * background thread then reads the feature switches, starts analytics and crash reporting,
 * schedules the periodic all-city update, reads the CTA system property and loads two fonts. The
 * values set by that thread (fonts, feature flags, isCtaDisable) keep their defaults of null,
 * false or 0 until it finishes, so callers early in startup can see them unset. refreshUpdateAlarm
 * keeps one pending update alarm about two hours ahead and records its time in preferences.
 */
package cn.dradaria.weather.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.dradaria.config.android.NubiaFeatureConfig;
import cn.dradaria.weather.data.CityOrderCenter;
import cn.dradaria.weather.data.DataCenter;
import cn.dradaria.weather.data.NotifyCenter;
import cn.dradaria.weather.model.ModelHelper;
import cn.dradaria.weather.presenter.OverAllControl;
import cn.dradaria.weather.service.UpdateService;
import cn.dradaria.weather.umeng.UmengUtils;
import cn.dradaria.weather.utils.AlarmReceiver;
import cn.dradaria.weather.utils.PreferenceUtils;
import cn.dradaria.weather.utils.ZLog;

import com.ralnevel.app.weather.api.WeatherAnimation;

import java.lang.reflect.Method;

public class WeatherApplication extends Application {
    private static WeatherApplication instance;
    private Context mContext;
    private Typeface mTypeface;
    private Typeface mTypefaceOrigin;

    /**
     * Stays 0 unless the system-property read in onCreate succeeds. The crash handler treats 0 as
     * "do not report" unless the isCTA preference is true.
     */
    private int isCtaDisable = 0;

    private boolean isOneHand = true;

    /**
     * Only stored here: callers set it, and clearWeatherAnimation drops the reference.
     */
    private WeatherAnimation mWeatherAnimation = null;

    public float getWeatherAnimationAlpha() {
        return mWeatherAnimationAlpha;
    }

    public void setWeatherAnimationAlpha(float mWeatherAnimationAlpha) {
        this.mWeatherAnimationAlpha = mWeatherAnimationAlpha;
    }

    private float mWeatherAnimationAlpha = 1.0f;

    private static String TAG = "WeatherApplication";

    /**
     * onCreate clears it and only setInited changes it; nothing in this class sets it to true.
     */
    private boolean isInited;

    public boolean isInited() {
        return isInited;
    }

    public void setInited(boolean isInit) {
        this.isInited = isInit;
    }

    public Typeface getmTypefaceOrigin() {
        return mTypefaceOrigin;
    }

    @Override public void onCreate() {
        ZLog.i(TAG, "App onCreate");
        super.onCreate();
        // Set first so that getInstance works for everything that follows, including the crash
        // handler, which calls WeatherApplication.getInstance().
        instance = this;
        isInited = false;
        mContext = getApplicationContext();

        // Loads the default shared preferences early; the returned object is discarded.
        PreferenceManager.getDefaultSharedPreferences(mContext);
        CityOrderCenter.getInstance(getContext());
        DataCenter.getInstance(getContext());
        NotifyCenter.getInstance(getContext());
        OverAllControl.getInstance(getContext());

        // Nothing waits for this thread, so onCreate returns before the fonts, feature switches,
        // crash handler and update alarm are ready.
        new Thread(new Runnable() {
            @Override public void run() {
                initFeatureSwitch();

                UmengUtils.initUmeng(WeatherApplication.this.getContext());
                WeatherUncaughtExceptionHandler.getInstance(WeatherApplication.this.getContext());
                ModelHelper.initContext(getContext());
                // Relies on mContext, which the main thread set before starting this thread.
                refreshUpdateAlarm();

                // SystemProperties is hidden API, so it is read through reflection
                try {
                    Class<?> mSystemPropertiesClass = Class.forName("android.os.SystemProperties");
                    Method getIntMethod = mSystemPropertiesClass.getMethod("getInt", String.class,
                            int.class);
                    // If the class, method or call fails, the exception is only printed and
                    // isCtaDisable keeps its default of 0.
                    isCtaDisable =
                            (int) getIntMethod.invoke(null, Constant.SYS_CTA_DISABLE, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each font loads in its own try block, so a failure on one asset does not stop
                // the other from loading.
                try {
                    mTypeface =
                            Typeface.createFromAsset(mContext.getAssets(), "fonts/nubia_backup.ttf");
                } catch (Exception e) {
                    ZLog.e(TAG, "Load font nubia_backup failed");
                    e.printStackTrace();
                }

                try {
                    mTypefaceOrigin = Typeface.createFromAsset(mContext.getAssets(),
                            "fonts/nubia_backup_origin.ttf");
                } catch (Exception e) {
                    ZLog.e(TAG, "Load font nubia_backup_origin failed");
                    e.printStackTrace();
                }

                // If only one font loaded, both fields end up pointing to it. If both failed, both
                // stay null and getTypeface returns null.
                if (mTypeface == null && mTypefaceOrigin != null) {
                    mTypeface = mTypefaceOrigin;
                } else if (mTypefaceOrigin == null && mTypeface != null) {
                    mTypefaceOrigin = mTypeface;
                }
            }
        }).start();
    }

    public Context getContext() {
        return mContext;
    }

    public int getWidthPixels() {
        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        // Returns the shorter screen side whatever the orientation, so a 1080x2340 display gives
        // 1080 in portrait and in landscape.
        return (dm.widthPixels > dm.heightPixels) ? dm.heightPixels : dm.widthPixels;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized WeatherApplication getInstance() {
        return instance;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    public int getIsCtaDisable() {
        return isCtaDisable;
    }

    public WeatherAnimation getWeatherAnimation() {
        return mWeatherAnimation;
    }

    public void setWeatherAnimation(WeatherAnimation mWeatherAnimation) {
        this.mWeatherAnimation = mWeatherAnimation;
    }

    public void clearWeatherAnimation() {
        if (mWeatherAnimation != null) {
            mWeatherAnimation = null;
        }
    }

    /**
     * Acts on the stored next-alarm time. A stored 0 means first run: UpdateService is started at
     * once with the all-city action, and no time is stored by this method. Otherwise a new alarm
     * is set only when the stored time has already passed or lies more than TIME_INTERVAL ahead.
     */
    public void refreshUpdateAlarm() {
        long nextTime =
                PreferenceUtils.getPrefLong(mContext, Constant.NEXT_UPDATE_ALARM_TIME, 0);

        if (nextTime == 0) {
            ZLog.i(TAG, "first time");
            Intent updateServiceIntent = new Intent();
            updateServiceIntent.setClass(mContext, UpdateService.class);
            updateServiceIntent.setAction(Constant.TYPE_UPDATE_ALL_CITY_WEATHER);
            mContext.startService(updateServiceIntent);
        } else if (nextTime - System.currentTimeMillis() > Constant.TIME_INTERVAL
                || nextTime - System.currentTimeMillis() < 0) {
            try {
                PendingIntent sender;
                AlarmManager am =
                        (AlarmManager) getSystemService(Context.ALARM_SERVICE);


                long triggerAtTime =
                        System.currentTimeMillis() + Constant.TIME_INTERVAL;
                ZLog.i(TAG, "Next UpdateService will be startted at time [" + triggerAtTime
                        + "]");

                // With request code 0 and the same action, getBroadcast returns the same
                // PendingIntent each time. AlarmManager.set therefore replaces any alarm already
                // pending for it instead of adding a second one.
                Intent newIntent = new Intent(this, AlarmReceiver.class);
                newIntent.setAction(Constant.TYPE_UPDATE_ALL_CITY_WEATHER);
                ZLog.i(TAG, "newIntent = " + newIntent);
                sender = PendingIntent.getBroadcast(this, 0, newIntent, 0);
                // RTC uses wall-clock time and does not wake a sleeping device, so the broadcast
                // is delivered once the device is next awake.
                am.set(AlarmManager.RTC, triggerAtTime, sender);

                // The next call compares against this stored time, which keeps a single alarm
                // inside the two-hour window.
                PreferenceUtils.setSettingLong(mContext,
                        Constant.NEXT_UPDATE_ALARM_TIME, triggerAtTime);
            } catch (Exception e) {
                ZLog.e(TAG, "refreshUpdateAlarm", e);
            }
        }
    }

    private boolean isSupportCta;
    private boolean isSupportUpgrade;
    private boolean isSupportUmeng;
    private boolean isSupportReyun;

    /**
     * Every flag is reset to false first. The master WEATHER_FEATURE value and each sub-value
     * default to "true", so with no config present every switch comes out true. If the master
     * value is anything else, all of them stay false.
     */
    private void initFeatureSwitch() {
        isSupportCta = false;
        isSupportUpgrade = false;
        isSupportUmeng = false;
        isSupportReyun = false;
        boolean isFeatureOn = "true".equals(NubiaFeatureConfig.getValue(Constant.WEATHER_FEATURE, "true"));
        if (isFeatureOn) {
            isSupportCta = "true".equals(
                    NubiaFeatureConfig.getSubValue(Constant.WEATHER_FEATURE,
                            Constant.WEATHER_CTASWITCH, "true"));
            isSupportUpgrade = "true".equals(
                    NubiaFeatureConfig.getSubValue(Constant.WEATHER_FEATURE,
                            Constant.WEATHER_APPUPDATE, "true"));
            isSupportUmeng =
                    "true".equals(NubiaFeatureConfig.getSubValue(Constant.WEATHER_FEATURE,
                            Constant.WEATHER_UEMNGSWITCH, "true"));
            isSupportReyun =
                    "true".equals(NubiaFeatureConfig.getSubValue(Constant.WEATHER_FEATURE,
                            Constant.WEATHER_REYUNSWITCH, "true"));
            ZLog.d("initFeatureSwitch"
                    + " isSupportCta:" + isSupportCta
                    + " isSupportUpgrade" + isSupportUpgrade
                    + " isSupportUmeng" + isSupportUmeng
                    + " isSupportReyun" + isSupportReyun);
        }
    }

    public boolean isSupportCta() {
        return isSupportCta;
    }

    public boolean isSupportUpgrade() {
        return isSupportUpgrade;
    }

    public boolean isSupportUmeng() {
        return isSupportUmeng;
    }

    public boolean isSupportReyun() {
        return isSupportReyun;
    }

    public boolean isOneHand() {
        return isOneHand;
    }

    public void setOneHand(final boolean isOneHand) {
        this.isOneHand = isOneHand;
    }
}
