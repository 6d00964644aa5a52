/*
 * Spawns one meteorite drawing at random intervals and animates it in and out. A Handler runnable,
 * started by addMeteoriteSystem, reschedules itself and raises a flag. onProcessFrame, called each
 * frame, consumes that flag by replacing any current meteorite, and removes a meteorite whose life
 * exceeds 1.0. One shared AnimatorSet drives the current meteorite's scale and alpha, so at most
 * one exists at a time. destroy stops the animation and the spawn chain.
 */
package cn.dradaria.WeatherAnimation;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.animation.LinearInterpolator;

import cn.dradaria.WeatherAnimation.Weather.Meteorite;
import cn.dradaria.WeatherAnimation.Weather.Weather;
import cn.dradaria.weather.R;

import java.util.Random;

public class MeteoriteControl {
    private Weather mWeather;
    private int     mBitmapId;
    /**
     * Fractions of screen width and height as left, top, right, bottom; the constructor scales
     * them to pixels in place.
     */
    private float[] CLOUD_METEORITE_RECT = {0.370f, 0.000f, 0.481f, 0.109f};
    private Meteorite mMeteorite;
    /**
     * Raised by the runnable and cleared in onProcessFrame, so a spawn happens on the next frame.
     */
    private boolean mNeedAddMeteorite;
    private Random mRandom;

    private ValueAnimator[] mMeteoriteAnimator;
    private AnimatorSet     mAnimatorSet;
    private Handler  mHandler       = null;
    private Runnable mRunnable      = null;
    private TimeInterpolator mInterpolator = null;

    private float sizeScale;
    private float alphaScale;
    private float mHeightScale;

    public MeteoriteControl(Weather weather, int screenWidth, int screenHeight, float scaleWidth, float scaleHeight){
        mHeightScale = scaleHeight;

        // On a 1080-wide screen, 0.370 becomes 399.6 and 0.481 becomes 519.48.
        CLOUD_METEORITE_RECT[0] *= screenWidth;
        CLOUD_METEORITE_RECT[1] *= screenHeight;
        CLOUD_METEORITE_RECT[2] *= screenWidth;
        CLOUD_METEORITE_RECT[3] *= screenHeight;

        mBitmapId = R.drawable.weather_meteorite;
        mNeedAddMeteorite = false;
        mMeteorite = null;
        mRandom = new Random(System.currentTimeMillis());
        mWeather = weather;
        mInterpolator = new LinearInterpolator();
        sizeScale = 4.0f;
        alphaScale = 0.7f;

        // A no-argument Handler binds to the constructing thread's Looper, so the runnable runs on
        // that thread.
        mHandler = new Handler();
        mRunnable = new Runnable() {
            public void run() {
                // Each run schedules the next one 5000 to 9999 ms later, until destroy removes the
                // callback.
                int delay = (5000 + mRandom.nextInt(5000));
                mHandler.postDelayed(this, delay);
                mNeedAddMeteorite = true;
            }
        };

        setValueAnimator();
    }

    private void setValueAnimator(){
        mMeteoriteAnimator = new ValueAnimator[2];
        // Grows the meteorite from nothing to scale 4.0 and alpha 0.7 over 300 ms.
        mMeteoriteAnimator[0] = ValueAnimator.ofFloat(0.0f, 1.0f);
        mMeteoriteAnimator[0].setDuration(300);
        mMeteoriteAnimator[0].setInterpolator(mInterpolator);
        mMeteoriteAnimator[0].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float input = (float)animation.getAnimatedValue();
                float scaleSize = input * sizeScale;
                float alpha = input * alphaScale;
                // delMeteorite can clear the meteorite while updates are still arriving.
                if (mMeteorite != null) {
                    mMeteorite.setScale(scaleSize);
                    mMeteorite.setAlpha(alpha);
                }
            }
        });

        mMeteoriteAnimator[1] = ValueAnimator.ofFloat(1.0f, 0.0f);
        mMeteoriteAnimator[1].setDuration(600);
        // The set starts both animators at once, so this delay makes the shrink-and-fade follow
        // the fade-in, ending at 900 ms.
        mMeteoriteAnimator[1].setStartDelay(300);
        mMeteoriteAnimator[1].setInterpolator(mInterpolator);
        mMeteoriteAnimator[1].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float input = (float)animation.getAnimatedValue();
                float alpha = input * alphaScale;
                float scaleSize = input * sizeScale;
                if (mMeteorite != null) {
                    mMeteorite.setAlpha(alpha);
                    mMeteorite.setScale(scaleSize);
                    // Replaces the acceleration of 400 set at spawn with a negative value scaled
                    // by screen height.
                    mMeteorite.setAcceleration(-800.0f * mHeightScale);
                }
            }
        });

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(mMeteoriteAnimator);
    }

    public void onProcessFrame(float timeDelta){
        if (mMeteorite != null && mMeteorite.getLife() > 1.0f) {
            delMeteorite();
        }

        if (mNeedAddMeteorite){
            addMeteorite();
            mNeedAddMeteorite = false;
        }
    }

    private void addMeteorite(){
        // Removing first keeps a single meteorite and cancels the animation before it restarts.
        delMeteorite();
        float center[] = new float[2];
        float size = 600, rotate = 0.0f;
        float alpha = 0.0f;
        // With the 1080 example, x is 399.6 plus a random 0 to 518, so 399.6 to 917.6.
        center[0] = CLOUD_METEORITE_RECT[0] + mRandom.nextInt((int)CLOUD_METEORITE_RECT[2]);
        center[1] = CLOUD_METEORITE_RECT[1] + mRandom.nextInt((int)CLOUD_METEORITE_RECT[3]);

        // Starts at alpha 0, so it is hidden until the fade-in raises it.
        mMeteorite = mWeather.addMeteoriteEx(mBitmapId, center, rotate, size, alpha);
        mMeteorite.setDrawIndex(50);
        mMeteorite.setAcceleration(400);
        mAnimatorSet.start();
    }

    private void delMeteorite(){
        if (mMeteorite != null) {
            mWeather.delDrawElement(mMeteorite);
            mMeteorite = null;
            mAnimatorSet.cancel();
        }
    }

    public void addMeteoriteSystem(){
        // The first spawn flag is raised one second after this call.
        mHandler.postDelayed(mRunnable, 1000);
    }

    public void destroy() {
        mAnimatorSet.cancel();
        mHandler.removeCallbacks(mRunnable);
    }
}
