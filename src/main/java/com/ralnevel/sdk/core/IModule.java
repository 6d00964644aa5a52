package com.ralnevel.sdk.core;

/**
 * onUpload runs on the GL thread once per frame, before the queued draw calls run.
 */
public interface IModule<T extends IShader.User> {
    /**
     * Manipulate the data to be displayed in the change
     * methods in your own managed shaders.
     */
    void onUpload();
}
