/*
 * Carries a failure code, normally a WeatherError name, plus an optional message; getMessage turns
 * the code into a localized string on first use and caches it in msg.
 */
package cn.dradaria.weather.logic.utils;

import android.content.res.Resources;
import android.text.TextUtils;

import cn.dradaria.weather.R;
import cn.dradaria.weather.logic.app.App;

public class WeatherException extends Exception {
    public enum WeatherError {
        noneNetwork, timeout, interrupted, other,
    }

    private static final long serialVersionUID = 1L;
    private String code;
    private String msg;

    /**
     * WeatherAsyncTask builds the code from WeatherError.toString(), so valueOf in getMessage maps
     * it back to the enum.
     */
    public WeatherException(String code) {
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

        L.i("bh", "code = " + code);
        WeatherError error;
        try {
            // A code that is not a WeatherError name resolves to other, for example "dns" gives
            // R.string.error_other.
            error = WeatherError.valueOf(code);
        } catch (IllegalArgumentException e) {
            error = WeatherError.valueOf("other");
        }
        Resources res = App.getContext().getResources();
        switch (error) {
        case noneNetwork:
            this.msg = res.getString(R.string.error_noneNetwork);
            break;
        case timeout:
            this.msg = res.getString(R.string.error_timeout);
            break;
        case interrupted:
            this.msg = res.getString(R.string.error_interrupted);
            break;
        default:
            this.msg = res.getString(R.string.error_other);
            break;
        }
        // A resolved string is cached in msg, so later calls return at the first check. An empty
        // resource string falls back to the Throwable message, which these constructors leave
        // unset.
        if (!TextUtils.isEmpty(msg)) {
            return this.msg;
        } else {
            return super.getMessage();
        }
    }
}
