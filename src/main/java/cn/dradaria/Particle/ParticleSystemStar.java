/*
 * Draws twinkling stars in the top 40% of the screen, using the texture index as a brightness
 * level. Each star cycles dark, brightening, peak, dimming, then wraps; onProcessFrame never adds
 * or removes stars.
 */
package cn.dradaria.Particle;

import cn.dradaria.WeatherAnimation.Weather.Weather;
import cn.dradaria.weather.R;

public class ParticleSystemStar extends ParticleSystem {

    private static final int   NUM_MAX     = 100;
    private static final float CHANGE_TIME = 1000f;    // 亮度渐变所需时间

    /**
     * Adds a per-star hold time and peak brightness; create's casts rely on createParticle
     * returning this type.
     */
    private class ParticleStar extends Particle {
        public float mBrightTime;
        public float mMaxBrightness;
    }

    public ParticleSystemStar(Weather weather, int width, int height, float widthScale , float heightScale) {
        super(weather, width, height, widthScale, heightScale);
        TEXTURE_SIZE = ParticleUtil.TEXTURE_SIZE_STAR;
        TEXTURE_COORDINATION = ParticleUtil.TEXTURE_COORDINATION_STAR;
        setBitmapId(R.drawable.particle_star);
    }

    @Override
    public void create() {
        super.create();

        final int num = 80;
        for (int i = 0; i < num; i++) {
            ParticleStar particle = (ParticleStar) createParticle();
            particle.mBrightTime = 3000 + mRandom.nextInt(2000);
            // max brightness: 50% ~ 89%
            particle.mMaxBrightness = 0.5f + mRandom.nextInt(40) * 0.01f;
            // A random start within the full cycle of 2·(hold + CHANGE_TIME) keeps stars out of
            // step.
            particle.mLifeTime = mRandom.nextInt((int) (2 * (particle.mBrightTime + CHANGE_TIME)));

            mParticleList.add(particle);
        }
    }

    @Override
    public void onProcessFrame(float stepTime) {

        // add
        mRemain += mDPS * stepTime;
        int num = (int) mRemain;
        mRemain -= num;
        // update
        num = mParticleList.size();
        for (int i = 0; i < num; i++) {
            ParticleStar particle = (ParticleStar) mParticleList.get(i);
            // Scaling by CHANGE_TIME puts the clock in mBrightTime's units; with hold 3000 a star
            // is dark to 3000, rises to 4000, holds to 7000, falls to 8000, then wraps.
            particle.mLifeTime += stepTime * CHANGE_TIME;

            float timeHold = particle.mBrightTime;
            float currentTime = particle.mLifeTime;
            float brightness = particle.mMaxBrightness;

            if (currentTime < timeHold) { // 保持透明，需要的时间
                particle.mTexCoorId = 0;
            } else if (currentTime < timeHold + CHANGE_TIME) { // 逐渐不透明，需要的时间
                // With mNumTexCoorId 10 and brightness 0.8, 500 into the rise gives
                // (int)(9·0.8·0.5) = 3.
                particle.mTexCoorId = (int) ((mNumTexCoorId - 1) * brightness * (currentTime - timeHold) / CHANGE_TIME);
            } else if (currentTime < timeHold * 2 + CHANGE_TIME) { // 保持最大亮度，需要的时间
                particle.mTexCoorId = (int) ((mNumTexCoorId - 1) * brightness);
            } else if (currentTime < 2 * (timeHold + CHANGE_TIME)) { // 逐渐透明需要的时间
                particle.mTexCoorId = (int) ((mNumTexCoorId - 1) * brightness * ((timeHold + CHANGE_TIME) * 2 - currentTime) / CHANGE_TIME);
            } else if (currentTime >= (timeHold + CHANGE_TIME) * 2) {
                particle.mLifeTime -= 2 * (timeHold + CHANGE_TIME);
                particle.mTexCoorId = 0;
            }
        }
    }

    @Override
    public int getParticleMax() {
        return NUM_MAX;
    }

    @Override
    protected Particle createParticle() {
        Particle particle = new ParticleStar();
        // This index only fixes the star's size, since onProcessFrame overwrites mTexCoorId.
        int textureId = mRandom.nextInt(mNumTexCoorId - 1); // 随机挑选一个纹理
        particle.mTexCoorId = textureId;
        particle.mX = mRandom.nextInt(mWidth);
        particle.mY = mRandom.nextInt((int)(0.4 * mHeight));
        // Scale is 0.4, 0.6 or 0.8.
        float scale = (2.0f + mRandom.nextInt(3)) / 5.0f;
        particle.mWidth = (TEXTURE_COORDINATION[textureId][2] - TEXTURE_COORDINATION[textureId][0]) * scale;
        particle.mHeight = (TEXTURE_COORDINATION[textureId][3] - TEXTURE_COORDINATION[textureId][1]) * scale;
        particle.mWidth *= mHeightScale;
        particle.mHeight *= mHeightScale;
        return particle;
    }

}
