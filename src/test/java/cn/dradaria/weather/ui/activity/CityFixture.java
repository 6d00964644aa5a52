package cn.dradaria.weather.ui.activity;

import static cn.dradaria.weather.TestServers.nextStarted;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.dradaria.weather.R;
import cn.dradaria.weather.TestServers;
import cn.dradaria.weather.app.Constant;
import cn.dradaria.weather.data.DataCenter;
import cn.dradaria.weather.model.WeatherModel;
import cn.dradaria.weather.presenter.OverAllControl;
import cn.dradaria.weather.ui.adapter.WeatherPageAdapter;
import cn.dradaria.weather.ui.view.WeatherPageFragment;
import cn.dradaria.weather.utils.PreferenceUtils;

/**
 * The app started against the stand-in weather server, with MainActivity up, for the city list
 * and city add tests. Activities a screen starts are built from the intent it sent; MainActivity
 * is singleTask, so an intent for it goes to the running one through onNewIntent.
 */
final class CityFixture {
    final Context app = RuntimeEnvironment.getApplication();
    final DataCenter dataCenter;
    final ActivityController<MainActivity> main;
    /** The screens opened above MainActivity, oldest first. */
    private final List<ActivityController<?>> above = new ArrayList<>();

    CityFixture() throws IOException {
        TestServers.weatherServer();
        dataCenter = DataCenter.getInstance(app);
        await(dataCenter::ismIsPrepare);
        // Location starts off, so no location city is pending; setLocationCity turns it on.
        PreferenceUtils.setPrefBoolean(app, "isLocationOpen", false);
        main = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        await(() -> true);
        // With no city and location off, the main screen opens the city list by itself; the
        // tests open it from the main screen after adding their cities.
        while (nextStarted(main.get()) != null) {
            continue;
        }
    }

    /** Runs the main looper, moving its clock on, until the condition holds (15 s deadline). */
    static void await(BooleanSupplier condition) {
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** Adds a city to DataCenter as the search result tap does, without fetching its weather. */
    WeatherModel addCity(String areaId, String name) {
        WeatherModel model = new WeatherModel();
        model.setmAreaID(areaId);
        model.setmParentCityID(areaId);
        model.setmCityName(name);
        model.setmType(0);
        model.setGmtOffSet("Asia/Shanghai");
        dataCenter.addWeatherInfo(model);
        return model;
    }

    /**
     * Turns location on with the city a location result gives, without fetching its weather.
     */
    WeatherModel setLocationCity(String areaId, String name) {
        PreferenceUtils.setPrefBoolean(app, "isLocationOpen", true);
        OverAllControl.getInstance(app).createAndAddModel(areaId, name, areaId, 1, "Asia/Shanghai");
        return dataCenter.getLocationWeather();
    }

    /** Fetches a city's weather from the server and waits until it has arrived. */
    void fetchWeather(WeatherModel model) {
        OverAllControl.getInstance(app).queryWeatherInfo(model.getmAreaID(), model.getmAreaID(),
                model.getGmtOffSet(), Constant.OperationType.ACTIVE);
        await(() -> hasWeather(model));
    }

    private static boolean hasWeather(WeatherModel model) {
        return model.getmForecast5d() != null && model.getmHourfc() != null
                && model.getmObserve() != null;
    }

    /** Taps the city-list button of the main screen and opens the list it asks for. */
    ActivityController<CityListActivity> openCityList() {
        click(main.get().findViewById(R.id.location_city_img));
        return startNext(main.get(), CityListActivity.class);
    }

    /** Opens the city list, taps its add button and opens the add screen it asks for. */
    ActivityController<CityAddActivity> openCityAdd() {
        CityListActivity list = openCityList().get();
        click(list.findViewById(R.id.nubia_bottom_bar_mid_btn));
        return startNext(list, CityAddActivity.class);
    }

    /** Builds the activity that the screen started last, which must be of the given class. */
    <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
        Intent intent = nextStarted(from);
        assertTrue("no " + type.getSimpleName() + " started",
                intent != null && type.getName().equals(intent.getComponent().getClassName()));
        ActivityController<T> controller = Robolectric.buildActivity(type, intent)
                .create().start().resume().visible();
        above.add(controller);
        await(() -> true);
        return controller;
    }

    /**
     * Delivers the MainActivity intent that the screen started last. MainActivity is singleTask:
     * the screens above it close and the running one gets the intent through onNewIntent.
     */
    void deliverToMain(Activity from) {
        Intent intent = nextStarted(from);
        assertTrue("no MainActivity started", intent != null
                && MainActivity.class.getName().equals(intent.getComponent().getClassName()));
        for (int i = above.size() - 1; i >= 0; i--) {
            above.get(i).pause().stop().destroy();
        }
        above.clear();
        main.newIntent(intent);
        await(() -> true);
    }

    /** Presses back on the top screen above MainActivity, which closes it. */
    void back() {
        ActivityController<?> top = above.remove(above.size() - 1);
        top.get().onBackPressed();
        assertTrue(top.get().isFinishing());
        top.pause().stop().destroy();
        await(() -> true);
    }

    /** Drags a row by its handle from one list position to another, as a finger does. */
    static void drag(ListView list, int from, int to) {
        View handle = list.getChildAt(from).findViewById(R.id.city_list_drag_image);
        Rect rect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        list.offsetDescendantRectToMyCoords(handle, rect);
        View target = list.getChildAt(to);
        touch(list, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        int y = target.getTop() + rect.centerY() - list.getChildAt(from).getTop();
        touch(list, MotionEvent.ACTION_MOVE, rect.centerX(), (rect.centerY() + y) / 2);
        touch(list, MotionEvent.ACTION_MOVE, rect.centerX(), y);
        touch(list, MotionEvent.ACTION_UP, rect.centerX(), y);
        await(() -> true);
    }

    /** Holds a finger on a row, away from its handle, past the long-press time. */
    static void longPress(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        int x = row.getLeft() + row.getWidth() / 4;
        int y = row.getTop() + row.getHeight() / 2;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        touch(list, MotionEvent.ACTION_UP, x, y);
        await(() -> true);
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view and lets the main looper run. */
    static void click(View view) {
        assertTrue(view.performClick());
        await(() -> true);
    }

    /** Taps the row at a list position. */
    static void tap(AbsListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        await(() -> true);
    }

    /** City names of the list rows, in order. */
    static List<String> rowNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.city_list_text_city_name))
                    .getText().toString());
        }
        return names;
    }

    /** City names of DataCenter's list, in order, with "" for a location city not yet found. */
    List<String> dataCenterNames() {
        List<String> names = new ArrayList<>();
        for (WeatherModel model : dataCenter.getWeatherList()) {
            names.add(model.getmCityName());
        }
        return names;
    }

    /** City names of the main screen's pages, in order. */
    List<String> pageNames() {
        WeatherPageAdapter adapter = (WeatherPageAdapter) pager().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getModel(i).getmCityName());
        }
        return names;
    }

    ViewPager pager() {
        return main.get().findViewById(R.id.viewPager);
    }

    /** The city name and temperature shown on the current page. */
    String currentPageText() {
        ViewPager pager = pager();
        WeatherPageFragment page = (WeatherPageFragment) ((WeatherPageAdapter) pager.getAdapter())
                .getItemById(pager.getCurrentItem());
        if (page == null || page.getView() == null) {
            return "";
        }
        return ((TextView) page.getView().findViewById(R.id.city_text_view_id)).getText() + " "
                + ((TextView) page.getView().findViewById(R.id.CurrentTemperature)).getText();
    }
}
