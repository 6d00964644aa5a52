/*
 * Builds a sunny day from one shine particle system and CloudUtil's sunny clouds. The particle
 * system is added first, so it takes the lowest draw index and is drawn beneath the clouds.
 */
package cn.dradaria.WeatherAnimation.Weather;

import cn.dradaria.Particle.ParticleSystemShine;

public class WeatherDaySunny extends Weather {
	
	public WeatherDaySunny(int width, int height, float widthScale, float heightScale) {
		
		super(width, height, widthScale, heightScale);
		
		ParticleSystemShine particle = new ParticleSystemShine(this, width, height, widthScale, heightScale);
		addParticle(particle);
		
		int[] cloudNameId = CloudUtil.DAY_SUNNY_NAME;
		float[][] cloudLocation = CloudUtil.DAY_SUNY_LOCATION;
		float[] cloudSpeed = CloudUtil.DAY_SUNNY_SPEED;
		float[] cloudAlpha = CloudUtil.DAY_SUNNY_ALPHA;
		
		int count = cloudNameId.length;
		for(int i = 0; i < count; ++i) {
			addCloud(cloudNameId[i], cloudLocation[i], cloudSpeed[i], cloudAlpha[i]);
		}
	}
}
