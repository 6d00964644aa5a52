/*
 * Scatters small twinkling sprites over part of the design layout. A GeneralParticleSystem in
 * interval mode calls back onEmit, which turns elapsed time into about 12 new particles per
 * second. The fractional remainder is carried between calls. Each particle is a randomly sized
 * module added straight to the parent group. It fades in to a random peak alpha over the first
 * half of its random life and out over the second half. update feeds the system milliseconds since
 * the previous call, and the first call only records the start time.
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

import java.util.ArrayList;

public class Twinkle implements Component, GeneralParticleSystem.onEmitListner
{

    private EffectsInstance        mInstance;
    private boolean                mTimeInited = false;
    private long                   lastTime    = 0;

    private GeneralParticleSystem  mSystem;
    private BaseShader             mShader;
    private float                  mRemainNum  = 0f;                        // 剩余上帧余

    /**
     * Emission rate used by onEmit, set to 12 in the constructor.
     */
    private float                  mNum_Particle_Per_Second;

    private ResourceManager        mResourceManager;
    private int                    mTextureResourceId;

    private ModuleGroup            mParentModule;

    public Twinkle(EffectsInstance instance, ModuleGroup parentModule,
            ResourceManager resourceManager, int resourceId)
    {
        resourceManager.addResource(resourceId);
        mResourceManager = resourceManager;
        mInstance = instance;
        mParentModule = parentModule;
        mTextureResourceId = resourceId;
        mNum_Particle_Per_Second = 12;
        init();
    }

    private void init()
    {
        mShader = (BaseShader) mInstance.getShader(BaseShaderImpl.class);
        mSystem = new GeneralParticleSystem();

        // The listener is registered before the emit mode is set and before any update, so onEmit
        // is in place for the first emission.
        mSystem.addOnEmitListner(this);
        mSystem.setEmitMode(GeneralParticleSystem.EmitMode.Interval);

        mInstance.invalidate();
        // Twelve particles are seeded up front so sprites are visible before interval emission has
        // built up.
        for (int i = 0; i < 12; i++)
            mSystem.addParticle(emitParticle());

    }

    @Override
    public void update()
    {
        if (!mTimeInited)
        {
            mTimeInited = true;
            // This first call only records the baseline, so the system never gets a time step
            // measured from zero.
            lastTime = System.currentTimeMillis();
        } else
        {
            mSystem.update(System.currentTimeMillis() - lastTime);
            lastTime = System.currentTimeMillis();
        }
    }

    @Override
    public void destroy()
    {
        // Releases the texture id registered in the constructor.
        mResourceManager.removeResource(mTextureResourceId);
    }

    @Override
    public void onSizeChanged(int windowWidth, int windowHeight)
    {
    }

    @Override
    public ArrayList<IParticle> onEmit(float timePassed)
    {
        // The fractional remainder carries over between calls. For example, with 100 ms steps the
        // values are 1.2, 1.4, 1.6, 1.8 and 2.0. That emits 1, 1, 1, 1 and 2 particles, which is 6
        // per 500 ms, or 12 per second.
        float numF = mNum_Particle_Per_Second * timePassed / 1000f + mRemainNum;
        int numInt = (int) numF;
        mRemainNum = numF - numInt;
        ArrayList<IParticle> list = new ArrayList<IParticle>();
        for (int i = 0; i < numInt; i++)
        {
            IParticle particle = emitParticle();
            list.add(particle);
        }
        return list;
    }

    public IParticle emitParticle()
    {
        int frame = 1;
        // Scale ranges from 0.6 to 0.95, so each sprite is about 28.8 to 45.6 units square.
        float scale = 0.6f + (float) (Math.random() * 0.35);
        float initAlpha = 0f;
        // Peak alpha is at most 0.3. Each particle reaches it at the midpoint of its life.
        float destAlpha = 0.3f - (float) (Math.random() * 0.45f);
        float mParticleSizeW = 48 * scale;
        float mParticleSizeH = 48 * scale;

        Module module = new Module(mShader);
        module.setTexture(mInstance.getTexture(mTextureResourceId));
        module.setSize(mParticleSizeW, mParticleSizeH);
        module.setAlpha(initAlpha);
        // Positions fall in x 100–660 and y 220–770 of the design layout.
        module.setPosition((float) Math.random() * 560 + 100,
                (float) Math.random() * 550 + 220, 0);

        // The particle's constructor adds its module to the parent immediately, so it is drawn
        // from the moment it is created, starting at alpha 0.
        TwinkleParticle particle = new TwinkleParticle(module, mParentModule);
        particle.setDestAlpha(destAlpha);

        // Life is 700 to 2000 ms, and the same value drives both the life property and the fade
        // timing.
        float life = (float) (0.7 + Math.random() * 1.3) * 1000;
        Property.LifeWithTime lifeProperty = new Property.LifeWithTime(frame,
                life);
        particle.setRootProperty(lifeProperty);
        particle.setLifeProperty(lifeProperty);
        particle.setLife(life);
        return particle;
    }

    /**
     * Owns one module inside the shared parent group. It adds the module on construction and
     * removes it in destroy.
     */
    private static class TwinkleParticle extends PropertyParticle
    {
        private final ModuleGroup mParent;
        private final Module mSelfModule;
        private float               mLife;
        private float               mTotalPassed = 0;
        private float                   mDestAlpha;

        TwinkleParticle(Module module, ModuleGroup parent)
        {
            mSelfModule = module;
            mParent = parent;
            mParent.addSubModule(mSelfModule);
        }

        public void setDestAlpha(float destAlpha)
        {
            mDestAlpha = destAlpha;
        }

        public void setLife(float life)
        {
            mLife = life;
        }

        @Override
        public void update(float timePassed)
        {
            super.update(timePassed);
            // The fade uses its own running total of elapsed time, added up from each update's
            // time step.
            mTotalPassed += timePassed;

            // Alpha follows a triangle shape. With a life of 1000 ms and a peak of 0.2, it is 0.1
            // at 250 ms, 0.2 at 500 ms, 0.1 at 750 ms and 0 at 1000 ms.
            if (mTotalPassed < mLife * 0.5f) // fade in
            {
                mSelfModule.setAlpha(mTotalPassed / (mLife * 0.5f) * mDestAlpha);
            } else // fade out
            {
                mSelfModule.setAlpha((mLife - mTotalPassed) / (mLife * 0.5f)
                        * mDestAlpha);
            }
        }

        @Override
        public void destroy()
        {
            // Detaches the module from the parent it was added to in the constructor.
            mParent.removeSubModule(mSelfModule);
        }
    }
}
