/*
 * Draws a test scene in an EffectsInstance: a 1080×1920 textured quad plus a Batch2DModule that
 * renders the particle system's alive particles. Each update passes the milliseconds elapsed since
 * the previous update to the particle system. The system calls back onEmit, which returns five
 * particles per call. New particles reuse cached ones when the system has any. They start at a
 * random x across the width, y 0, and drift toward larger y until they leave the screen plus a
 * margin.
 */
package com.ralnevel.app.weather.weatherImpls;

import android.content.Context;

import com.ralnevel.R;
import com.ralnevel.sdk.core.EffectsInstance;
import com.ralnevel.sdk.materials.algorithm.Batch2DParticle;
import com.ralnevel.sdk.materials.algorithm.GeneralParticleSystem;
import com.ralnevel.sdk.materials.module.Batch2DModule;
import com.ralnevel.sdk.materials.module.Module;
import com.ralnevel.sdk.materials.module.ModuleGroup;
import com.ralnevel.sdk.materials.shader.BaseShader;
import com.ralnevel.sdk.materials.shader.BaseShaderImpl;
import com.ralnevel.sdk.util.BSLog;
import com.ralnevel.sdk.util.BSMatrix;

import java.util.ArrayList;
import java.util.Random;

public class TestBatchModule implements GeneralParticleSystem.onEmitListner<Batch2DParticle> {

    private final EffectsInstance mInstance;
    private final GeneralParticleSystem<Batch2DParticle> mSystem;
    private final BaseShader mShader;
    private final Batch2DModule mSubRoot;
    private boolean mTimeInited = false;
    private long lastTime = 0;
    private Random mRandom = new Random();

    public TestBatchModule(Context context, EffectsInstance instance) {
        mInstance = instance;
        mShader = (BaseShader) mInstance.getShader(BaseShaderImpl.class);
        mSystem = new GeneralParticleSystem<Batch2DParticle>();
        mSystem.addOnEmitListner(this);
        mSystem.setEmitMode(GeneralParticleSystem.EmitMode.EveryFrame);
        mSystem.setEmitTimes(1);
        mSystem.setEmitInterval(200);

        ModuleGroup rootModule = new ModuleGroup();

        Module group = new Module(mShader);
        group.setTexture(mInstance.getTexture(R.mipmap.ic_launcher));
        group.setPosition(0f, 0f, 0f);
        group.setSize(1080f, 1920f);
        BSMatrix matrix = BSMatrix.create();
        group.setMatrix(matrix);
        rootModule.addSubModule(group);

        mSubRoot = new Batch2DModule(mInstance);
        // The batch module receives the system's alive-particle collection instead of a separate
        // list. It renders the particles the system keeps.
        mSubRoot.setParticles(mSystem.getParticlesAlive());
        mSubRoot.setTexture(mInstance.getTexture(R.mipmap.ic_launcher));
        rootModule.addSubModule(mSubRoot);

        // The root is installed only after both children are attached, and then invalidate is
        // called.
        mInstance.setRootModule(rootModule);
        mInstance.invalidate();
    }

    public void update() {
        // The first call only records a time, so no step is ever measured from the initial
        // lastTime of 0.
        if (!mTimeInited) {
            mTimeInited = true;
            lastTime = System.currentTimeMillis();
        } else {
            BSLog.v(23, "TestWeather::update ");
            // The clock is read twice. Time between the two reads falls into neither this step nor
            // the next.
            mSystem.update(System.currentTimeMillis() - lastTime);
            lastTime = System.currentTimeMillis();
        }
    }

    @Override
    public ArrayList<Batch2DParticle> onEmit(float timePassed) {
        BSLog.v(23, "TestWeather::onEmit timePassed = " + timePassed);
        ArrayList<Batch2DParticle> particles = new ArrayList<Batch2DParticle>();
        for (int i = 0; i < 5; i++) {
            particles.add(emitParticle());
        }
        return particles;
    }

    private Batch2DParticle emitParticle() {
        // Takes a cached particle when one exists. The cast requires the cache to hold only
        // TestWeatherParticle, which is true while emitParticle is the only source.
        TestWeatherParticle particle = (TestWeatherParticle) mSystem.getCachedParticle();
        if (particle == null) {
            particle = new TestWeatherParticle();
        }
        // x is drawn from [0, 1080) and y starts at 0. With mVy 0.2, y reaches the 2020 bound
        // after 10100 units of timePassed, e.g. 10.1 s if those are milliseconds.
        particle.mX = mRandom.nextFloat() * 1080f;
        particle.mY = 0f;

        particle.mWidth = 90f;
        particle.mHeight = 160f;

        particle.mAlpha = 0.5f;
        particle.mVx = 0f;
        particle.mVy = 0.2f;

        return particle;
    }

    public static class TestWeatherParticle extends Batch2DParticle {

        public float mVx = 0f;
        public float mVy = 0f;

        /**
         * A plain Euler step: position plus velocity times timePassed, with no acceleration term.
         */
        @Override
        public void update(float timePassed) {
            mX = mX + mVx * timePassed;
            mY = mY + mVy * timePassed;

            // alive while within the screen plus a 100px margin
            mAlive = mX > -100f && mX < 1080f + 100f && mY > -100f && mY < 1920f + 100f;
        }
    }
}
