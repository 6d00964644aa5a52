/*
 * Defines the table and column names of a city-weather SQLite database and creates its forecast
 * table on demand. The nested interfaces hold each table's name strings so that queries can share
 * one spelling. The helper subclass opens the database under a fixed name and version.
 * createWeatherForecastTable opens the database file at the path WeatherCityDbUtils gives, runs a
 * CREATE that does nothing if the table already exists, and closes it. It then inserts one
 * auto-location row through WeatherHelper.
 */
package cn.dradaria.weather.logic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.dradaria.weather.logic.dao.WeatherHelper;
import cn.dradaria.weather.logic.model.Weather;
import cn.dradaria.weather.logic.utils.WeatherCityDbUtils;

public class WeatherDateBaseHelper extends SQLiteOpenHelper {

    /**
     * Passed to the superclass as the schema version; raising it makes SQLiteOpenHelper call
     * onUpgrade for databases created under the older number.
     */
    public static final int DATABASE_VERSION = 1;
    /**
     * File name the superclass opens; createWeatherForecastTable does not use it and takes its
     * path from WeatherCityDbUtils instead.
     */
    public static final String DATABASE_NAME = "weathercity.db";

    /**
     * Table names; City and HotCity are declared here, but WeatherForecast is the only one this
     * class creates.
     */
    public interface Table {
        String CITY = "City";
        String HOTCITY = "HotCity";
        String WEATHERFORECAST = "WeatherForecast";
    }

    /**
     * Column names for the City table; the _id key follows the Android convention that
     * CursorAdapter relies on.
     */
    public interface City {
        String ID = "_id";
        String AREA_ID = "areaId";
        String NAME_CN = "name_cn";
        String NAME_PY = "name_py";
        String NAME_PINYIN = "name_pinyin";
        String CITY_CN = "city_cn";
        String CITY_PY = "city_py";
        String CITY_PINYIN = "city_pinyin";
        String PROVINCE = "province";
    }

    /**
     * Column names for the HotCity table, which keeps only an area id and a display name beside
     * its key.
     */
    public interface HotCity {
        String ID = "_id";
        String AREA_ID = "areaId";
        String NAME = "name";
    }

    /**
     * The forecast table names its area column area_id, while City and HotCity use areaId, so any
     * query that spans tables must take each table's own constant.
     */
    public interface WeatherForecast {
        String ID = "_id";
        String AREA_ID = "area_id";
        String NAME_CN = "name_cn";
        String NAME_EN = "name_en";
        String DISTRICT_CN = "district_cn";
        String DISTRICT_EN = "district_en";
        String PROVINCE_CN = "province_cn";
        String PROVINCE_EN = "province_en";
        String NATION_CN = "nation_cn";
        String NATION_EN = "nation_en";
        String WEATHER_UPDATE_TIME = "weather_update_time";
        String RELEASE_TIME = "release_time";
        /**
         * The leading underscore keeps the column name apart from the SQL keyword ORDER, which
         * would otherwise need quoting in every statement.
         */
        String ORDER = "_order";
        String AUTOLOCATION = "auto_location";
        String CURRENT_TEMPERATURE = "current_temperature";
        String CURRENT_AIR_QUALITY = "current_air_quality";
        String CURRENT_WEATHER_TYPE = "current_weather_type";
        String DAY_WEATHER_TYPE = "day_weather_type";
        String NIGHT_WEATHER_TYPE = "night_weather_type";
        String DAY_TEMPERATURE = "day_temperature";
        String NIGHT_TEMPERATURE = "night_temperature";
        String DAY_WIND_DIRECTION_TYPE = "day_wind_direction_type";
        String NIGHT_WIND_DIRECTION_TYPE = "night_wind_direction_type";
        String DAY_WIND_FORCE = "day_wind_force";
        String NIGHT_WIND_FORCE = "night_wind_force";
        String SUNRISE_TIME = "sunrise_time";
        String SUNSET_TIME = "sunset_time";
        String HOURFC_TEMPERATURE = "hourfc_temperature";
        String HOURFC_TYPE = "hourfc_type";
        String HOURFC_TIME = "hourfc_time";
        String ALARM_TYPE = "alarm";
        String ALARM_LEVEL = "alarm_level";
        String ALARM_TIME = "alarm_time";
    }

    public WeatherDateBaseHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Uses Context.openOrCreateDatabase directly rather than a helper instance, so onCreate and
     * onUpgrade play no part here; a missing file is created in private mode.
     */
    public static void createWeatherForecastTable(Context context) {
        SQLiteDatabase db = context.openOrCreateDatabase(
                WeatherCityDbUtils.getDBFilePath(context),
                context.MODE_PRIVATE, null);
        // Every column except _id, _order and auto_location is TEXT, so temperatures, times and
        // alarm fields are stored and read back as strings. Rows inserted without auto_location
        // get 0 rather than NULL.
        String sql = "CREATE table IF NOT EXISTS" + " " + Table.WEATHERFORECAST
                + "(" + WeatherForecast.ID + " " + "INTEGER PRIMARY KEY"
                + " AUTOINCREMENT, " + WeatherForecast.AREA_ID + " TEXT ,"
                + " " + WeatherForecast.NAME_CN + " TEXT ," + " "
                + WeatherForecast.NAME_EN + " TEXT ," + " "
                + WeatherForecast.DISTRICT_CN + " TEXT ," + " "
                + WeatherForecast.DISTRICT_EN + " TEXT ," + " "
                + WeatherForecast.PROVINCE_CN + " TEXT ," + " "
                + WeatherForecast.PROVINCE_EN + " TEXT ," + " "
                + WeatherForecast.NATION_CN + " TEXT ," + " "
                + WeatherForecast.NATION_EN + " TEXT ," + " "
                + WeatherForecast.WEATHER_UPDATE_TIME + " TEXT ," + " "
                + WeatherForecast.RELEASE_TIME + " TEXT ," + " "
                + WeatherForecast.ORDER + " INTEGER ," + " "
                + WeatherForecast.AUTOLOCATION + " INTEGER NOT NULL DEFAULT 0,"
                + " " + WeatherForecast.CURRENT_TEMPERATURE + " TEXT ," + " "
                + WeatherForecast.CURRENT_AIR_QUALITY + " TEXT ," + " "
                + WeatherForecast.CURRENT_WEATHER_TYPE + " TEXT ," + " "
                + WeatherForecast.DAY_WEATHER_TYPE + " TEXT," + " "
                + WeatherForecast.NIGHT_WEATHER_TYPE + " TEXT ," + " "
                + WeatherForecast.DAY_TEMPERATURE + " TEXT ," + " "
                + WeatherForecast.NIGHT_TEMPERATURE + " TEXT ," + " "
                + WeatherForecast.DAY_WIND_DIRECTION_TYPE + " TEXT ," + " "
                + WeatherForecast.NIGHT_WIND_DIRECTION_TYPE + " TEXT ," + " "
                + WeatherForecast.DAY_WIND_FORCE + " TEXT ," + " "
                + WeatherForecast.NIGHT_WIND_FORCE + " TEXT ," + " "
                + WeatherForecast.SUNRISE_TIME + " TEXT ," + " "
                + WeatherForecast.SUNSET_TIME + " TEXT ," + " "
                + WeatherForecast.HOURFC_TEMPERATURE + " TEXT ," + " "
                + WeatherForecast.HOURFC_TYPE + " TEXT ," + " "
                + WeatherForecast.HOURFC_TIME + " TEXT ," + " "
                + WeatherForecast.ALARM_TYPE + " TEXT ," + " "
                + WeatherForecast.ALARM_LEVEL + " TEXT ," + " "
                + WeatherForecast.ALARM_TIME + " TEXT )";
        // IF NOT EXISTS makes this statement a no-op when the table is already there, so it raises
        // no error on a second call.
        db.execSQL(sql);
        // The handle is closed before WeatherHelper inserts, so this method does not leave its own
        // connection open.
        db.close();

        WeatherHelper mWeatherHelper = new WeatherHelper();
        String defaultCityId = "";
        // -1 marks the auto-location entry
        Weather weather = new Weather(defaultCityId, -1, 1);
        mWeatherHelper.insert(weather);
    }

}
