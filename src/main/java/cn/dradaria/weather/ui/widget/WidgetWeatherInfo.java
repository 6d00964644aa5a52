/*
 * Fills four shared static strings with the weather of one city read from the weather forecast
 * content provider, for a widget to display. The row is chosen by the "isLocationOpen" preference.
 * When no row is found, or any step throws, every field is put back to its dash placeholder. The
 * fields keep their last values between calls, so getWeather must run before they are read for
 * fresh data.
 */
package cn.dradaria.weather.ui.widget;

import android.content.Context;
import android.database.Cursor;

import cn.dradaria.weather.logic.db.CityProvider;
import cn.dradaria.weather.logic.utils.L;
import cn.dradaria.weather.logic.utils.PreferenceUtils;

public class WidgetWeatherInfo {
	public final static String TAG = "WidgetWeatherInfo";

	 /**
	  * Placeholder values below are also what the catch and finally blocks restore.
	  */
	 public static String mWeatherType = "--";
	 public static String mCity = "--";
	 public static String mHightLowTemp = "--/--";
	 public static String mCurrentTemp = "--";

	public static void getWeather(Context context) {
		L.i("WidgetWeatherInfo","getWeather");
		Cursor c = null;
		try {
			boolean isLocationOpenDefault = true;
			// The preference defaults to true, so the _id=1 row is used until it is set to false.
			boolean isLocationOpen = PreferenceUtils.getPrefBoolean(context, "isLocationOpen", isLocationOpenDefault);

			if (isLocationOpen) {
				L.i("WidgetWeatherInfo","getShare  true");
			  c = context.getContentResolver().query(CityProvider.WEATHER_FORECAST_CONTENT_URI, null, "_id=?", new String[]{"1"}, null);
			  L.e("WidgetWeatherInfo", "c  " + c);
			} else {
				L.i("WidgetWeatherInfo","getShare  false");
			  c = context.getContentResolver().query(CityProvider.WEATHER_FORECAST_CONTENT_URI, null, "_order=?", new String[]{"0"}, null);
			  L.e("WidgetWeatherInfo", "c " + c);
			}
			// If the query matches more than one row, each overwrites the fields, so the last
			// row's values remain.
			while (c.moveToNext()) {
				mWeatherType = c.getString(c
						.getColumnIndex("current_weather_type"));
				mCity = c.getString(c.getColumnIndex("name_cn"));
				L.e(TAG,"mCity = " + mCity);
				// Takes the first comma-separated entry of each column, e.g. night "12,10" and day
				// "20,18" give "12°/20"; only the first number gets a degree sign.
				mHightLowTemp = c.getString(c.getColumnIndex("night_temperature")).split(",")[0]
						+ "°"
						+ "/"
						+ c.getString(c.getColumnIndex("day_temperature")).split(",")[0];
				L.i("wll",mHightLowTemp);
				mCurrentTemp = c.getString(c.getColumnIndex("current_temperature"));
			}

		} catch (Exception e) {
			L.e(TAG, "getWeather failed: " + e);
			mWeatherType = "--";
			mCity = "--";
			mHightLowTemp = "--/--";
			mCurrentTemp = "--";
		}finally {
			// No row found: fall back to placeholder values
			if(c == null || c.getCount() == 0) {
				L.i(TAG, "cursor == null");
				mWeatherType = "--";
				 mCity = "--";
				 mHightLowTemp = "--/--";
				 mCurrentTemp = "--";
			  }
		  if (c != null) {
			  L.i(TAG, "cursor != null");
			  c.close();
		  }
	  }
	}

}
