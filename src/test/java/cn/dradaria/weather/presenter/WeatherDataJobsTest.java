/*
 * Drives OverAllControl and DataCenter under Robolectric against the weather server from
 * TestServers, and checks results three ways: messages posted to a main-looper Handler registered
 * as an activity handler, ObserverObject updates from a DataCenter observer, and rows read back
 * from WeatherProvider. Fetches finish asynchronously, so each check polls with
 * TestServers.idleUntil. setUp waits for DataCenter to be prepared before any test adds a city.
 * The tests cover search outcomes, full fetches and where failures are reported, the ten-minute
 * refresh threshold, stored cities reloaded in saved order, and the app-start update with location
 * off.
 */
package cn.dradaria.weather.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.dradaria.weather.TestServers;
import cn.dradaria.weather.app.Constant.OperationType;
import cn.dradaria.weather.data.DataCenter;
import cn.dradaria.weather.logic.db.WeatherProvider;
import cn.dradaria.weather.model.CityModel;
import cn.dradaria.weather.model.WeatherModel;
import cn.dradaria.weather.utils.PreferenceUtils;

/**
 * The weather jobs of OverAllControl and DataCenter, run against the stand-in weather server:
 * city search, fetching a city's weather, the refresh rule, stored cities after a restart and the
 * app-start update.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherDataJobsTest {

    /**
     * The message codes the tests compare with Message.what; a 1048579 message carries a map whose
     * KEY_MAP_AREAID entry names the city that failed.
     */
    private static final int MSG_QUERY_FAIL = 1048579;
    private static final int MSG_SEARCH_RESULT = 1048583;
    private static final int MSG_SEARCH_NONE = 1048584;
    private static final int MSG_SEARCH_NO_NETWORK = 1048585;

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Filled by the handler and observer callbacks registered in setUp and read by the polling
     * conditions; a copy-on-write list lets entries be added while a condition iterates.
     */
    private final List<Message> mMessages = new CopyOnWriteArrayList<>();
    private final List<DataCenter.ObserverObject> mUpdates = new CopyOnWriteArrayList<>();
    private DataCenter mDataCenter;
    private OverAllControl mControl;

    @Before
    public void setUp() throws IOException {
        TestServers.weatherServer();
        mDataCenter = DataCenter.getInstance(mContext);
        // Every test below assumes DataCenter has finished preparing before cities are added or
        // queried.
        assertTrue(TestServers.idleUntil(mDataCenter::ismIsPrepare));
        mDataCenter.addObserver((o, arg) -> mUpdates.add((DataCenter.ObserverObject) arg));
        mControl = OverAllControl.getInstance(mContext);
        // Message.obtain(msg) keeps a copy because the looper recycles the original after
        // dispatch; returning true marks the message handled.
        mControl.addActivityHandler(new Handler(Looper.getMainLooper(), msg -> {
            mMessages.add(Message.obtain(msg));
            return true;
        }));
    }

    /** A keyword finds cities (1048583), an unknown one ends in 1048584, no network 1048585. */
    @Test
    @SuppressWarnings("unchecked")
    public void searchCitiesByKeyword() {
        mControl.searchCities("Shen");
        assertTrue(TestServers.idleUntil(() -> !mMessages.isEmpty()));
        // remove(0) takes the oldest message, so the next wait for a non-empty list sees only the
        // next result.
        Message found = mMessages.remove(0);
        assertEquals(MSG_SEARCH_RESULT, found.what);
        List<String> keys = new ArrayList<>();
        for (CityModel city : (List<CityModel>) found.obj) {
            keys.add(city.getmAreaID());
        }
        // Both area IDs must be among the results; on failure the key list becomes the assertion
        // message.
        assertTrue(keys.toString(), keys.contains("105020") && keys.contains("113010"));

        // Nothing matches, neither the fuzzy search nor the exact one it falls back to.
        mControl.searchCities("Atlantis");
        assertTrue(TestServers.idleUntil(() -> !mMessages.isEmpty()));
        assertEquals(MSG_SEARCH_NONE, mMessages.remove(0).what);

        // With no active network, searchCities must report 1048585 for the same keyword that found
        // cities before.
        shadowOf(mContext.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        mControl.searchCities("Shen");
        assertTrue(TestServers.idleUntil(() -> !mMessages.isEmpty()));
        assertEquals(MSG_SEARCH_NO_NETWORK, mMessages.remove(0).what);
    }

    /**
     * A city without a time zone gets all six parts and the zone, its observers hear of it
     * and its stored row holds every part.
     */
    @Test
    public void queryWeatherInfoFillsNotifiesAndStoresCity() {
        // Null time zone, so the query itself must supply the zone (Asia/Shanghai) along with the
        // weather parts.
        mControl.createAndAddModel("101011", "Haidian", "101010", 0, null);
        WeatherModel city = mDataCenter.getWeatherByAreaID("101011");
        mControl.queryWeatherInfo("101011", "101010", null, OperationType.ACTIVE);

        assertTrue(TestServers.idleUntil(() -> city.getmObserve() != null && city.getmHourfc() != null
                && city.getmForecast5d() != null && city.getmIndex() != null && city.getmAQI() != null
                && city.getmAlarm() != null && city.getGmtOffSet() != null));
        assertEquals("Asia/Shanghai", city.getGmtOffSet());
        // mTime must be stamped within one minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() - city.getmTime()) < 60000);
        assertEquals(10, city.getmForecast5d().getmForecasts().size());
        assertEquals(24, city.getmHourfc().getmHours().size());
        assertFalse(city.getmIndex().getmIndexes().isEmpty());
        assertTrue(TestServers.idleUntil(() -> hasUpdate("101011")));
        assertTrue(TestServers.idleUntil(() -> storedRowComplete("101011")));
        // A successful ACTIVE query posts no message to the activity handler.
        assertTrue(mMessages.isEmpty());
    }

    /** Failures, an unknown key (404) and an unreachable server, reach ACTIVE and PULL only. */
    @Test
    @SuppressWarnings("unchecked")
    public void queryWeatherInfoFailureReachesActiveAndPullOnly() throws IOException {
        // An unknown key must produce exactly six failure messages, each tagged with the failing
        // area ID.
        mControl.queryWeatherInfo("999999", "999999", "Asia/Shanghai", OperationType.ACTIVE);
        assertTrue(TestServers.idleUntil(() -> mMessages.size() == 6));
        for (Message message : mMessages) {
            assertEquals(MSG_QUERY_FAIL, message.what);
            assertEquals("999999", ((Map<String, String>) message.obj).get("KEY_MAP_AREAID"));
        }
        mMessages.clear();

        // Binds an ephemeral port and closes the socket at once, leaving a port where nothing
        // listens.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The weather.server property points the fetches at that closed port.
        System.setProperty("weather.server", "http://127.0.0.1:" + closedPort);
        try {
            mControl.queryWeatherInfo("101010", "101010", "Asia/Shanghai", OperationType.PASSIVE);
            mControl.queryWeatherInfo("102020", "102020", "Asia/Shanghai", OperationType.PULL);
            // The PASSIVE query posts nothing, so all six failures must come from the PULL query
            // and name 102020.
            assertTrue(TestServers.idleUntil(() -> mMessages.size() == 6));
            for (Message message : mMessages) {
                assertEquals(MSG_QUERY_FAIL, message.what);
                assertEquals("102020", ((Map<String, String>) message.obj).get("KEY_MAP_AREAID"));
            }
        } finally {
            // The finally block calls weatherServer again even if an assertion failed, so later
            // tests are not left pointing at the closed port.
            TestServers.weatherServer();
        }
    }

    /** Data under ten minutes old is not fetched again, older data is. */
    @Test
    public void refreshFetchesOnlyStaleData() {
        long now = System.currentTimeMillis();
        // Nine and eleven minutes old: one on each side of the ten-minute threshold.
        WeatherModel fresh = addCity("101010", "Beijing", now - 9 * 60000);
        WeatherModel staleRefreshed = addCity("102020", "Shanghai", now - 11 * 60000);
        WeatherModel staleQueried = addCity("105010", "Guangzhou", now - 11 * 60000);

        // true means the data is fresh and nothing is fetched; false, checked for the stale city
        // below, means a fetch was started.
        assertTrue(mControl.refreshWeatherData(fresh, OperationType.PULL));
        mControl.queryWeatherWithTimeThreshold(fresh, OperationType.ACTIVE);
        // For fresh data the threshold query still notifies observers with an UPDATE at once,
        // since no wait comes before this check.
        assertTrue(hasUpdate("101010"));
        assertFalse(mControl.refreshWeatherData(staleRefreshed, OperationType.PULL));
        mControl.queryWeatherWithTimeThreshold(staleQueried, OperationType.ACTIVE);

        assertTrue(TestServers.idleUntil(() -> staleRefreshed.getmObserve() != null
                && staleQueried.getmObserve() != null));
        assertTrue(TestServers.idleUntil(() -> storedRowComplete("102020") && storedRowComplete("105010")));
        // The fresh city was never fetched: it has no observe data and its mTime is unchanged.
        assertNull(fresh.getmObserve());
        assertEquals(now - 9 * 60000, fresh.getmTime());
    }

    /** After a restart the stored cities come back in CITY_ORDER's order, with their weather. */
    @Test
    public void storedCitiesComeBackAfterRestart() throws Exception {
        addCity("101010", "Beijing", 0);
        addCity("102020", "Shanghai", 0);
        mControl.queryWeatherInfo("101010", "101010", "Asia/Shanghai", OperationType.PASSIVE);
        mControl.queryWeatherInfo("102020", "102020", "Asia/Shanghai", OperationType.PASSIVE);
        assertTrue(TestServers.idleUntil(() -> storedRowComplete("101010") && storedRowComplete("102020")));
        // Moves the city at position 0 to position 1, giving the order 102020, 101010.
        mDataCenter.dragTo(0, 1);
        // CityOrderCenter writes the order three seconds after a change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // CITY_ORDER holds one areaID|0 entry per city, joined by semicolons, in list order.
        assertEquals("102020|0;101010|0", PreferenceUtils.getPrefString(mContext, "CITY_ORDER", ""));

        // Clearing the static mInstance makes getInstance build a new DataCenter, which must
        // rebuild the list from the stored rows and CITY_ORDER.
        Field instance = DataCenter.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        DataCenter restarted = DataCenter.getInstance(mContext);
        assertTrue(TestServers.idleUntil(restarted::ismIsPrepare));

        List<WeatherModel> cities = restarted.getWeatherList();
        assertEquals(2, cities.size());
        assertEquals("102020", cities.get(0).getmAreaID());
        assertEquals("101010", cities.get(1).getmAreaID());
        for (WeatherModel city : cities) {
            assertNotNull(city.getmObserve());
            assertNotNull(city.getmHourfc());
            assertNotNull(city.getmForecast5d());
            assertNotNull(city.getmIndex());
            assertTrue(city.getmTime() > 0);
        }
    }

    /** With location off, the app-start update fetches the first manual city only. */
    @Test
    public void appStartUpdateWithLocationOffQueriesFirstCity() {
        // Location off, so the start update has no location city to query.
        PreferenceUtils.setPrefBoolean(mContext, "isLocationOpen", false);
        WeatherModel first = addCity("101010", "Beijing", 0);
        WeatherModel second = addCity("102020", "Shanghai", 0);

        mControl.appStartUpdate();
        // Advances the main looper clock half a second so that delayed start-up work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertTrue(TestServers.idleUntil(() -> storedRowComplete("101010")));
        assertNotNull(first.getmObserve());
        // Only the first city is fetched, and no location city was created.
        assertNull(second.getmObserve());
        assertNull(mDataCenter.getLocationWeather());
    }

    /**
     * Adds a city with a known time zone and sets its mTime, so the test decides how old its data
     * looks.
     */
    private WeatherModel addCity(String areaID, String name, long time) {
        mControl.createAndAddModel(areaID, name, areaID, 0, "Asia/Shanghai");
        WeatherModel city = mDataCenter.getWeatherByAreaID(areaID);
        city.setmTime(time);
        return city;
    }

    /**
     * True once an UPDATE notification for this area ID has been collected; DELETE or other types
     * do not count.
     */
    private boolean hasUpdate(String areaID) {
        for (DataCenter.ObserverObject update : mUpdates) {
            if (update.getmOperationType() == DataCenter.OperationType.UPDATE
                    && areaID.equals(update.getmAreaID())) {
                return true;
            }
        }
        return false;
    }

    /** Whether the provider holds the city's row with every part and the time zone. */
    private boolean storedRowComplete(String areaID) {
        // No row yields false; a row counts only if all seven text columns are non-empty and
        // update_time is positive.
        try (Cursor c = mContext.getContentResolver().query(WeatherProvider.WEATHER_FORECAST_CONTENT_URI,
                null, "area_id = ?", new String[]{areaID}, null)) {
            if (c == null || !c.moveToFirst()) {
                return false;
            }
            for (String column : new String[]{"observe_json", "hourfc_json", "forecast5d_json",
                    "index_json", "aqi_json", "alarm_json", "timezone_id"}) {
                if (TextUtils.isEmpty(c.getString(c.getColumnIndexOrThrow(column)))) {
                    return false;
                }
            }
            return c.getLong(c.getColumnIndexOrThrow("update_time")) > 0;
        }
    }
}
