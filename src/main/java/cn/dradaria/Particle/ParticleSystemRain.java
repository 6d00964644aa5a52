/*
 * Animates falling rain streaks. setLevel picks a spawn rate, sideways drift, fall speed and
 * downward acceleration for levels 0 to 7. create fills the screen with as many drops as would
 * spawn during one full fall down the height. Each frame, onProcessFrame spawns drops just above
 * the top edge, moves every drop under constant acceleration, and drops the ones that leave the
 * screen. mRemain carries fractional spawn counts from frame to frame.
 */
package cn.dradaria.Particle;

import cn.dradaria.WeatherAnimation.Weather.Weather;
import cn.dradaria.weather.R;

public class ParticleSystemRain extends ParticleSystem
{
    private float mXSpeed = 0;
    private float mXSpeedOffset = 0;
    private float mYSpeed = 0;
    private float mYSpeedOffset = 0;
    private float mYAccelerate = 0;

    private final static int NUM_MAX = 520;

    public ParticleSystemRain(Weather weather,
            int width, int height, float widthScale, float heightScale)
    {
        super(weather, width, height, widthScale, heightScale);

        TEXTURE_SIZE = ParticleUtil.TEXTURE_SIZE_RAIN;
        TEXTURE_COORDINATION = ParticleUtil.TEXTURE_COORDINATION_RAIN;

        // Level 0 gives non-zero speeds and acceleration before create runs; create divides by
        // mYAccelerate when it computes tMax.
        setLevel(0);

        setBitmapId(R.drawable.particle_rain);
    }

    /**
     * 创建粒子系统
     */
    @Override
    public void create()
    {
        super.create();

        float a = mYAccelerate / 2;
        float b = mYSpeed;
        float c = mHeight;

        // This is the positive root of a·t² + b·t = c: the time a drop with base speed needs to
        // fall the full height. For example, level 0 at scale 1 with height 1000 gives a=300,
        // b=600 and √1,560,000 ≈ 1249, so tMax ≈ (−600+1249)/600 ≈ 1.08 s.
        float tMax = (-b + (float)Math.sqrt(b*b + 4*a*c)) / (2*a);

        // Spawning one fall-time's worth of drops at random heights makes the first frame look
        // like steady rain; with the numbers above, 15 × 1.08 gives 16 drops.
        int num = (int)(mDPS * tMax);
        for (int i = 0; i < num; ++i)
        {
            Particle particle = createParticle();

            mParticleList.add(particle);
        }
    }

    /**
     * 粒子系统帧处理
     */
    @Override
    public void onProcessFrame(float time)
    {
        // The fractional part is kept across frames, so low rates still spawn; at 15 per second
        // and 0.016 s frames, one drop appears about every four to five frames.
        mRemain += mDPS * time;

        int num = (int) mRemain;
        mRemain -= num;

        // s is how far a base-speed drop falls this frame; new drops start at a random offset in
        // [−s, 0] above the top, so drops spawned together are staggered.
        float s = mYSpeed*time + 0.5f*mYAccelerate*time*time;
        for (int i = 0; i < num; ++i)
        {
            Particle particle = createParticle();
            particle.mY = -mRandom.nextFloat() * s;
            mParticleList.add(particle);
        }

        // update
        num = mParticleList.size();
        for (int i = 0; i < num; ++i)
        {
            Particle particle = mParticleList.get(i);

            // The random drift is added to the displacement each frame but is never stored in mVx,
            // so it jitters without building up.
            particle.mX += (particle.mVx + mRandom.nextFloat()* mXSpeedOffset) * time;
            particle.mVy += particle.mAy * time;
            particle.mY += particle.mVy * time + 0.5f*particle.mAy*time*time;
        }

        // remove
        num = mParticleList.size() - 1;
        // The loop walks backwards so that removing by index does not skip the element that shifts
        // into place.
        for (int i = num; i >= 0; --i)
        {
            Particle particle = mParticleList.get(i);
            // Only the bottom and side edges are checked; new drops start at negative y and must
            // survive until they fall into view.
            if (particle.mY > mHeight
                    || particle.mX < 0
                    || particle.mX > mWidth)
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
        int iStart = 0;
        int iEnd = 5;
        // Each pair of levels shares a block of six texture entries; unknown levels fall back to
        // the first block.
        switch (mLevel)
        {
            case 0:
            case 1:
                iStart = 0;
                iEnd = 5;
                break;
            case 2:
            case 3:
                iStart = 6;
                iEnd = 11;
                break;
            case 4:
            case 5:
                iStart = 12;
                iEnd = 17;
                break;
            case 6:
            case 7:
                iStart = 18;
                iEnd = 23;
                break;
            default:
                iStart = 0;
                iEnd = 5;
                break;
        }

        Particle particle = new Particle();

        particle.mVx = mXSpeed;
        particle.mVy = ParticleUtil.getRandomOffsetValue(mYSpeed, mYSpeedOffset);
        particle.mAy = mYAccelerate;

        particle.mX = mRandom.nextInt(mWidth);
        particle.mY = mRandom.nextInt(mHeight);

        // nextInt(iEnd−iStart+1) makes the range inclusive; for level 3 this is nextInt(6)+6,
        // giving 6 to 11.
        int index = mRandom.nextInt(iEnd-iStart+1) + iStart;
        particle.mTexCoorId = index;
        // Each coordinate row is read as left, top, right, bottom, so width is [2]−[0] and height
        // is [3]−[1].
        particle.mWidth = TEXTURE_COORDINATION[index][2] - TEXTURE_COORDINATION[index][0];
        particle.mHeight = TEXTURE_COORDINATION[index][3] - TEXTURE_COORDINATION[index][1];

        // Both sides are multiplied by the height scale, so the texture keeps its aspect ratio.
        particle.mWidth *= mHeightScale;
        particle.mHeight *= mHeightScale;

        return particle;
    }

    @Override
    public void setLevel(int level)
    {
        super.setLevel(level);

        // Vertical values are scaled by mHeightScale and horizontal ones by mWidthScale; only
        // levels 2 and 3 add sideways drift, and the default repeats level 0.
        switch (level)
        {
            case 0:
                setDotPerSecond(15);

                mXSpeed = 0;
                mXSpeedOffset = 0;
                mYSpeed = 600*mHeightScale;
                mYSpeedOffset = 100*mHeightScale;
                mYAccelerate = 600*mHeightScale;
                break;
            case 1:
                setDotPerSecond(30);

                mXSpeed = 0;
                mXSpeedOffset = 0;
                mYSpeed = 700*mHeightScale;
                mYSpeedOffset = 200*mHeightScale;
                mYAccelerate = 800*mHeightScale;
                break;
            case 2:
                setDotPerSecond(40);

                mXSpeed = 20*mWidthScale;
                mXSpeedOffset = 40*mWidthScale;
                mYSpeed = 1100*mHeightScale;
                mYSpeedOffset = 100*mHeightScale;
                mYAccelerate = 1000*mHeightScale;
                break;
            case 3:
                setDotPerSecond(62);

                mXSpeed = 20*mWidthScale;
                mXSpeedOffset = 40*mWidthScale;
                mYSpeed = 1400*mHeightScale;
                mYSpeedOffset = 200*mHeightScale;
                mYAccelerate = 1200*mHeightScale;
                break;
            case 4:
                setDotPerSecond(120);

                mXSpeed = 0;
                mXSpeedOffset = 0;
                mYSpeed = 400*mHeightScale;
                mYSpeedOffset = 150*mHeightScale;
                mYAccelerate = 150*mHeightScale;
                break;
            case 5:
                setDotPerSecond(160);

                mXSpeed = 0;
                mXSpeedOffset = 0;
                mYSpeed = 450*mHeightScale;
                mYSpeedOffset = 150*mHeightScale;
                mYAccelerate = 150*mHeightScale;
                break;
            case 6:
                setDotPerSecond(100);

                mXSpeed = 0;
                mXSpeedOffset = 0;
                mYSpeed = 500*mHeightScale;
                mYSpeedOffset = 20*mHeightScale;
                mYAccelerate = 500*mHeightScale;
                break;
            case 7:
                setDotPerSecond(120);

                mXSpeed = 0;
                mXSpeedOffset = 0;
                mYSpeed = 500*mHeightScale;
                mYSpeedOffset = 80*mHeightScale;
                mYAccelerate = 500*mHeightScale;
                break;
            default:
                setDotPerSecond(15);

                mXSpeed = 0;
                mXSpeedOffset = 0;
                mYSpeed = 600*mHeightScale;
                mYSpeedOffset = 100*mHeightScale;
                mYAccelerate = 600*mHeightScale;
                break;
        }

    }
}
