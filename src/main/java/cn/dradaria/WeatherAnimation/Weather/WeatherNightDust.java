/*
 * Scene of one sand-storm particle system, with no clouds; its bitmap is switched to the night
 * sand-storm drawable before addParticle registers it.
 */
package cn.dradaria.WeatherAnimation.Weather;

import cn.dradaria.Particle.ParticleSystem;
import cn.dradaria.Particle.ParticleSystemSandStorm;
import cn.dradaria.weather.R;

public class WeatherNightDust extends Weather {

    public WeatherNightDust(int width, int height, float w, float h) {
        super(width, height, w, h);
        ParticleSystem particleSystem = new ParticleSystemSandStorm(this, width, height, w, h);
        particleSystem.setBitmapId(R.drawable.particle_sand_storm_night);
        addParticle(particleSystem);
    }

}
