/*
 * Formats the current time as compact digit strings, parses such strings back, and decides day or
 * night and whether a time falls in the current hour. The shared formats are yyyyMMddHHmm for
 * minute precision and yyyyMMddHHmmss for seconds; isRealDay, isRealTime and getTimeIndex use the
 * first, and getUpdateDifference the second. Night is hour 18 up to, but not including, hour 6 in
 * every variant. Each method builds its own SimpleDateFormat, so no formatter instance is shared
 * between calls.
 */
package cn.dradaria.weather.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import cn.dradaria.weather.R;
import cn.dradaria.weather.app.WeatherApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class CalendarUtil {
    private static final String TIME_FORMAT_12 = "12";
    private static final String TIME_FORMAT_24 = "24";

    /**
     * 获取当前时间的字符串，时间精确到分
     *
     * @return cur_time
     */
    public static String getDateString() {
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        String dateString = sdf.format(date);
        return dateString;
    }

    /**
     * 获取当前时间的字符串，时间精确到秒
     *
     * @return cur_time
     */
    public static String getDateStringForSecond() {
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateString = sdf.format(date);
        return dateString;
    }

    /**
     * An empty or null name keeps the device's default zone; Java's TimeZone.getTimeZone returns
     * GMT for an ID it does not recognise rather than throwing.
     */
    public static Calendar getCalendarByTimeZone(String timezoneName) {
        Calendar cal = Calendar.getInstance();
        if (!TextUtils.isEmpty(timezoneName)) {
            try {
                TimeZone tz = TimeZone.getTimeZone(timezoneName);
                cal.setTimeZone(tz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cal;
    }

    /**
     * 本地时间在6：00--18：00之间，为白昼，当前地区时间在6:00 （包括）之前【18:00（包括）之后】，为夜晚
     * 
     * @return
     */
    public static boolean isPhoneTimeNight() {
        Calendar cal = Calendar.getInstance();
        // Hour 18 counts as night and hour 6 as day, e.g. 05:59 and 18:00 give true, while 06:00
        // and 17:59 give false.
        return cal.get(Calendar.HOUR_OF_DAY) >= 18 || cal.get(Calendar.HOUR_OF_DAY) < 6;
    }

    /**
     * 当地时间在6：00--18：00之间，为白昼，当前地区时间在6:00 （包括）之前【18:00（包括）之后】，为夜晚
     * 
     * @param timezoneName
     * @return
     */
    public static boolean isTimeNightByTimezone(String timezoneName) {
        Calendar cal = getCalendarByTimeZone(timezoneName);
        return cal.get(Calendar.HOUR_OF_DAY) >= 18 || cal.get(Calendar.HOUR_OF_DAY) < 6;
    }

    /**
     * 当地时间在6：00--18：00之间，为白昼，当前地区时间在6:00 （包括）之前【18:00（包括）之后】，为夜晚
     * 
     * @param date
     * @param timezoneName
     * @return
     */
    public static boolean isTimeNightByTimezone(Date date, String timezoneName) {
        boolean result = false;
        if (null != date) {
            // The zone is set first and then the instant, so HOUR_OF_DAY is read as local time in
            // the named zone; a null date returns false.
            Calendar cal = getCalendarByTimeZone(timezoneName);
            cal.setTime(date);
            result = cal.get(Calendar.HOUR_OF_DAY) >= 18 || cal.get(Calendar.HOUR_OF_DAY) < 6;
        }
        return result;
    }

    public static boolean isPhoneTimeNight(String time) {
        // Reads characters 8 and 9 as the hour, which matches the yyyyMMddHHmm layout; an hour of
        // 19 there gives true and 07 gives false. A string shorter than 10 characters throws.
        return ParseUtil.parseInt(time.subSequence(8, 10).toString()) >= 18
                || ParseUtil.parseInt(time.subSequence(8, 10).toString()) < 6;
    }

    /**
     * get the publishDate format with year,month and day
     *
     * @param timeStirng
     * @return cur_time
     */
    public static String getPublishDateString(String timeStirng) {
        Calendar cal = Calendar.getInstance();
        // Expects "H:mm" or "HH:mm"; today's date is kept and only hour and minute are replaced,
        // so "7:05" yields today's yyyyMMdd followed by 0705.
        String[] time = timeStirng.split(":");
        cal.set(Calendar.HOUR_OF_DAY, ParseUtil.parseInt(time[0]));
        cal.set(Calendar.MINUTE, ParseUtil.parseInt(time[1]));
        Date date = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        String dateString = sdf.format(date);
        return dateString;
    }

    /**
     * get the day of the week
     *
     * @param todayOfWeek
     * @return
     */
    public static String getDayOfWeek(int todayOfWeek) {

        String dayName = null;
        Context context = WeatherApplication.getInstance().getContext();
        // Accepts Calendar.DAY_OF_WEEK numbering, where 1 is Sunday and 7 is Saturday, so 7 % 7 ==
        // 0 maps to Saturday; a negative remainder, e.g. from -1, matches no case and returns
        // null.
        switch (todayOfWeek % 7) {
            case 0:
                dayName = context.getResources().getString(R.string.Saturday);
                break;
            case 1:
                dayName = context.getResources().getString(R.string.Sunday);
                break;
            case 2:
                dayName = context.getResources().getString(R.string.Monday);
                break;
            case 3:
                dayName = context.getResources().getString(R.string.Tuesday);
                break;
            case 4:
                dayName = context.getResources().getString(R.string.Wednesday);
                break;
            case 5:
                dayName = context.getResources().getString(R.string.Thursday);
                break;
            case 6:
                dayName = context.getResources().getString(R.string.Friday);
                break;
        }
        return dayName;

    }

    /**
     * 根据输入的时刻，输出系统配置对应的12/24制时间
     *
     * @param hourOfDay
     * @return String
     */
    public static String getTimeFormatString(int hourOfDay) {
        Context context = WeatherApplication.getInstance().getContext();
        // Follows the device's 12/24-hour setting; the pattern text itself comes from string
        // resources.
        boolean is24Hour = DateFormat.is24HourFormat(context);
        SimpleDateFormat format = null;
        if (is24Hour) {
            format =
                    new SimpleDateFormat(
                            context.getString(R.string.time_format_string_24));
        } else {
            format =
                    new SimpleDateFormat(
                            context.getString(R.string.time_format_string_12));
        }

        Calendar cal = Calendar.getInstance();
        // Only the hour is replaced; minutes and seconds keep the current clock values, so they
        // appear only if the resource pattern prints them.
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        return format.format(cal.getTime());
    }

    /**
     * 计算系统时间与给定时间进行比较获得的数据差(单位：毫秒).
     *
     * @param updateTime
     *            指定日期
     * @return long 时间差
     */
    public static long getUpdateDifference(String updateTime) {
        // An empty string returns -1; otherwise the result is now minus the parsed yyyyMMddHHmmss
        // time in milliseconds, e.g. an update 90 seconds ago gives 90000, and a future time gives
        // a negative value.
        if (updateTime.isEmpty()) {
            return -1;
        }
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        Date updateDate = null;
        try {
            updateDate = df.parse(updateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cal.getTime().getTime() - updateDate.getTime();
    }


    /**
     * 判断给定时间的前一小时是否在今天
     * 
     * @param time
     * @return
     */
    public static boolean isRealDay(String time) {
        boolean result = false;
        if (time == null) {
            return result;
        }
        String realTime;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
        Calendar cal = Calendar.getInstance();
        try {
            Date d = format.parse(time);
            cal.setTime(d);
            // Subtracting one hour relies on the lenient Calendar: setting HOUR_OF_DAY to -1 rolls
            // back into the previous day, e.g. 00:30 becomes 23:30 yesterday.
            cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) - 1);
            realTime = format.format(cal.getTime());
        } catch (ParseException e) {
            ZLog.e("CalendarUtil", "Exception occured when parsing time", e);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CalendarUtil", "Exception ", e);
            return result;
        }
        cal = Calendar.getInstance();
        cal.set(Calendar.MINUTE, 0);
        Date d = (Date) cal.getTime();
        SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMdd");
        // Compares only the yyyyMMdd prefix: a time of 01:15 today shifts to 00:15 and matches,
        // while 00:30 today shifts to yesterday and returns false.
        result = realTime.startsWith(format2.format(d));
        return result;

    }
    
    /**
     * Date overload of the same one-hour-back check; there is no parsing step, and a null date
     * returns false.
     */
    public static boolean isRealDay(Date d) {
        boolean result = false;
        if (d == null) {
            return result;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) - 1);
        String realTime = format.format(cal.getTime());
        cal = Calendar.getInstance();
        cal.set(Calendar.MINUTE, 0);
        Date date = (Date) cal.getTime();
        SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMdd");
        result = realTime.startsWith(format2.format(date));
        return result;
    }

    /**
     * 判断系统时间在需要 真实的当前小时内
     * 
     * @param time
     * @return
     */
    public static boolean isRealTime(String time) {
        boolean result = false;
        if (time == null) {
            return result;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
        Calendar cal = Calendar.getInstance();
        // realTime stays empty if parsing fails, so the later equality check yields false.
        String realTime = "";
        try {
            Date d = format.parse(time);
            cal.setTime(d);
            cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) - 1);
            realTime = format.format(cal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        cal = Calendar.getInstance();
        cal.set(Calendar.MINUTE, 0);
        Date d = (Date) cal.getTime();
        // True only when the given time minus one hour equals the start of the current hour, e.g.
        // at 14:37 a string ending in 1500 matches, because 15:00 minus one hour is 14:00.
        result = format.format(d).equals(realTime);
        return result;
    }


    /**
     * 获取时间的index
     * 
     * @param time
     * @return index
     */
    public static int getTimeIndex(String[] time) {
        // Returns -2 for empty input or when nothing matches, -1 when the first entry already
        // passes isRealTime, and otherwise the index of the entry equal to the start of the
        // current hour.
        if (time == null || time.length == 0)
            return -2;
        if (time[0].isEmpty())
            return -2;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MINUTE, 0);
        Date date = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        // Seconds are not cleared, but the minute-precision pattern drops them, so the string is
        // the current hour with 00 minutes.
        String dateString = sdf.format(date);
        if (!isRealTime(time[0])) {
            for (int i = 0; i < time.length; i++) {
                if (dateString.equals(time[i])) {
                    return i;
                }
            }
            return -2;
        } else {
            return -1;
        }

    }

    /**
     * 获取年月,格式yyyy-M
     * 
     * @return
     */
    public static String getTodayYearAndMonth() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1; there is no zero padding, so March gives
        // "-3" after the year.
        int month = cal.get(Calendar.MONTH) + 1;
        return year + "-" + month;
    }
}
