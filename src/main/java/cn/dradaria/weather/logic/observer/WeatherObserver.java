/*
 * Watches a weather content URI and, on every change, reads it back into a single Weather object
 * that is posted to a caller-supplied Handler with what set to MSG_UPDATE_DB. Only one observer is
 * kept, in the static instance, and each registration unregisters the previous one before
 * installing its own. A caller either passes the URI directly, or passes an order value that a
 * background thread turns into a row id through WeatherHelper and appends to the forecast content
 * URI. Registration must come first; onChange then queries the stored URI and hands the result to
 * the stored Handler.
 */
package cn.dradaria.weather.logic.observer;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.dradaria.weather.logic.app.App;
import cn.dradaria.weather.logic.dao.WeatherHelper;
import cn.dradaria.weather.logic.db.CityProvider;
import cn.dradaria.weather.logic.model.Weather;
import cn.dradaria.weather.logic.utils.L;

/**
 * @Description: 天气数据监听
 * @file WeatherObserver.java
 */
public class WeatherObserver extends ContentObserver {
    private static final String TAG = "WeatherObserver";
    /**
     * The one active observer; replacing it without unregistering would leave the old one
     * delivering to a stale Handler.
     */
    private static WeatherObserver instance;
    /**
     * Value of msg.what on every message sent from onChange, so the Handler can tell these updates
     * apart.
     */
    private static final int MSG_UPDATE_DB = 0;

    /**
     * Serves twice: passed to super so onChange runs on this Handler's thread, and used as the
     * receiver of the built Weather.
     */
    private Handler mHandler;
    /**
     * Queried on each change; it is also the URI the observer was registered on.
     */
    private Uri mUri;

    /**
     *
     * @param handler Handler
     * @param uri     mUri
     */
    public static void registerContentObserver(Handler handler, Uri uri) {
        // Removes the old observer first so only one URI is watched at a time.
        if (instance != null) {
            App.getContext().getContentResolver().unregisterContentObserver(instance);
        }
        instance = new WeatherObserver(handler, uri);
        // notifyForDescendants is true, so changes to child URIs such as an id appended to this
        // one also reach onChange.
        App.getContext().getContentResolver().registerContentObserver(uri, true, instance);
    }

    /**
     * @param handler Handler
     * @param order   order
     */
    public static synchronized void registerContentObserver(final Handler handler,final int order) {
        // The old observer is removed right away, before the id lookup; until the thread finishes
        // nothing is watched, and if the id comes back 0 nothing is registered again.
        if (instance != null) {
            App.getContext().getContentResolver().unregisterContentObserver(instance);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database lookup runs off the calling thread; the method returns before
                // registration completes.
                int id = new WeatherHelper().getId(order);
                if(id!=0){
                    // For id 5 this watches WEATHER_FORECAST_CONTENT_URI followed by "/5".
                    Uri uri = Uri.parse(CityProvider.WEATHER_FORECAST_CONTENT_URI.toString()+"/"+id);
                    // Locks the same class monitor that the synchronized static method holds, so
                    // this swap of instance does not interleave with another call of that method.
                    synchronized (WeatherObserver.class) {
                        if (instance != null) {
                            App.getContext().getContentResolver().unregisterContentObserver(instance);
                        }
                        instance = new WeatherObserver(handler, uri);
                        App.getContext().getContentResolver().registerContentObserver(uri, true, instance);
                    }
                }

            }
        }).start();
    }

    private WeatherObserver(Handler handler, Uri uri) {
        super(handler);
        this.mHandler = handler;
        this.mUri = uri;
    }

    @Override
    public void onChange(boolean selfChange) {
        Log.i(TAG, "onChange");
        Cursor cursor = null;
        Weather weather = new Weather();
        try {
            // Rows come back sorted by _order, and each row overwrites every field of the same
            // Weather, so with two rows the message carries the second row's values.
            cursor = App.getContext().getContentResolver().query(mUri, null, null, null, "_order");
            while (cursor.moveToNext()) {
                initWeather(cursor, weather);
            }
        } catch (Exception e) {
            L.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Message msg = new Message();
        msg.what = MSG_UPDATE_DB;
        msg.obj = weather;
        mHandler.sendMessage(msg);
    }

    /**
     * Copies one cursor row into weather, finding every column by name rather than by position.
     */
    private void initWeather(Cursor cursor, Weather weather) {
        weather.setAreaId(cursor.getString(cursor.getColumnIndex("area_id")));
        weather.setNameCN(cursor.getString(cursor.getColumnIndex("name_cn")));
        weather.setNameEN(cursor.getString(cursor.getColumnIndex("name_en")));
        weather.setDistrictCN(cursor.getString(cursor.getColumnIndex("district_cn")));
        weather.setDistrictEN(cursor.getString(cursor.getColumnIndex("district_en")));
        weather.setProvinceCN(cursor.getString(cursor.getColumnIndex("province_cn")));
        weather.setProvinceEN(cursor.getString(cursor.getColumnIndex("province_en")));
        weather.setNationCN(cursor.getString(cursor.getColumnIndex("nation_cn")));
        weather.setNationEN(cursor.getString(cursor.getColumnIndex("nation_en")));

        weather.setWeatherUpdateTime(cursor.getString(cursor.getColumnIndex("weather_update_time")));
        weather.setReleaseTime(cursor.getString(cursor.getColumnIndex("release_time")));
        weather.setCurrentTemperature(cursor.getString(cursor.getColumnIndex("current_temperature")));
        weather.setCurrentAirQuality(cursor.getString(cursor.getColumnIndex("current_air_quality")));
        weather.setCurrentWeatherType(cursor.getString(cursor.getColumnIndex("current_weather_type")));
        weather.setDayWeatherType(cursor.getString(cursor.getColumnIndex("day_weather_type")));
        weather.setNightWeatherType(cursor.getString(cursor.getColumnIndex("night_weather_type")));
        weather.setDayTemperature(cursor.getString(cursor.getColumnIndex("day_temperature")));
        weather.setNightTemperature(cursor.getString(cursor.getColumnIndex("night_temperature")));

        weather.setDayWindDirectionType(cursor.getString(cursor.getColumnIndex("day_wind_direction_type")));
        weather.setNightWindDirectionType(cursor.getString(cursor.getColumnIndex("night_wind_direction_type")));
        weather.setDayWindForce(cursor.getString(cursor.getColumnIndex("day_wind_force")));
        weather.setNightWindForce(cursor.getString(cursor.getColumnIndex("night_wind_force")));
        weather.setSunriseTime(cursor.getString(cursor.getColumnIndex("sunrise_time")));
        weather.setSunsetTime(cursor.getString(cursor.getColumnIndex("sunset_time")));

        weather.setHourfcType(cursor.getString(cursor.getColumnIndex("hourfc_type")));
        weather.setHourfcTemperature(cursor.getString(cursor.getColumnIndex("hourfc_temperature")));
        weather.setHourfcTime(cursor.getString(cursor.getColumnIndex("hourfc_time")));
		// The alarm column fills the alarm type, which MathUtil checks for emptiness before
		// reading alarm times.
		weather.setAlarmType(cursor.getString(cursor.getColumnIndex("alarm")));
		weather.setAlarmLevel(cursor.getString(cursor.getColumnIndex("alarm_level")));
    }
}
