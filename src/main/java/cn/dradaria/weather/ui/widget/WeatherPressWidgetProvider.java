/*
 * Builds a home-screen widget showing the app icon, the city name and an hourly forecast of five
 * slots, read from the WidgetDataCache singleton. onUpdate and the date, time, timezone, locale
 * and weather-update broadcasts handled in onReceive all lead to performUpdate. performUpdate runs
 * a background task that first looks up the app's launcher entry into mInfo and then calls
 * freshenUi. freshenUi builds the RemoteViews, draws the badged launcher icon into a bitmap, fills
 * the forecast through updateWeather and pushes the result to the provider's instances. When the
 * city is unknown or the data is missing, a message replaces the forecast.
 */
package cn.dradaria.weather.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.UserHandle;
import android.view.View;
import android.widget.RemoteViews;

import cn.dradaria.weather.R;
import cn.dradaria.weather.app.WeatherApplication;
import cn.dradaria.weather.ui.activity.MainActivity;
import cn.dradaria.weather.utils.TimeUtils;
import cn.dradaria.weather.utils.ZLog;

import java.util.Date;
import java.util.List;

public class WeatherPressWidgetProvider extends AppWidgetProvider {

    /**
     * Context handed from performUpdate to its background task.
     */
    private Context mcontext;

    protected static final int MESSAGE_UPDATE_WEATHER = 0x14000001;

    protected final static String WEATHER_UPDATE = "android.intent.action.NUBIA.WEATHER.UPDATE";

    protected final static String DESKCLOCK = "android.intent.action.NUBIA.TIMEMANAGER";

    /**
     * Launcher entry of this app, set by getActivityList; while it is null, no icon bitmap is
     * made.
     */
    private LauncherActivityInfo mInfo = null;

    private final static String TAG = "WeatherPressWidgetProvider";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        ZLog.d(TAG, "onRecevice " + action);
        if (Intent.ACTION_DATE_CHANGED.equals(action)
                || WEATHER_UPDATE.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                || Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            ComponentName componentName = new ComponentName(context,
                    WeatherWidgetProvider.class);
            performUpdate(context);
        }

        // The base class still dispatches the broadcast, so system update requests also reach
        // onUpdate.
        super.onReceive(context, intent);
    }

    /**
     * Draws the drawable into a new ARGB_8888 bitmap at its intrinsic size. Both sizes are raised
     * to at least 1 because Bitmap.createBitmap rejects sizes of zero or less, as returned by
     * drawables without an intrinsic size. setBitmap(null) detaches the bitmap from the canvas
     * before it is returned.
     */
    private Bitmap drawableToBitmap(Drawable d) {
        Bitmap b = Bitmap.createBitmap(Math.max(d.getIntrinsicWidth(), 1),
                Math.max(d.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(c);
        c.setBitmap(null);
        return b;
    }

    /**
     * Returns null until getActivityList has found a launcher entry.
     */
    public Drawable getBadgedIcon(int density) {
        return mInfo == null ? null : mInfo.getBadgedIcon(density);
    }

    /**
     * Takes the first launcher activity of the app's package for the current user; with an empty
     * list, mInfo keeps its earlier value.
     */
    private void getActivityList(Context context) {
        LauncherApps Launcher = (LauncherApps) context
                .getSystemService(Context.LAUNCHER_APPS_SERVICE);
        UserHandle user = android.os.Process.myUserHandle();
        String packageName = "cn.dradaria.weather";
        List<LauncherActivityInfo> list = Launcher.getActivityList(packageName,
                user);
        if (list.size() > 0) {
            mInfo = list.get(0);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        performUpdate(context);
    }

    private void freshenUi(Context context) {
        RemoteViews remoteViews = initRemoteView(context);
        if (remoteViews != null) {
            Bitmap biticon = null;
            // A null icon makes drawableToBitmap throw. The catch leaves biticon null, so the
            // layout keeps its own image and the rest of the update still runs.
            try {
                biticon = drawableToBitmap(getBadgedIcon(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (biticon != null) {
                remoteViews.setImageViewBitmap(R.id.weather_icon, biticon);
            }
            updateWeather(context, remoteViews);
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);
            // Updating by ComponentName sends the same views to every placed instance of this
            // provider, not only to the ids passed to onUpdate.
            appWidgetManager.updateAppWidget(new ComponentName(context, getClass()), remoteViews);
        }
    }

    /**
     * getActivityList runs before freshenUi in the same background task, so getBadgedIcon sees the
     * freshly loaded mInfo.
     */
    private void performUpdate(Context context) {
        mcontext = context;
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                getActivityList(mcontext);
                freshenUi(mcontext);
                return null;
            }
        }.execute();
    }

    private RemoteViews initRemoteView(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.appdesktop);
        return remoteViews;
    }

    /**
     * A city counts as known only if it is non-null, non-empty, not "--" and not the
     * location-error text. Otherwise the no-city message is shown and the click target goes on the
     * title bar instead of the whole layout.
     */
    protected void updateWeather(Context context, RemoteViews remoteViews) {
        Intent intentWeather = new Intent(context, MainActivity.class);
        intentWeather.setAction("WIDGET_ACTION");
        PendingIntent piW = null;
        // If the pending intent cannot be created, piW stays null and no click target is set, but
        // the text content is still filled.
        try {
            piW = PendingIntent.getActivity(context, 0, intentWeather, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (WidgetDataCache.getInstance().mCity != null
                && !WidgetDataCache.getInstance().mCity.equals("--")
                && !WidgetDataCache.getInstance().mCity.isEmpty()
                && !WidgetDataCache.getInstance().mCity.equals(context
                        .getString(R.string.ui_error_location_string))) {
            if (piW != null) {
                remoteViews.setOnClickPendingIntent(R.id.press_layout, piW);
            }
            remoteViews.setTextViewText(R.id.press_title, context
                    .getString(R.string.weather_forecast)
                    + "\u2014" + WidgetDataCache.getInstance().mCity);

            Integer[] tempArray = WidgetDataCache.getInstance().mTempArray;
            Date[] sixDates = WidgetDataCache.getInstance().mSixDates;
            String gmtOffset = WidgetDataCache.getInstance().mGmtOffset;
            // Hour labels are formatted through TimeUtils with the application context and the
            // cache's GMT offset.
            String[] sixHours = null;
            if (sixDates != null) {
                sixHours = new String[sixDates.length];
                for (int i = 0; i < sixDates.length; i++) {
                    sixHours[i] = TimeUtils.getHourStr(WeatherApplication
                            .getInstance().getContext(), sixDates[i],
                            gmtOffset);
                }
                // Drops a two-character prefix from a label when it equals the previous label's
                // prefix, so only the first label of a run keeps it: "XY10", "XY11", "ZW12" become
                // "XY10", "11", "ZW12". The loop runs from the end, so each comparison still sees
                // the previous label unshortened. Each label needs at least two characters.
                for (int i = sixDates.length - 1; i > 0; i--) {
                    if (sixHours[i] != null
                            && sixHours[i].substring(0, 2).equals(
                                    sixHours[i - 1].substring(0, 2))) {
                        sixHours[i] = sixHours[i].substring(2);
                    }
                }
            }

            int[] hourWeatherIcon = WidgetDataCache.getInstance().mHourWeatherIcon;

            // Missing arrays show the no-information message, while the title and click target set
            // above stay in place.
            if (tempArray == null || sixHours == null
                    || hourWeatherIcon == null) {
                setEmptyView(context, remoteViews);
                return;
            }

            // Five labels are written, so sixDates must hold at least five dates.
            remoteViews.setTextViewText(R.id.rt_tv_1, sixHours[0]);
            remoteViews.setTextViewText(R.id.rt_tv_2, sixHours[1]);
            remoteViews.setTextViewText(R.id.rt_tv_3, sixHours[2]);
            remoteViews.setTextViewText(R.id.rt_tv_4, sixHours[3]);
            remoteViews.setTextViewText(R.id.rt_tv_5, sixHours[4]);

            int[] tempIds = { R.id.widget_temp1, R.id.widget_temp2,
                    R.id.widget_temp3, R.id.widget_temp4, R.id.widget_temp5 };
            int[] iconIds = { R.id.widget_icon1, R.id.widget_icon2,
                    R.id.widget_icon3, R.id.widget_icon4, R.id.widget_icon5 };

            boolean isAllNull = true;
            // Fills tempArray.length - 1 slots. With five view ids, tempArray may hold at most six
            // values, and hourWeatherIcon must be at least as long as the number of slots filled.
            // A null temperature leaves that slot's text untouched while its icon is still set,
            // using press_none for an icon id of 0.
            for (int i = 0; i < tempArray.length - 1; i++) {
                Integer temp = tempArray[i];
                int icon = hourWeatherIcon[i];
                if (temp != null) {
                    remoteViews.setTextViewText(tempIds[i], temp + "\u00b0");
                    if (isAllNull) {
                        isAllNull = false;
                    }
                }
                if (icon == 0) {
                    remoteViews.setImageViewResource(iconIds[i],
                            R.drawable.press_none);
                } else {
                    remoteViews.setImageViewResource(iconIds[i], icon);
                }
            }

            // The no-information message replaces the forecast only when every temperature is
            // null.
            if (isAllNull) {
                setEmptyView(context, remoteViews);
            } else {
                remoteViews.setViewVisibility(R.id.no_info, View.INVISIBLE);
                remoteViews
                        .setViewVisibility(R.id.forecast_layout, View.VISIBLE);
            }
        } else {
            if (piW != null) {
                remoteViews.setOnClickPendingIntent(R.id.press_title_bar, piW);
            }
            remoteViews.setViewVisibility(R.id.no_info, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.forecast_layout, View.INVISIBLE);
            remoteViews.setTextViewText(R.id.no_info,
                    context.getString(R.string.no_city));
        }
    }

    /**
     * Puts the no-information text in place of the forecast rows.
     */
    private void setEmptyView(Context context, RemoteViews remoteViews) {
        remoteViews.setTextViewText(R.id.no_info,
                context.getString(R.string.ui_error_no_information));
        remoteViews.setViewVisibility(R.id.no_info, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.forecast_layout,
                View.INVISIBLE);
    }
}
