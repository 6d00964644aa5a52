/*
 * Gathers all weather data for one city in a single object. That covers observation, hourly and
 * five-day forecasts, AQI, index, alarm and past days, alongside the city identity, type, GMT
 * offset and refresh timestamps. Each BaseModel subclass places itself here through
 * setToWeatherModel. updateTime stamps the refresh times only when the parts were updated at about
 * the same moment. The three copy methods move data between instances with different coverage and
 * null rules. Copies share part references because the setters assign the objects directly.
 */
package cn.dradaria.weather.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WeatherModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private AQIModel mAQI;
	private AlarmModel mAlarm;
	private ObserveModel mObserve;
	private HourfcModel mHourfc;
	private Forecast5dModel mForecast5d;
	private IndexModel mIndex;
	private PastDayModel mPastDay;// 过去几天的信息

	private String mAreaID;
	private String mCityName;
	private String mParentCityID;
	/**
	 * Either TYPE_MANUAL or TYPE_AUTO.
	 */
	private int mType;//城市类型
	public static final int TYPE_MANUAL = 0;//手工添加
	public static final int TYPE_AUTO = 1;//定位添加
	
	
	/**
	 * Both timestamps are set together by updateTime to the same clock reading when its check
	 * passes.
	 */
	private long mTime = 0; // 当前天气刷新时间
	private long mRefreshTime = 0; // 上次刷新时间
	
	private NubiaServerModel mNubiaServerModel; // 服务器上对应城市信息
	
	/**
	 * Carried over only by copyModelV2; copyModel and copyModelV3 leave it unchanged.
	 */
	private String mGmtOffSet = null;
	
	/**
	 * Always returns seven entries in this fixed order and includes nulls for missing parts, so
	 * callers must skip nulls.
	 */
	public List<BaseModel> getBaseModels() {
		List<BaseModel> result = new ArrayList<BaseModel>();
		result.add(mObserve);
		result.add(mForecast5d);
		result.add(mHourfc);
		result.add(mAQI);
		result.add(mIndex);
		result.add(mAlarm);
		result.add(mPastDay);
		return result;
	}


	public String getGmtOffSet() {
		return mGmtOffSet;
	}

	public void setGmtOffSet(String gmtOffSet) {
		mGmtOffSet = gmtOffSet;
	}

	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	public String getmCityName() {
		return mCityName;
	}

	public void setmCityName(String mCityName) {
		this.mCityName = mCityName;
	}

	public AlarmModel getmAlarm() {
		return mAlarm;
	}

	public void setmAlarm(AlarmModel mAlarm) {
		this.mAlarm = mAlarm;
	}

	public String getmAreaID() {
		return mAreaID;
	}

	public void setmAreaID(String mAreaID) {
		this.mAreaID = mAreaID;
	}

	public ObserveModel getmObserve() {
		return mObserve;
	}

	public void setmObserve(ObserveModel mObserve) {
		this.mObserve = mObserve;
	}

	public Forecast5dModel getmForecast5d() {
		return mForecast5d;
	}

	public void setmForecast5d(Forecast5dModel mForecast1d) {
		this.mForecast5d = mForecast1d;
	}

	public HourfcModel getmHourfc() {
		return mHourfc;
	}

	public void setmHourfc(HourfcModel mHourfc) {
		this.mHourfc = mHourfc;
	}

	public AQIModel getmAQI() {
		return mAQI;
	}

	public void setmAQI(AQIModel mAQI) {
		this.mAQI = mAQI;
	}

	public IndexModel getmIndex() {
		return mIndex;
	}

	public void setmIndex(IndexModel mIndex) {
		this.mIndex = mIndex;
	}

	public PastDayModel getmPastDay() {
		return mPastDay;
	}

	public void setmPastDay(PastDayModel mPastDay) {
		this.mPastDay = mPastDay;
	}

	public long getmTime() {
		return mTime;
	}

	public void setmTime(long mTime) {
		this.mTime = mTime;
	}

	public NubiaServerModel getmNubiaServerModel() {
		return mNubiaServerModel;
	}

	public void setmNubiaServerModel(NubiaServerModel mNubiaServerModel) {
		this.mNubiaServerModel = mNubiaServerModel;
	}

	public long getmRefreshTime() {
		return mRefreshTime;
	}

	public void setmRefreshTime(long mRefreshTime) {
		this.mRefreshTime = mRefreshTime;
	}

	public String getmParentCityID() {
		return mParentCityID;
	}

	public void setmParentCityID(String mParentCityID) {
		this.mParentCityID = mParentCityID;
	}
	
	/**
	 * Stamps mTime and mRefreshTime only if every present part has an update time within ten
	 * minutes of updateTime. Observation, hourly forecast and five-day forecast must also be
	 * present. Alarm, AQI, index and past-day parts are checked only when non-null.
	 */
	public void updateTime(long updateTime){
		boolean isAllSameTime = true;
		// 10 * 60 * 1000 = 600000 ms. For an updateTime of 1000000, a part updated at 400000
		// differs by exactly 600000 and passes, while 399999 differs by 600001 and fails.
		long eightMinute = 10 * 60 * 1000;
		if (null != mAlarm) {
			if (Math.abs(updateTime-mAlarm.getmUpdateTime()) > eightMinute) {
				isAllSameTime = false;
			}
		}
		if (null != mAQI) {
			if (Math.abs(updateTime-mAQI.getmUpdateTime()) > eightMinute) {
				isAllSameTime = false;
			}
		}
		if (null != mForecast5d) {
			if (Math.abs(updateTime-mForecast5d.getmUpdateTime()) > eightMinute) {
				isAllSameTime = false;
			}
		}else{
			isAllSameTime = false;
		}
		if (null != mHourfc) {
			if (Math.abs(updateTime-mHourfc.getmUpdateTime()) > eightMinute) {
				isAllSameTime = false;
			}
		}else{
			isAllSameTime = false;
		}
		if (null != mIndex) {
			if (Math.abs(updateTime-mIndex.getmUpdateTime()) > eightMinute) {
				isAllSameTime = false;
			}
		}
		if(null != mObserve){
			if (Math.abs(updateTime-mObserve.getmUpdateTime()) > eightMinute) {
				isAllSameTime = false;
			}
		}else{
			isAllSameTime = false;
		}
		if (null != mPastDay) {
			if (Math.abs(updateTime-mPastDay.getmUpdateTime()) > eightMinute) {
				isAllSameTime = false;
			}
		}
		
		// Both stamps take the current clock, not the updateTime argument.
		if (isAllSameTime) {
			setmTime(System.currentTimeMillis());
			setmRefreshTime(System.currentTimeMillis());
		}
	}
	
	/**
	 * Copies the seven parts, both timestamps and the server model, including nulls. Area ID,
	 * parent ID, name, type and GMT offset are kept from this instance.
	 */
	public void copyModel(WeatherModel model){
		this.setmAlarm(model.getmAlarm());
		this.setmAQI(model.getmAQI());
		this.setmForecast5d(model.getmForecast5d());
		this.setmHourfc(model.getmHourfc());
		this.setmIndex(model.getmIndex());
		this.setmObserve(model.getmObserve());
		this.setmPastDay(model.getmPastDay());
		this.setmTime(model.getmTime());
		this.setmRefreshTime(model.getmRefreshTime());
		this.setmNubiaServerModel(model.getmNubiaServerModel());
	}
	
	/**
	 * The parts and GMT offset are replaced only when the source has at least one of them, so an
	 * empty source does not wipe existing data here. When any is present, all eight fields are
	 * copied, nulls included.
	 */
	public void copyModelV2(WeatherModel model){
		if (model.getmAlarm() != null || model.getmAQI() != null || model.getmForecast5d() != null
			|| model.getmHourfc() != null|| model.getmIndex() != null || model.getmObserve() != null
			|| model.getmPastDay() != null|| model.getGmtOffSet() != null){
			
			this.setmAlarm(model.getmAlarm());
			this.setmAQI(model.getmAQI());
			this.setmForecast5d(model.getmForecast5d());
			this.setmHourfc(model.getmHourfc());
			this.setmIndex(model.getmIndex());
			this.setmObserve(model.getmObserve());
			this.setmPastDay(model.getmPastDay());
			this.setGmtOffSet(model.getGmtOffSet());
		}
		
		// Identity fields and timestamps are copied every time, whether or not the parts were
		// copied.
		this.setmAreaID(model.getmAreaID());
		this.setmParentCityID(model.getmParentCityID());
		this.setmCityName(model.getmCityName());
		this.setmType(model.getmType());

		this.setmRefreshTime(model.getmRefreshTime());
		this.setmTime(model.getmTime());
	}

	/**
	 * A null source leaves this instance unchanged. Otherwise it copies the parts, identity fields
	 * and timestamps, but not the GMT offset or the server model.
	 */
	public void copyModelV3(WeatherModel model){
		if (model != null){
			this.setmAlarm(model.getmAlarm());
			this.setmAQI(model.getmAQI());
			this.setmForecast5d(model.getmForecast5d());
			this.setmHourfc(model.getmHourfc());
			this.setmIndex(model.getmIndex());
			this.setmObserve(model.getmObserve());
			this.setmPastDay(model.getmPastDay());

			this.setmAreaID(model.getmAreaID());
			this.setmParentCityID(model.getmParentCityID());
			this.setmCityName(model.getmCityName());
			this.setmType(model.getmType());

			this.setmTime(model.getmTime());
			this.setmRefreshTime(model.getmRefreshTime());
		}
	}

	/**
	 * The past-day part is not checked, so a model holding only past-day data still counts as
	 * empty.
	 */
	public boolean isWeatherInfoEmpty(){
		return (mObserve == null && mHourfc == null && mForecast5d == null && mIndex == null
				&& mAlarm == null && mAQI == null);
	}
}
