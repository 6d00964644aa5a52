/*
 * Spawns falling rain or hail streaks as particles under a group module attached to a parent. The
 * constructor registers the texture, builds the group and an interval-mode particle system that
 * calls back onEmit, and then applies a preset through setLevel. Each update passes the elapsed
 * milliseconds to the system. onEmit turns the per-second rate into whole particles and keeps the
 * fraction, and emitParticle builds each particle with randomized size, speed, alpha and x
 * position plus a force, velocity, position and life property chain. Each RainPropertyParticle
 * follows its position property and fades by screen region.
 */
package com.ralnevel.app.weather.common;

import android.graphics.Rect;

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
import com.ralnevel.sdk.util.BSMatrix;

import java.util.ArrayList;
import java.util.Random;

public class GroupRain implements Component,
        GeneralParticleSystem.onEmitListner {
    /**
     * Registered with the resource manager in the constructor and removed in destroy; every
     * emitted particle module is textured with it.
     */
    private int mParticleRainID;
    private ModuleGroup mSelfModule;
    private ResourceManager mResourceManager;
    private EffectsInstance mInstance;
    private ModuleGroup mParentModule;
    private BaseShader mShader;
    /**
     * Each base value here pairs with a random spread: emitParticle draws base + spread *
     * nextFloat(), so the result lies in [base, base + spread).
     */
    private float mAccelerate;
    private float mRandomAccelerate;
    private float mVelocity;
    private float mRandomVelocity;
    private float mSizeScale;
    private float mRandomSizeScale;
    private float mAlpha;
    private float mRandomAlpha;
    /**
     * Particles per second; onEmit scales it by elapsed time and carries the fractional part over
     * in mRemainNum.
     */
    private float mNum_Particle_Per_Second;
    private long lastTime = 0;
    /**
     * False until the first update, which only records lastTime so no elapsed time is measured
     * against zero.
     */
    private boolean mTimeInited = false;

    public GroupRain(EffectsInstance instance, ModuleGroup parentModule,
                     ResourceManager resourceManager, int particleRainID, int level) {
        resourceManager.addResource(particleRainID);
        mResourceManager = resourceManager;
        mInstance = instance;
        mParentModule = parentModule;
        mShader = (BaseShader) mInstance.getShader(BaseShaderImpl.class);
        mParticleRainID = particleRainID;
        mSelfModule = new ModuleGroup();
        mSelfModule.setAlpha(1.0f);
        mParentModule.addSubModule(mSelfModule);
        mSystem = new GeneralParticleSystem();
        mSystem.addOnEmitListner(this);
        mSystem.setEmitMode(GeneralParticleSystem.EmitMode.Interval);
        // The preset only fills fields that emitParticle reads, so it takes effect once update
        // starts driving the system.
        setLevel(level);
    }

    /**
     * Preset ids for setLevel; any other value falls to the default branch, which uses the same
     * numbers as FRONT_LIGHT_RAIN.
     */
    public static final int FRONT_LIGHT_RAIN = 1;
    public static final int BACKGROUND_LIGHT_RAIN = 2;
    public static final int FRONT_HEAVY_RAIN = 3;
    public static final int BACKGROUND_HEAVY_RAIN = 4;
    public static final int FRONT_LIGHT_HAIL = 5;
    public static final int BACKGROUND_LIGHT_HAIL = 6;
    public static final int MID_LIGHT_RAIN = 7;

    /**
     * Overwrites every tuning field and affects only particles emitted afterwards, since existing
     * particles already hold their drawn values. mOffsetL and mOffsetR trim the 1080-wide spawn
     * range from the left and right; a negative mOffsetR, as in BACKGROUND_HEAVY_RAIN, widens it
     * past 1080.
     */
    public void setLevel(int level) {
        switch (level) {
            case FRONT_LIGHT_RAIN:
                mNum_Particle_Per_Second = 7.0f;
                mSizeScale = 0.55f;
                mRandomSizeScale = 0.4f;
                mAccelerate = 0.0002f;
                mRandomAccelerate = 0.00001f;
                mVelocity = 0.8f;
                mRandomVelocity = 0.7f;
                mAlpha = 0.3f;
                mRandomAlpha = 0.3f;
                mOffsetL = 350;
                mOffsetR = 100.0f;
                break;

            case BACKGROUND_LIGHT_RAIN:
                mNum_Particle_Per_Second = 20.0f;
                mSizeScale = 0.4f;
                mRandomSizeScale = 0.4f;
                mAccelerate = 0.0001f;
                mRandomAccelerate = 0.000005f;
                mVelocity = 0.4f;
                mRandomVelocity = 0.6f;
                // Background presets use base alpha 0, so their particles range from invisible up
                // to the random spread.
                mAlpha = 0.00f;
                mRandomAlpha = 0.25f;
                mOffsetL = 200.0f;
                mOffsetR = 0.0f;
                break;

            case FRONT_HEAVY_RAIN:
                mNum_Particle_Per_Second = 13f;
                mSizeScale = 0.55f;
                mRandomSizeScale = 0.5f;
                mAccelerate = 0.0004f;
                mRandomAccelerate = 0.000025f;
                mVelocity = 0.8f;
                mRandomVelocity = 0.9f;
                mAlpha = 0.4f;
                mRandomAlpha = 0.35f;
                mOffsetL = 350;
                mOffsetR = 100.0f;
                break;

            case BACKGROUND_HEAVY_RAIN:
                mNum_Particle_Per_Second = 50f;
                mSizeScale = 0.3f;
                mRandomSizeScale = 0.5f;
                mAccelerate = 0.0001f;
                mRandomAccelerate = 0.000005f;
                mVelocity = 0.6f;
                mRandomVelocity = 0.8f;
                mAlpha = 0.0f;
                mRandomAlpha = 0.4f;
                mOffsetL = 200.0f;
                mOffsetR = -150.0f;
                break;

            case FRONT_LIGHT_HAIL:
                mNum_Particle_Per_Second = 7.0f;
                mSizeScale = 0.6f;
                mRandomSizeScale = 0.25f;
                mAccelerate = 0.0002f;
                mRandomAccelerate = 0.00001f;
                mVelocity = 1.2f;
                mRandomVelocity = 0.6f;
                mAlpha = 0.3f;
                mRandomAlpha = 0.4f;
                mOffsetL = 350;
                mOffsetR = 100.0f;
                break;

            case BACKGROUND_LIGHT_HAIL:
                mNum_Particle_Per_Second = 17f;
                mSizeScale = 0.3f;
                mRandomSizeScale = 0.2f;
                mAccelerate = 0.0001f;
                mRandomAccelerate = 0.000005f;
                mVelocity = 0.4f;
                mRandomVelocity = 0.6f;
                mAlpha = 0.0f;
                mRandomAlpha = 0.25f;
                mOffsetL = 200.0f;
                mOffsetR = 0.0f;
                break;

            case MID_LIGHT_RAIN:
                mNum_Particle_Per_Second = 4.0f;
                mSizeScale = 0.4f;
                mRandomSizeScale = 0.3f;
                mAccelerate = 0.0002f;
                mRandomAccelerate = 0.00001f;
                mVelocity = 0.8f;
                mRandomVelocity = 0.7f;
                mAlpha = 0.25f;
                mRandomAlpha = 0.2f;
                mOffsetL = 350;
                mOffsetR = 100.0f;
                break;

            default:
                mNum_Particle_Per_Second = 7.0f;
                mSizeScale = 0.55f;
                mRandomSizeScale = 0.4f;
                mAccelerate = 0.0002f;
                mRandomAccelerate = 0.00001f;
                mVelocity = 0.8f;
                mRandomVelocity = 0.7f;
                mAlpha = 0.3f;
                mRandomAlpha = 0.3f;
                mOffsetL = 350;
                mOffsetR = 100.0f;
                break;
        }
    }

    @Override
    public void update() {
        if (!mTimeInited) {
            mTimeInited = true;
            lastTime = System.currentTimeMillis();
        } else {
            BSLog.v(23, "TestWeather::update ");
            // The particle system receives the wall-clock milliseconds since the previous update
            // and calls onEmit on this object as its emit listener.
            mSystem.update(System.currentTimeMillis() - lastTime);
            lastTime = System.currentTimeMillis();
        }
    }

    private GeneralParticleSystem mSystem;

    @Override
    public void destroy() {
        // Undoes the constructor's registration and detaches the group that every particle module
        // was added to.
        mResourceManager.removeResource(mParticleRainID);
        mParentModule.removeSubModule(mSelfModule);
    }

    @Override
    public void onSizeChanged(int width, int height) {
    }

    private Random mRandom = new Random();

    @Override
    public ArrayList<IParticle> onEmit(float timepassed) {
        // Treats timepassed as milliseconds. Example at 7 per second with 100 ms frames: the first
        // call adds 0.7 and emits nothing, and the second reaches 1.4, emits one particle and
        // keeps 0.4.
        mRemainNum += mNum_Particle_Per_Second * timepassed / 1000;
        int iCout = (int) mRemainNum;
        mRemainNum = mRemainNum - iCout;
        ArrayList<IParticle> particle = new ArrayList<IParticle>();
        for (int i = 0; i < iCout; i++) {
            PropertyParticle pp = emitParticle();
            particle.add(pp);
        }
        return particle;
    }


    private float mRemainNum = 0;
    float mOffsetL = 0;
    float mOffsetR = 0;

    public PropertyParticle emitParticle() {
        // Example for FRONT_LIGHT_RAIN: the scale falls in [0.55, 0.95), so a streak is about 11
        // to 19 wide and 262 to 452 tall from the 20 by 476 base.
        float sizeScle = mSizeScale + mRandomSizeScale * mRandom.nextFloat();
        float accelerate = mAccelerate + mRandomAccelerate * mRandom.nextFloat();
        float velocity = mVelocity + mRandomVelocity * mRandom.nextFloat();
        float alpha = mAlpha + mRandomAlpha * mRandom.nextFloat();
        float mParticleSizeW = 20.0f * sizeScle;
        float mParticleSizeH = 476.0f * sizeScle;
        // Spawn x lies in [mOffsetL, 1080 - mOffsetR): for FRONT_LIGHT_RAIN that is 350 + r * 630,
        // and for BACKGROUND_HEAVY_RAIN it is 200 + r * 1030, reaching about 1230.
        float mPositionX = mOffsetL + mRandom.nextFloat() * (1080.0f - mOffsetL - mOffsetR);
        // nextFloat() is multiplied by zero, so every particle starts at y = 0.
        float mPositionY = mRandom.nextFloat() * (0);
        float mAngle = 10f;

        // Translate, rotate, translate back: the module is tilted by mAngle about the z axis
        // around its spawn point instead of around the origin.
        BSMatrix mtx = BSMatrix.create();
        mtx.translate(mPositionX, mPositionY, 0);
        mtx.rotate(mAngle, 0, 0, 1);
        mtx.translate(-mPositionX, -mPositionY, 0);

        Module module = new Module(mShader);
        module.setTexture(mInstance.getTexture(mParticleRainID));
        module.setPosition(0, 0, 0);
        module.setSize(mParticleSizeW, mParticleSizeH);
        module.setAlpha(alpha);
        module.setMatrix(mtx);
        // The particle adds its module to mSelfModule in its constructor; mMaxAlpha keeps the
        // drawn alpha as the ceiling that update scales by the region fade.
        RainPropertyParticle pp = new RainPropertyParticle(module, mSelfModule);
        pp.mMaxAlpha = module.getAlpha();
        pp.setSize(mParticleSizeW, mParticleSizeH);

        // The properties are two-component (x, y), and only the y components get acceleration and
        // velocity. Results chain from force to velocity to position to life; the particle stores
        // the position as its outer property and reads it every update.
        Property.AccelerationFromForce mRootProperwty = new Property.AccelerationFromForce(
                2);
        mRootProperwty.setValue(new float[]{0, accelerate});

        Property mRootChild0 = new Property.VelocityFromAcceleration(2);
        mRootChild0.setValue(new float[]{0, velocity});

        Property mRootChild1 = new Property.PositionFromVelocity(2);
        mRootChild1.setValue(new float[]{mPositionX, mPositionY});

        // The life property receives the position results and is given the two corner arrays {0,
        // -1} and {1620, 1212}.
        Property.LifeWithPosition life = new Property.LifeWithPosition(2,
                new float[]{0, -1}, new float[]{1620.0f, 1212.0f});
        mRootProperwty.addResultListner(mRootChild0);
        mRootChild0.addResultListner(mRootChild1);
        mRootChild1.addResultListner(life);

        pp.setRootProperty(mRootProperwty);
        pp.setOuterProperty(mRootChild1);
        pp.setLifeProperty(life);
        return pp;
    }

    /**
     * Keeps its module in the shared rain group from construction until destroy; after the
     * superclass advances the properties, update moves the module and fades it again.
     */
    private static class RainPropertyParticle extends PropertyParticle {
        private float mMaxAlpha;
        private final Module mSelfModule;
        private final ModuleGroup mParent;

        RainPropertyParticle(Module selfModule, ModuleGroup parent) {
            super();
            mSelfModule = selfModule;
            mParent = parent;
            mParent.addSubModule(mSelfModule);
        }

        @Override
        public void update(float passtime) {
            super.update(passtime);
            float position[] = mOuterProperty.getValue();
            float pivot_x = position[0];
            float pivot_y = position[1];
            // The module sits at the tracked position with y reduced by mSizeH.
            mSelfModule.setPosition(pivot_x, pivot_y - mSizeH, 0);
            float alpha;

            // Example: at (100, 300), a = 1 - (600 - 300) / 600 = 0.5 and b = 1 - (200 - 100) /
            // 200 = 0.5, giving 0.25; with mMaxAlpha 0.4 the module gets 0.1.
            Rect r0 = new Rect(0, 0, 1080, 1212);
            Rect r1 = new Rect(200, 600, 880, 900);
            alpha = AlphaFromPosition(position[0], position[1], r0, r1);
            alpha = alpha * mMaxAlpha;
            mSelfModule.setAlpha(normalValue(alpha));
        }

        // Fully opaque inside r1, fading linearly to zero at the edges of r0.
        private float AlphaFromPosition(float x, float y, Rect r0, Rect r1) {
            float a, b;
            // The vertical and horizontal factors are computed independently and multiplied, so a
            // particle near a corner of r0 fades on both axes at once.
            if (y < r0.top || y > r0.bottom) {
                a = 0;
            } else {
                if (y > r0.top && y < r1.top) {
                    a = (float) (1.0f - ((r1.top - y) / (r1.top - r0.top)));
                } else if (y > r1.bottom && y < r0.bottom) {
                    a = (float) ((r0.bottom - y) / (r0.bottom - r1.bottom));
                } else {
                    a = 1.0f;
                }
            }
            if (x < r0.left || x > r0.right) {
                b = 0;
            } else {
                if (x > r0.left && x < r1.left) {
                    b = (float) (1.0f - ((r1.left - x) / (r1.left - r0.left)));
                } else if (x > r1.right && x < r0.right) {
                    b = (float) ((r0.right - x) / (r0.right - r1.right));
                } else {
                    b = 1.0f;
                }
            }
            return a * b;
        }

        /**
         * Clamps the value to [0, 1] before it reaches setAlpha.
         */
        private float normalValue(float alpha) {
            if (alpha < 0) {
                alpha = 0;
            } else if (alpha > 1.0f) {
                alpha = 1.0f;
            }
            return alpha;
        }

        @Override
        public void destroy() {
            // Counterpart of the addSubModule call in the constructor.
            mParent.removeSubModule(mSelfModule);
        }

        /**
         * Set by emitParticle through setSize; only mSizeH is read, to offset the module position
         * in update.
         */
        private float mSizeW;
        private float mSizeH;

        public void setSize(float w, float h) {
            mSizeW = w;
            mSizeH = h;
        }
    }
}
