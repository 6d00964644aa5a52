/*
 * Night sand storm: clouds come from CloudUtil's NIGHT_SAND_STORM tables, one per name entry, plus
 * a sand-storm particle system using the night drawable. The particle system is kept in a field so
 * that setShaderProgram can hand it mProgram[1] after the inherited call.
 */
package cn.dradaria.WeatherAnimation.Weather;

import cn.dradaria.OpenGL.ShaderProgram;
import cn.dradaria.Particle.ParticleSystem;
import cn.dradaria.Particle.ParticleSystemSandStorm;
import cn.dradaria.weather.R;

public class WeatherNightSandStorm extends Weather {

    private ParticleSystem mParticleSystem;
    
    public WeatherNightSandStorm(int width, int height, float w, float h) {
        super(width, height, w, h);
        int[] name = CloudUtil.NIGHT_SAND_STORM_NAME;
        float[][] location = CloudUtil.NIGHT_SAND_STORM_LOCATION;
        float[] speed = CloudUtil.NIGHT_SAND_STORM_SPEED;
        float[] alpha = CloudUtil.NIGHT_SAND_STORM_ALPHA;
        for (int i = 0, len = name.length; i < len; i++) {
            addCloud(name[i], location[i], speed[i], alpha[i]);
        }
        mParticleSystem = new ParticleSystemSandStorm(this, width, height, w, h);
        mParticleSystem.setBitmapId(R.drawable.particle_sand_storm_night);
        addParticle(mParticleSystem);
    }
    
    @Override
    public void setShaderProgram(ShaderProgram[] program) {
        super.setShaderProgram(program);
        // Index 1 is read, so the program array must hold at least two entries.
        mParticleSystem.setProgram(mProgram[1]);
    }

}
