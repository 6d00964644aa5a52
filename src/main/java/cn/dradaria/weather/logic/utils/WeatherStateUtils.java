/*
 * Translates numeric weather condition ids into what the UI shows: a label from the weather_type
 * string array, a WeatherType animation constant, and a drawable icon, plus an hour-based
 * day/night test. getAnimationEffectSwitchType and getWeatherIcon share one convention: a
 * non-empty dayOrNightString selects the day mapping and an empty one selects the night mapping.
 * isNight decides day or night from a timestamp's clock hour instead. The methods share no state;
 * each call works only from its arguments and the app resources.
 */
package cn.dradaria.weather.logic.utils;

import android.annotation.SuppressLint;

import cn.dradaria.WeatherAnimation.WeatherType;
import cn.dradaria.weather.R;
import cn.dradaria.weather.logic.app.App;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helper holder; every member is static and no instance is ever created.
 */
public class WeatherStateUtils {

    /**
     * Day codes are the WeatherType ordinals the day branch of getAnimationEffectSwitchType
     * produces, ranging from DEFAULT at 0 to SAND_STORM at 20.
     */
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
    private static final int WEATHER_DAY_DEFAULT = 0;

    /**
     * Each night code is its day counterpart plus 21, for example DAY_SUNNY 1 becomes NIGHT_SUNNY
     * 22 and DAY_DEFAULT 0 becomes NIGHT_DEFAULT 21, so the night group spans 21 to 41.
     */
    private static final int WEATHER_NIGHT_SUNNY            = 22;
    private static final int WEATHER_NIGHT_CLOUDY           = 23;
    private static final int WEATHER_NIGHT_OVERCAST         = 24;
    private static final int WEATHER_NIGHT_THUNDER_SHOWER   = 25;
    private static final int WEATHER_NIGHT_THUNDER_SHOWER_HAIL = 26;
    private static final int WEATHER_NIGHT_RAIN_SNOW        = 27;
    private static final int WEATHER_NIGHT_HAIL             = 28;
    private static final int WEATHER_NIGHT_LIGHT_RAIN             = 30;
    private static final int WEATHER_NIGHT_MODERATE_RAIN          = 31;
    private static final int WEATHER_NIGHT_HEAVY_RAIN             = 32;
    private static final int WEATHER_NIGHT_STORM       = 33;
    private static final int WEATHER_NIGHT_LIGHT_SNOW         = 34;
    private static final int WEATHER_NIGHT_MODERATE_SNOW      = 35;
    private static final int WEATHER_NIGHT_HEAVY_SNOW         = 36;
    private static final int WEATHER_NIGHT_BLIZZARD           = 37;
    private static final int WEATHER_NIGHT_FOG                = 38;
    private static final int WEATHER_NIGHT_HAZE               = 39;
    private static final int WEATHER_NIGHT_DUST               = 40;
    private static final int WEATHER_NIGHT_SAND_STORM         = 41;
    private static final int WEATHER_NIGHT_DEFAULT          = 21;

    /**
     * Private so the class cannot be instantiated; callers use the static methods directly.
     */
    private WeatherStateUtils() {
    }

    /**
     * Returns the label at position weathertype in the weather_type string array; a negative index
     * or one at or past the array length throws ArrayIndexOutOfBoundsException.
     */
    public static String getWeatherState(int weathertype) {
        // The array is reloaded from resources on every call through the application-wide context,
        // so the label follows the current resource configuration.
        String[] weatherState = App.getContext().getResources().getStringArray(R.array.weather_type);
        return weatherState[weathertype];
    }

    /**
     * Maps a weather id to a WeatherType by first choosing an integer code, 0 to 20 for day and 21
     * to 41 for night, then using that code as an enum ordinal. Several ids collapse onto one
     * animation, so the mapping is coarser than the icon mapping below.
     */
    public static WeatherType getAnimationEffectSwitchType(int id, String dayOrNightString) {
        int weatherType;
        // A non-empty string means day here; a null string throws NullPointerException because
        // isEmpty is called on it.
        if (!dayOrNightString.isEmpty()) {
            switch (id) {
                case 0:
                    weatherType = 1;
                    break;
                case 1:
                    weatherType = 2;
                    break;
                case 2:
                    weatherType = 3;
                    break;
                case 3:
                // Ids 3 and 7 both animate as light rain (9), though they get different icons.
                case 7:
                    weatherType = 9;
                    break;
                case 4:
                    weatherType = 4;
                    break;
                case 5:
                    weatherType = 5;
                    break;
                case 6:
                    weatherType = 6;
                    break;
                case 8:
                case 21:
                    weatherType = 10;
                    break;
                case 9:
                case 22:
                    weatherType = 11;
                    break;
                // Ids 10 to 12 and 23 to 25 all collapse to the storm code; for example id 24 in
                // the day branch yields 12.
                case 10:
                case 11:
                case 12:
                case 23:
                case 24:
                case 25:
                    weatherType = 12;
                    break;
                // Ids 13 to 15, 26 and 33 share the moderate snow code 14, so id 14, which gets
                // the light snow icon, still animates as moderate snow.
                case 13:
                case 14:
                case 15:
                case 26:
                case 33:
                    weatherType = 14;
                    break;
                case 16:
                case 27:
                    weatherType = 15;
                    break;
                case 17:
                case 28:
                    weatherType = 16;
                    break;
                // Ids 18, 32, 49, 57 and 58 all become fog (17); the icon mapping groups the same
                // ids under the foggy drawable.
                case 18:
                case 32:
                case 49:
                case 57:
                case 58:
                    weatherType = 17;
                    break;
                case 19:
                    weatherType = 7;
                    break;
                case 20:
                case 31:
                    weatherType = 20;
                    break;
                case 29:
                case 30:
                    weatherType = 19;
                    break;
                // Ids 53 to 56 map to haze (18), matching the haze icon group.
                case 53:
                case 54:
                case 55:
                case 56:
                    weatherType = 18;
                    break;
                // Any id not listed, including negative ones, falls back to the day default code
                // 0.
                default:
                    weatherType = 0;
                    break;
            }
        } else {
            // The night branch repeats the day cases with every result raised by 21; for example
            // id 4 gives 4 by day and 25 by night, and id 20 gives 20 by day and 41 by night.
            switch (id) {
                case 0:
                    weatherType = 22;
                    break;
                case 1:
                    weatherType = 23;
                    break;
                case 2:
                    weatherType = 24;
                    break;
                case 3:
                case 7:
                    weatherType = 30;
                    break;
                case 4:
                    weatherType = 25;
                    break;
                case 5:
                    weatherType = 26;
                    break;
                case 6:
                    weatherType = 27;
                    break;
                case 8:
                case 21:
                    weatherType = 31;
                    break;
                case 9:
                case 22:
                    weatherType = 32;
                    break;
                case 10:
                case 11:
                case 12:
                case 23:
                case 24:
                case 25:
                    weatherType = 33;
                    break;
                case 13:
                case 14:
                case 15:
                case 26:
                case 33:
                    weatherType = 35;
                    break;
                case 16:
                case 27:
                    weatherType = 36;
                    break;
                case 17:
                case 28:
                    weatherType = 37;
                    break;
                case 18:
                case 32:
                case 49:
                case 57:
                case 58:
                    weatherType = 38;
                    break;
                case 19:
                    weatherType = 28;
                    break;
                case 20:
                case 31:
                    weatherType = 41;
                    break;
                case 29:
                case 30:
                    weatherType = 40;
                    break;
                case 53:
                case 54:
                case 55:
                case 56:
                    weatherType = 39;
                    break;
                // Unlisted ids fall back to the night default code 21.
                default:
                    weatherType = 21;
                    break;
            }
        }
        // The code is an ordinal into WeatherType.values(), so the enum's declaration order must
        // line up with these codes; for example id 8 at night gives 31 and returns values()[31].
        // An enum with fewer than 42 constants would make the night codes throw
        // ArrayIndexOutOfBoundsException.
        return WeatherType.values()[weatherType];
    }

    /**
     * Returns an R.drawable resource id for the weather id. Ids 0 to 31 each get their own
     * drawable, except id 33 sharing with 14 and the fog and haze groups sharing one drawable
     * each, so this mapping keeps distinctions the animation mapping merges.
     */
    public static int getWeatherIcon(int id, String dayOrNightString) {

        int res;
        // Same day/night test as getAnimationEffectSwitchType, with the branches in the opposite
        // order: the empty string is checked first and selects night drawables.
        if (dayOrNightString.isEmpty()) {
            // night
            switch (id) {
                case 0:
                    res = R.drawable.night_sunny;
                    break;
                case 1:
                    res = R.drawable.night_cloudy;
                    break;
                case 2:
                    res = R.drawable.night_overcast;
                    break;
                case 3:
                    res = R.drawable.night_shower;
                    break;
                case 4:
                    res = R.drawable.night_thunder_shower;
                    break;
                case 5:
                    res = R.drawable.night_thunder_shower_hail;
                    break;
                case 6:
                    res = R.drawable.night_sleet;
                    break;
                case 7:
                    res = R.drawable.night_light_rain;
                    break;
                case 8:
                    res = R.drawable.night_moderate_rain;
                    break;
                case 9:
                    res = R.drawable.night_heavy_rain;
                    break;
                case 10:
                    res = R.drawable.night_storm;
                    break;
                case 11:
                    res = R.drawable.night_heavy_storm;
                    break;
                case 12:
                    res = R.drawable.night_very_heavy_storm;
                    break;
                case 13:
                    res = R.drawable.night_snow_shower;
                    break;
                case 14:
                // Id 33 shares the light snow icon with id 14.
                case 33:
                    res = R.drawable.night_light_snow;
                    break;
                case 15:
                    res = R.drawable.night_moderate_snow;
                    break;
                case 16:
                    res = R.drawable.night_heavy_snow;
                    break;
                case 17:
                    res = R.drawable.night_snow_storm;
                    break;
                // Same five ids the animation mapping treats as fog, kept in step so icon and
                // animation agree.
                case 18:
                case 32:
                case 49:
                case 57:
                case 58:
                    res = R.drawable.night_foggy;
                    break;
                case 19:
                    res = R.drawable.night_ice_rain;
                    break;
                case 20:
                    res = R.drawable.night_sandstorm;
                    break;
                case 21:
                    res = R.drawable.night_light_to_moderate_rain;
                    break;
                case 22:
                    res = R.drawable.night_moderate_to_heavy_rain;
                    break;
                case 23:
                    res = R.drawable.night_heavy_rain_to_storm;
                    break;
                case 24:
                    res = R.drawable.night_storm_to_heavy_storm;
                    break;
                case 25:
                    res = R.drawable.night_heavy_to_very_heavy_storm;
                    break;
                case 26:
                    res = R.drawable.night_light_to_moderate_snow;
                    break;
                case 27:
                    res = R.drawable.night_moderate_to_heavy_snow;
                    break;
                case 28:
                    res = R.drawable.night_heavy_to_storm_snow;
                    break;
                case 29:
                    res = R.drawable.night_dust;
                    break;
                case 30:
                    res = R.drawable.night_sand;
                    break;
                case 31:
                    res = R.drawable.night_strong_sand_storm;
                    break;
                // Ids 53 to 56 share one haze drawable.
                case 53:
                case 54:
                case 55:
                case 56:
                    res = R.drawable.night_haze;
                    break;
                // Ids not listed fall back to night_sunny in the night branch.
                default:
                    res = R.drawable.night_sunny;
                    break;
            }

        } else {
            //day
            switch (id) {
                // Day cases use the same ids as the night branch, each returning the day_ drawable
                // counterpart.
                case 0:
                    res = R.drawable.day_sunny;
                    break;
                case 1:
                    res = R.drawable.day_cloudy;
                    break;
                case 2:
                    res = R.drawable.day_overcast;
                    break;
                case 3:
                    res = R.drawable.day_shower;
                    break;
                case 4:
                    res = R.drawable.day_thunder_shower;
                    break;
                case 5:
                    res = R.drawable.day_thunder_shower_hail;
                    break;
                case 6:
                    res = R.drawable.day_sleet;
                    break;
                case 7:
                    res = R.drawable.day_light_rain;
                    break;
                case 8:
                    res = R.drawable.day_moderate_rain;
                    break;
                case 9:
                    res = R.drawable.day_heavy_rain;
                    break;
                case 10:
                    res = R.drawable.day_storm;
                    break;
                case 11:
                    res = R.drawable.day_heavy_storm;
                    break;
                case 12:
                    res = R.drawable.day_very_heavy_storm;
                    break;
                case 13:
                    res = R.drawable.day_snow_shower;
                    break;
                case 14:
                case 33:
                    res = R.drawable.day_light_snow;
                    break;
                case 15:
                    res = R.drawable.day_moderate_snow;
                    break;
                case 16:
                    res = R.drawable.day_heavy_snow;
                    break;
                case 17:
                    res = R.drawable.day_snow_storm;
                    break;
                case 18:
                case 32:
                case 49:
                case 57:
                case 58:
                    res = R.drawable.day_foggy;
                    break;
                case 19:
                    res = R.drawable.day_ice_rain;
                    break;
                case 20:
                    res = R.drawable.day_sand_storm;
                    break;
                case 21:
                    res = R.drawable.day_light_to_moderate_rain;
                    break;
                case 22:
                    res = R.drawable.day_moderate_to_heavy_rain;
                    break;
                case 23:
                    res = R.drawable.day_heavy_rain_to_storm;
                    break;
                case 24:
                    res = R.drawable.day_storm_to_heavy_storm;
                    break;
                case 25:
                    res = R.drawable.day_heavy_to_very_heavy_storm;
                    break;
                case 26:
                    res = R.drawable.day_light_to_moderate_snow;
                    break;
                case 27:
                    res = R.drawable.day_moderate_to_heavy_snow;
                    break;
                case 28:
                    res = R.drawable.day_heavy_to_storm_snow;
                    break;
                case 29:
                    res = R.drawable.day_dust;
                    break;
                case 30:
                    res = R.drawable.day_sand;
                    break;
                case 31:
                    res = R.drawable.day_strong_sand_storm;
                    break;
                case 53:
                case 54:
                case 55:
                case 56:
                    res = R.drawable.day_haze;
                    break;
                // Unlisted ids fall back to the day sunny drawable, mirroring the night branch
                // fallback.
                default:
                    res = R.drawable.day_sunny;
                    break;
            }
        }
        // The result is always a resource id from one of the two switches, never zero, because
        // both have a default case.
        return res;
    }


    /**
     * Returns true when the clock hour of time, in milliseconds since the epoch as taken by Date,
     * falls in the evening or early morning.
     */
    @SuppressLint("SimpleDateFormat")
    public static boolean isNight(long time) {
        //TODO 拿到的时间格式？
        SimpleDateFormat df = new SimpleDateFormat("HH");
        // The hour comes from the given time, formatted in the default time zone.
        String timeStr = df.format(new Date(time));
        // Starts as day so a parse failure below leaves the result false.
        boolean isNight = false;
        try {
            int timetHour = Integer.parseInt(timeStr);
            // Night covers hours 18 through 23 and 0 through 6, so the whole of hour 6 counts:
            // 06:59 gives hour 6 and night, 07:00 gives hour 7 and day, and 18:00 gives hour 18
            // and night.
            if (timetHour >= 18 || timetHour <= 6)
                isNight = true;
        } catch (NumberFormatException e) {
            // The exception is only logged; the method then reports day because isNight keeps its
            // initial false.
            e.printStackTrace();
        }
        // The result is false whenever the hour is 7 to 17 or the hour text could not be parsed.
        return isNight;
    }
}
