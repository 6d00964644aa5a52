/*
 * Static helpers that turn raw weather values into display text from app resources: weather type
 * codes, wind descriptions, AQI bands and the past-day temperature delta. They also pick the
 * latest alarm time from a string array. getWeatherTypeStr and getWindString read resources
 * through the Context stored by initContext, so initContext must run before either of them; the
 * other text helpers use WeatherApplication's context instead.
 */
package cn.dradaria.weather.model;

import android.content.Context;
import android.text.TextUtils;

import cn.dradaria.weather.R;
import cn.dradaria.weather.app.WeatherApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ModelHelper {
    private static final String TAG = "ModelHelper";
    /**
     * Shared by every caller, set only by initContext, and held statically for the life of the
     * process.
     */
    private static Context mContext;

    private ModelHelper() {

    };

    public static void initContext(Context context) {
        mContext = context;
    }

    /**
     * A non-integer, the sentinel 99 or an index outside the weather_type array all fall back to
     * the array's last entry. For example "3" returns entry 3, while "abc" returns the last entry.
     */
    public static String getWeatherTypeStr(String str) {
        int typeNum = 99;
        try {
            typeNum = Integer.parseInt(str);
        } catch (Exception e) {
        }
        String[] weatherState = mContext.getResources().getStringArray(R.array.weather_type);
        if (typeNum == 99) {
            return weatherState[weatherState.length - 1];
        } else if (typeNum < 0 || typeNum >= weatherState.length) {
            return weatherState[weatherState.length - 1];
        } else {
            return weatherState[typeNum];
        }
    }

    /**
     * Returns null unless both arguments are non-empty. When windName equals the breeze resource,
     * wind_level_0 replaces the formatted text; otherwise windName fills the wind_level format,
     * and the result is windLevel, a space, then that text.
     */
    public static String getWindString(String windName, String windLevel) {
        String windString = null;
        String windLevelStr = mContext.getResources().getString(R.string.wind_level);
        String breezeStr = mContext.getResources().getString(R.string.breeze);
        if (!TextUtils.isEmpty(windName) && !TextUtils.isEmpty(windLevel)) {
            if (!TextUtils.isEmpty(breezeStr) && windName.equals(breezeStr)) {
                windString = windLevel + " " + mContext.getResources().getString(R.string.wind_level_0);
            } else {
                windString = windLevel + " " + String.format(windLevelStr, windName);
            }
        }
        return windString;
    }

    /**
     * Each band includes its upper bound: 0–50, 51–100, 101–150, 151–200 and 201–300. Everything
     * else, negatives included, maps to air_level_6. For example 120 selects air_level_3 and
     * returns "120 · " followed by that text.
     */
    public static String toAirQualityLevel(int level) {
        int qualityLevelRes = 0;
        String airQualityLevelStr;
        if (level >= 0 && level <= 50) {
            qualityLevelRes = R.string.air_level_1;
            airQualityLevelStr =
                    WeatherApplication.getInstance().getContext().getString(qualityLevelRes).toString();

        } else if (level > 50 && level <= 100) {
            qualityLevelRes = R.string.air_level_2;
            airQualityLevelStr =
                    WeatherApplication.getInstance().getContext().getString(qualityLevelRes).toString();

        } else if (level > 100 && level <= 150) {
            qualityLevelRes = R.string.air_level_3;
            airQualityLevelStr =
                    WeatherApplication.getInstance().getContext().getString(qualityLevelRes).toString();

        } else if (level > 150 && level <= 200) {
            qualityLevelRes = R.string.air_level_4;
            airQualityLevelStr =
                    WeatherApplication.getInstance().getContext().getString(qualityLevelRes).toString();

        } else if (level > 200 && level <= 300) {
            qualityLevelRes = R.string.air_level_5;
            airQualityLevelStr =
                    WeatherApplication.getInstance().getContext().getString(qualityLevelRes).toString();

        } else {
            qualityLevelRes = R.string.air_level_6;
            airQualityLevelStr =
                    WeatherApplication.getInstance().getContext().getString(qualityLevelRes).toString();

        }
        return level + " \u00b7 " + airQualityLevelStr;

    }

    /**
     * Returns the index of the latest "yyyy-MM-dd HH:mm" time, or -1 for a null or empty array.
     * Null or unparsable entries count as time 0. Ties go to the later index, because an entry
     * equal to the running maximum still takes it, so times 5, 9, 9 give index 2 and an array that
     * is entirely unparsable gives its last index.
     */
    public static int findRecentlyAlarmIndex(String array[]) {
        long max = 0, lastTime = 0;
        int maxIndex = -1;
        if (array != null) {
            long[] time = new long[array.length];
            // Parsing uses the device's default locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            for (int i = 0; i < array.length; i++) {
                try {
                    if (array[i] != null) {
                        time[i] = sdf.parse(array[i]).getTime();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lastTime = time[i];
                max = Math.max(lastTime, max);
                if (time[i] == max) {
                    maxIndex = i;
                }

            }
        }

        return maxIndex;
    }

    /**
     * Only the first character decides the text. "+3" gives high_temperature with "3", "-2" gives
     * low_temperature with "2", and anything else, such as "0", gives same_temperature without the
     * value. Null or empty input returns an empty string.
     */
    public static CharSequence setPastWeather(String deltaTem) {
        if (TextUtils.isEmpty(deltaTem)) {
            return "";
        }

        switch (deltaTem.charAt(0)) {
            case '+':
                return WeatherApplication.getInstance().getContext().getString(R.string.high_temperature,
                        deltaTem.substring(1));
            case '-':
                return WeatherApplication.getInstance().getContext().getString(R.string.low_temperature,
                        deltaTem.substring(1));
            default:
                return WeatherApplication.getInstance().getContext().getString(R.string.same_temperature);
        }
    }

}
