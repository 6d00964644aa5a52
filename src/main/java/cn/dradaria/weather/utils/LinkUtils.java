/*
 * Builds links to weather web pages for one area and opens them in whatever app handles a view
 * intent. An instance holds the area id given at construction. Each area-based start method does
 * nothing when that id is empty; otherwise it joins a base page, the language from LanguageUtil,
 * the area id, the partner code and an optional anchor, then passes the text to startViewLink.
 * Failures while launching are caught and printed there.
 */
package cn.dradaria.weather.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.dradaria.weather.app.WeatherApplication;

public class LinkUtils {

	public static final String TYPE_HUMIDITY = "humidity";
	public static final String TYPE_VISIBILITY = "visibility";
	public static final String TYPE_REALFEEL = "RealFeel";
	public static final String TYPE_INDEX = "Indices";
	public static final String TYPE_WIND = "wind";
	public static final String TYPE_UV = "uv";

	private final String AIR_QUALITY_DEATILS_BASE_MOBILE_LINK = "http://m.weathercn.com/air-quality.do?";
	private final String ALARM_BASE_MOBILE_LINK = "http://m.weathercn.com/weather-warning.do?";
	private final String INDICES_DEATILS_BASE_MOBILE_LINK = "http://m.weathercn.com/livingindex.do?";
	private final String CURRENT_WEATHER_BASE_MOBILE_LINK = "http://m.weathercn.com/current-weather.do?";
	private final String MAIN_PAGE_BASE_MOBILE_LINK = "http://m.weathercn.com/index.do?";
	private final String DAILY_FORECAST_BASE_MOBILE_LINK = "http://m.weathercn.com/daily-weather-forecast.do?";
	private final String HOURLY_FORECAST_BASE_MOBILE_LINK = "http://m.weathercn.com/hourly-weather-forecast.do?";
	private final String LANGUAGE_CN = "zh-cn";
	private final String LANGUAGE_EN = "en";
	private final String PARTNER_CODE = "YOUR_PARTNER_CODE";
	/**
	 * Sent as the id or smartid parameter; the constructor does not check it, so each method tests
	 * it for emptiness instead.
	 */
	private String mAreaId;

	public LinkUtils(String areaId) {
		this.mAreaId = areaId;
	}

	public void startHourlyForecastLink(int position) {

		if (!TextUtils.isEmpty(mAreaId)) {
			StringBuilder ss = new StringBuilder();
			// Position counts hours ahead of now, so the sum can pass midnight; for instance
			// current hour 22 with position 5 gives 27, which yields day 2 and hour 3.
			int realHour = TimeUtils.getCurrentHour() + position;
			String day = String.valueOf(realHour / 24 + 1);
			String hour = String.valueOf(realHour % 24);

			// Pads single-digit hours, so hour 3 becomes "03".
			if (!TextUtils.isEmpty(hour) && hour.length() == 1) {
				hour = "0" + hour;
			}

			ss.append(HOURLY_FORECAST_BASE_MOBILE_LINK);
			ss.append("&language=");
			ss.append(getLanguage());
			ss.append("&id=");
			ss.append(mAreaId);

			// Position 0 leaves out day and hour, so the page opens at its default view.
			if (position != 0) {
				ss.append("&day=");
				ss.append(day);
				ss.append("&hbhhour=");
				ss.append(hour);
			}
			ss.append("&partner=");
			ss.append(PARTNER_CODE);

			String mLink = ss.toString();
			startViewLink(mLink);
		}

	}

	public void startIndicesLink() {
		if (!TextUtils.isEmpty(mAreaId)) {
			// Just open the link.
			String mLink = INDICES_DEATILS_BASE_MOBILE_LINK + "&language=" + this.getLanguage() + "&smartid="
					+ mAreaId + "&partner=" + PARTNER_CODE + "#" + TYPE_INDEX;
			startViewLink(mLink);
		}
	}

	public void startDailyForecastLink(int position) {
		if (!TextUtils.isEmpty(mAreaId)) {
			// Just open the link.
			String mLink = DAILY_FORECAST_BASE_MOBILE_LINK + "&language=" + this.getLanguage() + "&smartid=" + mAreaId
					+ "&day=" + position + "&partner=" + PARTNER_CODE;
			startViewLink(mLink);
		}
	}

	public void startCurrentWeatherLink() {
		startCurrentWeatherLink(null);
	}

	/**
	 * Unlike the area-based methods this takes a caller-built link and ignores the area id; it
	 * appends the partner code itself and then calls startViewLink without asking for it again.
	 */
	public void startLinkWithAnchor(String mLink, String anchor) {
		if (!TextUtils.isEmpty(mLink)) {
			StringBuilder ss = new StringBuilder();
			ss.append(mLink);
			ss.append("&partner=");
			ss.append(PARTNER_CODE);
			if (!TextUtils.isEmpty(anchor)) {
				ss.append("#");
				ss.append(anchor);
			}
			mLink = ss.toString();
			startViewLink(mLink);
		}
	}

	public void startCurrentWeatherLink(String anchor) {
		if (!TextUtils.isEmpty(mAreaId)) {
			// Just open the link.
			StringBuilder ss = new StringBuilder();
			ss.append(CURRENT_WEATHER_BASE_MOBILE_LINK);
			ss.append("&language=");
			ss.append(getLanguage());
			ss.append("&smartid=");
			ss.append(mAreaId);
			ss.append("&partner=");
			ss.append(PARTNER_CODE);

			if (!TextUtils.isEmpty(anchor)) {
				ss.append("#");
				ss.append(anchor);
			}
			String mLink = ss.toString();

			startViewLink(mLink);
		}
	}

	public void startMainPageLink() {
		if (!TextUtils.isEmpty(mAreaId)) {
			// Just open the link.
			String mLink = MAIN_PAGE_BASE_MOBILE_LINK + "&language=" + getLanguage() + "&smartid=" + mAreaId
					+ "&partner=" + PARTNER_CODE;
			startViewLink(mLink);
		}
	}

	public void startAlarmLink() {
		if (!TextUtils.isEmpty(mAreaId)) {
			// Just open the link.
			String mLink = ALARM_BASE_MOBILE_LINK + "&language=" + getLanguage() + "&smartid=" + mAreaId + "&partner="
					+ PARTNER_CODE;
			startViewLink(mLink);
		}
	}

	public void startAirLink() {
		if (!TextUtils.isEmpty(mAreaId)) {
			// Just open the link.
			String mLink = AIR_QUALITY_DEATILS_BASE_MOBILE_LINK + "&language=" + getLanguage() + "&id=" + mAreaId
					+ "&partner=" + PARTNER_CODE;
			startViewLink(mLink);
		}
	}

	public void startViewLink(String link) {
		startViewLink(link, false);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the application context
	 * rather than an activity. With needPatenerCode true the partner code is appended once more,
	 * so links that already carry it should use the one-argument form.
	 */
	public void startViewLink(String link, boolean needPatenerCode) {
		Context ctx = WeatherApplication.getInstance().getApplicationContext();
		try {
			if (!TextUtils.isEmpty(link)) {
				if (needPatenerCode) {
					link += "&partner=" + PARTNER_CODE;
				}
				Intent view2 = new Intent();
				view2.setAction(Intent.ACTION_VIEW);
				Uri content_url2 = Uri.parse(link);
				view2.setData(content_url2);
				view2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(view2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chinese pages only for CN, TW or HK locales; every other country gets English.
	 */
	public String getLanguage() {
		return LanguageUtil.isChinese() ? LANGUAGE_CN : LANGUAGE_EN;
	}

}
