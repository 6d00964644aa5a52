/*
 * Night clear sky: clouds from the NIGHT_SUNNY tables, a star particle system registered with
 * addParticle, and a MeteoriteControl. The control receives this scene and is asked to add its
 * system through addMeteoriteSystem. Each frame advances it after the inherited processing, and
 * destroy releases it after the inherited teardown, so the field must be set before either runs.
 */
package cn.dradaria.WeatherAnimation.Weather;

import cn.dradaria.Particle.ParticleSystemStar;
import cn.dradaria.WeatherAnimation.MeteoriteControl;

public class WeatherNightSunny extends Weather {

    private MeteoriteControl mMeteoriteControl;
    
    public WeatherNightSunny(int width, int height, float w, float h) {
        super(width, height, w, h);
        int[] name = CloudUtil.NIGHT_SUNNY_NAME;
        float[][] location = CloudUtil.NIGHT_SUNNY_LOCATION;
        float[] speed = CloudUtil.NIGHT_SUNNY_SPEED;
        float[] alpha = CloudUtil.NIGHT_SUNNY_ALPHA;
        for (int i = 0, len = name.length; i < len; i++) {
            addCloud(name[i], location[i], speed[i], alpha[i]);
        }
        ParticleSystemStar particleSystem = new ParticleSystemStar(this, width, height, w, h);
        addParticle(particleSystem);
        mMeteoriteControl = new MeteoriteControl(this, width, height, w, h);
        mMeteoriteControl.addMeteoriteSystem();
    }
    
    @Override
    public void onProcessFrame(float elapsedSeconds) {
        super.onProcessFrame(elapsedSeconds);
        mMeteoriteControl.onProcessFrame(elapsedSeconds);
    }
    
    @Override
    public void destroy() {
        super.destroy();
        mMeteoriteControl.destroy();
    }

}
