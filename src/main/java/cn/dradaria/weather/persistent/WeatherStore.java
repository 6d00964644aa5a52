/*
 * A singleton that reads and writes weather rows and city lists through the content provider's
 * URIs. Asynchronous work goes through an AsyncQueryHandler subclass. Each query takes a fresh
 * integer token from an atomic counter, stores its callback in a map under that token, and passes
 * a string key as the cookie. When the query completes, a background thread takes the callback out
 * of the map, parses the cursor with DBHelper according to the cookie, and calls the matching
 * callback method. Writes build ContentValues from a WeatherModel and pass the counter's current
 * value as their token. The store must first be created on the main thread.
 */
package cn.dradaria.weather.persistent;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Trace;

import cn.dradaria.weather.logic.db.WeatherProvider;
import cn.dradaria.weather.model.CityModel;
import cn.dradaria.weather.model.WeatherModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WeatherStore implements IPersistenter {

    private static final String TAG = "WeatherStore";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static WeatherStore mInstance = null;

    /**
     * Cookie keys: onQueryComplete compares the cookie with these keys to pick the DBHelper parser
     * and the callback method, and both by-ID queries share this one.
     */
    private static final String KEY_QUERY_WEATHER_BY_ID = "KEY_QUERY_WEATHER_BY_ID";

    private static final String KEY_QUERY_HOTCITY = "KEY_QUERY_HOTCITY";

    private static final String KEY_QUERY_ALLCITY = "KEY_QUERY_ALLCITY";

    private static final String KEY_QUERY_ALLWEATHER = "KEY_QUERY_ALLWEATHER";


    /**
     * Token source for every handler operation, and the key in the callback map. Because it is
     * read with incrementAndGet, the first token handed out is 1001.
     */
    private AtomicInteger mOperationIndex = new AtomicInteger(1000);

    private Context mContext;

    private WeatherDBHandler mDBHandler;

    private WeatherStore() {

    }

    private WeatherStore(Context context) {
        mContext = context;
        // The handler created below is bound to the creating thread's looper, so completion
        // callbacks arrive on that thread. This check pins that thread to the main thread and
        // throws otherwise.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Must init WeatherStore in Main Thread");
        }

        if (mDBHandler == null) {
            mDBHandler = new WeatherDBHandler(mContext.getContentResolver());
        }

    }

    /**
     * Synchronized so that only one instance is ever built. The context passed on the first call
     * is kept, and contexts passed on later calls are ignored.
     */
    public static synchronized WeatherStore getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WeatherStore(context);
        }
        return mInstance;
    }

    private Integer increaseIndex() {
        return mOperationIndex.incrementAndGet();
    }

    @Override
    public List<String> getAllCityIDs() {
        increaseIndex();
        return null;
    }

    @Override
    public void addWeatherInfo(WeatherModel weather, int orderIndex) {
        increaseIndex();
    }

    @Override
    public void setWeatherInfo(List<WeatherModel> weatherLis) {
        increaseIndex();
    }

    @Override
    public void changeIndex(WeatherModel weather) {

    }

    @Override
    public void removeWeatherInfo(WeatherModel weather) {
        increaseIndex();
        // Matches on both area id and is_location, which holds the model's type, so two rows for
        // the same area with different types can be deleted separately. No callback is registered
        // and the cookie is null.
        mDBHandler.startDelete(mOperationIndex.get(), null, WeatherProvider.WEATHER_FORECAST_CONTENT_URI, "area_id = ? AND " +
                        "is_location = ?",
                new String[]{weather.getmAreaID(), String.valueOf(weather.getmType())});

    }

    @Override
    public void clearManualWeatherInfo() {
        increaseIndex();
        // Deletes every row whose is_location is 0 and leaves rows with 1, which are the rows
        // updateLocationWeather targets.
        mDBHandler.startDelete(mOperationIndex.get(), null, WeatherProvider.WEATHER_FORECAST_CONTENT_URI, "is_location = ?",
                new String[]{String.valueOf(0)});
    }

    @Override
    public void getAllWeatherInfo(QueryCallback callback) {

        // The trace section covers only enqueueing the query, not running it. The finally block
        // closes the section even if startQuery throws.
        Trace.beginSection("weatherstore getAllWeatherInfo");
        try {
            Integer index = increaseIndex();
            // The callback is registered before the query starts, so it is already in the map by
            // the time the completion looks it up.
            mDBHandler.addCallback(index, callback);
            mDBHandler.startQuery(index, KEY_QUERY_ALLWEATHER, WeatherProvider.WEATHER_FORECAST_CONTENT_URI, null, null, null, null);
        } finally {
            Trace.endSection();
        }

    }

    @Override
    public void getWeatherInfoByID(String id, QueryCallback callback) {
        Integer index = increaseIndex();
        mDBHandler.addCallback(index, callback);
        mDBHandler.startQuery(index, KEY_QUERY_WEATHER_BY_ID, WeatherProvider.WEATHER_FORECAST_CONTENT_URI, null, "area_id = ?", new String[]{id}, null);
    }

    @Override
    public void getWeatherInfoByIDV2(String id, QueryCallback callback) {
        Integer index = increaseIndex();
        mDBHandler.addCallback(index, callback);
        // The sort is descending on is_location, so a row with 1 comes before a row with 0 for the
        // same area id.
        mDBHandler.startQuery(index, KEY_QUERY_WEATHER_BY_ID, WeatherProvider.WEATHER_FORECAST_CONTENT_URI, null, "area_id = ?", new String[]{id}, "is_location DESC ");
    }

    @Override
    public void getHotCitys(QueryCallback callback) {
        Integer index = increaseIndex();
        mDBHandler.addCallback(index, callback);
        mDBHandler.startQuery(index, KEY_QUERY_HOTCITY, WeatherProvider.HOTCITY_CONTENT_URI, null, null, null, null);
    }

    @Override
    public void getAllCitys(QueryCallback callback) {
        Integer index = increaseIndex();
        mDBHandler.addCallback(index, callback);
        mDBHandler.startQuery(index, KEY_QUERY_ALLCITY, WeatherProvider.CITY_CONTENT_URI, null, null, null, null);
    }

    @Override
    public void addWeatherInfo(WeatherModel weather) {

        increaseIndex();
        ContentValues value = initContentValues(weather);
        // The token has no callback in the map, so onInsertComplete finds nothing to remove.
        mDBHandler.startInsert(mOperationIndex.get(), null, WeatherProvider.WEATHER_FORECAST_CONTENT_URI, value);

    }

    @Override
    public void updateWeatherInfo(WeatherModel weather) {
        increaseIndex();
        ContentValues value = initContentValues(weather);
        // Matches area id, type and city name. Columns that initContentValues leaves out because
        // their section is null keep their stored values, because an update sets only the columns
        // it is given.
        mDBHandler.startUpdate(mOperationIndex.get(), null, WeatherProvider.WEATHER_FORECAST_CONTENT_URI, value, "area_id = ? AND " +
                        "is_location = ? AND " + "city_name = ? ",
                new String[]{weather.getmAreaID(), String.valueOf(weather.getmType()), weather.getmCityName()});
    }

    @Override
    public void updateWeatherInfoForNubia(WeatherModel weather) {
        increaseIndex();
        // This variant writes the whole server JSON into all_data, plus the ids and update_time.
        // It leaves the per-section JSON columns and city_name untouched.
        ContentValues value = initContentValuesForNubia(weather);
        mDBHandler.startUpdate(mOperationIndex.get(), null, WeatherProvider.WEATHER_FORECAST_CONTENT_URI, value, "area_id = ? AND " +
                        "is_location = ? AND " + "city_name = ? ",
                new String[]{weather.getmAreaID(), String.valueOf(weather.getmType()), weather.getmCityName()});
    }

    @Override
    public void updateLocationWeather(WeatherModel weather) {
        increaseIndex();
        ContentValues value = initContentValues(weather);
        // Matches every row with is_location 1 whatever its area id, so the located entry is
        // overwritten in place, area_id included.
        mDBHandler.startUpdate(mOperationIndex.get(), null, WeatherProvider.WEATHER_FORECAST_CONTENT_URI, value, "is_location = ?",
                new String[]{String.valueOf(1)});
    }

    private ContentValues initContentValuesForNubia(WeatherModel weather) {
        ContentValues value = new ContentValues();
        value.put("area_id", weather.getmAreaID());
        value.put("is_location", weather.getmType());
        // Requires getmNubiaServerModel() and its bean to be non-null, or this line throws
        // NullPointerException.
        value.put("all_data", weather.getmNubiaServerModel().getBean().getmJsonStr());
        value.put("update_time", weather.getmTime());
        value.put("parent_city_id", weather.getmParentCityID());
        return value;
    }

    private ContentValues initContentValues(WeatherModel weather) {
        ContentValues value = new ContentValues();
        value.put("area_id", weather.getmAreaID());
        value.put("is_location", weather.getmType());
        // all_data is always overwritten here. The complete-JSON form is written only by
        // initContentValuesForNubia.
        value.put("all_data", "");
        value.put("parent_city_id", weather.getmParentCityID());
        value.put("timezone_id", weather.getGmtOffSet());
        // Optional sections are put only when present. On insert, an absent column takes the
        // provider's default; on update, it keeps its old value.
        if (weather.getmAlarm() != null) {
            value.put("alarm_json", weather.getmAlarm().getBean().getmJsonStr());
        }
        if (weather.getmAQI() != null) {
            value.put("aqi_json", weather.getmAQI().getBean().getmJsonStr());
        }
        if (weather.getmCityName() != null) {
            value.put("city_name", weather.getmCityName());
        }
        if (weather.getmForecast5d() != null) {
            value.put("forecast5d_json", weather.getmForecast5d().getBean().getmJsonStr());
        }
        if (weather.getmHourfc() != null) {
            value.put("hourfc_json", weather.getmHourfc().getBean().getmJsonStr());
        }
        if (weather.getmIndex() != null) {
            value.put("index_json", weather.getmIndex().getBean().getmJsonStr());
        }
        if (weather.getmPastDay() != null) {
            value.put("pastday_json", weather.getmPastDay().getBean().getmJsonStr());
        }
        if (weather.getmObserve() != null) {
            value.put("observe_json", weather.getmObserve().getBean().getmJsonStr());
        }

        value.put("update_time", weather.getmTime());

        return value;
    }

    /**
     * AsyncQueryHandler runs each operation on its worker thread and posts the completion back to
     * the main thread. This subclass adds a token-to-callback map used to route query results.
     */
    private class WeatherDBHandler extends AsyncQueryHandler {

        /**
         * The map is synchronized because entries are added on the caller's thread and removed on
         * the main thread or on the threads that onQueryComplete starts.
         */
        private Map<Integer, QueryCallback> mCallbacks = Collections.synchronizedMap(new HashMap<Integer, QueryCallback>());

        public WeatherDBHandler(ContentResolver cr) {
            super(cr);
        }

        public void addCallback(Integer key, QueryCallback callback) {
            mCallbacks.put(key, callback);
        }

        public void removeCallback(Integer key) {
            mCallbacks.remove(key);
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            super.onDeleteComplete(token, cookie, result);
            Integer key = token;
            QueryCallback callback = mCallbacks.get(key);
            if (callback != null) {
                removeCallback(token);
            }
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            super.onInsertComplete(token, cookie, uri);
            Integer key = token;
            QueryCallback callback = mCallbacks.get(key);
            if (callback != null) {
                removeCallback(token);
            }
        }


        @Override
        protected void onQueryComplete(final int token, final Object cookie,
                                       final Cursor cursor) {

            Trace.beginSection("weatherstore onQueryComplete");
            try {
                super.onQueryComplete(token, cookie, cursor);

                // Cursor parsing and callback dispatch run off the handler thread
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Integer key = token;
                        // Taking the callback out of the map before dispatching means each
                        // callback fires at most once. With no callback registered, the cursor is
                        // not parsed.
                        QueryCallback callback = mCallbacks.get(key);

                        if (callback == null) {
                            return;
                        } else {
                            removeCallback(token);
                        }

                        // Every startQuery in this class passes a non-null key, so equals is
                        // called on a real string. An unknown key removes the callback without
                        // calling it.
                        if (cookie.equals(KEY_QUERY_HOTCITY)) {

                            List<CityModel> citys = DBHelper.getHotCities(cursor);
                            callback.onQueryHotCityComplete(citys);

                        } else if (cookie.equals(KEY_QUERY_ALLCITY)) {

                            List<CityModel> citys = DBHelper.getAllCities(cursor);
                            callback.onQueryAllCityComplete(citys);

                        } else if (cookie.equals(KEY_QUERY_ALLWEATHER)) {

                            List<WeatherModel> weathers = DBHelper.getAllWeathers(cursor);
                            callback.onQueryAllWeatherComplete(weathers);

                        } else if (cookie.equals(KEY_QUERY_WEATHER_BY_ID)) {
                            // Uses the all-weathers parser, so the list can hold several rows for
                            // one area id, one per is_location value.
                            List<WeatherModel> weathers = DBHelper.getAllWeathers(cursor);
                            callback.onQueryWeatherByIDComplete(weathers);
                        }

                    }
                }).start();
            } finally {
                Trace.endSection();
            }

        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            super.onUpdateComplete(token, cookie, result);
            Integer key = token;
            QueryCallback callback = mCallbacks.get(key);
            if (callback != null) {
                removeCallback(token);
            }
        }

    }

    /**
     * Queries synchronously on the caller's thread and blocks until the cursor is parsed. With the
     * is_location DESC sort, it returns the located row if one exists, and null when no row
     * matches.
     */
    public WeatherModel getWeatherModelByID(String cityID) {
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(WeatherProvider.WEATHER_FORECAST_CONTENT_URI, null,
                "area_id = ?",
                new String[]{cityID}, "is_location DESC ");
        List<WeatherModel> weathers = DBHelper.getAllWeathers(cursor);
        return !weathers.isEmpty() ? weathers.get(0) : null;
    }
}
