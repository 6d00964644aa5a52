/*
 * Serializable flat record of twelve public String fields, all printed by toString, plus the
 * string slot inherited from BaseJsonBean.
 */
package cn.dradaria.weather.jsonbean.huafeng;

import cn.dradaria.weather.jsonbean.BaseJsonBean;

import java.io.Serializable;

public class AirQualityJsonBean extends BaseJsonBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Every value is a String, including numeric-looking ones such as EpochDate and Index, so
	 * callers must parse them before any arithmetic or comparison.
	 */
	public String Date;
	public String EpochDate;
	public String Index;
	public String  ParticulateMatter2_5;
	public String ParticulateMatter10;
	public String Ozone;
	public String CarbonMonoxide;
	public String NitrogenMonoxide;
	public String NitrogenDioxide;
	public String SulfurDioxide;
	public String Lead;
	public String Source;
	@Override
	public String toString() {
		return "AirQualityJsonBean [Date=" + Date + ", EpochDate=" + EpochDate
				+ ", Index=" + Index + ", ParticulateMatter2_5="
				+ ParticulateMatter2_5 + ", ParticulateMatter10="
				+ ParticulateMatter10 + ", Ozone=" + Ozone
				+ ", CarbonMonoxide=" + CarbonMonoxide + ", NitrogenMonoxide="
				+ NitrogenMonoxide + ", NitrogenDioxide=" + NitrogenDioxide
				+ ", SulfurDioxide=" + SulfurDioxide + ", Lead=" + Lead
				+ ", Source=" + Source + "]";
	}
}
