/*
 * Coordinates weather refreshes as a lazily created singleton. It gets a position from an
 * AMapLocationClient, turns it into an area ID through a GeoTask, and fans each area ID out into
 * several WeatherTask requests on the shared ThreadPool. WeatherTaskListener parses each response
 * body into a model and hands it to DataCenter; for searches and failures it instead posts a
 * message code to every Handler registered through addActivityHandler. mListenerOperationType
 * carries a request's OperationType from getLocationInfo to the location callback. The private
 * ControlHandler replays deferred work: retries while DataCenter is unprepared, delayed passive
 * location, the Wi-Fi scan timeout and the upgrade check.
 */
package cn.dradaria.weather.presenter;

import android.app.Notification;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.dradaria.upgrade.api.NubiaUpdateConfiguration;
import cn.dradaria.upgrade.api.NubiaUpgradeManager;
import cn.dradaria.upgrade.constants.HttpConstants;
import cn.dradaria.upgrade.http.IDownLoadListener;
import cn.dradaria.upgrade.http.IGetVersionListener;
import cn.dradaria.upgrade.model.VersionData;
import cn.dradaria.weather.R;
import cn.dradaria.weather.app.Constant;
import cn.dradaria.weather.app.Constant.OperationType;
import cn.dradaria.weather.app.ThreadPool;
import cn.dradaria.weather.app.WeatherApplication;
import cn.dradaria.weather.data.CityOrderCenter;
import cn.dradaria.weather.data.CityOrderCenter.CityOrderUnit;
import cn.dradaria.weather.data.DataCenter;
import cn.dradaria.weather.data.GarbageCache;
import cn.dradaria.weather.model.AQIModel;
import cn.dradaria.weather.model.AlarmModel;
import cn.dradaria.weather.model.CityModel;
import cn.dradaria.weather.model.Forecast5dModel;
import cn.dradaria.weather.model.HourfcModel;
import cn.dradaria.weather.model.IndexModel;
import cn.dradaria.weather.model.NubiaServerModel;
import cn.dradaria.weather.model.ObserveModel;
import cn.dradaria.weather.model.WeatherModel;
import cn.dradaria.weather.task.AirTask;
import cn.dradaria.weather.task.AlarmTask;
import cn.dradaria.weather.task.CitySearchTask;
import cn.dradaria.weather.task.Forecast5dTask;
import cn.dradaria.weather.task.GeoTask;
import cn.dradaria.weather.task.HourfcTask;
import cn.dradaria.weather.task.IndexTask;
import cn.dradaria.weather.task.LocKeyCitySearchTask;
import cn.dradaria.weather.task.NubiaServerTask;
import cn.dradaria.weather.task.ObserveTask;
import cn.dradaria.weather.task.PastDayTask;
import cn.dradaria.weather.task.PreciseCitySearchTask;
import cn.dradaria.weather.task.WeatherTask;
import cn.dradaria.weather.utils.CommonUtil;
import cn.dradaria.weather.utils.NetUtil;
import cn.dradaria.weather.utils.PreferenceUtils;
import cn.dradaria.weather.utils.ReYunUtils;
import cn.dradaria.weather.utils.WifiReceiver;
import cn.dradaria.weather.utils.ZLog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;

public final class OverAllControl {

	private static final String TAG = "OverAllControl";

	/**
	 * Created by the first checkUpgradeV2 run and reused afterwards; installNewVersion and
	 * downloadNewVersion dereference it without a check, so they rely on an upgrade check having
	 * run first.
	 */
	private NubiaUpgradeManager mUpgradeManager;

	/**
	 * Set only by the getInstance call that creates the singleton; the context passed to every
	 * later getInstance call is ignored.
	 */
	private Context mContext;

	/**
	 * One listener instance is shared by all weather, search and city-lookup tasks queued here; it
	 * tells results apart by the task type stored in each task map.
	 */
	private WeatherTask.TaskListener mWeatherListener = new WeatherTaskListener();

	/**
	 * Built with the no-argument Handler constructor, so deferred messages run on the Looper of
	 * whichever thread first created the singleton.
	 */
	private Handler mHandler = new ControlHandler();

	/**
	 * Created lazily by getLocationInfo and destroyed and cleared by cloaseLocationClient, which
	 * the location callback calls first, so each location request builds a fresh client.
	 */
	private  AMapLocationClient mLocationClient;

	/**
	 * Holds the last keywords passed to searchCities; the fuzzy-search branch of
	 * WeatherTaskListener reads it to start a precise search when the fuzzy one returns nothing.
	 */
	private String mSearchKeywords = null;

	// 控制来源
	public OperationType mListenerOperationType = Constant.OperationType.PASSIVE;

	/**
	 * Held statically for the life of the process, together with the context it captured at
	 * creation.
	 */
	private static OverAllControl mInstance;

	/**
	 * Non-null only between registerWifiScanBroadcast and unRegisterWifiScanBroadCast; both
	 * methods check it, so repeated calls register at most one receiver and unregister at most
	 * once.
	 */
	private WifiReceiver mWifiScanRsultReciver;

	/**
	 * Handles one location result. It closes the client, then either resolves the position to an
	 * area ID and refreshes or replaces the location city, or reports the failure. It uses the
	 * OperationType that was stored when the request started.
	 */
	private AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation mapLocation) {
			// Error code 0 resolves the position to an area ID. Error code 12 is always sent as
			// ACTIVE so handlers get it whatever the stored type. Any other code is reported only
			// for ACTIVE or PULL. Both reset the type to PASSIVE.
			ZLog.w(TAG, "On receive loc, code: " + mapLocation.getErrorCode() +
					" type:" + mapLocation.getLocationType() + " detail:" + mapLocation.getLocationDetail());
			// Runs before any processing, so no further updates reach this listener; the next
			// request needs getLocationInfo to build another client.
			cloaseLocationClient();

			if (mapLocation != null && mapLocation.getErrorCode() == 0) {
				double longitude = CommonUtil.doubleFormat(mapLocation.getLongitude());
				double latitude = CommonUtil.doubleFormat(mapLocation.getLatitude());
				String cityName = mapLocation.getCity();
				String provinceName = mapLocation.getProvince();
				String districtName = mapLocation.getDistrict();

				ReYunUtils.onUserGpsLocation(provinceName, cityName, districtName);
				ZLog.i(TAG, "NEW Location Info :  altitude = " + longitude + " latitude = " + latitude + " Provice = " + provinceName + " CityName = " + cityName + " District = " + districtName);
				// The stored location city is read before the lookup, so the callbacks can compare
				// against it or fall back to refreshing it when the lookup fails.
				WeatherModel model = DataCenter.getInstance(mContext).getLocationWeather();
				// The type is captured and then reset here, so a later request counts as PASSIVE
				// unless getLocationInfo marks it ACTIVE again.
				final OperationType type = mListenerOperationType;
				mListenerOperationType = OperationType.PASSIVE;
				getAreaIDByLocation(longitude, latitude, type, new WeatherTask.TaskListener() {
					@Override
					public void doSuccess(Map<String, String> taskMap, Response response) {
						try {
							// The body is read exactly once; if reading throws, the IOException
							// branch below treats it like a failed lookup and still refreshes the
							// old model.
							String strParam = response.body().string();
							CityModel cityModel = CityModel.buildForHuaFengWithSingleCity(strParam);
							String areaID = "";
							String districts = "";
							String gmtOffSet = cityModel != null ? cityModel.getGmtOffSet() : null;
							if (cityModel != null && !TextUtils.isEmpty(cityModel.getmAreaID())) {
								areaID = cityModel.getmAreaID();
								// The switch is read again after the lookup returns; when it is
								// off, the callback returns before saving the area ID or notifying
								// handlers.
								boolean isLocationOpen = PreferenceUtils.getPrefBoolean(mContext, "isLocationOpen",
										true);
								if (isLocationOpen) {
									// The displayed name prefers the district, then the city, then
									// the server's Chinese name. For example, an empty district
									// with a non-empty city uses the city name.
									if (TextUtils.isEmpty(districtName)) {
										if (!TextUtils.isEmpty(cityName)) {
											districts = cityName;
										} else if (TextUtils.isEmpty(cityName)) {
											districts = cityModel.getName_cn();
										}
									} else {
										districts = districtName;
									}

									// The same name and the same area ID mean the position has not
									// changed, so only a time-gated refresh runs. Otherwise a new
									// type 1 location model is added and a full query starts with
									// the looked-up parent ID and offset.
									if (model != null && districts.equals(model.getmCityName()) && areaID.equals(model.getmAreaID())) {
										queryWeatherWithTimeThreshold(model, type);
									} else {
										String parentID = cityModel.getmParentCityKey();
										createAndAddModel(areaID, districts, parentID, 1, gmtOffSet);
										queryWeatherInfo(areaID, parentID, gmtOffSet, type);
									}

									// Goes to every registered handler whatever the operation
									// type. It carries the GPS district name, which may be empty
									// even when the displayed name came from the city.
									Message message = Message.obtain();
									message.what = 1048578;
									Map<String, String> map = new HashMap<String, String>();
									map.put("KEY_MAP_AREAID", areaID);
									map.put("KEY_MAP_CITYNAME", districtName);
									message.obj = map;
									sendMessage(message);
								} else {
									ZLog.i(TAG, "Try to add loca-city when anto-location button is switched off");
									return;
								}
							} else {
								// 这里不能使用strParam == null 判断--因为modle的值会为nul
								sendMessage(1048577, type);
							}
							// Reached both after success and when the lookup yields no area ID; in
							// the second case the empty areaID is what gets stored.
							PreferenceUtils.setPrefString(mContext, "KEY_AREAID_LOCATION", areaID);
						} catch (IOException e) {
							ZLog.e(TAG, "Location Exception ", e);
							sendMessage(1048577, type);
							// Even after a failed body read, a known location model is still
							// refreshed subject to the 10-minute threshold.
							if (model != null) {
								queryWeatherWithTimeThreshold(model, type);
							}
						}
					}

					@Override
					public void doFail(Map<String, String> taskMap, Response response) {
						ZLog.e(TAG, "getAreaID fail");
						sendMessage(1048577, type);
						if (model != null && !TextUtils.isEmpty(model.getmAreaID())) {
							queryWeatherWithTimeThreshold(model, type);
						}
						// Only this failure path closes the response; doException receives no such
						// call.
						if(response!= null){
							response.close();
						}
					}

					@Override
					public void doException(Map<String, String> taskMap, Response response) {
						sendMessage(1048577, type);
						if (model != null && !TextUtils.isEmpty(model.getmAreaID())) {
							queryWeatherWithTimeThreshold(model, type);
						}
					}
				});
			} else if(mapLocation != null && mapLocation.getErrorCode() == 12){
				ZLog.w(TAG, "NEED OPEN GPS");
				// Sent as ACTIVE, so handlers learn that location needs enabling even for a
				// passive request; the stored type is then reset.
				sendMessage(1048582,OperationType.ACTIVE);
				mListenerOperationType = OperationType.PASSIVE;
			}else{
				// Reports the failure with the stored type before resetting it, so a PASSIVE
				// request stays silent here.
				sendMessage(1048577, mListenerOperationType);
				mListenerOperationType = OperationType.PASSIVE;
			}
		}
	};

	/**
	 * Only getInstance calls this; the context is kept for system services, preferences and
	 * DataCenter lookups.
	 */
	private OverAllControl(Context context) {
		mContext = context;
	}

	private OverAllControl() {

	}

	/** 提供对外的获取服务实例的接口 */
	public synchronized static OverAllControl getInstance(Context context) {
		// The method is synchronized, so concurrent first calls still create a single instance.
		if (mInstance == null) {
			mInstance = new OverAllControl(context);
		}
		return mInstance;
	}

	/**
	 * Returns how many cached Wi-Fi scan results exist. Null, empty and any thrown exception all
	 * yield 0.
	 */
	public int getWifiScanResults() {
		int netType = 0;
		try {
			WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			List<ScanResult> scanResults = wifiManager.getScanResults();
			if (scanResults == null || scanResults.size() == 0) {
				ZLog.i(TAG, "getWifiScanResults = 0");
			} else {
				ZLog.i(TAG, "getWifiScanResults" + scanResults.size());
				netType = scanResults.size();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return netType;
	}

	/**
	 * Asks the system for a new scan; results arrive later as SCAN_RESULTS_AVAILABLE_ACTION at the
	 * receiver registered by registerWifiScanBroadcast. Exceptions are printed and swallowed.
	 */
	public void startScan() {
		try {
			WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			List<ScanResult> scanResults = mWifiManager.getScanResults();
			mWifiManager.startScan();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends the scan wait only when results are non-empty; unregistering then starts an ACTIVE
	 * location request.
	 */
	public void onReceiveScanResult() {
		if (getWifiScanResults() != 0) {
			unRegisterWifiScanBroadCast();
		}
	}

	/**
	 * True when Wi-Fi is on or the system allows scanning with Wi-Fi off; any exception yields
	 * false.
	 */
	public boolean isWifiScanEnabled() {
		boolean enable = false;

		try {
			WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			if (mWifiManager.isWifiEnabled() || mWifiManager.isScanAlwaysAvailable()) {
				enable = true;
			}
		} catch (Exception e) {

		}
		return enable;
	}

	/**
	 * Registers on the application context, and the null guard keeps repeated calls from
	 * registering a second receiver.
	 */
	private void registerWifiScanBroadcast() {
		if (mWifiScanRsultReciver == null) {
			ZLog.i(TAG, "register");
			mWifiScanRsultReciver = new WifiReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			mContext.getApplicationContext().registerReceiver(mWifiScanRsultReciver, intentFilter);
		}
	}

	/**
	 * Reached from onReceiveScanResult or from the 10-second MESSAGE_LOCATION_END_SCAN timeout.
	 * Whichever comes first clears the receiver and starts location, so the later call finds null
	 * and does nothing.
	 */
	public void unRegisterWifiScanBroadCast() {
		if (null != mWifiScanRsultReciver) {
			ZLog.i(TAG, "unregister");
			mContext.getApplicationContext().unregisterReceiver(mWifiScanRsultReciver);
			mWifiScanRsultReciver = null;
			// Location always starts as ACTIVE here, whatever type led to the scan.
			startLocation(Constant.OperationType.ACTIVE);
		}
	}

	private boolean checkUpdateWithCondition() {
		boolean checkNeeded = false;
		int netType = NetUtil.getNetworkState(mContext);
		if (netType == 0) {
			ZLog.v(TAG, "no network");
			return false;
		}

		Calendar ca = Calendar.getInstance();
		int day = ca.get(Calendar.DATE);
		ZLog.d(TAG, "day " + day);
		if (netType == 2) {
			int lastCheck = PreferenceUtils.getPrefInt(mContext, "UPGRADE_CHECK", -1);
			ZLog.d(TAG, "lastCheck" + lastCheck);
			if (day != lastCheck) {
				ZLog.d(TAG, "day != lastCheck");
				checkNeeded = true;
			}
		} else if (netType == 1) {
			ZLog.d(TAG, "WIFI");
			checkNeeded = true;
		}

		return checkNeeded;
	}

	/**
	 * Returns true when more than 24 hours (86,400,000 ms) have passed since the stored timestamp,
	 * which defaults to 0 so a first call returns true. It writes the current time under the same
	 * key on every call, whatever the result.
	 */
	private boolean isInstallMsgNeeded() {
		boolean msgNeeded = false;
		final long DAY_MILLION_SECONDS = 24 * 60 * 60 * 1000;
		long curTime = System.currentTimeMillis();
		long lastCheck = PreferenceUtils.getPrefLong(mContext, "DOWNLOAD_CHECK", 0);
		if ((curTime - lastCheck) > DAY_MILLION_SECONDS) {
			ZLog.i(TAG, "day != lastCheck");
			msgNeeded = true;
		}

		PreferenceUtils.setSettingLong(mContext, "DOWNLOAD_CHECK", curTime);

		return msgNeeded;
	}

	/**
	 * 开始检测更新
	 */
	public final void checkUpgrade() {
		// Returns at once when the application reports that upgrades are unsupported; nothing is
		// scheduled.
		if (!WeatherApplication.getInstance().isSupportUpgrade()) {
			ZLog.i(TAG, "do not support upgrade");
			return;
		}

		// Removing a pending check before posting debounces calls: several calls within 1.5
		// seconds produce one check, 1.5 seconds after the last.
		if (mHandler.hasMessages(MESSAGE_CHECK_UPGRADE)) {
			mHandler.removeMessages(MESSAGE_CHECK_UPGRADE);
		}

		mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_UPGRADE, 1500);
	}

	/**
	 * Runs on an AsyncTask background thread started by ControlHandler; the version result comes
	 * back through mIGetVersionListener.
	 */
	private final void checkUpgradeV2() {
		HttpConstants.debug(false);
		NubiaUpdateConfiguration.Builder builder = null;
		// On network state 2 the configuration also sets an icon and a notification title; both
		// configurations use silent download without silent install and hide the notification.
		if (NetUtil.getNetworkState(mContext) == 2) {
			builder = new NubiaUpdateConfiguration.Builder().setSlientDownload(true).setShowNotification(false).
					setSlientInstall(false).setIcon(R.drawable.early_warning_large).
					setNotificationTitle(mContext.getResources().getString(R.string.app_name)).
					setAppName(mContext.getResources().getString(R.string.app_name));
			ZLog.d(TAG, "builder NETWORN_MOBILE");
		} else {
			builder = new NubiaUpdateConfiguration.Builder().setSlientDownload(true).setShowNotification(false).
					setSlientInstall(false).
					setAppName(mContext.getResources().getString(R.string.app_name));
		}

		NubiaUpdateConfiguration mUpdateConfig = NubiaUpdateConfiguration.Builder.getConfiguration(builder);
		// The configuration is applied only when the manager is first created, so later checks
		// keep the first configuration even if the network state has changed.
		if (mUpgradeManager == null) {
			mUpgradeManager = NubiaUpgradeManager.getInstance(mContext, "YOUR_UPGRADE_APP_ID", "YOUR_UPGRADE_APP_KEY");
			mUpgradeManager.setConfiguration(mUpdateConfig);
		}
		mUpgradeManager.getVersion(mContext, new mIGetVersionListener());
	}

	/**
	 * Private message codes handled only by ControlHandler; they differ from the codes sent to
	 * registered activity handlers.
	 */
	private final static int MESSAGE_CHECK_UPGRADE = 369098772;

	private final static int MESSAGE_START_APP_UPDATE = 369098768;

	private final static int MESSAGE_LOCATION_QUERY_DELAY = 369098771;

	private final static int MESSAGE_CLOSE_LOCATION_CLIENT = 369098770;

	private final static int MESSAGE_QUERY_MANUAL_WEATHER = 369098769;

	private final static int MESSAGE_START_APP_UPDATE2 = 369098773;

	private final static int MESSAGE_LOCATION_END_SCAN = 369098774;

	/**
	 * Does nothing offline. Otherwise it stamps the refresh time and refetches only when the data
	 * time is at least 10 minutes (600,000 ms) from now in either direction. For data 4 minutes
	 * old it only asks DataCenter to notify without fetching.
	 */
	public void queryWeatherWithTimeThreshold(WeatherModel mWeather, final OperationType type) {
		if (NetUtil.getNetworkState(mContext) != 0) {
			mWeather.setmRefreshTime(System.currentTimeMillis());
			long timeDiff = Math.abs(mWeather.getmTime() - System.currentTimeMillis());
			if (timeDiff >= 600000L) {
				queryWeatherInfo(mWeather.getmAreaID(), mWeather.getmParentCityID(), mWeather.getGmtOffSet(), type);
			} else {
				DataCenter.getInstance(mContext).notifyWithNoUpdate(mWeather);
			}
		}
	}

	/**
	 * 查询天气信息
	 * 
	 * @param areadID
	 * @param type
	 */
	public void queryWeatherInfo(String areadID, String parentID, String gmtOffSet, OperationType type) {
		// Offline requests post code 1048576 with the area ID, but only for ACTIVE or PULL.
		if (NetUtil.getNetworkState(mContext) == 0) {
			ZLog.i(TAG, "NETWORN_NONE)");
			if (type == OperationType.ACTIVE || type == Constant.OperationType.PULL) {
				Message message = Message.obtain();

				message.what = 1048576;
				Map<String, String> map = new HashMap<>();
				map.put("KEY_MAP_AREAID", areadID);
				map.put("KEY_MAP_CITYNAME", "");
				message.obj = map;
				sendMessage(message);
			}
			return;
		}

		// Checked after the offline branch, so an offline call with a null ID still posts 1048576
		// with a null area ID.
		if (areadID == null || areadID.isEmpty()) {
			ZLog.w(TAG, "QueryWeatherInfo  But areadID is Null");
			return;
		}

		// A missing parent falls back to the area ID itself; only the index task uses it.
		if (parentID == null || parentID.isEmpty()) {
			parentID = areadID;
		}

		if ("TYPE_NWS_SERVER".equals("TYPE_NWS_SERVER")) {

			ZLog.d(TAG, "queryWeatherInfo areadID = " + areadID);
			// Six tasks are queued independently. Each result reaches WeatherTaskListener on its
			// own and updates DataCenter in no fixed order.
			WeatherTask airTask = new AirTask(areadID, type, mWeatherListener);
			WeatherTask alarmTask = new AlarmTask(areadID, type, mWeatherListener);

			WeatherTask forecast5dTask = new Forecast5dTask(areadID, type, mWeatherListener);
			WeatherTask hourfcTask = new HourfcTask(areadID, type, mWeatherListener);
			IndexTask indexTask = new IndexTask(areadID, type, mWeatherListener);
			indexTask.setmParentId(parentID);
			WeatherTask observeTask = new ObserveTask(areadID, type, mWeatherListener);

			ThreadPool.getInstance().addTask(airTask);
			ThreadPool.getInstance().addTask(alarmTask);
			ThreadPool.getInstance().addTask(forecast5dTask);
			ThreadPool.getInstance().addTask(hourfcTask);
			ThreadPool.getInstance().addTask(indexTask);
			ThreadPool.getInstance().addTask(observeTask);
			// Without a GMT offset an extra lookup is queued; its single CityModel result is
			// passed to DataCenter.updateModel by the listener.
			if (TextUtils.isEmpty(gmtOffSet)) {
				WeatherTask locKeyCitySearchTask = new LocKeyCitySearchTask(areadID, type, mWeatherListener);
				ThreadPool.getInstance().addTask(locKeyCitySearchTask);
			}

		} else if ("TYPE_NWS_SERVER".equals("TYPE_NUBIA_SERVER")) {
			WeatherTask nubiaTask = new NubiaServerTask(areadID, type, mWeatherListener);
			ThreadPool.getInstance().addTask(nubiaTask);
		}
	}

	/**
	 * 查询天气信息
	 * 
	 * @param areadID
	 */
	public void queryWeatherInfo(String areadID, OperationType type) {
		// Uses the area ID as its own parent and a fixed Asia/Shanghai offset, so this overload
		// never queues the offset lookup.
		queryWeatherInfo(areadID, areadID, "Asia/Shanghai", type);
	}

	/**
	 * Unlike queryWeatherInfo, this method posts code 1048576 when offline for any operation type.
	 * The given listener, not mWeatherListener, receives the GeoTask result.
	 */
	public void getAreaIDByLocation(double longitude, double latitude, OperationType type, WeatherTask.TaskListener listener) {
		if (NetUtil.getNetworkState(mContext) == 0) {
			ZLog.i(TAG, "NETWORN_NONE)");
			Message message = Message.obtain();
			message.what = 1048576;
			Map<String, String> map = new HashMap<>();
			map.put("KEY_MAP_AREAID", "");
			map.put("KEY_MAP_CITYNAME", "");
			message.obj = map;
			sendMessage(message);
		} else {
			GeoTask geoTask = new GeoTask(longitude, latitude, type, listener);
			ThreadPool.getInstance().addTask(geoTask);
		}
	}

	/**
	 * 手动查询所有天气信息
	 *
	 */
	private void queryManualWeatherInfo2(OperationType type) {
		List<CityOrderUnit> cityOrder = CityOrderCenter.getInstance(mContext).getCitysOrder();
		List<String> requestList = new ArrayList<String>();
		for (CityOrderUnit mCityOrderUnit : cityOrder) {
			if (mCityOrderUnit.getmType() != 1) {
				if (!requestList.contains(mCityOrderUnit.getmAreaID())) {
					WeatherModel model = DataCenter.getInstance(mContext).getWeatherByAreaID(mCityOrderUnit.getmAreaID());
					if (model == null) {
						continue;
					}
					long timeDiff = model.getmTime();
					timeDiff = Math.abs(timeDiff - System.currentTimeMillis());
					if (timeDiff < 300000L && model.getmNubiaServerModel() == null) {
						ZLog.d(TAG, "Short Skip");
						continue;
					}
					requestList.add(mCityOrderUnit.getmAreaID());

					queryWeatherWithTimeThreshold(model, type);
				}
			}
		}
	}

	/**
	 * Refreshes only the first city. It skips when there is none, when it is a type 1 location
	 * model, or when its data is under 5 minutes (300,000 ms) from now and has no NubiaServerModel
	 * attached.
	 */
	private void queryManualFirstCityWeatherInfo(OperationType type) {
		WeatherModel model = DataCenter.getInstance(mContext).getWeather(0);
		if (model == null || model.getmType() == 1) {
			return;
		}
		long timeDiff = model.getmTime();
		timeDiff = Math.abs(timeDiff - System.currentTimeMillis());
		if (timeDiff < 300000L && model.getmNubiaServerModel() == null) {
			ZLog.d(TAG, "Short Skip");
			return;
		}
		queryWeatherInfo(model.getmAreaID(), model.getmParentCityID(), model.getGmtOffSet(), type);
	}

	/**
	 * While DataCenter is not prepared, the request is re-posted every 2 seconds through
	 * MESSAGE_QUERY_MANUAL_WEATHER, with the type in message.obj, until DataCenter is prepared.
	 */
	public void queryManualWeatherInfo(OperationType type) {
		ZLog.d(TAG, "Enter queryManualWeatherInfo");
		if(DataCenter.getInstance(mContext).ismIsPrepare()) {
			queryManualFirstCityWeatherInfo(type);
		} else {
			Message message = Message.obtain();
			message.what = MESSAGE_QUERY_MANUAL_WEATHER;
			message.obj = type;
			mHandler.sendMessageDelayed(message, 2000);
		}
	}

	public void locationAndQueryWeatherInfo(OperationType type) {
		ZLog.i(TAG, "Enter locationAndQueryWeatherInfo");

		// Offline requests post code 1048576 with empty area ID and name, and only for ACTIVE or
		// PULL; passive requests end silently.
		if (NetUtil.getNetworkState(mContext) == 0) {
			if (type == OperationType.ACTIVE || type == Constant.OperationType.PULL) {
				Message message = Message.obtain();

				message.what = 1048576;
				Map<String, String> map = new HashMap<>();
				map.put("KEY_MAP_AREAID", "");
				map.put("KEY_MAP_CITYNAME", "");
				message.obj = map;
				sendMessage(message);
			}
			return;
		}

		// With automatic location switched off, the method returns without messages or queries.
		boolean isLocationOpen = PreferenceUtils.getPrefBoolean(mContext, "isLocationOpen",
				true);
		if (!isLocationOpen) {
			ZLog.i(TAG, "Location is Turn OFF");
			return;
		}
		// A location model cached in GarbageCache is reused for every type except PULL, skipping
		// location entirely; a PULL request always locates again.
		WeatherModel m = GarbageCache.getInstance().getLocationWeather();

		if (m != null && type != OperationType.PULL) {
			ZLog.i(TAG, "Get Weather model From garbage. ");

			DataCenter.getInstance(mContext).addWeatherInfo(m);
			return;
		}

		// Passive requests are deferred by 3 seconds and coalesced: while one is pending, further
		// passive calls add nothing.
		if (type == Constant.OperationType.PASSIVE) {
			if (!mHandler.hasMessages(MESSAGE_LOCATION_QUERY_DELAY)) {
				mHandler.sendEmptyMessageDelayed(MESSAGE_LOCATION_QUERY_DELAY, 3000);
			}
		} else {
			// On Android 8.0 and later, when there are no cached scan results but scanning is
			// possible, a Wi-Fi scan runs first. Location then waits for results or the 10-second
			// timeout and starts as ACTIVE.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					&& getWifiScanResults() == 0 && isWifiScanEnabled()) {
				registerWifiScanBroadcast();
				startScan();
				if (!mHandler.hasMessages(MESSAGE_LOCATION_END_SCAN)) {
					mHandler.sendEmptyMessageDelayed(MESSAGE_LOCATION_END_SCAN, 10000);
				}
			} else {
				startLocation(type);
			}
		}
	}

	/**
	 * Every location request made in this class goes through here, with false for the first
	 * argument of getLocationInfo.
	 */
	private void startLocation(OperationType type) {
		ZLog.i(TAG, "startLocation");
		getLocationInfo(false, type);
	}

	private void getLocationInfo(boolean isActiveGetAllLoc, OperationType type) {
		if (mLocationClient == null) {
			mLocationClient = new AMapLocationClient(mContext);
			mLocationClient.setLocationOption(getLocationClientOption(mContext));
			mLocationClient.setLocationListener(mAMapLocationListener);
		}
		// Only ACTIVE and PULL raise the stored type. A PASSIVE call leaves the current value,
		// which the callback resets to PASSIVE after each result.
		if (type == Constant.OperationType.ACTIVE || type == Constant.OperationType.PULL) {
			ZLog.d(TAG, mListenerOperationType + "mListenerOperationType in getLocationInfo");
			mListenerOperationType = OperationType.ACTIVE;
		}

		ZLog.d(TAG, "BaiDu LocationClient start");

		// A running client is stopped before it is started again, so one request is in flight at a
		// time.
		if(mLocationClient.isStarted()){
			mLocationClient.stopLocation();
		}
		mLocationClient.startLocation();
	}

	/**
	 * Builds battery-saving options. setLocationProtocol is called on the class, so the HTTPS
	 * protocol applies to every client, not just this option object.
	 */
	private AMapLocationClientOption getLocationClientOption(Context context) {
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);
		option.setKillProcess(true);
		option.setOffset(true);
		return option;
	}

	/**
	 * While DataCenter is not prepared, this method re-posts itself every 500 ms through
	 * MESSAGE_START_APP_UPDATE2. Once DataCenter is ready it posts MESSAGE_START_APP_UPDATE with
	 * true, which runs appStartUpdate(true) after another 500 ms.
	 */
	public void appStartUpdate() {
		if(!DataCenter.getInstance(mContext).ismIsPrepare()) {
			ZLog.d(TAG, "NotPrepare  Delay update");
			Message message = Message.obtain(mHandler, MESSAGE_START_APP_UPDATE2);
			mHandler.sendMessageDelayed(message, 500);
			return;
		}
		Message message = Message.obtain(mHandler, MESSAGE_START_APP_UPDATE);
		message.obj = Boolean.valueOf(true);
		mHandler.sendMessageDelayed(message, 500);
	}

	/**
	 * Also retries every 500 ms while DataCenter is not prepared. Once it is ready, with location
	 * on, it adds an empty location placeholder when none exists and starts an ACTIVE location
	 * query. With location off, it refreshes the first city instead.
	 */
	public void appStartUpdate(boolean startLocation) {
		if(!DataCenter.getInstance(mContext).ismIsPrepare()) {
			Message message = Message.obtain(mHandler, MESSAGE_START_APP_UPDATE);
			message.obj = Boolean.valueOf(startLocation);
			mHandler.sendMessageDelayed(message, 500);
		} else {
			boolean isLocationOpen = PreferenceUtils.getPrefBoolean(mContext, "isLocationOpen",
					true);
			if (isLocationOpen) {
				if (!DataCenter.getInstance((mContext)).hasLocation()) {
					createAndAddModel("", "", null, 1, null);
				}
				locationAndQueryWeatherInfo(Constant.OperationType.ACTIVE);
			} else {
				queryManualWeatherInfo(Constant.OperationType.ACTIVE);
			}
		}
	}

	/**
	 * Adds the same placeholder as appStartUpdate, but with empty strings instead of null for the
	 * parent ID and offset.
	 */
	public void addEmptyLocModel() {
		boolean isLocationOpen = PreferenceUtils.getPrefBoolean(mContext, "isLocationOpen",
				true);
		if(isLocationOpen) {
			if (!DataCenter.getInstance((mContext)).hasLocation()) {
				createAndAddModel("", "", "", 1, "");
			}
		}
	}


	/**
	 * Type 1 always adds a new location model. Type 0 updates, in place, an existing model found
	 * by ID and name, or adds a new one. Any other type does nothing.
	 */
	public void createAndAddModel(String id, String cityName, String parentId, int type, String gmtOffSet) {
		if (type == 1) {
			WeatherModel locModel = new WeatherModel();
			locModel.setmAreaID(id);
			locModel.setmParentCityID(parentId);
			locModel.setGmtOffSet(gmtOffSet);
			locModel.setmCityName(cityName);
			locModel.setmType(1);
			DataCenter.getInstance(mContext).addWeatherInfo(locModel);
		} else if (type == 0) {
			WeatherModel normalModel = DataCenter.getInstance(mContext).getWeater(id, cityName, 0);
			if (normalModel == null) {
				normalModel = new WeatherModel();
				normalModel.setmAreaID(id);
				normalModel.setmCityName(cityName);
				normalModel.setmParentCityID(parentId);
				normalModel.setGmtOffSet(gmtOffSet);
				normalModel.setmType(0);
				DataCenter.getInstance(mContext).addWeatherInfo(normalModel);
			} else {
				normalModel.setmAreaID(id);
				normalModel.setmCityName(cityName);
				normalModel.setmParentCityID(parentId);
				normalModel.setGmtOffSet(gmtOffSet);
				normalModel.setmType(0);
			}
		}
	}

	private class ControlHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_CHECK_UPGRADE:
				// The upgrade check runs on an AsyncTask background thread, so its network work
				// stays off this handler's thread.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						checkUpgradeV2();
						return null;
					}
				}.execute();

				break;

			case MESSAGE_START_APP_UPDATE:
				// A null obj falls back to true before the call is retried.
				Boolean isDelay = (Boolean) msg.obj;
				if (isDelay == null) {
					appStartUpdate(true);
				} else {
					appStartUpdate(isDelay.booleanValue());
				}
				break;
			case MESSAGE_LOCATION_QUERY_DELAY:
				startLocation(Constant.OperationType.PASSIVE);
				break;
			case MESSAGE_CLOSE_LOCATION_CLIENT:
				cloaseLocationClient();
				break;
			case MESSAGE_QUERY_MANUAL_WEATHER:
				OperationType type =  (OperationType) msg.obj;
				queryManualWeatherInfo(type);
				break;
			case MESSAGE_START_APP_UPDATE2:
				appStartUpdate();
				break;
			case MESSAGE_LOCATION_END_SCAN:
				unRegisterWifiScanBroadCast();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sends only for ACTIVE or PULL, so passive work stays silent; each handler gets an empty
	 * message carrying only the code.
	 */
	private void sendMessage(int what, OperationType type) {
		if (type == OperationType.ACTIVE || type == Constant.OperationType.PULL) {
			for (Handler mHandler : mHandlers) {
				mHandler.sendEmptyMessage(what);
			}
		}
	}

	/**
	 * Stops, unregisters and destroys the client, then clears the field so getLocationInfo builds
	 * a new one; a second call finds null and does nothing.
	 */
	public void cloaseLocationClient() {
		ZLog.i(TAG, "cloaseLocationClient");
		if (mLocationClient != null) {
			ZLog.d(TAG, "LocationClient Stop");
			mLocationClient.stopLocation();
			mLocationClient.unRegisterLocationListener(mAMapLocationListener);
			mLocationClient.onDestroy();
			mLocationClient = null;
		}
	}

	/**
	 * Builds a new Message for each handler, because one Message instance can be queued only once.
	 * The obj reference is shared, and the passed message itself is never sent.
	 */
	private void sendMessage(Message outMessage) {
		for (Handler mHandler : mHandlers) {
			Message message = Message.obtain();
			message.what = outMessage.what;
			message.arg1 = outMessage.arg1;
			message.arg2 = outMessage.arg2;
			message.obj = outMessage.obj;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Copy-on-write, so handlers can be added or removed while a send loop is iterating.
	 */
	private List<Handler> mHandlers = new CopyOnWriteArrayList<Handler>();

	public void addActivityHandler(Handler mHandler) {
		mHandlers.add(mHandler);
	}

	public void removeActivityHandler(Handler mHandler) {
		mHandlers.remove(mHandler);
	}

	/**
	 * Counts consecutive refreshWeatherData calls on a location model, capped at 3. A relocation
	 * sets it back to 0 before the increment, so it ends at 1; any non-location refresh sets it to
	 * 0.
	 */
	private int refreshCount = 0;

	/**
	 *
	 * @param mWeather
	 * @param type
	 * @return true 如果刷新时间没到 不会调用refresh函数
	 */
	public boolean refreshWeatherData(final WeatherModel mWeather, final OperationType type) {
		// Returns false when offline or when a fetch starts, and true when only a no-update notice
		// was given. For example, a location model 5 minutes old starts with the count at 0. The
		// first three calls only notify, raising the count to 3. The fourth call is over 3 minutes
		// (180,000 ms) with a count above 2, so it relocates.
		boolean needNotityWithoutUpdate = false;
		if (NetUtil.getNetworkState(mContext) == 0) {
			ZLog.i(TAG, "NETWORN_NONE)");
			if (type == OperationType.ACTIVE || type == Constant.OperationType.PULL) {
				Message message = Message.obtain();
				message.what = 1048576;
				Map<String, String> map = new HashMap<>();
				map.put("KEY_MAP_AREAID", mWeather.getmAreaID());
				map.put("KEY_MAP_CITYNAME", mWeather.getmCityName());
				message.obj = map;
				sendMessage(message);
			}
			return false;
		}
		mWeather.setmRefreshTime(System.currentTimeMillis());
		if (mWeather.getmType() == 1) {
			ZLog.i(TAG, refreshCount + " count");
			long timeDiff = mWeather.getmTime();
			timeDiff = Math.abs(timeDiff - System.currentTimeMillis());
			// Location data more than 10 minutes from now always triggers a new location and
			// query, whatever the count.
			if (timeDiff > 600000L) {
				getInstance(WeatherApplication.getInstance().getContext()).locationAndQueryWeatherInfo(type);
				refreshCount = 0;
			} else if(refreshCount > 2 && timeDiff > 180000L){
				ZLog.i(TAG, "do refresh");

				getInstance(WeatherApplication.getInstance().getContext()).locationAndQueryWeatherInfo(type);
				refreshCount = 0;
			} else {
				DataCenter.getInstance(mContext).notifyWithNoUpdate(mWeather);
				needNotityWithoutUpdate = true;
			}

			// Runs after the branch above, so a relocation leaves the count at 1 rather than 0.
			if (refreshCount < 3) {
				refreshCount++;
			}
		} else {
			refreshCount = 0;
			long timeDiff = mWeather.getmTime();
			timeDiff = Math.abs(timeDiff - System.currentTimeMillis());
			// For ordinary cities, data under 10 minutes old is reused. A PASSIVE refresh skips
			// even the no-update notice, but still returns true.
			if (timeDiff < 600000L) {
				if (Constant.OperationType.PASSIVE != type) {
					DataCenter.getInstance(mContext).notifyWithNoUpdate(mWeather);
				}
				needNotityWithoutUpdate = true;
			} else {
				getInstance(WeatherApplication.getInstance().getContext()).queryWeatherInfo(mWeather.getmAreaID(), mWeather.getmParentCityID(),
						mWeather.getGmtOffSet(), type);
			}
		}

        return needNotityWithoutUpdate;
	}

	private class mIGetVersionListener implements IGetVersionListener {

		@Override
		public void onGetNewVersion(VersionData versionData) {
			ZLog.i(TAG, "IGetVersionListener onGetNewVersion versionData = " + versionData);
			ZLog.v(TAG, "onGetNewVersion");
			if (versionData == null) {
				ZLog.e(TAG, "onGetNewVersion VersionData is Null");
				return;
			}

			// If the APK is already downloaded, the install prompt (code 1048581 with the
			// VersionData under VersionDL) is sent only when isInstallMsgNeeded allows it.
			// Otherwise the download starts only on network state 1.
			if (mUpgradeManager.isApkExist(versionData)) {
				if (isInstallMsgNeeded()) {
					Message message = Message.obtain();
					message.what = 1048581;
					Map<String, Object> arg = new HashMap<>();
					arg.put("VersionDL", versionData);
					message.obj = arg;
					sendMessage(message);
					ZLog.i(TAG, "has been dl, dialog on");
				}
				ZLog.i(TAG, "has been dl, dialog off");
			} else {
				if (NetUtil.getNetworkState(mContext) == 1) {
					downloadNewVersion(versionData);
				} else {
					ZLog.i(TAG, "do not dl new version in modile mode");
				}
			}
		}

		@Override
		public void onGetNoVersion() {
			ZLog.i(TAG, "IGetVersionListener onGetNoVersion ");
			Calendar ca = Calendar.getInstance();
			int day = ca.get(Calendar.DATE);
			ZLog.v(TAG, "day " + day);
			// Stores only the day of the month (1 to 31), not a full date.
			PreferenceUtils.setPrefInt(mContext, "UPGRADE_CHECK", day);
			ZLog.v(TAG, "set UPGRADE_CHECK" + day);
		}

		@Override
		public void onError(int errorCode) {
			ZLog.w(TAG, "IGetVersionListener onError code = " + errorCode);
			switch (errorCode) {
			default:
				break;
			}
		}
	}

	/**
	 * A null version is ignored; otherwise installation goes through the manager created by
	 * checkUpgradeV2.
	 */
	public void installNewVersion(VersionData newVersionData) {
		if (newVersionData != null) {
			mUpgradeManager.install(mContext, newVersionData);
		}
	}

	/**
	 * A listener is added on every call and removed on pause, error or completion. Progress pauses
	 * the download on network state 2.
	 */
	public void downloadNewVersion(final VersionData newVersionData) {
		ZLog.i(TAG, "downloadNewVersion ");

		// The listener keeps newVersionData so that it can build the install prompt once the
		// download completes.
		mUpgradeManager.addDownLoadListener(new IDownLoadListener() {

			@Override
			public void onStartDownload() {
				ZLog.i(TAG, "onStartDownload ");

			}

			@Override
			public void onResumeDownload() {
				ZLog.d(TAG, "onResumeDownload ");

			}

			@Override
			public void onDownloadProgress(int currentProgress) {
				ZLog.d(TAG, "onDownloadProgress ");
				if (NetUtil.getNetworkState(mContext) == 2) {
					ZLog.i(TAG, "change to mobile network, pause dl");
					mUpgradeManager.pauseDownload();
				}
			}

			@Override
			public void onDownloadPause() {
				ZLog.i(TAG, "onDownloadPause ");
				mUpgradeManager.removeDownloadListener(this);
			}

			@Override
			public void onDownloadError(int errorCode) {
				ZLog.w(TAG, "onDownloadError " + errorCode);
				mUpgradeManager.removeDownloadListener(this);
			}

			@Override
			public void onDownloadComplete(String PathFile) {
				ZLog.i(TAG, "onDownloadComplete " + PathFile);
				// Completion uses the same daily gate as the already-downloaded path, so the
				// prompt may be skipped if one was sent within the last day.
				if (newVersionData != null && isInstallMsgNeeded()) {
					Message message = Message.obtain();
					message.what = 1048581;
					Map<String, Object> arg = new HashMap<>();
					arg.put("VersionDL", newVersionData);
					message.obj = arg;
					sendMessage(message);
				}
				mUpgradeManager.removeDownloadListener(this);
			}
		});

		if (newVersionData != null) {
            mUpgradeManager.startApkDown(mContext, newVersionData);
        }
	}

	public void searchCities(String keywords) {
		// When offline, code 1048585 is posted at once and no task is queued.
		if (NetUtil.getNetworkState(mContext) == 0) {
			ZLog.i(TAG, "NETWORN_NONE)");
			Message message = Message.obtain();
			message.what = 1048585;
			sendMessage(message);
			return;
		}

		OperationType type = OperationType.SEARCH;
		WeatherTask citySearchTask = new CitySearchTask(keywords, type, mWeatherListener);
		ThreadPool.getInstance().addTask(citySearchTask);
		// Saved for the precise-search fallback; a newer search replaces the term that an older
		// pending fallback would read.
		mSearchKeywords = keywords;
	}

	private class WeatherTaskListener implements WeatherTask.TaskListener {

		@Override
		public void doSuccess(Map<String, String> taskMap, Response response) {
			// The task map carries the task type, the area ID and the OperationType name; an empty
			// or missing name defaults to PASSIVE, and valueOf throws on an unknown name.
			String taskType = taskMap.get("KEY_MAP_TYPE");
			String areaID = taskMap.get("KEY_MAP_AREAID");
			String curOperationType = taskMap.get("KEY_MAP_OPERATION_TYPE");
			OperationType type = OperationType.PASSIVE;
			if (curOperationType != null && !curOperationType.isEmpty()) {
				type = OperationType.valueOf(curOperationType);
			}
			// A failed body read leaves an empty string, which is still passed to the model
			// builder below.
			String strParam = "";
			try {
				strParam = response.body().string();
			} catch (IOException e) {
				ZLog.e(TAG, "", e);
			}
			// Each part of the weather data is built and stored through its own updateModel call,
			// independent of the other tasks.
			if (taskType.equals(AirTask.getTaskType())) {
				AQIModel model = AQIModel.buildForHuaFeng(areaID, strParam);
				DataCenter.getInstance(mContext).updateModel(model);
			} else if (taskType.equals(AlarmTask.getTaskType())) {
				AlarmModel model = AlarmModel.buildForHuaFeng(areaID, strParam);
				DataCenter.getInstance(mContext).updateModel(model);
			} else if (taskType.equals(Forecast5dTask.getTaskType())) {
				Forecast5dModel model = Forecast5dModel.buildForHuaFeng(areaID, strParam);
				DataCenter.getInstance(mContext).updateModel(model);
			} else if (taskType.equals(HourfcTask.getTaskType())) {
				HourfcModel model = HourfcModel.buildForHuaFeng(areaID, strParam);
				DataCenter.getInstance(mContext).updateModel(model);
			} else if (taskType.equals(IndexTask.getTaskType())) {
				IndexModel model = IndexModel.buildForHuaFeng(areaID, strParam);
				DataCenter.getInstance(mContext).updateModel(model);
			} else if (taskType.equals(ObserveTask.getTaskType())) {
				ObserveModel model = ObserveModel.buildForHuaFeng(areaID, strParam);
				DataCenter.getInstance(mContext).updateModel(model);
			} else if (taskType.equals(PastDayTask.getTaskType())) {
				return;
			} else if (taskType.equals(NubiaServerTask.getTaskType())) {
				NubiaServerModel model = NubiaServerModel.build(areaID, strParam);
				WeatherModel mWeatherModel = model.build(null);
				DataCenter.getInstance(mContext).updateModelForNubia(mWeatherModel);
			} else if (taskType.equals(CitySearchTask.getTaskType())) {
				// Non-empty results go out as code 1048583 with the list. Empty results give
				// 1048585 when offline, otherwise one precise search with the saved keywords, or
				// 1048584 with the task map when no keywords are saved.
				List<CityModel> cityModels = CityModel.buildForHuaFeng(strParam);
				Message message = Message.obtain();
				if (cityModels != null && !cityModels.isEmpty()) {
					message.what = 1048583;
					message.obj = cityModels;
				} else {
					if (NetUtil.getNetworkState(mContext) == 0) {
						ZLog.i(TAG, "NETWORN_NONE)");
						message.what = 1048585;
					} else {
						// 模糊搜索无结果时改用精确搜索
						if (!TextUtils.isEmpty(mSearchKeywords)) {
							WeatherTask preciseCitySearchTask = new PreciseCitySearchTask(mSearchKeywords,
									OperationType.SEARCH, mWeatherListener);
							ThreadPool.getInstance().addTask(preciseCitySearchTask);
							return;
						}
						message.what = 1048584;
						message.obj = taskMap;
					}
				}

				sendMessage(message);
				return;
			} else if (taskType.equals(PreciseCitySearchTask.getTaskType())) {
				// The precise search has no further fallback: empty results always give 1048584
				// with the task map.
				List<CityModel> cityModels = CityModel.buildForHuaFeng(strParam);
				Message message = Message.obtain();
				if (cityModels != null && !cityModels.isEmpty()) {
					message.what = 1048583;
					message.obj = cityModels;
				} else {
					message.what = 1048584;
					message.obj = taskMap;
				}
				sendMessage(message);
				return;
			} else if (taskType.equals(LocKeyCitySearchTask.getTaskType())) {
				CityModel city = CityModel.buildForHuaFengWithSingleCity(strParam);
				DataCenter.getInstance(mContext).updateModel(city);
				return;
			}
		}

		@Override
		public void doFail(Map<String, String> taskMap, Response response) {
			// ACTIVE or PULL failures post 1048579 and SEARCH failures post 1048584, both with the
			// task map; PASSIVE failures post nothing, and the response is closed in every case.
			String curOperationType = taskMap.get("KEY_MAP_OPERATION_TYPE");
			OperationType type = OperationType.PASSIVE;
			if (curOperationType != null && !curOperationType.isEmpty()) {
				type = OperationType.valueOf(curOperationType);
			}
			Message message = Message.obtain();
			message.obj = taskMap;
			if (type == OperationType.ACTIVE || type == Constant.OperationType.PULL) {
				message.what = 1048579;
				sendMessage(message);
			} else if (type == OperationType.SEARCH) {
				message.what = 1048584;
				sendMessage(message);
			}
			if (response != null) {
				response.close();
			}
		}

		@Override
		public void doException(Map<String, String> taskMap, Response response) {
			// Differs from doFail: SEARCH exceptions post 1048585 without the task map, and the
			// response is not closed here.
			String curOperationType = taskMap.get("KEY_MAP_OPERATION_TYPE");
			OperationType type = OperationType.PASSIVE;
			if (curOperationType != null && !curOperationType.isEmpty()) {
				type = OperationType.valueOf(curOperationType);
			}
			Message message = Message.obtain();
			if (type == OperationType.ACTIVE || type == Constant.OperationType.PULL) {
				message.what = 1048579;
				message.obj = taskMap;
				sendMessage(message);
			} else if (type == OperationType.SEARCH) {
				message.what = 1048585;
				sendMessage(message);
			}
		}
	}

	private Notification buildNotification() {
		Notification.Builder mBuilder = new Notification.Builder(mContext);
		mBuilder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("Location")
				.setContentText("正在后台运行")
				.setWhen(System.currentTimeMillis());

		mBuilder.setDefaults(Notification.DEFAULT_ALL);
		mBuilder.setAutoCancel(true);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			final Bundle extras = new Bundle();
			final String NUBIA_CONTENT_SORT_KEY = "nubiaSort";
			final String NUBIA_CONTENT_SORT_NOTIFY = "Notify";
			extras.putString(NUBIA_CONTENT_SORT_KEY, NUBIA_CONTENT_SORT_NOTIFY);
			mBuilder.setExtras(extras);
			mBuilder.setSortKey("z0");
		}

		Notification notification = null;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification = mBuilder.build();
		} else {
			notification = mBuilder.getNotification();
		}
		return notification;
	}
}
