/*
 * Sets a GLSurfaceView up for OpenGL ES 2.0 with an RGBA 8888 surface drawn on demand, and
 * attaches a WeatherAnimationRenderer to it. After onCreate, the lifecycle calls, the weather
 * switches and the surface-created query are passed on to the renderer, and the lifecycle calls
 * also to the view.
 */
package cn.dradaria.WeatherAnimation;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.Log;

public class WeatherAnimation {
    private static final String TAG = "WeatherAnimation";

    private WeatherAnimationRenderer mRenderer;                 //处理渲染的类
    private GLSurfaceView mGLSurfaceView;                       //渲染的窗口
    /**
     * Passed to the renderer on every animated switch.
     */
    private final int SWITCH_ANIMATION_DURATION = 250;  //天气特效切换动画时长

    private Context mContext;                                   //上下文

    /**
     * 主类构造函数
     *
     * @param context     上下文
     */
    public WeatherAnimation(Context context) {
        Log.i(TAG, "WeatherAnimation");
        mContext = context;
    }

    /**
     * 获取GLSurfaceView窗口并初始化
     *
     * @param glSurfaceView 从top界面获得的需要渲染的窗口
     */
    public void onCreate(GLSurfaceView glSurfaceView) {
        Log.i(TAG, "onCreate glSurfaceView = " + glSurfaceView);

        // onCreate must run before any other method here, since they all use mRenderer, and
        // onPause and onResume also use mGLSurfaceView.
        mRenderer = new WeatherAnimationRenderer(mContext, glSurfaceView);
        mRenderer.onCreate();
        mGLSurfaceView = glSurfaceView;            //获得窗口
        // The client version and config chooser must be set before setRenderer, because
        // GLSurfaceView throws if they are set afterwards.
        mGLSurfaceView.setEGLContextClientVersion(2);
        // 设置颜色格式 RGBA 8888
        mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        mGLSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        mGLSurfaceView.setRenderer(mRenderer);            //添加渲染器
        // In this mode a frame is drawn only after requestRender or a surface change, so the
        // renderer must ask for redraws to animate.
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);//按需渲染
    }

    /**
     * 窗口onPause时回调
     */
    public void onPause() {
        Log.i(TAG, "onPause");
        // GLSurfaceView needs the host's onPause and onResume passed on to pause and resume its
        // render thread.
        mGLSurfaceView.onPause();
        mRenderer.onPause();
    }

    /**
     * 窗口onResume时回调
     */
    public void onResume() {
        Log.i(TAG, "onResume");
        mGLSurfaceView.onResume();
        mRenderer.onResume();
    }

    /**
     * 窗口onDestroy时回调
     */
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Only the renderer is told; the GLSurfaceView is left to its owner.
        mRenderer.onDestroy();
    }


    /**
     * 切换天气特效，无动画效果
     *
     * @param type 目标天气效果类型
     */
    public void switchWeather(WeatherType type) {
        Log.i(TAG, "switchWeather type = " + type);

        mRenderer.switchWeather(type);
    }

    /**
     * 切换天气特效(无缝切换)，有动画效果
     *
     * @param type 目标天气效果类型
     */
    public void switchWeatherAnimation(WeatherType type) {
        Log.i(TAG, "switchWeatherAnimation type = " + type);
        mRenderer.switchWeatherAnimation(SWITCH_ANIMATION_DURATION, type);
    }

    /**
     * GLSurfaceView是否创建了
     *
     * @return 是否创建的布尔值
     */
    public boolean isGLSurfaceViewCreated() {
        return mRenderer.isSurfaceCreated();
    }
}
