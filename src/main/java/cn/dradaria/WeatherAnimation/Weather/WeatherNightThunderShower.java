/*
 * Night thunder shower: level-4 rain, clouds from the NIGHT_THUNDER_SHOWER tables, and a
 * ThunderControl that adds its own system. Unlike WeatherDayThunderShowerHail there is no hail, so
 * setShaderProgram gives mProgram[1] only to the rain. Frame processing and destruction each run
 * the inherited step first, then the thunder control's.
 */
package cn.dradaria.WeatherAnimation.Weather;

import cn.dradaria.OpenGL.ShaderProgram;
import cn.dradaria.Particle.ParticleSystem;
import cn.dradaria.Particle.ParticleSystemRain;
import cn.dradaria.WeatherAnimation.ThunderControl;

public class WeatherNightThunderShower extends Weather {

    private ParticleSystem mParticleSystemBG;
    
    private ThunderControl mThunderControl;
    
    public WeatherNightThunderShower(int width, int height, float w, float h) {
        super(width, height, w, h);
        
        mParticleSystemBG = new ParticleSystemRain(this, width, height, w, h);
        mParticleSystemBG.setLevel(4);
        addParticle(mParticleSystemBG);
        
        int[] name = CloudUtil.NIGHT_THUNDER_SHOWER_NAME;
        float[][] location = CloudUtil.NIGHT_THUNDER_SHOWER_LOCATION;
        float[] speed = CloudUtil.NIGHT_THUNDER_SHOWER_SPEED;
        float[] alpha = CloudUtil.NIGHT_THUNDER_SHOWER_ALPHA;
        for (int i = 0, len = name.length; i < len; i++) {
            addCloud(name[i], location[i], speed[i], alpha[i]);
        }
        
        // The control is built last, after the rain and clouds. addThunderSystem must follow its
        // construction, and onProcessFrame and destroy rely on this field being set here.
        mThunderControl = new ThunderControl(this, width, height, w, h);
        mThunderControl.addThunderSystem();
    }
    
    @Override
    public void setShaderProgram(ShaderProgram[] program) {
        super.setShaderProgram(program);
        mParticleSystemBG.setProgram(mProgram[1]);
    }
    
    @Override
    public void onProcessFrame(float elapsedSeconds) {
        super.onProcessFrame(elapsedSeconds);
        mThunderControl.onProcessFrame(elapsedSeconds);
    }
    
    @Override
    public void destroy() {
        super.destroy();
        mThunderControl.destroy();
    }

}
