/*
 * Sets up one rendering instance. It owns a shader registry and a texture cache, and it creates or
 * accepts a GLSurfaceView with a GLRenderImpl renderer attached. The renderer calls back into this
 * class on the GL thread. This class clears its caches when the surface is created and then passes
 * each event on to the caller's callback. setGLSurfaceView must have run before setRootModule,
 * invalidate, onPause or postOnGLThread, because they use the view and renderer it sets up.
 */
package com.ralnevel.sdk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.ralnevel.sdk.util.BSLog;

import java.lang.reflect.Constructor;

public class EffectsInstance implements GLThreadCallBack {
	
	public enum RenderTarget {
		GLSurfaceView,
		TextureView,
	}
	
	private final Context mContext;
	
	private final ShaderManager mShaderManager;
	private final TextureManager mTextureManager;
	private GLRenderImpl mGLRenderImpl;
	private GLSurfaceView mGLSurfaceView;

	private final GLThreadCallBack mCallback;
	
	/**
	 * 
	 * @param context 与本实例关联的上下文环境
	 * @param target 要显示的视图类型
	 * @param callback 要处理的回调函数
	 */
	public EffectsInstance(Context context, RenderTarget target, GLThreadCallBack callback) {
		mContext = context;
		mCallback = callback;
		mShaderManager = new ShaderManager();
		mTextureManager = new TextureManager(context);
		
		// For any other target no view or renderer is made here, so the caller has to pass one to
		// setGLSurfaceView.
		if (target == RenderTarget.GLSurfaceView) {
			mGLSurfaceView = new GLSurfaceView(mContext);
			setGLSurfaceView(mGLSurfaceView);
			
		} else {
			mGLSurfaceView = null;
		}
	}

	/**
	 * 设置要显示的根模块
	 */
	public void setRootModule(IModule module) {
		mGLRenderImpl.setRootModule(module);
	}
	
	public void setGLSurfaceView(GLSurfaceView view) {
		mGLSurfaceView = view;
		// The client version has to be set before setRenderer. RENDERMODE_WHEN_DIRTY means frames
		// are drawn only on requestRender, which comes from invalidate or from the renderer's
		// frame animator.
		mGLSurfaceView.setEGLContextClientVersion(3);
		mGLRenderImpl = new GLRenderImpl(mContext, mGLSurfaceView, mShaderManager, this);
		mGLSurfaceView.setRenderer(mGLRenderImpl);
		mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	
	public GLSurfaceView getGLSurfaceView() {
		return mGLSurfaceView;
	}

	public IShader.User getShader(Class shader) {
		IShader.User shaderInstance = (IShader.User) mShaderManager.getCachedShader(shader);
		// On a miss the shader gets the shader manager as its reporter and is registered under its
		// class. If construction throws, the error is logged and null is returned, so nothing is
		// cached and the next call tries again.
		if (shaderInstance == null) {
			try {
				//Shader 实现需提供 (Context, String, DrawCallReporter) 构造方法
				Constructor c = shader.getDeclaredConstructor(Context.class, String.class, DrawCallReporter.class);
				c.setAccessible(true);
				shaderInstance = (IShader.User) c.newInstance(mContext, "shader", mShaderManager);
				mShaderManager.newShader(shader, (IShader.Impl)shaderInstance);
			} catch (Exception e) {
				BSLog.e(1, "create shader " + shader.getName() + " failed", e);
			}
		}
		return shaderInstance;
	}
	
	public Texture getTexture(int resID) {
		return mTextureManager.getTexture(resID);
	}
	
	public Texture getTexture(String uniqueName, Bitmap bitmap) {
		return mTextureManager.getTexture(uniqueName, bitmap);
	}
	
	/**
	 * Request to recall onDrawFrame()
	 */
	public void invalidate() {
		mGLRenderImpl.invalidate();
	}

	public void clearCaches() {
		mTextureManager.clearTextureCaches();
		mShaderManager.clearShaders();
	}
	
	public void deleteTexture(int resId) {
		mTextureManager.deleteTexture(resId);
	}

	public void postOnGLThread(Runnable runnable) {
		mGLSurfaceView.queueEvent(runnable);
	}
	
	public void onPause() {
		mGLSurfaceView.onPause();
		mGLRenderImpl.stopFrameAnimator();
	}
	
	public void onResume() {
		mGLSurfaceView.onResume();
	}

	@Override
	public void onSurfaceCreated() {
		// Deletes cached textures and destroys shaders before the caller reacts, so later
		// getTexture and getShader calls rebuild them for the new surface.
		clearCaches();
		
		mCallback.onSurfaceCreated();
	}
	
	@Override
	public void onSurfaceChanged(int w, int h) {
		mCallback.onSurfaceChanged(w, h);
	}
	
	@Override
	public void onDrawFrame() {
		mCallback.onDrawFrame();
	}
}
