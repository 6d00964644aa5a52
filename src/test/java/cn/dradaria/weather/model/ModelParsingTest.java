/*
 * Each test feeds hand-built JSON to one model's static builder and checks three outcomes. A full
 * reply gives the expected fields, with numbers rounded or kept as text. A reply missing an
 * optional part keeps what was read. Empty text, the wrong JSON shape or a missing required field
 * gives null, while list models answer an empty array with an empty list. Helpers assemble replies
 * from fragments, so a test drops one field by passing "" or by String.replace.
 */
package cn.dradaria.weather.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.Gson;

import cn.dradaria.weather.jsonbean.huafeng.DailyForecastJsonBean;
import cn.dradaria.weather.jsonbean.huafeng.HourlyForecastJsonBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * How each model reads its part of a server reply (model/*Model.buildForHuaFeng*), including
 * replies with a missing or empty field. JSON below is written with ' for ".
 */
@RunWith(RobolectricTestRunner.class)
public class ModelParsingTest {

    /**
     * The timestamp carries an explicit offset and parsed times are compared with date(TIME), an
     * Instant, so these checks do not depend on the JVM's default time zone.
     */
    private static final String TIME = "2024-05-01T08:30:00+08:00";

    /**
     * Turns every ' into ", so no value written in these fragments can contain an apostrophe.
     */
    private static String json(String singleQuoted) {
        return singleQuoted.replace('\'', '"');
    }

    private static Date date(String iso) {
        return Date.from(OffsetDateTime.parse(iso).toInstant());
    }

    /**
     * Builds a one-element observation array. The three arguments are inserted verbatim, each
     * ending in a comma when not empty, so passing "" removes the source block, the wind direction
     * or the real-feel block.
     */
    private static String observation(String localSource, String wind, String realFeel) {
        return json("[{'LocalObservationDateTime':'" + TIME + "','WeatherIcon':'1'," + localSource
                + "'Temperature':{'Metric':{'Value':21.6}},'RelativeHumidity':55,'UVIndex':3,"
                + "'Wind':{" + wind + "'Speed':{'Metric':{'Value':20.0}}}," + realFeel
                + "'Visibility':{'Metric':{'Value':16.1}},'MobileLink':'http://m/now'}]");
    }

    @Test
    public void observeModel() {
        String direction = "'Direction':{'Localized':'东北','English':'NE'},";
        String realFeel = "'RealFeelTemperature':{'Metric':{'Value':23.4}},";
        ObserveModel full = ObserveModel.buildForHuaFeng("101010",
                observation("'LocalSource':{'WeatherCode':'7'},", direction, realFeel));
        assertEquals("101010", full.getmAreaID());
        // Temperature 21.6 is expected as "22" and real feel 23.4 as "23", visibility keeps its
        // decimal as "16.1", and a wind speed of 20.0 is expected as power "4".
        assertEquals("22", full.getmTemperature());
        assertEquals("55", full.getmHumidity());
        assertEquals("7", full.getmWeather());
        assertEquals("4", full.getmWindPower());
        // Direction has both Localized and English names; the model is expected to keep the
        // Localized one.
        assertEquals("东北", full.getmWindDirection());
        assertEquals("23", full.getmBodyTemperature());
        assertEquals("16.1", full.getmVisibility());
        assertEquals(date(TIME), full.getmTime());

        // Without a source block the code comes from the icon (icon 1: sunny, 0).
        assertEquals("0", ObserveModel.buildForHuaFeng("101010",
                observation("", direction, realFeel)).getmWeather());

        // A required field missing (wind direction) rejects the observation.
        assertNull(ObserveModel.buildForHuaFeng("101010", observation("", "", realFeel)));
        // An optional one missing (real feel) leaves the readings before it.
        ObserveModel noRealFeel = ObserveModel.buildForHuaFeng("101010", observation("", direction, ""));
        assertEquals("22", noRealFeel.getmTemperature());
        assertNull(noRealFeel.getmBodyTemperature());

        // Empty text, an empty array and non-JSON text all give null rather than an exception.
        assertNull(ObserveModel.buildForHuaFeng("101010", ""));
        assertNull(ObserveModel.buildForHuaFeng("101010", "[]"));
        assertNull(ObserveModel.buildForHuaFeng("101010", "<html>"));
    }

    @Test
    public void hourfcModel() throws IOException {
        String hour1 = "{'DateTime':'" + TIME + "','WeatherIcon':'1','Temperature':{'Value':18.6}}";
        String hour2 = "{'DateTime':'2024-05-01T09:30:00+08:00','WeatherIcon':'1','Temperature':{'Value':-0.4}}";
        String hour3 = "{'DateTime':'2024-05-01T10:30:00+08:00','WeatherIcon':'1','Temperature':{'Value':2.5}}";
        HourfcModel hours = HourfcModel.buildForHuaFeng("101010",
                json("[" + hour1 + "," + hour2 + "," + hour3 + "]"));
        assertEquals(3, hours.getmHours().size());
        assertEquals("0", hours.getmHours().get(0).getmHourfcType());
        assertEquals("19", hours.getmHours().get(0).getmHourfcTemp());
        // -0.4 is expected as "0", with no minus sign.
        assertEquals("0", hours.getmHours().get(1).getmHourfcTemp());
        // Halves round up.
        assertEquals("3", hours.getmHours().get(2).getmHourfcTemp());
        assertEquals(date(TIME), hours.getmHours().get(0).getmHourfcPublishTime());

        // One hour without a temperature rejects them all.
        assertNull(HourfcModel.buildForHuaFeng("101010",
                json("[" + hour1 + ",{'DateTime':'" + TIME + "','WeatherIcon':'1'}]")));
        // An empty array is a valid reply with no hours, while empty text or a JSON object in
        // place of the array gives null.
        assertTrue(HourfcModel.buildForHuaFeng("101010", "[]").getmHours().isEmpty());
        assertNull(HourfcModel.buildForHuaFeng("101010", ""));
        assertNull(HourfcModel.buildForHuaFeng("101010", "{}"));

        // A parsed hour serializes with its temperature.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(
                new Gson().fromJson(json(hour1), HourlyForecastJsonBean.HourlyForecastInfo.class));
    }

    /**
     * One daily entry with its sun times. The temperature, day part and night suffix are inserted
     * verbatim; night must start with a comma, or be empty to drop the night block.
     */
    private static String day(String temperature, String dayPart, String night) {
        return "{'Date':'2024-05-01T07:00:00+08:00','MobileLink':'http://m/day',"
                + "'Sun':{'Rise':'2024-05-01T05:20:00+08:00','Set':'2024-05-01T19:00:00+08:00'},"
                + "'Temperature':{" + temperature + "},'Day':{" + dayPart + "}" + night + "}";
    }

    /**
     * Wraps any number of days in a DailyForecasts object and builds the forecast; with no
     * arguments the list is empty.
     */
    private static Forecast5dModel daily(String... days) {
        return Forecast5dModel.buildForHuaFeng("101010", json("{'DailyForecasts':[" + String.join(",", days) + "]}"));
    }

    @Test
    public void forecast5dModel() throws IOException {
        String temperature = "'Minimum':{'Value':12.2},'Maximum':{'Value':24.7}";
        String dayPart = "'Icon':'1','LocalSource':{'WeatherCode':'1'},"
                + "'Wind':{'Direction':{'Localized':'南'},'Speed':{'Value':10.5}}";
        String night = ",'Night':{'Icon':'33','LocalSource':{'WeatherCode':'2'}}";
        Forecast5dModel forecast = daily(day(temperature, dayPart, night), day(temperature, dayPart, night));
        assertEquals(2, forecast.getmForecasts().size());
        // The forecast's publish time is expected to be the first day's Date field.
        assertEquals(date("2024-05-01T07:00:00+08:00"), forecast.getmPublishTime());
        Forecast5dModel.Forecast1dModel first = forecast.getmForecasts().get(0);
        assertEquals("1", first.getmDaytimeWeather());
        assertEquals("2", first.getmNightWeather());
        // Maximum 24.7 gives a daytime temperature of 25 and minimum 12.2 gives a night
        // temperature of 12, both as floats; the wind speed of 10.5 stays text as "10.5".
        assertEquals(25f, first.getmDaytimeTemperature(), 0f);
        assertEquals(12f, first.getmNightTemperature(), 0f);
        assertEquals("南", first.getmDaytimeWindDirection());
        assertEquals("10.5", first.getmDaytimeWindPower());
        assertEquals(date("2024-05-01T05:20:00+08:00"), first.getmSunriseTime());

        // Without wind or a source block the day stays, its code from the icon (icon 1: sunny, 0).
        Forecast5dModel.Forecast1dModel windless = daily(day(temperature, "'Icon':'1'", night))
                .getmForecasts().get(0);
        assertNull(windless.getmDaytimeWindDirection());
        assertEquals("0", windless.getmDaytimeWeather());

        // A day without night weather rejects the whole forecast.
        assertNull(daily(day(temperature, dayPart, night), day(temperature, dayPart, "")));
        // An empty DailyForecasts list gives null, unlike the empty arrays of the hourly, alarm
        // and index models; a bare array without the wrapping object is null too.
        assertNull(daily());
        assertNull(Forecast5dModel.buildForHuaFeng("101010", ""));
        assertNull(Forecast5dModel.buildForHuaFeng("101010", "[]"));

        // A parsed reply serializes whole, headline and days included.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(new Gson().fromJson(json(
                "{'Headline':{'Text':'晴'},'DailyForecasts':[" + day(temperature, dayPart, night) + "]}"),
                DailyForecastJsonBean.class));
    }

    @Test
    public void alarmModel() {
        // A single alert covering one area; the second copy built below drops only its Level
        // field.
        String alert = "{'AlertID':'a1','Level':'黄色','Type':'暴雨','TypeID':'02','MobileLink':'http://m/alert',"
                + "'Area':[{'Name':'北京','Text':'大雨','StartTime':'" + TIME + "'}]}";
        AlarmModel alarms = AlarmModel.buildForHuaFeng("101010", json("[" + alert + "]"));
        assertEquals(1, alarms.getmAlarms().size());
        AlarmModel.AlarmInfoModel info = alarms.getmAlarms().get(0);
        assertEquals("a1", info.getmAlarmInfoID());
        assertEquals("暴雨", info.getmAlarmClassName());
        assertEquals("黄色", info.getmAlarmLevelName());
        assertEquals("北京", info.getmAlarmCity());
        assertEquals("大雨", info.getmAlarmContent());
        // The publish time is text formatted in the JVM's default zone, so the expected string is
        // built with the same pattern instead of being written out.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date(TIME)), info.getmAlarmPublishTime());

        // No alerts is an empty list; one alert without a level rejects the reply.
        assertTrue(AlarmModel.buildForHuaFeng("101010", "[]").getmAlarms().isEmpty());
        assertNull(AlarmModel.buildForHuaFeng("101010", json("[" + alert + "," + alert.replace("'Level':'黄色',", "") + "]")));
        assertNull(AlarmModel.buildForHuaFeng("101010", ""));
        assertNull(AlarmModel.buildForHuaFeng("101010", "{}"));
    }

    @Test
    public void indexModel() {
        IndexModel indexes = IndexModel.buildForHuaFeng("101010",
                json("[{'ID':'29','Category':'Good','Value':6.5,'MobileLink':'http://m/index'},{'ID':'101','Value':3}]"));
        // The entry without a category is skipped, the rest kept.
        assertEquals(1, indexes.getmIndexes().size());
        // The entry's ID becomes the abbreviation, and its numeric Value 6.5 is kept as the text
        // "6.5".
        assertEquals("29", indexes.getmIndexes().get(0).getmIndexAbbr());
        assertEquals("6.5", indexes.getmIndexes().get(0).getmIndexlevel());

        assertTrue(IndexModel.buildForHuaFeng("101010", "[]").getmIndexes().isEmpty());
        assertNull(IndexModel.buildForHuaFeng("101010", ""));
        assertNull(IndexModel.buildForHuaFeng("101010", "{}"));
    }

    @Test
    public void aqiModel() {
        // Index, PM2.5 and PM10 are read as floats, and the Date field becomes the publish time.
        AQIModel aqi = AQIModel.buildForHuaFeng("101010",
                json("{'Date':'" + TIME + "','Index':85,'ParticulateMatter2_5':60.5,'ParticulateMatter10':90}"));
        assertEquals(85f, aqi.getmAQI(), 0f);
        assertEquals(60.5f, aqi.getmPM25(), 0f);
        assertEquals(90f, aqi.getmPM10(), 0f);
        assertEquals(date(TIME), aqi.getmPublishTime());

        // An unreadable value stops the reading there: PM10 is kept, PM2.5 and the index are not.
        AQIModel partial = AQIModel.buildForHuaFeng("101010",
                json("{'Index':85,'ParticulateMatter2_5':'n/a','ParticulateMatter10':90}"));
        // Only PM10 survives, so PM10 is read before PM2.5 and the index; the fields left unread
        // keep the defaults expected here, 0 for PM2.5 and -1 for the index.
        assertEquals(90f, partial.getmPM10(), 0f);
        assertEquals(0f, partial.getmPM25(), 0f);
        assertEquals(-1f, partial.getmAQI(), 0f);

        assertNull(AQIModel.buildForHuaFeng("101010", ""));
        assertNull(AQIModel.buildForHuaFeng("101010", "[]"));
    }

    /**
     * A district search result with its parent city. extra is appended inside the object and must
     * begin with a comma; it carries the time zone or SupplementalAdminAreas.
     */
    private static String location(String key, String extra) {
        return "{'Key':'" + key + "','LocalizedName':'海淀','EnglishName':'Haidian',"
                + "'AdministrativeArea':{'LocalizedName':'北京'},'Country':{'ID':'CN','LocalizedName':'中国'},"
                + "'ParentCity':{'Key':'101010','LocalizedName':'北京'}" + extra + "}";
    }

    @Test
    public void cityModel() {
        CityModel city = CityModel.buildForHuaFengWithSingleCity(
                json(location("101011", ",'TimeZone':{'Name':'Asia/Urumqi','GmtOffset':6.0}")));
        assertEquals("101011", city.getmAreaID());
        assertEquals("海淀", city.getName_cn());
        assertEquals("北京", city.getCity_cn());
        assertEquals("北京", city.getProvince());
        assertEquals("101010", city.getmParentCityKey());
        // The getter holds the time zone's Name, not the numeric GmtOffset of 6.0.
        assertEquals("Asia/Urumqi", city.getGmtOffSet());

        // Without a time zone, a city in China gets Shanghai's and any other none.
        assertEquals("Asia/Shanghai", CityModel.buildForHuaFengWithSingleCity(json(location("101011", ""))).getGmtOffSet());
        assertNull(CityModel.buildForHuaFengWithSingleCity(
                json(location("101011", "").replace("'ID':'CN'", "'ID':'US'"))).getGmtOffSet());
        // An empty Key, or a missing localized and English name, makes the single-city builder
        // return null.
        assertNull(CityModel.buildForHuaFengWithSingleCity(json(location("", ""))));
        assertNull(CityModel.buildForHuaFengWithSingleCity(
                json(location("101011", "").replace("'LocalizedName':'海淀','EnglishName':'Haidian',", ""))));
        assertNull(CityModel.buildForHuaFengWithSingleCity(""));

        // Search results keep cities and districts (one level-2 area), not smaller places.
        List<CityModel> found = CityModel.buildForHuaFeng(json("[" + location("1", "") + ","
                + location("2", ",'SupplementalAdminAreas':[{'Level':2}]") + ","
                + location("3", ",'SupplementalAdminAreas':[{'Level':3}]") + ","
                + location("4", ",'SupplementalAdminAreas':[{'Level':2},{'Level':2}]") + "]"));
        List<String> keys = new ArrayList<>();
        for (CityModel model : found) {
            keys.add(model.getmAreaID());
        }
        // Of the four results, 3 has a level-3 area and 4 has two level-2 areas, so only 1 and 2
        // remain, in input order.
        assertEquals(List.of("1", "2"), keys);
        // When filtering leaves nothing, or the array is empty, the list builder returns null
        // rather than an empty list.
        assertNull(CityModel.buildForHuaFeng(json("[" + location("3", ",'SupplementalAdminAreas':[{'Level':3}]") + "]")));
        assertNull(CityModel.buildForHuaFeng("[]"));
        assertNull(CityModel.buildForHuaFeng(""));
        assertNotNull(CityModel.buildForHuaFeng(json("[" + location("1", "") + "]")));
    }
}
