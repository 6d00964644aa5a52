/*
 * Defines an SQLiteOpenHelper that creates and migrates the app's SQLite file "weathercity.db",
 * which holds two forecast tables, a city list and a hot-city list. A new database gets the first
 * schema from initDatabase and then replays every numbered step from 1 up to DATABASE_VERSION
 * through onUpgrade, so the steps alone lead to the current schema. Upgrades run one step per
 * version in ascending order. A downgrade drops the city, hot-city and v2 forecast tables and
 * replays all steps from 0. The city and hot-city rows are read from raw text resources through
 * the stored Context, and some steps also clear two shared-preference keys.
 */
package cn.dradaria.weather.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.dradaria.weather.R;
import cn.dradaria.weather.utils.PreferenceUtils;
import cn.dradaria.weather.utils.ZLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * @Description Database for weather information
 */
public class WeatherDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Log tag passed to every ZLog call in this class.
     */
    private static final String TAG = "WeatherDateBaseHelper";
    /**
     * Target schema version, currently 8. onCreate and onDowngrade replay steps up to this value,
     * so raising it needs a matching case in upgradeTo.
     */
    public static final int DATABASE_VERSION = 8;
    private static final String DATABASE_NAME = "weathercity.db";
    /**
     * Used to open the raw city resources and to remove preference keys during migrations. It is
     * kept for the whole life of the helper.
     */
    private Context mContext;

    /**
     * SQLite table names used in every CREATE, ALTER, DELETE and DROP statement below.
     */
    public interface Table {
        String WEATHERFORECAST = "WeatherForecast";
        String WEATHERFORECASTV2 = "WeatherForecastv2";
        String HOTCITY = "HotCity";
        String CITY = "City";
    }

    /**
     * Column names of the first forecast table. createForecastTable builds it without RAY, DRESS,
     * WIND, HUMIDITY, COMFORT, SPORT and PAST_WEATHER. Steps 3 and 4 add those with ALTER TABLE.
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
        String RAY = "ray";
        String DRESS = "dress";
        String WIND = "wind";
        String HUMIDITY = "humidity";
        String COMFORT = "comfort";
        String SPORT = "sport";
        String PAST_WEATHER = "past_weather";
    }

    /**
     * Column names of the "WeatherForecastv2" table. ALL, PARENTID and TIMEZONEID are not in the
     * CREATE statement. Steps 6, 7 and 8 add them in that order.
     */
    public interface WeatherForecastV2 {
        String ID = "_id";
        String AREA_ID = "area_id";
        String CITY_NAME = "city_name";
        String TYPE = "is_location";
        String ALARM_JSON = "alarm_json";
        String AQI_JSON = "aqi_json";
        String INDEX_JSON = "index_json";
        String FORECAST5D_JSON = "forecast5d_json";
        String HOURFC_JSON = "hourfc_json";
        String PASTDAY_JSON = "pastday_json";
        String OBSERVE_JSON = "observe_json";
        String ALL = "all_data";
        String TIME = "update_time";
        String PARENTID = "parent_city_id";
        String TIMEZONEID = "timezone_id";
    }

    /**
     * Columns of the hot-city table. importHotCityData fills NAME and AREA_ID from the first two
     * tokens of each resource line.
     */
    public interface HotCity {
        String ID = "_id";
        String NAME = "name";
        String AREA_ID = "areaId";
    }

    /**
     * Columns of the City table. importCityData fills every column except ID from tokens 1 to 8 of
     * each resource line.
     */
    public interface City {
        String ID = "_id";
        String PROVINCE = "province";
        String CITY_CN = "city_cn";
        String NAME_CN = "name_cn";
        String AREA_ID = "areaId";
        String CITY_PINYIN = "city_pinyin";
        String NAME_PINYIN = "name_pinyin";
        String CITY_PY = "city_py";
        String NAME_PY = "name_py";
    }

    /**
     * Passes the class constants DATABASE_NAME and DATABASE_VERSION and a null cursor factory to
     * SQLiteOpenHelper, so this constructor opens the same file and version as the one-argument
     * constructor.
     */
    public WeatherDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Opens "weathercity.db" at version 8. The database is only created or migrated when
     * SQLiteOpenHelper first opens it.
     */
    public WeatherDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Builds the first schema and then replays steps 1 to 8. On a fresh install this first creates
     * WeatherForecast with its default row, HotCity and City. Step 3 then drops and reloads City,
     * fills HotCity and adds past_weather. Step 4 adds six more columns and step 5 creates the v2
     * table. Steps 6 to 8 add its last three columns. Step 7 clears HotCity and imports it again,
     * so it ends with one copy of the resource.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // for init database.
        initDatabase(db);

        onUpgrade(db, 0, DATABASE_VERSION);
    }

    /**
     * Builds the city, hot-city and v2 forecast tables directly. HotCity is emptied before its
     * import so the rows are not doubled when the table already holds data.
     */
    private void initDatabaseFromV5(SQLiteDatabase db) {
        createCityTable(db);
        importCityData(db);
        createHotCityTable(db);
        clearHotCityData(db);
        importHotCityData(db);
        createForecastTableV2(db);
    }

    /**
     * Runs upgradeTo once for each version after oldVersion, up to and including newVersion. For
     * example, oldVersion 5 and newVersion 8 runs steps 6, 7 and 8 in that order. If oldVersion is
     * greater than or equal to newVersion, nothing runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ZLog.d(TAG, "WeatherDateBaseHelper onUpgrade oldVersion = " + oldVersion + " newVersion = "
                + newVersion);

        for (int i = oldVersion; i < newVersion; i++) {
            upgradeTo(db, i + 1);
        }
    }

    /**
     * Drops City, HotCity and WeatherForecastv2, recreates HotCity, and then replays every step
     * from 0. WeatherForecast is not dropped, so steps 3 and 4 try to add columns it already has.
     * Their ALTER errors are caught and logged. City is recreated by step 3 after its DROP fails
     * and is logged.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ZLog.d(TAG, "WeatherDateBaseHelper downUpgrade oldVersion = " + oldVersion + " newVersion = "
                + newVersion);

        dropCityTable(db);
        dropHotCityData(db);
        dropWeatherData(db);
        createHotCityTable(db);

        onUpgrade(db, 0, DATABASE_VERSION);
    }

    /**
     * Maps one target version to its migration method. Each case logs its number first. The caller
     * must pass versions one at a time in ascending order, because later steps ALTER tables that
     * earlier steps create.
     */
    private void upgradeTo(SQLiteDatabase db, int newVersion) {
        ZLog.d(TAG, "WeatherDateBaseHelper upgradeTo version = " + newVersion);

        switch (newVersion) {

            case 0:
                ZLog.d(TAG, "WeatherDatabaseHelper Upgrade version = 0");
                initDatabase(db);
                break;

            case 1:
                ZLog.d(TAG, "WeatherDatabaseHelper Upgrade version = 1");
                upgradeToV1(db);
                break;

            case 2:
                ZLog.d(TAG, "WeatherDatabaseHelper Upgrade version = 2");
                upgradeToV2(db);
                break;

            case 3:
                ZLog.d(TAG, "WeatherDatabaseHelper Upgrade version = 3");
                upgradeToV3(db);
                break;

            case 4:
                ZLog.d(TAG, "WeatherDatabaseHelper Upgrade version = 4");
                upgradeToV4(db);
                break;

            case 5:
                ZLog.d(TAG, "WeatherDatabaseHelper Upgrade version = 5");
                upgradeToV5(db);
                break;

            case 6:
                ZLog.d(TAG, "WeatherDatabaseHelper Upgrade version = 6");
                upgradeToV6(db);
                break;

            case 7:
                ZLog.d(TAG, "WeatherDatabaseHelper Upgrade version = 7");
                upgradeToV7(db);
                break;

            case 8:
                ZLog.d(TAG, "WeatherDatabaseHelper Upgrade version = 8");
                upgradeToV8(db);
                break;

            // Any version without a case, such as 9 or higher, changes nothing.
            default:
                break;
        }
    }

    /**
     * Creates the first schema. The forecast table must exist before insertForceastInitData runs,
     * or its INSERT fails and the default row is lost. Each create uses IF NOT EXISTS, so calling
     * this on tables that already exist leaves them unchanged.
     */
    private void initDatabase(SQLiteDatabase db) {

        // create forecast table
        createForecastTable(db);
        // insert the default location when no auto-locaiton city.
        insertForceastInitData(db);
        // create hot cities table
        createHotCityTable(db);
        // create city table
        createCityTable(db);
    }

    /**
     * Insert the default location when no auto-location city.
     *
     * @param db
     */
    private void insertForceastInitData(SQLiteDatabase db) {
        // Builds one row that fills 32 columns in the order listed. The 11 name, place and time
        // columns get "", _order gets -1, auto_location gets 1 and current_temperature gets "--".
        // The remaining 18 weather and alarm columns get "". The count of values must match the
        // count of columns, or the statement fails.
        try {
            String insertSql = "INSERT INTO " + Table.WEATHERFORECAST
                    + " ("
                    + WeatherForecast.AREA_ID + ", "
                    + WeatherForecast.NAME_CN + ", "
                    + WeatherForecast.NAME_EN + ", "
                    + WeatherForecast.DISTRICT_CN + ", "
                    + WeatherForecast.DISTRICT_EN + ", "
                    + WeatherForecast.PROVINCE_CN + ", "
                    + WeatherForecast.PROVINCE_EN + ", "
                    + WeatherForecast.NATION_CN + ", "
                    + WeatherForecast.NATION_EN + ", "
                    + WeatherForecast.WEATHER_UPDATE_TIME + ", "
                    + WeatherForecast.RELEASE_TIME + ", "
                    + WeatherForecast.ORDER + ", "
                    + WeatherForecast.AUTOLOCATION + ", "

                    + WeatherForecast.CURRENT_TEMPERATURE + ", "
                    + WeatherForecast.CURRENT_AIR_QUALITY + ", "
                    + WeatherForecast.CURRENT_WEATHER_TYPE + ", "
                    + WeatherForecast.DAY_WEATHER_TYPE + ", "
                    + WeatherForecast.NIGHT_WEATHER_TYPE + ", "
                    + WeatherForecast.DAY_TEMPERATURE + ", "
                    + WeatherForecast.NIGHT_TEMPERATURE + ", "
                    + WeatherForecast.DAY_WIND_DIRECTION_TYPE + ", "
                    + WeatherForecast.NIGHT_WIND_DIRECTION_TYPE + ", "
                    + WeatherForecast.DAY_WIND_FORCE + ", "
                    + WeatherForecast.NIGHT_WIND_FORCE + ", "
                    + WeatherForecast.SUNRISE_TIME + ", "
                    + WeatherForecast.SUNSET_TIME + ", "
                    + WeatherForecast.HOURFC_TEMPERATURE + ", "
                    + WeatherForecast.HOURFC_TYPE + ", "
                    + WeatherForecast.HOURFC_TIME + ", "
                    + WeatherForecast.ALARM_TYPE + ", "
                    + WeatherForecast.ALARM_LEVEL + ", "
                    + WeatherForecast.ALARM_TIME + ")"
                    + " VALUES (" + "\"\", " + "\"\", " + "\"\", " + "\"\", " + "\"\", " + "\"\", "
                    + "\"\", " + "\"\", " + "\"\", " + "\"\", " + "\"\", " + -1 + ", "
                    + 1 + ", " + "\"--\", "
                    + "\"\", " + "\"\", " + "\"\", " + "\"\", " + "\"\", " + "\"\", " + "\"\", " + "\"\", " + "\"\", "
                    + "\"\", " + "\"\", " + "\"\", " + "\"\", " + "\"\", " + "\"\", " + "\"\", " + "\"\", " + "\""
                    + "\", " + "\"\")";

            // If this throws SQLException, the error is logged and the table is left with no
            // default row. No exception reaches onCreate.
            db.execSQL(insertSql);

        } catch (SQLException e) {
            ZLog.e(TAG, "Excute SQL ERROR. ", e);
        }
    }

    /**
     * Empty step that exists only so the loop in onUpgrade has a method to call for version 1.
     */
    private void upgradeToV1(SQLiteDatabase db) {
        // Do nothing
    }

    /**
     * Empty step for version 2, kept for the same reason as version 1.
     */
    private void upgradeToV2(SQLiteDatabase db) {
        // Do nothing
    }

    /**
     * Rebuilds City from the raw resource, reloads HotCity and adds the past_weather column to
     * WeatherForecast. The start and end times are logged in milliseconds.
     */
    private void upgradeToV3(SQLiteDatabase db) {
        ZLog.d(TAG, "WeatherDatabaseHelper Enter upgradeToV3, Time = " + System.currentTimeMillis());
        // Clear City table
        dropCityTable(db);
        // Recreating the table after the DROP gives the import an empty table, so the city rows
        // are not doubled.
        createCityTable(db);
        // Loads the city rows from the raw resource after the table has been rebuilt.
        importCityData(db);

        // Clear HotCity table
        clearHotCityData(db);
        // HotCity is emptied with DELETE rather than dropped, so its table and autoincrement key
        // column stay in place.
        importHotCityData(db);

        // Update WeatherForecast table
        updateForecastTable(db);

        ZLog.d(TAG, "WeatherDatabaseHelper Exit upgradeToV3, Time = " + System.currentTimeMillis());
    }

    /**
     * Adds six TEXT columns to WeatherForecast in a fixed order, starting with ray and ending with
     * sport.
     */
    private void upgradeToV4(SQLiteDatabase db) {

        ZLog.d(TAG, "WeatherDatabaseHelper Enter upgradeToV4, Time = " + System.currentTimeMillis());
        // Add lifestyle od forecast table
        try {
            // All six ALTER statements share one try block. If one fails, for example because the
            // column already exists, the remaining ones are skipped and only the first error is
            // logged.
            String alterSql = "ALTER TABLE " + Table.WEATHERFORECAST + " ADD " + WeatherForecast.RAY + " " + "TEXT";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE " + Table.WEATHERFORECAST + " ADD " + WeatherForecast.DRESS + " " + "TEXT";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE " + Table.WEATHERFORECAST + " ADD " + WeatherForecast.WIND + " " + "TEXT";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE " + Table.WEATHERFORECAST + " ADD " + WeatherForecast.HUMIDITY + " " + "TEXT";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE " + Table.WEATHERFORECAST + " ADD " + WeatherForecast.COMFORT + " " + "TEXT";
            db.execSQL(alterSql);
            alterSql = "ALTER TABLE " + Table.WEATHERFORECAST + " ADD " + WeatherForecast.SPORT + " " + "TEXT";
            db.execSQL(alterSql);
        } catch (Exception e) {
            ZLog.e(TAG, "Excute SQL ERROR. ", e);
        }
    }

    /**
     * Creates the v2 forecast table. importDataFromV1 is called next but has an empty body, so no
     * rows are copied from WeatherForecast.
     */
    private void upgradeToV5(SQLiteDatabase db) {
        ZLog.d(TAG, "WeatherDatabaseHelper Enter upgradeToV5, Time = " + System.currentTimeMillis());

        createForecastTableV2(db);
        importDataFromV1(db);

    }

    /**
     * Adds the all_data TEXT column to WeatherForecastv2. This needs step 5 to have created the
     * table. If the ALTER fails, the error is logged and the next step still runs.
     */
    private void upgradeToV6(SQLiteDatabase db) {
        ZLog.d(TAG, "WeatherDatabaseHelper Enter upgradeToV6, Time = " + System.currentTimeMillis());

        try {
            String alterSql = "ALTER TABLE " + Table.WEATHERFORECASTV2 + " ADD " + WeatherForecastV2.ALL + " "
                    + "TEXT";
            db.execSQL(alterSql);
        } catch (Exception e) {
            ZLog.e(TAG, "Excute SQL ERROR. ", e);
        }
    }

    /**
     * Wipes the v2 forecast rows and their two preference keys, adds parent_city_id, and then
     * reloads HotCity from the resource. Clearing runs before the ALTER, so existing rows never
     * carry an empty parent id.
     */
    private void upgradeToV7(SQLiteDatabase db) {
        ZLog.d(TAG, "WeatherDatabaseHelper Enter upgradeToV7, Time = " + System.currentTimeMillis());
        // Removes "isLocationOpen" and "CITY_ORDER" from preferences and deletes every row of
        // WeatherForecastv2. The table itself is kept.
        clearWeatherData(db);
        try {
            String alterSql = "ALTER TABLE " + Table.WEATHERFORECASTV2 + " ADD " + WeatherForecastV2.PARENTID + " "
                    + "TEXT";
            db.execSQL(alterSql);
        } catch (Exception e) {
            ZLog.e(TAG, "Excute SQL ERROR. ", e);
        }
        // HotCity is emptied before the import so the resource rows replace the step 3 copy
        // instead of being added to it.
        clearHotCityData(db);
        importHotCityData(db);
    }

    /**
     * Adds timezone_id, the last column of WeatherForecastv2 in version 8. A failed ALTER is
     * logged and does not stop the upgrade.
     */
    private void upgradeToV8(SQLiteDatabase db) {
        ZLog.d(TAG, "WeatherDatabaseHelper Enter upgradeToV8, Time = " + System.currentTimeMillis());
        try {
            String alterSql = "ALTER TABLE " + Table.WEATHERFORECASTV2 + " ADD " + WeatherForecastV2.TIMEZONEID + " "
                    + "TEXT";
            db.execSQL(alterSql);
        } catch (Exception e) {
            ZLog.e(TAG, "Excute SQL ERROR. ", e);
        }
    }

    /**
     * Reads the raw resource "hotcity" line by line and inserts one HotCity row per line. The
     * reading stops at the end of the stream.
     */
    private void importHotCityData(SQLiteDatabase db) {
        // Read and insert hot cities
        InputStream ipstream = mContext.getResources().openRawResource(R.raw.hotcity);
        InputStreamReader inputreader = null;
        String line;
        String[] strs;
        int i = 0;

        try {
            // The resource is decoded as UTF-8, whereas importCityData reads its file as GBK.
            inputreader = new InputStreamReader(ipstream, "UTF-8");
            BufferedReader buff = new BufferedReader(inputreader);
            ContentValues cv;
            while (true) {
                line = buff.readLine();
                if (line == null) {
                    break;
                }
                // Splits on runs of whitespace. For example, "name   101" gives ["name", "101"]. A
                // blank line or a line with leading spaces yields an empty or shifted first token.
                // A line with fewer than two tokens throws ArrayIndexOutOfBoundsException, which
                // ends the loop. Rows inserted before that line are kept.
                strs = line.split("\\s+");
                cv = new ContentValues();
                cv.put(HotCity.NAME, strs[0]);
                cv.put(HotCity.AREA_ID, strs[1]);
                // SQLiteDatabase.insert returns -1 on failure instead of throwing. A failed row is
                // logged and skipped, and only successful rows are counted.
                if (db.insert(Table.HOTCITY, null, cv) == -1) {
                    ZLog.e(TAG, "couldn't insert into hotcity table");
                } else {
                    i++;
                }
            }
            // The count logged here covers only the rows inserted successfully.
            ZLog.d(TAG, "Insert HotCity Successfully, count = " + i);
        } catch (Exception e) {
            // Any exception, including a decoding or token error, is logged and stops the import
            // without reaching the migration step.
            ZLog.e(TAG, "Exception ", e);
        } finally {
            // The raw stream is closed first and then the reader. Each close has its own try, so a
            // failure closing one still lets the other close.
            if (ipstream != null) {
                try {
                    ipstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputreader != null) {
                try {
                    inputreader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes all hot-city rows but keeps the table. On SQLException, the table is left as it was
     * and the error is logged.
     */
    private void clearHotCityData(SQLiteDatabase db) {
        try {
            String deleteSql = "DELETE FROM " + Table.HOTCITY;
            db.execSQL(deleteSql);
        } catch (SQLException e) {
            ZLog.e(TAG, "Excute SQL ERROR. ", e);
        }
    }

    /**
     * Clears the weather data and the two preference keys that go with it.
     */
    private void clearWeatherData(SQLiteDatabase db) {
        try {
            // The preference keys are removed before the DELETE runs, so they are gone even if the
            // SQL fails.
            PreferenceUtils.removePrefString(mContext, "isLocationOpen");
            PreferenceUtils.removePrefString(mContext, "CITY_ORDER");
            String deleteSql = "DELETE FROM " + Table.WEATHERFORECASTV2;
            db.execSQL(deleteSql);
        } catch (SQLException e) {
            ZLog.e(TAG, "Excute SQL ERROR when clearWeatherData. ", e);
        }
    }

    /**
     * Drops the HotCity table itself. If the table does not exist, the SQLException is logged and
     * the caller continues.
     */
    private void dropHotCityData(SQLiteDatabase db) {
        try {
            String deleteSql = "DROP TABLE " + Table.HOTCITY;
            db.execSQL(deleteSql);
        } catch (SQLException e) {
            ZLog.e(TAG, "Excute SQL ERROR. ", e);
        }
    }

    /**
     * Like clearWeatherData, but drops WeatherForecastv2 instead of emptying it, so a later step 5
     * must recreate the table.
     */
    private void dropWeatherData(SQLiteDatabase db) {
        try {
            PreferenceUtils.removePrefString(mContext, "isLocationOpen");
            PreferenceUtils.removePrefString(mContext, "CITY_ORDER");
            String deleteSql = "DROP TABLE " + Table.WEATHERFORECASTV2;
            db.execSQL(deleteSql);
        } catch (SQLException e) {
            ZLog.e(TAG, "Excute SQL ERROR when dropWeatherData. ", e);
        }
    }

    /**
     * Adds the past_weather TEXT column to WeatherForecast. If the column or table is missing or
     * already altered, the error is logged.
     */
    private void updateForecastTable(SQLiteDatabase db) {
        try {
            String alterSql = "ALTER TABLE " + Table.WEATHERFORECAST + " ADD " + WeatherForecast.PAST_WEATHER + " "
                    + "TEXT";
            db.execSQL(alterSql);
        } catch (Exception e) {
            ZLog.e(TAG, "Excute SQL ERROR. ", e);
        }
    }

    /**
     * Drops City. If no such table exists, the caught SQLException is logged and the caller goes
     * on to createCityTable.
     */
    private void dropCityTable(SQLiteDatabase db) {
        try {
            String deleteSql = "DROP TABLE " + Table.CITY;
            db.execSQL(deleteSql);
        } catch (SQLException e) {
            ZLog.e(TAG, "Excute SQL ERROR. ", e);
        }
    }

    /**
     * Reads the raw resource "city" line by line. Each line becomes one City row.
     */
    private void importCityData(SQLiteDatabase db) {
        // Read and insert cities
        InputStream ipstream = mContext.getResources().openRawResource(R.raw.city);
        InputStreamReader inputreader = null;
        String line;
        String[] strs;
        int i = 0;

        try {
            // This resource is decoded as GBK, which differs from the UTF-8 used for hot cities.
            inputreader = new InputStreamReader(ipstream, "gbk");
            BufferedReader buff = new BufferedReader(inputreader);
            ContentValues cv;
            while (true) {
                line = buff.readLine();
                if (line == null) {
                    break;
                }
                // Token 0 is not stored. Tokens 1 to 8 map to province, city name, city pinyin,
                // city short form, area name, area pinyin, area short form and area id. A line
                // needs at least nine tokens, or the loop ends with an exception that is logged,
                // and rows inserted earlier are kept.
                strs = line.split("\\s+");
                cv = new ContentValues();
                // Tokens are stored as text exactly as split, with no trimming or validation.
                cv.put(City.PROVINCE, strs[1]);
                cv.put(City.CITY_CN, strs[2]);
                cv.put(City.CITY_PINYIN, strs[3]);
                cv.put(City.CITY_PY, strs[4]);
                cv.put(City.NAME_CN, strs[5]);
                cv.put(City.NAME_PINYIN, strs[6]);
                cv.put(City.NAME_PY, strs[7]);
                cv.put(City.AREA_ID, strs[8]);
                if (db.insert(Table.CITY, null, cv) == -1) {
                    ZLog.e(TAG, "couldn't insert into city table");
                } else {
                    i++;
                }
            }
            ZLog.d(TAG, "Insert HotCity Successfully, count = " + i);
        } catch (Exception e) {
            ZLog.e(TAG, "Exception ", e);
        } finally {
            if (ipstream != null) {
                try {
                    ipstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputreader != null) {
                try {
                    inputreader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates WeatherForecastv2 with a key, area id, city name, an INT type flag, six JSON TEXT
     * columns, observe data and update_time. By SQLite type affinity rules, update_time's declared
     * type "LONG" gets NUMERIC affinity. IF NOT EXISTS leaves an existing table unchanged, so
     * later ALTER steps still work.
     */
    private void createForecastTableV2(SQLiteDatabase db) {
        ZLog.d(TAG, "createForecastTableV2");
        try {
            String createSQL = "CREATE table IF NOT EXISTS " + Table.WEATHERFORECASTV2 + "("
                    + WeatherForecastV2.ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
                    + WeatherForecastV2.AREA_ID + " TEXT" + " , "
                    + WeatherForecastV2.TYPE + " INT" + " , "
                    + WeatherForecastV2.ALARM_JSON + " TEXT" + " , "
                    + WeatherForecastV2.AQI_JSON + " TEXT" + " , "
                    + WeatherForecastV2.CITY_NAME + " TEXT" + " , "
                    + WeatherForecastV2.FORECAST5D_JSON + " TEXT" + " , "
                    + WeatherForecastV2.HOURFC_JSON + " TEXT" + " , "
                    + WeatherForecastV2.INDEX_JSON + " TEXT" + " , "
                    + WeatherForecastV2.PASTDAY_JSON + " TEXT" + ", "
                    + WeatherForecastV2.OBSERVE_JSON + " TEXT"
                    + ", " + WeatherForecastV2.TIME + " LONG"
                    + ")";
            db.execSQL(createSQL);
        } catch (SQLException e) {
            ZLog.e(TAG, "Excute SQL ERROR. ", e);
        }
    }

    /**
     * Has an empty body, so step 5 leaves the new v2 table with no rows.
     */
    private void importDataFromV1(SQLiteDatabase db) {
        // Nothing to import
    }

    /**
     * Creates the first forecast table with 32 data columns plus the key. auto_location is NOT
     * NULL DEFAULT 0, so a row inserted without that column gets 0. All other data columns except
     * _order are TEXT.
     */
    private void createForecastTable(SQLiteDatabase db) {
        try {
            String createSQL = "CREATE table IF NOT EXISTS " + Table.WEATHERFORECAST + "("
                    + WeatherForecast.ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + WeatherForecast.AREA_ID
                    + " TEXT" + " , " + WeatherForecast.NAME_CN + " TEXT" + " , " + WeatherForecast.NAME_EN
                    + " TEXT" + " , "
                    + WeatherForecast.DISTRICT_CN + " TEXT" + " , " + WeatherForecast.DISTRICT_EN + " TEXT" + " , "
                    + WeatherForecast.PROVINCE_CN + " TEXT" + " , " + WeatherForecast.PROVINCE_EN + " TEXT" + " , "
                    + WeatherForecast.NATION_CN + " TEXT" + " , " + WeatherForecast.NATION_EN + " TEXT" + " , "
                    + WeatherForecast.WEATHER_UPDATE_TIME + " TEXT" + " , " + WeatherForecast.RELEASE_TIME
                    + " TEXT" + " , " + WeatherForecast.ORDER + " INTEGER" + " , "
                    + WeatherForecast.AUTOLOCATION + " INTEGER NOT NULL DEFAULT 0" + ", "

                    + WeatherForecast.CURRENT_TEMPERATURE + " TEXT" + " , " + WeatherForecast.CURRENT_AIR_QUALITY
                    + " TEXT" + " , " + WeatherForecast.CURRENT_WEATHER_TYPE + " TEXT" + ", "
                    + WeatherForecast.DAY_WEATHER_TYPE + " TEXT" + " , " + WeatherForecast.NIGHT_WEATHER_TYPE
                    + " TEXT" + " , " + WeatherForecast.DAY_TEMPERATURE + " TEXT" + " , "
                    + WeatherForecast.NIGHT_TEMPERATURE + " TEXT" + " , " + WeatherForecast.DAY_WIND_DIRECTION_TYPE
                    + " TEXT" + " , " + WeatherForecast.NIGHT_WIND_DIRECTION_TYPE + " TEXT" + " , "
                    + WeatherForecast.DAY_WIND_FORCE + " TEXT" + " , " + WeatherForecast.NIGHT_WIND_FORCE + " TEXT"
                    + " , "
                    + WeatherForecast.SUNRISE_TIME + " TEXT" + " , " + WeatherForecast.SUNSET_TIME + " TEXT" + " , "
                    + WeatherForecast.HOURFC_TEMPERATURE + " TEXT" + " , " + WeatherForecast.HOURFC_TYPE
                    + " TEXT" + " , " + WeatherForecast.HOURFC_TIME + " TEXT" + " , " + WeatherForecast.ALARM_TYPE
                    + " TEXT" + " , " + WeatherForecast.ALARM_LEVEL + " TEXT" + " , " + WeatherForecast.ALARM_TIME
                    + " TEXT" + " " + ")";

            db.execSQL(createSQL);
        } catch (SQLException e) {
            ZLog.e(TAG, "Excute SQL ERROR. ", e);
        }
    }

    // Create HotCity table
    private void createHotCityTable(SQLiteDatabase db) {
        try {
            // Creates HotCity with an autoincrement key, a name and an area id, both TEXT. IF NOT
            // EXISTS lets onCreate, onDowngrade and initDatabaseFromV5 all call this safely.
            String createSQL = "CREATE table IF NOT EXISTS " + Table.HOTCITY + "("
                    + HotCity.ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + HotCity.NAME
                    + " TEXT" + " , " + HotCity.AREA_ID + " TEXT" + " " + ")";

            db.execSQL(createSQL);
        } catch (SQLException e) {
            ZLog.e(TAG, "Excute SQL ERROR. ", e);
        }
    }

    // Create City table
    private void createCityTable(SQLiteDatabase db) {
        try {
            // Creates City with an autoincrement key and eight TEXT columns. Their order matches
            // the tokens that importCityData reads.
            String createSQL = "CREATE table IF NOT EXISTS " + Table.CITY + "("
                    + City.ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + City.PROVINCE
                    + " TEXT" + " , " + City.CITY_CN + " TEXT" + " , "
                    + City.CITY_PINYIN + " TEXT" + " , " + City.CITY_PY + " TEXT"
                    + " , " + City.NAME_CN + " TEXT" + " , " + City.NAME_PINYIN + " TEXT" + " , "
                    + City.NAME_PY + " TEXT" + " , " + City.AREA_ID + " TEXT" + " " + ")";

            db.execSQL(createSQL);
        } catch (SQLException e) {
            ZLog.e(TAG, "Excute SQL ERROR. ", e);
        }
    }
}
