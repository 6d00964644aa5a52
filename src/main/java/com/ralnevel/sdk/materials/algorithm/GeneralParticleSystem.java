/*
 * Keeps a list of live particles and advances it once per update call. First the registered
 * listeners emit new particles according to the emit mode, then every live particle is updated and
 * those no longer alive are moved out. Dead particles go to a cache list that is emptied at the
 * end of each update unless caching was enabled in the constructor; with caching on,
 * getCachedParticle hands them back oldest first for reuse. Timing is driven entirely by the
 * milliseconds the caller passes to update.
 */
package com.ralnevel.sdk.materials.algorithm;

import com.ralnevel.sdk.util.BSLog;

import java.util.ArrayList;

public class GeneralParticleSystem<T extends IParticle> {
    public enum EmitMode {
        EveryFrame, Interval, Times,
    }

    public interface onEmitListner<T extends IParticle> {
        ArrayList<T> onEmit(float timePassed);
    }

    private EmitMode mEmitMode = EmitMode.EveryFrame;

    private float mTimeSaved = 0;
    /**
     * The default of 16 ms matches the minimum accepted by setEmitInterval.
     */
    private float mTimeInterval = 16;
    /**
     * Stays 0 until setEmitTimes is called, so Times mode emits nothing by default.
     */
    private int mEmitTimes = 0;
    private int mEmitedTimes = 0;

    private ArrayList<onEmitListner> mListners = new ArrayList<onEmitListner>();
    private ArrayList<T> mParticles = new ArrayList<T>();
    private ArrayList<T> mCachedParticles = new ArrayList<T>();
    // 为true时保留死亡的粒子，供getCachedParticle()循环使用
    private final boolean mCacheParticle;

    public GeneralParticleSystem() {
        this(false);
    }

    public GeneralParticleSystem(boolean cacheParticle) {
        mCacheParticle = cacheParticle;
    }

    /**
     * 设置发射模式
     *
     * @param mode 可选EmitMode.EveryFrame, EmitMode.Interval, EmitMode.Times
     */
    public void setEmitMode(EmitMode mode) {
        mEmitMode = mode;
    }

    /**
     * 设置发射间隔，该方法仅针对发射模式EmitMode.Interval有效
     * <p>
     * 如果设置时间间隔大于每帧时间t，调用GeneralParticleSystem.update(float timePassed)方法时间隔周期是 roundUp(mTimeInterval/timePassed)，也就是（mTimeInterval/timePassed）向上取整
     * <p>
     * 如果设置时间间隔小于16ms，throw new RuntimeException("Time interval can not be less than 16ms")
     *
     * @param timeInterval 发射间隔，单位ms
     */
    public void setEmitInterval(float timeInterval) {
        if (timeInterval < 16) {
            throw new RuntimeException("Time interval can not be less than 16ms");
        }
        mTimeInterval = timeInterval;
    }

    /**
     * 设置发射次数，该方法仅针对发射模式EmitMode.Times有效
     *
     * @param times 发射次数
     */
    public void setEmitTimes(int times) {
        mEmitTimes = times;
    }

    /**
     * 增加一个发射器
     *
     * @param listner 发射器
     */
    public void addOnEmitListner(onEmitListner listner) {
        mListners.add(listner);
    }

    private void emit(float timePassed) {
        for (onEmitListner listner : mListners) {
            // Each listener's returned list must be non-null. Its particles are appended in
            // listener order.
            ArrayList<T> particleToAdd = listner.onEmit(timePassed);
            for (T particle : particleToAdd) {
                mParticles.add(particle);
            }
        }
    }

    public void addParticle(T particle) {
        mParticles.add(particle);
    }

    /**
     * 返回下一个无用的particle以便循环使用
     *
     * @return null，如果当前缓存的粒子为空的话，否则返回相应的粒子
     */
    public T getCachedParticle() {
        T particle = null;
        if (mCachedParticles.size() > 0) {
            particle = mCachedParticles.get(0);
            // Removes from the front, so reuse is first-in first-out.
            mCachedParticles.remove(0);
        }
        return particle;
    }

    /**
     * 更新粒子状态
     *
     * @param timePassed 经历时间，单位ms
     */
    public void update(float timePassed) {
        BSLog.v(30, "GeneralParticleSystem::update timePassed = "
                + timePassed + " particles = " + mParticles.size());

        if (mEmitMode == EmitMode.EveryFrame) {
            emit(timePassed);
        } else if (mEmitMode == EmitMode.Interval) {
            mTimeSaved += timePassed;
            // Strict comparison and a single subtraction. With a 40 ms interval and 16 ms frames
            // the sum reaches 48 on the third call, emits with 40 and keeps 8. The next emit again
            // comes on the third call, at 56. At most one emit happens per call.
            if (mTimeSaved > mTimeInterval) {
                mTimeSaved -= mTimeInterval;
                emit(mTimeInterval);
            }
        } else if (mEmitMode == EmitMode.Times) {
            // Emits only on the first mEmitTimes calls of update; the counter is never reset.
            if (mEmitedTimes < mEmitTimes) {
                emit(timePassed);
                mEmitedTimes++;
            }
        }

        // Dead particles go straight into the cache list.
        ArrayList<T> deadBuffer = mCachedParticles;
        for (T particle : mParticles) {
            particle.update(timePassed);
            if (!particle.isAlive()) {
                deadBuffer.add(particle);
                particle.destroy();
            }
        }
        // 当前模块提供无用粒子列表备用
        for (T particle : deadBuffer) {
            mParticles.remove(particle);
        }
        // Without caching the list is emptied here, so getCachedParticle returns null between
        // updates.
        if (!mCacheParticle) {
            deadBuffer.clear();
        }
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public ArrayList<T> getParticlesAlive() {
        return mParticles;
    }

    public int getParticleCount() {
        return mParticles.size();
    }
}
