/*
 * Builds a day sand storm from CloudUtil's sand storm clouds followed by one sand storm particle
 * system, which is drawn over them.
 */
package cn.dradaria.WeatherAnimation.Weather;

import cn.dradaria.OpenGL.ShaderProgram;
import cn.dradaria.Particle.ParticleSystem;
import cn.dradaria.Particle.ParticleSystemSandStorm;

public class WeatherDaySandStorm extends Weather {
	
	private ParticleSystem mParticleSystem;
	
	public WeatherDaySandStorm(int width, int height, float widthScale, float heightScale) {
		super(width, height, widthScale, heightScale);
		
		int[] cloudNameId = CloudUtil.DAY_SAND_STORM_NAME;
		float[][] cloudLocation = CloudUtil.DAY_SAND_STORM_LOCATION;
		float[] cloudSpeed = CloudUtil.DAY_SAND_STORM_SPEED;
		float[] cloudAlpha = CloudUtil.DAY_SAND_STORM_ALPHA;
		
		int count = cloudNameId.length;
		for(int i = 0; i < count; ++i) {
			addCloud(cloudNameId[i], cloudLocation[i], cloudSpeed[i], cloudAlpha[i]);
		}
		
		mParticleSystem = new ParticleSystemSandStorm(this, width, height, widthScale, heightScale);
		addParticle(mParticleSystem);
	}
	
	@Override
	public void setShaderProgram(ShaderProgram[] program) {
		super.setShaderProgram(program);
		// Runs after super.setShaderProgram, which has just given this particle system program 0;
		// reversing the two calls would leave it on program 0.
		mParticleSystem.setProgram(mProgram[1]);
	}
}
