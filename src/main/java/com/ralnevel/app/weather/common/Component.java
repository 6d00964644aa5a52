/*
 * Lifecycle contract each weather layer implements: per-frame update, teardown, resize.
 */
package com.ralnevel.app.weather.common;

public interface Component {
    void update();

    void destroy();

    void onSizeChanged(int width, int height);
}
