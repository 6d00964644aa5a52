/*
 * Wraps a list of per-hour forecast entries behind a getter and setter; each entry holds plain
 * String fields and an isValid check that callers can use to drop incomplete hours.
 */
package cn.dradaria.weather.jsonbean.huafeng;

import cn.dradaria.weather.jsonbean.BaseJsonBean;

import java.io.Serializable;
import java.util.List;

public class HourlyForecastJsonBean extends BaseJsonBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public static class HourlyForecastInfo implements Serializable {

        private static final long serialVersionUID = 1L;
        public static class Temperature implements Serializable {
            public String Value;
            public String Unit;
            public String UnitType;
        }
        public String DateTime;
        public String EpochDateTime;
        public String WeatherIcon;
        public String IconPhrase;
        public String IsDaylight;
        public Temperature Temperature;
        public String PrecipitationProbability;
        public String MobileLink;
        public String Link;

        /**
         * True only when WeatherIcon, DateTime, Temperature and its Value are all non-null; empty
         * strings pass, and the precipitation, daylight and link fields are not checked.
         */
        public boolean isValid() {
            boolean isValid = WeatherIcon != null && DateTime != null && Temperature != null
                    && Temperature.Value != null;
            return isValid;
        }

        @Override
        public String toString() {
            // Temperature has no toString of its own, so it appears here in Object's default
            // class-name-and-hash form rather than as its value.
            return "HourlyForecastInfo [DateTime=" + DateTime + ", EpochDateTime=" + EpochDateTime
                    + ", WeatherIcon=" + WeatherIcon + ", IconPhrase=" + IconPhrase
                    + ", IsDaylight=" + IsDaylight + ", Temperature=" + Temperature
                    + ", PrecipitationProbability=" + PrecipitationProbability + ", MobileLink="
                    + MobileLink + ", Link=" + Link + "]";
        }


    }

    /**
     * Starts null, so the getter returns null until the setter runs; the setter stores the given
     * list reference as is.
     */
    private List<HourlyForecastInfo> mHourlyForecastInfos = null;

    public List<HourlyForecastInfo> getmHourlyForecastInfos() {
        return mHourlyForecastInfos;
    }

    public void setmHourlyForecastInfos(List<HourlyForecastInfo> mHourlyForecastInfos) {
        this.mHourlyForecastInfos = mHourlyForecastInfos;
    }

    @Override
    public String toString() {
        return "HourlyForecastJsonBean [mHourlyForecastInfos=" + mHourlyForecastInfos + "]";
    }


}
