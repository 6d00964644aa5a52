/*
 * Robolectric tests of two lookups. WeatherStateUtils.getAnimationWeatherType is checked against a
 * table that pairs weather codes with a group name, whose WEATHER_DAY_ and WEATHER_NIGHT_
 * constants are the expected results. CalendarUtil.isTimeNightByTimezone is checked at fixed
 * instants in named zones, and at the current instant in GMT offset zones.
 */
package com.ralnevel.app.weather;

import static cn.dradaria.weather.utils.CalendarUtil.isTimeNightByTimezone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnevel.app.weather.api.WeatherType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Date;

import cn.dradaria.weather.utils.WeatherStateUtils;

/**
 * The rules the main screen's animation rests on: which scene a weather code gets, and when it is
 * night.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTypeRulesTest {

    @Test
    public void weatherCodesPickTheDayOrNightTypeOfTheirGroup() {
        // Each row holds a code and the suffix of its expected WeatherType; -1 and 34 both expect
        // DEFAULT.
        Object[][] groups = {
                {0, "SUNNY"}, {1, "CLOUDY"}, {2, "OVERCAST"}, {7, "LIGHT_RAIN"}, {21, "MODERATE_RAIN"},
                {22, "HEAVY_RAIN"}, {25, "STORM"}, {4, "THUNDER_SHOWER"}, {5, "THUNDER_SHOWER_HAIL"},
                {6, "RAIN_SNOW"}, {19, "HAIL"}, {13, "LIGHT_SNOW"}, {26, "MODERATE_SNOW"},
                {27, "HEAVY_SNOW"}, {28, "BLIZZARD"}, {58, "FOG"}, {30, "SAND_STORM"}, {29, "DUST"},
                {56, "HAZE"}, {-1, "DEFAULT"}, {34, "DEFAULT"}};
        for (Object[] group : groups) {
            int code = (Integer) group[0];
            // valueOf builds the constant from its name, so a missing day or night variant fails
            // with IllegalArgumentException rather than a failed assertion.
            assertEquals("day " + code, WeatherType.valueOf("WEATHER_DAY_" + group[1]),
                    WeatherStateUtils.getAnimationWeatherType(code, false));
            assertEquals("night " + code, WeatherType.valueOf("WEATHER_NIGHT_" + group[1]),
                    WeatherStateUtils.getAnimationWeatherType(code, true));
        }
    }

    @Test
    public void nightRunsFromSixInTheEveningToSixInTheMorningOfTheCitysZone() {
        // The minutes either side of 06:00 and 18:00 at +08:00 pin both borders: 18:00 already
        // counts as night and 06:00 as day.
        assertTrue(isTimeNightByTimezone(at("2024-06-01T05:59+08:00"), "Asia/Shanghai"));
        assertFalse(isTimeNightByTimezone(at("2024-06-01T06:00+08:00"), "Asia/Shanghai"));
        assertFalse(isTimeNightByTimezone(at("2024-06-01T17:59+08:00"), "Asia/Shanghai"));
        assertTrue(isTimeNightByTimezone(at("2024-06-01T18:00+08:00"), "Asia/Shanghai"));
        // The same instant is still the evening before in New York.
        assertTrue(isTimeNightByTimezone(at("2024-06-01T10:00+08:00"), "America/New_York"));

        // Now: zones where it is about midnight and about noon.
        int hour = OffsetDateTime.now(ZoneOffset.UTC).getHour();
        // With the UTC hour h, zone GMT-h is at local midnight and GMT(12-h) at local noon; e.g.
        // at 09 UTC these are GMT-9 and GMT+3. %+d always writes a sign, so h = 0 gives GMT+0.
        assertTrue(isTimeNightByTimezone(String.format("GMT%+d", -hour)));
        assertFalse(isTimeNightByTimezone(String.format("GMT%+d", 12 - hour)));
    }

    private static Date at(String time) {
        // Turns an ISO date-time with an offset, such as one ending in +08:00, into the instant it
        // names.
        return Date.from(OffsetDateTime.parse(time).toInstant());
    }
}
