/*
 * Keeps a small home-screen widget with clock, city, temperature and date text in step with the
 * weather data and the wallpaper. onReceive reacts to wallpaper, theme, weather-update, date,
 * time, timezone and locale broadcasts. It collects this provider's widget ids on a background
 * task and passes them to the inherited reverseWithRecordedLocs. Each of the two overrides reloads
 * WidgetDataCache synchronously, builds the views, attaches click targets and calls updateWeather.
 * setWidgetColor also picks the text color from the wallpaper gray value and can target a single
 * widget id, while getWeatherDate always updates every instance.
 */
package cn.dradaria.weather.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import cn.dradaria.weather.R;
import cn.dradaria.weather.ui.activity.MainActivity;
import cn.dradaria.weather.utils.ZLog;

public class WeatherSmallWidgetProvider extends WidgetProvider {
    private static final String TAG = "WeatherSmallWidgetProvider";

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.intent.action.WALLPAPER_CHANGED".equals(action)
                || "com.dradaria.themechanged".equals(action)
                || "android.intent.action.NUBIA.WEATHER.UPDATE".equals(action)
                || Intent.ACTION_DATE_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                || Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_LOCALE_CHANGED.equals(action)) {

            final Context iContext = context;
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    ComponentName componentName = new ComponentName(iContext, WeatherSmallWidgetProvider.class);
                    // Ids of every placed instance of this provider; the lookup runs in the
                    // background, so onReceive returns without waiting for it.
                    int [] appWidgetLocs = AppWidgetManager.getInstance(iContext).getAppWidgetIds(componentName);
                    reverseWithRecordedLocs(iContext, appWidgetLocs);
                    return null;
                }
            }.execute();
        }

        super.onReceive(context, intent);
    }

    @Override
    protected void setWidgetColor(Context context, int [] appWidgetLocs, int [] appWidgetSizes, int appWidgetId) {
        // Loads the cached weather before updateWeather reads it further down.
        WidgetDataCache.getInstance().initWeatherDataSync(context);
        RemoteViews remoteViews = initRemoteView(context);
        if (remoteViews != null) {
            // 初始化小部件字体颜色
            int widgetColor = context.getResources().getColor(
                    R.color.widget_color_bright);
            int grayValue = WidgetDataCache.getWallColor(context);
            if (grayValue > 190) {
                widgetColor = context.getResources().getColor(
                        R.color.widget_color_dark);
            }
            remoteViews.setTextColor(R.id.digital_clock, widgetColor);
            remoteViews.setTextColor(R.id.city, widgetColor);
            remoteViews.setTextColor(R.id.current_temp, widgetColor);
            remoteViews.setTextColor(R.id.current_type, widgetColor);
            remoteViews.setTextColor(R.id.date, widgetColor);
            remoteViews.setTextColor(R.id.week, widgetColor);
            // 点击事件
            Intent intentWeather = new Intent(context, MainActivity.class);
            intentWeather.setAction("WIDGET_ACTION");
            // Both pending intents use request code 0 but carry different actions, so neither
            // replaces the other.
            PendingIntent piW = PendingIntent.getActivity(context, 0,
                    intentWeather, 0);
            remoteViews.setOnClickPendingIntent(R.id.weather_layout, piW);
            remoteViews.setOnClickPendingIntent(R.id.weather_img, piW);

            Intent intentDeskClock = new Intent(
                    "android.intent.action.NUBIA.TIMEMANAGER");
            intentDeskClock.putExtra("deskclock.select.tab", 1);
            PendingIntent piD = PendingIntent.getActivity(context, 0,
                    intentDeskClock, 0);

            remoteViews.setOnClickPendingIntent(R.id.time_layout, piD);
            // 更新数据
            updateWeather(context, remoteViews);
            // 展示小部件
            if (appWidgetId == -1) {
                // An id of -1 selects no single widget, so the views go to every instance through
                // the ComponentName; any other id updates only that widget.
                ComponentName componentName = new ComponentName(context,
                        WeatherSmallWidgetProvider.class);
                AppWidgetManager.getInstance(context).updateAppWidget(
                        componentName, remoteViews);
                ZLog.i(TAG, "update remoteViews " + grayValue);
            } else {
                AppWidgetManager.getInstance(context).updateAppWidget(
                        appWidgetId, remoteViews);
                ZLog.i(TAG, "update remoteViews " + grayValue + " "
                        + appWidgetId);
            }
        }
    }

    @Override
    protected void getWeatherDate(final Context context) {
        WidgetDataCache.getInstance().initWeatherDataSync(context);
        RemoteViews remoteViews = initRemoteView(context);
        if (remoteViews != null) {
            updateWeather(context, remoteViews);
            // 点击事件
            Intent intentWeather = new Intent(context, MainActivity.class);
            intentWeather.setAction("WIDGET_ACTION");
            PendingIntent piW = PendingIntent.getActivity(context, 0,
                    intentWeather, 0);
            remoteViews.setOnClickPendingIntent(R.id.weather_layout, piW);

            Intent intentDeskClock = new Intent(
                    "android.intent.action.NUBIA.TIMEMANAGER");
            intentDeskClock.putExtra("deskclock.select.tab", 1);
            PendingIntent piD = PendingIntent.getActivity(context, 0,
                    intentDeskClock, 0);

            remoteViews.setOnClickPendingIntent(R.id.time_layout, piD);

            ComponentName componentName = new ComponentName(context,
                    WeatherSmallWidgetProvider.class);
            AppWidgetManager.getInstance(context).updateAppWidget(
                    componentName, remoteViews);
        }
    }

    /**
     * Uses widget_view_small when isFontClassExisted reports the named text clock class and the
     * default small layout otherwise. The result is a new object in both branches, so the callers'
     * null checks always pass.
     */
    private RemoteViews initRemoteView(Context context) {
        RemoteViews remoteViews;
        if (isFontClassExisted("nubia.widget.NubiaTextClock")) {
            remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_view_small);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_view_small_default);
        }

        return remoteViews;
    }

}
