package cn.dradaria.weather.utils;

/**
 * Lenient number parsing for values that come from stored or downloaded text.
 */
public class ParseUtil {

	/**
	 * Never throws. Surrounding blanks are ignored and a decimal such as "12.0" is cut to 12.
	 * Null, empty or non-numeric text gives 0; callers use the result as an array index.
	 */
	public static int parseInt(String str) {
		if (str == null) {
			return 0;
		}
		String s = str.trim();
		if (s.isEmpty()) {
			return 0;
		}
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			try {
				double d = Double.parseDouble(s);
				if (Double.isNaN(d) || Double.isInfinite(d)) {
					return 0;
				}
				return (int) d;
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}
}
