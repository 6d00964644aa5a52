package cn.dradaria.weather.utils;

import android.text.TextUtils;

/**
 * Maps the icon codes from the weather data source onto the app's own weather codes. Several
 * source codes collapse into one app code.
 */
public class IconCodeUtils {
	private static final String TAG = "IconCodeUtils";
	/** Icon codes as delivered by the weather data source */
	private static final int SUNNY = 1;
	private static final int MOSTLY_SUNNY = 2;
	private static final int PARTLY_SUNNY = 3;
	private static final int INTERMITTENT_CLOUDS = 4;
	private static final int HAZY_SUNSHINE = 5;
	private static final int MOSTLY_CLOUDY = 6;
	private static final int CLOUDY = 7;
	private static final int DREARY = 8;// overcast
	private static final int FOG = 11;
	private static final int SHOWERS = 12;
	private static final int CLOUDY_W_SHOWERS = 13;// cloudy with showers
	private static final int PARTLY_SUNNY_W_SHOWERS = 14;// partly sunny with
															// showers
	private static final int T_STORMS = 15;
	private static final int CLOUDY_W_T_STORMS = 16;// cloudy with thunderstorms
	private static final int PARTLY_SUNNY_W_T_STORMS = 17;
	private static final int RAIN = 18;
	private static final int FLURRIES = 19;
	private static final int CLOUDY_W_FLURRIES = 20;
	private static final int PARTLY_SUNNY_W_FLURRIES = 21;
	private static final int SNOW = 22;
	private static final int CLOUDY_W_SNOW = 23;
	private static final int ICE = 24;
	private static final int SLEET = 25;
	private static final int FREEZING_RAIN = 26;// freezing rain
	private static final int RAIN_AND_SNOW = 29;// rain and snow
	private static final int HOT = 30;
	private static final int COLD = 31;
	private static final int WINDY = 32;
	private static final int CLEAR = 33;
	private static final int MOSTLY_CLEAR = 34;
	private static final int PARTLY_CLOUDY = 35;
	private static final int INTERMITTENT_CLOUDS_NIGHT = 36;
	private static final int HAZY_MOONLIGHT = 37;
	private static final int MOSTLY_CLOUDY_NIGHT = 38;
	private static final int PARTLY_CLOUDY_W_SHOWERS = 39;
	private static final int MOSTLY_CLOUDY_W_SHOWERS = 40;
	private static final int PARTLY_CLOUDY_W_T_STORMS = 41;
	private static final int MOSTLY_CLOUDY_W_T_STORMS = 42;
	private static final int MOSTLY_CLOUDY_W_FLURRIES = 43;
	private static final int MOSTLY_CLOUDY_W_SNOW = 44;

	private IconCodeUtils() {
	}

	/**
	 * Returns 99 for null or empty input, for non-numeric input, and for any code without a case
	 * below.
	 */
	public static int getWeatherCode(String iconCode) {
		int result = 99;// 99 represents Not_Available
		if (!TextUtils.isEmpty(iconCode)) {
			try {
				int iconCodenum = Integer.parseInt(iconCode);
				// Day and night variants share a result. For example, SUNNY (1) and CLEAR (33)
				// both give 0. Source codes 9, 10, 27 and 28 have no constant and fall to default.
				switch (iconCodenum) {
				case SLEET:// sleet
				case RAIN_AND_SNOW:// rain and snow
					result = 6;// rain and snow
					break;
				case SUNNY:
				case MOSTLY_SUNNY:
				case PARTLY_SUNNY:
				case HAZY_SUNSHINE:
				// HOT, COLD and WINDY map to 0, the same as sunny.
				case HOT:
				case COLD:
				case WINDY:// windy
				case CLEAR:// clear
				case MOSTLY_CLEAR:// mostly clear
				case HAZY_MOONLIGHT:// Hazy moonlight
					result = 0;// sunny
					break;
				case INTERMITTENT_CLOUDS:
				case MOSTLY_CLOUDY:
				case PARTLY_CLOUDY:// partly cloudy
				case INTERMITTENT_CLOUDS_NIGHT:// Intermittent clouds night
				case MOSTLY_CLOUDY_NIGHT:// Mostly cloudy night
				case CLOUDY:
					result = 1;// cloudy
					break;
				case DREARY:// overcast
					result = 2;// overcast
					break;
				case SHOWERS:// showers
				case CLOUDY_W_SHOWERS:// cloudy with showers
				case PARTLY_SUNNY_W_SHOWERS:// partly sunny with showers
				case PARTLY_CLOUDY_W_SHOWERS:// partly cloudy with showers
				case MOSTLY_CLOUDY_W_SHOWERS:// mostly cloudy with showers
					result = 3;// shower
					break;
				case CLOUDY_W_T_STORMS:// cloudy with thunderstorms
				case PARTLY_SUNNY_W_T_STORMS:// partly sunny with
												// thunderstorms
				case T_STORMS:// thunderstorms
				case PARTLY_CLOUDY_W_T_STORMS:// partly cloudy with
												// thunderstorms
				case MOSTLY_CLOUDY_W_T_STORMS:// mostly cloudy with
												// thunderstorms
					result = 4;// thundershower
					break;
				case RAIN:
					result = 7;// rain
					break;
				case FLURRIES:// flurries
					result = 14;
					break;
				// ICE is grouped with SNOW (33), while SLEET goes to 6 with rain and snow.
				case ICE:
				case SNOW:// snow
					result = 33;
					break;
				case CLOUDY_W_FLURRIES:// cloudy with flurries
				case PARTLY_SUNNY_W_FLURRIES:// partly sunny with flurries
				case CLOUDY_W_SNOW:// cloudy with snow
				case MOSTLY_CLOUDY_W_FLURRIES:// mostly cloudy with flurries
				case MOSTLY_CLOUDY_W_SNOW:// Mostly cloudy with snow
					result = 13;
					break;
				case FREEZING_RAIN:// freezing rain
					result = 19;
					break;
				case FOG:
					result = 18;// fog
					break;
				// Unmapped codes keep the initial 99.
				default:
					break;
				}
			} catch (Exception e) {
				ZLog.e(TAG, "parse icon code failed");
			}
		}
		return result;
	}
}
