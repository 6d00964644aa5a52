/*
 * Callback pair reporting an update outcome: a Weather on success, or a WeatherException on
 * failure.
 */
package cn.dradaria.weather.logic.listener;

import cn.dradaria.weather.logic.model.Weather;
import cn.dradaria.weather.logic.utils.WeatherException;

public interface UpdateStateServiceListener {

    void onStateSuccess(Weather cacheWeatherInfo);

    void onStateFailure(WeatherException e);
}
