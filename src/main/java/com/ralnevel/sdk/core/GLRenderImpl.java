/*
 * Renders on demand. invalidate requests a frame, or remembers the request until the surface
 * exists, and an animator on the view's thread requests frames at up to 30 per second. Each frame
 * clears the screen and runs the owner's callback. The root module then uploads its data through
 * its shaders, the draw calls those shaders queued in the shader manager are executed, and that
 * frame's data is cleared. TimerCount records how long each stage takes.
 */
package com.ralnevel.sdk.core;

import android.animation.ValueAnimator;
import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.animation.LinearInterpolator;

import com.ralnevel.sdk.util.BSLog;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GLRenderImpl implements GLSurfaceView.Renderer {

    private static final int FRAME = 30;//每秒帧率

    private ValueAnimator mAnimator;
    private long mCurrTime;
    private long mFrameNumber;

    public static final String LOCAL_TAG = "RenderImpl";
    private final GLThreadCallBack mCallback;
    private final ShaderManager mShaderManager;
    private final GLSurfaceView mHost;
    private final Context mContext;

    private boolean mIsStartFrameAnim;
    /**
     * Set when invalidate arrives before onSurfaceCreated; that method then requests the missed
     * frame.
     */
    private boolean mInvalidate;
    private boolean mSurfaceCreated;
    private IModule mRootModule;

    GLRenderImpl(Context context, GLSurfaceView host, ShaderManager shaderManager, GLThreadCallBack callback) {
        mContext = context;
        mHost = host;
        mShaderManager = shaderManager;
        mCallback = callback;
        mInvalidate = false;
        mSurfaceCreated = false;
    }

    void setRootModule(IModule module) {
        mRootModule = module;
    }
    
    void invalidate() {
        if (mSurfaceCreated) {
            mHost.requestRender();
        } else {
            mInvalidate = true;
        }
    }

    private void startFrameAnimator() {
        // Posted to the view's thread because ValueAnimator needs a Looper thread, while this is
        // called from onSurfaceCreated on the GL thread.
        mHost.post(new Runnable() {

            @Override
            public void run() {
                // The animated value is never read; the repeating 10 s animator serves only as a
                // per-display-frame tick.
                mAnimator = ValueAnimator.ofInt(0, 1);
                mAnimator.setInterpolator(new LinearInterpolator());
                mAnimator.setDuration(10000);
                mAnimator.setRepeatCount(ValueAnimator.INFINITE);
                mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Requests frame n once more than n/30 s have passed since the start.
                        // Frame 0 goes at any elapsed time above 0 ms and frame 3 after 100 ms, so
                        // renders stay near 30 per second even when display ticks come faster.
                        if (System.currentTimeMillis() - mCurrTime > (1000f * mFrameNumber / FRAME)) {
                            mHost.requestRender();
                            mFrameNumber++;
                        }
                    }
                });
                mAnimator.start();
                mCurrTime = System.currentTimeMillis();
                mFrameNumber = 0;
            }
        });
    }

    void stopFrameAnimator() {
        mHost.post(new Runnable() {

            @Override
            public void run() {
                mIsStartFrameAnim = false;
                if (mAnimator != null) {
                    mAnimator.cancel();
                    mAnimator = null;
                }
            }
        });
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        BSLog.i(1, "onSurfaceCreated");

        // Set before the callback so that an invalidate from within it requests a render directly
        // instead of being deferred.
        mSurfaceCreated = true;
        
        // The owner clears its texture and shader caches here, before blending and the clear color
        // are set for the new surface.
        mCallback.onSurfaceCreated();
        
        GLES20.glEnable(GLES20.GL_BLEND);
        /**
         * GL_ONE与GL_ONE_MINUS_SRC_ALPHA混合（预乘alpha）
         */
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        if (mInvalidate) {
            mHost.requestRender();
            mInvalidate = false;
        }
        
        if (!mIsStartFrameAnim) {
            startFrameAnimator();
            mIsStartFrameAnim = true;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        BSLog.i(1, "onSurfaceChanged");
        
        mCallback.onSurfaceChanged(width, height);
        
        GLES20.glViewport(0, 0, width, height);
    }
    
    @Override
    public void onDrawFrame(GL10 gl) {
        BSLog.d(1, "onDrawFrame");

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        TimerCount.ME.clear();
        
        // The same start time is used for the total, so the frame time includes the callback, the
        // upload and the draw calls.
        long start = System.currentTimeMillis();
        mCallback.onDrawFrame();//纯粹是每帧回调。。。
        TimerCount.ME.setGLCallback(System.currentTimeMillis() - start);

        draw();

        TimerCount.ME.setFrame(System.currentTimeMillis() - start);
        TimerCount.ME.dumpFrame();
        TimerCount.ME.clear();
    }
    
    private void draw() {
        if (mRootModule != null) {
            //上传所有渲染需要的数据
            long start = System.currentTimeMillis();
            // Uploading is where shaders queue their draw calls into the shader manager, so it
            // must come before executeDrawCalls.
            mRootModule.onUpload();
            TimerCount.ME.setUploadModule(System.currentTimeMillis() - start);
            //此处做drawcall处理
            start = System.currentTimeMillis();
            mShaderManager.executeDrawCalls();
            TimerCount.ME.setExecuteDrawCalls(System.currentTimeMillis() - start);
            // Draw calls and shader data last one frame only; without this they would be executed
            // again on the next frame.
            clear();
        }
    }
    
    private void clear() {
        mShaderManager.clearFrameData();
    }
}
