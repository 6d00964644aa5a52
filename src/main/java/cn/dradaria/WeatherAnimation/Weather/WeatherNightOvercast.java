/*
 * Cloud-only scene: the constructor pairs each NIGHT_OVERCAST_NAME entry by index with its
 * location, speed and alpha, adding one cloud per name entry.
 */
package cn.dradaria.WeatherAnimation.Weather;

public class WeatherNightOvercast extends Weather {

    public WeatherNightOvercast(int width, int height, float w, float h) {
        super(width, height, w, h);
        int[] name = CloudUtil.NIGHT_OVERCAST_NAME;
        float[][] location = CloudUtil.NIGHT_OVERCAST_LOCATION;
        float[] speed = CloudUtil.NIGHT_OVERCAST_SPEED;
        float[] alpha = CloudUtil.NIGHT_OVERCAST_ALPHA;
        for (int i = 0, len = name.length; i < len; i++) {
            addCloud(name[i], location[i], speed[i], alpha[i]);
        }
    }

}
