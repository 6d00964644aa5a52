/*
 * Simulates falling snow whose level sets spawn rate, fall speed, gravity, sideways sway and the
 * range of flake textures. create fills the screen at once, and each onProcessFrame spawns flakes
 * just above the top edge, moves every flake with constant-acceleration kinematics plus a cosine
 * sway, and drops flakes that left the view. Each flake keeps its own vertical speed and gravity,
 * but sway is recomputed every frame from the current level's fields.
 */
package cn.dradaria.Particle;

import cn.dradaria.WeatherAnimation.Weather.Weather;
import cn.dradaria.weather.R;

public class ParticleSystemSnow extends ParticleSystem {

    private static final int NUM_MAX = 250;

    private float           mXSpeed;
    private float           mYSpeed;
    private float           mYAccelerate;
    private float           mXSpeedOffset;
    private float           mYSpeedOffset;

    public ParticleSystemSnow(Weather weather, int width, int height, float widthScale , float heightScale ){
        super(weather, width, height,widthScale,heightScale);
        TEXTURE_SIZE = ParticleUtil.TEXTURE_SIZE_SNOW;
        TEXTURE_COORDINATION = ParticleUtil.TEXTURE_COORDINATION_SNOW;
        // Without this call the speed fields stay zero until a level is set.
        setLevel(0);
        setBitmapId(R.drawable.particle_snow);
    }

    @Override
    public void create() {
        super.create();
        // generate snow right now from screen top to screen bottom
        float temp = mYAccelerate / 2;
        float stepTime = (-mYSpeed + (float) Math.sqrt(
                mYSpeed * mYSpeed + 4 * temp * mHeight)) / (2 * temp);
        int num = (int) (mDPS * stepTime);
        for (int i = 0; i < num; i++) {
            Particle particle = createParticle();
            // A random phase of 0 to 999 keeps the cosine sway out of step across flakes.
            particle.mLifeTime = mRandom.nextInt(1000);
            mParticleList.add(particle);
        }
    }

    @Override
    public void onProcessFrame(float stepTime) {
        // add
        mRemain += mDPS * stepTime;
        // Fractional dots carry over: at 6 per unit and step 0.05 each frame adds 0.3, so the
        // fourth frame reaches 1.2, spawns one flake and keeps 0.2.
        int num = (int) mRemain;
        mRemain -= num;
        // 当前帧下落高度
        float currentHeight = mYSpeed * stepTime + 0.5f * mYAccelerate * stepTime * stepTime;
        for (int i = 0; i < num; i++) {
            Particle particle = createParticle();
            // New flakes start up to one frame's base fall distance above the top edge, so they
            // enter view within about a frame.
            particle.mY = -mRandom.nextFloat() * currentHeight;
            particle.mLifeTime = mRandom.nextInt(1000);
            mParticleList.add(particle);
        }

        // update
        num = mParticleList.size();
        for (int i = 0; i < num; i++) {
            Particle particle = mParticleList.get(i);
            // Horizontal speed is set, not integrated: drift plus a random share of mXSpeedOffset
            // times cos(0.2π·mLifeTime), giving sway in both directions.
            particle.mVx = mXSpeed + (float)(mRandom.nextFloat() * mXSpeedOffset * Math.cos(0.2 * particle.mLifeTime * Math.PI));
            particle.mVy += particle.mAy * stepTime;
            particle.mX += particle.mVx * stepTime;
            particle.mY += particle.mVy * stepTime + 0.5f * particle.mAy * stepTime * stepTime;
            particle.mLifeTime += stepTime;
        }

        // remove
        num = mParticleList.size() - 1;
        // Walking backwards keeps removals from shifting entries still to check.
        for (int i = num; i >= 0; i--) {
            Particle particle = mParticleList.get(i);
            if (particle.mY > mHeight) {
                mParticleList.remove(i);
            } else if (3 == mLevel && particle.mX > mWidth) {
                mParticleList.remove(i);
            }
        }
    }

    @Override
    public int getParticleMax() {
        return NUM_MAX;
    }

    @Override
    protected Particle createParticle() {
        int index = 0;
        int max = 0;
        // Each level maps to an inclusive texture range; nextInt(max - index + 1) makes max
        // reachable, so level 3 picks 12 + nextInt(5), rows 12 to 16.
        switch (mLevel) {
            case 0:
            case 1:
                index = 0;
                max = 5;
                break;
            case 2:
                index = 0;
                max = 11;
                break;
            case 3:
                index = 12;
                max = 16;
                break;
            case 4:
            case 5:
                index = 17;
                max = 22;
                break;
            case 6:
                index = 17;
                max = 26;
                break;
            case 7:
                index = 23;
                max = 26;
                break;
            default:
                index = 0;
                max = 5;
                break;
        }
        Particle particle = new Particle();
        int textureId = index + mRandom.nextInt(max - index + 1);
        particle.mTexCoorId = textureId;
        // x spans -mWidth to mWidth - 1 so flakes left of the view can drift in; nextInt throws
        // IllegalArgumentException if mWidth or mHeight is not positive.
        particle.mX = -mWidth + mRandom.nextInt(2 * mWidth);
        particle.mY = mRandom.nextInt(mHeight);
        particle.mVx = mXSpeed;
        particle.mVy = ParticleUtil.getRandomOffsetValue(mYSpeed, mYSpeedOffset);
        // Gravity per flake lies between 0 and mYAccelerate, so flakes fall at different rates.
        particle.mAy = mRandom.nextFloat() * mYAccelerate;
        particle.mWidth = (TEXTURE_COORDINATION[textureId][2] - TEXTURE_COORDINATION[textureId][0]);
        particle.mHeight = (TEXTURE_COORDINATION[textureId][3] - TEXTURE_COORDINATION[textureId][1]);
        // Both sides use mHeightScale so the flake keeps its texture's aspect ratio.
        particle.mWidth *= mHeightScale;
        particle.mHeight *= mHeightScale;
        return particle;
    }

    @Override
    public void setLevel(int level) {
        super.setLevel(level);

        // X values scale by mWidthScale and y values by mHeightScale; levels 3 and 7 add rightward
        // drift and fall far faster, and unlisted levels use level-0 values.
        switch (level) {
            case 0:
                setDotPerSecond(6.0f);

                mXSpeed = 0;
                mYSpeed = 24f * mHeightScale;

                // range
                mXSpeedOffset = 70f * mWidthScale;
                mYSpeedOffset = 10f*mHeightScale;

                mYAccelerate = 15f*mHeightScale;
                break;

            case 1:
                setDotPerSecond(11f);

                mXSpeed = 0;
                mYSpeed = 40f * mHeightScale;

                // range
                mXSpeedOffset = 90f * mWidthScale;
                mYSpeedOffset = 10f * mHeightScale;

                mYAccelerate = 20f * mHeightScale;
                break;

            case 2:
                setDotPerSecond(12f);

                mXSpeed = 0;
                mYSpeed = 50f * mHeightScale;

                // range
                mXSpeedOffset = 110f * mWidthScale;
                mYSpeedOffset = 10f * mHeightScale;

                mYAccelerate = 25f * mHeightScale;
                break;

            case 3:
                setDotPerSecond(20f);

                mXSpeed = 70f * mWidthScale;
                mYSpeed = 250f * mHeightScale;

                // range
                mXSpeedOffset = 80f * mWidthScale;
                mYSpeedOffset = 40f * mHeightScale;

                mYAccelerate = 100f * mHeightScale;
                break;

            case 4:
                setDotPerSecond(18f);

                mXSpeed = 0;
                mYSpeed = 16f * mHeightScale;

                // range
                mXSpeedOffset = 70f * mWidthScale;
                mYSpeedOffset = 10f * mHeightScale;

                mYAccelerate = 15f * mHeightScale;
                break;

            case 5:
                setDotPerSecond(25f);

                mXSpeed = 0;
                mYSpeed = 30f * mHeightScale;

                // range
                mXSpeedOffset = 90f * mWidthScale;
                mYSpeedOffset = 10f * mHeightScale;

                mYAccelerate = 20f * mHeightScale;
                break;

            case 6:
                setDotPerSecond(40f);

                mXSpeed = 0;
                mYSpeed = 45f * mHeightScale;

                // range
                mXSpeedOffset = 100f * mWidthScale;
                mYSpeedOffset = 10f * mHeightScale;

                mYAccelerate = 25f * mHeightScale;
                break;

            case 7:
                setDotPerSecond(60f);

                mXSpeed = 70f * mWidthScale;
                mYSpeed = 200f * mHeightScale;

                // range
                mXSpeedOffset = 80f * mWidthScale;
                mYSpeedOffset = 40f * mHeightScale;

                mYAccelerate = 100f * mHeightScale;
                break;


            default:

                setDotPerSecond(6.0f);

                mXSpeed = 0;
                mYSpeed = 24f * mHeightScale;

                // range
                mXSpeedOffset = 70f * mWidthScale;
                mYSpeedOffset = 10f * mHeightScale;

                mYAccelerate = 15f * mHeightScale;
                break;
        }
    }

}
