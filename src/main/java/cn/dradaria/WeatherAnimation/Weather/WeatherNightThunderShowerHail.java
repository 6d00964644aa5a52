/*
 * Builds a night scene with a rain layer fixed at level 4, a hail layer, clouds taken from the
 * CloudUtil tables, and a ThunderControl. On each frame the base update runs first and the thunder
 * update second; destroy uses the same order. Once shader programs are supplied, both particle
 * layers share the program at index 1.
 */
package cn.dradaria.WeatherAnimation.Weather;

import cn.dradaria.OpenGL.ShaderProgram;
import cn.dradaria.Particle.ParticleSystem;
import cn.dradaria.Particle.ParticleSystemHail;
import cn.dradaria.Particle.ParticleSystemRain;
import cn.dradaria.WeatherAnimation.ThunderControl;

public class WeatherNightThunderShowerHail extends Weather {
    private ParticleSystem mParticleSystemBG;
    private ParticleSystem mParticleSystem;
    private ThunderControl mThunderControl;
    public WeatherNightThunderShowerHail(int screenWidth, int screenHeight, float scaleDens, float nowScale) {
        super(screenWidth, screenHeight, scaleDens, nowScale);

        mParticleSystemBG = new ParticleSystemRain(this,screenWidth,screenHeight, scaleDens, nowScale);
        mParticleSystemBG.setLevel(4);
        addParticle(mParticleSystemBG);

        mParticleSystem = new ParticleSystemHail(this, screenWidth, screenHeight, scaleDens, nowScale);
        addParticle(mParticleSystem);

        int[] names = CloudUtil.NIGHT_THUNDER_SHOWER_NAME;
        float[][] location = CloudUtil.NIGHT_THUNDER_SHOWER_LOCATION;
        float[] speed = CloudUtil.NIGHT_THUNDER_SHOWER_SPEED;
        float[] alpha = CloudUtil.NIGHT_THUNDER_SHOWER_ALPHA;
        // The four CloudUtil arrays are read in parallel by index, and names sets the count, so
        // location, speed and alpha must each have at least that many entries.
        for (int i = 0, length = names.length; i < length; i++) {
            addCloud(names[i], location[i], speed[i], alpha[i]);
        }

        mThunderControl = new ThunderControl(this, screenWidth, screenHeight, scaleDens, nowScale);
        mThunderControl.addThunderSystem();
    }

    @Override
    public void onProcessFrame(float deltaUpdate) {
        super.onProcessFrame(deltaUpdate);
        mThunderControl.onProcessFrame(deltaUpdate);

    }

    @Override
    public void setShaderProgram(ShaderProgram[] programs) {
        super.setShaderProgram(programs);
        // Both layers read mProgram[1] only after the super call has handled the programs array.
        mParticleSystem.setProgram(mProgram[1]);
        mParticleSystemBG.setProgram(mProgram[1]);
    }

    @Override
    public int getFPS(){
        return 1;
    }

    @Override
    public void destroy(){
        super.destroy();
        mThunderControl.destroy();
    }
}
