/*
 * Serializable envelope of a code string and a JsonData object whose seven sections are each kept
 * as a raw String, so any structure inside them stays unparsed here. Java serialization does not
 * write the inherited BaseJsonBean string, because that superclass is not Serializable.
 */
package cn.dradaria.weather.jsonbean;

import java.io.Serializable;

public class NubiaServerJsonBean extends BaseJsonBean  implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private JsonData data ;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public JsonData getData() {
		return data;
	}
	/**
	 * The setter is named setAllData while the getter is getData, so callers must use setAllData
	 * to store the section object.
	 */
	public void setAllData(JsonData data) {
		this.data = data;
	}
	@Override
	public String toString() {
		return "WeatherAllData [code=" + code + ", allData=" + data
				+ "]";
	}
	/**
	 * This is an inner class, not a static one, so each JsonData keeps a reference to its
	 * enclosing bean and is created as outer.new JsonData(). Serializing a JsonData also writes
	 * that outer bean.
	 */
	public class JsonData implements Serializable{
		private static final long serialVersionUID = 1L;
		private String observe;
		private String forecast;
		private String air;
		private String index;
		private String hourfc;
		private String alarm;
		private String pastweather;
		public String getObserve() {
			return observe;
		}
		public void setObserve(String observe) {
			this.observe = observe;
		}
		public String getForecast() {
			return forecast;
		}
		public void setForecast(String forecast) {
			this.forecast = forecast;
		}
		public String getAir() {
			return air;
		}
		public void setAir(String air) {
			this.air = air;
		}
		public String getIndex() {
			return index;
		}
		public void setIndex(String index) {
			this.index = index;
		}
		public String getHourfc() {
			return hourfc;
		}
		public void setHourfc(String hourfc) {
			this.hourfc = hourfc;
		}
		public String getAlarm() {
			return alarm;
		}
		public void setAlarm(String alarm) {
			this.alarm = alarm;
		}
		public String getPastweather() {
			return pastweather;
		}
		public void setPastweather(String pastweather) {
			this.pastweather = pastweather;
		}
	}

	
}
