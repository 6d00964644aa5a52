/*
 * Builds a day thunderstorm from two rain particle systems, a set of clouds and a ThunderControl,
 * drawn in that order. The level-4 background rain is added first, so it sits behind the level-0
 * rain and the clouds. Both rain systems move to shader 1 after the base class gives them shader
 * 0. The thunder control is stepped after the elements each frame and destroyed after them.
 */
package cn.dradaria.WeatherAnimation.Weather;

import cn.dradaria.OpenGL.ShaderProgram;
import cn.dradaria.Particle.ParticleSystemRain;
import cn.dradaria.WeatherAnimation.ThunderControl;

public class WeatherDayThunderShower extends Weather {

	private ParticleSystemRain mParticleSystem;
	private ParticleSystemRain mParticleSystemBG;
	private ThunderControl mThunderControl;

	public WeatherDayThunderShower(int width, int height, float widthScale, float heightScale) {

		super(width, height, widthScale, heightScale);

		mParticleSystemBG = new ParticleSystemRain(this, width, height, widthScale, heightScale);
		mParticleSystemBG.setLevel(4);
		addParticle(mParticleSystemBG);

		mParticleSystem = new ParticleSystemRain(this, width, height, widthScale, heightScale);
		mParticleSystem.setLevel(0);
		addParticle(mParticleSystem);

		int[] cloudNameId = CloudUtil.DAY_THUNDER_SHOWER_NAME;
		float[][] cloudLocation = CloudUtil.DAY_THUNDER_SHOWER_LOCATION;
		float[] cloudSpeed = CloudUtil.DAY_THUNDER_SHOWER_SPEED;
		float[] cloudAlpha = CloudUtil.DAY_THUNDER_SHOWER_ALPHA;

		int count = cloudNameId.length;
		for (int i = 0; i < count; ++i) {
			addCloud(cloudNameId[i], cloudLocation[i], cloudSpeed[i], cloudAlpha[i]);
		}

		mThunderControl = new ThunderControl(this, width, height, widthScale, heightScale);
		mThunderControl.addThunderSystem();
	}

	@Override
	public void onProcessFrame(float deltaTime) {
		super.onProcessFrame(deltaTime);
		mThunderControl.onProcessFrame(deltaTime);
	}

	@Override 
	public void setShaderProgram(ShaderProgram[] program) {
		super.setShaderProgram(program);
		// Must come after super.setShaderProgram; otherwise both rain systems are left on program
		// 0.
		mParticleSystem.setProgram(mProgram[1]);
		mParticleSystemBG.setProgram(mProgram[1]);
	}

	@Override
	public void destroy() {
		super.destroy();
		mThunderControl.destroy();
	}
}
