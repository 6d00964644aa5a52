/*
 * Keeps the user's city order in shared preferences, synchronized with the in-memory order held by
 * DataCenter. The single instance registers itself as a DataCenter observer. Order changes and
 * clears each post a delayed handler message, and that message writes DataCenter's current order
 * string to the preference. getCitysOrder reads the stored string back and parses it into units,
 * keeping only types 0 and 1.
 */
package cn.dradaria.weather.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.dradaria.weather.data.DataCenter.ObserverObject;
import cn.dradaria.weather.data.DataCenter.OperationType;
import cn.dradaria.weather.utils.PreferenceUtils;
import cn.dradaria.weather.utils.ZLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class CityOrderCenter {

	private final static String TAG = "CityOrderCenter";
	
	private static final int MESSAGE_CITY_ORDER_UPDATE = 0x1200001;
	private static final int MESSAGE_CITY_ORDER_CLEAR = 0x1200002;
	
	private final static String KEY_PREFS_CITY_ORDER = "CITY_ORDER";
	
	/**
	 * Created once by getInstance and never reset, so the first context passed is the one kept.
	 */
	private static CityOrderCenter mInstance = null;
	
	private Context mContext;
	
	private Object mLock = new Object();
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that constructs the
	 * center, so the delayed preference writes run on that thread.
	 */
	private Handler mHandler = new CityOrderHanlder();
	/**
	 * One stored entry: an area ID plus a numeric type. A type string that does not parse becomes
	 * -1, which parseCityOrderStr then drops.
	 */
	public class CityOrderUnit {
		private String mAreaID;
		public CityOrderUnit(String areaID, String type){
			mAreaID = areaID;
			try {
				mType = Integer.parseInt(type);
			} catch(Exception e){
				ZLog.e(TAG, "Wrong CityOrderUnit Type");
				mType = -1;
			}
		}
		private int mType;
		public String getmAreaID() {
			return mAreaID;
		}
		public int getmType() {
			return mType;
		}
	}
	
	private CityOrderCenter(Context context) {
		mContext = context;
		DataCenter.getInstance(mContext).addObserver(new DataCenterObserver());
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance; later calls ignore
	 * their context argument.
	 */
	public synchronized static CityOrderCenter getInstance(Context context){
		if (mInstance == null) {
			mInstance = new CityOrderCenter(context);
		}
		return mInstance;
	} 
	
	/**
	 * Returns an empty list when nothing is stored. On OutOfMemoryError it deletes the stored
	 * string, so later calls start from empty.
	 */
	public List<CityOrderUnit> getCitysOrder(){
		List<CityOrderUnit> result = new ArrayList<CityOrderUnit>();
		try{
			String value = PreferenceUtils.getPrefString(mContext, KEY_PREFS_CITY_ORDER, "");
			ZLog.i(TAG, "Get CityOrder Pref, value = " + value);
			result = parseCityOrderStr(value);
		}catch(OutOfMemoryError e){
			ZLog.e(TAG, "OutOfMemoryError");
			PreferenceUtils.removePrefString(mContext, KEY_PREFS_CITY_ORDER);
		}
		return result;
	}
	
	/**
	 * Entries are separated by ';' and fields by '|'. For example, "A1|0;B2|1;C3|5" yields A1 with
	 * type 0 and B2 with type 1; C3 is dropped because type 5 is not 0 or 1.
	 */
	private List<CityOrderUnit> parseCityOrderStr(String value){
		List<CityOrderUnit> result = new ArrayList<CityOrderUnit>();
		if(null != value && value.length() > 0){
			String[] units = value.split(";");
			if(units.length > 0){
				for(String item : units){
					String[] unit = item.split("\\|");
					CityOrderUnit cityOrder = new CityOrderUnit(unit[0], unit[1]);
					if(0 == cityOrder.getmType() || 1 == cityOrder.getmType()){
						result.add(cityOrder);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Reads the order string at call time rather than when the change was observed, so one write
	 * covers every change made before it.
	 */
	public void updateCityOrder(){
		String value = DataCenter.getInstance(mContext).getOrderStr();
		ZLog.d(TAG, "Update CityOrder Pref, value = " + value);
		PreferenceUtils.setPrefString(mContext, KEY_PREFS_CITY_ORDER, value);
	}
	
	public void clearCityOrder(){
		updateCityOrder();
	}
	
	private class DataCenterObserver implements Observer{
		
		@Override
		public void update(Observable observable, Object arg) {
			synchronized(mLock){
				// Notifications without an argument carry no operation type and are ignored.
				if(null != arg){
					ObserverObject observerObj = (ObserverObject) arg;
					OperationType operationtype = observerObj.getmOperationType();
					// Coalesce bursts of changes into one delayed preference write
					if(operationtype == OperationType.ADD || operationtype == OperationType.REMOVE || operationtype == OperationType.SWTICH || operationtype == OperationType.UPDATE_LOCATION){
						if(!mHandler.hasMessages(MESSAGE_CITY_ORDER_UPDATE)){
							// Skipping the post while a message is pending means a burst of
							// changes within the 3000 ms window produces a single write.
							mHandler.sendEmptyMessageDelayed(MESSAGE_CITY_ORDER_UPDATE, 3000);
						}
					}else if(operationtype == OperationType.CLEAR){
						if(!mHandler.hasMessages(MESSAGE_CITY_ORDER_CLEAR)){
							mHandler.sendEmptyMessageDelayed(MESSAGE_CITY_ORDER_CLEAR, 3000);
						}
					}
				}
			}
		}
	}
	
	private class CityOrderHanlder extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both cases end in the same preference write of DataCenter's order string as it
			// stands when the message fires.
			switch (msg.what) {
			case MESSAGE_CITY_ORDER_UPDATE:
				updateCityOrder();
				break;
			case MESSAGE_CITY_ORDER_CLEAR:
				clearCityOrder();
				break;
			}
		}
	}
}
