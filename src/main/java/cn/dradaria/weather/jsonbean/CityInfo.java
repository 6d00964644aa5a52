package cn.dradaria.weather.jsonbean;

import java.io.Serializable;

/**
 * One location of the location service, read by Gson either alone or as an element of an array.
 * Field names match the JSON keys, capitals included. mJsonStr from BaseJsonBean is not
 * serialized and reads back as null.
 */
public class CityInfo extends BaseJsonBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The area key that every weather request is made with.
	 */
	private String Key;
	private String LocalizedName;
	private String EnglishName;
	private AdministrativeArea AdministrativeArea;
	private Country Country;
	private ParentCity ParentCity;
	private TimeZone TimeZone;
	private SupplementalAdminAreas[] SupplementalAdminAreas;

	public String getKey() {
		return Key;
	}

	public String getLocalizedName() {
		return LocalizedName;
	}

	public String getEnglishName() {
		return EnglishName;
	}

	public AdministrativeArea getAdministrativeArea() {
		return AdministrativeArea;
	}

	public Country getCountry() {
		return Country;
	}

	public ParentCity getParentCity() {
		return ParentCity;
	}

	public TimeZone getTimeZone() {
		return TimeZone;
	}

	public SupplementalAdminAreas[] getSupplementalAdminAreas() {
		return SupplementalAdminAreas;
	}

	/**
	 * The province the location lies in.
	 */
	public static class AdministrativeArea implements Serializable {
		private static final long serialVersionUID = 1L;
		private String LocalizedName;
		private String EnglishName;

		public String getLocalizedName() {
			return LocalizedName;
		}

		public String getEnglishName() {
			return EnglishName;
		}
	}

	public static class Country implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Two-letter code, "CN" for mainland China.
		 */
		private String ID;
		private String LocalizedName;
		private String EnglishName;

		public String getID() {
			return ID;
		}

		public String getLocalizedName() {
			return LocalizedName;
		}

		public String getEnglishName() {
			return EnglishName;
		}
	}

	/**
	 * The city a district belongs to. Its key is used for the indices request.
	 */
	public static class ParentCity implements Serializable {
		private static final long serialVersionUID = 1L;
		private String Key;
		private String LocalizedName;

		public String getKey() {
			return Key;
		}

		public String getLocalizedName() {
			return LocalizedName;
		}
	}

	public static class TimeZone implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Zone id such as "Asia/Shanghai".
		 */
		private String Name;
		/**
		 * Hours from UTC. The JSON number is kept as its text, for example "8.0".
		 */
		private String GmtOffset;

		public String getName() {
			return Name;
		}

		public String getGmtOffset() {
			return GmtOffset;
		}
	}

	/**
	 * An administrative area below the province. Level is a number held as text.
	 */
	public static class SupplementalAdminAreas implements Serializable {
		private static final long serialVersionUID = 1L;
		private String Level;

		public String getLevel() {
			return Level;
		}
	}
}
