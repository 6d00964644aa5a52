/*
 * Serializable holder for a list of HourfcInfo entries in jh. Weather.setWeatherInfo reads only
 * the first twelve entries, so a shorter list stops that fill.
 */
package cn.dradaria.weather.logic.model;

import java.io.Serializable;
import java.util.List;

public class Hourfc implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<HourfcInfo> jh;

    public List<HourfcInfo> getJh() {
        return jh;
    }

    public void setJh(List<HourfcInfo> jh) {
        this.jh = jh;
    }

    @Override
    public String toString() {
        return "Hourfc [jh=" + jh + "]";
    }
}
