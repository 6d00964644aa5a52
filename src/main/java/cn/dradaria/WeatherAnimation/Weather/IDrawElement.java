/*
 * Abstract contract for a single on-screen element. The UI thread calls create and destroy. The GL
 * thread calls openGLRunnable to load textures and onDrawFrame to draw. onProcessFrame advances
 * the state by a time step. The owner supplies the Resources and shader programs through the
 * setters before create.
 */
package cn.dradaria.WeatherAnimation.Weather;

import android.content.res.Resources;

import cn.dradaria.OpenGL.ShaderProgram;

import javax.microedition.khronos.opengles.GL10;

public abstract class IDrawElement {
    /**
     * 将屏幕上单个元素的绘制抽象出来，作为一个抽象的父类，需要绘制时，先初始化，
     * 纹理的加载需要在OpenGL 线程进行调用
     */
    protected Resources mResources = null;       // 初始化资源
    protected ShaderProgram[] mProgram = null;   // OpenGL绘制参数
    /**
     * Allocated once per element. Meteorite returns this same array from onDrawFrame, so callers
     * must read it before the next draw overwrites it.
     */
    protected float[] mDrawInfo = new float[2]; //用于保存该动画入资源绘制需要的信息 mDrawInfo[0] 表明需要的资源数，mDrawInfo[1] 资源相对于的面积
    
    public Resources getResources() {
        return mResources;
    }
    
    public void setResources(Resources resources) {
        mResources = resources;
    }
    
    public void setShaderProgram(ShaderProgram[] program) {
    	mProgram = program;
    }
    
    /**
     * 在UI 线程调用，自己申明的第二线程调用时需要做好数据同步
     */
    public abstract void create();

    /**
     * 在UI 线程调用，自己申明的第二线程调用时需要做好数据同步
     */
    public abstract void destroy();

    /**
     * 需要在Open GL线程调用
     */
    public abstract boolean openGLRunnable();
    
    /**
     * 在UI 线程或第二线程调用
     */
    public abstract void onProcessFrame(float time);

    /**
     * 需要在Open GL线程调用
     * @return 需要先判断是否为NULL,非null时可用的资源信息,0：需要资源数；1：资源面积参数
     */
    public abstract float[] onDrawFrame(GL10 gl);

}
