/*
 * Builds an HourTempAndWeather snapshot for one requested hour from a WeatherModel, drawing on the
 * live observation, the hourly forecast list, the alarm list and the multi-day forecast.
 * getHourTempAndWeather chooses the source by comparing the requested hour with the observation
 * time. It then fills wind, the latest alarm, today's high/low text and the comma-separated
 * calendar strings. Within every branch setForecastData runs before setCalendarData, because it
 * stores today's forecast index and the adjusted day/night temperatures that setCalendarData
 * reads. getSimpleHourTempAndWeather fills only temperature and weather type, and
 * getEmptyHourTempAndWeather fills only area, date and hour label.
 */
package cn.dradaria.weather.utils;

import android.content.Context;
import android.os.Trace;
import android.text.TextUtils;

import cn.dradaria.weather.app.WeatherApplication;
import cn.dradaria.weather.model.AlarmModel;
import cn.dradaria.weather.model.Forecast5dModel;
import cn.dradaria.weather.model.HourfcModel;
import cn.dradaria.weather.model.ModelHelper;
import cn.dradaria.weather.model.ObserveModel;
import cn.dradaria.weather.model.WeatherModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Holds only static members; each public entry point creates a new HourTempAndWeather and takes
 * the Context for hour labels from the WeatherApplication singleton. The day weather codes run 0
 * to 20 and each night code is its day code plus 21, with 8 and 29 not defined.
 */
public class WeatherUtils {
    /**
     * Log tag passed to every ZLog call in this class.
     */
    private final static String TAG = "WeatherUtils";

    /*
     * 白天天气现象编码
     */
    /*
     * 未知
     */
    private static final int WEATHER_DAY_DEFAULT = 0;

    /*
     * 晴
     */
    private static final int WEATHER_DAY_SUNNY = 1;

    /*
     * 多云
     */
    private static final int WEATHER_DAY_CLOUDY = 2;

    /*
     * 阴
     */
    private static final int WEATHER_DAY_OVERCAST = 3;

    /*
     * 雷阵雨
     */
    private static final int WEATHER_DAY_THUNDER_SHOWER = 4;

    /*
     * 雷阵雨伴有冰雹
     */
    private static final int WEATHER_DAY_THUNDER_SHOWER_HAIL = 5;

    /*
     * 雨夹雪
     */
    private static final int WEATHER_DAY_RAIN_SNOW = 6;

    /*
     * 冰雹
     */
    private static final int WEATHER_DAY_HAIL = 7;

    /*
     * 小雨
     */
    private static final int WEATHER_DAY_LIGHT_RAIN = 9;

    /*
     * 中雨
     */
    private static final int WEATHER_DAY_MODERATE_RAIN = 10;

    /*
     * 大雨
     */
    private static final int WEATHER_DAY_HEAVY_RAIN = 11;

    /*
     * 暴雨
     */
    private static final int WEATHER_DAY_STORM = 12;

    /*
     * 小雪
     */
    private static final int WEATHER_DAY_LIGHT_SNOW = 13;

    /*
     * 中雪
     */
    private static final int WEATHER_DAY_MODERATE_SNOW = 14;

    /*
     * 大雪
     */
    private static final int WEATHER_DAY_HEAVY_SNOW = 15;

    /*
     * 暴雪
     */
    private static final int WEATHER_DAY_BLIZZARD = 16;

    /*
     * 雾
     */
    private static final int WEATHER_DAY_FOG = 17;

    /*
     * 霾
     */
    private static final int WEATHER_DAY_HAZE = 18;

    /*
     * 扬沙
     */
    private static final int WEATHER_DAY_DUST = 19;

    /*
     * 浮尘
     */
    private static final int WEATHER_DAY_SAND_STORM = 20;

    /*
     * 夜晚天气现象编码
     */
    /*
     * 未知
     */
    private static final int WEATHER_NIGHT_DEFAULT = 21;

    /*
     * 晴
     */
    private static final int WEATHER_NIGHT_SUNNY = 22;

    /*
     * 多云
     */
    private static final int WEATHER_NIGHT_CLOUDY = 23;

    /*
     * 阴
     */
    private static final int WEATHER_NIGHT_OVERCAST = 24;

    /*
     * 夜间雷阵雨
     */
    private static final int WEATHER_NIGHT_THUNDER_SHOWER = 25;

    /*
     * 夜间雷阵雨伴有冰雹
     */
    private static final int WEATHER_NIGHT_THUNDER_SHOWER_HAIL = 26;

    /*
     * 夜间雨夹雪
     */
    private static final int WEATHER_NIGHT_RAIN_SNOW = 27;

    /*
     * 夜间冰雹
     */
    private static final int WEATHER_NIGHT_HAIL = 28;

    /*
     * 夜间小雨
     */
    private static final int WEATHER_NIGHT_LIGHT_RAIN = 30;

    /*
     * 夜间中雨
     */
    private static final int WEATHER_NIGHT_MODERATE_RAIN = 31;

    /*
     * 夜间大雨
     */
    private static final int WEATHER_NIGHT_HEAVY_RAIN = 32;

    /*
     * 夜间暴雨
     */
    private static final int WEATHER_NIGHT_STORM = 33;

    /*
     * 夜间小雪
     */
    private static final int WEATHER_NIGHT_LIGHT_SNOW = 34;

    /*
     * 夜间中雪
     */
    private static final int WEATHER_NIGHT_MODERATE_SNOW = 35;

    /*
     * 夜间大雪
     */
    private static final int WEATHER_NIGHT_HEAVY_SNOW = 36;

    /*
     * 夜间暴雪
     */
    private static final int WEATHER_NIGHT_BLIZZARD = 37;

    /*
     * 夜间雾
     */
    private static final int WEATHER_NIGHT_FOG = 38;

    /*
     * 夜间霾
     */
    private static final int WEATHER_NIGHT_HAZE = 39;

    /*
     * 夜间扬沙
     */
    private static final int WEATHER_NIGHT_DUST = 40;

    /*
     * 夜间浮尘
     */
    private static final int WEATHER_NIGHT_SAND_STORM = 41;

    /**
     * Mutable result holder with several groups of fields: the hour's temperature, type and date;
     * wind and alarm strings; today's forecast index and adjusted temperatures; and the
     * comma-separated calendar strings. sunRiseOrSetFlag defaults to -1, the same value as
     * TEMPERATURE.
     */
    public static class HourTempAndWeather {
        /**
         * 日出标识
         */
        public static final int SUN_RISE_FLAG = 0;

        /**
         * 日落标识
         */
        public static final int SUN_SET_FLAG = 1;

        /**
         * 当前温度标识
         */
        public static final int TEMPERATURE = -1;

        /**
         * Boxed so that null can mean no temperature was parsed; setForecastData checks for null
         * before comparing it with the forecast range.
         */
        private Integer mTemp;
        /**
         * Weather code parsed from the observation or the hourly forecast entry; it stays null
         * when parsing fails.
         */
        private Integer mType;
        /**
         * Usually the requested hour, but getHourTempAndWeather sets it to the first hourly
         * forecast's own time when that entry is used as the nearest match.
         */
        private Date mDate;
        /**
         * Set directly by the empty and simple builders; in getHourTempAndWeather it is set only
         * through setCalendarData.
         */
        private String mAreaID;
        /**
         * Stays null until setForecastData runs, and stays null if today's forecast has no daytime
         * temperature; setCalendarData then leaves today's day slot empty.
         */
        private Float mTodayDayTemp = null;
        /**
         * Forecast low for today, replaced by the current temperature when the current temperature
         * is lower.
         */
        private Float mTodayNightTemp = null;
        /**
         * Index of today's entry in the forecast list, written by setForecastData even when it is
         * out of range; -1 until then, and setCalendarData returns early for any value outside the
         * list.
         */
        private int mTodayFcIndex = -1;

        private int sunRiseOrSetFlag = -1;

        public int getSunRiseOrSetFlag() {
            return sunRiseOrSetFlag;
        }

        public void setSunRiseOrSetFlag(int sunRiseOrSetFlag) {
            this.sunRiseOrSetFlag = sunRiseOrSetFlag;
        }

        /**
         * Not assigned anywhere in this class.
         */
        private Date epochDateTime;

        /**
         * Hour label from TimeUtils.getHourStr, formatted with the model's GMT offset value.
         */
        private String dateTime;

        public Date getEpochDateTime() {
            return epochDateTime;
        }

        public void setEpochDateTime(Date epochDateTime) {
            this.epochDateTime = epochDateTime;
        }

        public String getDateTime() {
            return dateTime;
        }

        public void setDateTime(String dateTime) {
            this.dateTime = dateTime;
        }

        public String getAreaID() {
            return mAreaID;
        }

        public void setAreaID(String areaID) {
            this.mAreaID = areaID;
        }

        public int getmTodayFcIndex() {
            return mTodayFcIndex;
        }

        public void setmTodayFcIndex(int mTodayFcIndex) {
            this.mTodayFcIndex = mTodayFcIndex;
        }

        public Float getmTodayDayTemp() {
            return mTodayDayTemp;
        }

        public void setmTodayDayTemp(Float mTodayDayTemp) {
            this.mTodayDayTemp = mTodayDayTemp;
        }

        public Float getmTodayNightTemp() {
            return mTodayNightTemp;
        }

        public void setmTodayNightTemp(Float mTodayNightTemp) {
            this.mTodayNightTemp = mTodayNightTemp;
        }

        public HourTempAndWeather() {

        }

        public HourTempAndWeather(Integer mTemp, Integer mType, Date mDate) {
            this.mTemp = mTemp;
            this.mType = mType;
            this.mDate = mDate;
        }

        public Integer getmTemp() {
            return mTemp;
        }

        public void setmTemp(Integer mTemp) {
            this.mTemp = mTemp;
        }

        public Integer getmType() {
            return mType;
        }

        public void setmType(Integer mType) {
            this.mType = mType;
        }

        public Date getmDate() {
            return mDate;
        }

        public void setmDate(Date mDate) {
            this.mDate = mDate;
        }

        /**
         * Display text for today's range, such as "28° / 19°", or only the low such as "19°" when
         * the forecast has no daytime value.
         */
        private String mHightLowTemp;
        /**
         * Copied unchanged from the observation, even when temperature and type come from an
         * hourly forecast.
         */
        private String mWindForce;
        private String mWindDirectionType;

        /**
         * Alarm fields hold the class name, level name and publish time of the most recent alarm;
         * they stay null when there is none.
         */
        private String mAlarmType;
        private String mAlarmLevel;
        private String mAlarmTime;

        public String getmHightLowTemp() {
            return mHightLowTemp;
        }

        public void setmHightLowTemp(String tempHightLow) {
            this.mHightLowTemp = tempHightLow;
        }

        public String getmWindForce() {
            return mWindForce;
        }

        public void setmWindForce(String windForce) {
            this.mWindForce = windForce;
        }

        public String getmWindDirectionType() {
            return mWindDirectionType;
        }

        public void setmWindDirectionType(String mWindDirectionType) {
            this.mWindDirectionType = mWindDirectionType;
        }

        public String getmAlarmType() {
            return mAlarmType;
        }

        public void setmAlarmType(String alarmType) {
            this.mAlarmType = alarmType;
        }

        public String getmAlarmLevel() {
            return mAlarmLevel;
        }

        public void setmAlarmLevel(String alarmLevel) {
            this.mAlarmLevel = alarmLevel;
        }

        public String getmAlarmTime() {
            return mAlarmTime;
        }

        public void setmAlarmTime(String alarmTime) {
            this.mAlarmTime = alarmTime;
        }

        // Calendar part.
        private String mDayType;
        /**
         * Each calendar string lists one value per forecast day, from today's index to the end of
         * the list, separated by commas; with five entries and today at index 1 it holds four
         * values.
         */
        private String mNightType;
        private String mDayTemp;
        private String mNightTemp;

        public String getmDayType() {
            return mDayType;
        }

        public void setmDayType(String mDayType) {
            this.mDayType = mDayType;
        }

        public String getmNightType() {
            return mNightType;
        }

        public void setmNightType(String mNightType) {
            this.mNightType = mNightType;
        }

        public String getmDayTemp() {
            return mDayTemp;
        }

        public void setmDayTemp(String mDayTemp) {
            this.mDayTemp = mDayTemp;
        }

        public String getmNightTemp() {
            return mNightTemp;
        }

        public void setmNightTemp(String mNightTemp) {
            this.mNightTemp = mNightTemp;
        }
    }

    /**
     * Moves the observation's calendar date onto the date of the first hourly forecast entry while
     * keeping the observation's hour. If that entry's hour-of-day is earlier than the
     * observation's, the forecast is taken to have crossed midnight and the date is read two hours
     * earlier: an observation at 23:40 with a first entry at 00:00 on the 6th becomes 23:00 on the
     * 5th. Mutates and returns the Date passed in; when either argument is null it returns the
     * current time instead, without zeroing the minutes.
     */
    private static Date getObserveDate(Date observeHourDate, HourfcModel.HourfcInfoModel hourfcModel) {
        if (observeHourDate == null || hourfcModel == null) {
            observeHourDate = new Date();
            return observeHourDate;
        }
        Date hourDate = hourfcModel.getmHourfcPublishTime();
        if (hourDate.getHours() < observeHourDate.getHours()) {
            // Stepping back two hours from a time near midnight lands on the previous day, which
            // supplies the date of the observation.
            Date d = new Date(hourDate.getTime() - 2 * 60 * 60 * 1000);
            observeHourDate.setDate(d.getDate());
            observeHourDate.setMonth(d.getMonth());
            observeHourDate.setYear(d.getYear());
        } else {
            observeHourDate.setDate(hourDate.getDate());
            observeHourDate.setMonth(hourDate.getMonth());
            observeHourDate.setYear(hourDate.getYear());
        }
        // Zeroing minutes and seconds lets the hour-difference checks in getHourTempAndWeather
        // compare whole hours.
        observeHourDate.setMinutes(0);
        observeHourDate.setSeconds(0);
        return observeHourDate;
    }

    /**
     * Collects every alarm's publish time, asks ModelHelper.findRecentlyAlarmIndex for the most
     * recent one, and copies that alarm's level, class name and time into the result. A null
     * model, an empty list or an index of -1 leaves the alarm fields unchanged.
     */
    private static void setAlarmData(HourTempAndWeather result, WeatherModel model) {
        // Alarm part
        AlarmModel alarmModel = model.getmAlarm();
        if (alarmModel != null) {
            List<AlarmModel.AlarmInfoModel> alarms = alarmModel.getmAlarms();
            if (alarms != null && alarms.size() != 0) {
                String[] alarmTime = new String[alarms.size()];
                for (int i = 0; i < alarms.size(); i++) {
                    AlarmModel.AlarmInfoModel f = alarms.get(i);
                    alarmTime[i] = f.getmAlarmPublishTime();
                }
                // The index refers to the same order as the alarms list because alarmTime was
                // filled in list order.
                int maxAlarmTimeIndex = ModelHelper.findRecentlyAlarmIndex(alarmTime);

                if (maxAlarmTimeIndex != -1 && alarms.get(maxAlarmTimeIndex) != null) {

                    String level = alarmModel.getmAlarms().get(maxAlarmTimeIndex).getmAlarmLevelName();
                    String type = alarmModel.getmAlarms().get(maxAlarmTimeIndex).getmAlarmClassName();
                    String time = alarmModel.getmAlarms().get(maxAlarmTimeIndex).getmAlarmPublishTime();
                    result.setmAlarmLevel(level);
                    result.setmAlarmType(type);
                    result.setmAlarmTime(time);
                }
            }
        }

    }

    /**
     * Must run after setForecastData, which stores today's index and today's adjusted temperatures
     * in the result. Starting at today's index, it appends each day's weather and temperatures to
     * comma-separated strings. Today's temperatures come from the result rather than from the
     * forecast entry, so they reflect the current reading.
     */
    private static void setCalendarData(HourTempAndWeather result, WeatherModel model) {
        result.setAreaID(model.getmAreaID());
        // Calendar part
        if (model.getmForecast5d() != null) {
            List<Forecast5dModel.Forecast1dModel> forecast1ds = model.getmForecast5d().getmForecasts();
            StringBuilder dayType = new StringBuilder();
            StringBuilder nightType = new StringBuilder();
            StringBuilder dayTemp = new StringBuilder();
            StringBuilder nightTemp = new StringBuilder();

            if (forecast1ds != null && !forecast1ds.isEmpty()) {
                int day = result.getmTodayFcIndex(); // today
                int tomorrowIndex = day + 1;
                // Returns before the setters run, so the calendar strings stay null in this case
                // rather than empty.
                if (day < 0 || day >= forecast1ds.size()) {
                    return;
                }

                Forecast5dModel.Forecast1dModel todayForecast = forecast1ds.get(day);

                // A null night value leaves today's slot empty but keeps its position, so later
                // values stay aligned by comma.
                if (result.getmTodayNightTemp() != null) {
                    nightTemp.append(result.getmTodayNightTemp().intValue());
                }

                // During night hours, as reported by CalendarUtil.isPhoneTimeNight, today's
                // daytime slot is left empty; appending "" adds nothing and only keeps the pattern
                // of the other branch.
                if (result.getmTodayDayTemp() != null && !CalendarUtil.isPhoneTimeNight()) {
                    dayTemp.append(result.getmTodayDayTemp().intValue());
                } else {
                    dayTemp.append("");
                }

                // When today is the last entry the loop below does not run, so each string holds
                // only today's entry, for example "X".
                dayType.append(todayForecast.getmDaytimeWeather());
                nightType.append(todayForecast.getmNightWeather());
                // The separator after today is added only when more entries follow, so no string
                // ends with a comma.
                if (tomorrowIndex < forecast1ds.size()) {
                    dayType.append(",");
                    nightType.append(",");
                    dayTemp.append(",");
                    nightTemp.append(",");
                }
                for (int i = tomorrowIndex; i < forecast1ds.size(); i++) {
                    dayType.append(forecast1ds.get(i).getmDaytimeWeather());
                    nightType.append(forecast1ds.get(i).getmNightWeather());

                    // A missing daytime temperature leaves an empty value between two commas, such
                    // as "25,,24".
                    if (forecast1ds.get(i).getmDaytimeTemperature() != null) {
                        dayTemp.append(forecast1ds.get(i).getmDaytimeTemperature().intValue());
                    } else {
                        dayTemp.append("");
                    }

                    // Unboxed without a check, so each later entry must carry a night temperature.
                    nightTemp.append(forecast1ds.get(i).getmNightTemperature().intValue());

                    // No comma after the last entry; together with the check before the loop, each
                    // string has one value fewer separators than values.
                    if (i != (forecast1ds.size() - 1)) {
                        dayType.append(",");
                        nightType.append(",");
                        dayTemp.append(",");
                        nightTemp.append(",");
                    }
                }
            }

            // When the forecast list is null or empty these become empty strings, because the
            // builders were never filled.
            result.setmDayType(dayType.toString());
            result.setmNightType(nightType.toString());
            result.setmDayTemp(dayTemp.toString());
            result.setmNightTemp(nightTemp.toString());
        }
    }

    /**
     * Finds which forecast entry is today, then builds the high/low text by merging the hour's
     * temperature into that entry's range. Both the forecast publish time and the current time are
     * pinned to 08:00 in the location's time zone, so their difference in whole days is the index.
     * It stores the index before the range check so that setCalendarData can check it again.
     */
    private static void setForecastData(HourTempAndWeather result, WeatherModel weathermodel) {
        if (weathermodel.getmForecast5d() != null) {
            List<Forecast5dModel.Forecast1dModel> forecast = weathermodel.getmForecast5d().getmForecasts();
            if (forecast != null) {
                // The GMT offset string is used as a TimeZone ID; TimeZone.getTimeZone returns GMT
                // for an ID it does not recognise rather than throwing.
                String timezoneID = weathermodel.getGmtOffSet();
                // 1.将forecast的时间设置为internal的8:00
                Date forecastDate = weathermodel.getmForecast5d().getmPublishTime();
                Calendar forecastCalendar = Calendar.getInstance();
                forecastCalendar.setTime(forecastDate);
                ZLog.d(TAG, "forecastCalendar1" + forecastCalendar.get(Calendar.DATE) + " "
                        + forecastCalendar.get(Calendar.HOUR_OF_DAY) + ":" + forecastCalendar.get(Calendar.MINUTE));

                if (!TextUtils.isEmpty(timezoneID)) {

                    try {
                        // Changing the zone after setTime keeps the same instant, so the fields
                        // read next give the local date and time at the location.
                        forecastCalendar.setTimeZone(TimeZone.getTimeZone(timezoneID));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ZLog.d(TAG, "forecastCalendar2" + forecastCalendar.get(Calendar.DATE) + " "
                        + forecastCalendar.get(Calendar.HOUR_OF_DAY) + ":" + forecastCalendar.get(Calendar.MINUTE));

                // Pinning to 08:00 removes the time of day, so two publish times on the same local
                // date give the same value.
                forecastCalendar.set(Calendar.HOUR_OF_DAY, 8);
                forecastCalendar.set(Calendar.MINUTE, 0);
                forecastCalendar.set(Calendar.SECOND, 0);
                forecastCalendar.set(Calendar.MILLISECOND, 0);
                ZLog.d(TAG, "forecastCalendar3" + forecastCalendar.get(Calendar.DATE) + " "
                        + forecastCalendar.get(Calendar.HOUR_OF_DAY) + ":" + forecastCalendar.get(Calendar.MINUTE));
                forecastDate = forecastCalendar.getTime();

                // 2.把现在的时间设置时区，并设置为当天的8:00
                Calendar currentCalendar = CalendarUtil.getCalendarByTimeZone(timezoneID);
                ZLog.d(TAG, "currentCalendar" + currentCalendar.get(Calendar.DATE) + " "
                        + currentCalendar.get(Calendar.HOUR_OF_DAY) + ":" + currentCalendar.get(Calendar.MINUTE));

                // Both calendars go through the same TimeUtils.adaptToNatureDay step; the current
                // calendar is pinned to 08:00 only after this step, while the forecast calendar
                // was pinned before it.
                forecastCalendar = TimeUtils.adaptToNatureDay(forecastCalendar);
                currentCalendar = TimeUtils.adaptToNatureDay(currentCalendar);

                currentCalendar.set(Calendar.HOUR_OF_DAY, 8);
                currentCalendar.set(Calendar.MINUTE, 0);
                currentCalendar.set(Calendar.SECOND, 0);
                currentCalendar.set(Calendar.MILLISECOND, 0);

                // if (forecast > now,set now same forecast
                if (forecastCalendar.getTime().getTime() > currentCalendar.getTime().getTime()) {
                    ZLog.d(TAG, "forecast>now, unify the time");
                    currentCalendar.setTime(forecastCalendar.getTime());
                }

                // 3.获取与当前时间相匹配的预报数据
                int day = (int) ((currentCalendar.getTime().getTime() - forecastCalendar.getTime().getTime()) / 1000 / 60 / 60 / 24);
                result.setmTodayFcIndex(day);
                if (day < 0 || day >= forecast.size()) {
                    return;
                }

                Forecast5dModel.Forecast1dModel todayForecast = forecast.get(day);

                // The hour's temperature from the observation or the hourly forecast, set before
                // this method is called.
                Integer currentTemp = result.getmTemp(); // today的max要用current的max
                String temp;
                // daytime temperature may be null
                if (todayForecast.getmDaytimeTemperature() == null) {
                    // 实时温度低于最低温时，最低温设置为实时温度
                    if (currentTemp != null && currentTemp < todayForecast.getmNightTemperature()) {
                        result.setmTodayNightTemp((float) currentTemp);
                        temp = currentTemp + "\u00B0";
                    } else { // 否则使用预报的最低温
                        result.setmTodayNightTemp(todayForecast.getmNightTemperature());
                        temp = todayForecast.getmNightTemperature().intValue() + "\u00B0";
                    }
                } else {
                    // A current reading below the forecast low replaces the low: a forecast of
                    // 28/19 with current 17 gives "28° / 17°".
                    if (currentTemp != null && currentTemp < todayForecast.getmNightTemperature()) {
                        result.setmTodayNightTemp((float) currentTemp);
                        result.setmTodayDayTemp((float) todayForecast.getmDaytimeTemperature());
                        temp = todayForecast.getmDaytimeTemperature().intValue() + "\u00B0 / " + currentTemp + "\u00B0";
                    } else if (currentTemp != null && currentTemp > todayForecast.getmDaytimeTemperature()) {
                        result.setmTodayNightTemp(todayForecast.getmNightTemperature());
                        result.setmTodayDayTemp((float) currentTemp);
                        temp = currentTemp + "\u00B0 / " + todayForecast.getmNightTemperature().intValue() + "\u00B0";
                    } else {
                        result.setmTodayNightTemp(todayForecast.getmNightTemperature());
                        result.setmTodayDayTemp(todayForecast.getmDaytimeTemperature());
                        temp = todayForecast.getmDaytimeTemperature().intValue() + "\u00B0 / " + todayForecast.getmNightTemperature().intValue() + "\u00B0";
                    }

                }
                result.setmHightLowTemp(temp);
            }

        }
    }

    /**
     * Gives a result with only area ID, date and hour label set, for hours that need a placeholder
     * without weather values.
     */
    public static HourTempAndWeather getEmptyHourTempAndWeather(Date hourDate, WeatherModel model) {

        Context ctx = WeatherApplication.getInstance().getContext();
        Date observeDate = new Date();
        observeDate.setMinutes(0);
        observeDate.setSeconds(0);

        HourTempAndWeather result = new HourTempAndWeather();
        result.setAreaID(model.getmAreaID());
        result.setmDate(hourDate);
        result.setDateTime(TimeUtils.getHourStr(ctx, hourDate, model.getGmtOffSet()));

        return result;
    }

    /**
     * Chooses values for the requested hour in this order: the observation for the observation's
     * hour, earlier hours or the one to two hours after it; an hourly forecast entry in the same
     * hour; the first hourly entry if it falls up to one hour after the requested hour; otherwise
     * only the forecast and calendar data. Without any hourly forecast it returns only the date
     * and label, with no area ID.
     */
    public static HourTempAndWeather getHourTempAndWeather(Date hourDate, WeatherModel model) {
        Context ctx = WeatherApplication.getInstance().getContext();
        // Defaults to the current time truncated to the hour and is replaced by the observation
        // time when an observation exists.
        Date observeDate = new Date();
        observeDate.setMinutes(0);
        observeDate.setSeconds(0);
        if (model.getmObserve() != null)
            observeDate = model.getmObserve().getmTime();

        HourTempAndWeather result = new HourTempAndWeather();

        List<HourfcModel.HourfcInfoModel> hours = new ArrayList<HourfcModel.HourfcInfoModel>();
        // With no hourly forecast the observation is not used either; only date and label are set.
        if (model.getmHourfc() != null)
            hours = model.getmHourfc().getmHours();
        else {
            result.setmDate(hourDate);
            result.setDateTime(TimeUtils.getHourStr(ctx, hourDate, model.getGmtOffSet()));
            return result;
        }
        if (hours == null || hours.size() == 0) {
            result.setmDate(hourDate);
            result.setDateTime(TimeUtils.getHourStr(ctx, hourDate, model.getGmtOffSet()));
            return result;
        }

        ObserveModel observeModel = model.getmObserve();

        // Aligns the observation date with the first hourly entry so that the hour comparisons
        // below use a consistent date.
        observeDate = getObserveDate(observeDate, hours.get(0));
        boolean isNear = false;
        // Marks requested hours from one hour up to two hours after the observation; with an
        // observation at 10:00, 11:00 qualifies and 12:00 does not.
        if (hourDate.getTime() - observeDate.getTime() >= 1 * 60 * 60 * 1000 && hourDate.getTime() - observeDate.getTime() < 2 * 60 * 60 * 1000) {
            isNear = true;
        }

        // The outer trace section is closed by the outer finally; each nested section has its own
        // finally, so begin and end calls stay balanced on every return.
        Trace.beginSection("getHourTempAndWeather ");
        try {
            // Observation branch: the requested hour is the observation's hour, is near it, or is
            // earlier than it, and an observation exists.
            if ((TimeUtils.isSameHour(hourDate, observeDate) || isNear || hourDate.before(observeDate))
                    && observeModel != null) {
                result.setmDate(hourDate);
                result.setDateTime(TimeUtils.getHourStr(ctx, hourDate, model.getGmtOffSet()));
                // A parse failure leaves temperature and type null, but wind, alarm, forecast and
                // calendar data are still filled.
                try {
                    result.setmTemp(Integer.valueOf(observeModel.getmTemperature()));
                    result.setmType(Integer.valueOf(observeModel.getmWeather()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ZLog.e(TAG, "Convert setmTemp/setmType string to integer Fail. ", e);
                }
                Trace.beginSection("HOULY IRRE ");
                try {
                    result.setmWindDirectionType(observeModel.getmWindDirection());
                    result.setmWindForce(observeModel.getmWindPower());
                    setAlarmData(result, model);
                    setForecastData(result, model);
                    setCalendarData(result, model);
                } finally {
                    Trace.endSection();
                }

                return result;
            } else if (hourDate.after(observeDate) || TimeUtils.isSameHour(hourDate, observeDate)) {
                // 指定时间在观测时间之后或与观测时间在同一小时
                for (HourfcModel.HourfcInfoModel hourInfo : hours) {
                    Date date = hourInfo.getmHourfcPublishTime();
                    if (TimeUtils.isSameHour(date, hourDate)) {
                        result.setmDate(hourDate);
                        result.setDateTime(TimeUtils.getHourStr(ctx, hourDate, model.getGmtOffSet()));
                        try {
                            result.setmTemp(Integer.valueOf(hourInfo.getmHourfcTemp()));
                            result.setmType(Integer.valueOf(hourInfo.getmHourfcType()));
                        } catch (Exception e) {
                            ZLog.e(TAG, "Convert setmTemp/setmType string to integer Fail. ", e);
                            return result;
                        }
                        if (observeModel != null) {
                            result.setmWindDirectionType(observeModel.getmWindDirection());
                            result.setmWindForce(observeModel.getmWindPower());
                        }

                        Trace.beginSection("HOULY IRRE ");
                        try {

                            // Alarm part
                            setAlarmData(result, model);

                            // Forecast part
                            setForecastData(result, model);

                            // Calendar part
                            setCalendarData(result, model);
                        } finally {
                            Trace.endSection();
                        }

                        return result;
                    }

                }
                // No entry in the requested hour: the first entry is used if it lies after the
                // requested hour by at most one hour, so 10:00 requested with a first entry at
                // 11:00 takes the 11:00 values and date.
                HourfcModel.HourfcInfoModel hourInfo = hours.get(0);
                Date hourfcDate = hourInfo.getmHourfcPublishTime();
                boolean isNearHourfc = false;
                if (hourfcDate.getTime() - hourDate.getTime() <= 1 * 60 * 60 * 1000 && hourfcDate.getTime() - hourDate.getTime() > 0) {
                    isNearHourfc = true;
                }
                if (isNearHourfc) {
                    result.setmDate(hourfcDate);
                    result.setDateTime(TimeUtils.getHourStr(ctx, hourfcDate, model.getGmtOffSet()));
                    try {
                        result.setmTemp(Integer.valueOf(hourInfo.getmHourfcTemp()));
                        result.setmType(Integer.valueOf(hourInfo.getmHourfcType()));
                    } catch (Exception e) {
                        ZLog.e(TAG, "Convert setmTemp/setmType string to integer Fail. ", e);
                        return result;
                    }
                    if (observeModel != null) {
                        result.setmWindDirectionType(observeModel.getmWindDirection());
                        result.setmWindForce(observeModel.getmWindPower());
                    }
                    Trace.beginSection("HOULY IRRE ");
                    try {

                        // Alarm part
                        setAlarmData(result, model);

                        // Forecast part
                        setForecastData(result, model);

                        // Calendar part
                        setCalendarData(result, model);
                    } finally {
                        Trace.endSection();
                    }

                    return result;
                }
                // No usable entry: only forecast range and calendar strings are added, with no
                // temperature, type, wind or alarm.
                Trace.beginSection("HOULY IRRE ");
                try {

                    // no matching hourly forecast
                    result.setmDate(hourDate);
                    result.setDateTime(TimeUtils.getHourStr(ctx, hourDate, model.getGmtOffSet()));

                    // Forecast part
                    setForecastData(result, model);

                    // Calendar part
                    setCalendarData(result, model);
                } finally {
                    Trace.endSection();
                }

                return result;
            }
            // history data
            result.setmDate(hourDate);
            result.setDateTime(TimeUtils.getHourStr(ctx, hourDate, model.getGmtOffSet()));
            return result;

        } finally {
            Trace.endSection();
        }

    }

    /**
     * Fills wind from the observation when present, then alarm, forecast and calendar data in that
     * order, the same sequence the hourly branches use.
     */
    private static void setDataForCurrentHour(HourTempAndWeather result, WeatherModel model) {
        ObserveModel observeModel = model.getmObserve();
        if (observeModel != null) {
            result.setmWindDirectionType(observeModel.getmWindDirection());
            result.setmWindForce(observeModel.getmWindPower());
        }

        // Alarm part
        setAlarmData(result, model);

        // Forecast part
        setForecastData(result, model);

        // Calendar part
        setCalendarData(result, model);

    }

    /**
     * Fills only temperature and type, with no wind, alarm or forecast range. The observation time
     * is used as given, without alignment to the hourly list. The observation serves the same hour
     * and the one to two hours after it; otherwise the hourly list is indexed by hour difference.
     */
    public static HourTempAndWeather getSimpleHourTempAndWeather(Date hourDate, WeatherModel model) {
        Context ctx = WeatherApplication.getInstance().getContext();
        Date observeDate = new Date();
        observeDate.setMinutes(0);
        observeDate.setSeconds(0);

        HourTempAndWeather result = new HourTempAndWeather();
        result.setAreaID(model.getmAreaID());
        result.setmDate(hourDate);
        result.setDateTime(TimeUtils.getHourStr(ctx, hourDate, model.getGmtOffSet()));
        if (model.getmObserve() != null) {
            ObserveModel observeModel = model.getmObserve();
            // Unlike getHourTempAndWeather, hours earlier than the observation do not use the
            // observation here and fall through to the hourly list.
            observeDate = observeModel.getmTime();
            boolean isNear = false;
            if (hourDate.getTime() - observeDate.getTime() >= 1 * 60 * 60 * 1000 && hourDate.getTime() - observeDate.getTime() < 2 * 60 * 60 * 1000) {
                isNear = true;
            }
            if (TimeUtils.isSameHour(hourDate, observeDate) || isNear) {

                try {
                    result.setmTemp(Integer.valueOf(observeModel.getmTemperature()));
                    result.setmType(Integer.valueOf(observeModel.getmWeather()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ZLog.e(TAG, "Convert setmTemp/setmType string to integer Fail. ", e);
                }
                return result;
            }
        }
        List<HourfcModel.HourfcInfoModel> hours = new ArrayList<HourfcModel.HourfcInfoModel>();
        if (model.getmHourfc() != null) {
            hours = model.getmHourfc().getmHours();

            if (hours != null && hours.size() != 0) {
                HourfcModel.HourfcInfoModel firstHourInfo = hours.get(0);

                if (firstHourInfo != null) {
                    Date date = firstHourInfo.getmHourfcPublishTime();
                    // A positive difference is used directly as a list index, so the list is read
                    // as consecutive hourly entries starting at the first; a difference of 3 reads
                    // hours.get(3).
                    int diff = TimeUtils.getHourDiff(hourDate, date);
                    HourfcModel.HourfcInfoModel hourInfo = null;
                    // A difference of zero or less uses the first entry, and one at or beyond the
                    // list size leaves temperature and type unset.
                    if (diff <= 0) {
                        hourInfo = firstHourInfo;
                    } else if (diff < hours.size()) {
                        hourInfo = hours.get(diff);
                    }

                    if (hourInfo != null) {
                        try {
                            result.setmTemp(Integer.valueOf(hourInfo.getmHourfcTemp()));
                            result.setmType(Integer.valueOf(hourInfo.getmHourfcType()));
                        } catch (Exception e) {
                            ZLog.e(TAG, "Convert setmTemp/setmType string to integer Fail. ", e);
                        }
                    }
                }
            }
        }
        // Area, date and label are always set before any return; temperature and type are present
        // only when a source matched and parsed.
        return result;
    }

    public static void getUnifiedDayTemp(Float dayTemp, String currentTemp) {
    }
}
