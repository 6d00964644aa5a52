package com.ralnevel.app.weather.api;

/**
 * Day and night lists match one to one, 21 each, so a night ordinal is its day ordinal plus 21.
 */
public enum WeatherType {

    //DAY
    WEATHER_DAY_DEFAULT,
    WEATHER_DAY_SUNNY,          //晴天
    WEATHER_DAY_CLOUDY,         //多云
    WEATHER_DAY_OVERCAST,       //阴天
    WEATHER_DAY_THUNDER_SHOWER, //雷阵雨
    WEATHER_DAY_THUNDER_SHOWER_HAIL, //雷阵雨伴有冰雹
    WEATHER_DAY_RAIN_SNOW,      //雨夹雪
    WEATHER_DAY_HAIL,
    WEATHER_DAY_RAIN_HAIL,      //雨夹冰雹
    WEATHER_DAY_LIGHT_RAIN,     //小雨
    WEATHER_DAY_MODERATE_RAIN,  //中雨
    WEATHER_DAY_HEAVY_RAIN,     //大雨
    WEATHER_DAY_STORM,          //暴雨
    WEATHER_DAY_LIGHT_SNOW,     //小雪
    WEATHER_DAY_MODERATE_SNOW,  //中雪
    WEATHER_DAY_HEAVY_SNOW,     //大雪
    WEATHER_DAY_BLIZZARD,       //暴雪
    WEATHER_DAY_FOG,            //雾
    WEATHER_DAY_HAZE,           //霾
    WEATHER_DAY_DUST,           //扬沙
    WEATHER_DAY_SAND_STORM,     //沙尘暴

    //NIGHT
    WEATHER_NIGHT_DEFAULT,
    WEATHER_NIGHT_SUNNY,          //晴天
    WEATHER_NIGHT_CLOUDY,         //多云
    WEATHER_NIGHT_OVERCAST,       //阴天
    WEATHER_NIGHT_THUNDER_SHOWER, //雷阵雨
    WEATHER_NIGHT_THUNDER_SHOWER_HAIL, //雷阵雨伴有冰雹
    WEATHER_NIGHT_RAIN_SNOW,      //雨夹雪
    WEATHER_NIGHT_HAIL,
    WEATHER_NIGHT_RAIN_HAIL,      //雨夹冰雹
    WEATHER_NIGHT_LIGHT_RAIN,     //小雨
    WEATHER_NIGHT_MODERATE_RAIN,  //中雨
    WEATHER_NIGHT_HEAVY_RAIN,     //大雨
    WEATHER_NIGHT_STORM,          //暴雨
    WEATHER_NIGHT_LIGHT_SNOW,     //小雪
    WEATHER_NIGHT_MODERATE_SNOW,  //中雪
    WEATHER_NIGHT_HEAVY_SNOW,     //大雪
    WEATHER_NIGHT_BLIZZARD,       //暴雪
    WEATHER_NIGHT_FOG,            //雾
    WEATHER_NIGHT_HAZE,           //霾
    WEATHER_NIGHT_DUST,           //扬沙
    WEATHER_NIGHT_SAND_STORM,     //沙尘暴

    /**
     * Sits after all 42 real types, so its ordinal equals their count; inserting values shifts it.
     */
    WEATHER_MAX,

    /**
     * Placed after WEATHER_MAX, outside that count.
     */
    WEATHER_NULL;

}
