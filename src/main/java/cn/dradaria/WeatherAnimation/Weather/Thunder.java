/*
 * Draws one textured lightning quad whose opacity follows the owning Weather's offset. setDrawRect
 * and setScale must be called before create(), which allocates the vertex and texture-coordinate
 * buffers and fixes the scaled draw rectangle. onDrawFrame then refills those buffers each frame
 * and issues one blended triangle-strip draw. onProcessFrame only adds up elapsed time, which
 * callers read through getLife.
 */
package cn.dradaria.WeatherAnimation.Weather;

import android.graphics.RectF;
import android.opengl.GLES20;

import cn.dradaria.OpenGL.MatrixState;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Thunder extends DrawElement {
	
	private Weather         mWeather;
	private int             mHeight;
	private float           mScale;
	private float           mSpeed;
	private float           mWidthScale;
	private float           mHeightScale;
	private float			mLeft;
	private float			mTop;
	private float			mRight;
	private float			mBottom;
	private float           mLife;
	/**
	 * Sent to the shader as three floats, so it must hold at least three values.
	 */
	private float[]         mAlphaLocation;
	/**
	 * Screen rectangle computed once in create(); later setDrawRect or setScale calls have no
	 * effect until create() runs again.
	 */
	private RectF           mDrawRect;
	
	public Thunder(Weather weather, int width, int height, float widthScale, float heightScale) {
		mScale = 0.0f;
		mSpeed = 0.0f;
		mDrawRect = new RectF();
		mWeather = weather;
		mHeight  = height;
		mWidthScale  = widthScale;
		mHeightScale = heightScale;
		mLeft   = 0.0f;
		mTop    = 0.0f;
		mRight  = 0.0f;
		mBottom = 0.0f;
		mLife   = 0.0f;
	}
	
	@Override
    public void create() {
    	super.create();
		// 4个顶点，每个顶点2个坐标，每个浮点数4字节
		mVbb = ByteBuffer.allocateDirect(4 * 4 * 2);
		// 设置字节顺序为本机字节顺序
		mVbb.order(ByteOrder.nativeOrder());
		
		// Same 32-byte layout as the vertex buffer: four corners with two texture coordinates
		// each.
		mCbb = ByteBuffer.allocateDirect(4 * 4 * 2);
		mCbb.order(ByteOrder.nativeOrder());
		
		mDrawRect.left   = mLeft;
		mDrawRect.top    = mTop;
		// Width is the raw width times both scales: left 100, right 300, width scale 1.5 and scale
		// 0.5 give right = 100 + 200 * 1.5 * 0.5 = 250. With the default scale of 0 the rectangle
		// collapses to a point.
		mDrawRect.right  = mDrawRect.left + (mRight  - mLeft) * mWidthScale * mScale;
		mDrawRect.bottom = mDrawRect.top  + (mBottom - mTop ) * mHeightScale * mScale;
    }
    
    @Override
    public void destroy() {
    	super.destroy();
    	
    	// After this both buffers are null, so onDrawFrame must not run again until create() has
    	// been called.
    	mVbb.clear();
	    mVbb = null;
        mCbb.clear();
        mCbb = null;
    }
  
    @Override
	public void onProcessFrame(float deltaTime) {
    	// Life only grows here; nothing in this class resets it.
    	mLife += deltaTime;
    }
	
	@Override
	public float[] onDrawFrame(GL10 gl) {
		float[] ret = null;
		
		// The do/while(false) block lets each early break skip drawing and return null.
		do {
			if (0 == mTextureId) {
				break;
			}
	    	
	    	float offset = mWeather.getOffset();
	    	
	    	float alphaBeginY = mHeight;
	    	float alphaHeight = 0.0f;
	    	float alpha;
	    	// Alpha ramps linearly from 0 at offset 0.5 to 1 at offset 1: offset 0.75 gives 1 -
	    	// 0.25 * 2 = 0.5. At or below 0.5 the bolt is hidden.
	    	if(offset > 0.5f) {
	    		alpha = (1 - (1 - offset) * 2.0f);
	    	} else {
	    		alpha = 0.0f;
	    	}
	    	
	    	alpha *= mAlpha;
	    	
	    	// 完全透明时不绘制
	    	if(0.0f == alpha) {
	    		break;
	    	}
	    	
	    	float vertices[] = new float[8];
			// Corners go top-left, bottom-left, top-right, bottom-right, the order a four-vertex
			// triangle strip needs to cover the rectangle.
			vertices[0] = mDrawRect.left;
			vertices[1] = mDrawRect.top;
    		vertices[2] = mDrawRect.left;
    		vertices[3] = mDrawRect.bottom;
    		vertices[4] = mDrawRect.right;
    		vertices[5] = mDrawRect.top;
    		vertices[6] = mDrawRect.right;
    		vertices[7] = mDrawRect.bottom;
    		
	    	FloatBuffer mVertexBuffer = mVbb.asFloatBuffer();  
		    mVertexBuffer.put(vertices);  
		    mVertexBuffer.position(0);
		    
		    float texCoor[] = new float[8];
		    // Texture coordinates follow the same corner order, so the whole texture maps onto the
		    // quad.
		    texCoor[0] = 0.0f;
			texCoor[1] = 0.0f;
    		texCoor[2] = 0.0f;
    		texCoor[3] = 1.0f;
    		texCoor[4] = 1.0f;
    		texCoor[5] = 0.0f;
    		texCoor[6] = 1.0f;
    		texCoor[7] = 1.0f;
		    
		    FloatBuffer mTexCoorBuffer = mCbb.asFloatBuffer();
		    mTexCoorBuffer.put(texCoor);  
		    mTexCoorBuffer.position(0);
			
	    	GLES20.glUseProgram(mShaderProgram.mId);
	    	
	    	GLES20.glUniform1f(mShaderProgram.mAlphaHandle, alpha);
	    	// Reads exactly three floats from mAlphaLocation, starting at index 0.
	    	GLES20.glUniform1fv(mShaderProgram.mAlphaLocationHandle, 3, mAlphaLocation, 0);
	    	GLES20.glUniform1f(mShaderProgram.mAlphaBeginYHandle, alphaBeginY);
	    	GLES20.glUniform1f(mShaderProgram.mAlphaHeightHandle, alphaHeight);
	    	
	        GLES20.glUniformMatrix4fv(mShaderProgram.mMVPMatrixHandle, 1, false, MatrixState.getVPMatrix(), 0);  
	        
	        // A stride of 8 bytes is two floats per vertex, matching the tightly packed arrays
	        // above.
	        GLES20.glVertexAttribPointer(mShaderProgram.mPositionHandle, 2, GLES20.GL_FLOAT, false, 8, mVertexBuffer);
	        GLES20.glVertexAttribPointer(mShaderProgram.mTexCoorHandle, 2, GLES20.GL_FLOAT, false, 8, mTexCoorBuffer);
	        GLES20.glEnableVertexAttribArray(mShaderProgram.mPositionHandle);
	        GLES20.glEnableVertexAttribArray(mShaderProgram.mTexCoorHandle);
	        	        
	        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);  
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
	        
	        GLES20.glEnable(GLES20.GL_BLEND);
		    // GL_ONE as the source factor treats the texture colours as already multiplied by
		    // alpha.
		    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

	        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	        
	        // Blending is switched off again so elements drawn later start with it disabled.
	        GLES20.glDisable(GLES20.GL_BLEND);
		    
	        // Reports two triangles and the rectangle's area; Weather.onDrawFrame adds these up
	        // across all elements.
	        mDrawInfo[0] = 2.0f;
	        mDrawInfo[1] = (mDrawRect.bottom - mDrawRect.top) * (mDrawRect.right - mDrawRect.left);
	        ret = mDrawInfo;
		} while(false);
		
		return ret;
	}
	
	public void setDrawRect(float left, float top, float right, float bottom) {
		mLeft   = left;
		mTop    = top;
		mRight  = right;
		mBottom = bottom;
	}
	
	public void setScale(float scale) {
		mScale = scale;
	}
	
	public float getSpeed() {
		return mSpeed;
	}
	
	public void setSpeed(float speed) {
		mSpeed = speed;
	}
	
	public float getLife() {
		return mLife;
	}
	
	public void setAlphaLocation(float[] alphaLocation) {
		mAlphaLocation = alphaLocation;
	}
}
