package com.ralnevel.sdk.core;

import com.ralnevel.sdk.util.BSMatrix;

/**
 * Modules use the this information to describe shader <-> vertices dependencies.
 */
public interface DrawCallReporter {

    /**
     * Add drawcall to shader
     * @param shader The shader which used to render
     * @param token The token which is an identifier in the shader to indicate the data to be rendered this time.
     */
    void addDrawCall(IShader.Impl shader, int token);

    /**
     * Used to get available shader, which do not need to perform shader
     * {@link IShader.User#uploadBegin()} and {@link IShader.User#uploadEnd()}
     *
     * Note: If a module needs to use the background shader, you want to ensure that the
     * shader initialization has been done. You must call this method after you have finished using the last module.
     *
     * @return If there are items in the queue, return the last shader that was queued, otherwise return null.
     */
    IShader.Impl getLastShaderUsed();

    /**
     * Get a shared orthogonal projection matrix for the entire rendering framework.
     * You don't need to create an orthogonal projection matrix.
     *
     * Note: Do not change his value unless you really know.
     * @return A matrix
     */
    BSMatrix getProjectionMatrix();
}
