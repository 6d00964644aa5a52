/*
 * Serializable holder for a list of AlarmInfo entries in the field w. Weather.setWeatherInfo walks
 * every entry of that list to build its comma-joined alarm strings.
 */
package cn.dradaria.weather.logic.model;

import java.io.Serializable;
import java.util.List;

public class Alarm implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<AlarmInfo> w;

    public List<AlarmInfo> getW() {
        return w;
    }

    public void setW(List<AlarmInfo> w) {
        this.w = w;
    }

    @Override
    public String toString() {
        return "Alarm [w=" + w + "]";
    }
}
