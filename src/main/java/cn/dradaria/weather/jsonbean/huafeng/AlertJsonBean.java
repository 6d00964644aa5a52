/*
 * Holds a list of AlertInfo records, null until set, where each record nests a Description, a
 * Color and an array of Area. AlertInfo.isValid accepts a record only when AlertID, Level and Type
 * are present and the first Area entry has a StartTime. toString on both levels prints every
 * field.
 */
package cn.dradaria.weather.jsonbean.huafeng;

import cn.dradaria.weather.jsonbean.BaseJsonBean;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class AlertJsonBean extends BaseJsonBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<AlertInfo> mAlertInfos = null;

	/**
	 * Returns the stored list itself, which may be null, so callers check before iterating.
	 */
	public List<AlertInfo> getmAlertInfos() {
		return mAlertInfos;
	}

	public void setmAlertInfos(List<AlertInfo> mAlertInfos) {
		this.mAlertInfos = mAlertInfos;
	}

	@Override
	public String toString() {
		return "AlertJsonBean [mAlertInfos=" + mAlertInfos + "]";
	}

	public static class AlertInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String CountryCode;  
		public String AlertID;
		public Description Description;
		public String Category;
		public String Priority;
		public String Type;
		public String TypeID;
		public String Class;
		public String Level;
		public Color Color;
		public String Source;
		public String SourceId;
		public String Disclaimer;
		public Area[] Area;
		public String MobileLink;
		public String Link;
		/**
		 * The tests run in short-circuit order: null, then length, then Area[0], and only then
		 * StartTime, so a missing or empty array gives false, not an exception. Only the first
		 * area counts. With two areas where Area[0].StartTime is null, the record is invalid even
		 * if Area[1] is complete. Area here means the field, because a variable wins over a type
		 * of the same name.
		 */
		public boolean isValid() {
			boolean isValid = false;
			boolean isAreaValid = Area != null && Area.length > 0  && Area[0] != null && Area[0].StartTime != null;
			isValid = AlertID != null && Level != null && Type != null && isAreaValid;
			return isValid;
		}
		
		@Override
		public String toString() {
			// Arrays.toString lists the elements, but Area, Color and Description do not override
			// toString, so each prints as its class name and hash.
			return "AlertInfo [CountryCode=" + CountryCode + ", AlertID="
					+ AlertID + ", Description=" + Description + ", Category="
					+ Category + ", Priority=" + Priority + ", Type=" + Type
					+ ", TypeID=" + TypeID + ", Class=" + Class + ", Level="
					+ Level + ", Color=" + Color + ", Source=" + Source
					+ ", SourceId=" + SourceId + ", Disclaimer=" + Disclaimer
					+ ", Area=" + Arrays.toString(Area) + ", MobileLink="
					+ MobileLink + ", Link=" + Link + "]";
		}

		/**
		 * This class and the other nested types declare no serialVersionUID, so Java derives one
		 * from the class structure. Changing their fields changes that id.
		 */
		public static class Area implements Serializable {
			public String StartTime;
			public String EpochStartTime;
			public String EndTime;
			public String EpochEndTime;
			public String Summary;
			public String LanguageCode;
			public String Text;
			public String Name;
			public LastAction LastAction;
			public static class LastAction implements Serializable {
				public String English;
				public String Localized;
				
			}
		}

		public static class Color implements Serializable {
			public String Name;
			public String Red;
			public String Blue;
			public String Green;
			public String Hex;
		}

		public static class Description implements Serializable {
			public String English;
			public String Localized;
		}

		

	}
}
