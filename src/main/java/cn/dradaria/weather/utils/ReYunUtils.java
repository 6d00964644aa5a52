/*
 * Reports user actions in the weather app as analytics events through the tracking manager
 * singleton. The static isOpen flag is the shared gate: it turns true only when initReYun runs and
 * the application reports support, and until then every reporting method and unbindReYun do
 * nothing. Events go out either as a name with one key and value, or as a Bundle whose "event"
 * entry names the event. initReYun therefore has to run before any reporting call, and unbindReYun
 * comes last.
 */
package cn.dradaria.weather.utils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Trace;
import android.text.TextUtils;

import cn.dradaria.weather.app.WeatherApplication;
import cn.dradaria.weather.model.DeviceInfo;

public class ReYunUtils {

	public static final String LINK_TYPE_ALERT = "ALERT";
	public static final String LINK_TYPE_AIR = "AIR";
	public static final String LINK_TYPE_LOGO = "LOGO";
	public static final String LINK_TYPE_INDICES = "INDEX";
	public static final String LINK_TYPE_DAILY = "DAILY";
	public static final String LINK_TYPE_HOURLY = "HOURLY";

	private static final String TAG = "ReYunUtils";
	private static String APP_NAME = "cn.dradaria.weather";
	private static String sessionName = "MainActivity";
	/**
	 * Only ever set to true, never reset, and not synchronized.
	 */
	private static boolean isOpen = false;

	// when user clicks the widget
	public static void onWidgetClickEvent() {
		if (isOpen) {
			NubiaTrackManager.getInstance().sendEvent(APP_NAME, "click_widget_count");
		}
	}

	public static void initReYun(Context context) {
		// The trace section is closed in finally, so a failing init still leaves the trace
		// balanced; isOpen stays false then because it is set only after init returns.
		Trace.beginSection("RY initReYun");
		try {
			if (WeatherApplication.getInstance().isSupportReyun()) {
				NubiaTrackManager.getInstance().init(context.getApplicationContext());
				isOpen = true;
			}
		} finally {
			Trace.endSection();
		}
	}

	// when user start weather from main or widget
	public static void onWeatherOpen(String intentAction) {
		// An empty action logs an error and sends nothing.
		if (isOpen) {
			if (TextUtils.isEmpty(intentAction)) {
				ZLog.e(TAG, "onWeatherOpen invalid input");
				return;
			}
			DeviceInfo devInfo = new DeviceInfo();
			Context ctx = WeatherApplication.getInstance().getContext();
        	String net_info_access_type = NetUtil.getNetworkType(ctx);
			String version_name = devInfo.getVerName(ctx);
			String user_info = devInfo.getNubiaId(ctx);
			String device_info_model = devInfo.getMobileModel();
			String device_info_ui_version = Build.DISPLAY;
			String device_info_rom_version = devInfo.getRomVersion();
			String access_type = null;
			// The launcher's main action counts as ICON, the widget action as WIDGET, and any
			// other action as OTHERS.
			if (intentAction != null) {
				if (intentAction.equals("android.intent.action.MAIN")) {
					access_type = "ICON";
				} else if (intentAction.equals("WIDGET_ACTION")) {
					access_type = "WIDGET";
				} else {
					access_type = "OTHERS";
				}
			}
			Bundle bundle = new Bundle();
			bundle.putString("event", "weather_open");
			bundle.putString("net_info_access_type", net_info_access_type);
			bundle.putString("version_name", version_name);
			bundle.putString("user_info", user_info);
			bundle.putString("device_info_model", device_info_model);
			bundle.putString("device_info_ui_version", device_info_ui_version);
			bundle.putString("device_info_rom_version", device_info_rom_version);
			bundle.putString("access_type", access_type);
			NubiaTrackManager.getInstance().sendEvent(APP_NAME, bundle);
		}
	}

	// when user adds a city
	public static void onAddCity(boolean reach_limitation) {
		if (isOpen) {
			NubiaTrackManager.getInstance().sendEvent(APP_NAME, "city_add_city", "reach_limitation",
					reach_limitation);
		}
	}

	// when user close location
	public static void onCloseLocation() {
		if (isOpen) {
			NubiaTrackManager.getInstance().sendEvent(APP_NAME, "city_close_location");
		}
	}

	// when user deletes a city
	public static void onDeleteCity(int counts, String city, boolean delect_all) {
		// An empty city name is logged and the event dropped rather than sent.
		if (isOpen) {
			if (TextUtils.isEmpty(city)) {
				ZLog.e(TAG, "onDeleteCity invalid input");
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("event", "city_delect_city");
			bundle.putInt("counts", counts);
			bundle.putString("city", city);
			bundle.putBoolean("delect_all", delect_all);
			NubiaTrackManager.getInstance().sendEvent(APP_NAME, bundle);
		}
	}

	// when user change city order
	public static void onChangeCityOrder(String city, int start_order, int end_order) {
		if (isOpen) {
			if (TextUtils.isEmpty(city)) {
				ZLog.e(TAG, "onChangeCityOrder invalid input");
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("event", "city_order");
			bundle.putString("city", city);
			bundle.putInt("start_order", start_order);
			bundle.putInt("end_order", end_order);
			NubiaTrackManager.getInstance().sendEvent(APP_NAME, bundle);
		}
	}

	// when user open loc
	public static void onOpenLocation(String city) {
		if (isOpen) {
			if (TextUtils.isEmpty(city)) {
				ZLog.e(TAG, "onOpenLocation invalid input");
				return;
			}
			NubiaTrackManager.getInstance().sendEvent(APP_NAME, "city_open_location", "city", city);
		}
	}

	// when user Launch browser
	public static void onLaunchBrowser(String selected_type) {
		// An empty type is dropped silently, without the error log used by the other methods.
		if (isOpen && !TextUtils.isEmpty(selected_type)) {
			NubiaTrackManager.getInstance().sendEvent(APP_NAME, "weather_launch_browser", "selected_type",
					selected_type);
		}
	}

	// reports the located area at most once per month
	public static void onUserGpsLocation(String province, String city, String county) {
		if (isOpen) {
			Context ctx = WeatherApplication.getInstance().getContext();
			// The last reported year and month are kept under locReported_date; an event goes out
			// only when today's year and month differ from that stored value, which limits reports
			// to one per month.
			String dateMonth = CalendarUtil.getTodayYearAndMonth();
			String report_local_data = PreferenceUtils.getPrefString(ctx, "locReported_date", "");
			if (!dateMonth.equals(report_local_data)) {
				// Province and city are required, county is not checked. Returning here leaves the
				// stored month unchanged, so a later call in the same month can still report.
				if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city)) {
					ZLog.e(TAG, "onUserGpsLocation invalid input");
					return;
				}
				String loc = province + ";" + city + ";" + county;
				NubiaTrackManager.getInstance().sendEvent(APP_NAME, "user_gps_location", "loc", loc);
				// Written only after sending, so a month is marked as reported only when an event
				// actually went out.
				PreferenceUtils.setPrefString(ctx, "locReported_date", dateMonth);
			}
		}
	}

	/**
	 * Unbinds only if init succeeded earlier; isOpen stays true afterwards, so later reporting
	 * calls still reach the manager.
	 */
	public static void unbindReYun() {
		if (isOpen) {
			NubiaTrackManager.getInstance().unbindServiceInvoked();
		}
	}

}
