/*
 * End-to-end tests of the main screen. Each adds cities with MainScreenFixture.addCity, with or
 * without a fetch, starts MainActivity through start(), and takes the current
 * WeatherPageFragment's view. Each then drives the screen with drags, clicks or pager moves and
 * checks texts, popups, alphas and started intents. Asynchronous results are awaited with
 * runUntil, which polls until its condition holds. Its boolean result is asserted where the wait
 * itself is the check. assertShown and browsed hold the checks that repeat for visible texts and
 * for opened links.
 */
package cn.dradaria.weather.ui.activity;

import static cn.dradaria.weather.TestServers.runUntil;
import static cn.dradaria.weather.ui.activity.MainScreenFixture.addCity;
import static cn.dradaria.weather.ui.activity.MainScreenFixture.app;
import static cn.dradaria.weather.ui.activity.MainScreenFixture.backgroundType;
import static cn.dradaria.weather.ui.activity.MainScreenFixture.currentPage;
import static cn.dradaria.weather.ui.activity.MainScreenFixture.daily;
import static cn.dradaria.weather.ui.activity.MainScreenFixture.drag;
import static cn.dradaria.weather.ui.activity.MainScreenFixture.locationOff;
import static cn.dradaria.weather.ui.activity.MainScreenFixture.pager;
import static cn.dradaria.weather.ui.activity.MainScreenFixture.start;
import static cn.dradaria.weather.ui.activity.MainScreenFixture.strip;
import static cn.dradaria.weather.ui.activity.MainScreenFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.dradaria.weather.R;
import cn.dradaria.weather.app.WeatherApplication;
import cn.dradaria.weather.model.WeatherModel;
import cn.dradaria.weather.ui.view.CircleView;
import cn.dradaria.weather.ui.viewpagerIndicator.IconPageIndicator;
import cn.dradaria.weather.utils.PreferenceUtils;

/**
 * What a user does on the main screen, each job run from the app's start against the stand-in
 * weather server. Hangzhou (106010) is a city with a weather alert there, Beijing one without.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /** The first city's page shows its weather. */
    @Test
    public void openingTheAppShowsTheFirstCitysWeather() throws Exception {
        // A fetch waits until all six parts of the weather are present (hasAllData), so every
        // section of the page can be checked at once.
        addCity("106010", "Hangzhou", true);
        MainActivity activity = start().get();
        View page = currentPage(activity).getView();

        assertEquals("Hangzhou", text(page, R.id.city_scroll_tv));
        // The header temperature is a bare, possibly negative integer without a degree sign; the
        // strip adds the sign (see below).
        assertTrue(text(page, R.id.CurrentTemperature), text(page, R.id.CurrentTemperature).matches("-?\\d+"));
        assertShown(page, R.id.CurrentWeather);
        assertShown(page, R.id.air_text);
        // The air text is digits, then " · ", then a label.
        assertTrue(text(page, R.id.air_text), text(page, R.id.air_text).matches("\\d+ · .+"));
        assertShown(page, R.id.alarm);
        // The badge is shown because this city has an alert, and its text ends with "Warning".
        assertTrue(text(page, R.id.alarm), text(page, R.id.alarm).endsWith("Warning"));
        // The high and low pair has the form "n° / m°" and allows negative values.
        assertTrue(text(page, R.id.Weather), text(page, R.id.Weather).matches("-?\\d+° / -?\\d+°"));

        List<String[]> strip = strip(page);
        // The first strip entry is "Now" and repeats the header temperature with a degree sign, so
        // the strip and the header must agree.
        assertEquals("Now", strip.get(0)[0]);
        assertEquals(text(page, R.id.CurrentTemperature) + "°", strip.get(0)[1]);
        // 24 hours, with the sunrise or the sunset (at least one falls in any 22 hours) between them.
        long markers = strip.stream().filter(r -> r[1].equals("Sunrise") || r[1].equals("Sunset")).count();
        // Sunrise and sunset entries put their label in the temperature slot, which is how they
        // are counted here.
        assertTrue(markers >= 1);
        // There are 24 hourly rows plus the markers; one sunset in range gives 25 rows.
        assertEquals(24 + markers, strip.size());

        List<String[]> daily = daily(page);
        // The daily list has seven days starting with tomorrow; today is not one of its rows.
        assertEquals(7, daily.size());
        assertEquals("Tomorrow", daily.get(0)[0]);
        for (String[] day : daily) {
            // daily() trims the temperature text, so padding in the row does not break the
            // pattern.
            assertTrue(day[2], day[2].matches("-?\\d+° / -?\\d+°"));
        }

        // Each of these detail views must be visible and hold non-blank text.
        for (int id : new int[]{R.id.ray_tv, R.id.realfeel_tv, R.id.humidity_tv, R.id.visibility_tv,
                R.id.wind_tv, R.id.sport_tv}) {
            assertShown(page, id);
        }
        assertTrue(text(page, R.id.humidity_tv), text(page, R.id.humidity_tv).matches("Humidity \\d+%"));
    }

    /** Swiping moves the indicator, refreshes the stale page and changes the background. */
    @Test
    public void swipingToTheNextCityRefreshesItAndMovesIndicatorAndBackground() throws Exception {
        // Beijing is fetched and Shanghai is not, so the second page has no data until the swipe
        // makes it current.
        addCity("101010", "Beijing", true);
        WeatherModel shanghai = addCity("102020", "Shanghai", false);
        MainActivity activity = start().get();
        IconPageIndicator indicator = activity.findViewById(R.id.indicator);
        // There is one indicator dot per page; the fetching addCity switches location off, so
        // there are only two pages.
        assertEquals(2, indicator.getChildCount());
        assertTrue(indicator.getChildAt(0).isSelected());
        // backgroundType reads the animation's private mWeatherType through reflection; at start
        // it matches the activity's current weather type.
        Object beijingScene = backgroundType();
        assertEquals(activity.getCurrentWeatherType(), beijingScene);

        ViewPager pager = pager(activity);
        // The fake drag moves left by 60% of the pager width, which the test expects to settle on
        // page 1.
        pager.beginFakeDrag();
        pager.fakeDragBy(-0.6f * pager.getWidth());
        pager.endFakeDrag();
        // The new page's fragment view may appear later, so the checks wait for it.
        runUntil(() -> currentPage(activity) != null && currentPage(activity).getView() != null);

        assertEquals(1, pager.getCurrentItem());
        assertTrue(indicator.getChildAt(1).isSelected());
        assertFalse(indicator.getChildAt(0).isSelected());
        // Shanghai has no weather yet: the scene is the one for no data, not Beijing's.
        assertNotEquals(beijingScene, backgroundType());
        View page = currentPage(activity).getView();
        // Shanghai is fetched when it becomes current; the wait ends once its temperature is
        // numeric.
        assertTrue("Shanghai's weather fetched and shown",
                runUntil(() -> text(page, R.id.CurrentTemperature).matches("-?\\d+")));
        assertEquals("Shanghai", text(page, R.id.city_scroll_tv));
        assertNotNull(shanghai.getmForecast5d());
        // The scene catches up with the activity's weather type once the data is in. The
        // reflective exception is rethrown as an AssertionError because the lambda cannot throw
        // checked exceptions.
        assertTrue(runUntil(() -> {
            try {
                return activity.getCurrentWeatherType().equals(backgroundType());
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }));
    }

    /** Pulling the page down refreshes the city; the spinner stops when the data is in. */
    @Test
    public void pullingDownRefreshesTheCity() throws Exception {
        WeatherModel beijing = addCity("101010", "Beijing", true);
        // The fetch time is set one hour (3600000 ms) back so the page counts as stale; the last
        // check then shows that the pull fetched again because mTime moved forward.
        long stale = System.currentTimeMillis() - 3600000L;
        beijing.setmTime(stale);
        MainActivity activity = start().get();
        View page = currentPage(activity).getView();
        View scroll = page.findViewById(R.id.weather_scroll_view);
        CircleView circle = page.findViewById(R.id.refresh_circle_view);

        // The finger is put down and pulled 150 dp while still held; the returned Runnable lifts
        // it.
        Runnable release = drag(scroll, 150);
        // While the finger is held, the panel is fully opaque and asks the user to release.
        assertEquals("Release to refresh", text(page, R.id.toast_text_view_id));
        assertEquals(1f, page.findViewById(R.id.refresh_panel).getAlpha(), 0f);
        release.run();
        assertEquals("Refreshing\u2026", text(page, R.id.toast_text_view_id));
        assertTrue(circle.animatorIsRunning());

        // A refresh counts as finished only when the animator has stopped and the scroll content
        // has slid back to a translation of 0.
        assertTrue("spinner stopped", runUntil(() -> !circle.animatorIsRunning()
                && ((android.view.ViewGroup) scroll).getChildAt(0).getTranslationY() == 0));
        assertTrue("fetched again", beijing.getmTime() > stale);
    }

    /** A failed pull, for a city the server does not know: the spinner stops with a toast. */
    @Test
    public void aFailedPullShowsItsToast() throws Exception {
        // The non-fetching addCity does not switch location off, so it is done here and Atlantis
        // has the only page.
        locationOff();
        // The server does not know this key, so the pull's fetch fails.
        addCity("999999", "Atlantis", false);
        MainActivity activity = start().get();
        View page = currentPage(activity).getView();
        CircleView circle = page.findViewById(R.id.refresh_circle_view);

        // Here the finger is lifted at once: the pull and release happen in one step.
        drag(page.findViewById(R.id.weather_scroll_view), 150).run();
        assertTrue(circle.animatorIsRunning());
        assertTrue(runUntil(() -> ShadowToast.getLatestToast() != null));
        assertEquals("Network error. Please try again later", ShadowToast.getTextOfLatestToast());
        assertTrue(runUntil(() -> !circle.animatorIsRunning()));
    }

    /** The badge and the alarm notification both open the alarm's text. */
    @Test
    public void theAlarmOpensFromTheBadgeAndFromItsNotification() throws Exception {
        WeatherModel hangzhou = addCity("106010", "Hangzhou", true);
        // The expected text is the content of the model's first alarm.
        String detail = hangzhou.getmAlarm().getmAlarms().get(0).getmAlarmContent();
        MainActivity activity = start().get();
        currentPage(activity).getView().findViewById(R.id.alarm).performClick();
        PopupWindow popup = shadowOf((Application) app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(detail, ((TextView) popup.getContentView().findViewById(R.id.alarm_detail)).getText().toString());
        // Dismissing the popup lets the next check tell a new popup from this one.
        popup.dismiss();

        // This intent carries the action the notification uses and starts a second activity
        // instance.
        Intent alarm = new Intent(app(), MainActivity.class).setAction("ALARM_ACTION");
        MainActivity fromNotification = start(alarm).get();
        // The check waits until a popup other than the dismissed one appears.
        assertTrue(runUntil(() -> shadowOf((Application) app()).getLatestPopupWindow() != popup));
        PopupWindow shown = shadowOf((Application) app()).getLatestPopupWindow();
        assertTrue(shown.isShowing());
        assertEquals(detail, ((TextView) shown.getContentView().findViewById(R.id.alarm_detail)).getText().toString());
        // Opened from the notification, the screen is on page 0.
        assertEquals(0, pager(fromNotification).getCurrentItem());
    }

    /** The links of the page open in a browser. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void theLinksOfThePageOpenInTheBrowser() throws Exception {
        // The zh-rCN qualifier is what makes the links below carry language=zh-cn.
        WeatherModel beijing = addCity("101010", "Beijing", true);
        String observeLink = beijing.getmObserve().getmLink();
        MainActivity activity = start().get();
        View page = currentPage(activity).getView();
        ShadowApplication shadowApp = shadowOf((Application) app());
        // Earlier starts are cleared, so each browsed call sees only the link from the click
        // before it.
        shadowApp.clearNextStartedActivities();

        assertTrue(page.findViewById(R.id.humidity_layout).isClickable());
        page.findViewById(R.id.humidity_layout).performClick();
        String link = browsed(shadowApp);
        // The humidity link is the observe link with a "#humidity" fragment; the UV link below
        // uses "#uv".
        assertTrue(link, link.startsWith(observeLink) && link.endsWith("#humidity"));
        page.findViewById(R.id.ray_layout).performClick();
        link = browsed(shadowApp);
        assertTrue(link, link.startsWith(observeLink) && link.endsWith("#uv"));
        page.findViewById(R.id.air_text).performClick();
        assertTrue(browsed(shadowApp).contains("air-quality.do?&language=zh-cn&id=101010"));
        RecyclerView hourly = page.findViewById(R.id.hourly_forecast_rv);
        // Position 1 of the hourly strip opens the hourly forecast with a day parameter.
        hourly.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.hourly_type_img).performClick();
        assertTrue(browsed(shadowApp).contains("hourly-weather-forecast.do?&language=zh-cn&id=101010&day="));
        ListView daily = page.findViewById(R.id.daily_list);
        daily.getChildAt(1).findViewById(R.id.iv_day).performClick();
        String second = browsed(shadowApp);
        daily.getChildAt(2).findViewById(R.id.iv_day).performClick();
        String third = browsed(shadowApp);
        // Daily row 1 is checked against forecast entry 2, so each row uses the forecast entry one
        // after its own index.
        assertTrue(second, second.startsWith(beijing.getmForecast5d().getmForecasts().get(2).getmLink()));
        assertNotEquals(second, third);
        // Splitting with limit -1 into exactly 2 pieces means "partner=" occurs exactly once in
        // each link.
        assertEquals(second, 2, second.split("partner=", -1).length);
        assertEquals(third, 2, third.split("partner=", -1).length);
        // The activity's title-bar icon opens the plain observe link, without a fragment.
        activity.findViewById(R.id.go_page_img).performClick();
        link = browsed(shadowApp);
        assertTrue(link, link.startsWith(observeLink) && !link.contains("#"));
    }

    /** No network and location off each raise a prompt that opens the matching settings. */
    @Test
    public void networkAndGpsPromptsOpenTheirSettings() throws Exception {
        addCity("101010", "Beijing", true);
        // Location stays on: the location page comes first.
        PreferenceUtils.setPrefBoolean(app(), "isLocationOpen", true);
        MainActivity activity = start().get();
        // Two pages means the location page plus Beijing; the location page may arrive later, so
        // the count is awaited.
        assertTrue(runUntil(() -> pager(activity).getAdapter().getCount() == 2));
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Page 1 is Beijing; pulling there with no network raises the network dialog.
        pager(activity).setCurrentItem(1, false);
        runUntil(() -> currentPage(activity).getView() != null);
        drag(currentPage(activity).getView().findViewById(R.id.weather_scroll_view), 150).run();
        assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog netDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.dialog_net), shadowOf(netDialog).getTitle().toString());
        // Starts are cleared so the next started activity is the one the dialog button opens.
        shadowOf(activity).clearNextStartedActivities();
        netDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil(() -> !netDialog.isShowing());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // Either the Wi-Fi picker or the SIM settings action is accepted as the network settings
        // screen.
        assertTrue(settings.getAction(), "android.net.wifi.PICK_WIFI_NETWORK".equals(settings.getAction())
                || "com.android.settings.sim.SIM_SUB_INFO_SETTINGS".equals(settings.getAction()));
        assertFalse(netDialog.isShowing());

        // Wi-Fi is reconnected so the next pull reaches the location check instead of the network
        // one.
        shadowOf(connectivity).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // The location page: without location permission the location source answers "turn GPS on".
        pager(activity).setCurrentItem(0, false);
        runUntil(() -> currentPage(activity).getView() != null);
        drag(currentPage(activity).getView().findViewById(R.id.weather_scroll_view), 150).run();
        // The wait is for a dialog that is not the network dialog and that is showing.
        assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != netDialog
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog gpsDialog = ShadowAlertDialog.getLatestAlertDialog();
        // The page also shows the GPS message in its error text.
        assertEquals(app().getString(R.string.ui_error_checkout_gps),
                text(currentPage(activity).getView(), R.id.check_net_text));
        assertEquals(app().getString(R.string.dialog_gps), shadowOf(gpsDialog).getTitle().toString());
        gpsDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil(() -> !gpsDialog.isShowing());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** Scrolling the page fades the title bar in and the animation's foreground out. */
    @Test
    public void scrollingFadesTheTitleBarInAndTheSceneOut() throws Exception {
        addCity("101010", "Beijing", true);
        MainActivity activity = start().get();
        View page = currentPage(activity).getView();
        View scroll = page.findViewById(R.id.weather_scroll_view);
        float density = activity.getResources().getDisplayMetrics().density;
        WeatherApplication application = (WeatherApplication) activity.getApplication();

        // At a scroll of 50 dp, the scene is half faded and the title bar is still hidden.
        scroll.scrollTo(0, Math.round(50 * density));
        assertEquals(0.5f, application.getWeatherAnimationAlpha(), 0.02f);
        assertEquals(0f, page.findViewById(R.id.city_title_bar).getAlpha(), 0f);

        scroll.scrollTo(0, Math.round(295 * density));
        // This checks that the scroll was not clamped, so the content is at least that tall.
        assertEquals(Math.round(295 * density), scroll.getScrollY());
        // At 295 dp the scene has faded out completely, and the title bar, its city text and its
        // divider are at half alpha.
        assertTrue(application.getWeatherAnimationAlpha() <= 0f);
        assertEquals(0.5f, page.findViewById(R.id.city_title_bar).getAlpha(), 0.02f);
        assertEquals(0.5f, page.findViewById(R.id.city_text_view_id).getAlpha(), 0.02f);
        assertEquals(0.5f, page.findViewById(R.id.divide_view).getAlpha(), 0.02f);
        assertEquals("Beijing", text(page, R.id.city_text_view_id));
    }

    /**
     * The resource entry name is the failure message. The view must be visible with non-blank
     * text; text() casts to TextView, so only text views can be passed.
     */
    private static void assertShown(View page, int id) {
        assertTrue(page.getResources().getResourceEntryName(id), page.findViewById(id).isShown());
        assertNotEquals(page.getResources().getResourceEntryName(id), "", text(page, id).trim());
    }

    /**
     * Each call takes the next started activity, which must be a VIEW intent with
     * FLAG_ACTIVITY_NEW_TASK set, and returns its data URI as a string.
     */
    private static String browsed(ShadowApplication shadowApp) {
        Intent intent = shadowApp.getNextStartedActivity();
        assertNotNull("a link was opened", intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return intent.getDataString();
    }
}
