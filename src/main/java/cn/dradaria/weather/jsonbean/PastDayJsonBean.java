package cn.dradaria.weather.jsonbean;

import java.io.Serializable;
import java.util.List;

/**
 * Past days in the old format. mJsonStr from BaseJsonBean is not serialized.
 */
public class PastDayJsonBean extends BaseJsonBean implements Serializable {
	private static final long serialVersionUID = 1L;
	// Field names match the keys of the server JSON
	private List<PastJsonBean> p;

	public List<PastJsonBean> getP() {
		return p;
	}

	@Override
	public String toString() {
		return "PastDayJsonBean [p=" + p + "]";
	}

	/**
	 * pc day temperature, pd night temperature, pj date as "yyyyMMdd".
	 */
	public static class PastJsonBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private String pc;
		private String pd;
		private String pj;

		/**
		 * True when the date is present. Only null is rejected.
		 */
		public boolean isValid() {
			return pj != null;
		}

		public String getPc() {
			return pc;
		}

		public String getPd() {
			return pd;
		}

		public String getPj() {
			return pj;
		}

		@Override
		public String toString() {
			return "PastJsonBean [pc=" + pc + ", pd=" + pd + ", pj=" + pj + "]";
		}
	}
}
