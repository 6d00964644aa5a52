/*
 * Builds and pushes the RemoteViews for this app widget, choosing text and icon colors from the
 * wallpaper brightness and wiring taps to the app's main screen, a clock screen, a browser search
 * screen and a QR scanner. onReceive reacts to wallpaper, theme, weather, date, time, zone and
 * locale broadcasts by running a background refresh over every placed instance, then hands the
 * intent to the parent class. setWidgetColor and getWeatherDate override parent methods. Each
 * first loads WidgetDataCache synchronously, then builds a fresh view tree with initRemoteView,
 * fills it through updateTime and updateWeather, and sends it to AppWidgetManager.
 */
package cn.dradaria.weather.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import cn.dradaria.weather.R;
import cn.dradaria.weather.data.NotifyCenter;
import cn.dradaria.weather.ui.activity.MainActivity;
import cn.dradaria.weather.utils.ZLog;

import java.util.List;

public class WeatherWidgetProvider extends WidgetProvider {

    private static final String TAG = "WeatherWidgetProvider";

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        // Only these actions start the background refresh. Any other action, including the usual
        // widget update broadcasts, goes straight to the parent handler below.
        if (Intent.ACTION_WALLPAPER_CHANGED.equals(action) || "com.dradaria.themechanged".equals(action)
                || "android.intent.action.NUBIA.WEATHER.UPDATE".equals(action)
                || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            // The work runs off the main thread because it asks AppWidgetManager for ids and calls
            // into NotifyCenter. The task is fire-and-forget, so super.onReceive below can finish
            // before it does.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    ComponentName componentName = new ComponentName(context, WeatherWidgetProvider.class);
                    AppWidgetManager gm = AppWidgetManager.getInstance(context);
                    // Ids of every placed instance of this provider. The array is empty when none
                    // are placed, and it is passed on as is.
                    int[] appWidgetIds = gm.getAppWidgetIds(componentName);
                    reverseWithRecordedLocs(context, appWidgetIds);
                    NotifyCenter.getInstance(context).setForceTouchInfo();
                    return null;
                }

            }.execute();
        }
        // Runs for every action, matched or not, so the parent still receives the system widget
        // broadcasts.
        super.onReceive(context, intent);
    }

    @Override
    protected void setWidgetColor(Context context, int[] location1, int[] location2, int appWidgetId) {
        // Loads the cached weather before the views are built so updateWeather below reads current
        // data. The call blocks the calling thread.
        WidgetDataCache.getInstance().initWeatherDataSync(context);
        RemoteViews remoteViews = initRemoteView(context);
        if (remoteViews != null) {
            int secondaryTextColor = context.getResources().getColor(R.color.widget_color_bright);
            // location1 and location2 are only logged here and have no effect on the colors. Each
            // must have at least two elements, or this line throws.
            ZLog.d(TAG, "setWidgetColor, location1: " + location1[0] + " ," + location1[1] + "; location2: " + location2[0] + " ,"
                    + location2[1]);
            // Example for the threshold: gray 200 selects the dark text and the black icons, while
            // gray 190 or less keeps widget_color_bright and the light drawables.
            int gray = WidgetDataCache.getWallColor(context);
            // Bright wallpaper: switch to the dark color set
            if (gray > 190) {
                secondaryTextColor = context.getResources().getColor(R.color.widget_color_dark);
                remoteViews.setTextColor(R.id.digital_clock, secondaryTextColor);
                remoteViews.setTextColor(R.id.date, secondaryTextColor);
                remoteViews.setTextColor(R.id.week, secondaryTextColor);
                remoteViews.setTextColor(R.id.city, secondaryTextColor);
                remoteViews.setTextColor(R.id.current_temp, secondaryTextColor);
                remoteViews.setTextColor(R.id.input_search, secondaryTextColor);
                remoteViews.setTextColor(R.id.current_type, secondaryTextColor);
                remoteViews.setImageViewResource(R.id.widget_search, R.drawable.widget_search_black);
                remoteViews.setImageViewResource(R.id.qrimg, R.drawable.widget_qr_black);
                remoteViews.setInt(R.id.searchview_QRcode, "setBackgroundResource", R.drawable.widget_search_bg_black);
            } else {
                remoteViews.setTextColor(R.id.digital_clock, secondaryTextColor);
                remoteViews.setTextColor(R.id.date, secondaryTextColor);
                remoteViews.setTextColor(R.id.week, secondaryTextColor);
                remoteViews.setTextColor(R.id.city, secondaryTextColor);
                remoteViews.setTextColor(R.id.current_temp, secondaryTextColor);
                remoteViews.setTextColor(R.id.input_search, secondaryTextColor);
                remoteViews.setTextColor(R.id.current_type, secondaryTextColor);
                remoteViews.setImageViewResource(R.id.widget_search, R.drawable.widget_search);
                remoteViews.setImageViewResource(R.id.qrimg, R.drawable.widget_qr);
                remoteViews.setInt(R.id.searchview_QRcode, "setBackgroundResource", R.drawable.widget_search_bg);
            }
            // Every PendingIntent in this method uses request code 0 and no flags. They stay
            // distinct because their intents differ in action or target class. Extras are not
            // compared, so when only extras change, an existing PendingIntent keeps its older
            // extras.
            Intent intentWeather = new Intent(context, MainActivity.class);
            intentWeather.setAction("WIDGET_ACTION");
            final PendingIntent piW = PendingIntent.getActivity(context, 0, intentWeather, 0);
            remoteViews.setOnClickPendingIntent(R.id.weather_layout, piW);
            // The weather image gets this tap target only here, because getWeatherDate wires the
            // weather layout alone.
            remoteViews.setOnClickPendingIntent(R.id.weather_img, piW);

            final Intent intentDeskClock = new Intent("android.intent.action.NUBIA.TIMEMANAGER");
            // Asks the clock screen to open on tab index 1.
            intentDeskClock.putExtra("deskclock.select.tab", 1);
            final PendingIntent piD = PendingIntent.getActivity(context, 0, intentDeskClock, 0);
            remoteViews.setOnClickPendingIntent(R.id.time_layout, piD);

            final Intent intentBrowserSearch = new Intent();
            intentBrowserSearch.setClassName("cn.dradaria.browser", "com.android.browser.SearchActivity");
            intentBrowserSearch.putExtra("callFromWidget", true);

            // Fills the date and week formats and the weather fields into the same view tree
            // before it is sent, so one updateAppWidget call carries everything.
            updateTime(context, remoteViews);
            updateWeather(context, remoteViews);

            final PendingIntent piBrowser = PendingIntent.getActivity(context, 0, intentBrowserSearch, 0);
            remoteViews.setOnClickPendingIntent(R.id.input_search, piBrowser);

            Intent intentQRcode;
            // The explicit scanner activity is used only when the cn.dradaria.browser package is
            // installed. Otherwise the first scan action is tried. The second scan action is set
            // without checking that anything handles it.
            if (isNubiaSearchAvilible(context)) {
                intentQRcode = new Intent();
                intentQRcode.setClassName("cn.dradaria.browser", "com.android.browser.qrcode.CaptureActivity");
                intentQRcode.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentQRcode.putExtra("callFromWidget", true);
            } else {
                intentQRcode = new Intent("com.tencent.tmsbrowser.zxing.SCAN");
                if(!isIntentAvailable(context, intentQRcode)) {
                    intentQRcode.setAction("com.android.browser.action.zxing.SCAN");
                }
            }
            final PendingIntent piQRcode = PendingIntent.getActivity(context, 0, intentQRcode, 0);
            remoteViews.setOnClickPendingIntent(R.id.qrimg, piQRcode);

            // An id of -1 means no single instance was given, so the views go to every instance of
            // this provider through its ComponentName. Any other value updates that instance only.
            if (appWidgetId == -1) {
                ComponentName componentName = new ComponentName(context, WeatherWidgetProvider.class);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                appWidgetManager.updateAppWidget(componentName, remoteViews);
                ZLog.i(TAG, "update remoteViews " + gray);
            } else {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                ZLog.i(TAG, "update remoteViews " + gray + " " + appWidgetId);
            }
        }
    }

    @Override
    protected void getWeatherDate(final Context context) {
        // Same synchronous cache load as in setWidgetColor, done before the views are filled.
        WidgetDataCache.getInstance().initWeatherDataSync(context);

        RemoteViews remoteViews = initRemoteView(context);
        if (remoteViews != null) {
            Intent intentWeather = new Intent(context, MainActivity.class);
            intentWeather.setAction("WIDGET_ACTION");
            final PendingIntent piW = PendingIntent.getActivity(context, 0, intentWeather, 0);
            remoteViews.setOnClickPendingIntent(R.id.weather_layout, piW);

            final Intent intentDeskClock = new Intent("android.intent.action.NUBIA.TIMEMANAGER");
            intentDeskClock.putExtra("deskclock.select.tab", 1);
            final PendingIntent piD = PendingIntent.getActivity(context, 0, intentDeskClock, 0);
            remoteViews.setOnClickPendingIntent(R.id.time_layout, piD);

            final Intent intentBrowserSearch = new Intent();
            intentBrowserSearch.setClassName("cn.dradaria.browser", "com.android.browser.SearchActivity");
            intentBrowserSearch.putExtra("callFromWidget", true);

            final PendingIntent piBrowser = PendingIntent.getActivity(context, 0, intentBrowserSearch, 0);
            remoteViews.setOnClickPendingIntent(R.id.input_search, piBrowser);

            Intent intentQRcode;
            if (isNubiaSearchAvilible(context)) {
                intentQRcode = new Intent();
                intentQRcode.setClassName("cn.dradaria.browser", "com.android.browser.qrcode.CaptureActivity");
                intentQRcode.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentQRcode.putExtra("callFromWidget", true);
            } else {
                intentQRcode = new Intent("com.tencent.tmsbrowser.zxing.SCAN");
                if(!isIntentAvailable(context, intentQRcode)) {
                    intentQRcode.setAction("com.android.browser.action.zxing.SCAN");
                }
            }
            final PendingIntent piQRcode = PendingIntent.getActivity(context, 0, intentQRcode, 0);
            remoteViews.setOnClickPendingIntent(R.id.qrimg, piQRcode);

            updateTime(context, remoteViews);
            updateWeather(context, remoteViews);

            ComponentName componentName = new ComponentName(context, WeatherWidgetProvider.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Always updates every instance. Because the whole view tree is replaced, the text
            // colors revert to the layout's own until setWidgetColor runs again.
            appWidgetManager.updateAppWidget(componentName, remoteViews);
        }
    }

    /**
     * Returns true as soon as an installed package name equals the browser package, ignoring case.
     * If the package query throws, the list stays null and the result is false, the same as for an
     * empty list.
     */
    private boolean isNubiaSearchAvilible(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = null;
        try {
            pinfo = packageManager.getInstalledPackages(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                if (pinfo.get(i).packageName.equalsIgnoreCase("cn.dradaria.browser")) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    private boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which is the set
        // an implicit startActivity could reach. An empty result gives false.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    private RemoteViews initRemoteView(Context context) {
        RemoteViews remoteViews;
        // The richer layout is used only when the named clock class can be loaded; otherwise the
        // default layout is used. A new object is built on each call, so the result is never null.
        if (isFontClassExisted("nubia.widget.NubiaTextClock")) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_view);
        } else{
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_view_default);
        }
        return remoteViews;
    }

    private void updateTime(Context context, RemoteViews views) {
        // The same pattern is given for 12- and 24-hour mode so the date and week text look the
        // same whatever the device clock setting. The target views must support these setters, as
        // TextClock does.
        views.setCharSequence(R.id.date, "setFormat12Hour", context.getString(R.string.date_format));
        views.setCharSequence(R.id.date, "setFormat24Hour", context.getString(R.string.date_format));
        views.setCharSequence(R.id.week, "setFormat12Hour", context.getString(R.string.week_format));
        views.setCharSequence(R.id.week, "setFormat24Hour", context.getString(R.string.week_format));
    }
}
