package cn.dradaria.weather.logic.utils;

/**
 * @file Constants.java
 * @Description: Constants
 */
public class Constants {

    /**
     * 晴
     */
    public static final int SUNNY = 0;

    /**
     * 多云
     */
    public static final int CLOUDY = 1;

    /**
     * 阴
     */
    public static final int OVERCAST = 2;

    /**
     * 阵雨
     */
    public static final int SHOWER = 3;

    /**
     * 雷阵雨
     */
    public static final int THUNDER_SHOWER = 4;

    /**
     * 雷阵雨伴有冰雹
     */
    public static final int THUNDER_SHOWER_HAIL =5;

    /**
     * 雨夹雪
     */
    public static final int SLEET = 6;

    /**
     *小雨
     */
    public static final int LIGHT_RAIN = 7;

    /**
     * 中雨
     */
    public static final int MODERATE_RAIN = 8;

    /**
     * 大雨
     */
    public static final int HEAVY_RAIN = 9;

    /**
     * 暴雨
     */
    public static final int STORM = 10;

    /**
     * 大暴雨
     */
    public static final int HEAVY_STORM = 11;

    /**
     * 特大暴雨
     */
    public static final int VERY_HEAVY_STORM = 12;

    /**
     * 阵雪
     */
    public static final int SNOW_SHOWER = 13;

    /**
     * 小雪
     */
    public static final int LIGHT_SNOW = 14;

    /**
     * 中雪
     */
    public static final int MODERATE_SNOW = 15;

    /**
     * 大雪
     */
    public static final int HEAVY_SNOW = 16;

    /**
     * 暴雪
     */
    public static final int SNOW_STORM = 17;

    /**
     * 雾
     */
    public static final int FOGGY = 18;

    /**
     * 冰雹
     */
    public static final int ICE_RAIN = 19;

    /**
     * 沙尘暴
     */
    public static final int SANDSTORM = 20;

    /**
     * 小到中雨
     */
    public static final int LIGHT_TO_MODERATE_RAIN = 21;

    /**
     * 中到大雨
     */
    public static final int MODERATE_TO_HEAVY_RAIN = 22;

    /**
     * 大到暴雨
     */
    public static final int HEAVY_RAIN_TO_STORM = 23;

    /**
     * 暴雨到大暴雨
     */
    public static final int STORM_TO_HEAVY_STORM = 24;

    /**
     * 大暴雨到特大暴雨
     */
    public static final int HEAVY_TO_VERY_HEAVY_STORM = 25;

    /**
     * 小到中雪
     */
    public static final int LIGHT_TO_MODERATE_SNOW = 26;

    /**
     * 中到大雪
     */
    public static final int MODERATE_TO_HEAVY_SNOW = 27;

    /**
     * 大到暴雪
     */
    public static final int HEAVY_TO_STORM_SNOW = 28;

    /**
     * 浮尘
     */
    public static final int DUST = 29;

    /**
     * 扬沙
     */
    public static final int SAND = 30;

    /**
     * 强沙尘暴
     */
    public static final int STRONG_SAND_STORM = 31;

    /**
     * 浓雾
     */
    public static final int DENSE_FOGGY = 32;

    /**
     * 雪
     */
    public static final int SNOW = 33;

    /**
     * 霾
     */
    public static final int HAZE = 53;

    /**
     * 中度霾
     */
    public static final int MODERATE_HAZE = 54;

    /**
     * 重度霾
     */
    public static final int HEAVY_HAZE = 55;

    /**
     * 严重霾
     */
    public static final int STRONG_HAZE = 56;

    /**
     * 大雾
     */
    public static final int HEAVY_FOGGY = 57;

    /**
     * 特强浓雾
     */
    public static final int STRONG_FOGGY = 58;

    /**
     * 强浓雾
     */
    public static final int STRONG_DENSE_FOGGY = 49;

    /**
     * 标记无数值
     */
    public static final int NO_VALUE_FLAG = 99;

}
