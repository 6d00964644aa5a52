/*
 * Builds a day dust scene from a single sand storm particle system, which the base class puts on
 * shader program 0.
 */
package cn.dradaria.WeatherAnimation.Weather;

import cn.dradaria.Particle.ParticleSystem;
import cn.dradaria.Particle.ParticleSystemSandStorm;

public class WeatherDayDust extends Weather {
	
	public WeatherDayDust(int width, int height, float widthScale, float heightScale) {
		super(width, height, widthScale, heightScale);
		
		ParticleSystem particle = new ParticleSystemSandStorm(this, width, height, widthScale, heightScale);
		addParticle(particle);
	}
}
