/*
 * Interface through which modules hand one draw's texture, vertices, texture coordinates, alpha
 * and matrix to a shader.
 */
package com.ralnevel.sdk.materials.shader;

import com.ralnevel.sdk.core.IShader;
import com.ralnevel.sdk.core.Texture;
import com.ralnevel.sdk.util.BSMatrix;

public interface BaseShader extends IShader.User {
	public void uploadTexture(Texture texture);	
	public void uploadVertexes(float[] value);
	public void uploadTextureCoors(float[] value);
	public void uploadAlpha(float[] value);
	public void uploadMatrix(BSMatrix matrix);
}
