/*
 * Builds a scene of level-4 rain, hail particles, clouds read from CloudUtil's DAY_THUNDER_SHOWER
 * tables, and a ThunderControl. The constructor registers both particle systems with addParticle
 * and the clouds with addCloud, then has the thunder control add its own system. Each frame runs
 * the inherited processing before advancing the thunder, and destroy runs the inherited teardown
 * before the thunder control's. setShaderProgram gives mProgram[1] to both the rain and the hail.
 */
package cn.dradaria.WeatherAnimation.Weather;

import cn.dradaria.OpenGL.ShaderProgram;
import cn.dradaria.Particle.ParticleSystem;
import cn.dradaria.Particle.ParticleSystemHail;
import cn.dradaria.Particle.ParticleSystemRain;
import cn.dradaria.WeatherAnimation.ThunderControl;

public class WeatherDayThunderShowerHail extends Weather {

    private ParticleSystem mParticleSystemBG;
    private ParticleSystem mParticleSystem;

    private ThunderControl mThunderControl;
    
    public WeatherDayThunderShowerHail(int width, int height, float w, float h) {
        super(width, height, w, h);

        mParticleSystemBG = new ParticleSystemRain(this, width, height, w, h);
        mParticleSystemBG.setLevel(4);
        addParticle(mParticleSystemBG);
        mParticleSystem = new ParticleSystemHail(this, width, height, w, h);
        addParticle(mParticleSystem);

        // The four cloud tables are read in step by index, so location, speed and alpha must each
        // be at least as long as name.
        int[] name = CloudUtil.DAY_THUNDER_SHOWER_NAME;
        float[][] location = CloudUtil.DAY_THUNDER_SHOWER_LOCATION;
        float[] speed = CloudUtil.DAY_THUNDER_SHOWER_SPEED;
        float[] alpha = CloudUtil.DAY_THUNDER_SHOWER_ALPHA;
        for (int i = 0, len = name.length; i < len; i++) {
            addCloud(name[i], location[i], speed[i], alpha[i]);
        }
        
        mThunderControl = new ThunderControl(this, width, height, w, h);
        mThunderControl.addThunderSystem();
    }

    @Override
    public void onProcessFrame(float elapsedSeconds) {
        super.onProcessFrame(elapsedSeconds);
        mThunderControl.onProcessFrame(elapsedSeconds);
    }

    @Override
    public void setShaderProgram(ShaderProgram[] program) {
        super.setShaderProgram(program);
        mParticleSystem.setProgram(mProgram[1]);
        mParticleSystemBG.setProgram(mProgram[1]);
    }
    
    @Override
    public int getFPS() {
        return 1;
    }

    @Override
    public void destroy() {
        super.destroy();
        mThunderControl.destroy();
    }
    
}
