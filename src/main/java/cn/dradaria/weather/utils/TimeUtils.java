/*
 * Static helpers that turn date strings into Dates, format Dates as hour labels and answer
 * hour-based questions such as night, same hour, forecast freshness and hour differences. Strings
 * are parsed by pattern, as ISO-8601 without milliseconds through Joda-Time, or as Unix seconds.
 * Most parsers return the current time for empty or unparsable input, so a parse-then-format chain
 * shows "now" instead of failing. getISODateByStr is the exception: it returns null when parsing
 * fails. Nothing is shared between calls; each builds its own SimpleDateFormat or Calendar in the
 * device time zone unless a zone id is passed.
 */
package cn.dradaria.weather.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import cn.dradaria.weather.R;
import cn.dradaria.weather.model.HourfcModel;
import cn.dradaria.weather.model.WeatherModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * The suppression applies to the whole class, so every SimpleDateFormat here uses the default
 * locale.
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtils {

    private static final String TAG = "TimeUtils";

    public static final String CHINA_TIMEZONE = "Asia/Shanghai";
    public static final String DATE_PATTERN_HH_mm = "HH:mm";
    public static final String DATE_PATTERN_yyyyMMddHHmm = "yyyyMMddHHmm";
    public static final String DATE_PATTERN_yyyy_MM_DD_HH_mm = "yyyy-MM-dd HH:mm";


    /**
     * Fields are read in the device time zone, so 10:05 and 10:59 on the same day match, but 10:59
     * and 11:00 do not; a null on either side gives false.
     */
    public static boolean isSameHour(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return false;
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        boolean sameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        boolean sameMonth = cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        boolean sameDay = cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
        boolean sameHour = cal1.get(Calendar.HOUR_OF_DAY) == cal2.get(Calendar.HOUR_OF_DAY);
        return sameYear && sameMonth && sameDay && sameHour;
    }

    /**
     * An empty string, an empty pattern or a parse failure yields the current time, never null;
     * text after the parsed part is ignored by DateFormat.parse.
     */
    public static Date getDateByStr(String dateStr, String patternStr) {
        if (TextUtils.isEmpty(dateStr) || TextUtils.isEmpty(patternStr)) {
            return new Date();
        }
        try {
            java.text.DateFormat timeFormat = new SimpleDateFormat(patternStr);
            Date date = timeFormat.parse(dateStr);
            return date;
        } catch (Exception e) {
            return new Date();
        }
    }

    /**
     * Expects the form yyyy-MM-ddTHH:mm:ss with an offset; the offset is honoured, so the Date is
     * an absolute instant. Empty input gives now, but a malformed string gives null.
     */
    public static Date getISODateByStr(String iSODateStr) {

        if (TextUtils.isEmpty(iSODateStr)) {
            return new Date();
        }

        Date userDate = null;
        try {
            DateTimeFormatter parser = ISODateTimeFormat.dateTimeNoMillis();
            DateTime dateTime = parser.parseDateTime(iSODateStr);
            userDate = dateTime.toDate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userDate;
    }

    /**
     * Keeps the parsed calendar day in the device zone and moves the time to 08:00:00.000. If
     * parsing yields null, Calendar.setTime throws, the exception is caught and null is returned.
     */
    public static Date getNatureDayISODateByStr(String iSODateStr) {

        Date userDate = null;
        try {
            Date date = getISODateByStr(iSODateStr);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.set(Calendar.HOUR_OF_DAY, 8);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            userDate = cal.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userDate;
    }

    /**
     * Returns null for empty input and for any failure, including an unparsable ISO string or an
     * invalid output pattern.
     */
    public static String formatISOStyleTimeStr(String iSODateStr, String outputPattern) {
        if (TextUtils.isEmpty(iSODateStr)) {
            return null;
        }

        String resultStr = null;
        try {
            Date date = getISODateByStr(iSODateStr);
            java.text.DateFormat timeFormat = new SimpleDateFormat(outputPattern);
            resultStr = timeFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            ZLog.e(TAG, "formatISOStyleTimeStr e = " + e);
        }
        return resultStr;
    }

    /**
     * The string is seconds since the epoch, so "1" becomes 1000 ms; non-numeric text gives the
     * current time.
     */
    public static Date getDateByMileStr(String timeDate) {
        Date date;
        if (TextUtils.isEmpty(timeDate)) {
            return new Date();
        }
        try {
            date = new Date(Long.valueOf(timeDate) * 1000);
        } catch (NumberFormatException e) {
            date = new Date();
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Takes milliseconds, unlike getHHmmTime(long), which takes seconds.
     */
    public static String getHourStr(Context context, long timestamp) {
        java.text.DateFormat format1;
        boolean is24Hour = android.text.format.DateFormat.is24HourFormat(context);
        if (is24Hour) {
            format1 = new SimpleDateFormat(context.getString(R.string.time_format_string_24));
        } else {
            format1 = new SimpleDateFormat(context.getString(R.string.time_format_string_12));
        }
        String t1 = format1.format(new Date(timestamp));
        return t1;
    }

    public static String getHourStr(Context context, String timeStr) {
        return getHourStr(context, timeStr, null);
    }

    /**
     * The input is read as device-local yyyyMMddHHmm, but the output is written in timeZoneId.
     * When the two zones differ, the shown hour shifts by their offset. An unknown id makes
     * TimeZone.getTimeZone fall back to GMT rather than throw.
     */
    public static String getHourStr(Context context, String timeStr, String timeZoneId) {
        Date date = getDateByStr(timeStr, DATE_PATTERN_yyyyMMddHHmm);
        java.text.DateFormat format1;
        boolean is24Hour = android.text.format.DateFormat.is24HourFormat(context);
        if (is24Hour) {
            format1 = new SimpleDateFormat(context.getString(R.string.time_format_string_24_detail));
        } else {
            format1 = new SimpleDateFormat(context.getString(R.string.time_format_string_12_detail));
        }
        if (!TextUtils.isEmpty(timeZoneId)) {
            try {
                format1.setTimeZone(TimeZone.getTimeZone(timeZoneId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String t1 = format1.format(date);
        return t1;
    }

    public static String getHourStr(Context context, Date date) {
        return getHourStr(context, date, null);
    }

    /**
     * A null date formats as the current time; the short 12/24-hour pattern is used, unlike
     * getDetailedHourStr.
     */
    public static String getHourStr(Context context, Date date, String timeZoneId) {
        if (date == null) {
            date = new Date();
        }
        java.text.DateFormat format1;
        boolean is24Hour = android.text.format.DateFormat.is24HourFormat(context);
        if (is24Hour) {
            format1 = new SimpleDateFormat(context.getString(R.string.time_format_string_24));
        } else {
            format1 = new SimpleDateFormat(context.getString(R.string.time_format_string_12));
        }
        if (!TextUtils.isEmpty(timeZoneId)) {
            try {
                format1.setTimeZone(TimeZone.getTimeZone(timeZoneId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String t1 = format1.format(date);
        return t1;
    }

    public static String getDetailedHourStr(Context context, Date date, String timeZoneId) {
        if (date == null) {
            date = new Date();
        }
        java.text.DateFormat format1;
        boolean is24Hour = android.text.format.DateFormat.is24HourFormat(context);
        if (is24Hour) {
            format1 = new SimpleDateFormat(context.getString(R.string.time_format_string_24_detail));
        } else {
            format1 = new SimpleDateFormat(context.getString(R.string.time_format_string_12_detail));
        }
        if (!TextUtils.isEmpty(timeZoneId)) {
            try {
                format1.setTimeZone(TimeZone.getTimeZone(timeZoneId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String t1 = format1.format(date);
        return t1;

    }

    /**
     * Night is 18:00 through 05:59 local time: 05:59 and 18:00 count as night, 06:00 does not.
     */
    public static boolean isNight(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(millis));
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        return hour >= 18 || hour < 6;
    }

    public static boolean isNight(Date date) {
        if (date == null) {
            return false;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        return hour >= 18 || hour < 6;
    }

    public static boolean isNightNow() {
        return isNight(new Date());
    }

    /**
     * Freshness is judged only by the publish time of the first hourly entry; a missing model,
     * list or entry counts as up to date.
     */
    public static boolean isDataUpToDate(WeatherModel weatherModel) {
        Date releaseTime = null;
        if (weatherModel != null && weatherModel.getmHourfc() != null) {
            List<HourfcModel.HourfcInfoModel> list = weatherModel.getmHourfc().getmHours();
            if (list != null && list.size() > 0 && list.get(0) != null) {
                releaseTime = list.get(0).getmHourfcPublishTime();
            }
        }
        return isDataUpToDate(releaseTime);
    }

    public static boolean isDataUpToDate(Date releaseTime) {
        if (releaseTime == null) {
            return true;
        }
        Date nowDate = new Date();
        long diff = nowDate.getTime() - releaseTime.getTime();
        // Only a release time at least two hours in the future gives false: released 3 h ahead
        // gives diff -3 h and false, released 10 h ago gives true.
        if (diff < 0 && Math.abs(diff) >= 2*60*60*1000) {
            return false;
        }
        return true;
    }

    /**
     * Mutates and returns the caller's Calendar. 07:30 moves back one day with the clock
     * unchanged, 08:00 stays; null returns null.
     */
    public static Calendar adaptToNatureDay(Calendar calendar) {

        Calendar cal = null;
        if (calendar == null) {
            return cal;
        }

        cal = calendar;
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // a nature day starts at 08:00
        if (hour < 8) {
            cal.add(Calendar.DAY_OF_MONTH, -1);
        }

        return cal;
    }

    /**
     * Builds six labels at two-hour steps from now with minutes and seconds zeroed; i * 3600000 *
     * 2 peaks at 36,000,000 and fits in an int.
     */
    public static String[] getHourTimes(Context context) {
        Date[] hourTimes = new Date[6];
        String[] hourStrs = new String[6];
        long curTime = System.currentTimeMillis();
        Date curDate = new Date(curTime);
        curDate.setMinutes(0);
        curDate.setSeconds(0);
        for (int i = 0; i < hourTimes.length; i++) {
            hourTimes[i] = new Date((curTime + i * 3600000 * 2));
            hourTimes[i].setMinutes(0);
            hourTimes[i].setSeconds(0);

            hourStrs[i] = TimeUtils.getHourStr(context, hourTimes[i]);
        }

        // Walks backwards so each label is compared with its neighbour before that neighbour is
        // trimmed. When two adjacent labels share their first two characters, the later one loses
        // them.
        for (int i = hourStrs.length - 1; i > 0; i--) {
            if (hourStrs[i] != null && hourStrs[i].substring(0, 2).equals(hourStrs[i - 1].substring(0, 2))) {
                hourStrs[i] = hourStrs[i].substring(2);
            }
        }

        return hourStrs;
    }

    /**
     * Subtracting the zone and DST offsets turns local wall time into UTC wall time. Keeping 11
     * characters leaves yyyyMMddHH plus the tens digit of the minutes, so 13:47 UTC ends in "134".
     */
    public static String getRequestDate() {
        Calendar calendar = Calendar.getInstance();
        final int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
        final int dstOffset = calendar.get(Calendar.DST_OFFSET);

        calendar.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));

        String result = null;
        try{
            Date date = calendar.getTime();
            java.text.DateFormat format = new SimpleDateFormat(DATE_PATTERN_yyyyMMddHHmm);
            result = format.format(date).substring(0, 11);
        }catch(Exception e){
            e.printStackTrace();
        }

        return result;

    }

    public static int getCurrentHour() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return hour;
    }

    /**
     * Takes seconds, multiplied by 1000 before formatting in the device zone.
     */
    public static String getHHmmTime(long timestamp) {
        java.text.DateFormat format1 = new SimpleDateFormat(DATE_PATTERN_HH_mm);
        String t1 = format1.format(new Date(timestamp * 1000));
        return t1;
    }

    /**
     * Unparsable input or an empty pattern formats the current time.
     */
    public static String getHHmmTime(String timeStr, String inputPattern) {
        java.text.DateFormat format1 = new SimpleDateFormat(DATE_PATTERN_HH_mm);
        Date inputDate = getDateByStr(timeStr, inputPattern);
        if (inputDate == null){
            inputDate = new Date();
        }
        String t1 = format1.format(inputDate);
        return t1;
    }

    public static String getHHmmTime(Date inputDate) {
        java.text.DateFormat format1 = new SimpleDateFormat(DATE_PATTERN_HH_mm);
        if (inputDate == null){
            inputDate = new Date();
        }
        String t1 = format1.format(inputDate);
        return t1;
    }

    /**
     * Computes d1 minus d2 in whole hours, truncated toward zero: 90 minutes gives 1, -90 minutes
     * gives -1, and a null on either side gives 0.
     */
    public static int getHourDiff(Date d1, Date d2){
        int hourDiff = 0;
        if (d1 != null && d2 != null){
            hourDiff = (int) ((d1.getTime() - d2.getTime()) / (60*60*1000));
        }
        return hourDiff;
    }

    /**
     * Because of truncation, d1 may be up to just under 25 hours after d2: 24 h 59 m gives 24 and
     * true, while d1 thirty minutes before d2 still gives 0 and true.
     */
    public static boolean isTimeDiffWithinADay(Date d1, Date d2){
        int diff = TimeUtils.getHourDiff(d1, d2);
        return diff >= 0 && diff < 25;
    }

}
