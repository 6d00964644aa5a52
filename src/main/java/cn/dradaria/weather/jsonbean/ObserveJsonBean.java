package cn.dradaria.weather.jsonbean;

import java.io.Serializable;

/**
 * Current conditions in the old format. mJsonStr from BaseJsonBean is not serialized.
 */
public class ObserveJsonBean extends BaseJsonBean implements Serializable {
	private static final long serialVersionUID = 1L;
	// Field names match the keys of the server JSON
	private ObserveInfo l;

	public ObserveInfo getL() {
		return l;
	}

	@Override
	public String toString() {
		return "ObserveJsonBean [l=" + l + "]";
	}

	/**
	 * l1 temperature, l2 humidity, l3 wind power, l4 wind direction, l5 weather, l6
	 * precipitation, l7 time as "yyyyMMddHHmm", l9 visibility, l10 air pressure, l11 wind speed,
	 * l12 felt temperature.
	 */
	public static class ObserveInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private String l1;
		private String l2;
		private String l3;
		private String l4;
		private String l5;
		private String l6;
		private String l7;
		private String l9;
		private String l10;
		private String l11;
		private String l12;

		/**
		 * True when temperature, weather and observation time are present. Only nulls are
		 * rejected.
		 */
		public boolean isValid() {
			return l1 != null && l5 != null && l7 != null;
		}

		public String getL1() {
			return l1;
		}

		public String getL2() {
			return l2;
		}

		public String getL3() {
			return l3;
		}

		public String getL4() {
			return l4;
		}

		public String getL5() {
			return l5;
		}

		public String getL6() {
			return l6;
		}

		public String getL7() {
			return l7;
		}

		public String getL9() {
			return l9;
		}

		public String getL10() {
			return l10;
		}

		public String getL11() {
			return l11;
		}

		public String getL12() {
			return l12;
		}

		@Override
		public String toString() {
			return "ObserveInfo [l1=" + l1 + ", l2=" + l2 + ", l3=" + l3 + ", l4=" + l4 + ", l5=" + l5
					+ ", l7=" + l7 + "]";
		}
	}
}
