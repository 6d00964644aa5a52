/*
 * Holds a list of past days for one area, each with its day and night temperatures and its date,
 * plus an optional average temperature for those days. build(String, String) parses the JSON with
 * Gson and turns each entry into a PastInfoModel in order. It drops the whole result if any entry
 * fails isValid(). build(String, float) makes a model that carries only the average.
 * setToWeatherModel places the model in a WeatherModel's past-day slot.
 */
package cn.dradaria.weather.model;

import android.text.TextUtils;

import cn.dradaria.weather.data.DataCenter;
import cn.dradaria.weather.jsonbean.PastDayJsonBean;
import cn.dradaria.weather.utils.ZLog;

import com.google.gson.Gson;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 过去的几天天气对象
 */
public class PastDayModel extends BaseModel {

	private static final String TAG = "PastDayModel";
	/**
	 * Compared with the area ID in equalsByPublishTimeAndID; neither builder here sets it.
	 */
	private Date mPublishTime;
	/**
	 * One element per entry of bean.getP(), in source order; it stays null if the conversion loop
	 * throws.
	 */
	private List<PastInfoModel> mPasts;
	/**
	 * Float.MIN_VALUE marks "not set"; it is the smallest positive float, not a negative bound.
	 */
	private float mLastAverageTemp = Float.MIN_VALUE; // 过去N天的平均温度

	/**
	 * Matches only another PastDayModel with an equal area ID and an equal publish time. Both
	 * values are dereferenced on this instance, so both must be non-null here.
	 */
	@Override
	public boolean equalsByPublishTimeAndID(Object obj) {
		if (obj == null)
			return false;
		if (this == obj) {
			return true;
		}

		if (obj instanceof PastDayModel) {
			PastDayModel info = (PastDayModel) obj;
			if (getmAreaID().equals(info.getmAreaID())
					&& getmPublishTime().equals(info.getmPublishTime())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "PastDayModel [mPublishTime=" + mPublishTime + ", mPasts="
				+ mPasts + "]";
	}

	public Date getmPublishTime() {
		return mPublishTime;
	}

	public void setmPublishTime(Date mPublishTime) {
		this.mPublishTime = mPublishTime;
	}

	public List<PastInfoModel> getmPasts() {
		return mPasts;
	}

	public void setmPasts(List<PastInfoModel> mPasts) {
		this.mPasts = mPasts;
	}

	/**
	 * Reports 0 while unset, so callers cannot tell an unset average from a real 0. Storing
	 * exactly Float.MIN_VALUE also reads back as 0.
	 */
	public float getmLastAverageTemp() {
		if (mLastAverageTemp == Float.MIN_VALUE) {
			return 0;
		}
		return mLastAverageTemp;
	}

	public void setmLastAverageTemp(float mLastAverageTemp) {
		this.mLastAverageTemp = mLastAverageTemp;
	}

	/**
	 * Equality and hash are left to BaseModel, unlike ObserveModel, which compares area ID and
	 * time.
	 */
	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Boxed Float fields let null mean that the temperature was missing or empty in the source.
	 */
	public static class PastInfoModel implements Serializable {
		private static final long serialVersionUID = 1L;
		private Float mdayTemperature;
		private Float mnightTemperature;
		private Date mPublishTime;

		{
			mdayTemperature = null;
			mnightTemperature = null;
		}

		public Float getMdayTemperature() {
			return mdayTemperature;
		}

		public void setMdayTemperature(Float mdayTemperature) {
			this.mdayTemperature = mdayTemperature;
		}

		public Float getMnightTemperature() {
			return mnightTemperature;
		}

		public void setMnightTemperature(Float mnightTemperature) {
			this.mnightTemperature = mnightTemperature;
		}

		public Date getmPublishTime() {
			return mPublishTime;
		}

		public void setmPublishTime(Date mPublishTime) {
			this.mPublishTime = mPublishTime;
		}

		/**
		 * Never returns null. Pc becomes the day value and Pd the night value, each only when
		 * non-empty, so a Pc of "23.5" gives 23.5f. A parse failure is logged and stops the steps
		 * after it, so a bad Pc leaves the night value and date null.
		 */
		public static PastInfoModel build(String areadID, PastDayJsonBean.PastJsonBean bean) {
			PastInfoModel result = new PastInfoModel();
			try {
				if (bean.getPc() != null && !bean.getPc().isEmpty()) {
					result.mdayTemperature = Float.parseFloat(bean.getPc());
				}
				if (bean.getPd() != null && !bean.getPd().isEmpty()) {
					result.mnightTemperature = Float.parseFloat(bean.getPd());
				}

				// Pj must be eight digits: year, month and day with no separators.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				result.mPublishTime = sdf.parse(bean.getPj());
				ZLog.d(TAG, "PastInfoModel reslut" + result);

			} catch (Exception e) {
				ZLog.e(TAG, "Convert PastJsonBean  To PastInfoModel Fail. ", e);
			}

			return result;
		}

	}

	public PastDayModel() {
		super();
	}

	/**
	 * Builds a model that holds only the average temperature; the area ID and bean are not stored.
	 */
	public static PastDayModel build(String areadID, float temp) {
		PastDayModel result = new PastDayModel();
		result.setmLastAverageTemp(temp);
		return result;
	}

	/**
	 * A null or empty string gives null. Otherwise the model keeps the area ID and the bean
	 * holding the raw JSON. Gson syntax errors are not caught here.
	 */
	public static PastDayModel build(String areadID, String mJsonStr) {
		if (TextUtils.isEmpty(mJsonStr)) {
			return null;
		}
		Gson gson = new Gson();
		PastDayJsonBean bean = gson.fromJson(mJsonStr, PastDayJsonBean.class);
		PastDayModel result = null;
		if (bean != null) {
			bean.setmJsonStr(mJsonStr);
			result = new PastDayModel();
			result.setmAreaID(areadID);
			result.setBean(bean);
			try {
				List<PastInfoModel> reslut_inner = new ArrayList<PastInfoModel>();
				// A single invalid entry discards the whole model and returns null, even if
				// earlier entries were fine.
				for (PastDayJsonBean.PastJsonBean b : bean.getP()) {
					if (!b.isValid()) {
						return null;
					}
					PastInfoModel inner = PastInfoModel.build(areadID, b);
					reslut_inner.add(inner);
				}
				// Assigned only after every entry converts, so an exception in the loop, including
				// a null getP(), leaves mPasts null on a model that is still returned.
				result.mPasts = reslut_inner;
				ZLog.i(TAG, "PastDayModel reslut" + result);
			} catch (Exception e) {
				ZLog.e(TAG, "Convert PastDayJsonBean  To PastDayModel Fail. ",
						e);
			}
		}
		return result;
	}

	@Override
	public void setToWeatherModel(WeatherModel m) {
		m.setmPastDay(this);

	}

	@Override
	protected void setType() {
		mType = DataCenter.ModelType.PASTDAY;
	}
}
