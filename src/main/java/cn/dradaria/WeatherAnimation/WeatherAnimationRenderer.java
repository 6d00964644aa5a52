/*
 * Drives an OpenGL ES 2.0 weather scene made of a background and up to two Weather objects: the
 * current one, and an incoming one that cross-fades in. A long, endlessly repeating ValueAnimator
 * acts only as a tick source. Its update listener advances the weathers at a rate thinned by mFPS,
 * and asks the GLSurfaceView to render when either weather reports a change. The GL thread draws
 * in onDrawFrame, while switches, pauses and animator callbacks come from other threads, so the
 * weathers, the background and the texture queue are guarded by mSynchronized. Textures of
 * destroyed weathers are queued and deleted at the start of the next frame, and a switch requested
 * before the surface exists is stored in mWeatherTypeCurr and replayed after onSurfaceCreated.
 */
package cn.dradaria.WeatherAnimation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import cn.dradaria.OpenGL.MatrixState;
import cn.dradaria.OpenGL.OpenGLUtil;
import cn.dradaria.OpenGL.ShaderProgram;
import cn.dradaria.OpenGL.ShaderUtil;
import cn.dradaria.WeatherAnimation.Weather.Background;
import cn.dradaria.WeatherAnimation.Weather.Weather;
import cn.dradaria.WeatherAnimation.Weather.WeatherFactory;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WeatherAnimationRenderer implements GLSurfaceView.Renderer
{
    private static final String TAG                   = "WeatherAnimationRenderer";

    /**
     * These are divisors of the tick counter: FPS60 processes every animator update, FPS30 every
     * second one, FPS20 every third and FPS15 every fourth, which gives those rates when updates
     * arrive 60 times a second. FPS0 stops the regular ticks, and it needs an explicit check
     * because any int modulo -1 is 0.
     */
    public static final int    FPS0         = -1;
    public static final int    FPS60        = 1;
    public static final int    FPS30        = 2;
    public static final int    FPS20        = 3;
    public static final int    FPS15        = 4;

    private Context            mContext;
    private GLSurfaceView      mGLSurfaceView;
    /**
     * The weather being shown; during a cross-fade it is the outgoing one.
     */
    private Weather            mWeatherCurr;
    /**
     * The type to build once the surface exists, with WEATHER_NULL meaning no switch is pending.
     * destroy() stores the dying weather's type here so onSurfaceCreated can rebuild it.
     */
    private WeatherType        mWeatherTypeCurr;

    /**
     * One program per row of ShaderUtil.SHADER_NAME, rebuilt on every onSurfaceCreated because a
     * new GL context invalidates the old ones.
     */
    private ShaderProgram[]    mProgram;
    private Background         mBackground;

    private int                mWidth;
    private int                mHeight;

    private final Object       mSynchronized          = new Object();

    /**
     * Texture ids waiting for deletion; filled when weathers are destroyed and drained on the GL
     * thread at the start of onDrawFrame.
     */
    private ArrayList<Integer> mNeedDelTextureId;
    private WeatherAnimationUpdateListener mAnimationUpdateListener;
    private ValueAnimator      mValueAnimator;
    private int                mFPS                   = FPS20;
    /**
     * Non-null only while a cross-fade brings in a replacement; it is drawn on top of
     * mWeatherCurr.
     */
    private Weather            mWeatherNext;
    /**
     * Reused each frame to sum the two values that every drawn layer returns.
     */
    private float[]            mDrawInfo              = new float[2];
    private ValueAnimator      mSwitchValueAnimator;
    private SwitchAnimationListener mSwitchAnimationListener;
    private SwitchAnimationUpdateListener mSwitchAnimationUpdateListener;
    private boolean            mIsSurfaceCreated      = false;
    /**
     * Forces the next tick to process a frame even when the FPS counter would skip it, so a
     * freshly created weather is advanced right away.
     */
    private boolean            mNeedDrawFirst;
    /**
     * True from the start of the switch animator until it ends or is cancelled; while it is set,
     * every tick is processed.
     */
    private boolean            mIsSwitchAnimation;
    private LinearInterpolator mLinearInterpolator;

    public WeatherAnimationRenderer(Context context, GLSurfaceView glSurfaceView)
    {
        mContext = context;
        mGLSurfaceView = glSurfaceView;
        mWeatherCurr = null;
        mWeatherNext = null;

        
        mWeatherTypeCurr = WeatherType.WEATHER_DAY_DEFAULT;
        mBackground = new Background();
        mBackground.create();
        
        mNeedDelTextureId = new ArrayList<Integer>();
        mValueAnimator = new ValueAnimator();
        mAnimationUpdateListener = new WeatherAnimationUpdateListener();
        mValueAnimator.addUpdateListener(mAnimationUpdateListener);
        // The animated value is never read. The one-hour, endlessly repeating run only keeps
        // update callbacks coming once per animation frame.
        mValueAnimator.setDuration(60 * 60 * 1000);
        mValueAnimator.setFloatValues(0, 1.0f);
        mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);

        mNeedDrawFirst = false;
        mIsSwitchAnimation = false;
        mLinearInterpolator = new LinearInterpolator();

        mSwitchValueAnimator = new ValueAnimator();
        mSwitchValueAnimator.setInterpolator(mLinearInterpolator);
        mSwitchAnimationListener = new SwitchAnimationListener();
        mSwitchValueAnimator.addListener(mSwitchAnimationListener);
        mSwitchAnimationUpdateListener = new SwitchAnimationUpdateListener();
        mSwitchValueAnimator.addUpdateListener(mSwitchAnimationUpdateListener);
        // Runs linearly from 1 to 0: the value is the outgoing weather's offset and its complement
        // is the incoming weather's.
        mSwitchValueAnimator.setFloatValues(1.0f, 0);
        
    }

    /**
     * Advances both weathers by delta seconds and returns true when either asks to be redrawn.
     * Both are advanced even if the first already needs a refresh.
     */
    private boolean onProcessFrame(float delta)
    {
        boolean needRefresh0 = false ;
        boolean needRefresh1 = false ;        

        synchronized (mSynchronized)
        {
            if (null != mWeatherCurr)
            {
                mWeatherCurr.onProcessFrame(delta);
                needRefresh0 = mWeatherCurr.needRefresh();
            }

            if (null != mWeatherNext)
            {
                mWeatherNext.onProcessFrame(delta);
                needRefresh1 = mWeatherNext.needRefresh();
            }
            return needRefresh0 || needRefresh1;
        }
    }

    /**
     * Runs on the GL thread. Pending texture deletions and weather GL tasks come first. Then the
     * background, the current weather and the incoming weather are drawn in that order, so the
     * incoming one is painted over the current one during a cross-fade.
     */
    @Override
    //绘图
    public void onDrawFrame(GL10 gl)
    {
        
        float[] tempDrawInfo;

        synchronized (mSynchronized)
        {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            openGLRunnable();

            mDrawInfo[0] = 0;
            mDrawInfo[1] = 0;            

            tempDrawInfo = mBackground.onDrawFrame(gl);
            mDrawInfo[0] += tempDrawInfo[0];
            mDrawInfo[1] += tempDrawInfo[1];

            if (null != mWeatherCurr)
            {
                tempDrawInfo = mWeatherCurr.onDrawFrame(gl);
                mDrawInfo[0] += tempDrawInfo[0];
                mDrawInfo[1] += tempDrawInfo[1];
            }

            if (null != mWeatherNext)
            {
                tempDrawInfo = mWeatherNext.onDrawFrame(gl);
                mDrawInfo[0] += tempDrawInfo[0];
                mDrawInfo[1] += tempDrawInfo[1];
            }
            
        }
        
    }

    /**
     * The viewport and camera are reset only when the size really changed; the background always
     * gets the new size.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        Log.i(TAG, "onSurfaceChanged width = " + width + "; height = " + height);
        synchronized (mSynchronized)
        {
            setSize(width, height);
            mBackground.setSize(width, height);
        }
    }

    /**
     * A new GL context means old texture ids and programs are gone, so the id registry is cleared
     * and the shaders are rebuilt. The size starts at 1080x1920 until onSurfaceChanged reports the
     * real one.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        Log.i(TAG, "onSurfaceCreated");
        synchronized (mSynchronized)
        {
            OpenGLUtil.clearTexturesId();
            GLES20.glDisable(GLES20.GL_DITHER);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
            createShader(gl);
            setSize(1080, 1920);
            // 背景使用第3个shader程序
            mBackground.setProgram(mProgram[2]);
            mIsSurfaceCreated = true;

            // Replays a pending switch on the view's UI thread. By then mIsSurfaceCreated is true,
            // so switchWeather builds the weather instead of just storing the type again.
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    synchronized (mSynchronized)
                    {
                        if (WeatherType.WEATHER_NULL != mWeatherTypeCurr)
                        {
                            Log.i(TAG, "onSurfaceCreated run switchWeather mWeatherTypeCurr = " + mWeatherTypeCurr);
                            switchWeather(mWeatherTypeCurr);
                        }
                    }
                }
            };
            mGLSurfaceView.post(runnable);
        }
    }
    public void onCreate()
    {
       
    }
    /**
     * Clears the surface flag first so that later switches are only stored. Then it stops both
     * animators and destroys the weathers, keeping their type in mWeatherTypeCurr for rebuilding.
     */
    public void onPause()
    {
        mIsSurfaceCreated = false;
        mValueAnimator.cancel();
        mSwitchValueAnimator.cancel();
        destroy();
    }

    /**
     * Restarts the tick source. The flag stays false until onSurfaceCreated sets it, so switches
     * made in the meantime are deferred.
     */
    public void onResume()
    {
        mIsSurfaceCreated = false;
        mValueAnimator.start();
    }

    /**
     * Same teardown as onPause, but the surface flag is left as it is.
     */
    public void onDestroy()
    {
        mValueAnimator.cancel();
        mSwitchValueAnimator.cancel();
        destroy();
        
    }
    /**
     * Sets the flash level without taking the lock; any switch resets it to 0.
     */
    public void setBackgroundFlash(float level){
    	mBackground.setFlashValue(level);
    	
    }
    //设置大小
    private void setSize(int w, int h)
    {
        // Returning early on an equal size avoids resetting the viewport and matrices on repeated
        // calls.
        if (w == mWidth && h == mHeight)
        {
            return;
        }
       
        mWidth = w;
        mHeight = h;
        setCamera();
    }
    //天气改变
    public void switchWeather(WeatherType type){
        synchronized (mSynchronized)
        {
            // Before the surface exists there is no GL context or shader set, so only the type is
            // remembered, and a later call overwrites it.
            if (!isSurfaceCreated())
            {
                mWeatherTypeCurr = type;
            } else
            {
                
                switchWeatherEx(type);
            }
        }
        
    }
    private void switchWeatherEx(WeatherType type){
        // Clearing the pending type means a later onSurfaceCreated replays only what destroy()
        // stores.
        mWeatherTypeCurr = WeatherType.WEATHER_NULL;
        mWeatherCurr = createWeather(mWeatherCurr, type);
        // An instant switch also throws away any half-faded incoming weather.
        destroyWeather(mWeatherNext);
        mWeatherNext = null;
        mFPS = mWeatherCurr.getFPS();
        mBackground.setColor(type);
        mBackground.setFlashValue(0);
        mNeedDrawFirst = true;
        
        // If a cross-fade is running, its cancel callback sets mIsCancel, so its end callback
        // leaves this new state alone.
        mSwitchValueAnimator.cancel();
        OpenGLUtil.printTexturesId();
        
    }
    //渐变(时间，天气类型)
    public void switchWeatherAnimation(long time, WeatherType type)
    {
        synchronized (mSynchronized)
        {
            if (!isSurfaceCreated())
            {
                mWeatherTypeCurr = type;
            } else{
            switchWeatherAnimationEx(time, type);
            }
        }
    }

    private void switchWeatherAnimationEx(long time, WeatherType type)
    {
        
        // There is nothing to fade from, so this falls back to an instant switch.
        if (null == mWeatherCurr)
        {
            // can not animation
            switchWeatherEx(type);
        } else
        {
            mWeatherTypeCurr = WeatherType.WEATHER_NULL;

            // A switch that starts mid-fade first promotes the incoming weather and destroys the
            // old current one, so the new fade begins from the incoming weather.
            if (null != mWeatherNext)
            {
                destroyWeather(mWeatherCurr);
                mWeatherCurr = mWeatherNext;
                mWeatherNext = null;
            }
            // Offset 1 shows the outgoing weather fully and offset 0 hides the new one, matching
            // the animator's first value.
            mWeatherCurr.setOffset(1.0f);

            mWeatherNext = createWeather(mWeatherNext, type);
            mWeatherNext.setOffset(0);

            mNeedDrawFirst = true;

            // Stops any earlier fade whose end callback would otherwise promote weathers. start
            // then resets mIsCancel and sets mIsSwitchAnimation.
            mSwitchValueAnimator.cancel();
            mSwitchValueAnimator.setDuration(time);
            mSwitchValueAnimator.start();
            OpenGLUtil.printTexturesId();
        }
    }

    /**
     * Destroys the given weather (nothing happens for null) and returns a new one sized to the
     * surface and wired to this renderer, the resources and all shader programs. The caller must
     * store the result.
     */
    private Weather createWeather(Weather weather, WeatherType type)
    {
        destroyWeather(weather);
        weather = WeatherFactory.createWeather(type, mWidth, mHeight);
        weather.setRenderer(this);
        weather.setResources(mContext.getResources());
        weather.setShaderProgram(mProgram);
        weather.create();
        return weather;
    }

    //销毁天气
    private void destroyWeather(Weather weather)
    {
        // Texture ids are queued rather than deleted here because this can run off the GL thread;
        // they are released in the next onDrawFrame.
        int[] ids;

        if (null != weather)
        {
            ids = weather.getTextureIdList();
            addNeedDelTextureIds(ids);
            weather.destroy();
        }
    }
    //surface是否被创建
    public boolean isSurfaceCreated()
    {
        return mIsSurfaceCreated;
    }
    //设置相机位置
    private void setCamera()
    {
        // The eye sits at (w/2, h/2, -1) looking toward +z with up (0,-1,0), and the ortho
        // half-extents are w/2 and h/2, so world x runs 0..w from left to right and y runs 0..h
        // from top to bottom. For 1080x1920 the eye is at (540, 960) and the box spans ±540 by
        // ±960 around it.
        float x = (float) mWidth / 2;
        float y = (float) mHeight / 2;
        GLES20.glViewport(0, 0, mWidth, mHeight);
        MatrixState.gluLookAt(x, y, -1, x, y, 0, 0, -1, 0);
        MatrixState.glOrtho(-x, x, -y, y, -1, 1);
    }

    //创建shader
    private void createShader(GL10 gl)
    {
        // Each SHADER_NAME row holds a vertex asset name and a fragment asset name. Program i is
        // built from row i, and index 2 is the one the background uses.
        int size = ShaderUtil.SHADER_NAME.length;
        int programId = 0;
        String vertexCode = "";
        String fragmentCode = "";

        mProgram = new ShaderProgram[size];

        for (int i = 0; i < size; i++)
        {
            vertexCode = ShaderUtil.loadFromAssetsFile(ShaderUtil.SHADER_NAME[i][0], mGLSurfaceView.getResources());
            fragmentCode = ShaderUtil.loadFromAssetsFile(ShaderUtil.SHADER_NAME[i][1], mGLSurfaceView.getResources());
            programId = ShaderUtil.createProgram(vertexCode, fragmentCode);
            mProgram[i] = new ShaderProgram(programId);
        }
    }

    private void addNeedDelTextureIds(int[] textureIds)
    {
        int size ;
        // Null arrays are ignored.
        if (null != textureIds)
        {
            size = textureIds.length;
            for (int i = 0; i < size; i++)
            {
                mNeedDelTextureId.add(textureIds[i]);
            }
        }
    }

    public void addNeedDelTextureId(int textureId)
    {
        mNeedDelTextureId.add(textureId);
    }

    //删除待释放的纹理并执行天气的GL任务
    private void openGLRunnable(){
        boolean isRunnable = false;
        // Queued textures are deleted before the weathers run, and the list is cleared so each id
        // is deleted only once.
        OpenGLUtil.delTextures(mNeedDelTextureId);
        mNeedDelTextureId.clear();

        if (null != mWeatherCurr)
        {
            isRunnable = mWeatherCurr.openGLRunnable();
        }

        // When the current weather's task returns true, the incoming weather's task waits for a
        // later frame.
        if (null != mWeatherNext && !isRunnable)
        {
            mWeatherNext.openGLRunnable();
        }

    }
    //销毁
    private void destroy(){
        synchronized (mSynchronized)
        {

            // When both weathers exist, the incoming one's type is written last and wins, so after
            // resume the scene is rebuilt as the fade's target.
            if (null != mWeatherCurr)
            {
                mWeatherTypeCurr = mWeatherCurr.getType();
                destroyWeather(mWeatherCurr);
                mWeatherCurr = null;
            }

            if (null != mWeatherNext)
            {
                mWeatherTypeCurr = mWeatherNext.getType();
                destroyWeather(mWeatherNext);
                mWeatherNext = null;
            }
            
        }
        
    }

    //动画监听
    private class WeatherAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener
    {       
        /**
         * Counts every update; a mLastTime of -1 means no frame has been processed yet.
         */
        private int mCounter = 0;
        private long mLastTime = -1;

        @Override
        public void onAnimationUpdate(ValueAnimator animation)
        {
            boolean needRefresh = false;
            long deltaMillisecond;
            
            // For example, with FPS20 (3) updates 0, 3 and 6 are processed. Cross-fades and first
            // draws bypass the divisor.
            if ((mCounter % mFPS == 0 && FPS0 != mFPS) || mIsSwitchAnimation || mNeedDrawFirst)
            {    
                long currTime = System.currentTimeMillis();
                if (-1 == mLastTime)
                {
                    deltaMillisecond = 0;
                } else
                {
                    // Measured between processed frames rather than updates: 1000 ms then 1050 ms
                    // gives 50 ms, passed on as 0.05 s. The first processed frame gets 0.
                    deltaMillisecond = currTime - mLastTime;
                }
                mLastTime = currTime;
                mNeedDrawFirst = false;             
                
                needRefresh = onProcessFrame(deltaMillisecond / 1000.0f);
            }

            if (needRefresh)
            {
                mGLSurfaceView.requestRender();
            }
            mCounter++;
        }
    }

    //切换动画监听
    private class SwitchAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener
    {
        @Override
        public void onAnimationUpdate(ValueAnimator animation)
        {
            // With a value of 0.25 the outgoing weather gets offset 0.25 and the incoming one
            // 0.75, and the background colour is blended between their types by 0.25. A missing
            // weather counts as WEATHER_DAY_DEFAULT.
            float value = (Float) animation.getAnimatedValue();
            synchronized (mSynchronized)
            {
            WeatherType currType = WeatherType.WEATHER_DAY_DEFAULT;
            WeatherType nextType = WeatherType.WEATHER_DAY_DEFAULT;

            if (mWeatherCurr != null)
            {
                mWeatherCurr.setOffset(value);
                currType = mWeatherCurr.getType();
            }

            if (mWeatherNext != null)
            {
                mWeatherNext.setOffset(1.0f - value);
                nextType = mWeatherNext.getType();
            }

            mBackground.setColor(currType, nextType, value);
            }
        }
    }

    private class SwitchAnimationListener extends AnimatorListenerAdapter
    {
        /**
         * Set on cancel so that the end callback following a cancel does not promote the incoming
         * weather.
         */
        private boolean mIsCancel;

        @Override
        public void onAnimationCancel(Animator animation)
        {
            mIsSwitchAnimation = false;
            mIsCancel = true;
        }

        @Override
        public void onAnimationEnd(Animator animation)
        {
            mIsSwitchAnimation = false;
            if (!mIsCancel)
            {
                synchronized (mSynchronized)
                {
                    onAnimationEndEx();
                }
            }
        }

        @Override
        public void onAnimationStart(Animator animation)
        {
            mIsSwitchAnimation = true;
            mIsCancel = false;
        }
        
        /**
         * Runs only after a fade that finished on its own. It destroys the outgoing weather,
         * promotes the incoming one at full offset, and takes its FPS and background colour.
         */
        private void onAnimationEndEx(){
            destroyWeather(mWeatherCurr);

            mWeatherCurr = mWeatherNext;
            mWeatherNext = null;

            if (null == mWeatherCurr)
            {
                Log.e(TAG, "SwitchAnimationListener onAnimationEndEx (null == mWeatherCurr)");
            } else
            {
                mWeatherCurr.setOffset(1.0f);            
                mFPS = mWeatherCurr.getFPS();
                mBackground.setColor(mWeatherCurr.getType());
                mBackground.setFlashValue(0);
            }
        }
    }
}
