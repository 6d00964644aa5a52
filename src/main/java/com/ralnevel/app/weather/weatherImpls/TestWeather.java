/*
 * Draws a particle test scene in an EffectsInstance without batching. Each particle is its own
 * textured Module attached under one root group. That group is rotated 15° about z, drawn at half
 * alpha and shares its matrix with its children. Each particle's motion comes from a chain of
 * properties: a constant acceleration feeds a position integrated from velocity, which feeds a
 * life check against a box. Timing works as in TestBatchModule: the first update only records the
 * clock, and later updates pass the elapsed milliseconds. Each onEmit call creates five new
 * particles.
 */
package com.ralnevel.app.weather.weatherImpls;

import android.content.Context;

import com.ralnevel.R;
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

public class TestWeather implements GeneralParticleSystem.onEmitListner {

    private final EffectsInstance mInstance;
    private final GeneralParticleSystem mSystem;
    private final ModuleGroup mRootModule;
    private final BaseShader mShader;
    private boolean mTimeInited = false;
    private long lastTime = 0;
    private Random mRandom = new Random();

    public TestWeather(Context context, EffectsInstance instance) {
        mInstance = instance;
        mShader = (BaseShader) mInstance.getShader(BaseShaderImpl.class);
        mSystem = new GeneralParticleSystem();
        mSystem.addOnEmitListner(this);
        mSystem.setEmitMode(GeneralParticleSystem.EmitMode.EveryFrame);

        mRootModule = new ModuleGroup();
        mRootModule.setAlpha(0.5f);
        BSMatrix matrix = BSMatrix.create();
        matrix.rotate(15, 0, 0, 1);
        mRootModule.setMatrix(matrix);
        mRootModule.shareMatrixInChild(true);

        mInstance.getTexture(R.mipmap.ic_launcher);

        mInstance.setRootModule(mRootModule);
        mInstance.invalidate();
    }

    public void update() {
        if (!mTimeInited) {
            mTimeInited = true;
            lastTime = System.currentTimeMillis();
        } else {
            BSLog.v(23, "TestWeather::update ");
            mSystem.update(System.currentTimeMillis() - lastTime);
            lastTime = System.currentTimeMillis();
        }
    }

    @Override
    public ArrayList<IParticle> onEmit(float timePassed) {
        BSLog.v(23, "TestWeather::onEmit timePassed = " + timePassed);
        ArrayList<IParticle> particles = new ArrayList<IParticle>();
        for (int i = 0; i < 5; i++) {
            particles.add(emitParticle());
        }
        return particles;
    }

    public PropertyParticle emitParticle() {
        // Each emitted particle builds a new Module; nothing is reused between particles.
        Module item = new Module(mShader);
        item.setTexture(mInstance.getTexture(R.mipmap.ic_launcher));
        item.setPosition(0f, 0f, 0f);
        item.setSize(0.1f, 0.1f);
        // Each particle gets a random alpha in [0, 1), applied under the root's 0.5.
        item.setAlpha(mRandom.nextFloat());

        TestWeatherPropertyParticle particle = new TestWeatherPropertyParticle(item, mRootModule);

        // The acceleration is constant with two components: none on x and a small negative pull on
        // y.
        Property.VelocityFromAcceleration acceleration = new Property.VelocityFromAcceleration(2);
        acceleration.setValue(new float[]{0f, -0.0002f});

        Property.PositionFromVelocity position = new Property.PositionFromVelocity(2);
        float tempX = mRandom.nextFloat();
        // Maps nextFloat's [0, 1) onto [-1, 1). For example, 0.25 becomes -0.5.
        tempX = tempX * 2 - 1;
        // Particles start at y 1 with a random x, inside the ±1.5 life box.
        position.setValue(new float[]{tempX, 1f});

        // The life property is given a two-component box from (-1.5, -1.5) to (1.5, 1.5).
        Property.LifeWithPosition life = new Property.LifeWithPosition(2, new float[]{-1.5f, -1.5f}, new float[]{1.5f, 1.5f});

        // Chains results from acceleration to position and from position to life. The particle
        // gets acceleration as its root property and position as its outer property, which update
        // reads back.
        acceleration.addResultListner(position);
        position.addResultListner(life);

        particle.setRootProperty(acceleration);
        particle.setOuterProperty(position);
        particle.setLifeProperty(life);
        return particle;
    }

    public static class TestWeatherPropertyParticle extends PropertyParticle {

        private final Module mSelf;
        private final ModuleGroup mParent;

        /**
         * The module is attached to the parent as soon as the particle is constructed. destroy is
         * the only place that detaches it.
         */
        public TestWeatherPropertyParticle(Module self, ModuleGroup parent) {
            super();
            mSelf = self;
            mParent = parent;
            mParent.addSubModule(mSelf);
        }

        @Override
        public void destroy() {
            mParent.removeSubModule(mSelf);
        }

        @Override
        public void update(float timePassed) {
            // super.update runs first, so the outer property already holds this step's position
            // when it is copied to the module.
            super.update(timePassed);
            float[] values = mOuterProperty.getValue();
            mSelf.setPosition(values[0], values[1], 0f);
        }
    }
}
