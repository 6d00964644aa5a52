/*
 * Maps a WeatherType to the Weather subclass that builds its scene. The factory holds the effects
 * instance and parent module given at construction. It passes both, with the caller's context,
 * type and resource manager, into every scene it creates. Most day and night pairs share one
 * class, which receives the original type; only default, sunny, cloudy and dust have separate day
 * and night classes. Types without a case fall to default and yield null.
 */
package com.ralnevel.app.weather.weatherImpls;

import android.content.Context;

import com.ralnevel.app.weather.api.ResourceManager;
import com.ralnevel.app.weather.api.WeatherType;
import com.ralnevel.sdk.core.EffectsInstance;
import com.ralnevel.sdk.materials.module.ModuleGroup;

public class WeatherFactory {

    /**
     * Parent group passed to every created scene; set once in the constructor.
     */
    private ModuleGroup mParentModule;
    /**
     * Effects instance shared by every scene this factory creates.
     */
    private EffectsInstance mInstance;

    /**
     * Stores both references as given, with no null check, and reuses them for each createWeather
     * call.
     */
    public WeatherFactory(EffectsInstance instance, ModuleGroup parentModule) {
        mInstance = instance;
        mParentModule = parentModule;
    }

    /**
     * Builds a new scene on every call and keeps no reference to it, so nothing is cached. Returns
     * null when the type has no case, so callers must check the result. A null weatherType throws
     * NullPointerException at the switch, as a Java switch on a null enum does.
     */
    public Weather createWeather(Context context, WeatherType weatherType, ResourceManager resourceManager) {
        Weather weather = null;
        switch (weatherType) {
            case WEATHER_DAY_DEFAULT: {
                weather = new WeatherDefault(context, mInstance, mParentModule, weatherType, resourceManager);
                break;
            }
            case WEATHER_NIGHT_DEFAULT: {
                weather = new WeatherNightDefault(context, mInstance, mParentModule, weatherType, resourceManager);
                break;
            }
            // From here on the cases have no braces; behaviour matches the braced cases above,
            // since each one ends in break.
            case WEATHER_DAY_SUNNY:
                weather = new WeatherDaySunny(context, mInstance, mParentModule, weatherType, resourceManager);
                break;
            case WEATHER_NIGHT_SUNNY:
                weather = new WeatherNightSunny(context, mInstance, mParentModule, weatherType, resourceManager);
                break;
            case WEATHER_DAY_CLOUDY:
                weather = new WeatherDayCloudy(context, mInstance, mParentModule, weatherType, resourceManager);
                break;
            case WEATHER_NIGHT_CLOUDY:
                weather = new WeatherNightCloudy(context, mInstance, mParentModule, weatherType, resourceManager);
                break;
            case WEATHER_DAY_OVERCAST:
            // Day and night overcast share one class, and the weatherType argument is the only
            // thing that tells them apart here.
            case WEATHER_NIGHT_OVERCAST:
                weather = new WeatherOvercast(context, mInstance, mParentModule, weatherType, resourceManager);
                break;
            case WEATHER_DAY_THUNDER_SHOWER:
            case WEATHER_NIGHT_THUNDER_SHOWER:
                weather = new WeatherThunderShower(context, mInstance, mParentModule, weatherType, resourceManager);
                break;
            // Example: WEATHER_NIGHT_HEAVY_RAIN falls through these labels to WeatherRainy, the
            // same class as WEATHER_DAY_LIGHT_RAIN, with its own type passed along.
            case WEATHER_DAY_LIGHT_RAIN:
            case WEATHER_NIGHT_LIGHT_RAIN:
            case WEATHER_DAY_MODERATE_RAIN:
            case WEATHER_NIGHT_MODERATE_RAIN:
            case WEATHER_DAY_HEAVY_RAIN:
            case WEATHER_NIGHT_HEAVY_RAIN:
            case WEATHER_DAY_STORM:
            case WEATHER_NIGHT_STORM:
                weather = new WeatherRainy(context, mInstance, mParentModule, weatherType, resourceManager);
                break;
            case WEATHER_DAY_LIGHT_SNOW:
            case WEATHER_NIGHT_LIGHT_SNOW:
            case WEATHER_DAY_MODERATE_SNOW:
            case WEATHER_NIGHT_MODERATE_SNOW:
            case WEATHER_DAY_HEAVY_SNOW:
            case WEATHER_NIGHT_HEAVY_SNOW:
            case WEATHER_DAY_BLIZZARD:
            case WEATHER_NIGHT_BLIZZARD:
                weather = new WeatherSnow(context, mInstance, mParentModule, weatherType, resourceManager);
                break;
            // Dust is split by time of day, but both classes use the same background and scenery
            // names.
            case WEATHER_DAY_DUST:
                weather = new WeatherDayDust(context, mInstance, mParentModule, weatherType, resourceManager);
                break;
            case WEATHER_NIGHT_DUST:
                weather = new WeatherNightDust(context, mInstance, mParentModule, weatherType, resourceManager);
                break;
            case WEATHER_DAY_FOG:
            case WEATHER_NIGHT_FOG:
                weather = new WeatherFog(context, mInstance, mParentModule, weatherType, resourceManager);
                break;
            case WEATHER_DAY_HAZE:
            case WEATHER_NIGHT_HAZE:
                weather = new WeatherHaze(context, mInstance, mParentModule, weatherType, resourceManager);
                break;
            case WEATHER_DAY_SAND_STORM:
            case WEATHER_NIGHT_SAND_STORM:
                weather = new WeatherSandStorm(context, mInstance, mParentModule, weatherType, resourceManager);
                break;
            case WEATHER_DAY_HAIL:
            case WEATHER_NIGHT_HAIL:
                weather = new WeatherHail(context, mInstance, mParentModule, weatherType, resourceManager);
                break;
            case WEATHER_DAY_RAIN_HAIL:
            case WEATHER_NIGHT_RAIN_HAIL:
                weather = new WeatherRainyHail(context, mInstance, mParentModule, weatherType, resourceManager);
                break;
            case WEATHER_DAY_RAIN_SNOW:
            case WEATHER_NIGHT_RAIN_SNOW:
                weather = new WeatherRainySnow(context, mInstance, mParentModule, weatherType, resourceManager);
                break;
            case WEATHER_DAY_THUNDER_SHOWER_HAIL:
            case WEATHER_NIGHT_THUNDER_SHOWER_HAIL:
                weather = new WeatherThunderShowerHail(context, mInstance, mParentModule, weatherType, resourceManager);
                break;
            // Any type not matched above leaves weather null, and that null is returned.
            default:
                break;
        }
        return weather;
    }
}
