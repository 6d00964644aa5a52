package cn.dradaria.weather.jsonbean;

import java.io.Serializable;

/**
 * Air quality in the old format. mJsonStr from BaseJsonBean is not serialized.
 */
public class AQIJsonBean extends BaseJsonBean implements Serializable {
	private static final long serialVersionUID = 1L;
	// Field names match the keys of the server JSON
	private AQIInfo p;

	public AQIInfo getP() {
		return p;
	}

	@Override
	public String toString() {
		return "AQIJsonBean [p=" + p + "]";
	}

	/**
	 * p1 is PM2.5, p2 the air quality index, p5 PM10 and p9 the publish time as "yyyyMMddHHmm".
	 */
	public static class AQIInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private String p1;
		private String p2;
		private String p5;
		private String p9;

		public String getP1() {
			return p1;
		}

		public String getP2() {
			return p2;
		}

		public String getP5() {
			return p5;
		}

		public String getP9() {
			return p9;
		}

		@Override
		public String toString() {
			return "AQIInfo [p1=" + p1 + ", p2=" + p2 + ", p5=" + p5 + ", p9=" + p9 + "]";
		}
	}
}
