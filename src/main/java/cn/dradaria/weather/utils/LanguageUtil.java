/*
 * Turns locale checks and raw Chinese weather-alert strings into text from the app's resources.
 * Every method reads resources through getResources, which goes through the application
 * singleton's context, so they only work once that application instance exists. The alarm methods
 * map fixed source strings to positions in string arrays, so each array's order must match the
 * index chosen here. The level methods feed one value into a format pattern, and getSportLevel
 * first sorts a numeric score into a band.
 */
package cn.dradaria.weather.utils;

import android.content.res.Resources;
import android.text.TextUtils;

import cn.dradaria.weather.R;
import cn.dradaria.weather.app.WeatherApplication;

public class LanguageUtil {

	private static final String TAG = "LanguageUtil";

	/**
	 * True when the current locale's country is mainland China, Taiwan or Hong Kong; the language
	 * part of the locale is not checked. getLanguage in LinkUtils relies on this to choose the
	 * Chinese pages.
	 */
	public static boolean isChinese() {
		return getResources().getConfiguration().locale.getCountry().equals("CN")
				|| getResources().getConfiguration().locale.getCountry().equals("TW")
				|| getResources().getConfiguration().locale.getCountry().equals("HK");
	}

	/**
	 * Only the countries GB and US count; any other country, English-speaking or not, gives false.
	 */
	public static boolean isEnglish() {
		return getResources().getConfiguration().locale.getCountry().equals("GB")
				|| getResources().getConfiguration().locale.getCountry().equals("US");
	}

	private static Resources getResources() {
		return WeatherApplication.getInstance().getContext().getResources();
	}
	/**
	 * Returns null, not an empty string, for null or empty input; otherwise the area name is
	 * followed by the observatory suffix string.
	 */
	public static String getAlarmArea(String alarmArea) {
		if(TextUtils.isEmpty(alarmArea))
			return null;
		String areaStr = getResources().getString(R.string.observatory_ch);
		return alarmArea + areaStr;
	}

	/**
	 * Each recognized alarm name picks a fixed index from 0 to 34 in alarm_type, so that array
	 * needs at least 35 entries in the matching order. The two road-icing names both give index
	 * 13. Null or any unlisted name gives "".
	 */
	public static String getAlarmType(String alarmType) {
		String[] typeArr = getResources().getStringArray(R.array.alarm_type);
		if (alarmType == null)
			return "";
		else if (alarmType.equals("台风"))
			return typeArr[0];
		else if (alarmType.equals("暴雨"))
			return typeArr[1];
		else if (alarmType.equals("暴雪"))
			return typeArr[2];
		else if (alarmType.equals("寒潮"))
			return typeArr[3];
		else if (alarmType.equals("大风"))
			return typeArr[4];
		else if (alarmType.equals("沙尘暴"))
			return typeArr[5];
		else if (alarmType.equals("高温"))
			return typeArr[6];
		else if (alarmType.equals("干旱"))
			return typeArr[7];
		else if (alarmType.equals("雷电"))
			return typeArr[8];
		else if (alarmType.equals("冰雹"))
			return typeArr[9];
		else if (alarmType.equals("霜冻"))
			return typeArr[10];
		else if (alarmType.equals("大雾"))
			return typeArr[11];
		else if (alarmType.equals("霾"))
			return typeArr[12];
		else if (alarmType.equals("道路结冰") || alarmType.equals("道路冰雪"))
			return typeArr[13];

		else if (alarmType.equals("灰霾"))
			return typeArr[14];
		else if (alarmType.equals("寒冷"))
			return typeArr[15];
		else if (alarmType.equals("雷雨大风"))
			return typeArr[16];
		else if (alarmType.equals("森林火险"))
			return typeArr[17];
		else if (alarmType.equals("降温"))
			return typeArr[18];
		else if (alarmType.equals("干热风"))
			return typeArr[19];
		else if (alarmType.equals("低温"))
			return typeArr[20];
		else if (alarmType.equals("冰冻"))
			return typeArr[21];
		else if (alarmType.equals("重污染"))
			return typeArr[22];
		else if (alarmType.equals("龙卷风"))
			return typeArr[23];
		else if (alarmType.equals("低温冻害"))
			return typeArr[24];
		else if (alarmType.equals("热浪"))
			return typeArr[25];
		else if (alarmType.equals("雪崩"))
			return typeArr[26];
		else if (alarmType.equals("海上大风"))
			return typeArr[27];
		else if (alarmType.equals("高温中暑"))
			return typeArr[28];
		else if (alarmType.equals("草原火险"))
			return typeArr[29];
		else if (alarmType.equals("低温雨雪冰冻"))
			return typeArr[30];
		else if (alarmType.equals("大雪"))
			return typeArr[31];
		else if (alarmType.equals("渍涝风险"))
			return typeArr[32];
		else if (alarmType.equals("地质灾害气象风险"))
			return typeArr[33];
		else if (alarmType.equals("空气重污染"))
			return typeArr[34];
		else
			return "";
	}

	/**
	 * The six alert colour names, from white to black, give indices 0 to 5 of alarm_level, so that
	 * array needs at least six entries in that order; null or an unknown colour gives "".
	 */
	public static String getAlarmLevel(String alarmLevel) {
		String[] levelArr = getResources().getStringArray(R.array.alarm_level);
		if (alarmLevel == null)
			return "";
		else if (alarmLevel.equals("白色"))
			return levelArr[0];
		else if (alarmLevel.equals("蓝色"))
			return levelArr[1];
		else if (alarmLevel.equals("黄色"))
			return levelArr[2];
		else if (alarmLevel.equals("橙色"))
			return levelArr[3];
		else if (alarmLevel.equals("红色"))
			return levelArr[4];
		else if (alarmLevel.equals("黑色"))
			return levelArr[5];
		return "";
	}

	/**
	 * The resource string is used as a format pattern with the level as its only argument; empty
	 * input skips formatting and gives "".
	 */
	public static String getRayLevel(String rayLevel) {
		if(TextUtils.isEmpty(rayLevel))
			return "";
		String rayStr = getResources().getString(R.string.ray_level);
		return String.format(rayStr, rayLevel);
	}

	public static String getRealFeelLevel(String rfLevel) {
		if(TextUtils.isEmpty(rfLevel))
			return "";
		String realFeelStr = getResources().getString(R.string.realfeel_level);
		return String.format(realFeelStr, rfLevel);
	}

	public static String getVisibilityLevel(String vbLevel) {
		if(TextUtils.isEmpty(vbLevel))
			return "";
		String visibilityStr = getResources().getString(R.string.visibility_level);
		return String.format(visibilityStr, vbLevel);
	}
	/**
	 * Null or empty input and text that does not parse as a number both give null.
	 */
	public static String getSportLevel(String levelStr) {
		   if(TextUtils.isEmpty(levelStr))
			   return null;
			double newlevel;
			int sportlevel;
			try {
				newlevel = Double.parseDouble(levelStr);
			} catch (Exception e) {
				ZLog.e(TAG, "Exception when getting Sport Level.");
				return null;
			}
			String SportStr = getResources().getString(R.string.sport_level);
			String[] SportArr = getResources().getStringArray(R.array.sport_level);
			// Scores fall into five bands: below 3 is 0, 3 up to 5 is 1, 5 up to 7 is 2, 7 up to 9
			// is 3, and 9 or more is 4. For example 4.5 gives band 1 and 12 gives band 4; negative
			// scores land in band 0.
			if (newlevel < 3)
				sportlevel = 0;
			else if (newlevel < 5)
				sportlevel = 1;
			else if (newlevel < 7)
				sportlevel = 2;
			else if (newlevel < 9)
				sportlevel = 3;
			else
				sportlevel = 4;

			// Guards against a sport_level array with fewer than five entries, returning null
			// rather than throwing.
			if (sportlevel < 0 || sportlevel >= SportArr.length)
				return null;

			return String.format(SportStr, SportArr[sportlevel]);
    }
}
