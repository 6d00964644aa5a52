/*
 * Chains vector-valued properties so that one time step flows outward from a root. onTime pushes a
 * property's current value to its parent listener and then to any extra listeners. Each receiving
 * property folds that value into its own before pushing on in turn. Velocity and position
 * properties integrate the incoming vector over the step, and life properties decide whether the
 * owning particle is still alive.
 */
package com.ralnevel.sdk.materials.algorithm;

import java.util.ArrayList;

public abstract class Property implements ResultListener {
    // 监听自己的结果改变，通常是发给父property
    private ResultListener mUniqueListener = null;
    // 排除父property，其他监听者
    private ArrayList<ResultListener> mResultListeners = null;
    /**
     * Length of mValue. Incoming vectors must be no longer than this, since subclasses index
     * mValue by the incoming length.
     */
    protected final int mDimension;
    protected float[] mValue;

    public Property(int dimension) {
        mDimension = dimension;
        mValue = new float[dimension];
    }

    public void setResultListener(ResultListener listener) {
        mUniqueListener = listener;
    }

    public void addResultListner(ResultListener listener) {
        if (mResultListeners == null) {
            mResultListeners = new ArrayList<ResultListener>();
        }
        mResultListeners.add(listener);
    }

    /**
     * Keeps the given array itself, so later writes by either side are shared.
     */
    public void setValue(float[] value) {
        this.mValue = value;
    }

    public float[] getValue() {
        return mValue;
    }

    @Override
    public void onResult(float[] value, float time) {
        causeChange(mValue, time);
    }

    @Override
    public void onTime(float time) {
        causeChange(mValue, time);
    }

    /**
     * The parent listener is notified before the others.
     */
    private void causeChange(float[] value, float time) {
        if (mUniqueListener != null) {
            mUniqueListener.onResult(value, time);
        }
        if (mResultListeners != null) {
            for (ResultListener listener : mResultListeners) {
                listener.onResult(value, time);
            }
        }
    }

    public static class Force extends Property {

        public Force(int dimention) {
            super(dimention);
        }

        @Override
        public void onResult(float[] value, float time) {
        }
    }

    public static class AccelerationFromForce extends Property {

        public AccelerationFromForce(int dimention) {
            super(dimention);
        }

        @Override
        public void onResult(float[] value, float time) {
        }

    }

    public static class VelocityFromAcceleration extends Property {

        public VelocityFromAcceleration(int dimention) {
            super(dimention);
        }

        @Override
        public void onResult(float[] value, float time) {
            for (int i = 0; i < value.length; i++) {
                // Euler step: velocity [0, 0] with acceleration [0, 2] and time 16 becomes [0,
                // 32], which is then forwarded to the parent.
                mValue[i] += value[i] * time;
            }
            super.onResult(value, time);
        }

    }

    public static class PositionFromVelocity extends Property {

        public PositionFromVelocity(int dimention) {
            super(dimention);
        }

        @Override
        public void onResult(float[] value, float time) {
            for (int i = 0; i < value.length; i++) {
                // Same integration as velocity: position [0, 0] with velocity [0, 32] over 16
                // becomes [0, 512].
                mValue[i] += value[i] * time;
            }
            super.onResult(value, time);
        }
    }

    public static class LifeWithPosition extends LifeProperty {

        private final float[] mLowerBounds;

        private final float[] mHigherBounds;

        private boolean mIsAlive;

        //TODO lowerBound > higherBounds 的边界处理
        public LifeWithPosition(int dimention, float[] lowerBounds, float[] higherBounds) {
            super(dimention);
            // Bounds are copied, so later changes to the caller's arrays have no effect. Both need
            // at least as many entries as incoming vectors.
            mLowerBounds = lowerBounds.clone();
            mHigherBounds = higherBounds.clone();
            mIsAlive = true;
        }

        @Override
        public void onResult(float[] value, float time) {
            for (int i = 0; i < value.length; i++) {
                if (value[i] < mLowerBounds[i] || value[i] > mHigherBounds[i]) {
                    // Once cleared, the flag is never set back, so leaving the box once ends the
                    // life.
                    mIsAlive = false;
                }
            }
            super.onResult(value, time);
        }

        @Override
        public boolean isAlive() {
            return mIsAlive;
        }

    }

    public static class LifeWithTime extends LifeProperty {
        private float mLifeTime; // Ms
        private float mTimePassed; // Ms

        public LifeWithTime(int dimension, float lifeTime) {
            super(dimension);
            this.mLifeTime = lifeTime;
            this.mTimePassed = 0;
        }

        @Override
        public void onTime(float time) {
            mTimePassed += time;
        }

        @Override
        public boolean isAlive() {
            // With a 1000 ms life and 16 ms steps it stays alive for 62 steps (992 ms) and dies on
            // the 63rd (1008 ms).
            return mTimePassed < mLifeTime;
        }
    }

    public abstract static class LifeProperty extends Property {

        public LifeProperty(int dimention) {
            super(dimention);
        }

        public abstract boolean isAlive();
    }
}
