/*
 * Robolectric tests of the three home-screen widgets. placeWidgets places one widget per provider
 * with the shadow widget host. TestServers then gives the app a city with weather, and the tests
 * poll the host's inflated views until a redraw lands. They compare the text, icons and five
 * forecast slots with WeatherUtils results computed from the same model. setUp fetches the host
 * before each test, and placeWidgets must run before text, showsCity or hasIcon, because those
 * helpers read the widget ids it stores.
 */
package cn.dradaria.weather.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Date;

import cn.dradaria.weather.R;
import cn.dradaria.weather.TestServers;
import cn.dradaria.weather.model.WeatherModel;
import cn.dradaria.weather.presenter.OverAllControl;
import cn.dradaria.weather.ui.activity.MainActivity;
import cn.dradaria.weather.utils.CalendarUtil;
import cn.dradaria.weather.utils.WeatherIconUtils;
import cn.dradaria.weather.utils.WeatherStateUtils;
import cn.dradaria.weather.utils.WeatherUtils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.LauncherHost.class)
public class WidgetsTest {

    /**
     * Stands in for the system's widget service, which Robolectric lacks: an update addressed to a
     * provider reaches each of its placed widgets.
     */
    @Implements(AppWidgetManager.class)
    public static class LauncherHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Looks up the ids placed for the provider and hands them to the per-id overload, so
            // an update addressed to a provider lands on every widget the host placed for it.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private Application app;
    /**
     * Shadow of the application's AppWidgetManager: it holds each placed widget's inflated views,
     * which text, showsCity and hasIcon read back.
     */
    private ShadowAppWidgetManager host;
    /**
     * Widget ids returned by createWidget for the large clock, small clock and press widget; they
     * stay 0 until placeWidgets runs.
     */
    private int big;
    private int small;
    private int press;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = shadowOf(AppWidgetManager.getInstance(app));
    }

    private void placeWidgets() {
        // Each createWidget inflates the given layout as the widget's starting views, so the
        // fields hold that layout's contents until a provider redraws them.
        big = host.createWidget(WeatherWidgetProvider.class, R.layout.widget_view_default);
        small = host.createWidget(WeatherSmallWidgetProvider.class, R.layout.widget_view_small_default);
        press = host.createWidget(WeatherPressWidgetProvider.class, R.layout.appdesktop);
    }

    /**
     * The widget's text, or "" while a redraw from a background task is swapping the widget's
     * views (Robolectric applies it at once, on that thread).
     */
    private String text(int widget, int view) {
        TextView text = host.getViewFor(widget).findViewById(view);
        // String.valueOf turns the CharSequence into a String, so equals and endsWith compare
        // content.
        return text == null ? "" : String.valueOf(text.getText());
    }

    private boolean showsCity(String city) {
        // The clock widgets hold the city alone in their city field, while the press widget's
        // title ends with an em dash and the city, so only that suffix is checked there.
        return city.equals(text(big, R.id.city)) && city.equals(text(small, R.id.city))
                && text(press, R.id.press_title).endsWith("\u2014" + city);
    }

    private boolean hasIcon(int widget) {
        ImageView icon = host.getViewFor(widget).findViewById(R.id.weather_img);
        // A widget counts as showing an icon only once the image view exists and has a drawable
        // set.
        return icon != null && icon.getDrawable() != null;
    }

    private static Date hour(int hoursAhead) {
        // Goes hoursAhead hours from now and cuts back to the start of that hour in the default
        // zone, leaving milliseconds as they are; e.g. at 14:37:12.345, hour(8) gives
        // 22:00:00.345. The long literal keeps the product from overflowing int.
        Date date = new Date(System.currentTimeMillis() + hoursAhead * 3600000L);
        date.setMinutes(0);
        date.setSeconds(0);
        return date;
    }

    /** The clock widgets show the city, its temperature, condition and icon for this hour. */
    private void assertCurrentWeather(int widget, WeatherModel model) {
        WeatherUtils.HourTempAndWeather now = WeatherUtils.getHourTempAndWeather(hour(0), model);
        assertEquals(now.getmTemp() + app.getString(R.string.centigrade), text(widget, R.id.current_temp));
        // The condition may be cut short and end with the ellipsis string, so the ellipsis is
        // stripped and the rest must be a non-empty prefix of the full state text; e.g. a shown
        // "ABC" plus ellipsis passes for a state "ABCDE".
        String shown = text(widget, R.id.current_type).replace(app.getString(R.string.city_list_ellipsis), "");
        assertTrue(shown, !shown.isEmpty() && WeatherStateUtils.getWeatherState(now.getmType()).startsWith(shown));
        ImageView icon = host.getViewFor(widget).findViewById(R.id.weather_img);
        // The expected icon depends on whether it is night in the model's time zone. The
        // drawable's source resource id is compared, so the exact resource is checked and not just
        // the presence of an image.
        assertEquals(WeatherIconUtils.getWeatherIcon(now.getmType(),
                CalendarUtil.isTimeNightByTimezone(model.getGmtOffSet())),
                shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** New weather for the first city reaches all three widgets through the app's broadcast. */
    @Test
    public void weatherChangeRefreshesAllWidgets() throws Exception {
        placeWidgets();
        // The widgets are placed before the city exists, so only the change that follows can
        // redraw them with the city.
        WeatherModel model = TestServers.addCityWithWeather("101010", "北京");
        // The widgets may first redraw with the city before all its parts, or its icon, are in.
        String temp = WeatherUtils.getHourTempAndWeather(hour(0), model).getmTemp() + app.getString(R.string.centigrade);
        // Polls until all three widgets show the city and both clocks show this hour's temperature
        // and an icon; assertTrue fails the test if runUntil gives up.
        assertTrue(TestServers.runUntil(() -> showsCity("北京") && temp.equals(text(big, R.id.current_temp))
                && temp.equals(text(small, R.id.current_temp)) && hasIcon(big) && hasIcon(small)));
        // The press widget's forecast row is awaited on its own, by its last slot, before the
        // slots are read.
        assertTrue(TestServers.runUntil(() -> !text(press, R.id.widget_temp5).isEmpty()));
        assertCurrentWeather(big, model);
        assertCurrentWeather(small, model);
        int[] temps = {R.id.widget_temp1, R.id.widget_temp2, R.id.widget_temp3, R.id.widget_temp4, R.id.widget_temp5};
        int[] labels = {R.id.rt_tv_1, R.id.rt_tv_2, R.id.rt_tv_3, R.id.rt_tv_4, R.id.rt_tv_5};
        for (int i = 0; i < 5; i++) {
            // Slot i shows the temperature 2*i hours ahead with a degree sign, so the five slots
            // cover now, +2, +4, +6 and +8 hours; the labels beside them only need to be
            // non-empty.
            assertEquals(WeatherUtils.getHourTempAndWeather(hour(2 * i), model).getmTemp() + "\u00b0",
                    text(press, temps[i]));
            assertTrue(!text(press, labels[i]).isEmpty());
        }
    }

    /**
     * APPWIDGET_UPDATE redraws all three widgets; the first widget placed (APPWIDGET_ENABLED)
     * redraws the two clock widgets (WidgetProvider.onEnabled; the press widget has none).
     */
    @Test
    public void systemUpdateAndFirstPlacementRedraw() throws Exception {
        // Here the city exists before placement, so the first redraw already shows it; the loop
        // then blanks the widgets so each broadcast must redraw them on its own.
        TestServers.addCityWithWeather("101010", "北京");
        placeWidgets();
        assertTrue(TestServers.runUntil(() -> showsCity("北京")));
        // Makes every update replace the widget's views instead of applying onto the existing
        // ones, so the bare layouts set below really remove the city.
        host.setAlwaysRecreateViewsDuringUpdate(true);
        for (String action : new String[] {AppWidgetManager.ACTION_APPWIDGET_UPDATE,
                AppWidgetManager.ACTION_APPWIDGET_ENABLED}) {
            // The host shows each widget's bare layout again, once no earlier redraw is running.
            TestServers.settle();
            AppWidgetManager manager = AppWidgetManager.getInstance(app);
            manager.updateAppWidget(big, new RemoteViews(app.getPackageName(), R.layout.widget_view_default));
            manager.updateAppWidget(small, new RemoteViews(app.getPackageName(), R.layout.widget_view_small_default));
            manager.updateAppWidget(press, new RemoteViews(app.getPackageName(), R.layout.appdesktop));
            // Proves the blanking took effect, so the wait that follows can only pass through the
            // broadcasts.
            assertTrue(!showsCity("北京"));
            for (Class<?> provider : new Class<?>[] {WeatherWidgetProvider.class,
                    WeatherSmallWidgetProvider.class, WeatherPressWidgetProvider.class}) {
                Intent intent = new Intent(action).setComponent(new ComponentName(app, provider));
                // Carries the ids placed for that provider, as a system broadcast would; every
                // provider gets each action.
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(app).getAppWidgetIds(intent.getComponent()));
                app.sendBroadcast(intent);
            }
            boolean update = AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action);
            // For APPWIDGET_ENABLED only the two clock widgets' city fields are awaited, since the
            // press widget is not redrawn by that action.
            assertTrue(action, TestServers.runUntil(() -> update ? showsCity("北京")
                    : "北京".equals(text(big, R.id.city)) && "北京".equals(text(small, R.id.city))));
        }
    }

    /** Tapping the weather area opens MainActivity with WIDGET_ACTION, which shows the first page. */
    @Test
    public void clickOpensFirstPage() throws Exception {
        TestServers.addCityWithWeather("101010", "北京");
        // A second city gives the pager a page other than the first to move to.
        OverAllControl.getInstance(app).createAndAddModel("102020", "上海", "102020", 0, "Asia/Shanghai");
        placeWidgets();
        assertTrue(TestServers.runUntil(() -> showsCity("北京")));
        // Clicking the inflated view fires its click intent, which the shadow application records
        // as a started activity.
        host.getViewFor(big).findViewById(R.id.weather_layout).performClick();
        Intent clicked = shadowOf(app).getNextStartedActivity();
        assertEquals("WIDGET_ACTION", clicked.getAction());
        assertEquals(MainActivity.class.getName(), clicked.getComponent().getClassName());

        // setup runs the activity through create, start and resume, so the pager exists before the
        // test moves it to the second page.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.viewPager);
        pager.setCurrentItem(1, false);
        // Delivers the widget's intent to the running activity; the pager must then be back at
        // index 0.
        controller.newIntent(clicked);
        assertEquals(0, pager.getCurrentItem());
    }
}
