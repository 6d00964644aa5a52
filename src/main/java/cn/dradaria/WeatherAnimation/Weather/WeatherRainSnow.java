/*
 * Shows mixed rain and snow, with a rain system at level 4 and a snow system at level 0. Both are
 * passed to addParticle and not kept in fields, so their levels are fixed here and this class
 * cannot change them later.
 */
package cn.dradaria.WeatherAnimation.Weather;

import cn.dradaria.Particle.ParticleSystem;
import cn.dradaria.Particle.ParticleSystemRain;
import cn.dradaria.Particle.ParticleSystemSnow;

public class WeatherRainSnow extends Weather {

    public WeatherRainSnow(int screenWidth, int screenHeight, float scaleDens, float nowScale) {
        super(screenWidth, screenHeight, scaleDens, nowScale);

        ParticleSystem particleSystemBG = new ParticleSystemRain(this, screenWidth, screenHeight, scaleDens, nowScale);
        particleSystemBG.setLevel(4);
        addParticle(particleSystemBG);

        ParticleSystem particleSystem = new ParticleSystemSnow(this, screenWidth, screenHeight, scaleDens, nowScale);
        particleSystem.setLevel(0);
        addParticle(particleSystem);
    }
}
