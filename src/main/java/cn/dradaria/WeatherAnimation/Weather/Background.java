/*
 * Paints the full-screen backdrop as a vertical two-colour gradient chosen by weather type.
 * setSize must run before drawing, because the quad spans 0..mWidth by 0..mHeight. setColor stores
 * the top and bottom colours as 0..1 float channels, taking them either from one table row or from
 * a blend of two rows. setFlashValue adds a uniform brightness offset. create allocates the native
 * buffers that each onDrawFrame call refills, so create has to come before drawing and destroy
 * releases them.
 */
package cn.dradaria.WeatherAnimation.Weather;

import android.graphics.Color;
import android.opengl.GLES20;

import cn.dradaria.OpenGL.MatrixState;
import cn.dradaria.WeatherAnimation.WeatherType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Background extends DrawElement
{
	// top and bottom gradient colors, indexed by WeatherType ordinal
	private final int[][] mBackgroundColor =
	{
		{-10837283, -11492899},
		{-10837283, -11492899},
		{-10514008, -11890759},
		{-11246492, -9270392},
		{-11312798, -10718080},
		{-12230037, -10913653},
		{-8145707, -9988699},
		{-8145707, -9988699},
		{-8145707, -9988699},
		{-9338996, -10453344},
		{-9338996, -10453344},
		{-11246492, -9270392},
		{-11246492, -9270392},
		{-8086084, -10839083},
		{-8086084, -10839083},
		{-8086084, -6508341},
		{-8086084, -6508341},
		{-6242349, -8277563},
		{-8220519, -9401450},
		{-5387054, -2706327},
		{-3634382, -3037608},
		{-14800326, -15262938},
		{-14800326, -15262938},
		{-14800581, -15262938},
		{-13223103, -14211281},
		{-15131615, -14539728},
		{-15131615, -14539728},
		{-13223103, -14211281},
		{-14537671, -14539728},
		{-15131615, -14539728},
		{-14537671, -14539728},
		{-14537671, -14539728},
		{-14537671, -14539728},
		{-14537671, -14539728},
		{-13223103, -14211281},
		{-13223103, -14211281},
		{-13223103, -14211281},
		{-13223103, -14211281},
		{-13616822, -14803164},
		{-12433588, -12960959},
		{-10847092, -11056847},
		{-11646139, -13619415},
	};
	
	private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * Added unchanged to every colour channel of both gradient ends in onDrawFrame, so 0 leaves
	 * the gradient as it is.
	 */
	private float mFlashValue = 0.0f;

	/**
	 * Channels are kept pre-divided by 255 so they can be copied straight into the float colour
	 * attribute.
	 */
	private float mTopR;
	private float mTopG;
	private float mTopB;
	private float mBottomR;
	private float mBottomG;
	private float mBottomB;
	
	/**
	 * Starts with the first table row so the first frame has a colour before any setColor call.
	 */
	public Background()
	{
		int color = mBackgroundColor[0][0];
		mTopR = Color.red(color) / 255.0f;
		mTopG = Color.green(color) / 255.0f;
		mTopB = Color.blue(color) / 255.0f;
		color = mBackgroundColor[0][1];
		mBottomR = Color.red(color) / 255.0f;
		mBottomG = Color.green(color) / 255.0f;
		mBottomB = Color.blue(color) / 255.0f;
	}
	
	@Override
	public void create()
	{
		super.create();
		
		// Four vertices times two floats times four bytes per float gives 32 bytes.
		mVbb = ByteBuffer.allocateDirect(
                4 * 4 * 2 );
		mVbb.order(ByteOrder.nativeOrder());
		
		// Four vertices times four RGBA floats times four bytes gives 64 bytes.
		mCbb = ByteBuffer.allocateDirect(
                4 * 4 * 4 );
		mCbb.order(ByteOrder.nativeOrder());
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
		// do nothing
	}
	
	@Override
	public float[] onDrawFrame(GL10 gl)
	{
        // Strip order (0,0), (0,h), (w,0), (w,h) yields two triangles covering the screen.
        float vertices[] = new float[4 * 2];

        vertices[0] = 0.0f;
        vertices[1] = 0.0f;
        vertices[2] = 0.0f;
        vertices[3] = mHeight;
        vertices[4] = mWidth;
        vertices[5] = 0.0f;
        vertices[6] = mWidth;
        vertices[7] = mHeight;
        
        FloatBuffer mVertexBuffer = mVbb.asFloatBuffer();
        mVertexBuffer.put(vertices);
        mVertexBuffer.position(0);
        
        float rTop = mTopR + mFlashValue;
        float gTop = mTopG + mFlashValue;
        float bTop = mTopB + mFlashValue;
        float rBottom = mBottomR + mFlashValue;
        float gBottom = mBottomG + mFlashValue;
        float bBottom = mBottomB + mFlashValue;
        // Vertices 0 and 2 sit at y = 0 and get the top colour; vertices 1 and 3 sit at y =
        // mHeight and get the bottom colour, and the shader interpolates between them.
        float colors[] = new float[4 * 4];
        colors[0] = rTop;
        colors[1] = gTop;
        colors[2] = bTop;
        colors[3] = 1.0f;
        colors[4] = rBottom;
        colors[5] = gBottom;
        colors[6] = bBottom;
        colors[7] = 1.0f;
        colors[8] = rTop;
        colors[9] = gTop;
        colors[10] = bTop;
        colors[11] = 1.0f;
        colors[12] = rBottom;
        colors[13] = gBottom;
        colors[14] = bBottom;
        colors[15] = 1.0f;
        FloatBuffer mColorBuffer = mCbb.asFloatBuffer();
        mColorBuffer.put(colors);
        mColorBuffer.position(0);
        
        GLES20.glUseProgram(mShaderProgram.mId);
		GLES20.glUniformMatrix4fv(mShaderProgram.mMVPMatrixHandle, 1, false, MatrixState.getVPMatrix(), 0);
		GLES20.glVertexAttribPointer(mShaderProgram.mPositionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, mVertexBuffer);
		GLES20.glVertexAttribPointer(mShaderProgram.mColorHandle, 4, GLES20.GL_FLOAT, false, 4 * 4, mColorBuffer);
		GLES20.glEnableVertexAttribArray(mShaderProgram.mPositionHandle);
		GLES20.glEnableVertexAttribArray(mShaderProgram.mColorHandle);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        
        // Reports two triangles and the covered pixel area; for 1080 by 1920 the area is 2073600.
        mDrawInfo[0] = 2;
        mDrawInfo[1] = mWidth * mHeight;
        
        return mDrawInfo;
	}

	public void setFlashValue(float value)
	{
		mFlashValue = value;
	}
	
	public void setColor(WeatherType weather)
	{
		int index = weather.ordinal();
		int color = mBackgroundColor[index][0];
		mTopR = Color.red(color) / 255.0f;
		mTopG = Color.green(color) / 255.0f;
		mTopB = Color.blue(color) / 255.0f;
		color = mBackgroundColor[index][1];
		mBottomR = Color.red(color) / 255.0f;
		mBottomG = Color.green(color) / 255.0f;
		mBottomB = Color.blue(color) / 255.0f;
	}
	
	/**
	 * alpha weights the from colour, so 1 gives from and 0 gives to; for red channels 200 and 100
	 * at alpha 0.25 the result is (50 + 75) / 255 = 125 / 255.
	 */
	public void setColor(WeatherType from, WeatherType to, float alpha)
	{
		int index1 = from.ordinal();
		int index2 = to.ordinal();
		int top1 = mBackgroundColor[index1][0];
		int bottom1 = mBackgroundColor[index1][1];
		int top2 = mBackgroundColor[index2][0];
		int bottom2 = mBackgroundColor[index2][1];
		mTopR = (Color.red(top1) * alpha + Color.red(top2) * (1.0f - alpha)) / 255.0f;
		mTopG = (Color.green(top1) * alpha + Color.green(top2) * (1.0f - alpha)) / 255.0f;
		mTopB = (Color.blue(top1) * alpha + Color.blue(top2) * (1.0f - alpha)) / 255.0f;
		mBottomR = (Color.red(bottom1) * alpha + Color.red(bottom2) * (1.0f - alpha)) / 255.0f;
		mBottomG = (Color.green(bottom1) * alpha + Color.green(bottom2) * (1.0f - alpha)) / 255.0f;
		mBottomB = (Color.blue(bottom1) * alpha + Color.blue(bottom2) * (1.0f - alpha)) / 255.0f;
	}
	
	public void setSize(int width, int height)
	{
		mWidth = width;
		mHeight = height;
	}
}
