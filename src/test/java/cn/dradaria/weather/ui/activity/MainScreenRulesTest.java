/*
 * Drives the main screen under Robolectric through MainScreenFixture. Each test adds cities with
 * or without weather, starts MainActivity, and reads the current page's views, hourly strip rows
 * and daily list rows as text. It compares them with values worked out here from the same
 * WeatherModel. Expected hours and days are computed in the city's zone with US-locale formats, so
 * they don't depend on the device zone. One test moves the JVM default zone; the @After hook puts
 * back the zone this instance captured at construction.
 */
package cn.dradaria.weather.ui.activity;

import static cn.dradaria.weather.TestServers.runUntil;
import static cn.dradaria.weather.ui.activity.MainScreenFixture.addCity;
import static cn.dradaria.weather.ui.activity.MainScreenFixture.app;
import static cn.dradaria.weather.ui.activity.MainScreenFixture.currentPage;
import static cn.dradaria.weather.ui.activity.MainScreenFixture.daily;
import static cn.dradaria.weather.ui.activity.MainScreenFixture.drag;
import static cn.dradaria.weather.ui.activity.MainScreenFixture.locationOff;
import static cn.dradaria.weather.ui.activity.MainScreenFixture.page;
import static cn.dradaria.weather.ui.activity.MainScreenFixture.pager;
import static cn.dradaria.weather.ui.activity.MainScreenFixture.start;
import static cn.dradaria.weather.ui.activity.MainScreenFixture.strip;
import static cn.dradaria.weather.ui.activity.MainScreenFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import cn.dradaria.weather.R;
import cn.dradaria.weather.model.Forecast5dModel;
import cn.dradaria.weather.model.HourfcModel;
import cn.dradaria.weather.model.WeatherModel;

/**
 * The rules the main-screen jobs rest on: what a page shows without data, which hour the strip and
 * which day the list start from, what the pull tells, which readings are too old to show, and the
 * page left behind by a swipe.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenRulesTest {
    /**
     * Every expected hour label, day name and sunrise/sunset time is computed in this zone, so the
     * assertions hold whatever default zone the test process runs under.
     */
    private static final ZoneId CITY_ZONE = ZoneId.of("Asia/Shanghai");
    /**
     * Captured when the instance is built, before any test body runs; JUnit builds a fresh
     * instance per test method, so this is the zone in force when that test began.
     */
    private final TimeZone mDeviceZone = TimeZone.getDefault();

    /**
     * Runs even after a failed assertion, so a default zone changed by one test can't leak into
     * the tests run after it.
     */
    @After
    public void restoreDeviceZone() {
        TimeZone.setDefault(mDeviceZone);
    }

    @Test
    public void withoutNetworkOrDataThePageShowsItsPlaceholders() throws Exception {
        locationOff();
        // The city is added with false, giving the page no weather to show, and location is off,
        // so only this city's page appears.
        addCity("101010", "Beijing", false);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity manager report no connection, the case in
        // which the check-net text must be visible.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View page = currentPage(start().get()).getView();

        assertEquals("Beijing", text(page, R.id.city_scroll_tv));
        assertEquals("--", text(page, R.id.CurrentTemperature));
        assertFalse(page.findViewById(R.id.CurrentWeather).isShown());
        assertFalse(page.findViewById(R.id.air_text).isShown());
        assertFalse(page.findViewById(R.id.alarm).isShown());
        assertTrue(page.findViewById(R.id.check_net_text).isShown());
        assertEquals(app().getString(R.string.ui_error_checkout_net), text(page, R.id.check_net_text));
        assertTrue(page.findViewById(R.id.no_info_text).isShown());
        assertEquals(app().getString(R.string.ui_error_no_information), text(page, R.id.no_info_text));
        // The humidity icon stays visible while its value text is hidden, unlike the weather line,
        // air and alarm views, which hide entirely.
        assertTrue(page.findViewById(R.id.humidity_iv).isShown());
        assertFalse(page.findViewById(R.id.humidity_tv).isShown());

        // Without data, no sunrise or sunset rows are added, so the strip is exactly Now plus 23
        // hour rows, each with the -- placeholder in its second column.
        List<String[]> strip = strip(page);
        assertEquals(24, strip.size());
        assertEquals("Now", strip.get(0)[0]);
        for (String[] hour : strip) {
            assertEquals("--", hour[1]);
        }
        // Column 2 of each daily row is the temperature text, which must be the placeholder in all
        // seven rows.
        List<String[]> daily = daily(page);
        assertEquals(7, daily.size());
        assertEquals("Tomorrow", daily.get(0)[0]);
        for (String[] day : daily) {
            assertEquals("--", day[2]);
        }
    }

    /**
     * The strip: now (the observation), then the next 23 hours of the city, each with its
     * forecast; the sunrise and the sunset sit between the hours around them.
     */
    @Test
    public void theStripStartsNowAndPutsSunriseAndSunsetBetweenTheirHours() throws Exception {
        WeatherModel beijing = addCity("101010", "Beijing", true);
        List<String[]> strip = strip(currentPage(start().get()).getView());

        SimpleDateFormat hourFormat = format("h a");
        SimpleDateFormat minuteFormat = format("h:mm a");
        // Truncated to the hour so that now.plusHours(n) lands on the whole hours the strip
        // labels; for example, at 14:37 city time the hour rows are expected at 3 PM, 4 PM and so
        // on.
        ZonedDateTime now = ZonedDateTime.now(CITY_ZONE).truncatedTo(ChronoUnit.HOURS);
        // The sunrise and sunset of every forecast day are the only events a marker row may stand
        // for.
        List<Date> events = new ArrayList<>();
        for (Forecast5dModel.Forecast1dModel day : beijing.getmForecast5d().getmForecasts()) {
            events.add(day.getmSunriseTime());
            events.add(day.getmSunsetTime());
        }
        assertEquals("Now", strip.get(0)[0]);
        assertEquals(beijing.getmObserve().getmTemperature() + "°", strip.get(0)[1]);
        // hour counts the hour rows passed, with Now excluded, so the last hour row seen was at
        // now+hour; markers counts the Sunrise/Sunset rows.
        int hour = 0;
        int markers = 0;
        for (int row = 1; row < strip.size(); row++) {
            String[] item = strip.get(row);
            // Marker rows carry the event name in column 1 and its minute time in column 0, so
            // column 1 tells them apart from hour rows.
            if (item[1].equals("Sunrise") || item[1].equals("Sunset")) {
                markers++;
                Date from = Date.from(now.plusHours(hour).toInstant());
                Date to = Date.from(now.plusHours(hour + 1).toInstant());
                // A marker must match an event in [now+hour, now+hour+1), the span after the
                // previous hour row. For example, with now at 2 PM and hour 5, the span is 7 PM to
                // 8 PM, and a 19:12 sunset must read 7:12 PM.
                assertTrue(item[0] + " after " + hourFormat.format(from), events.stream().anyMatch(e ->
                        !e.before(from) && e.before(to) && minuteFormat.format(e).equals(item[0])));
                // Skipping the increment keeps markers from shifting the hour labels of the rows
                // that follow.
                continue;
            }
            hour++;
            Date time = Date.from(now.plusHours(hour).toInstant());
            assertEquals(hourFormat.format(time), item[0]);
            // The first hour row, now+1, is not checked for temperature; from now+2 on, each row
            // must equal the hourly forecast whose time is that exact hour.
            if (hour >= 2) {
                assertEquals(item[0], forecastTemperature(beijing, time) + "°", item[1]);
            }
        }
        // Exactly 23 hour rows follow Now, however many markers sit between them.
        assertEquals(23, hour);
        Date first = Date.from(now.plusHours(1).toInstant());
        Date last = Date.from(now.plusHours(23).toInstant());
        // The marker count must equal the number of events lying strictly between the first hour
        // row's time (now+1) and the last one's (now+23).
        assertEquals(events.stream().filter(e -> e.after(first) && e.before(last)).count(), markers);
    }

    /**
     * The list starts with the city's tomorrow and names the days from the city's calendar, also
     * on a phone whose date differs from the city's.
     */
    @Test
    public void theDailyListStartsWithTheCitysTomorrow() throws Exception {
        int cityHour = ZonedDateTime.now(CITY_ZONE).getHour();
        // Chooses a device zone whose date differs from the city's. Etc/GMT+12 is UTC−12, twenty
        // hours behind Shanghai's UTC+8, so before 20:00 in the city its date is a day earlier.
        // From 20:00 on, Kiritimati at UTC+14 is six hours ahead and already on the next day.
        TimeZone.setDefault(TimeZone.getTimeZone(cityHour < 20 ? "Etc/GMT+12" : "Pacific/Kiritimati"));
        WeatherModel beijing = addCity("101010", "Beijing", true);
        List<String[]> daily = daily(currentPage(start().get()).getView());

        // today comes from the city's zone, so the expected names follow the city's calendar, not
        // the shifted device date.
        LocalDate today = ZonedDateTime.now(CITY_ZONE).toLocalDate();
        assertEquals(7, daily.size());
        for (int i = 0; i < 7; i++) {
            LocalDate date = today.plusDays(i + 1);
            // Only the first row reads Tomorrow; the others use full US English weekday names such
            // as Wednesday.
            String name = i == 0 ? "Tomorrow" : date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
            assertEquals(name, daily.get(i)[0]);
            Forecast5dModel.Forecast1dModel day = forecastOf(beijing, date);
            // Temperatures are truncated by intValue and shown as day / night; for example, 21.7
            // and 12.3 must read 21° / 12°.
            assertEquals(name, day.getmDaytimeTemperature().intValue() + "° / "
                    + day.getmNightTemperature().intValue() + "°", daily.get(i)[2]);
        }
    }

    /** The pull text tells how long ago the city was updated; a short pull refreshes nothing. */
    @Test
    public void thePullTellsWhenTheCityWasUpdatedAndAShortPullRefreshesNothing() throws Exception {
        WeatherModel beijing = addCity("101010", "Beijing", true);
        View page = currentPage(start().get()).getView();
        View scroll = page.findViewById(R.id.weather_scroll_view);
        long now = System.currentTimeMillis();
        long minute = 60000L;
        // Each refresh time is paired with the text expected for it. 125 minutes reads 2 h, so
        // hours are rounded down; 3 days of minutes reads 3 days, and 61 days reads a long time
        // ago.
        long[] refreshed = {now, now - 5 * minute, now - 125 * minute, now - 3 * 1440 * minute,
                now - 61L * 1440 * minute};
        String[] told = {"Updated just now", "Updated 5 min ago", "Updated 2 h ago", "Updated 3 days ago",
                "Updated a long time ago"};
        for (int i = 0; i < refreshed.length; i++) {
            beijing.setmRefreshTime(refreshed[i]);
            // A 40-pixel drag shows the pull text; the returned Runnable releases the pull, and
            // the refresh time must come back unchanged.
            Runnable release = drag(scroll, 40);
            assertEquals(told[i], text(page, R.id.toast_text_view_id));
            release.run();
            // Waits until the scroll view's first child has slid back to translation 0, so the
            // next pull starts from rest.
            assertTrue(runUntil(() -> ((ViewGroup) scroll).getChildAt(0).getTranslationY() == 0));
            assertEquals("no refresh", refreshed[i], beijing.getmRefreshTime());
        }
        // Never refreshed: the data's own time counts.
        beijing.setmRefreshTime(0);
        beijing.setmTime(now - 125 * minute);
        drag(scroll, 40).run();
        assertEquals("Updated 2 h ago", text(page, R.id.toast_text_view_id));
    }

    /** An alarm or an air reading published more than a day ago is not shown. */
    @Test
    public void anAlarmOrAirReadingOlderThanADayIsNotShown() throws Exception {
        WeatherModel hangzhou = addCity("106010", "Hangzhou", true);
        // Both publish times are set two days back before the activity starts, so the page is
        // built with them already stale; the alarm takes text in yyyy-MM-dd HH:mm, and the air
        // reading takes a Date.
        Date twoDaysAgo = new Date(System.currentTimeMillis() - 2 * 86400000L);
        hangzhou.getmAlarm().getmAlarms().get(0).setmAlarmPublishTime(
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(twoDaysAgo));
        hangzhou.getmAQI().setmPublishTime(twoDaysAgo);
        View page = currentPage(start().get()).getView();

        // A plain integer temperature, possibly negative, shows the page does have data, so the
        // hidden alarm and air views come from their age alone.
        assertTrue(text(page, R.id.CurrentTemperature).matches("-?\\d+"));
        assertFalse(page.findViewById(R.id.alarm).isShown());
        assertFalse(page.findViewById(R.id.air_text).isShown());
    }

    /** The page swiped away goes back to its top. */
    @Test
    public void thePageLeftByASwipeGoesBackToItsTop() throws Exception {
        addCity("101010", "Beijing", true);
        addCity("102020", "Shanghai", true);
        MainActivity activity = start().get();
        View scroll = currentPage(activity).getView().findViewById(R.id.weather_scroll_view);
        // The first page is scrolled 200 px down, so a later scroll of 0 can only come from the
        // swipe.
        scroll.scrollTo(0, 200);
        assertEquals(200, scroll.getScrollY());

        ViewPager pager = pager(activity);
        pager.beginFakeDrag();
        // Dragging left by 60% of the pager width moves it toward page 1.
        pager.fakeDragBy(-0.6f * pager.getWidth());
        pager.endFakeDrag();
        runUntil(() -> pager.getCurrentItem() == 1);
        assertEquals(0, page(activity, 0).getView().findViewById(R.id.weather_scroll_view).getScrollY());
    }

    /**
     * US-locale format set to the city zone, so it yields labels like 3 PM or 7:12 PM for the
     * city's own clock.
     */
    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(CITY_ZONE));
        return format;
    }

    /**
     * Matches the hourly entry whose publish time falls in the same second as time; dividing both
     * by 1000 ignores milliseconds. Throws AssertionError when no hour matches, failing the test.
     */
    private static String forecastTemperature(WeatherModel model, Date time) {
        for (HourfcModel.HourfcInfoModel hour : model.getmHourfc().getmHours()) {
            if (hour.getmHourfcPublishTime().getTime() / 1000 == time.getTime() / 1000) {
                return hour.getmHourfcTemp();
            }
        }
        throw new AssertionError("no forecast for " + time);
    }

    /**
     * Identifies a forecast day by the date of its sunrise in the city zone; throws AssertionError
     * when no day falls on date.
     */
    private static Forecast5dModel.Forecast1dModel forecastOf(WeatherModel model, LocalDate date) {
        for (Forecast5dModel.Forecast1dModel day : model.getmForecast5d().getmForecasts()) {
            if (day.getmSunriseTime().toInstant().atZone(CITY_ZONE).toLocalDate().equals(date)) {
                return day;
            }
        }
        throw new AssertionError("no forecast for " + date);
    }
}
