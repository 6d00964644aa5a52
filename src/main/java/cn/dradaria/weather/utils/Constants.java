/*
 * Defines integer weather-condition codes plus a no-value marker that CommonUtil.getWindDegree
 * uses as its starting degree. Codes 0 to 33 run contiguously; the haze and fog variants below use
 * separate values outside that run.
 */
package cn.dradaria.weather.utils;

public class Constants {
    public static final int SUNNY = 0;
    public static final int CLOUDY = 1;
    public static final int OVERCAST = 2;
    public static final int SHOWER = 3;
    public static final int THUNDER_SHOWER = 4;
    public static final int THUNDER_SHOWER_HAIL = 5;
    public static final int SLEET = 6;
    public static final int LIGHT_RAIN = 7;
    public static final int MODERATE_RAIN = 8;
    public static final int HEAVY_RAIN = 9;
    public static final int STORM = 10;
    public static final int HEAVY_STORM = 11;
    public static final int VERY_HEAVY_STORM = 12;
    public static final int SNOW_SHOWER = 13;
    public static final int LIGHT_SNOW = 14;
    public static final int MODERATE_SNOW = 15;
    public static final int HEAVY_SNOW = 16;
    public static final int SNOW_STORM = 17;
    public static final int FOGGY = 18;
    public static final int ICE_RAIN = 19;
    public static final int SANDSTORM = 20;
    public static final int LIGHT_TO_MODERATE_RAIN = 21;
    public static final int MODERATE_TO_HEAVY_RAIN = 22;
    public static final int HEAVY_RAIN_TO_STORM = 23;
    public static final int STORM_TO_HEAVY_STORM = 24;
    public static final int HEAVY_TO_VERY_HEAVY_STORM = 25;
    public static final int LIGHT_TO_MODERATE_SNOW = 26;
    public static final int MODERATE_TO_HEAVY_SNOW = 27;
    public static final int HEAVY_TO_STORM_SNOW = 28;
    public static final int DUST = 29;
    public static final int SAND = 30;
    public static final int STRONG_SAND_STORM = 31;
    public static final int DENSE_FOGGY = 32;
    public static final int SNOW = 33;

    /**
     * Values 34 to 48 and 50 to 52 are not defined here, and STRONG_DENSE_FOGGY sits at 49, apart
     * from the 53 to 58 run, so tables keyed by these codes cannot assume one dense index range.
     */
    public static final int HAZE = 53;
    public static final int MODERATE_HAZE = 54;
    public static final int HEAVY_HAZE = 55;
    public static final int STRONG_HAZE = 56;
    public static final int HEAVY_FOGGY = 57;
    public static final int STRONG_FOGGY = 58;
    public static final int STRONG_DENSE_FOGGY = 49;

    /**
     * CommonUtil.getWindDegree starts from this value before its speed ranges overwrite it.
     */
    public static final int NO_VALUE_FLAG = 99;
}
