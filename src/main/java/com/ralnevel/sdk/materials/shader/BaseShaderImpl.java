/*
 * Batches draw data for one frame and replays it through an OpenGL ES 2.0 program. Between
 * uploadBegin and uploadEnd, callers append float arrays to the caches and textures and matrices
 * to lists. The current DrawCallInner records half-open ranges into the caches and indices into
 * the lists. uploadEnd merges the call into the previous one when this shader was also the last
 * one used and the texture and matrix match; otherwise it stores the call and reports its list
 * index as a token. executeDrawCall later packs the token's ranges into buffers and draws
 * triangles, and clearData empties everything between frames.
 */
package com.ralnevel.sdk.materials.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.ralnevel.sdk.core.DrawCallReporter;
import com.ralnevel.sdk.core.IShader;
import com.ralnevel.sdk.core.Texture;
import com.ralnevel.sdk.util.BSLog;
import com.ralnevel.sdk.util.BSMatrix;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class BaseShaderImpl implements BaseShader, IShader.Impl {

	private final int mId;
	private final int maPositionHandle;
	private final int maTexCoorHandle;
	private final int maAlphaHandle;
	private final int muTexHandle;
	private final int muMVPMatrixHandle;
	private final ArrayList<Texture> mTextureList;
	private final ArrayList<BSMatrix> mMatrixList;
	private final ArrayList<float[]> mVertexCache;
	private final ArrayList<float[]> mTextureCoorsCache;
	private final ArrayList<float[]> mAlphaList;
	private final ArrayList<DrawCallInner> mDrawCallList;
	private final DrawCallReporter mReporter;
	private DrawCallInner mLastCall = null;
	private DrawCallInner mThisCall = null;

	/**
	 * Loads vertex and fragment sources from the assets at path/base/, links them, and looks up
	 * the attribute and uniform handles by name.
	 */
	public BaseShaderImpl(Context context, String path, DrawCallReporter reporter) {
		mReporter = reporter;
		String vertex = ShaderUtil.loadFromAssetsFile(path + "/base/vertex.glsl", context.getResources());
		String fragment = ShaderUtil.loadFromAssetsFile(path + "/base/frag.glsl", context.getResources());
		mId = ShaderUtil.createProgram(vertex, fragment);
		maPositionHandle = GLES20.glGetAttribLocation(mId, "aPosition");
		maTexCoorHandle = GLES20.glGetAttribLocation(mId, "aTexCoor");
		maAlphaHandle = GLES20.glGetAttribLocation(mId, "aAlpha");
		muTexHandle = GLES20.glGetUniformLocation(mId, "sTexture");
		muMVPMatrixHandle = GLES20.glGetUniformLocation(mId, "uMVPMatrix");

		mTextureList = new ArrayList<Texture>();
		mMatrixList = new ArrayList<BSMatrix>();
		mVertexCache = new ArrayList<float[]>();
		// Pre-sizes the per-frame caches to 500 arrays.
		mVertexCache.ensureCapacity(500);
		mTextureCoorsCache = new ArrayList<float[]>();
		mTextureCoorsCache.ensureCapacity(500);
		mAlphaList = new ArrayList<float[]>();
		mAlphaList.ensureCapacity(500);
		mDrawCallList = new ArrayList<DrawCallInner>();
	}

	@Override
    public void uploadTexture(Texture value) {
		mTextureList.add(value);
		// The token is the texture's position in mTextureList; uploadBegin must come first, since
		// this writes to mThisCall.
		mThisCall.setTexture(mTextureList.size()-1);
	}

	@Override
    public void uploadVertexes(float[] value) {
		mVertexCache.add(value);
	}

	@Override
    public void uploadTextureCoors(float[] value) {
		mTextureCoorsCache.add(value);
	}

	@Override
    public void uploadAlpha(float[] value) {
		mAlphaList.add(value);
	}

	@Override
    public void uploadMatrix(BSMatrix matrix) {
		mMatrixList.add(matrix);
		mThisCall.setMatrix(mMatrixList.size()-1);
	}

	@Override
    public void uploadBegin() {
		if (mThisCall == null)
			mThisCall = new DrawCallInner();
		else
			mThisCall.reset();
		// Current cache sizes become the begin indices, so the call covers only arrays appended
		// after this point.
		mThisCall.start(mVertexCache.size(),
                mTextureCoorsCache.size(),
                mAlphaList.size());
	}

	@Override
    public void uploadEnd() {
		mThisCall.end(mVertexCache.size(),
                mTextureCoorsCache.size(),
                mAlphaList.size());

		boolean willShare = false;
		if (mLastCall != null){
			// Merging is allowed only when no other shader was used after the last call, so draw
			// order is kept.
			boolean sameShader = ((this == mReporter.getLastShaderUsed()) ? true : false);
			if (sameShader){
				willShare = this.shareSameUniforms(mLastCall, mThisCall);
			}
		}
		if (willShare){
			int[] list = mThisCall.getEnd();
			// Widens the stored call's range to end where this call ends, so one draw covers both.
			mLastCall.end(list[0], list[1], list[2]);
		}else{
			this.mDrawCallList.add(mThisCall);
			mLastCall = mThisCall;
			// A fresh object is needed because uploadBegin resets mThisCall in place, which would
			// otherwise clear the stored call.
			mThisCall = new DrawCallInner();
			// The token given to the reporter is this call's index in mDrawCallList, later passed
			// back to executeDrawCall.
			mReporter.addDrawCall(this, mDrawCallList.size()-1);
		}
	}
	
	/**
	 * Compares texture and then matrix, and shares only if both match. Last texture 2 and this -1:
	 * this call inherits 2 and the texture matches. Last -1 and this 3: no match. Both -1: match.
	 * Both set: the texture ids are compared. An inherited index stays on thisCall even when the
	 * matrix differs and the call is stored alone.
	 */
	private boolean shareSameUniforms(DrawCallInner lastCall, DrawCallInner thisCall){
		boolean willShare = false;
		
		int thisCallTexToken = thisCall.getTexture();
		int lastCallTexToken = lastCall.getTexture();
		boolean willShareTexture = false;
		if (lastCallTexToken != -1 && thisCallTexToken == -1){
			willShareTexture = true;
			thisCall.setTexture(lastCallTexToken);
		}else if (lastCallTexToken == -1 || thisCallTexToken == -1){
			willShareTexture = (lastCallTexToken == thisCallTexToken);
		}else{
			Texture thisTex = mTextureList.get(thisCallTexToken);
			Texture lastTex = mTextureList.get(lastCallTexToken);
			willShareTexture = ((thisTex.id() == lastTex.id()) ? true : false);
		}
		
		boolean willShareMatrix = false;
		int thisCallMatToken = thisCall.getMatrix();
		int lastCallMatToken = lastCall.getMatrix();
		if (lastCallMatToken != -1 && thisCallMatToken == -1){
			willShareMatrix = true;
			thisCall.setMatrix(lastCallMatToken);
		}else if (lastCallMatToken == -1 || thisCallMatToken == -1){
			willShareMatrix = (lastCallMatToken == thisCallMatToken);
		}else{
			BSMatrix lastMat = mMatrixList.get(lastCallMatToken);
			BSMatrix thisMat = mMatrixList.get(thisCallMatToken);
			// Matrices are compared with equalTo, not by their list index.
			willShareMatrix = (thisMat.equalTo(lastMat));
		}
		
		willShare = willShareTexture && willShareMatrix;
		return willShare;
	}

	private void uploadToGL(FloatBuffer vertex, FloatBuffer color,
                            FloatBuffer alpha, BSMatrix matrix) {
		// Strides are in bytes, at 4 bytes per float: 3 floats per position, 2 per texture
		// coordinate and 1 per alpha.
		GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT,
				false, 3 * 4, vertex);

		GLES20.glVertexAttribPointer(maTexCoorHandle, 2, GLES20.GL_FLOAT,
				false, 2 * 4, color);
		
		GLES20.glVertexAttribPointer(maAlphaHandle, 1, GLES20.GL_FLOAT,
				false, 1 * 4, alpha);

		GLES20.glEnableVertexAttribArray(maPositionHandle);
		GLES20.glEnableVertexAttribArray(maTexCoorHandle);
		GLES20.glEnableVertexAttribArray(maAlphaHandle);

		// The sampler reads texture unit 0.
		GLES20.glUniform1i(muTexHandle, 0);
		GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, matrix.get(), 0);
	}

	private void use() {
		GLES20.glUseProgram(mId);
	}

	@Override
    public void destroy() {
		
	}

	@Override
    public void clearData() {
		mTextureList.clear();
		mMatrixList.clear();
		mVertexCache.clear();
		mTextureCoorsCache.clear();
		mAlphaList.clear();
		mLastCall = null;
		// mThisCall is kept and reset so the next uploadBegin can reuse it.
		if (mThisCall != null){
			mThisCall.reset();
		}
		mDrawCallList.clear();

		BSLog.v(1, "clearFrameData");
	}
	
	// Number of vertices, three floats each
	private int getPointSize(List<float[]> list){
		int listSize = list.size();
		int length = 0;
		for (int i = 0; i < listSize; i++) {
			length += list.get(i).length;
		}
		return (length / 3);
	}

	@Override
	public void executeDrawCall(int token) {
		this.executeDrawCallInner(mDrawCallList.get(token));
	}

	private void executeDrawCallInner(DrawCallInner drawcall){
		// Ranges are half-open, so vertexEnd is excluded.
		List<float[]> vertex = mVertexCache.subList(
                drawcall.vertexBegin, drawcall.vertexEnd);
		FloatBuffer vertexBuffer = NativeBufferConverter.getFloatBuffer(vertex);
		List<float[]> textureCoors = mTextureCoorsCache.subList(
                drawcall.textureCoorsBegin, drawcall.textureCoorsEnd);
		FloatBuffer textureCoorsBuffer = NativeBufferConverter.getFloatBuffer(textureCoors);
		List<float[]> alpha = mAlphaList.subList(
				drawcall.alphaBegin, drawcall.alphaEnd);
		FloatBuffer alphaBuffer = NativeBufferConverter.getFloatBuffer(alpha);
		
		this.use();
		//Upload Matrix
		BSMatrix sp = mReporter.getProjectionMatrix();
		BSMatrix vmMatrix = mMatrixList.get(drawcall.getMatrix());
		// The call's matrix is combined with the reporter's projection matrix before it is sent as
		// uMVPMatrix.
		this.uploadToGL(vertexBuffer, textureCoorsBuffer, alphaBuffer, vmMatrix.copyAndMultiply(sp));
		//Upload Texture
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
				mTextureList.get(drawcall.texture).id());
		//Draw
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, this.getPointSize(vertex));
	}

	/**
	 * Logs each array with its index at error level.
	 */
	private void dumpList(List<float[]> value){
		String outerString = new String();
		for (int i = 0; i < value.size(); i++) {
			String str = listToString(value.get(i));
			outerString += "#"+i+" "+str+"\n";
		}
		
		BSLog.e(1, "vertex dump begin:");
		BSLog.e(1, outerString);
		BSLog.e(1, "vertex dump end");
	}
	
	private String listToString(float[] list){
		String tmp = "[";
		for (float value : list) {
			tmp += " " + value + ",";
		}
		tmp += " ]";
		return tmp;
	}
	
	/**
	 * Describes one draw: half-open ranges into the three caches, and indices into the texture and
	 * matrix lists, with -1 meaning unset.
	 */
	private static class DrawCallInner {
		private int vertexBegin;
		private int vertexEnd;
		private int textureCoorsBegin;
		private int textureCoorsEnd;
		private int alphaBegin;
		private int alphaEnd;
		private int texture;
		private int matrix;

		DrawCallInner(){
			this.reset();
		}

		/**
		 * Leaves the end indices, texture and matrix at 0, not -1.
		 */
		DrawCallInner(int vertexBegin, int textureCoorsBegin, int alphaBegin){
			this.vertexBegin = vertexBegin;
			this.textureCoorsBegin = textureCoorsBegin;
			this.alphaBegin = alphaBegin;
		}

		void setTexture(int texture){
			this.texture = texture;
		}
		void setMatrix(int matrix){
			this.matrix = matrix;
		}

		void start(int vertexBegin, int textureCoorsBegin, int alphaBegin){
			this.vertexBegin = vertexBegin;
			this.textureCoorsBegin = textureCoorsBegin;
			this.alphaBegin = alphaBegin;
		}
		void end(int vertexEnd, int textureCoorsEnd, int alphaEnd){
			this.vertexEnd = vertexEnd;
			this.textureCoorsEnd = textureCoorsEnd;
			this.alphaEnd = alphaEnd;
		}

		int getTexture(){ return texture; }
		int getMatrix(){ return matrix; }
		/**
		 * The order is vertex, texture coordinates, alpha, matching the order of arguments to end.
		 */
		int[] getEnd(){ return (new int[]{vertexEnd, textureCoorsEnd, alphaEnd}); }

		void reset(){
			vertexBegin = -1;
			textureCoorsBegin = -1;
			alphaBegin = -1;
			vertexEnd = -1;
			textureCoorsEnd = -1;
			alphaEnd = -1;
			texture = -1;
			matrix = -1;
		}
	}
}
