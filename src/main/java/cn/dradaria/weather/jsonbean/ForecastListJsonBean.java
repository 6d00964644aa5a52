/*
 * Serializable holder for a string in f0 and a list of ForecastJsonBean in f1, with toString
 * printing both.
 */
package cn.dradaria.weather.jsonbean;

import java.io.Serializable;
import java.util.List;

public class ForecastListJsonBean implements Serializable{
	private static final long serialVersionUID = 1L;
	// Field names match the keys of the server JSON
	private String f0;
	/**
	 * Java serialization writes the list and each element, so both must be serializable or writing
	 * fails with NotSerializableException.
	 */
	private List<ForecastJsonBean> f1;

	public String getF0() {
		return f0;
	}

	public void setF0(String f0) {
		this.f0 = f0;
	}

	public List<ForecastJsonBean> getF1() {
		return f1;
	}

	public void setF1(List<ForecastJsonBean> f1) {
		this.f1 = f1;
	}

	@Override
	public String toString() {
		return "Forecast [mTime=" + f0 + ", mForecastInfoList=" + f1
				+ "]";
	}
	
}
