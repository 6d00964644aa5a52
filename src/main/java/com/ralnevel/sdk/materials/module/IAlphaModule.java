/*
 * Alpha controls: a base alpha and a separate multiplier that Module and Batch2DModule apply at
 * upload.
 */
package com.ralnevel.sdk.materials.module;

import com.ralnevel.sdk.core.IModule;
import com.ralnevel.sdk.core.IShader;

interface IAlphaModule<T extends IShader.User> extends IModule<IShader.User> {
    void setAlpha(float alpha);

    float getAlpha();

    void multiplyAlpha(float alpha);
}
