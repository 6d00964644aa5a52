package cn.dradaria.weather.jsonbean;

import java.io.Serializable;
import java.util.List;

/**
 * Life indices in the old format. mJsonStr from BaseJsonBean is not serialized.
 */
public class IndexJsonBean extends BaseJsonBean implements Serializable {
	private static final long serialVersionUID = 1L;
	// Field names match the keys of the server JSON
	private List<IndexOneJsonBean> i;

	public List<IndexOneJsonBean> getI() {
		return i;
	}

	@Override
	public String toString() {
		return "IndexJsonBean [i=" + i + "]";
	}

	/**
	 * i1 abbreviation, i2 name, i3 alias, i4 level, i5 detail.
	 */
	public static class IndexOneJsonBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private String i1;
		private String i2;
		private String i3;
		private String i4;
		private String i5;

		/**
		 * True when abbreviation and level are present. Only nulls are rejected.
		 */
		public boolean isValid() {
			return i1 != null && i4 != null;
		}

		public String getI1() {
			return i1;
		}

		public String getI2() {
			return i2;
		}

		public String getI3() {
			return i3;
		}

		public String getI4() {
			return i4;
		}

		public String getI5() {
			return i5;
		}

		@Override
		public String toString() {
			return "IndexOneJsonBean [i1=" + i1 + ", i2=" + i2 + ", i3=" + i3 + ", i4=" + i4 + ", i5=" + i5
					+ "]";
		}
	}
}
