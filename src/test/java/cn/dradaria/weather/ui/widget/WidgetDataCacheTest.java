package cn.dradaria.weather.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;

import cn.dradaria.weather.TestServers;
import cn.dradaria.weather.data.DataCenter;
import cn.dradaria.weather.model.HourfcModel;
import cn.dradaria.weather.model.WeatherModel;
import cn.dradaria.weather.utils.PreferenceUtils;
import cn.dradaria.weather.utils.WeatherUtils;

/** When the widget cache reloads and tells the widgets, and what it shows without fresh data. */
@RunWith(RobolectricTestRunner.class)
public class WidgetDataCacheTest {

    private static final String UPDATE = "android.intent.action.NUBIA.WEATHER.UPDATE";

    private Application app;
    private WeatherModel beijing;
    private WidgetDataCache cache;

    /**
     * Beijing with all its weather, once the app has passed the last change to the cache and its
     * background commit of the load time is done.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        beijing = TestServers.addCityWithWeather("101010", "北京");
        assertTrue(TestServers.runUntil(() -> beijing.getmAQI() != null && beijing.getmIndex() != null
                && beijing.getmAlarm() != null && (beijing.getmTime() + "|北京").equals(
                PreferenceUtils.getPrefString(app, "widget_Cache_Time", ""))));
        TestServers.settle();
        cache = WidgetDataCache.getInstance();
        shadowOf(app).clearBroadcastIntents();
    }

    private int updatesSent() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (UPDATE.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    private String temperatureNow() {
        Date hour = new Date();
        hour.setMinutes(0);
        hour.setSeconds(0);
        return String.valueOf(WeatherUtils.getHourTempAndWeather(hour, beijing).getmTemp());
    }

    /**
     * The same data within the same hour neither reloads nor broadcasts; new data (time or city)
     * or a new hour reloads the cache and tells the widgets.
     */
    @Test
    public void reloadsAndTellsWidgetsOnlyOnNewDataOrHour() {
        cache.mCurrentTemp = "stale";
        cache.initWeatherDataSync(app);
        assertEquals(0, updatesSent());
        assertEquals("stale", cache.mCurrentTemp);

        PreferenceUtils.setSettingLong(app, "widget_cache_init_time_long",
                System.currentTimeMillis() - 3600000L);
        cache.initWeatherDataSync(app);
        assertEquals(1, updatesSent());
        assertEquals(temperatureNow(), cache.mCurrentTemp);

        beijing.setmCityName("Peking");
        cache.initWeatherDataSync(app);
        assertEquals(2, updatesSent());
        assertEquals("Peking", cache.mCity);
    }

    /**
     * Data that is not up to date keeps only the city; with no city everything is a placeholder;
     * before the data center is ready the first city comes from the database.
     */
    @Test
    public void fallsBackWithoutFreshData() {
        HourfcModel ahead = new HourfcModel();
        HourfcModel.HourfcInfoModel hour = new HourfcModel.HourfcInfoModel();
        hour.setmHourfcPublishTime(new Date(System.currentTimeMillis() + 3 * 3600000L));
        ahead.setmHours(Collections.singletonList(hour));
        WeatherModel stale = new WeatherModel();
        stale.setmCityName("北京");
        stale.setmHourfc(ahead);
        cache.initWeatherData(app, stale);
        assertEquals("北京", cache.mCity);
        assertEquals("--", cache.mCurrentTemp);
        assertEquals("--", cache.mWeatherType);
        assertNull(cache.mTempArray);

        cache.initWeatherData(app, null);
        assertEquals("--", cache.mCity);

        assertTrue(TestServers.runUntil(() -> "101010|0".equals(PreferenceUtils.getPrefString(app, "CITY_ORDER", ""))));
        assertTrue(cache.initWeatherDataFromDB(app));
        assertEquals("北京", cache.mCity);
        assertEquals(temperatureNow(), cache.mCurrentTemp);
    }
}
