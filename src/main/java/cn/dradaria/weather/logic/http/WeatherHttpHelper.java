/*
 * Fetches six kinds of weather data for one area id from a web API as blocking calls. Each public
 * method follows the same path. It fails at once if NetUtil reports no network. It then builds a
 * URL from the area id, a type name, today's date string and a key that WeatherKeyUtils computes
 * from those same three values. It queues a GsonRequest on the app-wide Volley queue and waits up
 * to ten seconds on a RequestFuture for the parsed model. Every failure becomes a WeatherException
 * carrying either a WeatherError name or the underlying error message. The methods share no
 * mutable state.
 */
package cn.dradaria.weather.logic.http;

import android.text.TextUtils;

import cn.dradaria.weather.logic.app.App;
import cn.dradaria.weather.logic.model.Air;
import cn.dradaria.weather.logic.model.Alarm;
import cn.dradaria.weather.logic.model.Forecast5d;
import cn.dradaria.weather.logic.model.Hourfc;
import cn.dradaria.weather.logic.model.Index;
import cn.dradaria.weather.logic.model.Observe;
import cn.dradaria.weather.logic.utils.CalenderUtil;
import cn.dradaria.weather.logic.utils.L;
import cn.dradaria.weather.logic.utils.NetUtil;
import cn.dradaria.weather.logic.utils.WeatherException;
import cn.dradaria.weather.logic.utils.WeatherException.WeatherError;

import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class WeatherHttpHelper {

    /**
     * Log tag for the request URLs written through L.i.
     */
    private static final String TAG = "WeatherHttpHelper";

    /**
     * Ends in '?', so each method appends its query parameters directly after it.
     */
    public static final String WEATHERURL = "http://webapi.weather.com.cn/data/?";
    public static final String APPID = "YOUR_APP_ID";
    /**
     * Sent as the appid parameter of every request built here; APPID is not used by these methods.
     */
    private static final String APPID_6 = "YOUR_APP_ID_PREFIX";
    public static final String key = "YOUR_API_KEY";
    /**
     * Each of these type names is both sent as the type parameter and passed to
     * standardURLEncoder, so the URL and the key always use the same string.
     */
    private static final String OBSERVE = "observe"; // 实况天气
    private static final String FORCAST5D = "forecast5d";// 五天预报
    private static final String AIR = "air";// 空气质量
    private static final String INDEX = "index";// 生活指数
    private static final String ALARM = "alarm";// 预警
    private static final String HOURFC = "hourfc";// 小时预报

    /**
     * Returns current conditions parsed into Observe. The call blocks its thread for up to 10
     * seconds; Volley delivers results on the main thread by default, so calling this from the
     * main thread would only end with the timeout.
     */
    public static Observe getObserve(String cityId) throws WeatherException {
        int networkState = NetUtil.getNetworkState(App.getContext());
        // NetUtil reporting 0 counts as no connection and ends the call before anything is queued;
        // any other value goes ahead.
        if (networkState == 0) {
            throw new WeatherException(
                    WeatherError.noneNetwork.toString());
        }
        // The date is read once and used in both the URL and the key, so the two agree even if the
        // day changes while the URL is being built.
        String date = CalenderUtil.getDateString();
        String url = WEATHERURL + "areaid=" + cityId + "&type=" + OBSERVE
                + "&date=" + date + "&appid=" + APPID_6 + "&key="
                + WeatherKeyUtils.standardURLEncoder(cityId, OBSERVE, date);
        // The future serves as both the success and the error listener, so a Volley error
        // completes it and comes out of get as an ExecutionException.
        RequestFuture<Observe> requestFuture = RequestFuture.newFuture();
        L.i(TAG, "url" + url);
        GsonRequest<Observe> request = new GsonRequest<Observe>(url,
                Observe.class, requestFuture, requestFuture);
        App.getRequestQueue().add(request);

        try {
            // Waits at most 10000 ms for the parsed response; if nothing arrives in time,
            // TimeoutException is raised and mapped below.
            Observe response = requestFuture.get(10000,
                    TimeUnit.MILLISECONDS);
            return response;
        } catch (InterruptedException e) {
            // Interruption while waiting is reported with the interrupted error name instead of
            // being rethrown.
            throw new WeatherException(
                    WeatherError.interrupted.toString());
        } catch (ExecutionException e) {
            // TextUtils.isEmpty also covers null, so for example a failure whose message is null
            // yields a WeatherException with the message "".
            throw new WeatherException(
                    TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
        } catch (TimeoutException e) {
            throw new WeatherException(
                    WeatherError.timeout.toString());
        }
    }

    /**
     * Same path as getObserve with the forecast5d type; the response is parsed into Forecast5d.
     */
    public static Forecast5d getForcast5d(String cityId) throws WeatherException {
        int networkState = NetUtil.getNetworkState(App.getContext());
        if (networkState == 0) {
            throw new WeatherException(
                    WeatherError.noneNetwork.toString());
        }
        String date = CalenderUtil.getDateString();
        // Only the type constant differs from the observe URL; the key is computed from FORCAST5D
        // as well, so the two stay in step.
        String url = WEATHERURL + "areaid=" + cityId + "&type=" + FORCAST5D
                + "&date=" + date + "&appid=" + APPID_6 + "&key="
                + WeatherKeyUtils.standardURLEncoder(cityId, FORCAST5D, date);
        RequestFuture<Forecast5d> requestFuture = RequestFuture.newFuture();
        L.i(TAG, "url" + url);
        GsonRequest<Forecast5d> request = new GsonRequest<Forecast5d>(url,
                Forecast5d.class, requestFuture, requestFuture);
        App.getRequestQueue().add(request);
        try {
            // The same 10 second limit applies as for current conditions.
            Forecast5d response = requestFuture.get(10000,
                    TimeUnit.MILLISECONDS);
            return response;
        } catch (InterruptedException e) {
            throw new WeatherException(
                    WeatherError.interrupted.toString());
        } catch (ExecutionException e) {
            throw new WeatherException(
                    TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
        } catch (TimeoutException e) {
            throw new WeatherException(
                    WeatherError.timeout.toString());
        }
    }

    /**
     * Same path with the air type, returning air quality parsed into Air.
     */
    public static Air getAir(String cityId) throws WeatherException {
        int networkState = NetUtil.getNetworkState(App.getContext());
        if (networkState == 0) {
            throw new WeatherException(
                    WeatherError.noneNetwork.toString());
        }
        String date = CalenderUtil.getDateString();
        String url = WEATHERURL + "areaid=" + cityId + "&type=" + AIR
                + "&date=" + date + "&appid=" + APPID_6 + "&key="
                + WeatherKeyUtils.standardURLEncoder(cityId, AIR, date);
        RequestFuture<Air> requestFuture = RequestFuture.newFuture();
        L.i(TAG, "url" + url);
        GsonRequest<Air> request = new GsonRequest<Air>(url, Air.class,
                requestFuture, requestFuture);
        App.getRequestQueue().add(request);
        try {
            Air response = requestFuture.get(10000,
                    TimeUnit.MILLISECONDS);
            return response;
        } catch (InterruptedException e) {
            throw new WeatherException(
                    WeatherError.interrupted.toString());
        } catch (ExecutionException e) {
            // A missing or empty cause message gives an empty WeatherException message, as in the
            // other methods.
            throw new WeatherException(
                    TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
        } catch (TimeoutException e) {
            throw new WeatherException(
                    WeatherError.timeout.toString());

        }
    }

    /**
     * Same path with the index type, returning living indices parsed into Index.
     */
    public static Index getIndex(String cityId) throws WeatherException {
        int networkState = NetUtil.getNetworkState(App.getContext());
        if (networkState == 0) {
            throw new WeatherException(
                    WeatherError.noneNetwork.toString());
        }
        String date = CalenderUtil.getDateString();
        String url = WEATHERURL + "areaid=" + cityId + "&type=" + INDEX
                + "&date=" + date + "&appid=" + APPID_6 + "&key="
                + WeatherKeyUtils.standardURLEncoder(cityId, INDEX, date);
        RequestFuture<Index> requestFuture = RequestFuture.newFuture();
        L.i(TAG, "url" + url);
        GsonRequest<Index> request = new GsonRequest<Index>(url, Index.class,
                requestFuture, requestFuture);
        App.getRequestQueue().add(request);
        try {
            // Blocks for up to 10 seconds, so callers need to run it off the main thread.
            Index response = requestFuture.get(10000,
                    TimeUnit.MILLISECONDS);
            return response;
        } catch (InterruptedException e) {
            throw new WeatherException(
                    WeatherError.interrupted.toString());
        } catch (ExecutionException e) {
            throw new WeatherException(
                    TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
        } catch (TimeoutException e) {
            throw new WeatherException(
                    WeatherError.timeout.toString());
        }
    }

    /**
     * Same path with the alarm type, returning warnings parsed into Alarm.
     */
    public static Alarm getAlarm(String cityId) throws WeatherException {
        int networkState = NetUtil.getNetworkState(App.getContext());
        if (networkState == 0) {
            throw new WeatherException(
                    WeatherError.noneNetwork.toString());
        }
        String date = CalenderUtil.getDateString();
        String url = WEATHERURL + "areaid=" + cityId + "&type=" + ALARM
                + "&date=" + date + "&appid=" + APPID_6 + "&key="
                + WeatherKeyUtils.standardURLEncoder(cityId, ALARM, date);
        RequestFuture<Alarm> requestFuture = RequestFuture.newFuture();
        L.i(TAG, "url" + url);
        GsonRequest<Alarm> request = new GsonRequest<Alarm>(url, Alarm.class,
                requestFuture, requestFuture);
        App.getRequestQueue().add(request);
        try {
            // Times out after 10000 ms with the timeout error name, like the other fetches.
            Alarm response = requestFuture.get(
                    10000, TimeUnit.MILLISECONDS);
            return response;
        } catch (InterruptedException e) {
            throw new WeatherException(
                    WeatherError.interrupted.toString());
        } catch (ExecutionException e) {
            throw new WeatherException(
                    TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
        } catch (TimeoutException e) {
            throw new WeatherException(
                    WeatherError.timeout.toString());
        }
    }

    /**
     * Same path with the hourfc type, returning the hourly forecast parsed into Hourfc.
     */
    public static Hourfc getHourfc(String cityId) throws WeatherException {
        int networkState = NetUtil.getNetworkState(App.getContext());
        if (networkState == 0) {
            throw new WeatherException(
                    WeatherError.noneNetwork.toString());
        }
        String date = CalenderUtil.getDateString();
        String url = WEATHERURL + "areaid=" + cityId + "&type=" + HOURFC
                + "&date=" + date + "&appid=" + APPID_6 + "&key="
                + WeatherKeyUtils.standardURLEncoder(cityId, HOURFC, date);
        // A new future is made for each call, so concurrent fetches never share a result.
        RequestFuture<Hourfc> requestFuture = RequestFuture.newFuture();
        L.i(TAG, "url" + url);
        GsonRequest<Hourfc> request = new GsonRequest<Hourfc>(url,
                Hourfc.class, requestFuture, requestFuture);
        App.getRequestQueue().add(request);
        try {
            // Blocks the calling thread for up to 10 seconds while the queue runs the request.
            Hourfc response = requestFuture.get(
                            10000, TimeUnit.MILLISECONDS);
            return response;
        } catch (InterruptedException e) {

            throw new WeatherException(
                    WeatherError.interrupted.toString());
        } catch (ExecutionException e) {

            // Volley failures such as HTTP or parse errors arrive here wrapped in
            // ExecutionException, and only their message is kept.
            throw new WeatherException(
                    TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
        } catch (TimeoutException e) {
            throw new WeatherException(
                    WeatherError.timeout.toString());

        }
    }

}
