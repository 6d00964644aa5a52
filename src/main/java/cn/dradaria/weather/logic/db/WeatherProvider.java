/*
 * Exposes three SQLite tables (City, HotCity and WeatherForecastv2) to other components through
 * content URIs, and also serves a snapshot of the current weather. A static UriMatcher turns each
 * incoming URI into an integer code, and every operation switches on that code. Query accepts all
 * three tables. Insert accepts City and forecast URIs, update and delete accept only forecast
 * URIs, and getType knows only City URIs. The call method skips the database entirely: it
 * refreshes the shared WidgetDataCache and copies its fields into a Bundle.
 */
package cn.dradaria.weather.logic.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.weather.ui.widget.WidgetDataCache;
import cn.dradaria.weather.utils.ZLog;

public class WeatherProvider extends ContentProvider {

    private static final String TAG = "WeatherProvider";

    /**
     * Authority shared by the three content URIs and by every pattern registered below; resolvers
     * reach this provider only through URIs that carry it.
     */
    public static final String AUTHORITY = "cn.dradaria.weather.logic.db.WeatherProvider";

    public static final Uri CITY_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
            + "City");

    public static final Uri HOTCITY_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
            + "HotCity");

    public static final Uri WEATHER_FORECAST_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
            + "WeatherForecastv2");

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/city";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/city";

    private WeatherDatabaseHelper mOpenHelper;

    /**
     * Anything not registered maps to NO_MATCH (-1), which each switch below handles in its
     * default branch.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Codes come in pairs: the odd code is the whole table and the even code is a single row
     * addressed by a trailing numeric _id.
     */
    private static final int CITYS = 1;

    private static final int CITY_ID = 2;

    private static final int HOTCITYS = 3;

    private static final int HOTCITY_ID = 4;

    private static final int WEATHERFORECAST = 5;

    private static final int WEATHERFORECAST_ID = 6;

    static {
        URI_MATCHER.addURI(AUTHORITY, "City", CITYS);
        // "/#" 识别后面带一个数字的模式
        URI_MATCHER.addURI(AUTHORITY, "City" + "/#", CITY_ID);

        URI_MATCHER.addURI(AUTHORITY, "HotCity", HOTCITYS);
        URI_MATCHER.addURI(AUTHORITY, "HotCity" + "/#", HOTCITY_ID);

        // Each URI path equals its SQLite table name, so the handlers use the same string for
        // both.
        URI_MATCHER.addURI(AUTHORITY, "WeatherForecastv2",
                WEATHERFORECAST);
        URI_MATCHER.addURI(AUTHORITY, "WeatherForecastv2" + "/#",
                WEATHERFORECAST_ID);
    }

    @Override
    public boolean onCreate() {
        // Calling getWritableDatabase here opens the database when the provider starts rather than
        // on its first request.
        mOpenHelper = new WeatherDatabaseHelper(getContext());
        mOpenHelper.getWritableDatabase();
        ZLog.v(TAG, "onCreate");
        return true;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // Only forecast URIs can delete; City and HotCity URIs fall to the default branch and
        // throw.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;
        switch (URI_MATCHER.match(uri)) {
            case WEATHERFORECAST:
                count = db.delete("WeatherForecastv2", where,
                        whereArgs);
                break;
            case WEATHERFORECAST_ID:
                // Segment 0 is the table name and segment 1 is the row id matched by the /#
                // pattern. A caller's where clause is ANDed in parentheses: WeatherForecastv2/7
                // with where "a=1" becomes "_id=7 AND (a=1)".
                String segment = uri.getPathSegments().get(1);
                count = db.delete(
                        "WeatherForecastv2",
                        TextUtils.isEmpty(where) ? "_id" + "=" + segment
                                : "_id" + "=" + segment + " AND (" + where
                                        + ")", whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Cannot delete from URL: " + uri);
        }

        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Only City URIs have a MIME type; HotCity and forecast URIs throw here even though query
        // accepts them.
        String type = "";
        int match = URI_MATCHER.match(uri);
        switch (match) {
            case CITYS:
                type = CONTENT_TYPE;
                break;
            case CITY_ID:
                type = CONTENT_ITEM_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URL");
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Returns null for URIs other than City and forecast, and also when the row insert fails.
        Uri newUrl = null;
        int match = URI_MATCHER.match(uri);
        switch (match) {
            case CITYS:
                newUrl = insertCity(initialValues);
                break;
            case WEATHERFORECAST:
                newUrl = insertWeatherForecast(initialValues);
                break;
            default:
                break;
        }
        return newUrl;
    }

    private Uri insertWeatherForecast(ContentValues initialValues) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = -1;

        try {
            // The nullColumnHack lets an empty ContentValues still insert a row, with
            // weather_update_time set to NULL.
            rowId = db.insert("WeatherForecastv2",
                    "weather_update_time", initialValues);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (rowId == -1) {
            ZLog.e(TAG, "couldn't insert into forecat table");
            return null;
        } else {
            // The new row's URI appends its id; rowId 12 gives .../WeatherForecastv2/12, which the
            // matcher maps back to WEATHERFORECAST_ID.
            Uri forecatUri = ContentUris.withAppendedId(WEATHER_FORECAST_CONTENT_URI, rowId);
            return forecatUri;
        }
    }

    private Uri insertCity(ContentValues initialValues) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        long rowID = -1;

        try {
            // No nullColumnHack is given here, so an empty values set makes the insert fail with
            // -1 and the method returns null.
            rowID = db.insert("City", null, initialValues);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (rowID == -1) {
            ZLog.e(TAG, "couldn't insert into city table");
            return null;
        } else {
            Uri cityUri = ContentUris.withAppendedId(CITY_CONTENT_URI, rowID);
            return cityUri;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // The _id cases add a where fragment, and SQLiteQueryBuilder ANDs it with the caller's
        // selection.
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        int match = URI_MATCHER.match(uri);
        switch (match) {
            case CITYS:
                qBuilder.setTables("City");
                break;
            case CITY_ID:
                qBuilder.setTables("City");
                // The two appendWhere calls build "_id=<segment>", so City/3 reads only row 3.
                qBuilder.appendWhere("_id" + "=");
                qBuilder.appendWhere(uri.getPathSegments().get(1));
                break;

            case HOTCITYS:
                qBuilder.setTables("HotCity");
                break;
            case HOTCITY_ID:
                qBuilder.setTables("HotCity");
                qBuilder.appendWhere("_id" + "=");
                qBuilder.appendWhere(uri.getPathSegments().get(1));
                break;
            case WEATHERFORECAST:
                qBuilder.setTables("WeatherForecastv2");
                break;
            case WEATHERFORECAST_ID:
                qBuilder.setTables("WeatherForecastv2");
                qBuilder.appendWhere("_id" + "=");
                qBuilder.appendWhere(uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        qBuilder.buildQuery(projection, selection, selectionArgs, null, null, sortOrder, null);
        // Reads through a readable database with the caller's projection, selection and sort
        // order; grouping and having are always null.
        Cursor ret = qBuilder.query(mOpenHelper.getReadableDatabase(), projection, selection,
                selectionArgs, null, null, sortOrder);

        if (ret == null) {
            ZLog.e(TAG, "CityProvider.query: failed");
        } else {
            // Registering the request URI lets observers of that URI hear of notifyChange calls
            // made on it.
            ret.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // If the update throws, count stays at -1, which is distinct from 0 matched rows.
        int count = -1;
        int match = URI_MATCHER.match(uri);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (match) {
            case WEATHERFORECAST:
                try {
                    count = db.update("WeatherForecastv2", values,
                            selection, selectionArgs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case WEATHERFORECAST_ID:
                // For a single row, the caller's selection and args are ignored and only _id=<id>
                // is used. The id is rebuilt with parseLong from the digits the /# pattern
                // accepted.
                String segment = uri.getPathSegments().get(1);
                long forecastId = Long.parseLong(segment);
                try {
                    count = db.update("WeatherForecastv2", values,
                            "_id" + "=" + forecastId, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                throw new UnsupportedOperationException("Cannot update URL: " + uri);
        }

        return count;
    }

    private static final void copyInteger(String key, ContentValues from, ContentValues to) {
        Integer i = from.getAsInteger(key);
        if (i != null) {
            to.put(key, i);
        }
    }

    private static final void copyBoolean(String key, ContentValues from, ContentValues to) {
        Boolean b = from.getAsBoolean(key);
        if (b != null) {
            to.put(key, b);
        }
    }

    private static final void copyString(String key, ContentValues from, ContentValues to) {
        String s = from.getAsString(key);
        if (s != null) {
            to.put(key, s);
        }
    }

    private static final void copyStringWithDefault(String key, ContentValues from,
            ContentValues to, String defaultValue) {
        copyString(key, from, to);
        if (!to.containsKey(key)) {
            to.put(key, defaultValue);
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle bundle = null;
        if (method.equals("getCurrentWeather")) {
            WidgetDataCache.getInstance().initWeatherDataSync(this.getContext());
            bundle = new Bundle();
            bundle.putString("type", WidgetDataCache.getInstance().mWeatherType);
            bundle.putString("city", WidgetDataCache.getInstance().mCity);
            bundle.putString("temp", WidgetDataCache.getInstance().mCurrentTemp);
            ZLog.d(TAG, "Temp = " + WidgetDataCache.getInstance().mCurrentTemp);
            bundle.putString("windForce", WidgetDataCache.getInstance().mWindForce);
            bundle.putString("windDirection", WidgetDataCache.getInstance().mWindDirectionType);
            bundle.putString("highLowTemp", WidgetDataCache.getInstance().mHightLowTemp);
            bundle.putString("alarmType", WidgetDataCache.getInstance().mAlarmType);
            bundle.putString("alarmLevel", WidgetDataCache.getInstance().mAlarmLevel);
            bundle.putString("alarmTime", WidgetDataCache.getInstance().mAlarmTime);
            bundle.putString("timezone", WidgetDataCache.getInstance().mGmtOffset);
        } else if (method.equals("getCurrentWeatherForCalendar")) {
            WidgetDataCache.getInstance().initWeatherDataSync(this.getContext());
            bundle = new Bundle();
            bundle.putString("city", WidgetDataCache.getInstance().mCity);
            bundle.putString("dayType", WidgetDataCache.getInstance().mDayType);
            bundle.putString("nightType", WidgetDataCache.getInstance().mNightType);
            bundle.putString("dayTemp", WidgetDataCache.getInstance().mDayTemp);
            bundle.putString("nightTemp", WidgetDataCache.getInstance().mNightTemp);
            bundle.putString("timezone", WidgetDataCache.getInstance().mGmtOffset);
        } else {
            bundle = super.call(method, arg, extras);
        }

        return bundle;
    }
}
