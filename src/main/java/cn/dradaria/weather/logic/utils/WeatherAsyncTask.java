/*
 * Fetches weather for one area off the main thread, saves it through WeatherHelper, and reports
 * back on the main thread. The first execute argument picks one of four modes, and the mode
 * decides what the remaining arguments must be. doInBackground builds a Weather from six HTTP
 * lookups in getWeather, saves it, and records any WeatherException in a field. onPostExecute then
 * calls onSuccess or onFailure and always ends in onFinished. A successful automatic query whose
 * alarm type is non-empty posts notifications for a stored Weather, which is chosen by a
 * preference.
 */
package cn.dradaria.weather.logic.utils;

import android.os.AsyncTask;
import android.os.Process;

import cn.dradaria.weather.R;
import cn.dradaria.weather.logic.app.App;
import cn.dradaria.weather.logic.dao.CityHelper;
import cn.dradaria.weather.logic.dao.WeatherHelper;
import cn.dradaria.weather.logic.http.WeatherHttpHelper;
import cn.dradaria.weather.logic.model.Air;
import cn.dradaria.weather.logic.model.Alarm;
import cn.dradaria.weather.logic.model.Forecast5d;
import cn.dradaria.weather.logic.model.Hourfc;
import cn.dradaria.weather.logic.model.Index;
import cn.dradaria.weather.logic.model.Observe;
import cn.dradaria.weather.logic.model.Weather;
import cn.dradaria.weather.ui.notification.NotificationController;
import cn.dradaria.weather.ui.swipeback.SwipebackLayout;

public class WeatherAsyncTask extends AsyncTask<Object, Void, Weather> {

    private static final String TAG = "WeatherAsyncTask";

    /**
     * Notification kinds passed to NotificationController.updateNotification; showNotification
     * sends both, one after the other.
     */
    private static final int EARLY_WARNING = 0;
    public static final int RAIN_REMIND = 1;

    /**
     * Values for params[0]: QUERY_WEATHER_AUTO expects an area id String, QUERY_WEATHER a Weather
     * plus an optional SwipebackLayout, LOCATION_WEATHER a Weather whose Chinese name is looked
     * up, and INSERT_WEATHER a Weather to insert.
     */
    public static final int QUERY_WEATHER_AUTO = 0;
    public static final int QUERY_WEATHER = 1;
    public static final int LOCATION_WEATHER = 2;
    public static final int INSERT_WEATHER = 3;
    /**
     * One helper per task, used for every read and write of stored weather in both the background
     * and main-thread steps.
     */
    private WeatherHelper helper = new WeatherHelper();
    /**
     * Set on the worker thread when a WeatherException is caught and read in onPostExecute; null
     * there means the success path.
     */
    private WeatherException exception;
    /**
     * Stays null until doInBackground reads params[0]; onSuccess compares it later on the main
     * thread.
     */
    private Integer type = null;
    private NotificationController mNotificationController;
    private SwipebackLayout mSwipebackLayout;

    @Override
    protected Weather doInBackground(Object... params) {
        // Raises the worker to default priority for the network and storage work; the step before
        // the return drops it back.
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        Weather weatherId = null;
        try {
            type = (Integer) params[0];
            L.i(TAG, "type = " + type);
            switch (type) {
            case QUERY_WEATHER_AUTO: {
                String areaId = (String) params[1];
                // An empty area id skips the fetch, so the task returns null and onSuccess does
                // nothing.
                if (!areaId.isEmpty()) {
                    weatherId = updateByAreaId(areaId);
                }
                break;
            }
            case QUERY_WEATHER:
                weatherId = (Weather) params[1];
                // The layout is optional; onFinished minimizes it only when it was passed in.
                if (params.length > 2) {
                    mSwipebackLayout = (SwipebackLayout) params[2];
                }
                weatherId = updateByAreaId(weatherId.getAreaId());
                break;
            case LOCATION_WEATHER:
                L.i("bh", "LOCATION_WEATHER");
                weatherId = (Weather) params[1];
                String cityName = weatherId.getNameCN();
                L.i(TAG, "cityName = " + cityName);
                CityHelper cityHelper = new CityHelper();
                String areaId = cityHelper.getAreaId(cityName);
                // If no stored area id matches the city name, the task fails with the noneNetwork
                // code.
                if (areaId.isEmpty()) {
                    throw new WeatherException(WeatherException.WeatherError.noneNetwork.toString());
                }
                weatherId.setAreaId(areaId);
                weatherId = updateLocationWeatherInfo(areaId);
                // mark the located city with order -1
                weatherId.setOrder(-1);
                break;
            case INSERT_WEATHER:
                weatherId = (Weather) params[1];
                // No break follows, so control falls into default, which only breaks.
                insertWeatherInfo(weatherId);
            default:
                break;
            }
        } catch (WeatherException e) {
            // For QUERY_WEATHER, weatherId still holds the caller's Weather because updateByAreaId
            // threw before reassigning it. If that record has no weather type yet, the error
            // strings are written into it and saved, so the stored row shows error text instead of
            // empty fields.
            if (type == QUERY_WEATHER && weatherId.getCurrentWeatherType().isEmpty()) {
                weatherId.setCurrentWeatherType(App.getContext().getString(R.string.ui_error_no_information_string));
                weatherId.setDayTemperature(App.getContext().getString(R.string.ui_error_checkout_net_string));
                helper.updateByAreaId(weatherId);
            }
            e.printStackTrace();
            exception = e;
        }
        // Drops back to background priority before the worker thread is reused.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // On failure this is the Weather the caller passed in, or null for QUERY_WEATHER_AUTO, not
        // fresh data.
        return weatherId;
    }

    /**
     * Differs from updateByAreaId only in saving through updateLocation.
     */
    private Weather updateLocationWeatherInfo(String areaId) throws WeatherException {
        L.i("bh", "updateLocationWeatherInfo");
        Weather weather = getWeather(areaId);
        helper.updateLocation(weather);
        return weather;
    }

    private Weather updateByAreaId(String areaId) throws WeatherException {
        L.i(TAG, "updateWeatherInfo");
        Weather weather = getWeather(areaId);
        helper.updateByAreaId(weather);
        return weather;
    }

    private void insertWeatherInfo(Weather weather) throws WeatherException {

        helper.insert(weather);

    }

    /**
     * Calls the six lookups one after another; if any of them throws, the remaining ones are
     * skipped and nothing is saved, because callers store only after this returns.
     */
    private Weather getWeather(String areaId) throws WeatherException {
        Observe observe = WeatherHttpHelper.getObserve(areaId);
        Forecast5d forcast5d = WeatherHttpHelper.getForcast5d(areaId);
        Air air = WeatherHttpHelper.getAir(areaId);
        Index index = WeatherHttpHelper.getIndex(areaId);
        Hourfc hourfc = WeatherHttpHelper.getHourfc(areaId);
        Alarm alarm = WeatherHttpHelper.getAlarm(areaId);
        Weather weather = new Weather(observe, forcast5d, air, index, hourfc, alarm);
        return weather;
    }

    /**
     * Runs on the main thread after doInBackground; the finally block makes onFinished run even if
     * onSuccess or onFailure throws.
     */
    @Override
    protected void onPostExecute(Weather result) {
        try {
            if (exception == null) {
                onSuccess(result);
            } else {
                onFailure(exception, result);
            }
        } finally {
            onFinished();
        }
    }

    /**
     * Notifies only for automatic queries with a non-empty alarm type; QUERY_WEATHER and
     * LOCATION_WEATHER results stay silent.
     */
    protected void onSuccess(Weather result) {
        // prompt user:early warning success.(Get the alarm type, release the
        // notification)
        L.i(TAG, "onSuccess()");
        if (result != null) {
            if (type == QUERY_WEATHER_AUTO && !result.getAlarmType().isEmpty()) {
                showNotification(result);
            }
        }
    }

    /**
     * Empty by default; because it is protected, it can be overridden to react to the recorded
     * exception and the Weather that doInBackground returned.
     */
    protected void onFailure(WeatherException exception, Weather result) {

    }

    protected void onFinished() {
        L.i("yg", "mSwipebackLayout = " + mSwipebackLayout);
        if (mSwipebackLayout != null) {
            mSwipebackLayout.minimize();
        }

    }

    /**
     * Notifies about a Weather read back through helper, not the fetched result. It uses key -1
     * when the isLocationOpen preference is on (the default is true) and key 0 otherwise, and
     * shows nothing if that read is null or empty.
     */
    private void showNotification(Weather result) {
        Weather weather = null;
        boolean isChecked = PreferenceUtils.getPrefBoolean(
                    App.getContext(), "isLocationOpen", true);
        if (isChecked) {
            weather = helper.getWeather(-1);
        } else {
            weather = helper.getWeather(0);
        }

        L.i("NotificationController", "showNotification = " + weather);
        if (weather != null && !weather.isEmpty()) {
            // Make sure that only one instance is declared.
            if (mNotificationController == null) {
                mNotificationController = new NotificationController(App.getContext());
            }
            if (mNotificationController != null) {
                // The early warning is posted first, then the rain reminder, both from the same
                // stored Weather.
                mNotificationController.updateNotification(weather, EARLY_WARNING);
                mNotificationController.updateNotification(weather, RAIN_REMIND);
            }
        }

    }

}
