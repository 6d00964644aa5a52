/*
 * Drives an effects instance on a GLSurfaceView that renders one TestBatchModule. The module is
 * created each time the surface is created and updated on every frame; setView must supply the
 * view before rendering, and pause and resume are passed on to the instance.
 */
package com.ralnevel.app.weather.api;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;

import com.ralnevel.app.weather.weatherImpls.TestBatchModule;
import com.ralnevel.sdk.core.EffectsInstance;
import com.ralnevel.sdk.core.GLThreadCallBack;

public class WeatherController implements GLThreadCallBack{

    private final Context mContext;
    private final EffectsInstance mInstance;

    public WeatherController(Context context){
        mContext = context;
        mInstance = new EffectsInstance(mContext, EffectsInstance.RenderTarget.GLSurfaceView, this);
    }

    public void setView(GLSurfaceView view){
        mInstance.setGLSurfaceView(view);
    }

    public View getView(){
        return mInstance.getGLSurfaceView();
    }

    private TestBatchModule mTestWeather;

    @Override
    public void onSurfaceCreated() {
        // Each new surface gets a new module that replaces the earlier one.
        mTestWeather = new TestBatchModule(mContext, mInstance);
    }

    /**
     * The surface size is ignored here.
     */
    @Override
    public void onSurfaceChanged(int w, int h) {
    }

    @Override
    public void onDrawFrame() {
        // mTestWeather stays null until onSurfaceCreated has run, so this needs that call first.
        mTestWeather.update();
    }




    /******************************************************
     * draw thread, which will pause in here
     *******************************************************/
    public void onPause() {
        mInstance.onPause();
    }

    /******************************************************
     * draw thread, which will restart in here
     *******************************************************/
    public void onResume() {
        mInstance.onResume();
    }

}
