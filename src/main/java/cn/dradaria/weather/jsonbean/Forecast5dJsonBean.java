/*
 * Serializable pair of a CityJsonBean and a ForecastListJsonBean, each stored and returned through
 * plain accessors.
 */
package cn.dradaria.weather.jsonbean;

import java.io.Serializable;

/**
 * BaseJsonBean is not Serializable, so Java serialization skips the inherited string, and it reads
 * null after deserialization.
 */
public class Forecast5dJsonBean extends BaseJsonBean implements Serializable {
	private static final long serialVersionUID = 1L;
	// Field names match the keys of the server JSON
	private CityJsonBean c;
	private ForecastListJsonBean f;

	
	public CityJsonBean getC() {
		return c;
	}

	public void setC(CityJsonBean c) {
		this.c = c;
	}

	public ForecastListJsonBean getF() {
		return f;
	}

	public void setF(ForecastListJsonBean f) {
		this.f = f;
	}

	@Override
	public String toString() {
		return "Forecast4d [mCityInfo=" + c
				+ ", mForecastInfo=" + f + "]";
	}
}
