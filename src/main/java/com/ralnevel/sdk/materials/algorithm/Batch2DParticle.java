/*
 * Base particle for Batch2DModule, which reads these public position, size and alpha fields
 * directly; destroy only clears the alive flag, and subclasses supply update.
 */
package com.ralnevel.sdk.materials.algorithm;

public abstract class Batch2DParticle implements IParticle {
    public float mX = 0;
    public float mY = 0;
    public float mWidth = 0;
    public float mHeight = 0;
    public float mAlpha = 0;

    public boolean mAlive = false;

    @Override
    public boolean isAlive() {
        return mAlive;
    }

    private float mTimePassed = 0;

    public abstract void update(float timePassed);

    @Override
    public void destroy() {
        mAlive = false;
    }
}
