/*
 * Holds a location's ID, level and city, district, province and nation names copied from a
 * GeoJsonBean, and identifies locations by ID alone. It sits in the BaseModel hierarchy without
 * any forecast role: it sets no type, adds nothing to a WeatherModel and never matches by publish
 * time.
 */
package cn.dradaria.weather.model;

import cn.dradaria.weather.jsonbean.GeoJsonBean;

public class GeoModel extends BaseModel {

	/**
	 * 地区ID
	 */
	private String id;

	/**
	 * 地区级别
	 */
	private String level;

	/**
	 * 城市名称
	 */
	private String city;
	/**
	 * 地区名称
	 */
	private String district;

	/**
	 * 省份名称
	 */
	private String province;

	/**
	 * 国家名称
	 */
	private String nation;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getNation() {
		return nation;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	/**
	 * Two models are equal only when they share a class and both IDs are non-null and equal. Two
	 * instances with null IDs differ unless they are the same object. hashCode below agrees with
	 * this, using the ID's hash or 0.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if(this == o) {
			result = true;
		} else if(o != null && getClass() == o.getClass()) {
			GeoModel model = (GeoModel)o;
			if(this.id != null && model.id != null) {
				result = this.id.equals(model.id);
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		int result = 0;
		if(null != this.id) {
			result += this.id.hashCode();
		}
		return result;
	}

	@Override
	public String toString() {
		return "GeoInfo [id=" + id + ", level=" + level + ", city=" + city
				+ ", district=" + district + ", province=" + province
				+ ", nation=" + nation + "]";
	}

	/**
	 * Reads every field from bean.getGeo(). The bean and its geo part must be non-null, or the
	 * first read throws NullPointerException.
	 */
	public static GeoModel build(GeoJsonBean bean){
		GeoModel model = new GeoModel();
		model.city = bean.getGeo().getCity();
		model.id = bean.getGeo().getId();
		model.level = bean.getGeo().getLevel();
		model.district = bean.getGeo().getDistrict();
		model.province = bean.getGeo().getProvince();
		model.nation = bean.getGeo().getNation();
		return model;

	}

	@Override
	protected void setType() {
		return;
	}

	@Override
	public void setToWeatherModel(WeatherModel weatherModel) {
		return;
	}

	@Override
	public boolean equalsByPublishTimeAndID(Object o) {
		return false;
	}
}
