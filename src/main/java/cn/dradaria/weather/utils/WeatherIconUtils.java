/*
 * Turns an integer weather type code into an Android drawable resource ID, with one method for the
 * normal icon and one for the pressed icon, and decides from the device clock whether it is night.
 * Each lookup picks a day or night switch by its boolean argument, then maps the code through a
 * fixed table in which several codes share one picture. Both lookups keep the same code groups,
 * fallbacks and day-for-night substitutions, so a type shows the same weather in normal and
 * pressed form. The isNight result fits that boolean argument, but the class does not link the two
 * itself. Nothing is cached or shared between calls.
 */
package cn.dradaria.weather.utils;

import cn.dradaria.weather.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A holder for static lookups only: no fields, so the methods can be called in any order and from
 * any thread without shared state.
 */
public class WeatherIconUtils {
    /**
     * Private so the class is never instantiated; every member is reached statically.
     */
    private WeatherIconUtils() {
    }

    /**
     * Returns the normal icon ID for a weather code, choosing the night table when isNight is
     * true. For example, type 8 at night gives night_moderate_rain, and type 22 by day gives
     * day_heavy_rain. Codes outside every case list fall to the switch default, not to the initial
     * value.
     */
    public static int getWeatherIcon(int type, boolean isNight) {
        // This preset only survives for type 29, because every other path through either switch,
        // the default included, assigns a new value.
        int icon = R.drawable.day_dust;
        if (isNight) {
            switch (type) {
                case 0:
                    icon = R.drawable.night_sunny;
                    break;
                case 1:
                    icon = R.drawable.night_cloudy;
                    break;
                case 2:
                    // The night table has no overcast picture of its own and uses the day
                    // drawable; types 20, 30 and 31 below do the same with the day sand drawables.
                    icon = R.drawable.day_overcast;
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
                case 7://小雨
                    icon = R.drawable.night_light_rain;
                    break;
                case 8:
                    icon = R.drawable.night_moderate_rain;
                    break;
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
                case 13:
                // Type 33 shares the snow shower picture with 13, so the two codes cannot be told
                // apart on screen.
                case 33:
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
                // Five codes, 18, 32, 49, 57 and 58, all collapse to the one foggy picture.
                case 32:
                case 49:
                case 57:
                case 58:
                    icon = R.drawable.night_foggy;
                    break;
                case 19:
                    icon = R.drawable.night_ice_rain;
                    break;
                case 20:
                    icon = R.drawable.day_sand_storm;
                    break;
                // Types 21 to 25 repeat the rain ladder of 8 to 12 one step higher: 21 matches 8,
                // 22 matches 9, and so on up to 25, which matches 12.
                case 21:
                    icon = R.drawable.night_moderate_rain;
                    break;
                case 22:
                    icon = R.drawable.night_heavy_rain;
                    break;
                case 23:
                    icon = R.drawable.night_storm;
                    break;
                case 24:
                    icon = R.drawable.night_heavy_storm;
                    break;
                case 25:
                    icon = R.drawable.night_very_heavy_storm;
                    break;
                // Types 26 to 28 repeat the snow ladder of 15 to 17 the same way, so 26 shows the
                // moderate snow picture like 15.
                case 26:
                    icon = R.drawable.night_moderate_snow;
                    break;
                case 27:
                    icon = R.drawable.night_heavy_snow;
                    break;
                case 28:
                    icon = R.drawable.night_snow_storm;
                    break;
                case 29:
                    // keeps the default dust icon
                    break;
                case 30:
                    icon = R.drawable.day_sand;
                    break;
                case 31:
                    icon = R.drawable.day_strong_sand_storm;
                    break;
                // The four codes 53 to 56 all map to one haze picture.
                case 53:
                case 54:
                case 55:
                case 56:
                    icon = R.drawable.night_haze;
                    break;
                // Any type not listed, such as a negative value, 34 to 48, 50 to 52 or 59 and
                // above, shows the night sunny icon rather than the dust icon set before the
                // switch.
                default:
                    icon = R.drawable.night_sunny;
                    break;
            }
        } else {
            // The day table lists exactly the same codes and groups as the night table above; a
            // new code has to be added here, in the night table and in both tables of
            // getWeatherPressIcon to stay consistent.
            switch (type) {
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
                case 7://小雨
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
                case 33:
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
                case 32:
                case 49:
                case 57:
                case 58:
                    icon = R.drawable.day_foggy;
                    break;
                case 19:
                    icon = R.drawable.day_ice_rain;
                    break;
                case 20:
                    icon = R.drawable.day_sand_storm;
                    break;
                case 21:
                    icon = R.drawable.day_moderate_rain;
                    break;
                case 22:
                    icon = R.drawable.day_heavy_rain;
                    break;
                case 23:
                    icon = R.drawable.day_storm;
                    break;
                case 24:
                    icon = R.drawable.day_heavy_storm;
                    break;
                case 25:
                    icon = R.drawable.day_very_heavy_storm;
                    break;
                case 26:
                    icon = R.drawable.day_moderate_snow;
                    break;
                case 27:
                    icon = R.drawable.day_heavy_snow;
                    break;
                case 28:
                    icon = R.drawable.day_snow_storm;
                    break;
                case 29:
                    // keeps the default dust icon
                    break;
                case 30:
                    icon = R.drawable.day_sand;
                    break;
                case 31:
                    icon = R.drawable.day_strong_sand_storm;
                    break;
                case 53:
                case 54:
                case 55:
                case 56:
                    icon = R.drawable.day_haze;
                    break;
                // By day an unlisted code, such as 40 or -1, shows the sunny icon, matching the
                // night branch, so an unknown code looks like clear sky rather than dust.
                default:
                    icon = R.drawable.day_sunny;
                    break;
            }
        }
        return icon;
    }

    /**
     * Decides night from the current wall clock: the time argument is not read, and the hour comes
     * from System.currentTimeMillis() formatted in the default time zone, so two calls with
     * different arguments at the same moment give the same answer.
     */
    public static boolean isNight(long time) {
        boolean result = false;
        // A new formatter is built on each call; SimpleDateFormat instances are not thread-safe,
        // so a local one avoids sharing state between callers.
        SimpleDateFormat df = new SimpleDateFormat("HH");
        // The "HH" pattern yields a two-digit 24-hour value from 00 to 23, which is why the
        // comparisons below work on a 0 to 23 scale.
        String timeStr = df.format(new Date(System.currentTimeMillis()));
        try {
            int timeHour = Integer.parseInt(timeStr);
            // Hours 18 to 23 and 0 to 6 count as night, so night runs from 18:00 to 06:59. Traced:
            // at 06:59 the string is "06", parsed to 6, and the result is true; at 07:00 it is 7
            // and the result is false; at 17:59 it is 17 and false.
            if (timeHour >= 18 || timeHour <= 6) {
                result = true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false unless the hour test above set it to true.
        return result;
    }

    /**
     * Pressed-state counterpart of getWeatherIcon: the same codes, groups and fallbacks map to
     * press_ drawables instead. Keeping both tables in step means a pressed icon always shows the
     * same weather as its normal one; for instance type 9 at night gives press_night_heavy_rain
     * here and night_heavy_rain there.
     */
    public static int getWeatherPressIcon(int type, boolean isNight) {
        // As in the normal lookup, this pressed dust preset is returned only for type 29.
        int icon = R.drawable.press_day_dust;
        if (isNight) {
            switch (type) {
                case 0:
                    icon = R.drawable.press_night_sunny;
                    break;
                case 1:
                    icon = R.drawable.press_night_cloudy;
                    break;
                case 2:
                    // The pressed night table also borrows the day overcast picture, and does the
                    // same for types 20, 30 and 31 below.
                    icon = R.drawable.press_day_overcast;
                    break;
                case 3:
                    icon = R.drawable.press_night_shower;
                    break;
                case 4:
                    icon = R.drawable.press_night_thunder_shower;
                    break;
                case 5:
                    icon = R.drawable.press_night_thunder_shower_hail;
                    break;
                case 6:
                    icon = R.drawable.press_night_sleet;
                    break;
                case 7://小雨
                    icon = R.drawable.press_night_light_rain;
                    break;
                case 8:
                    icon = R.drawable.press_night_moderate_rain;
                    break;
                case 9:
                    icon = R.drawable.press_night_heavy_rain;
                    break;
                case 10:
                    icon = R.drawable.press_night_storm;
                    break;
                case 11:
                    icon = R.drawable.press_night_heavy_storm;
                    break;
                case 12:
                    icon = R.drawable.press_night_very_heavy_storm;
                    break;
                case 13:
                // Type 33 shares the pressed snow shower picture with 13.
                case 33:
                    icon = R.drawable.press_night_snow_shower;
                    break;
                case 14:
                    icon = R.drawable.press_night_light_snow;
                    break;
                case 15:
                    icon = R.drawable.press_night_moderate_snow;
                    break;
                case 16:
                    icon = R.drawable.press_night_heavy_snow;
                    break;
                case 17:
                    icon = R.drawable.press_night_snow_storm;
                    break;
                case 18:
                // The same five fog codes as in the normal lookup share one pressed picture.
                case 32:
                case 49:
                case 57:
                case 58:
                    icon = R.drawable.press_night_foggy;
                    break;
                case 19:
                    icon = R.drawable.press_night_ice_rain;
                    break;
                case 20:
                    icon = R.drawable.press_day_sand_storm;
                    break;
                // Types 21 to 25 again mirror 8 to 12, so 23 shows the pressed night storm picture
                // like 10.
                case 21:
                    icon = R.drawable.press_night_moderate_rain;
                    break;
                case 22:
                    icon = R.drawable.press_night_heavy_rain;
                    break;
                case 23:
                    icon = R.drawable.press_night_storm;
                    break;
                case 24:
                    icon = R.drawable.press_night_heavy_storm;
                    break;
                case 25:
                    icon = R.drawable.press_night_very_heavy_storm;
                    break;
                // Types 26 to 28 mirror 15 to 17 in the pressed night set.
                case 26:
                    icon = R.drawable.press_night_moderate_snow;
                    break;
                case 27:
                    icon = R.drawable.press_night_heavy_snow;
                    break;
                case 28:
                    icon = R.drawable.press_night_snow_storm;
                    break;
                case 29:
                    // keeps the default dust icon
                    break;
                case 30:
                    icon = R.drawable.press_day_sand;
                    break;
                case 31:
                    icon = R.drawable.press_day_strong_sand_storm;
                    break;
                // Codes 53 to 56 share the pressed night haze picture.
                case 53:
                case 54:
                case 55:
                case 56:
                    icon = R.drawable.press_night_haze;
                    break;
                // Unlisted types show the pressed night sunny icon.
                default:
                    icon = R.drawable.press_night_sunny;
                    break;
            }
        } else {
            // The pressed day table mirrors the pressed night table code for code; each case here
            // should match the case in the normal day table with only the press_ prefix added.
            switch (type) {
                case 0:
                    icon = R.drawable.press_day_sunny;
                    break;
                case 1:
                    icon = R.drawable.press_day_cloudy;
                    break;
                case 2:
                    icon = R.drawable.press_day_overcast;
                    break;
                case 3:
                    icon = R.drawable.press_day_shower;
                    break;
                case 4:
                    icon = R.drawable.press_day_thunder_shower;
                    break;
                case 5:
                    icon = R.drawable.press_day_thunder_shower_hail;
                    break;
                case 6:
                    icon = R.drawable.press_day_sleet;
                    break;
                case 7://小雨
                    icon = R.drawable.press_day_light_rain;
                    break;
                case 8:
                    icon = R.drawable.press_day_moderate_rain;
                    break;
                case 9:
                    icon = R.drawable.press_day_heavy_rain;
                    break;
                case 10:
                    icon = R.drawable.press_day_storm;
                    break;
                case 11:
                    icon = R.drawable.press_day_heavy_storm;
                    break;
                case 12:
                    icon = R.drawable.press_day_very_heavy_storm;
                    break;
                case 13:
                case 33:
                    icon = R.drawable.press_day_snow_shower;
                    break;
                case 14:
                    icon = R.drawable.press_day_light_snow;
                    break;
                case 15:
                    icon = R.drawable.press_day_moderate_snow;
                    break;
                case 16:
                    icon = R.drawable.press_day_heavy_snow;
                    break;
                case 17:
                    icon = R.drawable.press_day_snow_storm;
                    // Day snow storm covers 17 and, below, 28, just as in the normal table.
                    break;
                case 18:
                case 32:
                case 49:
                case 57:
                case 58:
                    icon = R.drawable.press_day_foggy;
                    break;
                case 19:
                    icon = R.drawable.press_day_ice_rain;
                    break;
                case 20:
                    // By day type 20 uses the same pressed sand storm picture as at night, since
                    // the night branch already borrows it.
                    icon = R.drawable.press_day_sand_storm;
                    break;
                case 21:
                    icon = R.drawable.press_day_moderate_rain;
                    break;
                case 22:
                    icon = R.drawable.press_day_heavy_rain;
                    break;
                case 23:
                    icon = R.drawable.press_day_storm;
                    break;
                case 24:
                    icon = R.drawable.press_day_heavy_storm;
                    break;
                case 25:
                    icon = R.drawable.press_day_very_heavy_storm;
                    break;
                case 26:
                    icon = R.drawable.press_day_moderate_snow;
                    break;
                case 27:
                    icon = R.drawable.press_day_heavy_snow;
                    break;
                case 28:
                    icon = R.drawable.press_day_snow_storm;
                    break;
                case 29:
                    // keeps the default dust icon
                    break;
                case 30:
                    icon = R.drawable.press_day_sand;
                    break;
                case 31:
                    icon = R.drawable.press_day_strong_sand_storm;
                    break;
                case 53:
                case 54:
                case 55:
                case 56:
                    // Codes 53 to 56 share the pressed day haze picture.
                    icon = R.drawable.press_day_haze;
                    break;
                // Unlisted codes by day fall back to the pressed sunny picture, matching the
                // normal day default.
                default:
                    icon = R.drawable.press_day_sunny;
                    break;
            }
        }
        // The returned value is a resource ID, meant for an image view or similar resource lookup,
        // not an index into the code table.
        return icon;
    }
}
