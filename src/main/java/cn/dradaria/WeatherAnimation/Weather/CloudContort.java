/*
 * Replaces the cloud's single quad with a grid of cells that the contort shader distorts over
 * time. setCloudGrid and setDrawRect must come before create, since create sizes the grid buffers
 * from the row and column counts and copies the current draw rectangle into mRangeRect. Each
 * onDrawFrame call regenerates matching vertex and UV grids, and sends the start angle and the
 * horizontal and vertical factors as uniforms to program slot 3. The parent class still handles
 * scrolling and the fade-in rule.
 */
package cn.dradaria.WeatherAnimation.Weather;

import android.graphics.RectF;
import android.opengl.GLES20;

import cn.dradaria.OpenGL.MatrixState;
import cn.dradaria.OpenGL.ShaderProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class CloudContort extends Cloud
{
	private int mGirdColumn;
	private int mGridRow;
	private float mCurrStartAngle = 0.0f;
	/**
	 * Pairs of amplitude then angle, filled by setContortFactor and passed to the shader as
	 * two-float arrays.
	 */
	private float[] mHorContortFactor = new float[2];
	private float[] mVerContortFactor = new float[2];
	/**
	 * Left, top, right, bottom of the draw rectangle as it was at create; later setDrawRect calls
	 * do not update it.
	 */
	private float[] mRangeRect = new float[4];
	private ByteBuffer mVbbEx;
	private ByteBuffer mCbbEx;

	public CloudContort(Weather weather, int width, int height, float widthScale, float heightScale) 
	{
		super(weather, width, height, widthScale, heightScale);
		
		mCurrStartAngle = 0.0f;
		mHorContortFactor = new float[2];
		mVerContortFactor = new float[2];
		mRangeRect = new float[4];
	}
	
	@Override
	public void create()
	{
		super.create();
		
		mRangeRect[0] = mDrawRect.left;
		mRangeRect[1] = mDrawRect.top;
		mRangeRect[2] = mDrawRect.right;
		mRangeRect[3] = mDrawRect.bottom;
		
		// Rows times columns times six vertices times two floats times four bytes; a 4 by 8 grid
		// needs 1536 bytes, and a zero grid allocates nothing.
		mVbbEx = ByteBuffer.allocateDirect(
                mGridRow * mGirdColumn * 6 * 2 * 4);            
		mVbbEx.order(ByteOrder.nativeOrder());
		
		mCbbEx = ByteBuffer.allocateDirect(
				mGridRow * mGirdColumn * 6 * 2 * 4);
		mCbbEx.order(ByteOrder.nativeOrder());
	}
	
	@Override
	public void destroy()
	{
		super.destroy();
		
		mVbbEx.clear();
		mVbbEx = null;
		mCbbEx.clear();
		mCbbEx = null;
	}
	
	public void setCloudGrid(int row, int columns)
	{
		mGridRow = row;
		mGirdColumn = columns;
	}
	
	public void setContortFactor(float horAmp,float horAngle,float verAmp,float verAngle)
	{
		mHorContortFactor[0] = horAmp;
		mHorContortFactor[1] = horAngle;
		mVerContortFactor[0] = verAmp;
		mVerContortFactor[1] = verAngle;
	}
	
	@Override
	public void onProcessFrame(float dt)
	{
		super.onProcessFrame(dt);
		
		// PI / 48 per frame
		mCurrStartAngle += 0.06544985f;
	}
	
	@Override
	public float[] onDrawFrame(GL10 gl)
	{
		if(0 == mTextureId)
		{
			return null;
		}
		
		float alpha = mWeather.getOffset();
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
		
		if(0.0f == alpha)
		{
			return null;
		}
		
		// The vertex and UV generators emit cells in the same row-major order with the same
		// six-corner pattern, so each vertex lines up with its own texture coordinate.
		FloatBuffer mVertexBuffer = mVbbEx.asFloatBuffer();
        generateVertices(mVertexBuffer, mDrawRect, mGirdColumn, mGridRow);
        mVertexBuffer.position(0);
        
        FloatBuffer mTexCoorBuffer = mCbbEx.asFloatBuffer();
        generateTexCoor(mTexCoorBuffer,mTextureWidth, 1.0f, mTextureXOffset, 0.0f, mGirdColumn, mGridRow);
        mTexCoorBuffer.position(0);
        
        ShaderProgram program = mProgram[3];
        GLES20.glUseProgram(program.mId);
		GLES20.glUniform1f(program.mStartAngleHandle, mCurrStartAngle);
		GLES20.glUniform1fv(program.mHorFactorHandle, 2, mHorContortFactor, 0);
		GLES20.glUniform1fv(program.mVerFactorHandle, 2, mVerContortFactor, 0);
        GLES20.glUniform1fv(program.mRectHandle, 4, mRangeRect, 0);
		GLES20.glUniformMatrix4fv(program.mMVPMatrixHandle, 1, false, MatrixState.getVPMatrix(), 0);
		GLES20.glVertexAttribPointer(program.mPositionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, mVertexBuffer);
		GLES20.glVertexAttribPointer(program.mTexCoorHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, mTexCoorBuffer);
		GLES20.glEnableVertexAttribArray(program.mPositionHandle);
		GLES20.glEnableVertexAttribArray(program.mTexCoorHandle);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);	
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// Draws six vertices per cell, which must match the amount written into the buffers sized
		// in create.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mGirdColumn * 6 * mGridRow);
		GLES20.glDisable(GLES20.GL_BLEND);
		
        // Two triangles per cell, so a 4 by 8 grid reports 64.
        mDrawInfo[0] = mGirdColumn * mGridRow * 2;
        mDrawInfo[1] = mDrawRect.width() *  mDrawRect.height();
        
        return mDrawInfo;
	}
	
	/**
	 * Splits the rectangle into equal cells; for each cell the triangles are (bottom-left,
	 * top-left, bottom-right) and (bottom-right, top-left, top-right), with zsy as the cell's top
	 * edge.
	 */
	private void generateVertices(FloatBuffer vbb, RectF drawRect, int column, int row)
	{
		float sizew = (drawRect.right - drawRect.left) / column;
		float sizeh = (drawRect.bottom - drawRect.top) / row;
		
		for (int i = 0; i < row; i++) 
		{
			for (int j = 0; j < column; j++) 
			{
				float zsx = drawRect.left + j * sizew;
				float zsy = drawRect.top + i * sizeh;
				vbb.put(zsx);
				vbb.put(zsy + sizeh);

				vbb.put(zsx);
				vbb.put(zsy);

				vbb.put(zsx + sizew);
				vbb.put(zsy + sizeh);

				vbb.put(zsx + sizew);
				vbb.put(zsy + sizeh);

				vbb.put(zsx);
				vbb.put(zsy);

				vbb.put(zsx + sizew);
				vbb.put(zsy);
			}
		}
	}
	
	/**
	 * Splits the visible texture span texW evenly across columns starting at offset; with texW 0.5
	 * and 4 columns each cell covers 0.125, so cell 2 starts at 0.25 + offset.
	 */
	private void generateTexCoor(FloatBuffer cbb,float texW, float texH,float offset, float offsetY, int column, int row) 
	{
		float sizew = texW / column;
		float sizeh = texH / row;

		for (int i = 0; i < row; i++) 
		{
			for (int j = 0; j < column; j++) 
			{
				float s = j * sizew + offset;
				float t = i * sizeh + offsetY;
				
				cbb.put(s);
				cbb.put(t + sizeh);
				
				cbb.put(s);
				cbb.put(t);
				
				cbb.put(s + sizew);
				cbb.put(t + sizeh);
				
				cbb.put(s + sizew);
				cbb.put(t + sizeh);
				
				cbb.put(s);
				cbb.put(t);
				
				cbb.put(s + sizew);
				cbb.put(t);
			}
		}
	}
}
