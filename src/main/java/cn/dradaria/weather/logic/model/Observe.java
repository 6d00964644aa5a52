/*
 * Serializable wrapper around one ObserveInfo, set at construction and replaceable through its
 * setter. Weather.setWeatherInfo fills currentTemperature and releaseTime from it.
 */
package cn.dradaria.weather.logic.model;

import java.io.Serializable;

public class Observe implements Serializable {

    private static final long serialVersionUID = 1L;

    private ObserveInfo l;

    public Observe(ObserveInfo observeInfo) {
        this.l = observeInfo;
    }

    public ObserveInfo getObserveInfo() {
        return l;
    }

    public void setObserveInfo(ObserveInfo observeInfo) {
        this.l = observeInfo;
    }

    @Override
    public String toString() {
        return "Observe [mObserveInfo=" + l + "]";
    }
}
