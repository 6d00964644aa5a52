/*
 * A checked exception carrying a string code and an optional message. getMessage returns the given
 * message, or maps the code to WeatherError, with unknown codes treated as "other", and loads
 * matching text from the application's resources.
 */
package cn.dradaria.weather.utils;

import android.content.res.Resources;
import android.text.TextUtils;

import cn.dradaria.weather.R;
import cn.dradaria.weather.app.WeatherApplication;

public class WeatherException extends Exception {
    private static final long serialVersionUID = 1L;
    private String code;
    /**
     * Empty means not yet resolved; getMessage also stores the looked-up text here, so later calls
     * skip the lookup.
     */
    private String msg = "";

    private static final String TAG = "WeatherException";


    public WeatherException(String code) {
        super();
        this.code = code;
    }

    public WeatherException(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }
        ZLog.w(TAG, "WeatherError code is " + code);
        WeatherError error = null;
        try {
            error = WeatherError.valueOf(code);
        } catch (IllegalArgumentException e) {
            error = WeatherError.valueOf("other");
        }
        final Resources res = WeatherApplication.getInstance().getContext().getResources();
        try {
            switch (error) {
                case noneNetwork:
                    msg = res.getString(R.string.error_noneNetwork);
                    break;
                case timeout:
                    msg = res.getString(R.string.error_timeout);
                    break;
                case interrupted:
                    msg = res.getString(R.string.error_interrupted);
                    break;
                case other:
                default:
                    msg = res.getString(R.string.error_other);
                    break;
            }
        } catch (Exception e) {
            msg = "";
        }
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        } else {
            return super.getMessage();
        }
    }

    public static enum WeatherError {
        noneNetwork, timeout, interrupted, other
    }
}
