/*
 * Turns the current-conditions observation JSON for one area into a model that a WeatherModel
 * holds in its observation slot. There are two ways in. buildForHuaFeng reads a JSON array and
 * uses only its first element. build reads a single ObserveJsonBean and copies its numbered L
 * fields. Both parse the string with Gson, keep the raw JSON on the bean, and then fill the fields
 * from the parsed bean. Two instances count as the same observation when they have the same area
 * ID and the same observation time, and hashCode follows that same pair.
 */
package cn.dradaria.weather.model;

import android.text.TextUtils;

import cn.dradaria.weather.data.DataCenter;
import cn.dradaria.weather.jsonbean.ObserveJsonBean;
import cn.dradaria.weather.jsonbean.huafeng.CurrentConditionJsonBean;
import cn.dradaria.weather.utils.CommonUtil;
import cn.dradaria.weather.utils.IconCodeUtils;
import cn.dradaria.weather.utils.TimeUtils;
import cn.dradaria.weather.utils.ZLog;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Date;

public class ObserveModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	private static final String TAG = "ObserveModel";

	/**
	 * Kept as text: buildForHuaFeng stores the metric value after CommonUtil.getRoundUpNumber,
	 * while build copies L1 exactly as received.
	 */
	private String mTemperature;
	private String mHumidity;
	/**
	 * In the buildForHuaFeng path this is derived from the metric wind speed through
	 * CommonUtil.getWindDegreeStr; in build it is L3 unchanged.
	 */
	private String mWindPower;
	private String mWindDirection;
	private String mWindDirectionEn;
	/**
	 * Weather code: either the source's own code or one mapped from an icon string, as chosen in
	 * buildForHuaFeng.
	 */
	private String mWeather;
	/**
	 * Precipitation, air pressure and wind speed are filled only by build, so they stay null on
	 * models from buildForHuaFeng.
	 */
	private String mPrecipitation;
	/**
	 * Observation time; together with the area ID it decides equality and hash code.
	 */
	private Date mTime;
	private String mVisibility;
	private String mAirPressure;
	private String mWindSpeed;
	private String mBodyTemperature;
	/**
	 * UV index, English wind direction and link are filled only by buildForHuaFeng, so they stay
	 * null on models from build.
	 */
	private String mUVIndex;
	private String mLink;

	public String getUVIndex() {
		return mUVIndex;
	}

	public void setUVIndex(String mUVIndex) {
		this.mUVIndex = mUVIndex;
	}

	public String getWindDirectionEn() {
		return mWindDirectionEn;
	}

	public void setWindDirectionEn(String mWindDirectionEn) {
		this.mWindDirectionEn = mWindDirectionEn;
	}

	public String getmLink() {
		return mLink;
	}

	public void setmLink(String mLink) {
		this.mLink = mLink;
	}

	@Override
	public String getmAreaID() {
		return mAreaID;
	}

	public String getmTemperature() {
		return mTemperature;
	}

	public String getmHumidity() {
		return mHumidity;
	}

	public String getmWindPower() {
		return mWindPower;
	}

	public String getmWindDirection() {
		return mWindDirection;
	}

	public String getmWeather() {
		return mWeather;
	}

	public String getmPrecipitation() {
		return mPrecipitation;
	}

	public Date getmTime() {
		return mTime;
	}

	public String getmVisibility() {
		return mVisibility;
	}

	public String getmAirPressure() {
		return mAirPressure;
	}

	public String getmWindSpeed() {
		return mWindSpeed;
	}

	public String getmBodyTemperature() {
		return mBodyTemperature;
	}

	/**
	 * Leaves out UV index, English wind direction and link, so two models that differ only in
	 * those fields print the same.
	 */
	@Override
	public String toString() {
		return "ObserveModel [mAreaID=" + mAreaID + ", mTemperature="
				+ mTemperature + ", mHumidity=" + mHumidity + ", mWindPower="
				+ mWindPower + ", mWindDirection=" + mWindDirection
				+ ", mWeather=" + mWeather + ", mPrecipitation="
				+ mPrecipitation + ", mTime=" + mTime + ", mVisibility="
				+ mVisibility + ", mAirPressure=" + mAirPressure
				+ ", mWindSpeed=" + mWindSpeed + ", mBodyTemperature="
				+ mBodyTemperature + "]";
	}

	/**
	 * Only area ID and observation time are compared, so two readings for the same area and time
	 * are equal even if their temperatures differ. TextUtils.equals treats two null IDs as equal,
	 * and two null times also match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (this == obj) {
			return true;
		}
		if (obj instanceof ObserveModel) {
			ObserveModel info = (ObserveModel) obj;
			if (TextUtils.equals(getmAreaID(), info.getmAreaID())
					&& (getmTime() == null ? info.getmTime() == null : getmTime().equals(info.getmTime()))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds the hashes of the same two fields equals uses, so equal models hash equally. A null
	 * field adds 0, so a model with both fields null hashes to 0.
	 */
	@Override
	public int hashCode() {
		int hashCode = 0;
		if (getmAreaID() != null)
			hashCode = hashCode + getmAreaID().hashCode();
		if (getmTime() != null)
			hashCode = hashCode + getmTime().hashCode();

		return hashCode;

	}

	/**
	 * Expects a JSON array and keeps only element 0. It returns null for a null or empty string,
	 * an empty or null array, or a JsonSyntaxException. The raw string is stored on the bean
	 * before delegating.
	 */
	public static ObserveModel buildForHuaFeng(String areadID, String mJsonStr) {
		if (TextUtils.isEmpty(mJsonStr)) {
			return null;
		}
		CurrentConditionJsonBean bean = new CurrentConditionJsonBean();
		// 数组转Bean
		Gson gson = new Gson();
		try {
			CurrentConditionJsonBean.CurrentConditionInfo[] mCurrentConditionArr = gson.fromJson(
					mJsonStr, CurrentConditionJsonBean.CurrentConditionInfo[].class);
			if (mCurrentConditionArr != null && mCurrentConditionArr.length > 0) {
				bean.setmCurrentConditionInfo(mCurrentConditionArr[0]);
			} else {
				return null;
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return null;
		}
		bean.setmJsonStr(mJsonStr);
		return buildForHuaFeng(areadID, bean);
	}

	// 华风的
	private static ObserveModel buildForHuaFeng(String areadID,
			CurrentConditionJsonBean bean) {
		// Returns null when the bean or its info is missing, or when isValid() fails. An exception
		// after the model is created, such as a missing nested Wind or Metric object, is only
		// logged. In that case the partly filled model is still returned with the fields set so
		// far.
		ObserveModel model = null;
		if (bean != null && bean.getmCurrentConditionInfo() != null) {
			try {
				if (!bean.getmCurrentConditionInfo().isValid()) {
					return null;
				}
				model = new ObserveModel();
				model.setmAreaID(areadID);
				model.setBean(bean);
				model.mAreaID = areadID;
				model.mTemperature = CommonUtil.getRoundUpNumber(bean
						.getmCurrentConditionInfo().Temperature.Metric.Value);
				model.mHumidity = bean.getmCurrentConditionInfo().RelativeHumidity;
				model.mUVIndex = bean.getmCurrentConditionInfo().UVIndex;
				// LocalSource.WeatherCode is used when present. Otherwise the WeatherIcon string
				// is mapped to a code by IconCodeUtils and stored as its decimal text.
				if (bean.getmCurrentConditionInfo().LocalSource != null)
					model.mWeather = bean.getmCurrentConditionInfo().LocalSource.WeatherCode;
				else {
					String iconStr = bean.getmCurrentConditionInfo().WeatherIcon;
					model.mWeather = String.valueOf(IconCodeUtils
							.getWeatherCode(iconStr));
				}
				// LocalObservationDateTime is parsed as an ISO-style timestamp by
				// TimeUtils.getISODateByStr.
				model.mTime = TimeUtils
						.getISODateByStr((bean.getmCurrentConditionInfo().LocalObservationDateTime));
				model.mWindPower = String.valueOf(CommonUtil
						.getWindDegreeStr(bean.getmCurrentConditionInfo().Wind.Speed.Metric.Value));
				model.mWindDirection = bean.getmCurrentConditionInfo().Wind.Direction.Localized;
				model.mWindDirectionEn = bean.getmCurrentConditionInfo().Wind.Direction.English;
				model.mBodyTemperature = CommonUtil
						.getRoundUpNumber(bean.getmCurrentConditionInfo().RealFeelTemperature.Metric.Value);
				model.mVisibility = bean.getmCurrentConditionInfo().Visibility.Metric.Value;
				model.mLink = bean.getmCurrentConditionInfo().MobileLink;
			} catch (Exception e) {
				ZLog.e(TAG, "buildForHuaFeng e = " + e);
				e.printStackTrace();
			}
		}
		return model;
	}

	/**
	 * Parses a single JSON object. A null or empty string gives null, but a JsonSyntaxException is
	 * not caught here and reaches the caller.
	 */
	public static ObserveModel build(String areadID, String mJsonStr) {
		if (TextUtils.isEmpty(mJsonStr)) {
			return null;
		}
		Gson gson = new Gson();
		ObserveJsonBean bean = gson.fromJson(mJsonStr, ObserveJsonBean.class);
		if (bean != null) {
			new ObserveModel();
			bean.setmJsonStr(mJsonStr);
			return build(areadID, bean);
		}
		return null;
	}

	/**
	 * A null bean gives an empty model with every field null rather than null, while an invalid L
	 * section gives null. The area ID is set only when a bean is present.
	 */
	public static ObserveModel build(String areadID, ObserveJsonBean bean) {
		ObserveModel model = new ObserveModel();
		if (bean != null) {
			if (!bean.getL().isValid()) {
				return null;
			}
			model.setBean(bean);
			model.mAreaID = areadID;
			model.mTemperature = bean.getL().getL1();
			model.mHumidity = bean.getL().getL2();
			model.mWindPower = bean.getL().getL3();
			model.mWindDirection = bean.getL().getL4();
			model.mWeather = bean.getL().getL5();
			model.mPrecipitation = bean.getL().getL6();
			// L7 must be twelve digits with no separators: four for the year, then two each for
			// month, day, hour and minute.
			Date date = TimeUtils.getDateByStr(bean.getL().getL7(),
					"yyyyMMddHHmm");
			model.mTime = date;
			model.mVisibility = bean.getL().getL9();
			model.mAirPressure = bean.getL().getL10();
			model.mWindSpeed = bean.getL().getL11();
			model.mBodyTemperature = bean.getL().getL12();
		}
		return model;
	}

	/**
	 * Always false, so no observation ever matches another by publish time and ID.
	 */
	@Override
	public boolean equalsByPublishTimeAndID(Object obj) {
		return false;
	}

	/**
	 * Puts this instance into the observation slot of the given WeatherModel, replacing whatever
	 * was there.
	 */
	@Override
	public void setToWeatherModel(WeatherModel m) {
		m.setmObserve(this);
	}

	/**
	 * Tags the model as ModelType.OBSERVE for DataCenter.
	 */
	@Override
	protected void setType() {
		mType = DataCenter.ModelType.OBSERVE;
	}

}
