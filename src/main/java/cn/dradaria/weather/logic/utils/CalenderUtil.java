/*
 * Static helpers that format the current time into compact digit strings, turn an "HH:mm" time
 * into a full timestamp for today, map a day number to a localized weekday name, format an hour
 * under the device's 12/24-hour setting, and measure how long ago a stored update time was. Every
 * method works from Calendar.getInstance(), so results depend on the device clock and default time
 * zone.
 */
package cn.dradaria.weather.logic.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;

import cn.dradaria.weather.R;
import cn.dradaria.weather.logic.app.App;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 关于Calender的工具类
 * 
 * @Description: CalenderUtil
 * @file CalenderUtil.java
 */
@SuppressLint("SimpleDateFormat") public class CalenderUtil {

	private final static String TIME_FORMAT_24 = "24";
	/**
	 * 得到当前的时间
	 * 
	 * @return
	 */
	public static String getDateString() {
		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		String dateString = sdf.format(date);
		return dateString;
	}

	private final static String TIME_FORMAT_12 = "12";

	public static String getDateStringForSecond() {
		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateString = sdf.format(date);
		return dateString;
	}

	/**
	 * 返回 格式为（"yyyyMMddHHmm"）的字符串，
	 * 
	 * @param timeStirng
	 *            格式为（"HH:mm",00:30，01:20，17:25）
	 * @return
	 */
	public static String getPublishDateString(String timeStirng) {
		// Only the hour and minute change, so the date stays today's: "17:25" becomes today's date
		// followed by 1725.
		Calendar cal = Calendar.getInstance();
		// Input lacking a colon or holding non-digits throws here or on the parse below.
		String[] time = timeStirng.split(":");
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
		cal.set(Calendar.MINUTE, Integer.parseInt(time[1]));
		Date date = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		String dateString = sdf.format(date);
		L.i(null, "publishDateString = " + dateString);
		return dateString;
	}

	/**
	 * 获取星期几
	 * 
	 * @param todayOfWeek
	 *            今天星期数
	 * @return 指定星期数为几
	 */
	public static String getDayOfWeek(int todayOfWeek) {
		Context context = App.getContext();
		String dayOfWeek = null;
		// Uses Calendar's numbering, Sunday 1 to Saturday 7, with 7 mod 7 giving 0 for Saturday;
		// an offset can be added, so Friday (6) plus 2 is 8, which becomes 1 and returns Sunday; a
		// negative input reaches default and returns null.
		switch (todayOfWeek % 7) {
		case 0:
			dayOfWeek = context.getResources().getString(R.string.Saturday);
			break;
		case 1:
			dayOfWeek = context.getResources().getString(R.string.Sunday);
			break;
		case 2:
			dayOfWeek = context.getResources().getString(R.string.Monday);
			break;
		case 3:
			dayOfWeek = context.getResources().getString(R.string.Tuesday);
			break;
		case 4:
			dayOfWeek = context.getResources().getString(R.string.Wednesday);
			break;
		case 5:
			dayOfWeek = context.getResources().getString(R.string.Thursday);
			break;
		case 6:
			dayOfWeek = context.getResources().getString(R.string.Friday);
			break;
		default:
			break;
		}
		return dayOfWeek;
	}

	/**
	 * 获取时间的格式化字符串
	 *
	 * @param hourOfDay
	 *            某天的某小时
	 * @return 格式化后的时间字符串
	 */
	public static String getTimeFormatString(int hourOfDay) {
		Context context = App.getContext();
		
		// Follows the device's 12/24-hour setting and picks the matching pattern from string
		// resources.
		boolean is24Hour = DateFormat.is24HourFormat(context);
		SimpleDateFormat dateFormat;
		if (is24Hour) {
			dateFormat = new SimpleDateFormat(context.getString(R.string.time_format_string_24));
		} else {
			dateFormat = new SimpleDateFormat(context.getString(R.string.time_format_string_12));
		}
		Calendar cal = Calendar.getInstance();
		// Only the hour is set; minutes and seconds keep the current time's values.
		cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
		return dateFormat.format(cal.getTime());
	}

	/**
	 *
	 * @param updateTime 数据库中的更新时间
	 * @return
	 */
	public static long getUpdateDifference(String updateTime) {

		// -1 marks that no update time is stored.
		if (updateTime.isEmpty()) {
			return -1;
		}

		Calendar cal = Calendar.getInstance();
		java.text.DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		Date updateDate = null;

		try {
			updateDate = df.parse(updateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Milliseconds from the stored time to now; a time stored 30 minutes ago gives 1,800,000.
		return cal.getTime().getTime() - updateDate.getTime();
	}

}
