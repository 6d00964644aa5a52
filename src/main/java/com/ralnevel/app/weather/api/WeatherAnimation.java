/*
 * Owns an effects engine bound to a GLSurfaceView and keeps up to two weather scenes under one
 * root module: the current scene and, during a cross-fade, the next one. Public methods run on the
 * caller's thread and hand every scene change to the GL thread through postOnGLThread, while the
 * engine calls onSurfaceCreated, onSurfaceChanged and onDrawFrame on that thread. onCreate must
 * run before rendering so the engine has its view and root module. The last requested type, base
 * alpha and surface size are kept in fields so that scenes built later, including after the
 * surface is recreated, start with them.
 */
package com.ralnevel.app.weather.api;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.opengl.GLSurfaceView;

import com.ralnevel.app.weather.weatherImpls.Weather;
import com.ralnevel.app.weather.weatherImpls.WeatherFactory;
import com.ralnevel.sdk.core.EffectsInstance;
import com.ralnevel.sdk.core.GLThreadCallBack;
import com.ralnevel.sdk.materials.module.ModuleGroup;

public class WeatherAnimation implements GLThreadCallBack {

    private Context mContext;
    private EffectsInstance mInstance;
    private ResourceManager mResourceManager;
    private ModuleGroup mRootModule;
    private WeatherFactory mWeatherFactory;
    private Weather mCurrentWeather;
    private Weather mNextWeather;
    /**
     * Type used when the surface is created; setWeatherType and both switch methods overwrite it.
     */
    private WeatherType mWeatherType = WeatherType.WEATHER_DAY_DEFAULT;
    /**
     * Base alpha for the current scene; during a fade it is multiplied into the next scene's
     * alpha.
     */
    private float mAlpha = 1.0f;
    private ValueAnimator mSwipeAnimator;
    /**
     * Set on the GL thread when the swipe animator is cancelled, so the end callback that follows
     * skips promoting the next scene.
     */
    private boolean mAnimationCancel;
    /**
     * Last surface size, 0 until onSurfaceChanged; new scenes are sized only when both values are
     * non-zero.
     */
    private int mWidth;
    private int mHeight;
    private WeatherCreateListener mListener;

    public WeatherAnimation(Context context) {
        mContext = context;
        mInstance = new EffectsInstance(context, EffectsInstance.RenderTarget.GLSurfaceView, this);
        mResourceManager = new ResourceManager(mInstance);
        mRootModule = new ModuleGroup();
        mRootModule.setAlpha(1.0f);
        mWeatherFactory = new WeatherFactory(mInstance, mRootModule);
    }

    public void onCreate(GLSurfaceView glSurfaceView) {
        mInstance.setGLSurfaceView(glSurfaceView);
        mInstance.setRootModule(mRootModule);
    }

    public void onPause() {
        mInstance.onPause();
    }

    public void onResume() {
        mInstance.onResume();
    }

    /**
     * Also called from onSurfaceCreated, which assigns a new current scene right after this.
     */
    public void onDestroy() {
        if (mCurrentWeather != null) {
            mCurrentWeather.destroy();
        }
        if (mNextWeather != null) {
            mNextWeather.destroy();
            mNextWeather = null;
        }
    }

    /**
     * Only records the type; it takes effect the next time the surface is created.
     */
    public void setWeatherType(WeatherType type) {
        mWeatherType = type;
    }

    /**
     * Swaps scenes at once without a fade; the new scene is built and sized before the old one is
     * destroyed, and it takes the stored alpha.
     */
    public void switchWeather(final WeatherType type) {
        mWeatherType = type;
        mInstance.postOnGLThread(new Runnable() {
            @Override
            public void run() {
                Weather tempWeather = mWeatherFactory.createWeather(mContext,
                        type, mResourceManager);
                if (mWidth != 0 && mHeight != 0) {
                    tempWeather.onSizeChanged(mWidth, mHeight);
                }
                if (mCurrentWeather != null) {
                    mCurrentWeather.destroy();
                    mCurrentWeather = null;
                }
                mCurrentWeather = tempWeather;
                mCurrentWeather.setAlpha(mAlpha);
            }
        });
    }

    /**
     * Stores the alpha and applies it to the current scene, whereas resetWeatherAlpha only stores
     * it for scenes that are created or faded in later.
     */
    public void setUpTranslationAlpha(final float alpha) {
        mInstance.postOnGLThread(new Runnable() {
            @Override
            public void run() {
                mAlpha = alpha;
                if (mCurrentWeather != null) {
                    mCurrentWeather.setAlpha(alpha);
                }
            }
        });
    }

    public void resetWeatherAlpha(final float alpha) {
        mInstance.postOnGLThread(new Runnable() {
            @Override
            public void run() {
                mAlpha = alpha;
            }
        });
    }

    /**
     * Cross-fades to a new scene over 350 ms. When a running animator is cancelled, Android fires
     * its cancel and then its end callback, so the posted flag makes that end step leave both
     * scenes as they are.
     */
    public void switchWeatherAnimation(final WeatherType type) {
        mWeatherType = type;
        if (mSwipeAnimator != null) {
            if (mSwipeAnimator.isRunning()) {
                mSwipeAnimator.cancel();
            }
        }
        mSwipeAnimator = ValueAnimator.ofFloat(0f, 1f);
        mSwipeAnimator.setDuration(350);
        mSwipeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value runs from 0 to 1; at 0.5 with mAlpha 0.8 the next scene gets alpha 0.4
                // and background alpha 0.5.
                final float alpha = (float) animation.getAnimatedValue();
                //animator thread -> GL thread
                mInstance.postOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mNextWeather != null){
                            mNextWeather.setAlpha(mAlpha * alpha);
                            mNextWeather.setBackgroundAlpha(alpha);
                        }
                    }
                });
            }
        });
        mSwipeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mInstance.postOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        mAnimationCancel = false;
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mInstance.postOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        mAnimationCancel = true;
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mInstance.postOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a normal finish the next scene becomes current and the old current
                        // one is destroyed.
                        if (!mAnimationCancel) {
                            if (mCurrentWeather != null) {
                                mCurrentWeather.destroy();
                            }
                            mCurrentWeather = null;
                            mCurrentWeather = mNextWeather;
                            mNextWeather = null;
                        }
                    }
                });
            }
        });
        // Posted before start(), so on the GL thread the next scene exists at alpha 0 before the
        // start flag and the fade updates arrive; any earlier next scene is destroyed first.
        mInstance.postOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (mNextWeather != null) {
                    mNextWeather.destroy();
                    mNextWeather = null;
                }
                mNextWeather = mWeatherFactory.createWeather(mContext, type, mResourceManager);
                if (mWidth != 0 && mHeight != 0) {
                    mNextWeather.onSizeChanged(mWidth, mHeight);
                }
                mNextWeather.setAlpha(0);
            }
        });
        mSwipeAnimator.start();
    }

    @Override
    public void onSurfaceCreated() {
        // Drops scenes built for an earlier surface, then builds one for the stored type and
        // alpha.
        onDestroy();
        mCurrentWeather = mWeatherFactory.createWeather(mContext, mWeatherType, mResourceManager);
        mCurrentWeather.setAlpha(mAlpha);
        // The listener is notified on the GL thread.
        if(mListener != null){
            mListener.createSuccess();
        }
    }

    @Override
    public void onSurfaceChanged(int w, int h) {
        // The size is cached so scenes made later by the switch methods can be sized at once.
        if (mWidth != w) {
            mWidth = w;
        }
        if (mHeight != h) {
            mHeight = h;
        }
        if (mCurrentWeather != null) {
            mCurrentWeather.onSizeChanged(w, h);
        }
        if (mNextWeather != null) {
            mNextWeather.onSizeChanged(w, h);
        }
    }

    @Override
    public void onDrawFrame() {
        // While a fade runs, both scenes are updated each frame.
        if (mCurrentWeather != null) {
            mCurrentWeather.update();
        }
        if (mNextWeather != null) {
            mNextWeather.update();
        }
    }

    public void setWeatherListener(WeatherCreateListener listener){
        mListener = listener;
    }

}
