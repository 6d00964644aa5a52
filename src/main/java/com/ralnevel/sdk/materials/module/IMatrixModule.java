/*
 * Matrix controls: an own matrix, a second matrix that Module and Batch2DModule combine with it
 * unless it is marked independent, and a switch that skips the matrix upload.
 */
package com.ralnevel.sdk.materials.module;

import com.ralnevel.sdk.core.IModule;
import com.ralnevel.sdk.core.IShader;
import com.ralnevel.sdk.util.BSMatrix;

public interface IMatrixModule<T extends IShader.User> extends IModule<IShader.User> {
    void setMatrix(BSMatrix matrix);

    void multiplyMatrix(BSMatrix matrix);

    void enableMatrix(boolean willEnable);

    boolean matrixEnabled();

    void matrixIndependentFromParent(boolean willEnable);

    BSMatrix getMatrix();
}
