/*
 * Checks the weather content provider from outside, through the application's ContentResolver. The
 * first test compares the hot-city rows returned by its query with the area IDs listed in the raw
 * hotcity resource. The second test adds a city with fetched weather. It then compares the Bundles
 * from two call() methods with values that WeatherUtils works out from the same model.
 */
package cn.dradaria.weather.logic.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.dradaria.weather.R;
import cn.dradaria.weather.TestServers;
import cn.dradaria.weather.model.WeatherModel;
import cn.dradaria.weather.utils.WeatherUtils;

@RunWith(RobolectricTestRunner.class)
public class WeatherProviderTest {

    /** The provider, created from the manifest, serves every hot city of res/raw/hotcity. */
    @Test
    public void servesHotCitiesFromRawResource() throws Exception {
        List<String> expected = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.hotcity),
                StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                // Each resource line is split on runs of whitespace, and its second token is kept
                // as the expected area ID; a line with fewer than two tokens would throw
                // ArrayIndexOutOfBoundsException here.
                expected.add(line.split("\\s+")[1]);
            }
        }
        List<String> served = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(WeatherProvider.HOTCITY_CONTENT_URI, null, null, null, null)) {
            int col = c.getColumnIndexOrThrow(WeatherDatabaseHelper.HotCity.AREA_ID);
            while (c.moveToNext()) {
                served.add(c.getString(col));
            }
        }
        // Guards against an empty pass, since an empty resource and an empty cursor would
        // otherwise compare equal. The list comparison is also by position, so the provider must
        // serve the cities in resource order.
        assertTrue(expected.size() > 5);
        assertEquals(expected, served);
    }

    /** Other apps read the first city's current weather through call(). */
    @Test
    public void callReturnsFirstCityWeather() throws Exception {
        WeatherModel model = TestServers.addCityWithWeather("101010", "北京");
        // The current time cut back to the start of its hour (milliseconds are left as they are):
        // the hour whose temperature and weather type the provider's answers are checked against.
        Date hour = new Date();
        hour.setMinutes(0);
        hour.setSeconds(0);
        WeatherUtils.HourTempAndWeather now = WeatherUtils.getHourTempAndWeather(hour, model);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Authority only, with no path: call() reaches the provider by this name, and the method
        // string passed with it picks the answer.
        Uri uri = Uri.parse("content://cn.dradaria.weather.logic.db.WeatherProvider");

        Bundle current = resolver.call(uri, "getCurrentWeather", null, null);
        assertEquals("北京", current.getString("city"));
        assertEquals(String.valueOf(now.getmTemp()), current.getString("temp"));
        assertEquals(String.valueOf(now.getmType()), current.getString("type"));
        assertEquals(now.getmHightLowTemp(), current.getString("highLowTemp"));
        assertEquals("Asia/Shanghai", current.getString("timezone"));

        Bundle calendar = resolver.call(uri, "getCurrentWeatherForCalendar", null, null);
        assertEquals("北京", calendar.getString("city"));
        assertEquals(now.getmDayType(), calendar.getString("dayType"));
        assertEquals(now.getmNightTemp(), calendar.getString("nightTemp"));
        assertEquals("Asia/Shanghai", calendar.getString("timezone"));
    }
}
