/*
 * Maps a WeatherType to the Weather subclass that draws it, with several types often sharing one
 * class; for example, every day and night rain intensity goes to WeatherRain. createWeather
 * computes horizontal and vertical scale factors against a 1080 by 1920 reference and passes them,
 * with the raw size, to the chosen constructor. It then stamps the result with setType so the
 * object records which type it stands for.
 */
package cn.dradaria.WeatherAnimation.Weather;

import cn.dradaria.WeatherAnimation.WeatherType;

public class WeatherFactory {

    private static final float DEFALUT_WIDTH = 1080;
    private static final float DEFALUT_HEIGHT = 1920;

    public static Weather createWeather(WeatherType type, int width, int height) {
        Weather weather = null;
        // This is float division because DEFALUT_WIDTH is a float: a 720-pixel width gives w = 720
        // / 1080 ≈ 0.667, and a 2560-pixel height gives h = 2560 / 1920 ≈ 1.333. The two factors
        // are independent, so a screen that is not 9:16 gets different w and h.
        float w = width / DEFALUT_WIDTH;
        float h = height / DEFALUT_HEIGHT;
        // A null type throws NullPointerException here, since switching on an enum dereferences
        // it. Types that share one class still keep their own value, because type itself is passed
        // to setType.
        switch (type) {
        // The day and night defaults share WeatherDefault and differ only in the type recorded
        // below.
        case WEATHER_DAY_DEFAULT:
        case WEATHER_NIGHT_DEFAULT:
            weather = new WeatherDefault(width, height, w, h);
            break;
        case WEATHER_DAY_SUNNY:
            weather = new WeatherDaySunny(width, height, w, h);
            break;
        case WEATHER_DAY_CLOUDY:
            weather = new WeatherDayCloudy(width, height, w, h);
            break;
        case WEATHER_DAY_OVERCAST:
            weather = new WeatherDayOvercast(width, height, w, h);
            break;
        case WEATHER_DAY_THUNDER_SHOWER:
            weather = new WeatherDayThunderShower(width, height, w, h);
            break;
        case WEATHER_DAY_THUNDER_SHOWER_HAIL:
            weather = new WeatherDayThunderShowerHail(width, height, w, h);
            break;
        case WEATHER_DAY_RAIN_SNOW:
        case WEATHER_NIGHT_RAIN_SNOW:
            weather = new WeatherRainSnow(width, height, w, h);
            break;
        case WEATHER_DAY_HAIL:
        case WEATHER_NIGHT_HAIL:
            weather = new WeatherHail(width, height, w, h);
            break;
        case WEATHER_DAY_RAIN_HAIL:
        case WEATHER_NIGHT_RAIN_HAIL:
            weather = new WeatherRainHail(width, height, w, h);
            break;
        case WEATHER_DAY_LIGHT_RAIN:
        case WEATHER_DAY_MODERATE_RAIN:
        case WEATHER_DAY_HEAVY_RAIN:
        case WEATHER_DAY_STORM:
        case WEATHER_NIGHT_LIGHT_RAIN:
        case WEATHER_NIGHT_MODERATE_RAIN:
        case WEATHER_NIGHT_HEAVY_RAIN:
        case WEATHER_NIGHT_STORM:
            weather = new WeatherRain(width, height, w, h);
            break;
        case WEATHER_DAY_LIGHT_SNOW:
        case WEATHER_DAY_MODERATE_SNOW:
        case WEATHER_DAY_HEAVY_SNOW:
        case WEATHER_DAY_BLIZZARD:
        case WEATHER_NIGHT_LIGHT_SNOW:
        case WEATHER_NIGHT_MODERATE_SNOW:
        case WEATHER_NIGHT_HEAVY_SNOW:
        case WEATHER_NIGHT_BLIZZARD:
            weather = new WeatherSnow(width, height, w, h);
            break;
        case WEATHER_DAY_FOG:
            weather = new WeatherDayFog(width, height, w, h);
            break;
        case WEATHER_DAY_HAZE:
        case WEATHER_NIGHT_HAZE:
            weather = new WeatherHaze(width, height, w, h);
            break;
        case WEATHER_DAY_DUST:
            weather = new WeatherDayDust(width, height, w, h);
            break;
        case WEATHER_DAY_SAND_STORM:
            weather = new WeatherDaySandStorm(width, height, w, h);
            break;
        case WEATHER_NIGHT_SUNNY:
            weather = new WeatherNightSunny(width, height, w, h);
            break;
        case WEATHER_NIGHT_CLOUDY:
            weather = new WeatherNightCloudy(width, height, w, h);
            break;
        case WEATHER_NIGHT_OVERCAST:
            weather = new WeatherNightOvercast(width, height, w, h);
            break;
        case WEATHER_NIGHT_THUNDER_SHOWER:
            weather = new WeatherNightThunderShower(width, height, w, h);
            break;
        case WEATHER_NIGHT_THUNDER_SHOWER_HAIL:
            weather = new WeatherNightThunderShowerHail(width, height, w, h);
            break;
        case WEATHER_NIGHT_FOG:
            weather = new WeatherNightFog(width, height, w, h);
            break;
        case WEATHER_NIGHT_DUST:
            weather = new WeatherNightDust(width, height, w, h);
            break;
        case WEATHER_NIGHT_SAND_STORM:
            weather = new WeatherNightSandStorm(width, height, w, h);
            break;
        default:
            // Any type without a case is rewritten to WEATHER_DAY_DEFAULT, so setType records the
            // fallback rather than the unhandled value.
            type = WeatherType.WEATHER_DAY_DEFAULT;
            weather = new WeatherDefault(width, height, w, h);
            break;
        }
        // Every branch assigns weather, so it is non-null by this point.
        weather.setType(type);
        return weather;
    }

}
