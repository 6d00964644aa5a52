/*
 * Callbacks from the GL thread: surface creation, resize and each frame.
 */
package com.ralnevel.sdk.core;

public interface GLThreadCallBack {

	public void onSurfaceCreated();

	public void onSurfaceChanged(int w, int h);

	public void onDrawFrame();

}
