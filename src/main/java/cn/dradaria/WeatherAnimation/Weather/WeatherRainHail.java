/*
 * Shows rain with hail. A rain system fixed at level 4 is added before a hail system, which keeps
 * its own default level. This class keeps no reference to either system after addParticle, and
 * getFPS is overridden to a constant 1.
 */
package cn.dradaria.WeatherAnimation.Weather;

import cn.dradaria.Particle.ParticleSystem;
import cn.dradaria.Particle.ParticleSystemHail;
import cn.dradaria.Particle.ParticleSystemRain;

public class WeatherRainHail extends Weather {

    public WeatherRainHail(int screenWidth, int screenHeight, float scaleDens, float nowScale) {
        super(screenWidth,screenHeight, scaleDens, nowScale);

        ParticleSystem particleSystemBG = new ParticleSystemRain(this, screenWidth, screenHeight, scaleDens, nowScale);
        particleSystemBG.setLevel(4);
        addParticle(particleSystemBG);

        ParticleSystem particleSystem = new ParticleSystemHail(this, screenWidth, screenHeight, scaleDens, nowScale);
        addParticle(particleSystem);
    }
    @Override
    public int getFPS(){
        return 1;
    }
}
