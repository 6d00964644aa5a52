/*
 * Turns numeric weather codes and warning-level strings into display data: label text, a resolved
 * warning color, an animation WeatherType, and background drawable or color resource ids. Every
 * method is static. The resource lookups go through the WeatherApplication singleton's context, so
 * they only work once that application instance exists. getWeatherState and getWeatherTypeIndex
 * are inverse lookups over the same weather_type string array. The three animation and background
 * mappers share one grouping of type codes; only getAnimationEffectSwitchType works out day or
 * night itself, while the others take a flag that isNight can supply from a timestamp.
 */
package cn.dradaria.weather.utils;

import android.annotation.SuppressLint;

import cn.dradaria.weather.R;
import cn.dradaria.weather.app.WeatherApplication;

import com.ralnevel.app.weather.api.WeatherType;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeatherStateUtils {
    /**
     * The six level names that getAlarmColor compares exactly, with String.equals, against the
     * incoming level text; the names themselves are what gets compared, so spacing or wording must
     * match exactly.
     */
    private final static String WHITE = "白色";
    private final static String BLUE = "蓝色";
    private final static String YELLOW = "黄色";
    private final static String ORANGE = "橙色";
    private final static String RED = "红色";
    private final static String BLACK = "黑色";

    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private WeatherStateUtils() {
    }

    /**
     * Uses type directly as an array position, so it must lie between 0 and the array length minus
     * one. A negative value, or the -1 that getWeatherTypeIndex returns for an unknown label,
     * throws ArrayIndexOutOfBoundsException. The array is reloaded from resources on every call.
     */
    public static String getWeatherState(int type) {
        String[] weatherState = WeatherApplication.getInstance().getContext().getResources()
                .getStringArray(R.array.weather_type);
        return weatherState[type];
    }

    /**
     * Returns a resolved ARGB color value, not a resource id, unlike getBgColor. A null level
     * throws NullPointerException at the first equals. Text matching none of the six names leaves
     * color at 0.
     */
    public static int getAlarmColor(String level) {
        int color = 0;
        // The checks are independent ifs rather than else-ifs. Because the six constants differ,
        // at most one can match, so the order does not change the result.
        if (level.equals(WHITE)) {
            color = WeatherApplication.getInstance().getContext().getResources()
                    .getColor(R.color.white);
        }
        if (level.equals(BLUE)) {
            color = WeatherApplication.getInstance().getContext().getResources()
                    .getColor(R.color.blue);
        }
        if (level.equals(YELLOW)) {
            color = WeatherApplication.getInstance().getContext().getResources()
                    .getColor(R.color.yellow);
        }
        if (level.equals(ORANGE)) {
            color = WeatherApplication.getInstance().getContext().getResources()
                    .getColor(R.color.orange);
        }
        if (level.equals(RED)) {
            color = WeatherApplication.getInstance().getContext().getResources()
                    .getColor(R.color.red);
        }
        if (level.equals(BLACK)) {
            color = WeatherApplication.getInstance().getContext().getResources()
                    .getColor(R.color.black);
        }
        return color;
    }

    /**
     * Reverse of getWeatherState: for each label in getWeatherTypeIndex's array it returns the
     * position of the first label equal to type. With duplicate labels the lowest index wins,
     * because of the break. A null or unmatched type returns -1, so the result must be checked
     * before it is passed back into getWeatherState.
     */
    public static int getWeatherTypeIndex(String type) {
        String[] weatherState = WeatherApplication.getInstance().getContext().getResources()
                .getStringArray(R.array.weather_type);
        int index = -1;
        for (int i = 0; i < weatherState.length; i++) {
            if (weatherState[i].equals(type)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Positions in WeatherType.values() used only by getAnimationEffectSwitchType. Day values run
     * from 0 to 20 with 8 absent, and each night value is its day value plus 21, for example fog
     * 17 becomes 38. The returned enum constant depends on the declaration order of WeatherType,
     * so these numbers must track that order.
     */
    private static final int WEATHER_DAY_DEFAULT = 0;
    private static final int WEATHER_DAY_SUNNY = 1;
    private static final int WEATHER_DAY_CLOUDY = 2;
    private static final int WEATHER_DAY_OVERCAST = 3;
    private static final int WEATHER_DAY_THUNDER_SHOWER = 4;
    private static final int WEATHER_DAY_THUNDER_SHOWER_HAIL = 5;
    private static final int WEATHER_DAY_RAIN_SNOW = 6;
    private static final int WEATHER_DAY_HAIL = 7;
    private static final int WEATHER_DAY_LIGHT_RAIN = 9;
    private static final int WEATHER_DAY_MODERATE_RAIN = 10;
    private static final int WEATHER_DAY_HEAVY_RAIN = 11;
    private static final int WEATHER_DAY_STORM = 12;
    private static final int WEATHER_DAY_LIGHT_SNOW = 13;
    private static final int WEATHER_DAY_MODERATE_SNOW = 14;
    private static final int WEATHER_DAY_HEAVY_SNOW = 15;
    private static final int WEATHER_DAY_BLIZZARD = 16;
    private static final int WEATHER_DAY_FOG = 17;
    private static final int WEATHER_DAY_HAZE = 18;
    private static final int WEATHER_DAY_DUST = 19;
    private static final int WEATHER_DAY_SAND_STORM = 20;

    private static final int WEATHER_NIGHT_DEFAULT = 21;
    private static final int WEATHER_NIGHT_SUNNY = 22;
    private static final int WEATHER_NIGHT_CLOUDY = 23;
    private static final int WEATHER_NIGHT_OVERCAST = 24;
    private static final int WEATHER_NIGHT_THUNDER_SHOWER = 25;
    private static final int WEATHER_NIGHT_THUNDER_SHOWER_HAIL = 26;
    private static final int WEATHER_NIGHT_RAIN_SNOW = 27;
    private static final int WEATHER_NIGHT_HAIL = 28;
    private static final int WEATHER_NIGHT_LIGHT_RAIN = 30;
    private static final int WEATHER_NIGHT_MODERATE_RAIN = 31;
    private static final int WEATHER_NIGHT_HEAVY_RAIN = 32;
    private static final int WEATHER_NIGHT_STORM = 33;
    private static final int WEATHER_NIGHT_LIGHT_SNOW = 34;
    private static final int WEATHER_NIGHT_MODERATE_SNOW = 35;
    private static final int WEATHER_NIGHT_HEAVY_SNOW = 36;
    private static final int WEATHER_NIGHT_BLIZZARD = 37;
    private static final int WEATHER_NIGHT_FOG = 38;
    private static final int WEATHER_NIGHT_HAZE = 39;
    private static final int WEATHER_NIGHT_DUST = 40;
    private static final int WEATHER_NIGHT_SAND_STORM = 41;

    /**
     * The day branch is taken only when timezoneID is non-empty and CalendarUtil reports that the
     * phone time is not night. An empty timezoneID short-circuits the ||, so the phone clock is
     * never consulted and the night table is used. A null timezoneID throws NullPointerException.
     * Each case chooses a constant, and the final line takes the enum value at that position.
     * Example: type 21 in the daytime gives WEATHER_DAY_MODERATE_RAIN, which is 10, so the result
     * is WeatherType.values()[10].
     */
    public static WeatherType getAnimationEffectSwitchType(int type, String timezoneID) {
        int index;
        // Comparing to false negates the whole parenthesised OR, so the condition amounts to
        // "timezone known and not night".
        if ((timezoneID.isEmpty() || CalendarUtil.isPhoneTimeNight()) == false) {
            switch (type) {
                case 0:
                    index = WEATHER_DAY_SUNNY;
                    break;
                case 1:
                    index = WEATHER_DAY_CLOUDY;
                    break;
                case 2:
                    index = WEATHER_DAY_OVERCAST;
                    break;
                case 3:
                case 7:
                    index = WEATHER_DAY_LIGHT_RAIN;
                    break;
                case 4:
                    index = WEATHER_DAY_THUNDER_SHOWER;
                    break;
                case 5:
                    index = WEATHER_DAY_THUNDER_SHOWER_HAIL;
                    break;
                case 6:
                    index = WEATHER_DAY_RAIN_SNOW;
                    break;
                case 8:
                case 21:
                    index = WEATHER_DAY_MODERATE_RAIN;
                    break;
                case 9:
                case 22:
                    index = WEATHER_DAY_HEAVY_RAIN;
                    break;
                case 10:
                case 11:
                case 12:
                case 23:
                case 24:
                case 25:
                    index = WEATHER_DAY_STORM;
                    break;
                // Codes 13, 14, 15, 26 and 33 all map to moderate snow here, whereas
                // getAnimationWeatherType maps 13, 14 and 33 to light snow. The two mappers
                // therefore give different results for those codes.
                case 13:
                case 14:
                case 15:
                case 26:
                case 33:
                    index = WEATHER_DAY_MODERATE_SNOW;
                    break;
                case 16:
                case 27:
                    index = WEATHER_DAY_HEAVY_SNOW;
                    break;
                case 17:
                case 28:
                    index = WEATHER_DAY_BLIZZARD;
                    break;
                case 18:
                case 32:
                case 49:
                case 57:
                case 58:
                    index = WEATHER_DAY_FOG;
                    break;
                // Code 19 is hail in this table, but the two background mappers group code 19 with
                // rain.
                case 19:
                    index = WEATHER_DAY_HAIL;
                    break;
                case 29:
                case 30:
                    index = WEATHER_DAY_DUST;
                    break;
                case 20:
                case 31:
                    index = WEATHER_DAY_SAND_STORM;
                    break;
                case 53:
                case 54:
                case 55:
                case 56:
                    index = WEATHER_DAY_HAZE;
                    break;
                // Any code not listed, including negatives and gaps such as 34 to 48, falls back
                // to the day default at position 0.
                default:
                    index = WEATHER_DAY_DEFAULT;
                    break;
            }
        } else {
            // Mirrors the day table case for case, so a code that changes in one table must also
            // change here. Example: type 57 at night gives WEATHER_NIGHT_FOG, which is 38.
            switch (type) {
                case 0:
                    index = WEATHER_NIGHT_SUNNY;
                    break;
                case 1:
                    index = WEATHER_NIGHT_CLOUDY;
                    break;
                case 2:
                    index = WEATHER_NIGHT_OVERCAST;
                    break;
                case 3:
                case 7:
                    index = WEATHER_NIGHT_LIGHT_RAIN;
                    break;
                case 4:
                    index = WEATHER_NIGHT_THUNDER_SHOWER;
                    break;
                case 5:
                    index = WEATHER_NIGHT_THUNDER_SHOWER_HAIL;
                    break;
                case 6:
                    index = WEATHER_NIGHT_RAIN_SNOW;
                    break;
                case 8:
                case 21:
                    index = WEATHER_NIGHT_MODERATE_RAIN;
                    break;
                case 9:
                case 22:
                    index = WEATHER_NIGHT_HEAVY_RAIN;
                    break;
                case 10:
                case 11:
                case 12:
                case 23:
                case 24:
                case 25:
                    index = WEATHER_NIGHT_STORM;
                    break;
                case 13:
                case 14:
                case 15:
                case 26:
                case 33:
                    index = WEATHER_NIGHT_MODERATE_SNOW;
                    break;
                case 16:
                case 27:
                    index = WEATHER_NIGHT_HEAVY_SNOW;
                    break;
                case 17:
                case 28:
                    index = WEATHER_NIGHT_BLIZZARD;
                    break;
                case 18:
                case 32:
                case 49:
                case 57:
                case 58:
                    index = WEATHER_NIGHT_FOG;
                    break;
                case 19:
                    index = WEATHER_NIGHT_HAIL;
                    break;
                case 29:
                case 30:
                    index = WEATHER_NIGHT_DUST;
                    break;
                case 20:
                case 31:
                    index = WEATHER_NIGHT_SAND_STORM;
                    break;
                case 53:
                case 54:
                case 55:
                case 56:
                    index = WEATHER_NIGHT_HAZE;
                    break;
                // Unlisted codes here resolve to position 21, the night default.
                default:
                    index = WEATHER_NIGHT_DEFAULT;
                    break;
            }
        }
        return WeatherType.values()[index];
    }

    /**
     * The annotation suppresses the lint warning about a locale-less SimpleDateFormat. A pattern
     * made only of the HH digits does not depend on locale wording.
     */
    @SuppressLint("SimpleDateFormat")
    public static boolean isNight(long time) {
        // The hour is read from the given time in the default time zone as "00" to "23".
        SimpleDateFormat df = new SimpleDateFormat("HH");
        // The format uses the device's default time zone, so one instant can be night on one
        // device and day on another.
        String timeStr = df.format(new Date(time));
        int timeHour;
        try {
            timeHour = Integer.parseInt(timeStr);
            // Night covers hours 18 to 23 and 0 to 6 inclusive. So 06:59 reads as "06" and counts
            // as night, 07:00 counts as day, and 18:00 counts as night again.
            return ((timeHour >= 18 || timeHour <= 6) ? true : false);

        } catch (NumberFormatException e) {
            // On any parse or formatting failure the stack trace is printed and the method falls
            // through to report day, returning false.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Maps the same type codes straight to named WeatherType constants, choosing the day or night
     * twin from the caller's flag instead of from index arithmetic. Unlisted codes give the day or
     * night default.
     */
    public static WeatherType getAnimationWeatherType(int type, boolean isNight) {
        WeatherType weatherType;
        switch (type) {
            case 0:
                weatherType = isNight ? WeatherType.WEATHER_NIGHT_SUNNY : WeatherType.WEATHER_DAY_SUNNY;
                break;
            case 1:
                weatherType = isNight ? WeatherType.WEATHER_NIGHT_CLOUDY : WeatherType.WEATHER_DAY_CLOUDY;
                break;
            case 2:
                weatherType = isNight ? WeatherType.WEATHER_NIGHT_OVERCAST : WeatherType.WEATHER_DAY_OVERCAST;
                break;
            case 3:
            case 7:
                weatherType = isNight ? WeatherType.WEATHER_NIGHT_LIGHT_RAIN : WeatherType.WEATHER_DAY_LIGHT_RAIN;
                break;
            case 4:
                weatherType = isNight ? WeatherType.WEATHER_NIGHT_THUNDER_SHOWER
                        : WeatherType.WEATHER_DAY_THUNDER_SHOWER;
                break;
            case 5:
                weatherType = isNight ? WeatherType.WEATHER_NIGHT_THUNDER_SHOWER_HAIL
                        : WeatherType.WEATHER_DAY_THUNDER_SHOWER_HAIL;
                break;
            case 6:
                weatherType = isNight ? WeatherType.WEATHER_NIGHT_RAIN_SNOW : WeatherType.WEATHER_DAY_RAIN_SNOW;
                break;
            case 8:
            case 21:
                weatherType = isNight ? WeatherType.WEATHER_NIGHT_MODERATE_RAIN
                        : WeatherType.WEATHER_DAY_MODERATE_RAIN;
                break;
            case 9:
            case 22:
                weatherType = isNight ? WeatherType.WEATHER_NIGHT_HEAVY_RAIN : WeatherType.WEATHER_DAY_HEAVY_RAIN;
                break;
            case 10:
            case 11:
            case 12:
            case 23:
            case 24:
            case 25:
                weatherType = isNight ? WeatherType.WEATHER_NIGHT_STORM : WeatherType.WEATHER_DAY_STORM;
                break;
            case 13:
            case 14:
            case 33:
                weatherType = isNight ? WeatherType.WEATHER_NIGHT_LIGHT_SNOW : WeatherType.WEATHER_DAY_LIGHT_SNOW;
                break;
            case 15:
            case 26:
                weatherType = isNight ? WeatherType.WEATHER_NIGHT_MODERATE_SNOW : WeatherType.WEATHER_DAY_MODERATE_SNOW;
                break;
            case 16:
            case 27:
                weatherType = isNight ? WeatherType.WEATHER_NIGHT_HEAVY_SNOW : WeatherType.WEATHER_DAY_HEAVY_SNOW;
                break;
            case 17:
            case 28:
                weatherType = isNight ? WeatherType.WEATHER_NIGHT_BLIZZARD : WeatherType.WEATHER_DAY_BLIZZARD;
                break;
            case 18:
            case 32:
            case 49:
            case 57:
            case 58:
                weatherType = isNight ? WeatherType.WEATHER_NIGHT_FOG : WeatherType.WEATHER_DAY_FOG;
                break;
            case 19:
                weatherType = isNight ? WeatherType.WEATHER_NIGHT_HAIL : WeatherType.WEATHER_DAY_HAIL;
                break;
            // Codes 20, 30 and 31 give sand storm here, whereas getAnimationEffectSwitchType sends
            // 30 to dust.
            case 20:
            case 30:
            case 31:
                weatherType = isNight ? WeatherType.WEATHER_NIGHT_SAND_STORM : WeatherType.WEATHER_DAY_SAND_STORM;
                break;
            case 29:
                weatherType = isNight ? WeatherType.WEATHER_NIGHT_DUST : WeatherType.WEATHER_DAY_DUST;
                break;
            case 53:
            case 54:
            case 55:
            case 56:
                weatherType = isNight ? WeatherType.WEATHER_NIGHT_HAZE : WeatherType.WEATHER_DAY_HAZE;
                break;
            default:
                weatherType = isNight ? WeatherType.WEATHER_NIGHT_DEFAULT : WeatherType.WEATHER_DAY_DEFAULT;
                break;
        }
        return weatherType;
    }

    /**
     * Returns a drawable resource id for the screen background. Only codes 0 and 1 and the default
     * case use isNight; overcast, rain, thunder shower, snow, fog, dust, sand storm and haze each
     * use a single drawable for both day and night.
     */
    public static int getAnimationBgDrawable(int type, boolean isNight) {
        // This starting value is always overwritten, because every path through the switch,
        // including the default, assigns colorId.
        int colorId = R.drawable.weather_night_sunny_bg;
        switch (type) {
            case 0:
                colorId = isNight ? R.drawable.weather_night_sunny_bg : R.drawable.weather_day_sunny_bg;
                break;
            case 1:
                colorId = isNight ? R.drawable.weather_night_cloud_bg : R.drawable.weather_day_cloud_bg;
                break;
            case 2:
                colorId = R.drawable.weather_overcast_bg;
                break;
            // Hail (19), light rain, rain with snow and all the heavier rain and storm codes share
            // the rain background.
            case 19:
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                colorId = R.drawable.weather_rain_bg;
                break;
            case 4:
            case 5:
                colorId = R.drawable.weather_thundershower_bg;
                break;
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 26:
            case 27:
            case 28:
            case 33:
                colorId = R.drawable.weather_snow_bg;
                break;
            case 18:
            case 32:
            case 49:
            case 57:
            case 58:
                colorId = R.drawable.weather_fog_bg;
                break;
            case 29:
                colorId = R.drawable.weather_dust_bg;
                break;
            case 30:
            case 31:
            case 20:
                colorId = R.drawable.weather_sandstorm_bg;
                break;
            case 53:
            case 54:
            case 55:
            case 56:
                colorId = R.drawable.weather_haze_bg;
                break;
            default:
                // Unknown codes reuse the sunny backgrounds, so an unrecognised type looks like
                // clear weather.
                colorId = isNight ? R.drawable.weather_night_sunny_bg : R.drawable.weather_day_sunny_bg;
                break;
        }
        return colorId;
    }

    /**
     * Returns a color resource id, not a resolved color, so callers must resolve it themselves.
     * Its case grouping is identical to getAnimationBgDrawable, which lets a background drawable
     * and its matching flat color be chosen from the same code. For example, code 31 gives
     * weather_sandstorm_bg there and sandstorm_background here.
     */
    public static int getBgColor(int type, boolean isNight) {
        int colorId = R.color.night_sunny_background;
        switch (type) {
            case 0:
                colorId = isNight ? R.color.night_sunny_background : R.color.sunny_background;
                break;
            case 1:
                colorId = isNight ? R.color.night_cloudy_background : R.color.cloudy_background;
                break;
            case 2:
                colorId = R.color.overcast_background;
                break;
            // This is the same rain group as in the drawable mapper, including hail code 19 and
            // storm codes 10 to 12 and 23 to 25.
            case 19:
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                colorId = R.color.rain_background;
                break;
            case 4:
            case 5:
                colorId = R.color.thunder_rain_background;
                break;
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 26:
            case 27:
            case 28:
            case 33:
                colorId = R.color.snow_background;
                break;
            case 18:
            case 32:
            case 49:
            case 57:
            case 58:
                colorId = R.color.fog_background;
                break;
            case 29:
                colorId = R.color.dust_background;
                break;
            case 30:
            case 31:
            case 20:
                colorId = R.color.sandstorm_background;
                break;
            case 53:
            case 54:
            case 55:
            case 56:
                colorId = R.color.haze_backgroud;
                break;
            default:
                // As in the drawable mapper, unknown codes fall back to the sunny colors for day
                // or night.
                colorId = isNight ? R.color.night_sunny_background : R.color.sunny_background;
                break;
        }
        return colorId;
    }

}
