/*
 * Creates GL textures from resources or bitmaps and caches their names, by resource id in one
 * cache and by a caller-given name in another, so repeated requests reuse one upload. Every lookup
 * returns a new Texture around the cached name, so coordinate changes on one Texture don't affect
 * others. Its GLES calls need the GL context to be current, so it must be used on the GL thread.
 */
package com.ralnevel.sdk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.SparseIntArray;

import java.util.HashMap;
import java.util.Iterator;

class TextureManager {

	/**
	 * Marks a resource id that has no cached texture.
	 */
	private static final int INVALIDATE_TEXTURE = -1;
	
	private final Context mContext;
	
	private final SparseIntArray mResTextureCaches;
	private final HashMap<String, Integer> mBitmapTextureCaches;
	
	TextureManager(Context context) {
		mContext = context;
		mResTextureCaches = new SparseIntArray();
		mBitmapTextureCaches = new HashMap<String, Integer>();
	}
	
	Texture getTexture(int resID) {
		Texture texture = null;
		int textureId = mResTextureCaches.get(resID, INVALIDATE_TEXTURE);
		if (textureId != INVALIDATE_TEXTURE) {
			texture = new Texture(textureId);
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resID);
			textureId = createTexture(bitmap);
			mResTextureCaches.put(resID, textureId);
			texture = new Texture(textureId);
		}
		return texture;
	}
	
	Texture getTexture(String uniqueName, Bitmap bitmap) {
		Texture texture = null;
		Integer result = mBitmapTextureCaches.get(uniqueName);
		// A hit depends only on the name. The bitmap passed is then ignored, even if it differs
		// from the one first uploaded.
		if (result != null) {
			texture = new Texture(result.intValue());
		} else {
			int textureId = createTexture(bitmap);
			mBitmapTextureCaches.put(uniqueName, textureId);
			texture = new Texture(textureId);
		}
		return texture;
	}
	
	private int createTexture(Bitmap bitmap) {
		int[] textures = new int[1];   
		//生成纹理 
		GLES20.glGenTextures(1, textures, 0);
		//生成纹理ID
		int textureID = textures[0];
		
		//绑定纹理ID
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
        // 缩小用最近点采样，放大用线性滤波
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // 纹理坐标超出范围时重复
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
        //绑定bitmap
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        
        return textureID;
	}
	
	void clearTextureCaches() {
		// Both caches go into one array that is deleted in a single call. With 2 resource and 3
		// bitmap textures, slots 0 and 1 take the resource names, and i carries on at 2 for slots
		// 2 to 4.
		int textureSize = mResTextureCaches.size() + mBitmapTextureCaches.size();
		int[] textures = new int[textureSize];
		int i = 0;
		for (; i < mResTextureCaches.size(); i++) {
			textures[i] = mResTextureCaches.valueAt(i);
		} 
		for (Iterator<Integer> it = mBitmapTextureCaches.values().iterator(); it.hasNext(); i++) {
			textures[i] = it.next().intValue();
		}
		GLES20.glDeleteTextures(textureSize, textures, 0);
		mResTextureCaches.clear();
		mBitmapTextureCaches.clear();
	}
	
	void deleteTexture(int resId) {
		// Only the resource cache is searched. An unknown id does nothing, and bitmap textures are
		// removed only by clearTextureCaches.
		int texture = mResTextureCaches.get(resId, INVALIDATE_TEXTURE);
		if (texture != INVALIDATE_TEXTURE) {
			int[] textures = new int[] {texture};
			GLES20.glDeleteTextures(1, textures, 0);
			mResTextureCaches.delete(resId);
		}
	}
}
