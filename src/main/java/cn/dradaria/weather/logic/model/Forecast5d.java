/*
 * Serializable container joining a CityInfo in c and a Forecast in f. Weather.setWeatherInfo takes
 * every location name from c and every multi-day value from f.
 */
package cn.dradaria.weather.logic.model;

import java.io.Serializable;

public class Forecast5d implements Serializable {

    private static final long serialVersionUID = 1L;

    private CityInfo c;

    private Forecast f;

    public CityInfo getC() {
        return c;
    }

    public void setC(CityInfo c) {
        this.c = c;
    }

    public Forecast getF() {
        return f;
    }

    public void setF(Forecast f) {
        this.f = f;
    }

    @Override
    public String toString() {
        return "Forecast4d [mCityInfo=" + c + ", mForecastInfo=" + f + "]";
    }
}
