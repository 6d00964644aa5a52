/*
 * Holds one reverse-geocoding record read from the "geo" key; its six fields are plain strings
 * kept as received.
 */
package cn.dradaria.weather.jsonbean;

import java.io.Serializable;

/**
 * Reverse-geocoding answer of the old format: the area a position lies in.
 */
public class GeoJsonBean implements Serializable {
	/**
	 * Unlike the other weather beans, this class does not extend BaseJsonBean, so it keeps no copy
	 * of the raw JSON text.
	 */
	private static final long serialVersionUID = 1L;
	// Field names match the keys of the server JSON
	private GeoInfo geo;

	public GeoInfo getGeo() {
		return geo;
	}

	@Override
	public String toString() {
		return "GeoJsonBean [geo=" + geo + "]";
	}

	/**
	 * Must be Serializable because the outer geo field is serialized along with GeoJsonBean.
	 */
	public static class GeoInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private String id;
		private String level;
		private String city;
		private String district;
		private String province;
		private String nation;

		public String getId() {
			return id;
		}

		public String getLevel() {
			return level;
		}

		public String getCity() {
			return city;
		}

		public String getDistrict() {
			return district;
		}

		public String getProvince() {
			return province;
		}

		public String getNation() {
			return nation;
		}

		@Override
		public String toString() {
			return "GeoInfo [id=" + id + ", level=" + level + ", city=" + city + ", district=" + district
					+ ", province=" + province + ", nation=" + nation + "]";
		}
	}
}
