package cn.dradaria.weather.jsonbean;

import java.io.Serializable;
import java.util.List;

/**
 * Hourly forecast in the old format. mJsonStr from BaseJsonBean is not serialized.
 */
public class HourfcJsonBean extends BaseJsonBean implements Serializable {
	private static final long serialVersionUID = 1L;
	// Field names match the keys of the server JSON
	private List<HourJsonBean> fc;

	public List<HourJsonBean> getFc() {
		return fc;
	}

	@Override
	public String toString() {
		return "HourfcJsonBean [fc=" + fc + "]";
	}

	/**
	 * ja weather, jb temperature, jc wind direction, jd wind speed, je humidity, jf time as
	 * "yyyyMMddHHmm".
	 */
	public static class HourJsonBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private String ja;
		private String jb;
		private String jc;
		private String jd;
		private String je;
		private String jf;

		/**
		 * True when weather, temperature and time are present. Only nulls are rejected.
		 */
		public boolean isValid() {
			return ja != null && jb != null && jf != null;
		}

		public String getJa() {
			return ja;
		}

		public String getJb() {
			return jb;
		}

		public String getJc() {
			return jc;
		}

		public String getJd() {
			return jd;
		}

		public String getJe() {
			return je;
		}

		public String getJf() {
			return jf;
		}

		@Override
		public String toString() {
			return "HourJsonBean [ja=" + ja + ", jb=" + jb + ", jc=" + jc + ", jd=" + jd + ", je=" + je
					+ ", jf=" + jf + "]";
		}
	}
}
