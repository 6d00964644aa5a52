/*
 * Callback that WeatherAnimation invokes on the GL thread after building a scene.
 */
package com.ralnevel.app.weather.api;

public interface WeatherCreateListener {
    void createSuccess();
}
