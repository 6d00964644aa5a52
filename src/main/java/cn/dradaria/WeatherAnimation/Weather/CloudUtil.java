/*
 * Holds constant tables for the layered weather scenes, one set per weather type and per day or
 * night. In each set, the SPEED, ALPHA, LOCATION and NAME arrays run in parallel: index i in each
 * describes the same layer, so all four must have the same length. The fog and haze sets also have
 * GRID and CONTORT_FACTOR arrays, with one row per layer in the same order. The alignment and
 * distortion flags are single bits that callers combine with OR and test with isProperty; the
 * class holds no other state.
 */
package cn.dradaria.WeatherAnimation.Weather;

import cn.dradaria.weather.R;

public class CloudUtil {
    /**
     * 对于云的相关设置做统一的管理类
     */
    public static final int PROP_NULL = 0;
    /**
     * Each flag has its own bit, starting at bit 1 (value 2), so bit 0 is unused and PROP_NULL
     * tests false against every flag; for example, PROP_ALIGN_LEFT | PROP_ALIGN_TOP is 2 | 16 =
     * 18.
     */
    public static final int PROP_ALIGN_LEFT = 1 << 1;
    public static final int PROP_ALIGN_HORIZONTAL_CENTER = 1 << 2;
    public static final int PROP_ALIGN_RIGHT = 1 << 3;
    public static final int PROP_ALIGN_TOP = 1 << 4;
    public static final int PROP_ALIGN_VERTICAL_CENTER = 1 << 5;
    public static final int PROP_ALIGN_BOTTOM = 1 << 6;
    /**
     * At 1 << 7 = 128 this is the highest flag, so every combination of these flags fits below
     * 256.
     */
    public static final int PROP_CONTORT = 1 << 7;
    
    /**
     * NOTE: 按照从下往上的顺序设置
     * LOCATION: 每个图层4个值
     */
    /* 晴天-白天 */
    public static final float[] DAY_SUNNY_SPEED = {5.0f, 0.0f};
    /**
     * Per-layer alpha values, matched by index to the speeds above and to the drawables in
     * DAY_SUNNY_NAME.
     */
    public static final float[] DAY_SUNNY_ALPHA = {1.0f, 1.0f};
    /**
     * Each row holds four values for one layer: row 0 goes with weather_cloud_front and row 1 with
     * weather_day_sunny.
     */
    public static final float[][] DAY_SUNY_LOCATION = {{0.0f, 0.0f, 540.0f, 299.0f},
                                                        {0.0f, 0.0f, 280.0f, 280.0f}};
    /**
     * Drawable resource ids, one per layer. The other arrays in this set must have as many entries
     * as this one.
     */
    public static final int[] DAY_SUNNY_NAME = {R.drawable.weather_cloud_front, 
    											R.drawable.weather_day_sunny};
    /* 晴天-黑天 */
    public static final float[] NIGHT_SUNNY_SPEED = {5.0f};
    /**
     * The night version keeps only the front cloud layer, at alpha 0.26, and has no sun layer.
     */
    public static final float[] NIGHT_SUNNY_ALPHA = {0.26f};
    public static final float[][] NIGHT_SUNNY_LOCATION = {{0.0f, 0.0f, 540.0f, 299.0f}};
    public static final int[] NIGHT_SUNNY_NAME = {R.drawable.weather_cloud_front};
    
    /* 多云-白天 */
    public static final float[] DAY_CLOUD_SPEED = {2.5f, 5.0f, 0.0f};
    /**
     * The third layer, the sun image, has speed 0.0 and alpha 0.4, while both cloud layers have
     * alpha 1.0.
     */
    public static final float[] DAY_CLOUD_ALPHA = {1.0f, 1.0f, 0.4f};
    public static final float[][] DAY_CLOUD_LOCATION = {{0.0f, 0.0f, 540.0f, 260.0f},
                                                        {0.0f, 0.0f, 540.0f, 299.0f},
                                                        {0.0f, 0.0f, 280.0f, 280.0f}};
    public static final int[] DAY_CLOUD_NAME = {R.drawable.weather_cloud_back, 
    											R.drawable.weather_cloud_front, 
    											R.drawable.weather_day_sunny};
    
    /* 多云-黑天 */
    public static final float[] NIGHT_CLOUDY_SPEED = {2.5f, 5.0f};
    /**
     * Uses the same two cloud drawables, speeds and rectangles as the first two day-cloud layers;
     * only the alpha drops to 0.15.
     */
    public static final float[] NIGHT_CLOUDY_ALPHA = {0.15f, 0.15f};
    public static final float[][] NIGHT_CLOUDY_LOCATION = {{0.0f, 0.0f, 540.0f, 260.0f},
                                                           {0.0f, 0.0f, 540.0f, 299.0f}};
    public static final int[] NIGHT_CLOUDY_NAME = {R.drawable.weather_cloud_back, 
    											   R.drawable.weather_cloud_front};

    /* 阴天-白天 */
    public static final float[] DAY_OVERCAST_SPEED = {2.5f, 4.0f, 6.0f};
    /**
     * Day and night overcast share drawables, speeds and rectangles; only the alpha differs, 1.0
     * here against 0.6 at night.
     */
    public static final float[] DAY_OVERCAST_ALPHA = {1.0f, 1.0f, 1.0f};
    public static final float[][] DAY_OVERCAST_LOCATION = {{0.0f, 0.0f, 540.0f, 220.0f},
                                                           {0.0f, 0.0f, 540.0f, 259.0f},
                                                           {0.0f, 0.0f, 540.0f, 220.0f}};
    public static final int[] DAY_OVERCAST_NAME = {R.drawable.weather_overcast_back, 
    											   R.drawable.weather_overcast_middle, 
    											   R.drawable.weather_overcast_front};
    
    /* 阴天-黑天 */
    public static final float[] NIGHT_OVERCAST_SPEED = {2.5f, 4.0f, 6.0f};
    public static final float[] NIGHT_OVERCAST_ALPHA = {0.6f, 0.6f, 0.6f};
    public static final float[][] NIGHT_OVERCAST_LOCATION = {{0.0f, 0.0f, 540.0f, 220.0f},
                                                             {0.0f, 0.0f, 540.0f, 259.0f},
                                                             {0.0f, 0.0f, 540.0f, 220.0f}};
    public static final int[] NIGHT_OVERCAST_NAME = {R.drawable.weather_overcast_back, 
    												 R.drawable.weather_overcast_middle, 
    												 R.drawable.weather_overcast_front};
    
    /* 雷阵雨-白天 */
    public static final float[] DAY_THUNDER_SHOWER_SPEED = {30.0f/10.0f, 60.0f/10.0f, 90.0f/10.0f};
    /**
     * The speeds are written as quotients and evaluate to 3.0, 6.0 and 9.0.
     */
    public static final float[] DAY_THUNDER_SHOWER_ALPHA = {1.0f, 1.0f, 1.0f};
    public static final float[][] DAY_THUNDER_SHOWER_LOCATION = {{0.0f, 0.0f, 540.0f, 476.0f},
                                                                 {0.0f, 0.0f, 540.0f, 379.0f},
                                                                 {0.0f, 0.0f, 540.0f, 265.0f}};
    public static final int[] DAY_THUNDER_SHOWER_NAME = {R.drawable.weather_day_thunder_shower_back, 
    													 R.drawable.weather_day_thunder_shower_middle, 
    													 R.drawable.weather_day_thunder_shower_front};
    
    /* 雷阵雨-黑天 */
    public static final float[] NIGHT_THUNDER_SHOWER_SPEED = {30.0f/10.0f, 60.0f/10.0f,90.0f/10.0f};
    public static final float[] NIGHT_THUNDER_SHOWER_ALPHA = {1.0f, 1.0f, 1.0f};
    /**
     * The night rectangles differ from the day ones only in the fourth value of each row; the
     * speeds are the same.
     */
    public static final float[][] NIGHT_THUNDER_SHOWER_LOCATION = {{0.0f, 0.0f, 540.0f, 431.0f},
                                                                   {0.0f, 0.0f, 540.0f, 397.0f},
                                                                   {0.0f, 0.0f, 540.0f, 287.0f}};
    public static final int[] NIGHT_THUNDER_SHOWER_NAME = {R.drawable.weather_night_thunder_shower_back, 
    													   R.drawable.weather_night_thunder_shower_middle, 
    												       R.drawable.weather_night_thunder_shower_front};
    
    /* 雾-白天 */
    public static final float[] DAY_FOG_SPEED = {7.0f, -14.0f, 00.0f};
    /**
     * The middle layer's speed is negative, opposite in sign to the back layer, and the front
     * layer is 0 (written 00.0f).
     */
    public static final float[] DAY_FOG_ALPHA = {1.0f, 1.0f, 1.0f};
    public static final float[][] DAY_FOG_LOCATION = {{0.0f, 0.0f, 540.0f, 642.0f},
                                                      {0.0f, 0.0f, 540.0f, 960.0f},
                                                      {0.0f, 0.0f, 540.0f, 920.0f}};
    public static final int[] DAY_FOG_NAME = {R.drawable.weather_day_fog_back, 
    										  R.drawable.weather_day_fog_middle, 
    										  R.drawable.weather_day_fog_front};
    
    /**
     * Two ints per layer, one row for each of the three fog layers.
     */
    public static final int[][] DAY_FOG_GRID = {{50, 30}, {50, 30}, {50, 30}};
    /**
     * Four factors per layer, identical across all three layers.
     */
    public static final float[][] DAY_FOG_CONTORT_FACTOR = {{8.0f, 18.0f, 12.0f, 25.0f}, 
    														 {8.0f, 18.0f, 12.0f, 25.0f},
    														 {8.0f, 18.0f, 12.0f, 25.0f}};
    
    /* 雾-黑天 */
    public static final float[] NIGHT_FOG_SPEED = {7.0f, -14.0f};
    public static final float[] NIGHT_FOG_ALPHA = {1.0f, 1.0f};
    public static final float[][] NIGHT_FOG_LOCATION = {{0.0f, 0.0f, 540.0f, 551.0f},
                                                        {0.0f, 0.0f, 540.0f, 511.0f}};
    public static final int[] NIGHT_FOG_NAME = {R.drawable.weather_night_fog_back, 
    											R.drawable.weather_night_fog_front};
    
    /**
     * The night grid of 80 by 60 and the night factors below are exactly double the day fog values
     * (8, 18, 12, 25 become 16, 36, 24, 50).
     */
    public static final int[][] NIGHT_FOG_GRID = {{80, 60}, {80, 60}};
    public static final float[][] NIGHT_FOG_CONTORT_FACTOR = {{16.0f, 36.0f, 24.0f, 50.0f}, 
    														   {16.0f, 36.0f, 24.0f, 50.0f}};
    
    /* 轻雾与雾霾-白天 */
    public static final float[] DAY_HAZE_SPEED = {8.0f, 14.0f};
    public static final float[] DAY_HAZE_ALPHA = {1.0f, 1.0f};
    /**
     * Both haze layers use the same rectangle, 540 by 500 in the last two values.
     */
    public static final float[][] DAY_HAZE_LOCATION = {{0.0f, 0.0f, 540.0f, 500.0f},
                                                       {0.0f, 0.0f, 540.0f, 500.0f}};
    public static final int[] DAY_HAZE_NAME = {R.drawable.weather_day_haze_back, 
    											R.drawable.weather_day_haze_front};
    
    public static final int[][] DAY_HAZE_GRID = {{50, 30}, {50, 30}};
    public static final float[][] DAY_HAZE_CONTORT_FACTOR = {{8.0f, 18.0f, 12.0f, 25.0f},
                                                             {8.0f, 18.0f, 12.0f, 25.0f} };
    
    /* 沙尘暴-白天 */
    public static final float[] DAY_SAND_STORM_SPEED = {15.0f, 27.0f};
    public static final float[] DAY_SAND_STORM_ALPHA = {1.0f, 1.0f};
    /**
     * Unlike most rows, the back layer's second value is 687 rather than 0.
     */
    public static final float[][] DAY_SAND_STORM_LOCATION = {{0.0f, 687.0f, 540.0f, 960.0f},
                                                             {0.0f, 0.0f, 540.0f, 467.0f}};
    public static final int[] DAY_SAND_STORM_NAME = {R.drawable.weather_day_sand_storm_back, 
    												 R.drawable.weather_day_sand_storm_front};
    
    /* 沙尘暴-黑天 */
    public static final float[] NIGHT_SAND_STORM_SPEED = {15.0f, 27.0f};
    public static final float[] NIGHT_SAND_STORM_ALPHA = {1.0f, 1.0f};
    /**
     * The night back layer's second value is 182, so it differs from the day row that starts at
     * 687.
     */
    public static final float[][] NIGHT_SAND_STORM_LOCATION = {{0.0f, 182.0f, 540.0f, 690.0f},
                                                               {0.0f, 0.0f, 540.0f, 470.0f}};
    public static final int[] NIGHT_SAND_STORM_NAME = {R.drawable.weather_night_sand_storm_back, 
    												   R.drawable.weather_night_sand_storm_front};
    
    /**
     * Returns true if any bit of propType is set in prop, so a combined propType means "any of",
     * not "all of". For example, with prop = 18 (LEFT | TOP), propType 16 gives 18 & 16 = 16,
     * which is true. PROP_NULL always gives false.
     */
    static public boolean isProperty(int prop, int propType) {
        return (prop & propType) != 0;
    }
}
