/*
 * Animates sand blown upward and to the left. Each particle starts below the bottom edge, at an x
 * anywhere up to twice the width. Each frame, x and y are decreased, so particles rise and move
 * left, and they are removed once they pass the top or left edge. The horizontal speed is
 * recomputed each frame from a cosine of the particle's life time, which makes the drift waver.
 * setLevel ignores its argument, so every level uses the same values.
 */
package cn.dradaria.Particle;

import cn.dradaria.WeatherAnimation.Weather.Weather;
import cn.dradaria.weather.R;

public class ParticleSystemSandStorm extends ParticleSystem
{
    private float mXSpeed = 0;
    private float mXSpeedOffset = 0;
    private float mYSpeed = 0;
    private float mYSpeedOffset = 0;
    private float mXAccelerate = 0;
    private float mYAccelerate = 0;

    private final static int NUM_MAX = 650;

    public ParticleSystemSandStorm(Weather weather,
            int width, int height, float widthScale, float heightScale)
    {
        super(weather, width, height, widthScale, heightScale);

        TEXTURE_SIZE = ParticleUtil.TEXTURE_SIZE_SAND_STORM;
        TEXTURE_COORDINATION = ParticleUtil.TEXTURE_COORDINATION_SAND_STORM;

        setLevel(0);

        setBitmapId(R.drawable.particle_sand_storm);
    }

    @Override
    public void create()
    {
        super.create();

        float a = mYAccelerate / 2;
        float b = mYSpeed;
        float c = mHeight;

        float tMax = (-b + (float)Math.sqrt(b*b + 4*a*c)) / (2*a);

        // The prefill count reuses the fall-time formula from the vertical speed and acceleration;
        // these particles start at random positions on screen.
        int num = (int)(mDPS * tMax);
        for (int i = 0; i < num; ++i)
        {
            Particle particle = createParticle();
            // Random start times in [0, 1000) put the wobble in the horizontal speed out of phase
            // between particles.
            particle.mLifeTime = mRandom.nextInt(1000);
            mParticleList.add(particle);
        }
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

        float s = mYSpeed*time + 0.5f*mYAccelerate*time*time;
        for (int i = 0; i < num; ++i)
        {
            Particle particle = createParticle();
            // New particles start below the bottom edge, staggered by up to one frame's travel s,
            // and then move upward into view.
            particle.mY = mHeight + mRandom.nextFloat() * s;
            particle.mLifeTime = mRandom.nextInt(1000);
            mParticleList.add(particle);
        }

        // update
        num = mParticleList.size();
        for (int i = 0; i < num; ++i)
        {
            Particle particle = mParticleList.get(i);

            // This replaces the mVx set in createParticle on the first frame. The cosine term lies
            // in [−1, 1], so at scale 1 the speed stays within 800 ± 200.
            particle.mVx = mXSpeed + (float)(mRandom.nextFloat() * mXSpeedOffset * Math.cos(0.6*particle.mLifeTime*Math.PI));
            particle.mVy += particle.mAy * time;
            // Subtracting moves the particle left; mAx only adds to the displacement and is never
            // added to mVx.
            particle.mX -= particle.mVx * time + 0.5f*particle.mAx*time*time;
            particle.mY -= particle.mVy * time + 0.5f*particle.mAy*time*time;

            particle.mLifeTime += time;
        }

        // remove
        num = mParticleList.size() - 1;
        for (int i = num; i >= 0; --i)
        {
            Particle particle = mParticleList.get(i);
            // Only the top and left edges are checked, because particles start past the right and
            // bottom edges.
            if (particle.mY < 0
                    || particle.mX < 0)
            {
                mParticleList.remove(i);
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
        Particle particle = new Particle();

        int index = mRandom.nextInt(mNumTexCoorId);
        particle.mTexCoorId = index;

        // An x in [0, 2·width) lets some particles start off the right edge and drift in.
        particle.mX = mRandom.nextInt(mWidth*2);
        particle.mY = mRandom.nextInt(mHeight);

        particle.mVx = ParticleUtil.getRandomOffsetValue(mXSpeed, mXSpeedOffset);
        particle.mVy = ParticleUtil.getRandomOffsetValue(mYSpeed, mYSpeedOffset);

        particle.mAx = mRandom.nextFloat() * mXAccelerate;
        particle.mAy = mRandom.nextFloat() * mYAccelerate;

        particle.mWidth = TEXTURE_COORDINATION[index][2] - TEXTURE_COORDINATION[index][0];
        particle.mHeight = TEXTURE_COORDINATION[index][3] - TEXTURE_COORDINATION[index][1];

        particle.mWidth *= mHeightScale;
        particle.mHeight *= mHeightScale;

        return particle;
    }


    /**
     * 设置粒子系统级别
     * @param level 粒子系统级别
     */
    @Override
    public void setLevel(int level)
    {
        super.setLevel(level);

        // The argument only reaches the base class; the rate and speeds are the same for every
        // level.
        setDotPerSecond(600);

        mXSpeed = 800*mWidthScale;
        mYSpeed = 700*mHeightScale;
        mXSpeedOffset = 200*mWidthScale;
        mYSpeedOffset = 200*mHeightScale;
        mXAccelerate = 300*mWidthScale;
        mYAccelerate = 400*mHeightScale;
    }
}
