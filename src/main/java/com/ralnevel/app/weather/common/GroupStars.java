/*
 * Draws twinkling stars. When it emits, it creates mParticleNum star particles, each with its own
 * textured Module placed in a private ModuleGroup under the parent group, with a random position,
 * size and base alpha. Each star's brightness comes from a chain of two properties: a clock
 * started at a random offset within the 6000 ms period, and a twinkle curve that maps that clock
 * to a factor from 0 to 1. update passes elapsed milliseconds to the particle system after a first
 * call that only records the time. setParticleNum and setRandomHeight supply the count and height
 * range that emission reads.
 */
package com.ralnevel.app.weather.common;

import com.ralnevel.app.weather.api.ResourceManager;
import com.ralnevel.sdk.core.EffectsInstance;
import com.ralnevel.sdk.materials.algorithm.GeneralParticleSystem;
import com.ralnevel.sdk.materials.algorithm.IParticle;
import com.ralnevel.sdk.materials.algorithm.Property;
import com.ralnevel.sdk.materials.algorithm.PropertyParticle;
import com.ralnevel.sdk.materials.module.Module;
import com.ralnevel.sdk.materials.module.ModuleGroup;
import com.ralnevel.sdk.materials.shader.BaseShader;
import com.ralnevel.sdk.materials.shader.BaseShaderImpl;
import com.ralnevel.sdk.util.BSLog;

import java.util.ArrayList;
import java.util.Random;

public class GroupStars implements Component, GeneralParticleSystem.onEmitListner{
    private int mParticleNum;
    private float mRandomHeight;
    private EffectsInstance mInstance;
    private ModuleGroup mParentModule;
    private ModuleGroup mSelfModule;
    private GeneralParticleSystem mSystem;
    private BaseShader mShader;
    private ResourceManager mResourceManager;
    private int mTextureResourceId;

    private Random mRandom;
    /**
     * With these values one 6000 ms cycle is fully lit from 0 to 1500 ms, dims from 1500 to 3000,
     * brightens from 3000 to 4500 and is lit again until 6000.
     */
    private static final float ALPHA_TIME = 1500.0f;
    private static final float STOP_TIME = 1500.0f;
    private static final float PERIOD = 6000.0f;
    private long mLastChangeTime;
    private boolean mTimeInitialize;

    private static final int PARTICLE_WIDTH = 5;
    private static final int PARTICLE_HEIGHT = 5;
    public GroupStars(EffectsInstance instance, ModuleGroup parentModule, ResourceManager resourceManager, int textureResourceId){
        resourceManager.addResource(textureResourceId);
        mResourceManager = resourceManager;
        mInstance = instance;
        mParentModule = parentModule;
        mTextureResourceId = textureResourceId;
        mSelfModule = new ModuleGroup();
        mSelfModule.setAlpha(1);
        mParentModule.addSubModule(mSelfModule);
        // Seeded from the clock, so the star layout differs from run to run.
        mRandom = new Random(System.currentTimeMillis());

        mSystem = new GeneralParticleSystem();

        mShader = (BaseShader)mInstance.getShader(BaseShaderImpl.class);

        mSystem.addOnEmitListner(this);//listen emit.
        // Times mode with a count of one; onEmit builds the whole star set in a single call.
        mSystem.setEmitMode(GeneralParticleSystem.EmitMode.Times);
        mSystem.setEmitTimes(1);
    }

    @Override
    public void update() {
        // The first call only records the clock, so the first step is not measured from zero.
        if(!mTimeInitialize){
            mTimeInitialize = true;
            mLastChangeTime = System.currentTimeMillis();
            return;
        }
        BSLog.v(23,"GroupStars::update");
        final long CURRENT_TIME = System.currentTimeMillis();
        final long TIME = CURRENT_TIME - mLastChangeTime;

        mSystem.update(TIME);

        mLastChangeTime = CURRENT_TIME;
    }

    @Override
    public void destroy() {
        mResourceManager.removeResource(mTextureResourceId);
        mParentModule.removeSubModule(mSelfModule);
    }

    @Override
    public void onSizeChanged(int width, int height) {

    }

    @Override
    public ArrayList<IParticle> onEmit(float timePassed) {
        ArrayList<IParticle> particles = new ArrayList<IParticle>();

        // Reads mParticleNum and mRandomHeight, so the setters must be called before the system
        // emits; if the count is left at 0, no stars are made.
        for(int i = 0; i < mParticleNum; i++){
            Module starModule = new Module(mShader);
            starModule.setTexture(mInstance.getTexture(mTextureResourceId));
            // Constructing the particle attaches its module to mSelfModule, and the particle's
            // destroy detaches it again.
            StarPropertyParticle particle = new StarPropertyParticle(starModule, mSelfModule);

            setRandomProperty(starModule, particle, i);

            ValueForTimeProperty forTime = new ValueForTimeProperty(1);
            // A random start in [0, 6000) ms puts each star at a different point in the twinkle
            // cycle.
            forTime.setValue(new float[]{mRandom.nextFloat()*PERIOD,});
            AlphaForTimeProperty alphaProperty = new AlphaForTimeProperty(1);
            alphaProperty.setValue(new float[]{0,});
            // The clock is the root property, and its results go to the alpha property, whose
            // value the particle reads as its outer property.
            forTime.addResultListner(alphaProperty);
            particle.setRootProperty(forTime);
            particle.setOuterProperty(alphaProperty);
            particles.add(particle);
        }

        return particles;
    }

    private void setRandomProperty(Module module, StarPropertyParticle particle, int num){
        float x = 45 + 990 * mRandom.nextFloat();
        float alpha;
        // Base alpha depends on the star's index band: with 12 stars, indices 0..2 get 0.30..0.75,
        // 3..5 get 0.10..0.40, 6..9 get 0.10..0.45 and 10..11 get 0.15..0.35, with the band edges
        // set by integer division.
        if(num < mParticleNum / 2){
            if(num < mParticleNum / 4){
                alpha = 0.3f + 0.45f * mRandom.nextFloat();
            }else{
                alpha = 0.10f + 0.30f * mRandom.nextFloat();
            }
        }else{
            if(num < mParticleNum * 5 / 6){
                alpha = 0.10f + 0.35f * mRandom.nextFloat();
            }else {
                alpha = 0.15f + 0.20f * mRandom.nextFloat();
            }
        }
        // y lies between 20 and mRandomHeight.
        float y = 20 + (mRandomHeight - 20) * mRandom.nextFloat();
        module.setPosition(x, y, 0);
        particle.setAlpha(alpha);
        // nextInt(4) returns 0..3, so the delta is 2, 1, 0 or -1 and stars are 7, 6, 5 or 4 units
        // square.
        float deltaSize = 2 - mRandom.nextInt(4);
        module.setSize(5 + deltaSize, 5 + deltaSize);
    }

    public void setRandomHeight(float mRandomHeight) {
        this.mRandomHeight = mRandomHeight;
    }

    public void setParticleNum(int mParticleNum) {
        this.mParticleNum = mParticleNum;
    }

    private static class StarPropertyParticle extends PropertyParticle{
        private final Module mSelf;
        private final ModuleGroup mParent;
        private float mAlpha;

        StarPropertyParticle(Module self, ModuleGroup moduleGroup){
            mSelf = self;
            mParent = moduleGroup;
            mParent.addSubModule(mSelf);
        }

        public void setAlpha(float mAlpha) {
            this.mAlpha = mAlpha;
        }

        @Override
        public void destroy() {
            mParent.removeSubModule(mSelf);
        }

        @Override
        public void update(float timePassed) {
            // Runs the base update before reading the outer property's value, which then scales
            // the base alpha chosen in setRandomProperty.
            super.update(timePassed);
            float[] value = mOuterProperty.getValue();
            mSelf.setAlpha(mAlpha * value[0]);
        }
    }

    private class ValueForTimeProperty extends Property{
        ValueForTimeProperty(int dimension){
            super(dimension);
        }

        @Override
        public void onResult(float[] current, float timePassed) {
            // The base handling sees the value before it advances; then every component of the
            // clock gains the elapsed milliseconds.
            super.onResult(current, timePassed);
            for(int i = 0; i < mValue.length; i++){
                mValue[i] += timePassed;
            }
        }

        @Override
        public void onTime(float timePassed) {
            // Each tick feeds the property's own clock value through onResult.
            onResult(mValue, timePassed);
        }
    }

    private class AlphaForTimeProperty extends Property{
        AlphaForTimeProperty(int dimension){
            super(dimension);
        }

        // Twinkle cycle: fade out, fade back in, stay fully visible for the rest of the period
        @Override
        public void onResult(float[] current, float timePassed) {
            for(int i = 0; i < current.length; i++){
                float time = current[i] % PERIOD;

                // At time 2250 this gives 1 - 750/1500 = 0.5 while dimming, and at 3750 the next
                // branch gives (3750 - 3000)/1500 = 0.5 while brightening; at exactly 3000 this
                // branch wins and gives 0, the same value the next branch would give.
                if(STOP_TIME <= time && time <= STOP_TIME+ALPHA_TIME){
                    mValue[i] = 1.0f - ((time - STOP_TIME)) / ALPHA_TIME;
                }else if(PERIOD - STOP_TIME >= time && time >= PERIOD - (STOP_TIME + ALPHA_TIME)){
                    mValue[i] = ((time - STOP_TIME) - ALPHA_TIME) / ALPHA_TIME;
                }else{
                    mValue[i] = 1;
                }
            }
        }
    }
}
