/*
 * Cloud-only scene: the constructor walks CloudUtil's DAY_HAZE tables in step, adding one cloud
 * per name entry, so the other three tables need at least that length.
 */
package cn.dradaria.WeatherAnimation.Weather;

public class WeatherHaze extends Weather {

    public WeatherHaze(int width, int height, float w, float h) {
        super(width, height, w, h);
        int[] name = CloudUtil.DAY_HAZE_NAME;
        float[][] location = CloudUtil.DAY_HAZE_LOCATION;
        float[] speed = CloudUtil.DAY_HAZE_SPEED;
        float[] alpha = CloudUtil.DAY_HAZE_ALPHA;
        for (int i = 0, len = name.length; i < len; i++) {
            addCloud(name[i], location[i], speed[i], alpha[i]);
        }
    }

}
