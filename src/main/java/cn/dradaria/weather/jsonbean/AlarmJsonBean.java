package cn.dradaria.weather.jsonbean;

import java.io.Serializable;
import java.util.List;

/**
 * Weather alarms in the old format. mJsonStr from BaseJsonBean is not serialized.
 */
public class AlarmJsonBean extends BaseJsonBean implements Serializable {
	private static final long serialVersionUID = 1L;
	// Field names match the keys of the server JSON
	private List<AlarmInfo> w;

	public List<AlarmInfo> getW() {
		return w;
	}

	@Override
	public String toString() {
		return "AlarmJsonBean [w=" + w + "]";
	}

	/**
	 * w1 province, w2 city, w3 district, w4 type code, w5 type name, w6 level code, w7 level name,
	 * w8 publish time, w9 content, w10 alarm id, w11 page link.
	 */
	public static class AlarmInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private String w1;
		private String w2;
		private String w3;
		private String w4;
		private String w5;
		private String w6;
		private String w7;
		private String w8;
		private String w9;
		private String w10;
		private String w11;

		/**
		 * True when type, level, publish time and id are present. Only nulls are rejected.
		 */
		public boolean isValid() {
			return w5 != null && w7 != null && w8 != null && w10 != null;
		}

		public String getW1() {
			return w1;
		}

		public String getW2() {
			return w2;
		}

		public String getW3() {
			return w3;
		}

		public String getW4() {
			return w4;
		}

		public String getW5() {
			return w5;
		}

		public String getW6() {
			return w6;
		}

		public String getW7() {
			return w7;
		}

		public String getW8() {
			return w8;
		}

		public String getW9() {
			return w9;
		}

		public String getW10() {
			return w10;
		}

		public String getW11() {
			return w11;
		}

		@Override
		public String toString() {
			return "AlarmInfo [w1=" + w1 + ", w2=" + w2 + ", w3=" + w3 + ", w5=" + w5 + ", w7=" + w7
					+ ", w8=" + w8 + ", w10=" + w10 + "]";
		}
	}
}
