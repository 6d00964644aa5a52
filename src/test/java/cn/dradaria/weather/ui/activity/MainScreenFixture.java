package cn.dradaria.weather.ui.activity;

import static cn.dradaria.weather.TestServers.runUntil;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.dradaria.weather.R;
import cn.dradaria.weather.TestServers;
import cn.dradaria.weather.app.WeatherApplication;
import cn.dradaria.weather.data.DataCenter;
import cn.dradaria.weather.model.WeatherModel;
import cn.dradaria.weather.presenter.OverAllControl;
import cn.dradaria.weather.ui.adapter.HourlyForecastAdapter;
import cn.dradaria.weather.ui.adapter.WeatherPageAdapter;
import cn.dradaria.weather.ui.view.WeatherPageFragment;
import cn.dradaria.weather.utils.PreferenceUtils;

/**
 * Shared steps of the main-screen tests: cities added the way the app adds them, MainActivity
 * started from the manifest, the pages found through the pager, and touch gestures.
 */
final class MainScreenFixture {

    private MainScreenFixture() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The user has switched location off in the city list: only the added cities have pages. */
    static void locationOff() {
        // A new database clears the setting when it is made, so it is set once DataCenter has read it.
        assertTrue(runUntil(DataCenter.getInstance(app())::ismIsPrepare));
        PreferenceUtils.setPrefBoolean(app(), "isLocationOpen", false);
    }

    /**
     * Adds a city as the city search does (OverAllControl.createAndAddModel) and, when asked,
     * fetches all of its weather from the stand-in server (TestServers.addCityWithWeather, which
     * also switches location off) and waits for it.
     */
    static WeatherModel addCity(String key, String name, boolean fetch) throws Exception {
        if (fetch) {
            WeatherModel model = TestServers.addCityWithWeather(key, name);
            assertTrue(name + " weather fetched", runUntil(() -> hasAllData(model)));
            return model;
        }
        TestServers.weatherServer();
        assertTrue("DataCenter prepared", runUntil(DataCenter.getInstance(app())::ismIsPrepare));
        OverAllControl.getInstance(app()).createAndAddModel(key, name, key, 0, "Asia/Shanghai");
        return DataCenter.getInstance(app()).getWeater(key, name, 0);
    }

    static boolean hasAllData(WeatherModel m) {
        return m.getmObserve() != null && m.getmHourfc() != null && m.getmForecast5d() != null
                && m.getmIndex() != null && m.getmAQI() != null && m.getmAlarm() != null;
    }

    static ActivityController<MainActivity> start() throws ReflectiveOperationException {
        return start(new Intent(app(), MainActivity.class));
    }

    /** Starts MainActivity and waits until the current page has its views. */
    static ActivityController<MainActivity> start(Intent intent) throws ReflectiveOperationException {
        runUntil(() -> DataCenter.getInstance(app()).ismIsPrepare());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent)
                .create().start().resume().visible();
        MainActivity activity = controller.get();
        runUntil(() -> currentPage(activity) != null && currentPage(activity).getView() != null);
        return controller;
    }

    static ViewPager pager(MainActivity activity) {
        return activity.findViewById(R.id.viewPager);
    }

    static WeatherPageFragment page(MainActivity activity, int index) {
        return (WeatherPageFragment) ((WeatherPageAdapter) pager(activity).getAdapter()).getItemById(index);
    }

    static WeatherPageFragment currentPage(MainActivity activity) {
        return page(activity, pager(activity).getCurrentItem());
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The rows of the hourly strip as it binds them: {time, temperature}. */
    static List<String[]> strip(View page) {
        RecyclerView hourly = page.findViewById(R.id.hourly_forecast_rv);
        HourlyForecastAdapter adapter = (HourlyForecastAdapter) hourly.getAdapter();
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            HourlyForecastAdapter.HourlyForecastViewHolder holder = adapter.onCreateViewHolder(hourly, 0);
            adapter.onBindViewHolder(holder, i);
            rows.add(new String[]{text(holder.itemView, R.id.hourly_time_tv), text(holder.itemView, R.id.hourly_temp_tv)});
        }
        return rows;
    }

    /** The rows of the daily list: {day, weather, temperatures}. */
    static List<String[]> daily(View page) {
        ListView list = page.findViewById(R.id.daily_list);
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(new String[]{text(row, R.id.day), text(row, R.id.day_weather), text(row, R.id.day_temp).trim()});
        }
        return rows;
    }

    /**
     * A finger put near the top of the view and moved down by dy dp; the returned step lifts it.
     */
    static Runnable drag(View view, float dy) {
        float density = view.getResources().getDisplayMetrics().density;
        float x = view.getWidth() - 10;
        float y = 20 * density;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        int steps = 20;
        for (int i = 1; i <= steps; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, x,
                    y + dy * density * i / steps, 0));
        }
        return () -> view.dispatchTouchEvent(MotionEvent.obtain(down, down + steps * 16 + 16,
                MotionEvent.ACTION_UP, x, y + dy * density, 0));
    }

    /** The scene the weather animation shows (the engine keeps it to build the scene). */
    static Object backgroundType() throws ReflectiveOperationException {
        Object animation = ((WeatherApplication) app()).getWeatherAnimation();
        Field field = animation.getClass().getDeclaredField("mWeatherType");
        field.setAccessible(true);
        return field.get(animation);
    }
}
