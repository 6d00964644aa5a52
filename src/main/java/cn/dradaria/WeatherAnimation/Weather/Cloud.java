/*
 * Draws one textured cloud strip that scrolls horizontally and fades in with the weather's
 * transition offset. The caller sets the rectangle with setDrawRect and the speed with setSpeed
 * before create, because create fixes the visible texture width and the per-second scroll step
 * from the bitmap and speed at that moment. onProcessFrame advances a wrapped texture offset, and
 * onDrawFrame turns that offset into UVs for a single blended quad.
 */
package cn.dradaria.WeatherAnimation.Weather;

import android.graphics.RectF;
import android.opengl.GLES20;

import cn.dradaria.OpenGL.MatrixState;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Cloud extends DrawElement
{
	/**
	 * Scales the rectangle size in setDrawRect and the bitmap width in create, so both use the
	 * same factor.
	 */
	private float mScale = 2.0f;
	private float mSpeed = 0.0f;
	/**
	 * Texture units scrolled per second; it stays 0 (no scrolling) when there is no bitmap at
	 * create.
	 */
	private float mSpeedEx;
	protected Weather mWeather;
	protected RectF mDrawRect = new RectF();

	protected int mWidth;
	protected int mHeight;
	protected float mWidthScale;
	protected float mHeightScale;
	
	protected float mTextureWidth;
	protected float mTextureXOffset;
 	
	public Cloud(Weather weather, int width, int height, float widthScale, float heightScale) 
	{
		mWeather = weather;
		mWidth = width;
		mHeight = height;
		mWidthScale = widthScale;
		mHeightScale = heightScale;
	}
	
	@Override
	public void create()
	{
		super.create();
		
		mVbb = ByteBuffer.allocateDirect(
                4 * 4 * 2 );
		mVbb.order(ByteOrder.nativeOrder());
		
		mCbb = ByteBuffer.allocateDirect(
                4 * 4 * 2 );
		mCbb.order(ByteOrder.nativeOrder());
		
		if(null != mBitmap)
		{
			// Visible share of the texture: a 1000 px bitmap scaled to 2000 on a 1080 wide view
			// gives 0.54, while a view wider than the scaled bitmap shows all of it.
			float width = mBitmap.getWidth() * mScale;
			if(mWidth > width)
			{
				mTextureWidth = 1.0f;
			}
			else
			{
				mTextureWidth = mWidth / width;
			}
			mSpeedEx = mTextureWidth / (1080.0f) * 3.0f * mSpeed * mWidthScale;
		}
	}
	
	@Override
	public void destroy()
	{
		super.destroy();
		
		mVbb.clear();
		mVbb = null;
		mCbb.clear();
		mCbb = null;
	}

	@Override
	public void onProcessFrame(float dt) 
	{
		if(0.0f != mSpeedEx)
		{
			mTextureXOffset += mSpeedEx * dt;
			// Java keeps the sign under %, so a negative speed holds the offset in (-1, 0] instead
			// of [0, 1).
			mTextureXOffset %= 1.0f;
		}
	}
	
	@Override
	public float[] onDrawFrame(GL10 gl)
	{
		if(0 == mTextureId)
		{
			return null;
		}

		float alpha = mWeather.getOffset();
		float ay = mHeight;
		float ah = 0;
		// maps 0.5 ~ 1.0 to 0 ~ 1
		if(alpha > 0.5f)
		{	
			alpha = 1.0f - 2.0f * (1.0f - alpha);	
		}
		else
		{
			alpha = 0.0f;
		}
		alpha *= mAlpha;
		
		// A fully transparent cloud skips all GL work and returns null instead of draw statistics.
		if(0.0f == alpha)
		{
			return null;
		}
		
		float vertices[] = new float[4 * 2];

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
        
        float uvs[] = new float[4 * 2];
        uvs[0] = mTextureXOffset;
        uvs[1] = 0.0f;
        uvs[2] = mTextureXOffset;
        uvs[3] = 1.0f;
        uvs[4] = mTextureXOffset + mTextureWidth;
        uvs[5] = 0.0f;
        uvs[6] = mTextureXOffset + mTextureWidth;
        uvs[7] = 1.0f;
        FloatBuffer mTexCoorBuffer = mCbb.asFloatBuffer();
        mTexCoorBuffer.put(uvs);
        mTexCoorBuffer.position(0);
        
        GLES20.glUseProgram(mShaderProgram.mId);
		
		GLES20.glUniform1f(mShaderProgram.mAlphaHandle, alpha);
		GLES20.glUniform1f(mShaderProgram.mAlphaBeginYHandle, ay);
		GLES20.glUniform1f(mShaderProgram.mAlphaHeightHandle, ah);
		GLES20.glUniformMatrix4fv(mShaderProgram.mMVPMatrixHandle, 1, false, MatrixState.getVPMatrix(), 0);
		GLES20.glVertexAttribPointer(mShaderProgram.mPositionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, mVertexBuffer);
		GLES20.glVertexAttribPointer(mShaderProgram.mTexCoorHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, mTexCoorBuffer);
		GLES20.glEnableVertexAttribArray(mShaderProgram.mPositionHandle);
		GLES20.glEnableVertexAttribArray(mShaderProgram.mTexCoorHandle);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
		GLES20.glEnable(GLES20.GL_BLEND);
		// GL_ONE with GL_ONE_MINUS_SRC_ALPHA is premultiplied-alpha blending; blending is switched
		// off afterwards so later elements draw without it.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisable(GLES20.GL_BLEND);
		
        mDrawInfo[0] = 2;
        mDrawInfo[1] = mDrawRect.width() * mDrawRect.height();
        
        return mDrawInfo;
	}

	/**
	 * Position is scaled by the view scales only, while size is scaled again by mScale: left 100,
	 * right 200 and widthScale 0.5 give left 50 and right 50 + 100 * 0.5 * 2 = 150.
	 */
	public void setDrawRect(float left, float top, float right, float bottom)
	{
		mDrawRect.left = left * mWidthScale;
		mDrawRect.top = top * mHeightScale;
		mDrawRect.right = mDrawRect.left + (right - left) * mWidthScale * mScale;
		mDrawRect.bottom = mDrawRect.top + (bottom - top) * mHeightScale * mScale;
	}
	
	public float getSpeed()
	{
		return mSpeed;
	}
	
	/**
	 * A zero speed also snaps the texture back to its start.
	 */
	public void setSpeed(float speed)
	{
		if(0.0f == speed)
		{
			mTextureXOffset = 0.0f;
		}
		mSpeed = speed;
	}

	/**
	 * While speed is zero the offset is forced to 0, so call setSpeed before this for the offset
	 * to stick.
	 */
	public void setTextureXOffset(float offset)
	{
		mTextureXOffset = offset;
		if(0.0f == mSpeed)
		{
			mTextureXOffset = 0.0f;
		}
	}
}
