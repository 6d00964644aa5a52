/*
 * Animates sunshine glints that move outward from the origin along a ray. A ValueAnimator swings
 * the ray angle every 4 s between two angle bands and stores it in the shared mAngle, so all live
 * particles sit on the current ray. As each particle travels, its texture index rises from a
 * random minimum to a random maximum until mChangeNode[1], then falls toward 0 until
 * mChangeNode[2], where it is removed. Its size grows only until mChangeNode[0]. create must run
 * before any particle is made, because it builds mChangeNode and starts the animator; destroy
 * cancels the animator.
 */
package cn.dradaria.Particle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.Log;

import cn.dradaria.WeatherAnimation.Weather.Weather;
import cn.dradaria.weather.R;

public class ParticleSystemShine extends ParticleSystem
{
    private static final String TAG = "ParticleSystemShine";
    private ValueAnimator mScanAnimator;
    private ScanAnimationListener mAnimationListener;
    private ScanAnimationUpdateListener mAnimationUpdateListener;

    private float mAngle;

    private float mSpeed;
    private float mSpeedPercent;
    private float mSizeMin;
    private float mSizeMid;
    private float mSizeMax;
    private float mSizePercent;

    private float[] mChangeNode;

    /**
     * There are two angle bands in degrees; each sweep runs from one band to the other.
     */
    private final float[][] mScanAngle = {{ 53f, 54.5f }, { 55.5f, 57f }};

    private final static int NUM_MAX = 30;

    private class ParticleShine extends Particle
    {
        /**
         * Distance travelled from the origin along the ray.
         */
        public float mLength;
        public float mSpeed;
        public float mSize;
        public float mSizeEnd;
        public float mScaleRatio; // 每秒变化量
        public float mAlphaRatio1; // 每秒变化量
        public float mAlphaRatio2;
        /**
         * This float holds the texture index so that small per-frame steps build up before
         * mTexCoorId is truncated from it.
         */
        public float mTexCoorIdEx;
        public int mTexCoorIdMin;
        public int mTexCoorIdMax;
    }

    private class ScanAnimationListener extends AnimatorListenerAdapter
    {
        @Override
        public void onAnimationStart(Animator animation)
        {
            ValueAnimator animationEx = (ValueAnimator)animation;
            // The first sweep runs from a random angle in the lower band to a random angle in the
            // upper band.
            float value1 = mScanAngle[0][0] + mRandom.nextFloat()*(mScanAngle[0][1]-mScanAngle[0][0]);
            float value2 = mScanAngle[1][0] + mRandom.nextFloat()*(mScanAngle[1][1]-mScanAngle[1][0]);
            animationEx.setFloatValues(value1, value2);
        }

        @Override
        public void onAnimationRepeat(Animator animation)
        {
            ValueAnimator animationEx = (ValueAnimator)animation;
            // Each repeat starts from the current angle and heads to a random angle in the other
            // band, so the ray keeps swinging back and forth.
            float value1 = (float)animationEx.getAnimatedValue();
            float value2 = 0;
            if (value1 >= mScanAngle[0][0] && value1 <= mScanAngle[0][1])
            {
                value2 = mScanAngle[1][0] + mRandom.nextFloat()*(mScanAngle[1][1]-mScanAngle[1][0]);
            }
            else
            {
                value2 = mScanAngle[0][0] + mRandom.nextFloat()*(mScanAngle[0][1]-mScanAngle[0][0]);
            }
            animationEx.setFloatValues(value1, value2);
            Log.i(TAG, "onAnimationRepeat value1 = " + value1 + "; value2 = " + value2);
        }
    }

    private class ScanAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener
    {
        @Override
        public void onAnimationUpdate(ValueAnimator animation)
        {
            float value = (float) animation.getAnimatedValue();
            // The angle is stored in radians for the Math.cos and Math.sin calls in
            // onProcessFrame.
            mAngle = (float)Math.toRadians(value);
        }
    }

    public ParticleSystemShine(Weather weather,
            int width, int height, float widthScale, float heightScale)
    {
        super(weather, width, height, widthScale, heightScale);

        TEXTURE_SIZE = ParticleUtil.TEXTURE_SIZE_SHINE;
        TEXTURE_COORDINATION = ParticleUtil.TEXTURE_COORDINATION_SHINE;

        // The texture tables are assigned first because setLevel reads TEXTURE_SIZE[1].
        setLevel(0);

        setBitmapId(R.drawable.particle_shine);
    }

    /**
     * 创建粒子系统
     */
    @Override
    public void create()
    {
        super.create();

        // The nodes are distances along the ray: size growth stops at 0.75·width, the index peaks
        // at 1.1·width, and the particle is removed at 1.4·width. createParticle reads them, so
        // they are set before any spawn.
        mChangeNode = new float[3];
        mChangeNode[0] = mWidth*0.75f;
        mChangeNode[1] = mWidth*1.1f;
        mChangeNode[2] = mWidth*1.4f;

        mScanAnimator = new ValueAnimator();
        mAnimationListener = new ScanAnimationListener();
        mScanAnimator.addListener(mAnimationListener);
        mAnimationUpdateListener = new ScanAnimationUpdateListener();
        mScanAnimator.addUpdateListener(mAnimationUpdateListener);

        mScanAnimator.setDuration(4000);
        // onAnimationStart replaces these placeholder values with the real angles.
        mScanAnimator.setFloatValues(0, 1); // Animator初始化时需要至少2个参数
        mScanAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mScanAnimator.start();


        // time is how long a base-speed glint takes to reach the removal distance. For width 1080
        // at scale 1, that is 1512/15 = 100.8 s; at 0.06 per second it gives 6.048, so 6 glints
        // are spawned and 0.048 is kept in mRemain.
        float time = mChangeNode[2]/mSpeed;
        float timeEx = 0;
        mRemain += mDPS * time;
        int num = (int) mRemain;
        mRemain -= num;
        for (int i = 0; i < num; ++i)
        {
            ParticleShine particle = (ParticleShine) createParticle();
            // timeEx steps evenly through 0, 16.8, 33.6 and so on in that example, which spreads
            // the prefilled glints along the ray at different sizes.
            particle.mLength = particle.mSpeed * timeEx;
            particle.mSize += particle.mScaleRatio * timeEx;
            timeEx += time/num;

            if (particle.mSize > particle.mSizeEnd)
            {
                particle.mSize = particle.mSizeEnd;
            }

            particle.mWidth = particle.mSize;
            particle.mHeight = particle.mSize;

            mParticleList.add(particle);
        }
    }

    /**
     * 销毁粒子系统
     */
    @Override
    public void destroy()
    {
        super.destroy();
        // Cancelling stops the animator from updating mAngle after the system is destroyed.
        mScanAnimator.cancel();
    }

    /**
     * 粒子系统帧处理
     */
    @Override
    public void onProcessFrame(float time)
    {
        mRemain += mDPS * time;
        int num = (int) mRemain;
        mRemain -= num;

        for (int i = 0; i < num; ++i)
        {
            ParticleShine particle = (ParticleShine) createParticle();
            mParticleList.add(particle);
        }

        // update
        num = mParticleList.size() - 1;
        // The loop walks backwards because particles are removed inside it.
        for (int i = num; i >= 0; --i)
        {
            ParticleShine particle = (ParticleShine) mParticleList.get(i);

            particle.mLength += particle.mSpeed * time;

            if (particle.mLength > mChangeNode[2])
            {
                mParticleList.remove(i);
            }
            else
            {
                // Polar to screen position, using the angle shared by all particles.
                particle.mX = particle.mLength * (float)Math.cos(mAngle);
                particle.mY = particle.mLength * (float)Math.sin(mAngle);

                // Before node 1 the index rises by mAlphaRatio1 and is capped at the maximum.
                // After it, mAlphaRatio2, which is negative, lowers the index toward 0, and it is
                // clamped at 0.
                if (particle.mLength < mChangeNode[1])
                {
                    particle.mTexCoorIdEx += particle.mAlphaRatio1 * time;
                    particle.mTexCoorId = (int) particle.mTexCoorIdEx;
                    if (particle.mTexCoorId > particle.mTexCoorIdMax)
                    {
                        particle.mTexCoorId = particle.mTexCoorIdMax;
                    }
                }
                else
                {
                    particle.mTexCoorIdEx += particle.mAlphaRatio2 * time;
                    particle.mTexCoorId = (int) particle.mTexCoorIdEx;
                    if (particle.mTexCoorId < 0)
                    {
                        particle.mTexCoorId = 0;
                    }
                }

                // Past node 0 the size is no longer updated, so width and height keep their last
                // values.
                if (particle.mLength < mChangeNode[0])
                {
                    particle.mSize += particle.mScaleRatio * time;
                    if (particle.mSize > particle.mSizeEnd)
                    {
                        particle.mSize = particle.mSizeEnd;
                    }

                    particle.mWidth = particle.mSize;
                    particle.mHeight = particle.mSize;
                }
            }
        }
    }

    @Override
    public int getParticleMax()
    {
        return NUM_MAX;
    }

    /**
     * 初始化粒子
     */
    @Override
    protected Particle createParticle()
    {
        ParticleShine particle = new ParticleShine();

        int iStart = 0;
        int iEnd = 8;
        // The minimum is drawn from 0 to 8 inclusive and the maximum from 8 to the last index, so
        // the maximum is never below the minimum.
        int index = mRandom.nextInt(iEnd-iStart+1) + iStart;
        particle.mTexCoorIdMin = index; // 闪烁范围：最小值~最大值

        iStart = 8;
        iEnd = mNumTexCoorId-1;
        index = mRandom.nextInt(iEnd-iStart+1) + iStart;
        particle.mTexCoorIdMax = index; // 闪烁范围：最小值~最大值

        particle.mTexCoorId = particle.mTexCoorIdMin;
        particle.mTexCoorIdEx = particle.mTexCoorId;

        particle.mX = 0;
        particle.mY = 0;

        particle.mSpeed = ParticleUtil.getRandomPercentValue(mSpeed, mSpeedPercent);
        // Each rate spreads a full change over the travel time for its segment. For example, with
        // min 2, max 12, speed 15 and node 1 at 1188, time is 79.2 s and mAlphaRatio1 ≈ 10/79.2 ≈
        // 0.126 per second.
        float time = mChangeNode[1]/particle.mSpeed;
        particle.mAlphaRatio1 = (particle.mTexCoorIdMax-particle.mTexCoorIdMin)/time;
        time = (mChangeNode[2] - mChangeNode[1])/particle.mSpeed;
        particle.mAlphaRatio2 = (0-particle.mTexCoorIdMax)/time;

        particle.mSize = ParticleUtil.getRandomPercentValue(mSizeMin, mSizePercent);
        particle.mSizeEnd = ParticleUtil.getRandomValue(mSizeMid, mSizeMax);
        time = mChangeNode[0]/particle.mSpeed;
        // The scale rate brings the size from its random start to mSizeEnd exactly when the glint
        // reaches node 0.
        particle.mScaleRatio = (particle.mSizeEnd-particle.mSize)/time;

        return particle;
    }

    @Override
    public void setLevel(int lvl)
    {
        super.setLevel(lvl);

        // At 0.06 per second, about one glint spawns every 16.7 s.
        setDotPerSecond(0.06f);

        mSpeed = 15*mHeightScale;
        mSpeedPercent = 0.2f;
        // Size limits are taken from TEXTURE_SIZE[1]: the start size is around 0.4 times it, and
        // the end size falls between 0.5 and 3 times it.
        mSizeMin = TEXTURE_SIZE[1]*0.4f;
        mSizeMid = TEXTURE_SIZE[1]/2f;
        mSizeMax = TEXTURE_SIZE[1]*3;
        mSizePercent = 0.7f;
    }
}
