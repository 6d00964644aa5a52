/*
 * Base for elements that draw a single bitmap as a texture. create decodes the resource in
 * mBitmapId into mBitmap on the calling thread. openGLRunnable, on the GL thread, then uploads
 * that bitmap through OpenGLUtil.addTexture, recycles it and keeps the texture id. So setResources
 * and setBitmapId must come before create, and openGLRunnable after it; until the upload,
 * mTextureId stays 0. Subclasses fill mVbb and mCbb and draw with mShaderProgram.
 */
package cn.dradaria.WeatherAnimation.Weather;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.dradaria.OpenGL.OpenGLUtil;
import cn.dradaria.OpenGL.ShaderProgram;

import java.nio.ByteBuffer;

public abstract class DrawElement extends IDrawElement {
    /**
     * 纯图片的绘制类，主要完成添加纹理与透明度计算
     */
    
    private final static String TAG = "DrawElement";
    
    protected int mBitmapId = -1;         // 图片ID
    protected int mTextureId = 0;         // 纹理ID
    protected float mAlpha = 1.0f;
    protected float mDrawIndex = -1;
    protected ShaderProgram mShaderProgram;
    protected Bitmap mBitmap = null;

	protected ByteBuffer mVbb = null;
	protected ByteBuffer mCbb = null;

    public void create() {
        // -1 means no image, so mBitmap stays null and openGLRunnable then does nothing.
        if (-1 != mBitmapId) {
        	if(mBitmap != null){
        		Log.e(TAG, "create mBitmap twice!");
        		mBitmap.recycle();
        	}
        	
            mBitmap = BitmapFactory.decodeResource(mResources, mBitmapId);
        }
    	
    };
    
    public void destroy(){
    	if(mBitmap != null)
    	{
    		mBitmap.recycle();
    		mBitmap = null;
    	}
    }

    /**
     * 需要在opengl线程调用
     */
    public boolean openGLRunnable() {
        // Returns true only on the call that performs the upload; later calls find mBitmap null
        // and return false.
        boolean bChanged = false;
        if(null != mBitmap){
        	mTextureId = OpenGLUtil.addTexture(mBitmap);
        	mBitmap.recycle();
        	mBitmap = null;
        	bChanged = true;
        }
        return bChanged;
    };

    public int getBitmapId() {
        return mBitmapId;
    }
    
    public void setBitmapId(int id) {
        mBitmapId = id;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public int getTextureId() {
    	return mTextureId;
    }
    
    public float getDrawIndex() {
        return mDrawIndex;
    }

    public void setDrawIndex(float idx) {
        mDrawIndex = idx;
    }
    
    public void setProgram(ShaderProgram program) {
        mShaderProgram = program;
    }
}
