package cn.dradaria.weather.logic.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.dradaria.weather.R;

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
        assertTrue(expected.size() > 5);
        assertEquals(expected, served);
    }
}
