/*
 * Abstract base giving every subclass one string slot with plain accessors.
 */
package cn.dradaria.weather.jsonbean;

public abstract class BaseJsonBean{
	private String mJsonStr;

	public String getmJsonStr() {
		return mJsonStr;
	}

	public void setmJsonStr(String mJsonStr) {
		this.mJsonStr = mJsonStr;
	}
}
