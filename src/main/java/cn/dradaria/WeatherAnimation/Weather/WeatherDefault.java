/*
 * Scene with nothing added beyond the inherited Weather setup, reporting -1 from getFPS.
 */
package cn.dradaria.WeatherAnimation.Weather;

public class WeatherDefault extends Weather {

    public WeatherDefault(int width, int height, float w, float h) {
        super(width, height, w, h);
    }
    
    @Override
    public int getFPS() {
        return -1;
    }

}
