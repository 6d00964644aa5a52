/*
 * Draws one meteor as a six-vertex triangle strip with a textured head and a stretched tail. Call
 * create first to pick a tilt angle and allocate the vertex and texture buffers. Each
 * onProcessFrame then moves the centre back along that angle from speed and acceleration and
 * rebuilds the six corner points. onDrawFrame uploads those points with matching texture
 * coordinates, fades the meteor in from mWeather.getOffset and draws it with blending. getLife
 * reports the total time processed so far.
 */
package cn.dradaria.WeatherAnimation.Weather;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import cn.dradaria.OpenGL.MatrixState;
import cn.dradaria.Particle.ParticleUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Meteorite extends DrawElement{

    /**
     * Two texture rectangles: [0] is the left 13/568 of the image (the head), [1] runs from there
     * to the right edge (the tail).
     */
    private final float[][] TEXTRUE_COOR = {{0, 0, 13 / 568f, 1}, {13 / 568f, 0, 1, 1}};
	/**
	 * Base width and height, scaled in create by mScale and the constructor's x and y factors.
	 */
	private final float[] METEORITE_SIZE = {568, 24};	
    /**
     * -15 degrees is about -0.2618 radians.
     */
    private final float ROTATE_RADIANS = (float) Math.toRadians(-15); // 流星倾斜角度

    private float mScale = 0.1f;
    private float mScaleX = 0.5f;            // 尾巴的长度
    private float mBitmapWidth;
    private float mBitmapHeight;
    private float mCenterX;
    private float mCenterY;
    private float mSpeed = 0;
    private float mAcceleration = 0;

    private int mHeight;

    private Weather mWeather = null;
	private float mWidthScale;
	private float mHeightScale;
	private float mAngle;
	private float mLife;
	
    private PointF point1;
    private PointF point2;
    private PointF point3;
    private PointF point4;
    private PointF point5;
    private PointF point6;
    
    public Meteorite(Weather weather, int width, int height, float xFactor, float yFactor) {
        mWeather = weather;
        mHeight = height;
        mWidthScale = xFactor;
        mHeightScale = yFactor;
        
        //六个顶点：point1 point2 头部端点，point3 point4 头尾交界，point5 point6 尾部端点
        point1 = new PointF();
        point2 = new PointF();
        point3 = new PointF();
        point4 = new PointF();
        point5 = new PointF();
        point6 = new PointF();
    }

    public void create() {
        super.create();

        // The tilt is varied around ROTATE_RADIANS by ParticleUtil.getRandomPercentValue with 0.3.
        mAngle = ParticleUtil.getRandomPercentValue(ROTATE_RADIANS, 0.3f);

        // With both factors at 1, the width is 568 * 0.1 = 56.8 and the height is 24 * 0.1 = 2.4.
        mBitmapWidth = METEORITE_SIZE[0] * mScale * mWidthScale;
        mBitmapHeight = METEORITE_SIZE[1] * mScale * mHeightScale;

        // 初始化顶点坐标与纹理坐标ByteBuffer
        mVbb = ByteBuffer.allocateDirect(4 * 12);
        // Each buffer holds 6 vertices * 2 floats * 4 bytes = 48 bytes. Native byte order lets GL
        // read the floats as written.
        mVbb.order(ByteOrder.nativeOrder());
        mCbb = ByteBuffer.allocateDirect(4 * 12);
        mCbb.order(ByteOrder.nativeOrder());
    }
    
    public void destroy() {
        super.destroy();
        
        // create must have run first, because both buffers are used here without a null check.
        mVbb.clear();
        mVbb = null;
        mCbb.clear();
        mCbb = null;
    }

    @Override
    public void onProcessFrame(float time) {
        // texLen is 13/568. With width 56.8, headLen is 1.3 and tailLen is (56.8 - 1.3) * 0.5 =
        // 27.75 at the default mScaleX.
        float texLen = TEXTRUE_COOR[0][2] - TEXTRUE_COOR[0][0];
        float headLen = mBitmapWidth * texLen;
        float tailLen = (mBitmapWidth - headLen) * mScaleX;   //流星尾巴的长度
        float hlfWidth = mBitmapHeight / 2;
        float sinAngle = (float) Math.sin(mAngle);
        float cosAngle = (float) Math.cos(mAngle);
        float tempTime;
        
        // The speed is updated before the distance, so the distance uses the new speed. For
        // example, speed 10, acceleration 2 and time 1 give speed 12 and distance 12 + 1 = 13.
        mSpeed += mAcceleration * time;
        tempTime = mSpeed * time + 0.5f * mAcceleration * time * time;      // 根据公式计算移动的距离
        
        // Subtracting along (cos, sin) moves the centre against the tilt direction; the head
        // points are placed on that leading side.
        mCenterX -= (tempTime) * cosAngle;
        mCenterY -= (tempTime) * sinAngle;
        
        // point3 and point4 sit half the scaled height to either side of the centre, perpendicular
        // to the direction of travel, and mark the head-tail boundary.
        point3.x = mCenterX + hlfWidth * sinAngle;
        point3.y = mCenterY - hlfWidth * cosAngle;
        
        point4.x = mCenterX - hlfWidth * sinAngle;
        point4.y = mCenterY + hlfWidth * cosAngle;
        
        point1.x = point3.x - headLen * cosAngle;
        point1.y = point3.y - headLen * sinAngle;
        
        point2.x = point4.x - headLen * cosAngle;
        point2.y = point4.y - headLen * sinAngle;
        
        point5.x = point3.x + tailLen * cosAngle;
        point5.y = point3.y + tailLen * sinAngle;
        
        point6.x = point4.x + tailLen * cosAngle;
        point6.y = point4.y + tailLen * sinAngle;

        mLife += time;
        
    }

    @Override
    public float[] onDrawFrame(GL10 gl) {
    	
    	float result[] = null;
        if (0 == mTextureId) {
            return null;
        }

        // The fade ratio is 2r - 1 above 0.5 and 0 otherwise: offset 0.5 or below hides the
        // meteor, 0.75 gives 0.5, and 1 gives full alpha.
        float ratio = mWeather.getOffset();        
        if (ratio > 0.5f) {
        	ratio = 1-2*(1-ratio);
        } else {
        	ratio = 0f;
        }
        float alpha = mAlpha * ratio;
        // Returns before touching any GL state, so the caller gets no draw info for a hidden
        // meteor.
        if (0f == alpha) {
            return null;
        }
        
        float alphaHeight = 0;
       
        float alphaBeginY = mHeight;

        float vertex[] = {point1.x, point1.y, point2.x, point2.y, point3.x, point3.y,
        				  point4.x, point4.y, point5.x, point5.y, point6.x, point6.y};

        // The float view writes into the direct buffer from create. Resetting the position lets GL
        // read from the first vertex.
        FloatBuffer mVertexBuffer = mVbb.asFloatBuffer();
        mVertexBuffer.put(vertex);
        mVertexBuffer.position(0);
        
        // Texture pairs follow point1 to point6: the head edge at u = 0, the boundary at u =
        // 13/568 and the tail end at u = 1. The strip forms triangles 1-2-3, 2-3-4, 3-4-5 and
        // 4-5-6.
        float textureCoor[] = {TEXTRUE_COOR[0][0], TEXTRUE_COOR[0][1], TEXTRUE_COOR[0][0], TEXTRUE_COOR[0][3], 
        		               TEXTRUE_COOR[0][2], TEXTRUE_COOR[0][1], TEXTRUE_COOR[0][2], TEXTRUE_COOR[0][3],
                               TEXTRUE_COOR[1][2], TEXTRUE_COOR[1][1], TEXTRUE_COOR[1][2], TEXTRUE_COOR[1][3]
        };
        FloatBuffer mTexCoorBuffer = mCbb.asFloatBuffer();
        mTexCoorBuffer.put(textureCoor);
        mTexCoorBuffer.position(0);
        
        GLES20.glUseProgram(mShaderProgram.mId);
        GLES20.glUniform1f(mShaderProgram.mAlphaHandle, alpha);
        GLES20.glUniform1f(mShaderProgram.mAlphaBeginYHandle, alphaBeginY);
        GLES20.glUniform1f(mShaderProgram.mAlphaHeightHandle, alphaHeight);
        
        /*矩阵变换用于流星雨坐标变换*/
        Matrix.rotateM(MatrixState.getVPMatrix(), 0, 45, 0, 0, 1);
        
        // The uploaded matrix includes the 45 degree z rotation that rotateM applies in place to
        // MatrixState's VP matrix just above.
        GLES20.glUniformMatrix4fv(mShaderProgram.mMVPMatrixHandle, 1, false,
                MatrixState.getVPMatrix(), 0);
        
        // 顶点坐标
        GLES20.glVertexAttribPointer(mShaderProgram.mPositionHandle, 2, GLES20.GL_FLOAT, false,
                4 * 2, mVertexBuffer);
        // 纹理坐标
        GLES20.glVertexAttribPointer(mShaderProgram.mTexCoorHandle, 2, GLES20.GL_FLOAT, false,
                4 * 2, mTexCoorBuffer);
        
        GLES20.glEnableVertexAttribArray(mShaderProgram.mPositionHandle);
        GLES20.glEnableVertexAttribArray(mShaderProgram.mTexCoorHandle);
        
        // 激活纹理
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // 绑定纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
           
        //开启混合 
        GLES20.glEnable(GLES20.GL_BLEND);
        //设置混合因子
        GLES20.glBlendFunc( GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        
        // Six strip vertices give four triangles. Blending is on only for this draw and is turned
        // off right after.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 6);
        //关闭混合
        GLES20.glDisable(GLES20.GL_BLEND);
        
        // Reports two resources and the scaled area; for example, 56.8 * 2.4 = 136.32.
        mDrawInfo[0] = 2;
        mDrawInfo[1] = mBitmapHeight * mBitmapWidth;
        result = mDrawInfo;
        

        return result;        
    }

    public float getSpeed(){
        return mSpeed;
    }
    
    public void setSpeed(float speed){
        mSpeed = speed;
    }

    public void setAcceleration(float acceleration) {
        mAcceleration = acceleration;
    }

    /**
     * Reads only indices 0 and 1 as x and y, so the array needs at least two elements.
     */
    public void setCenter(float[] vector) {
        mCenterX = vector[0];
        mCenterY = vector[1];
    }
    
    /**
     * Sets the tail-length fraction mScaleX, not mScale, so it changes only tailLen on the next
     * onProcessFrame.
     */
    public void setScale(float scale) {
    	mScaleX = scale;
    }
    
    public float getLife() {
    	return mLife;
    }
}
