/*
 * Serializable holder pairing the string f0 with the list f1 of ForecastInfo entries.
 * Weather.setWeatherInfo reads f1 by index 0 to 4 for its five-value joins, and walks the whole
 * list for sunrise and sunset.
 */
package cn.dradaria.weather.logic.model;

import java.io.Serializable;
import java.util.List;

public class Forecast implements Serializable {

    private static final long serialVersionUID = 1L;

    private String f0;

    private List<ForecastInfo> f1;

    public String getF0() {
        return f0;
    }

    public void setF0(String f0) {
        this.f0 = f0;
    }

    public List<ForecastInfo> getF1() {
        return f1;
    }

    public void setF1(List<ForecastInfo> f1) {
        this.f1 = f1;
    }

    @Override
    public String toString() {
        return "Forecast [mTime=" + f0 + ", mForecastInfoList=" + f1 + "]";
    }
}
