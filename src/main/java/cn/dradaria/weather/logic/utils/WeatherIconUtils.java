/*
 * Maps a numeric weather code and a day or night flag to drawable resource ids. getBgByWeather
 * picks a gradient background and getWeatherIcon picks a condition icon, each with a separate
 * night table and day table. isNight supplies the flag from the hour of a timestamp. All methods
 * are static, and the private constructor blocks instances from outside.
 */
package cn.dradaria.weather.logic.utils;

import cn.dradaria.weather.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeatherIconUtils {
    private WeatherIconUtils() {
    }

    /**
     * Covers codes 0 to 32, 49 and 53 to 58; any other code, including a negative one, gets the
     * sunny background for the chosen time of day. The starting night-shower value is always
     * replaced, because both switches end in a default.
     */
    public static int getBgByWeather(int weatherCode, boolean isNight) {
        int bg = R.drawable.gradual_change_night_shower;
        // The night table uses only seven gradients (sunny, shower, overcast, thunder shower,
        // foggy, sandstorm and haze), so many codes share one.
        if (isNight) {
            switch (weatherCode) {
            // Codes 0 and 1 both give night sunny and code 2 gives night shower, while the day
            // table splits these three into sunny, cloudy and overcast.
            case 0:
                bg = R.drawable.gradual_change_night_sunny;
                break;
            case 1:
                bg = R.drawable.gradual_change_night_sunny;
                break;
            case 2:
                bg = R.drawable.gradual_change_night_shower;
                break;
            case 3:
                bg = R.drawable.gradual_change_night_overcast;
                break;
            // Codes 4 and 5 share the night thunder-shower gradient; the day table gives 5 its own
            // hail variant.
            case 4:
                bg = R.drawable.gradual_change_night_thunder_shower;
                break;
            case 5:
                bg = R.drawable.gradual_change_night_thunder_shower;
                break;
            case 6:
                bg = R.drawable.gradual_change_night_shower;
                break;
            // Codes 7 through 12 all resolve to night overcast.
            case 7:
                bg = R.drawable.gradual_change_night_overcast;
                break;
            case 8:
                bg = R.drawable.gradual_change_night_overcast;
                break;
            case 9:
                bg = R.drawable.gradual_change_night_overcast;
                break;
            case 10:
                bg = R.drawable.gradual_change_night_overcast;
                break;
            case 11:
                bg = R.drawable.gradual_change_night_overcast;
                break;
            case 12:
                bg = R.drawable.gradual_change_night_overcast;
                break;
            // Codes 13 through 17 reuse night shower, as code 6 does above; the night table has no
            // snow gradient.
            case 13:
                bg = R.drawable.gradual_change_night_shower;
                break;
            case 14:
                bg = R.drawable.gradual_change_night_shower;
                break;
            case 15:
                bg = R.drawable.gradual_change_night_shower;
                break;
            case 16:
                bg = R.drawable.gradual_change_night_shower;
                break;
            case 17:
                bg = R.drawable.gradual_change_night_shower;
                break;
            // Code 18 gets foggy, 19 gets overcast and 20 gets sandstorm.
            case 18:
                bg = R.drawable.gradual_change_night_foggy;
                break;
            case 19:
                bg = R.drawable.gradual_change_night_overcast;
                break;
            case 20:
                bg = R.drawable.gradual_change_night_sandstorm;
                break;
            // Codes 21 to 25 resolve to night overcast, and 26 to 28 resolve to night shower.
            case 21:
                bg = R.drawable.gradual_change_night_overcast;
                break;
            case 22:
                bg = R.drawable.gradual_change_night_overcast;
                break;
            case 23:
                bg = R.drawable.gradual_change_night_overcast;
                break;
            case 24:
                bg = R.drawable.gradual_change_night_overcast;
                break;
            case 25:
                bg = R.drawable.gradual_change_night_overcast;
                break;
            case 26:
                bg = R.drawable.gradual_change_night_shower;
                break;
            case 27:
                bg = R.drawable.gradual_change_night_shower;
                break;
            case 28:
                bg = R.drawable.gradual_change_night_shower;
                break;
            // Codes 29 and 30 use night haze here, while the day table uses dust for the same
            // codes.
            case 29:
                bg = R.drawable.gradual_change_night_haze;
                break;
            case 30:
                bg = R.drawable.gradual_change_night_haze;
                break;
            // Code 31 shares sandstorm with 20, and 32 shares foggy with 18.
            case 31:
                bg = R.drawable.gradual_change_night_sandstorm;
                break;
            case 32:
                bg = R.drawable.gradual_change_night_foggy;
                break;
            // Code 49 is the only code between 33 and 52 with its own case; the others reach
            // default.
            case 49:
                bg = R.drawable.gradual_change_night_foggy;
                break;
            // Codes 53 to 56 map to haze and 57 and 58 to foggy, the same split as in the day
            // table.
            case 53:
                bg = R.drawable.gradual_change_night_haze;
                break;
            case 54:
                bg = R.drawable.gradual_change_night_haze;
                break;
            case 55:
                bg = R.drawable.gradual_change_night_haze;
                break;
            case 56:
                bg = R.drawable.gradual_change_night_haze;
                break;
            case 57:
                bg = R.drawable.gradual_change_night_foggy;
                break;
            case 58:
                bg = R.drawable.gradual_change_night_foggy;
                break;
            // Unlisted codes get night sunny, the same as code 0.
            default:
                bg = R.drawable.gradual_change_night_sunny;
            }
        } else {
            // The day table has gradients the night table lacks: cloudy, sleet, snow shower, heavy
            // snow, dust and sand storm.
            switch (weatherCode) {
            case 0:
                bg = R.drawable.gradual_change_day_sunny;
                break;
            case 1:
                bg = R.drawable.gradual_change_day_cloudy;
                break;
            case 2:
                bg = R.drawable.gradual_change_day_overcast;
                break;
            case 3:
                bg = R.drawable.gradual_change_day_shower;
                break;
            case 4:
                bg = R.drawable.gradual_change_day_thuder_shower;
                break;
            case 5:
                bg = R.drawable.gradual_change_day_thuder_shower_hail;
                break;
            // Codes 6 and 19 share the sleet gradient.
            case 6:
                bg = R.drawable.gradual_change_day_sleet;
                break;
            // Codes 7 and 8 use shower like code 3, and 9 to 12 use overcast like code 2.
            case 7:
                bg = R.drawable.gradual_change_day_shower;
                break;
            case 8:
                bg = R.drawable.gradual_change_day_shower;
                break;
            case 9:
                bg = R.drawable.gradual_change_day_overcast;
                break;
            case 10:
                bg = R.drawable.gradual_change_day_overcast;
                break;
            case 11:
                bg = R.drawable.gradual_change_day_overcast;
                break;
            case 12:
                bg = R.drawable.gradual_change_day_overcast;
                break;
            // Codes 13 to 15, 26 and 27 use snow shower, and 16, 17 and 28 use heavy snow.
            case 13:
                bg = R.drawable.gradual_change_day_snow_shower;
                break;
            case 14:
                bg = R.drawable.gradual_change_day_snow_shower;
                break;
            case 15:
                bg = R.drawable.gradual_change_day_snow_shower;
                break;
            case 16:
                bg = R.drawable.gradual_change_day_heavy_snow;
                break;
            case 17:
                bg = R.drawable.gradual_change_day_heavy_snow;
                break;
            case 18:
                bg = R.drawable.gradual_change_day_foggy;
                break;
            case 19:
                bg = R.drawable.gradual_change_day_sleet;
                break;
            // Codes 20 and 31 share sand storm, 21 and 22 use shower, and 23 to 25 use overcast.
            case 20:
                bg = R.drawable.gradual_change_day_sand_storm;
                break;
            case 21:
                bg = R.drawable.gradual_change_day_shower;
                break;
            case 22:
                bg = R.drawable.gradual_change_day_shower;
                break;
            case 23:
                bg = R.drawable.gradual_change_day_overcast;
                break;
            case 24:
                bg = R.drawable.gradual_change_day_overcast;
                break;
            case 25:
                bg = R.drawable.gradual_change_day_overcast;
                break;
            case 26:
                bg = R.drawable.gradual_change_day_snow_shower;
                break;
            case 27:
                bg = R.drawable.gradual_change_day_snow_shower;
                break;
            case 28:
                bg = R.drawable.gradual_change_day_heavy_snow;
                break;
            // Codes 29 and 30 use the dust gradient.
            case 29:
                bg = R.drawable.gradual_change_day_dust;
                break;
            case 30:
                bg = R.drawable.gradual_change_day_dust;
                break;
            case 31:
                bg = R.drawable.gradual_change_day_sand_storm;
                break;
            // Codes 32, 49, 57 and 58 all use day foggy, the same as 18.
            case 32:
                bg = R.drawable.gradual_change_day_foggy;
                break;
            case 49:
                bg = R.drawable.gradual_change_day_foggy;
                break;
            case 53:
                bg = R.drawable.gradual_change_day_haze;
                break;
            case 54:
                bg = R.drawable.gradual_change_day_haze;
                break;
            case 55:
                bg = R.drawable.gradual_change_day_haze;
                break;
            case 56:
                bg = R.drawable.gradual_change_day_haze;
                break;
            case 57:
                bg = R.drawable.gradual_change_day_foggy;
                break;
            case 58:
                bg = R.drawable.gradual_change_day_foggy;
                break;
            // Unlisted codes fall back to day sunny, the same as code 0.
            default:
                bg = R.drawable.gradual_change_day_sunny;
            }
        }

        return bg;
    }

    /**
     * Has cases only for codes 0 to 31 and 53; any other code keeps the starting day_sunny
     * drawable, even when isNight is true. This includes 32, 49 and 54 to 58, which do have
     * backgrounds. For example, getWeatherIcon(57, true) matches no case and returns
     * R.drawable.day_sunny.
     */
    public static int getWeatherIcon(int weatherCode, boolean isNight) {
        int icon = R.drawable.day_sunny;
        if (isNight) {
            // Unlike the background tables, each code from 0 to 31 here has a drawable of its own.
            switch (weatherCode) {
            case 0:
                icon = R.drawable.night_sunny;
                break;
            case 1:
                icon = R.drawable.night_cloudy;
                break;
            case 2:
                icon = R.drawable.night_overcast;
                break;
            case 3:
                icon = R.drawable.night_shower;
                break;
            case 4:
                icon = R.drawable.night_thunder_shower;
                break;
            case 5:
                icon = R.drawable.night_thunder_shower_hail;
                break;
            case 6:
                icon = R.drawable.night_sleet;
                break;
            case 7:
                icon = R.drawable.night_light_rain;
                break;
            case 8:
                icon = R.drawable.night_moderate_rain;
                break;
            // Codes 7 to 12 each get a separate rain or storm icon, and 21 to 25 have their own
            // drawables for the in-between ranges.
            case 9:
                icon = R.drawable.night_heavy_rain;
                break;
            case 10:
                icon = R.drawable.night_storm;
                break;
            case 11:
                icon = R.drawable.night_heavy_storm;
                break;
            case 12:
                icon = R.drawable.night_very_heavy_storm;
                break;
            // Codes 13 to 17 and 26 to 28 select the snow drawables.
            case 13:
                icon = R.drawable.night_snow_shower;
                break;
            case 14:
                icon = R.drawable.night_light_snow;
                break;
            case 15:
                icon = R.drawable.night_moderate_snow;
                break;
            case 16:
                icon = R.drawable.night_heavy_snow;
                break;
            case 17:
                icon = R.drawable.night_snow_storm;
                break;
            case 18:
                icon = R.drawable.night_foggy;
                break;
            case 19:
                icon = R.drawable.night_ice_rain;
                break;
            case 20:
                icon = R.drawable.night_sandstorm;
                break;
            case 21:
                icon = R.drawable.night_light_to_moderate_rain;
                break;
            case 22:
                icon = R.drawable.night_moderate_to_heavy_rain;
                break;
            case 23:
                icon = R.drawable.night_heavy_rain_to_storm;
                break;
            case 24:
                icon = R.drawable.night_storm_to_heavy_storm;
                break;
            case 25:
                icon = R.drawable.night_heavy_to_very_heavy_storm;
                break;
            case 26:
                icon = R.drawable.night_light_to_moderate_snow;
                break;
            case 27:
                icon = R.drawable.night_moderate_to_heavy_snow;
                break;
            case 28:
                icon = R.drawable.night_heavy_to_storm_snow;
                break;
            // Codes 29 to 31 select the dust, sand and strong sand storm drawables.
            case 29:
                icon = R.drawable.night_dust;
                break;
            case 30:
                icon = R.drawable.night_sand;
                break;
            case 31:
                icon = R.drawable.night_strong_sand_storm;
                break;
            // Code 53 is the only code above 31 with a night icon.
            case 53:
                icon = R.drawable.night_haze;
                break;

            // Leaves icon at day_sunny, so an unlisted code at night returns a day drawable.
            default:
                break;
            }
        } else {
            // Matches the night table case for case, with day_ drawables in place of night_ ones.
            switch (weatherCode) {
            case 0:
                icon = R.drawable.day_sunny;
                break;
            case 1:
                icon = R.drawable.day_cloudy;
                break;
            case 2:
                icon = R.drawable.day_overcast;
                break;
            case 3:
                icon = R.drawable.day_shower;
                break;
            case 4:
                icon = R.drawable.day_thunder_shower;
                break;
            case 5:
                icon = R.drawable.day_thunder_shower_hail;
                break;
            case 6:
                icon = R.drawable.day_sleet;
                break;
            case 7:
                icon = R.drawable.day_light_rain;
                break;
            case 8:
                icon = R.drawable.day_moderate_rain;
                break;
            case 9:
                icon = R.drawable.day_heavy_rain;
                break;
            case 10:
                icon = R.drawable.day_storm;
                break;
            case 11:
                icon = R.drawable.day_heavy_storm;
                break;
            case 12:
                icon = R.drawable.day_very_heavy_storm;
                break;
            case 13:
                icon = R.drawable.day_snow_shower;
                break;
            case 14:
                icon = R.drawable.day_light_snow;
                break;
            case 15:
                icon = R.drawable.day_moderate_snow;
                break;
            case 16:
                icon = R.drawable.day_heavy_snow;
                break;
            case 17:
                icon = R.drawable.day_snow_storm;
                break;
            case 18:
                icon = R.drawable.day_foggy;
                break;
            case 19:
                icon = R.drawable.day_ice_rain;
                break;
            case 20:
                // The day drawable is named day_sand_storm, while the night one is
                // night_sandstorm.
                icon = R.drawable.day_sand_storm;
                break;
            case 21:
                icon = R.drawable.day_light_to_moderate_rain;
                break;
            case 22:
                icon = R.drawable.day_moderate_to_heavy_rain;
                break;
            case 23:
                icon = R.drawable.day_heavy_rain_to_storm;
                break;
            case 24:
                icon = R.drawable.day_storm_to_heavy_storm;
                break;
            case 25:
                icon = R.drawable.day_heavy_to_very_heavy_storm;
                break;
            case 26:
                icon = R.drawable.day_light_to_moderate_snow;
                break;
            case 27:
                icon = R.drawable.day_moderate_to_heavy_snow;
                break;
            case 28:
                icon = R.drawable.day_heavy_to_storm_snow;
                break;
            case 29:
                icon = R.drawable.day_dust;
                break;
            case 30:
                icon = R.drawable.day_sand;
                break;
            case 31:
                icon = R.drawable.day_strong_sand_storm;
                break;
            case 53:
                icon = R.drawable.day_haze;
                break;

            // Unlisted codes keep day_sunny.
            default:
                break;
            }
        }
        return icon;
    }

    /**
     * Decides day or night from the hour of the given time.
     */
    public static boolean isNight(long timeStamp) {
        // Defaults to day, and stays day if parsing ever fails.
        boolean isnight = false;
        // SimpleDateFormat formats in the device's default time zone, and "HH" yields a two-digit
        // hour from 00 to 23.
        SimpleDateFormat format = new SimpleDateFormat("HH");
        String date = format.format(new Date(timeStamp));
        try {
            int time = Integer.parseInt(date);
            // Night is 18:00 through 06:59, because hour 6 still counts: 06:30 gives true, 07:00
            // gives false and 17:59 gives false.
            if (time >= 18 || time <= 6) {
                isnight = true;
            } else {
                isnight = false;
            }
        } catch (NumberFormatException e) {
            // "HH" always produces digits, so this catch only guards parsing; isnight then stays
            // false.
            e.printStackTrace();
        }
        return isnight;
    }
}
