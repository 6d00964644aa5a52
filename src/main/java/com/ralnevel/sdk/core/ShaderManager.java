/*
 * Serves as the DrawCallReporter that shaders receive. It holds a per-frame queue of draw calls, a
 * registry of shaders by class and a shared projection matrix. Draw calls are queued during upload
 * and executed in the order they were added, then dropped together with each shader's frame data.
 */
package com.ralnevel.sdk.core;

import com.ralnevel.sdk.util.BSLog;
import com.ralnevel.sdk.util.BSMatrix;

import java.util.ArrayList;
import java.util.HashMap;

class ShaderManager implements DrawCallReporter {

    private ArrayList<DrawCall> mDrawCalls = new ArrayList<DrawCall>();
    private BSMatrix mProjection = BSMatrix.create(); 

    private ArrayList<IShader.Impl> mShaderList = new ArrayList<>();
    /**
     * The list drives destroy and clearData; the map is for lookup by class.
     */
    private HashMap<Class, IShader.Impl> mShaderMap = new HashMap<>();

    public ShaderManager() {
        //render-data processed with respect to a 1080x1920 surface
        mProjection.setProjectOrtho(0f, 1080f, 1920f, 0f, 0f, 10f);
    }

    @Override
    public void addDrawCall(IShader.Impl shader, int token) {
        mDrawCalls.add(new DrawCall(shader, token));
    }

    @Override
    public IShader.Impl getLastShaderUsed() {
        // Returns null when nothing has been queued this frame, for example right after
        // clearFrameData.
        return mDrawCalls.size() == 0 ? null : mDrawCalls.get(mDrawCalls.size() - 1).getShader();
    }

    @Override
    public BSMatrix getProjectionMatrix() {
        return mProjection;
    }

    void executeDrawCalls() {
        BSLog.v(1, "executeDrawCalls call size = " + mDrawCalls.size());
        for (DrawCall call : mDrawCalls) {
            //the actual gpu draw
            call.execute();
        }
    }

    void newShader(Class shaderClass, IShader.Impl shader) {
        // Registering a class twice replaces the map entry but keeps both shaders in the list.
        mShaderList.add(shader);
        mShaderMap.put(shaderClass, shader);
    }

    IShader.Impl getCachedShader(Class shaderClass) {
        return mShaderMap.get(shaderClass);
    }

    void clearShaders() {
        // Each registered shader is destroyed before both collections are emptied.
        for (IShader.Impl shader : mShaderList) {
            shader.destroy();
        }
        mShaderList.clear();
        mShaderMap.clear();
    }

    void clearFrameData() {
        mDrawCalls.clear();
        for (IShader.Impl shader : mShaderList) {
            shader.clearData();
        }
    }

    private static class DrawCall {

        private final IShader.Impl mShader;
        private final int mToken;
        
        DrawCall(IShader.Impl shader, int token) {
            mShader = shader;
            mToken = token;
        }

        void execute() {
            //doing the Gpu stuff
            mShader.executeDrawCall(mToken);
        }

        IShader.Impl getShader() {
            return mShader;
        }

    }
}
