/*
 * Cloud-only scene built from CloudUtil's NIGHT_FOG tables, read in step by index, so each table
 * must cover every entry of the name array.
 */
package cn.dradaria.WeatherAnimation.Weather;

public class WeatherNightFog extends Weather {

    public WeatherNightFog(int width, int height, float w, float h) {
        super(width, height, w, h);
        int[] name = CloudUtil.NIGHT_FOG_NAME;
        float[][] location = CloudUtil.NIGHT_FOG_LOCATION;
        float[] speed = CloudUtil.NIGHT_FOG_SPEED;
        float[] alpha = CloudUtil.NIGHT_FOG_ALPHA;
        for (int i = 0, len = name.length; i < len; i++) {
            addCloud(name[i], location[i], speed[i], alpha[i]);
        }
    }

}
