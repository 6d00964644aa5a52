/*
 * Abstract 4x4 transform made of projection, view, model and an extra multiplier matrix, read back
 * as one combined float array through get(). create() always returns a LegacyBSMatrix;
 * CachedBSMatrix is the other subclass shown. The protected getters let one instance copy
 * another's parts.
 */
package com.ralnevel.sdk.util;

public abstract class BSMatrix {
    public static BSMatrix create() {
        return new LegacyBSMatrix();
    }
    protected abstract float[] getProjMatrix();
    protected abstract float[] getViewMatrix();
    protected abstract float[] getModuleMatrix();
    protected abstract float[] getFinalMatrixData();

    public abstract void setCamera(float eyeX, float eyeY, float eyeZ,
                                   float centerX, float centerY, float centerZ,
                                   float upX, float upY, float upZ);
    public abstract void setProjectOrtho(float left, float right, float bottom, float top,
                                float near, float far);
    public abstract void setProjectFrustum (float left, float right, float bottom, float top,
                                           float near, float far);

    public abstract void translate(float x, float y, float z);
    public abstract void rotate(float a, float x, float y, float z);
    public abstract void scale(float x, float y, float z);
    public abstract void multiply(BSMatrix matrix);
    public abstract float[] get();
    public abstract BSMatrix copyAndMultiply(BSMatrix matrix);

    public abstract void clearStaticCache();

    /**
     * Compares the combined arrays from get() element by element with !=, so a NaN entry never
     * matches and 0.0f equals -0.0f. Both get() calls may first recompute a dirty matrix.
     */
    public boolean equalTo(BSMatrix matrix) {
        float[] data1 = get();
        float[] data2 = matrix.get();
        boolean res = true;
        for(int i = 0; i < data1.length; i++) {
            if(data1[i] != data2[i]) {
                res = false;
                break;
            }
        }
        return res;
    }
}
