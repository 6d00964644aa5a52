/*
 * Draws a layer of falling snow. A particle system emits GroupSnowPropertyParticle flakes through
 * the onEmit callback, and a Batch2DModule attached to the parent module group renders the
 * system's live particle list with one texture. Values picked once from the weather type and the
 * front/back flag set the emission rate, the initial count, and the ranges for speed,
 * acceleration, size and alpha. The first emission fills the screen with flakes at random heights,
 * and later emissions add flakes at the top in proportion to elapsed time. On each update the
 * system receives the milliseconds since the previous call, and the flakes then move, fade near
 * the edges and die once they leave their bounds.
 */
package com.ralnevel.app.weather.common;

import android.graphics.Rect;

import com.ralnevel.app.weather.api.ResourceManager;
import com.ralnevel.app.weather.api.WeatherType;
import com.ralnevel.sdk.core.EffectsInstance;
import com.ralnevel.sdk.materials.algorithm.Batch2DParticle;
import com.ralnevel.sdk.materials.algorithm.GeneralParticleSystem;
import com.ralnevel.sdk.materials.module.Batch2DModule;
import com.ralnevel.sdk.materials.module.ModuleGroup;
import com.ralnevel.sdk.util.BSLog;

import java.util.ArrayList;
import java.util.Random;

public class GroupSnow implements Component, GeneralParticleSystem.onEmitListner<Batch2DParticle> {
    private Batch2DModule mBatch2DModule;
    private boolean mTimeInitialize = false;
    private long lastTime = 0;
    private Random mRandom = new Random();
    private float mMaxAlpha;
    private float mMinAlpha;
    private float mMaxYSpeed;
    private float mMinYSpeed;
    private float mXSpeedOffset;
    private float mXSpeed;
    private float mYAccelerate;
    private float mMaxSize;
    private float mMinSize;
    private ResourceManager mResourceManager;
    private int mTextureResourceId;
    private boolean mSnowInitialize = false;
    /**
     * How many flakes the first onEmit call creates in one go; after that, emission follows
     * mNumParticleSecond instead.
     */
    private float mInitParticleNumber = 0;
    private boolean mIsFront = false;
    /**
     * Fractional flakes carried from one onEmit call to the next, kept in [0, 1) after each call.
     */
    private float mRemainNum = 0;
    /**
     * Flakes per second after the initial fill; every branch of setLevel replaces this starting
     * 10.
     */
    private int mNumParticleSecond = 10;
    /**
     * Shifts the front layer's x spawn band; only the heavy/blizzard front setting changes it, to
     * -110.
     */
    private float mXOffset = 0.0f;

    private final GeneralParticleSystem mSystem;
    private final ModuleGroup mParentModule;

    public GroupSnow(EffectsInstance instance, ModuleGroup parentModuleGroup,
                     ResourceManager resourceManager, WeatherType type, int textureResourceId,
                     boolean isFront) {
        // The texture id is registered before the texture is fetched below, and destroy releases
        // the same id.
        resourceManager.addResource(textureResourceId);
        mResourceManager = resourceManager;
        mTextureResourceId = textureResourceId;

        mSystem = new GeneralParticleSystem<Batch2DParticle>();
        // The system calls back onEmit on this object whenever new flakes are needed, in interval
        // emit mode.
        mSystem.addOnEmitListner(this);
        mSystem.setEmitMode(GeneralParticleSystem.EmitMode.Interval);
        mParentModule = parentModuleGroup;
        mIsFront = isFront;

        // Must run before the first emission, because onEmit and emitParticle read every field it
        // sets; mSnowInitialize being false makes that first emission the full initial fill.
        setLevel(type, isFront);
        mSnowInitialize = false;
        instance.invalidate();

        mBatch2DModule = new Batch2DModule(instance);
        // The batch module is given the system's alive-particle list to draw.
        mBatch2DModule.setParticles(mSystem.getParticlesAlive());
        mBatch2DModule.setTexture(instance.getTexture(mTextureResourceId));
        mParentModule.addSubModule(mBatch2DModule);
    }

    @Override
    public void update() {
        // The first call only records the clock and advances nothing, so the first simulated step
        // is measured from here and not from zero.
        if (!mTimeInitialize) {
            mTimeInitialize = true;
            lastTime = System.currentTimeMillis();
        }else {
            BSLog.v(23,"GroupSnow::update");
            // Elapsed time is passed in milliseconds, the unit that the flake velocities,
            // acceleration and per-second rate are written against.
            mSystem.update(System.currentTimeMillis() - lastTime);
            lastTime = System.currentTimeMillis();
        }
    }

    @Override
    public void destroy() {
        // Undoes the constructor's two registrations, the texture id and the batch submodule.
        mResourceManager.removeResource(mTextureResourceId);
        mParentModule.removeSubModule(mBatch2DModule);
    }

    @Override
    public void onSizeChanged(int width, int height) {

    }

    /**
     * Light snow falls through its empty block into the moderate settings, and heavy snow falls
     * through into the blizzard settings, so each pair looks the same. The back moderate branch
     * leaves mXSpeed at its field default of 0, and only the heavy/blizzard front branch sets
     * mXOffset. Speeds are in units per millisecond: a back moderate flake at 0.0576 drops about
     * 58 units per second before acceleration.
     */
    private void setLevel(WeatherType weatherType, boolean isFront) {
        switch (weatherType) {
            case WEATHER_DAY_LIGHT_SNOW:
            case WEATHER_NIGHT_LIGHT_SNOW: {
            }
            case WEATHER_DAY_MODERATE_SNOW:
            case WEATHER_NIGHT_MODERATE_SNOW: {
                if (isFront) {
                    mNumParticleSecond = 2;
                    mInitParticleNumber = 20;
                    mXSpeed = 0.0f;
                    mMaxYSpeed = 0.1344f;
                    mMinYSpeed = 0.0576f;
                    mXSpeedOffset = 0.081f;
                    mYAccelerate = 0.00000576f;
                    mMaxSize = 27;
                    mMinSize = 18;
                    mMaxAlpha = 0.7f;
                    mMinAlpha = 0.3f;
                } else {
                    mNumParticleSecond = 14;
                    mInitParticleNumber = 140;
                    mMaxYSpeed = 0.072f;
                    mMinYSpeed = 0.0576f;
                    mXSpeedOffset = 0.081f;
                    mYAccelerate = 0.00000576f;
                    mMaxSize = 18;
                    mMinSize = 10;
                    mMaxAlpha = 0.25f;
                    mMinAlpha = 0.1f;
                }
                break;
            }
            case WEATHER_DAY_HEAVY_SNOW:
            case WEATHER_NIGHT_HEAVY_SNOW: {
            }
            case WEATHER_DAY_BLIZZARD:
            case WEATHER_NIGHT_BLIZZARD: {
                if (isFront) {
                    mNumParticleSecond = 16;
                    mInitParticleNumber = 64;
                    mXSpeed = 0.054f;
                    mMaxYSpeed = 0.4416f;
                    mMinYSpeed = 0.2112f;
                    mXSpeedOffset = 0.162f;
                    mYAccelerate = 0.000076800f;
                    mMaxSize = 28;
                    mMinSize = 20;
                    mMaxAlpha = 0.8f;
                    mMinAlpha = 0.2f;
                    mXOffset = -110.0f;
                } else {
                    mNumParticleSecond = 120;
                    mInitParticleNumber = 400;
                    mXSpeed = 0.054f;
                    mMaxYSpeed = 0.3840f;
                    mMinYSpeed = 0.1920f;
                    mXSpeedOffset = 0.162f;
                    mYAccelerate = 0.00005760f;
                    mMaxSize = 18;
                    mMinSize = 10;
                    mMaxAlpha = 0.3f;
                    mMinAlpha = 0.1f;
                }
                break;
            }
            // Any other weather type gets the moderate front values for either layer, except that
            // the maximum alpha is 0.6 rather than 0.7.
            default: {
                mNumParticleSecond = 2;
                mInitParticleNumber = 20;
                mXSpeed = 0.0f;
                mMaxYSpeed = 0.1344f;
                mMinYSpeed = 0.0576f;
                mXSpeedOffset = 0.081f;
                mYAccelerate = 0.00000576f;
                mMaxSize = 27;
                mMinSize = 18;
                mMaxAlpha = 0.6f;
                mMinAlpha = 0.3f;
            }
        }
    }

    @Override
    public ArrayList<Batch2DParticle> onEmit(float timePassed) {
        final ArrayList<Batch2DParticle> list = new ArrayList<Batch2DParticle>();
        if (mSnowInitialize) {
            // Accumulates fractional flakes: at 14 per second with 50 ms steps, each call adds
            // 0.7, so the first call emits none and the second emits one, carrying 0.4 forward.
            mRemainNum += (mNumParticleSecond) * timePassed / 1000.0f;
            int num = (int) mRemainNum;
            mRemainNum -= num;
            for (int i = 0; i < num; i++) {
                list.add(emitParticle());
            }
        } else {
            // The initial fill ignores timePassed and creates the whole starting population at
            // once; mSnowInitialize is still false during these calls, so emitParticle spreads
            // them over the full height.
            for (int i = 0; i < mInitParticleNumber; i++) {
                list.add(emitParticle());
            }
            mSnowInitialize = true;
        }
        return list;
    }

    public Batch2DParticle emitParticle() {
        // Reuses a particle the system has cached when there is one; the cast expects the cache to
        // hold only flakes made by this class.
        GroupSnowPropertyParticle particle = (GroupSnowPropertyParticle) mSystem.getCachedParticle();
        if (particle == null)
            particle = new GroupSnowPropertyParticle();

        float alpha = mMinAlpha + (mMaxAlpha - mMinAlpha) * mRandom.nextFloat();
        // setProperty also draws a fresh acceleration factor and sway phase, so a recycled flake
        // does not keep its old motion.
        particle.setProperty(mXSpeedOffset, mYAccelerate, mXSpeed, alpha);
        particle.mAlive = true;

        // Width and height come from one random draw, so flakes stay square.
        float width = mMinSize + (mMaxSize - mMinSize) * mRandom.nextFloat();
        particle.mWidth = width;
        particle.mHeight = width;

        float vy = mMinYSpeed + (mMaxYSpeed - mMinYSpeed) * mRandom.nextFloat();

        particle.mVx = mXSpeed;
        particle.mVy = vy;

        // Both draws fall in [0, 1); x is mapped to a spawn band below, while for new flakes y
        // keeps this tiny value so they start at the top edge.
        float x = mRandom.nextFloat();
        float y = mRandom.nextFloat();

        if (!mSnowInitialize) {
            // Initial fill spreads particles over the whole height
            if (mIsFront) {
                // Front flakes spawn in x 220..860 shifted by mXOffset, which is 110..750 for
                // heavy snow and blizzard; back flakes span -100..1180, wider than the 0..1080
                // fade area.
                x = 220 + x * (860 - 220) + mXOffset;
            } else {
                x = -100 + x * 1280;
            }
            // Initial flakes cover y 0..1212 at their full random alpha, so the screen starts out
            // already snowing.
            y = y * (1212);
            particle.mAlpha = alpha;
            particle.mX = x;
            particle.mY = y;
        } else {
            if (mIsFront) {
                x = 220 + x * (860 - 220) + mXOffset;
            } else {
                x = -100 + x * 1280;
            }
            // A flake starting near y 0 gets a top-band factor of about y/600, close to 0, so it
            // fades in as it falls; update recomputes alpha on each step anyway.
            particle.mAlpha = particle.AlphaFromPosition(x, y) * alpha;
            particle.mX = x;
            particle.mY = y;
        }

        return particle;
    }

    /**
     * A flake that sways around a base x speed, speeds up as it falls, and takes its alpha from
     * its own base alpha times a position fade.
     */
    public static class GroupSnowPropertyParticle extends Batch2DParticle {
        private static Random mParticleRandom = new Random();
        public float mVx = 0, mVy = 0;
        private float mXSpeedOffset;
        private float mYAccelerate;
        private float mXSpeed;
        private float mParticleAlpha;
        private float mStartAngle;
        /**
         * Milliseconds of updates this flake has received; drives the sway cosine.
         */
        private float mTimedPassed;

        public void setProperty(float xSpeedOffset, float yAccelerate, float xSpeed, float alpha) {
            mXSpeedOffset = xSpeedOffset;
            mYAccelerate = yAccelerate;
            mXSpeed = xSpeed;
            mParticleAlpha = alpha;
            // Each flake's acceleration is scaled by a random factor in [0.5, 1), so flakes in one
            // layer fall at spread-out rates.
            mYAccelerate *= (0.5f + 0.5f * mParticleRandom.nextFloat());
            // Phase as a fraction of a full sway cycle, so flakes do not sway in step.
            mStartAngle = mParticleRandom.nextFloat();
        }

        @Override
        public void update(float timePassed) {
            mTimedPassed += timePassed;
            // Horizontal sway with a 5 second period
            mVx = mXSpeed + (float) (mParticleRandom.nextFloat() * mXSpeedOffset *
                    Math.cos(2 * mTimedPassed * Math.PI / 1000 / 5 + 2 * Math.PI * mStartAngle));
            // The sway amplitude is drawn again on every step, so with mXSpeedOffset 0.081 the
            // sideways speed jitters within ±0.081 around mXSpeed.
            mVy += timePassed * mYAccelerate;

            mX += timePassed * mVx;
            mY += timePassed * mVy;

            mAlpha = mParticleAlpha * AlphaFromPosition(mX, mY);

            // Liveness is recomputed on every step, and the bounds reach past the 1080x1212 fade
            // area, so a flake below y 1212 stays alive but invisible until y 2020.
            mAlive = true;
            if (mX <= -100 || mX >= 1180 || mY <= -100 || mY >= 2020)
                mAlive = false;
        }

        @Override
        public void destroy() {

        }

        // Fades particles out between the inner rectangle and the edges of the outer one
        public float AlphaFromPosition(float x, float y) {
            // Each axis gives 1 inside the inner rectangle and falls linearly to 0 at the outer
            // edge; for example y 300 gives 1 - 300/600 = 0.5, y 1056 gives 156/312 = 0.5 and x
            // 980 gives 100/200 = 0.5, and the two axis factors are multiplied.
            Rect realRect = new Rect(0, 0, 1080, 1212);
            Rect desktopRect = new Rect(200, 600, 880, 900);

            float alphaA = 1.0f;
            if (y < realRect.top || y > realRect.bottom) {
                alphaA = 0.0f;
            } else if (y > realRect.top && y < desktopRect.top) {
                alphaA = 1.0f - ((float) (desktopRect.top - y)) / (desktopRect.top - realRect.top);
            } else if (y > desktopRect.bottom && y < realRect.bottom) {
                alphaA = ((float) (realRect.bottom - y)) / (realRect.bottom - desktopRect.bottom);
            } else {
                alphaA = 1.0f;
            }

            float alphaB = 1.0f;
            if (x < realRect.left || x > realRect.right) {
                alphaB = 0.0f;
            } else if (x > realRect.left && x < desktopRect.left) {
                alphaB = 1.0f - ((float) (desktopRect.left - x)) / (desktopRect.left - realRect.left);
            } else if (x > desktopRect.right && x < realRect.right) {
                alphaB = ((float) (realRect.right - x)) / (realRect.right - desktopRect.right);
            } else {
                alphaB = 1.0f;
            }

            return alphaA * alphaB;
        }
    }

}
