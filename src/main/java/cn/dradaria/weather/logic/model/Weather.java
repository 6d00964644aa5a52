/*
 * Flattens parsed weather feed objects into one serializable record made only of strings and two
 * ints. setWeatherInfo, which the six-argument constructor also runs, copies location names from
 * the forecast's city info and current values from the observation and air data. It packs the five
 * forecast days, the first twelve hourly entries and every alarm into comma-joined strings. The
 * other constructors set only a name, id, order, auto-location flag or a few display values and
 * leave the rest at their defaults. isEmpty then tells whether a record carries a usable current
 * temperature.
 */
package cn.dradaria.weather.logic.model;

import cn.dradaria.weather.R;
import cn.dradaria.weather.logic.app.App;
import cn.dradaria.weather.logic.utils.CalenderUtil;

import java.io.Serializable;

public class Weather implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Empty by default. setWeatherInfo copies it from the city info's getC1, and the constructors
     * that take an id set it directly.
     */
    private String areaId = "";

    /** 市名 （中英文） */
    private String nameCN = "";

    /**
     * setWeatherInfo fills each English name from an even-numbered city info accessor and its
     * Chinese partner from the next odd one: C2/C3 for the city, C4/C5 for the district, C6/C7 for
     * the province and C8/C9 for the nation.
     */
    private String nameEN = "";

    /** 区名 （中英文） */
    private String districtCN = "";

    /**
     * Stays empty unless setWeatherInfo or the setter fills it; no constructor takes it.
     */
    private String districtEN = "";

    /** 省名 （中英文） */
    private String provinceCN = "";

    private String provinceEN = "";

    /** 国名 （中英文） */
    private String nationCN = "";

    private String nationEN = "";

    /** 天气数据更新时间 */
    private String weatherUpdateTime = "";

    /** 天气数据发布时间 */
    private String releaseTime = "";

    /** 城市的排列顺序 */
    private int order = 0;

    /** 是否自动定位 */
    private int autoLocation = 0;

    /** 实时温度 */
    private String currentTemperature = "--";

    /** 空气质量 */
    private String currentAirQuality = "";

    /** 实时天气类型 */
    private String currentWeatherType = "";

    /** 白天天气类型 */
    private String dayWeatherType = "";

    /** 晚上天气类型 */
    private String nightWeatherType = "";

    /** 白天温度 */
    private String dayTemperature = "";

    /** 晚上温度 */
    private String nightTemperature = "";

    /** 白天风/风向 */
    private String dayWindDirectionType = "";

    /** 晚上风/风向 */
    private String nightWindDirectionType = "";

    /** 白天风/风力 */
    private String dayWindForce = "";

    /** 晚上风/风力 */
    private String nightWindForce = "";

    /** 日出时间 */
    private String sunriseTime = "";

    /** 日落时间 */
    private String sunsetTime = "";

    /** 逐小时预报的天气类型 */
    private String hourfcType = "";

    /** 逐小时预报的温度 */
    private String hourfcTemperature = "";

    /** 逐小时预报的时间点 */
    private String hourfcTime = "";

    /** 预警类型 */
    private String alarmType = "";

    /** 预警级别 */
    private String alarmLevel = "";

    /** 预警发生时间 */
    private String alarmTime = "";

    /**
     * Leaves every field at its declared default, so currentTemperature is "--" and isEmpty
     * returns true until data arrives.
     */
    public Weather() {

    }

    /**
     * Builds a full record by delegating to setWeatherInfo; if an argument lacks a part that is
     * read, the swallowed exception leaves later fields at their defaults.
     */
    public Weather(Observe observe, Forecast5d forecast5d, Air air, Index index, Hourfc hourfc, Alarm alarm) {
        setWeatherInfo(observe, forecast5d, air, index, hourfc, alarm);
    }

    /**
     * Sets only id, Chinese name, list order and auto-location flag; currentTemperature stays
     * "--", so isEmpty reports true.
     */
    public Weather(String areaId, String nameCN, int order, int autoLocation) {
        this.areaId = areaId;
        this.nameCN = nameCN;
        this.order = order;
        this.autoLocation = autoLocation;
    }

    /**
     * Same as the four-argument form but without an area id, which stays empty.
     */
    public Weather(String nameCN, int order, int autoLocation) {
        this.nameCN = nameCN;
        this.order = order;
        this.autoLocation = autoLocation;
    }

    /**
     * Stores dayTemperature as the single string passed, not as the five-value comma list that
     * setWeatherInfo builds.
     */
    public Weather(String nameCN, int order, int autoLocation, String currentWeatherType, String dayTemperature) {
        this.nameCN = nameCN;
        this.order = order;
        this.autoLocation = autoLocation;
        this.currentWeatherType = currentWeatherType;
        this.dayTemperature = dayTemperature;
    }

    /**
     * Sets name, id, both temperature strings, current weather type and auto-location flag; order
     * stays 0 and currentTemperature stays "--".
     */
    public Weather(String name, String id, String dayTemperature, String nightTemperature,
            String currentWeatherType, int autolocation) {
        this.nameCN = name;
        this.areaId = id;
        this.dayTemperature = dayTemperature;
        this.nightTemperature = nightTemperature;
        this.currentWeatherType = currentWeatherType;
        this.autoLocation = autolocation;
    }

    /**
     * Needs non-null observe, forecast5d, air, hourfc and alarm whose lists are populated.
     * Assignments run in field order inside one try, so the first exception stops the rest: fields
     * assigned before it keep their new values, and later ones keep what they held.
     */
    public void setWeatherInfo(Observe observe, Forecast5d forecast5d, Air air, Index index, Hourfc hourfc,
            Alarm alarm) {
        try {
            this.areaId = forecast5d.getC().getC1();
            this.nameCN = forecast5d.getC().getC3();
            this.nameEN = forecast5d.getC().getC2();
            this.districtCN = forecast5d.getC().getC5();
            this.districtEN = forecast5d.getC().getC4();
            this.provinceCN = forecast5d.getC().getC7();
            this.provinceEN = forecast5d.getC().getC6();
            this.nationCN = forecast5d.getC().getC9();
            this.nationEN = forecast5d.getC().getC8();
            // Takes a time string from CalenderUtil at the moment of this call, independent of the
            // feed; releaseTime instead passes the observation's getL7 value through CalenderUtil.
            this.weatherUpdateTime = CalenderUtil.getDateStringForSecond();
            this.releaseTime = CalenderUtil.getPublishDateString(observe.getObserveInfo().getL7());
            this.currentTemperature = observe.getObserveInfo().getL1();
            this.currentAirQuality = air.getP().getP2();

            // Today's day weather type, falling back to the night one when empty
            String dayType = forecast5d.getF().getF1().get(0).getFa();
            String nightType = forecast5d.getF().getF1().get(0).getFb();
            // If getFa returned null, calling isEmpty on dayType throws and ends the fill here,
            // before any multi-day field is set.
            this.currentWeatherType = dayType.isEmpty() ? nightType : dayType;
            // Joins entries 0 to 4 with commas and no trailing comma, so day types a, b, c, d, e
            // become "a,b,c,d,e". A list with fewer than five entries throws
            // IndexOutOfBoundsException, leaving this field and all later ones unchanged.
            this.dayWeatherType = forecast5d.getF().getF1().get(0).getFa() + ","
                    + forecast5d.getF().getF1().get(1).getFa() + ","
                    + forecast5d.getF().getF1().get(2).getFa() + ","
                    + forecast5d.getF().getF1().get(3).getFa() + ","
                    + forecast5d.getF().getF1().get(4).getFa();
            // Same five-entry join through getFb; value k in the string belongs to forecast entry
            // k, matching dayWeatherType position by position.
            this.nightWeatherType = forecast5d.getF().getF1().get(0).getFb() + ","
                    + forecast5d.getF().getF1().get(1).getFb() + ","
                    + forecast5d.getF().getF1().get(2).getFb() + ","
                    + forecast5d.getF().getF1().get(3).getFb() + ","
                    + forecast5d.getF().getF1().get(4).getFb();

            // Temperatures stay text; a reader splitting "1,2,3,4,5" on commas gets one value per
            // forecast day, in list order.
            this.dayTemperature = forecast5d.getF().getF1().get(0).getFc() + ","
                    + forecast5d.getF().getF1().get(1).getFc() + ","
                    + forecast5d.getF().getF1().get(2).getFc() + ","
                    + forecast5d.getF().getF1().get(3).getFc() + ","
                    + forecast5d.getF().getF1().get(4).getFc();
            // Night counterpart of dayTemperature, built through getFd with the same five
            // positions.
            this.nightTemperature = forecast5d.getF().getF1().get(0).getFd() + ","
                    + forecast5d.getF().getF1().get(1).getFd() + ","
                    + forecast5d.getF().getF1().get(2).getFd() + ","
                    + forecast5d.getF().getF1().get(3).getFd() + ","
                    + forecast5d.getF().getF1().get(4).getFd();

            // Wind direction joins come through getFe for day and getFf for night.
            this.dayWindDirectionType = forecast5d.getF().getF1().get(0).getFe() + ","
                    + forecast5d.getF().getF1().get(1).getFe() + ","
                    + forecast5d.getF().getF1().get(2).getFe() + ","
                    + forecast5d.getF().getF1().get(3).getFe() + ","
                    + forecast5d.getF().getF1().get(4).getFe();
            this.nightWindDirectionType = forecast5d.getF().getF1().get(0).getFf() + ","
                    + forecast5d.getF().getF1().get(1).getFf() + ","
                    + forecast5d.getF().getF1().get(2).getFf() + ","
                    + forecast5d.getF().getF1().get(3).getFf() + ","
                    + forecast5d.getF().getF1().get(4).getFf();

            // Last pair of five-entry joins, through getFg and getFh; from here on the loops
            // append with += instead of assigning.
            this.dayWindForce = forecast5d.getF().getF1().get(0).getFg() + ","
                    + forecast5d.getF().getF1().get(1).getFg() + ","
                    + forecast5d.getF().getF1().get(2).getFg() + ","
                    + forecast5d.getF().getF1().get(3).getFg() + ","
                    + forecast5d.getF().getF1().get(4).getFg();
            this.nightWindForce = forecast5d.getF().getF1().get(0).getFh() + ","
                    + forecast5d.getF().getF1().get(1).getFh() + ","
                    + forecast5d.getF().getF1().get(2).getFh() + ","
                    + forecast5d.getF().getF1().get(3).getFh() + ","
                    + forecast5d.getF().getF1().get(4).getFh();

            // Each entry holds "sunrise|sunset"
            for (ForecastInfo forecastInfo : forecast5d.getF().getF1()) {
                // Unlike the joins above, this loop covers every forecast entry, not just the
                // first five.
                String timeString = forecastInfo.getFi();
                // The pipe is escaped because split takes a regex. An entry "x|y" yields [x, y];
                // an entry without a pipe has no time[1], and the ArrayIndexOutOfBoundsException
                // ends the fill.
                String[] time = timeString.split("\\|");
                // Appends with a trailing comma onto the current value. Starting from empty,
                // entries "x|y" and "p|q" give sunriseTime "x,p," and sunsetTime "y,q,"; on an
                // object that already holds values, the new ones follow the old.
                this.sunriseTime += time[0] + ",";
                this.sunsetTime += time[1] + ",";
            }

            // Reads exactly the first twelve hourly entries. A shorter list throws on get after
            // some entries were already appended, and a longer list is cut off at twelve.
            for (int i = 0; i < 12; i++) {
                HourfcInfo hourfcInfo = hourfc.getJh().get(i);
                // Three parallel strings, each value ending in a comma; position k in each belongs
                // to hourly entry k.
                this.hourfcType += hourfcInfo.getJa() + ",";
                this.hourfcTemperature += hourfcInfo.getJb() + ",";
                this.hourfcTime += hourfcInfo.getJf() + ",";
            }

            // Walks every alarm. An empty list leaves the three alarm strings empty, and a null
            // list throws NullPointerException, which the catch below absorbs.
            for (AlarmInfo alarmInfo : alarm.getW()) {
                // Type, level and time stay aligned by position across the three strings, each
                // value ending in a comma.
                this.alarmType += alarmInfo.getW5() + ",";
                this.alarmLevel += alarmInfo.getW7() + ",";
                this.alarmTime += alarmInfo.getW8() + ",";
            }

        } catch (Exception e) {

        }
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getNameCN() {
        return nameCN;
    }

    public void setNameCN(String nameCN) {
        this.nameCN = nameCN;
    }

    public String getNameEN() {
        return nameEN;
    }

    public void setNameEN(String nameEN) {
        this.nameEN = nameEN;
    }

    public String getDistrictCN() {
        return districtCN;
    }

    public void setDistrictCN(String districtCN) {
        this.districtCN = districtCN;
    }

    public String getDistrictEN() {
        return districtEN;
    }

    public void setDistrictEN(String districtEN) {
        this.districtEN = districtEN;
    }

    public String getProvinceCN() {
        return provinceCN;
    }

    public void setProvinceCN(String provinceCN) {
        this.provinceCN = provinceCN;
    }

    public String getProvinceEN() {
        return provinceEN;
    }

    public void setProvinceEN(String provinceEN) {
        this.provinceEN = provinceEN;
    }

    public String getNationCN() {
        return nationCN;
    }

    public void setNationCN(String nationCN) {
        this.nationCN = nationCN;
    }

    public String getNationEN() {
        return nationEN;
    }

    public void setNationEN(String nationEN) {
        this.nationEN = nationEN;
    }

    public String getWeatherUpdateTime() {
        return weatherUpdateTime;
    }

    public void setWeatherUpdateTime(String weatherUpdateTime) {
        this.weatherUpdateTime = weatherUpdateTime;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    /**
     * Defaults to 0; only the constructors that take order and the setter change it, because
     * setWeatherInfo never touches it.
     */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Defaults to 0 and, like order, is left alone by setWeatherInfo.
     */
    public int getAutoLocation() {
        return autoLocation;
    }

    public void setAutoLocation(int autoLocation) {
        this.autoLocation = autoLocation;
    }

    /**
     * Holds "--" until set; isEmpty reads this value to decide whether the record has data.
     */
    public String getCurrentTemperature() {
        return currentTemperature;
    }

    public void setCurrentTemperature(String currentTemperature) {
        this.currentTemperature = currentTemperature;
    }

    public String getCurrentAirQuality() {
        return currentAirQuality;
    }

    public void setCurrentAirQuality(String currentAirQuality) {
        this.currentAirQuality = currentAirQuality;
    }

    public String getCurrentWeatherType() {
        return currentWeatherType;
    }

    public void setCurrentWeatherType(String currentWeatherType) {
        this.currentWeatherType = currentWeatherType;
    }

    public String getDayWeatherType() {
        return dayWeatherType;
    }

    public void setDayWeatherType(String dayWeatherType) {
        this.dayWeatherType = dayWeatherType;
    }

    public String getNightWeatherType() {
        return nightWeatherType;
    }

    public void setNightWeatherType(String nightWeatherType) {
        this.nightWeatherType = nightWeatherType;
    }

    /**
     * After setWeatherInfo this holds five comma-separated values with no trailing comma; after
     * the five- or six-argument string constructors, it holds whatever single string was passed.
     */
    public String getDayTemperature() {
        return dayTemperature;
    }

    public void setDayTemperature(String dayTemperature) {
        this.dayTemperature = dayTemperature;
    }

    public String getNightTemperature() {
        return nightTemperature;
    }

    public void setNightTemperature(String nightTemperature) {
        this.nightTemperature = nightTemperature;
    }

    public String getDayWindDirectionType() {
        return dayWindDirectionType;
    }

    public void setDayWindDirectionType(String dayWindDirectionType) {
        this.dayWindDirectionType = dayWindDirectionType;
    }

    public String getNightWindDirectionType() {
        return nightWindDirectionType;
    }

    public void setNightWindDirectionType(String nightWindDirectionType) {
        this.nightWindDirectionType = nightWindDirectionType;
    }

    public String getDayWindForce() {
        return dayWindForce;
    }

    public void setDayWindForce(String dayWindForce) {
        this.dayWindForce = dayWindForce;
    }

    public String getNightWindForce() {
        return nightWindForce;
    }

    public void setNightWindForce(String nightWindForce) {
        this.nightWindForce = nightWindForce;
    }

    /**
     * Ends with a trailing comma, so String.split(",") on "x,p," drops the trailing empty part and
     * yields two items.
     */
    public String getSunriseTime() {
        return sunriseTime;
    }

    public void setSunriseTime(String sunriseTime) {
        this.sunriseTime = sunriseTime;
    }

    public String getSunsetTime() {
        return sunsetTime;
    }

    public void setSunsetTime(String sunsetTime) {
        this.sunsetTime = sunsetTime;
    }

    public String getHourfcType() {
        return hourfcType;
    }

    public void setHourfcType(String hourfcType) {
        this.hourfcType = hourfcType;
    }

    public String getHourfcTemperature() {
        return hourfcTemperature;
    }

    public void setHourfcTemperature(String hourfcTemperature) {
        this.hourfcTemperature = hourfcTemperature;
    }

    /**
     * After a complete setWeatherInfo this holds twelve comma-terminated values, aligned by
     * position with getHourfcType and getHourfcTemperature.
     */
    public String getHourfcTime() {
        return hourfcTime;
    }

    public void setHourfcTime(String hourfcTime) {
        this.hourfcTime = hourfcTime;
    }

    /**
     * Empty when the alarm list was empty; otherwise it holds one comma-terminated value per
     * alarm.
     */
    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public String getAlarmLevel() {
        return alarmLevel;
    }

    public void setAlarmLevel(String alarmLevel) {
        this.alarmLevel = alarmLevel;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    /**
     * Returns true for the default "--", for an empty string, or for text equal to the
     * ui_error_checkout_net string resource, so a temperature slot holding that message counts as
     * no data. The resource lookup through App.getContext() runs only when the first two checks
     * fail. A null currentTemperature throws NullPointerException on the first check.
     */
    public boolean isEmpty() {
        if (this.currentTemperature.equals("--") || this.currentTemperature.isEmpty()) {
            return true;
        }
        if (this.currentTemperature.equals(App.getContext().getResources()
                .getString(R.string.ui_error_checkout_net))) {
            return true;
        }
        return false;
    }

    /**
     * Lists every field, with the comma-joined strings shown exactly as stored, trailing commas
     * included.
     */
    @Override
    public String toString() {
        return "Weather [areaId=" + areaId + ", nameCN=" + nameCN + ", nameEN=" + nameEN + ", districtCN=" + districtCN
                + ", districtEN=" + districtEN + ", provinceCN=" + provinceCN + ", provinceEN=" + provinceEN
                + ", nationCN=" + nationCN + ", nationEN=" + nationEN + ", weatherUpdateTime=" + weatherUpdateTime
                + ", releaseTime=" + releaseTime + ", order=" + order + ", autoLocation=" + autoLocation
                + ", currentTemperature=" + currentTemperature + ", currentAirQuality=" + currentAirQuality
                + ", currentWeatherType=" + currentWeatherType + ", dayWeatherType=" + dayWeatherType
                + ", nightWeatherType=" + nightWeatherType + ", dayTemperature=" + dayTemperature
                + ", nightTemperature=" + nightTemperature + ", dayWindDirectionType=" + dayWindDirectionType
                + ", nightWindDirectionType=" + nightWindDirectionType + ", dayWindForce=" + dayWindForce
                + ", nightWindForce=" + nightWindForce + ", sunriseTime=" + sunriseTime + ", sunsetTime="
                + sunsetTime + ", hourfcType=" + hourfcType + ", hourfcTemperature=" + hourfcTemperature
                + ", hourfcTime=" + hourfcTime + ", alarmType=" + alarmType + ", alarmLevel=" + alarmLevel
                + ", alarmTime=" + alarmTime + "]";
    }
}
