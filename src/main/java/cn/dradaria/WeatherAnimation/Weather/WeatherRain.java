/*
 * Draws rain with two ParticleSystemRain instances, a foreground one and a background one. Their
 * intensity levels are not set in the constructor; setType chooses them from the weather type.
 */
package cn.dradaria.WeatherAnimation.Weather;

import cn.dradaria.Particle.ParticleSystemRain;
import cn.dradaria.WeatherAnimation.WeatherType;

public class WeatherRain extends Weather {

    ParticleSystemRain mParticleSystem;
    ParticleSystemRain mParticleSystemBg;

    public WeatherRain(int screenWidth, int screenHeight, float scaleDens, float nowScale) {
        super(screenWidth,screenHeight, scaleDens, nowScale);

        mParticleSystem = new ParticleSystemRain(this,screenWidth,screenHeight, scaleDens, nowScale);
        addParticle(mParticleSystem);

        mParticleSystemBg = new ParticleSystemRain(this,screenWidth,screenHeight, scaleDens, nowScale);
        addParticle(mParticleSystemBg);
    }

    @Override
    public void setType(WeatherType type){
        super.setType(type);
        // Day and night variants map to the same pair, and the background level is always four
        // above the foreground: light gives 0/4, moderate 1/5, heavy 2/6 and storm 3/7. For
        // example, WEATHER_DAY_HEAVY_RAIN gives levels 2 and 6.
        switch (type) {
            case WEATHER_DAY_LIGHT_RAIN:
            case WEATHER_NIGHT_LIGHT_RAIN:
                mParticleSystem.setLevel(0);
                mParticleSystemBg.setLevel(4);
                break;
            case WEATHER_DAY_MODERATE_RAIN:
            case WEATHER_NIGHT_MODERATE_RAIN:
                mParticleSystem.setLevel(1);
                mParticleSystemBg.setLevel(5);
                break;
            case WEATHER_DAY_HEAVY_RAIN:
            case WEATHER_NIGHT_HEAVY_RAIN:
                mParticleSystem.setLevel(2);
                mParticleSystemBg.setLevel(6);
                break;
            case WEATHER_DAY_STORM:
            case WEATHER_NIGHT_STORM:
                mParticleSystem.setLevel(3);
                mParticleSystemBg.setLevel(7);
                break;
            // Any type that is not a rain type falls back to the light-rain pair 0/4.
            default:
                mParticleSystem.setLevel(0);
                mParticleSystemBg.setLevel(4);
                break;
        }
    }
}
