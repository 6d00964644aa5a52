/*
 * Cloud-only scene: one cloud is added per entry of NIGHT_CLOUDY_NAME, pairing it by index with
 * the matching location, speed and alpha, which must be at least as long.
 */
package cn.dradaria.WeatherAnimation.Weather;

public class WeatherNightCloudy extends Weather {

    public WeatherNightCloudy(int width, int height, float w, float h) {
        super(width, height, w, h);
        int[] name = CloudUtil.NIGHT_CLOUDY_NAME;
        float[][] location = CloudUtil.NIGHT_CLOUDY_LOCATION;
        float[] speed = CloudUtil.NIGHT_CLOUDY_SPEED;
        float[] alpha = CloudUtil.NIGHT_CLOUDY_ALPHA;
        for (int i = 0, len = name.length; i < len; i++) {
            addCloud(name[i], location[i], speed[i], alpha[i]);
        }
    }

}
