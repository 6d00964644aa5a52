/*
 * Draws snow with two ParticleSystemSnow instances, one for the foreground and one for the
 * background. Their levels are left unset by the constructor and are chosen from the weather type
 * in setType.
 */
package cn.dradaria.WeatherAnimation.Weather;

import cn.dradaria.Particle.ParticleSystemSnow;
import cn.dradaria.WeatherAnimation.WeatherType;

public class WeatherSnow extends Weather {
    private ParticleSystemSnow mParticleSystem;
    private ParticleSystemSnow mParticleSystemBg;
    public WeatherSnow(int screenWidth, int screenHeight, float scaleDens, float nowScale) {
        super(screenWidth,screenHeight, scaleDens, nowScale);

        mParticleSystem = new ParticleSystemSnow(this,screenWidth,screenHeight, scaleDens, nowScale);
        addParticle(mParticleSystem);

        mParticleSystemBg = new ParticleSystemSnow(this,screenWidth,screenHeight, scaleDens, nowScale);
        addParticle(mParticleSystemBg);

    }

    @Override
    public void setType(WeatherType type){
        super.setType(type);
        // Day and night types share a pair, and the background level is always four above the
        // foreground: light gives 0/4, moderate 1/5, heavy 2/6 and blizzard 3/7. For example,
        // WEATHER_NIGHT_BLIZZARD gives 3 and 7.
        switch (type) {
            case WEATHER_DAY_LIGHT_SNOW:
            case WEATHER_NIGHT_LIGHT_SNOW:
                mParticleSystem.setLevel(0);
                mParticleSystemBg.setLevel(4);
                break;
            case WEATHER_DAY_MODERATE_SNOW:
            case WEATHER_NIGHT_MODERATE_SNOW:
                mParticleSystem.setLevel(1);
                mParticleSystemBg.setLevel(5);
                break;
            case WEATHER_DAY_HEAVY_SNOW:
            case WEATHER_NIGHT_HEAVY_SNOW:
                mParticleSystem.setLevel(2);
                mParticleSystemBg.setLevel(6);
                break;
            case WEATHER_DAY_BLIZZARD:
            case WEATHER_NIGHT_BLIZZARD:
                mParticleSystem.setLevel(3);
                mParticleSystemBg.setLevel(7);
                break;
            // Any other type, rain types included, falls back to the light-snow pair 0/4.
            default:
                mParticleSystem.setLevel(0);
                mParticleSystemBg.setLevel(4);
                break;
        }
    }
}
