/*
 * Scene made of a single ParticleSystemHail registered through addParticle, with no clouds,
 * reporting 1 from getFPS.
 */
package cn.dradaria.WeatherAnimation.Weather;

import cn.dradaria.Particle.ParticleSystemHail;

public class WeatherHail extends Weather {

    public WeatherHail(int width, int height, float w, float h) {
        super(width, height, w, h);
        ParticleSystemHail particleSystem = new ParticleSystemHail(this, width, height, w,
                h);
        addParticle(particleSystem);
    }

    @Override
    public int getFPS() {
        return 1;
    }

}
