/*
 * Listens to DataCenter changes and turns them into three kinds of refresh: home-screen shortcuts
 * for saved cities, widget data, and status notifications. Each observed change schedules a
 * shortcut refresh. It also schedules a widget and notification refresh, but only when the first
 * city in DataCenter differs from a remembered snapshot. Both jobs go through a Handler with a
 * one-second delay. A job is not queued again while one of its kind is still pending, so a burst
 * of changes yields one refresh of each kind. The handled messages run their work on AsyncTask
 * background threads.
 */
package cn.dradaria.weather.data;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.dradaria.weather.R;
import cn.dradaria.weather.app.WeatherApplication;
import cn.dradaria.weather.model.WeatherModel;
import cn.dradaria.weather.ui.activity.CityAddActivity;
import cn.dradaria.weather.ui.activity.MainActivity;
import cn.dradaria.weather.ui.notification.NotificationController;
import cn.dradaria.weather.ui.widget.WidgetDataCache;
import cn.dradaria.weather.utils.ForceTouchUtils;
import cn.dradaria.weather.utils.TimeUtils;
import cn.dradaria.weather.utils.WeatherUtils;
import cn.dradaria.weather.utils.ZLog;

import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class NotifyCenter {

	private static final String TAG = "NotifyCenter";
	private static final int MESSAGE_NOTIFY_BROADCAST = 0x1300001;
	private static final int MESSAGE_NOTIFY_FORCE_TOUCH = 0x1300002;
	private Handler mHandler = null;
	/**
	 * Serializes observer callbacks so the snapshot check and scheduling happen one change at a
	 * time.
	 */
	private Object mLock = new Object();

	private Context mContext;
	/**
	 * Snapshot of DataCenter's first entry, used by isNeedNotify to detect a change; becomes null
	 * once DataCenter reports no first entry.
	 */
	private WeatherModel mLastWeatherModel = new WeatherModel();;

	/**
	 * The Handler is created here with no Looper argument, so it binds to the Looper of whichever
	 * thread first calls getInstance.
	 */
	private NotifyCenter(Context context) {
		this.mContext = context;
		mHandler = new NotifyHanlder();
		initFirstData();
		DataCenter.getInstance(mContext).addObserver(new NotifyCenterObserver());
		
	}

	/**
	 * Area ID and city name start as empty strings so the equals comparisons in isNeedNotify have
	 * non-null values when DataCenter is empty.
	 */
	private void initFirstData() {
		mLastWeatherModel.setmAreaID("");
		mLastWeatherModel.setmCityName("");
		if(DataCenter.getInstance(mContext).getSize() > 0){
			mLastWeatherModel.copyModelV3(DataCenter.getInstance(mContext).getWeather(0));
		}
	}

	private static NotifyCenter mInstance = null;
	
	public static synchronized NotifyCenter getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new NotifyCenter(context);
		}
		return mInstance;
	}
	
	
	/**
	 * Reports a change when exactly one side is null, the times differ, or, with equal times, the
	 * area ID or city name differs; both null gives false. Example: same time but a different city
	 * name gives true. On true the snapshot is updated, so a second call with no change returns
	 * false.
	 */
	public boolean isNeedNotify(){
		boolean result=false;
		WeatherModel MweatherModel=DataCenter.getInstance(mContext).getWeather(0);
		if(mLastWeatherModel!=null && MweatherModel!=null){
			if(mLastWeatherModel.getmTime()!=MweatherModel.getmTime()){
				result=true;
			}else{
				if(!mLastWeatherModel.getmAreaID().equals(MweatherModel.getmAreaID())||!mLastWeatherModel.getmCityName().equals(MweatherModel.getmCityName())){
					result=true;
				}	
			}	
		}else if(mLastWeatherModel==null && MweatherModel!=null){
			result=true;
		}else if(mLastWeatherModel!=null && MweatherModel==null){
			result=true;
		}
		if(result){
			if(MweatherModel==null){
				mLastWeatherModel=null;
			}else{
				if(mLastWeatherModel==null){
					mLastWeatherModel=new WeatherModel();
				}
				mLastWeatherModel.copyModelV3(MweatherModel);
			}
		}
		return result;
	}

	/**
	 * Only the listed operation types schedule a refresh; others are ignored here.
	 */
	private void sendForceTouchBroadCast(Object object) {
		DataCenter.ObserverObject objectData = ((DataCenter.ObserverObject) object);
		DataCenter.OperationType type = objectData.getmOperationType();
		if (type == DataCenter.OperationType.ADD || type == DataCenter.OperationType.REMOVE
				|| type == DataCenter.OperationType.SWTICH || type == DataCenter.OperationType.CLEAR
				|| type == DataCenter.OperationType.UPDATE_LOCATION
				|| type == DataCenter.OperationType.UPDATE) {
			if(!mHandler.hasMessages(MESSAGE_NOTIFY_FORCE_TOUCH)){
				mHandler.sendEmptyMessageDelayed(MESSAGE_NOTIFY_FORCE_TOUCH,1000);
			}
		}
	}

	private class NotifyHanlder extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_NOTIFY_BROADCAST:
				new AsyncTask<Void, Void, Void>(){

					@Override
					protected Void doInBackground(Void... params) {
						notifyByBroadcast();
						showNotification();
						return null;
					}}.execute();
				break;
			case MESSAGE_NOTIFY_FORCE_TOUCH:
				new AsyncTask<Void, Void, Void>(){

					@Override
					protected Void doInBackground(Void... params) {
						setForceTouchInfo();
						return null;
					}}.execute();
				break;
			}
		}
	}
	
	private class NotifyCenterObserver implements Observer {
		@Override
		public void update(Observable observable, Object data) {

			// The shortcut refresh is scheduled before the snapshot check, so it runs even when
			// the first city is unchanged.
			synchronized (mLock) {
				if (data != null) {
					sendForceTouchBroadCast(data);
					if (!isNeedNotify()) {
						ZLog.v(TAG,"The FirstData do not change, there is no need Notify");
					} else {
						DataCenter.ObserverObject objectData = ((DataCenter.ObserverObject) data);						
						DataCenter.OperationType type = objectData.getmOperationType();
						if (type == DataCenter.OperationType.ADD || type == DataCenter.OperationType.REMOVE
								|| type == DataCenter.OperationType.SWTICH
								|| type == DataCenter.OperationType.CLEAR
								|| type == DataCenter.OperationType.UPDATE_LOCATION
								|| type == DataCenter.OperationType.UPDATE) {
							if(!mHandler.hasMessages(MESSAGE_NOTIFY_BROADCAST)){
								mHandler.sendEmptyMessageDelayed(MESSAGE_NOTIFY_BROADCAST,1000);
							}
						}
					}
				}
			}

		}
	}

	/**
	 * Refreshes three notification variants, 0, 1 and 2, all for DataCenter's first entry; nothing
	 * is shown when it is null.
	 */
	private void showNotification(){
		NotificationController mNotificationController = new NotificationController(WeatherApplication.getInstance().getContext());;
		WeatherModel model = DataCenter.getInstance(mContext).getWeather(0);
		if(model!=null&&mNotificationController!=null){

			mNotificationController.updateNotification(model,0);
			mNotificationController.updateNotification(model,1);
			mNotificationController.updateNotification(model,2);
		}
	}
	
	public void notifyByBroadcast() {
		ZLog.d(TAG ,"notifyByBroadcast");
		WidgetDataCache.getInstance().initWeatherDataSync(mContext);
	}

	/**
	 * All four shortcut IDs are removed first, so each run rebuilds the set from scratch. City
	 * shortcuts cover list positions 1 to 3 only, never position 0. Example with 5 cities:
	 * positions 3, 2 and 1 become slots 2, 1 and 0.
	 */
	public void setForceTouchInfo() {

		List<WeatherModel> weatherList = DataCenter.getInstance(mContext)
				.getWeatherList();

		if (weatherList != null) {
			int size = weatherList.size();
			Intent addCityIntent = new Intent();
			addCityIntent.setAction("android.intent.action.AddCity");
			addCityIntent.setClassName(mContext.getPackageName(),
					CityAddActivity.class.getName());
			String iconResName = "add";
			String lableResName = mContext.getResources().getString(
					R.string.city_list_add_city);
			ForceTouchUtils.removeShortcut("id_city_1");
			ForceTouchUtils.removeShortcut("id_city_2");
			ForceTouchUtils.removeShortcut("id_city_3");
			ForceTouchUtils.removeShortcut("weather_add_city");
			if(size==0){
				ForceTouchUtils.addNormalShortcut("weather_add_city",
						iconResName, lableResName, addCityIntent,
						0);
			}else{
				if (size >= 4) {
					setCityInfo(weatherList.get(3),2);
					setCityInfo(weatherList.get(2),1);
					setCityInfo(weatherList.get(1),0);
				} else {
					if (size == 3) {
						
						setCityInfo(weatherList.get(2),1);
						setCityInfo(weatherList.get(1),0);
					} else if (size == 2) {
						if(weatherList != null && weatherList.size() >= 2){
							
							WeatherModel Model=weatherList.get(1);
							if(Model!=null){
								setCityInfo(Model,0);	
							}
						}
						
					}
				}
				// The add-city shortcut appears while the list is below 9 plus the first entry's
				// type. Example: with a type-1 first entry the limit is 10, so 9 cities still show
				// it.
				int maxSzie = 9;
				if (size > 0) {
					WeatherModel model = weatherList.get(0);
					maxSzie += model.getmType();
				}
				if (size < maxSzie) {
					ForceTouchUtils.addNormalShortcut(
							"weather_add_city", iconResName,
							lableResName, addCityIntent,
							0);
				}
				ZLog.d(TAG ,"setForceTouchInfo " + size);
			}
		}
	}

	/**
	 * Entries with a null or empty city name get no shortcut.
	 */
	private void setCityInfo(WeatherModel model,int index) {

		if (model.getmCityName() != null && !TextUtils.isEmpty(model.getmCityName())){ 
			long currentTime = System.currentTimeMillis();
			Date date = new Date(currentTime);
			// Truncates the current time to the start of the hour before looking up that hour's
			// temperature.
			date.setMinutes(0);
			date.setSeconds(0);
			WeatherUtils.HourTempAndWeather hourModel= WeatherUtils.getHourTempAndWeather(date,model);
			String lableResName = model.getmCityName();
			int rank = -1;
			String cityId = null;
			String typeCity1 = null;
			Intent intent = new Intent();
			intent.setAction("android.intent.action.opencity");
			intent.setClassName(mContext.getPackageName(),
					MainActivity.class.getName());
			// index + 1 is the city's position in DataCenter's list, matching the positions chosen
			// in setForceTouchInfo.
			intent.putExtra("CITY_INDEX", index + 1);
			
			String  iconResName="";
			if (model.getmType() == 1) {
				iconResName = "location_black";
			} else {
				iconResName = "dot";
			}
			// Slot 0 gets id_city_3 with rank 4, and slot 2 gets id_city_1 with rank 2. An index
			// outside 0 to 2 leaves cityId null and rank -1, but setForceTouchInfo passes only 0
			// to 2.
			switch (index) {
			case 0:
				rank = 4;
				cityId = "id_city_3";
				break;
			case 1:
				rank = 3;
				cityId = "id_city_2";
				break;
			case 2:
				rank = 2;
				cityId = "id_city_1";
				break;
			default:
				break;
			}
		
			// The temperature label is left null unless an hourly temperature exists and TimeUtils
			// judges the data current.
			if (hourModel.getmTemp() != null && TimeUtils.isDataUpToDate(model)) {
				typeCity1 = hourModel.getmTemp() + "°";
			}
			ForceTouchUtils.addShortcut(cityId, iconResName,
					lableResName, intent, rank, typeCity1);
		}
	}

}
