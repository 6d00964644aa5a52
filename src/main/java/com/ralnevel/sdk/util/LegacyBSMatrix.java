/*
 * Implements BSMatrix with per-instance arrays that android.opengl.Matrix writes in place. The
 * shared IDENTITY_MATRIX reference stands for "unset": before each in-place write, a mutator swaps
 * that reference for a private clone, so the shared array is never modified. get() lazily rebuilds
 * the final buffer as multiplier × proj × view × model once a setter or transform has marked the
 * matrix dirty. The copy constructor clones every part that is not the shared identity, which
 * gives copyAndMultiply an independent matrix.
 */
package com.ralnevel.sdk.util;

import android.opengl.Matrix;

public class LegacyBSMatrix extends BSMatrix
{
    /*
     * 3D matrix stack for proj, view, module and final MVP matrix, it's
     * float-by-float
     */
    public static final float[] IDENTITY_MATRIX = new float[] {
            1.0f,
            0.0f,
            0.0f,
            0.0f,
            0.0f,
            1.0f,
            0.0f,
            0.0f,
            0.0f,
            0.0f,
            1.0f,
            0.0f,
            0.0f,
            0.0f,
            0.0f,
            1.0f
    };
    /**
     * All parts start as the shared identity reference, and isID tests that reference rather than
     * the values.
     */
    protected float[] mProjMatrix = IDENTITY_MATRIX;
    protected float[] mViewMatrix = IDENTITY_MATRIX;
    protected float[] mModuleMatrix = IDENTITY_MATRIX;
    /**
     * Held by reference from another matrix's get() and never cloned here.
     */
    protected float[] mMultiplyMatrix = IDENTITY_MATRIX;
    protected float[] mFinalMatrixBuffer = IDENTITY_MATRIX;
    private boolean mIsDirty = false;

    public LegacyBSMatrix() { }

    /**
     * Only parts that differ from the shared identity are cloned, through the setters; the
     * multiplier is not copied and stays identity.
     */
    public LegacyBSMatrix(LegacyBSMatrix matrix) {

        if (matrix.mProjMatrix != IDENTITY_MATRIX){
            setProjMatrix(matrix.mProjMatrix);
        }

        if (matrix.mViewMatrix != IDENTITY_MATRIX){
            setViewMatrix(matrix.mViewMatrix);
        }

        if (matrix.mModuleMatrix != IDENTITY_MATRIX){
            setModuleMatrix(matrix.mModuleMatrix);
        }

        if (matrix.mFinalMatrixBuffer != IDENTITY_MATRIX){
            setFinalMatrixData(matrix.mFinalMatrixBuffer);
        }
    }

    protected void setProjMatrix(float[] value) {
        // The clone keeps this instance independent of the source array.
        mProjMatrix = value.clone();
        mIsDirty = true;
    }

    protected void setViewMatrix(float[] value) {
        mViewMatrix = value.clone();
        mIsDirty = true;
    }

    protected void setModuleMatrix(float[] value) {
        mModuleMatrix = value.clone();
        mIsDirty = true;
    }

    protected void setFinalMatrixData(float[] value) {
        mFinalMatrixBuffer = value.clone();
        mIsDirty = true;
    }

    @Override
    protected float[] getProjMatrix() {
        return mProjMatrix;
    }

    @Override
    protected float[] getViewMatrix() {
        return mViewMatrix;
    }

    @Override
    protected float[] getModuleMatrix() {
        return mModuleMatrix;
    }

    @Override
    protected float[] getFinalMatrixData() {
        return mFinalMatrixBuffer;
    }

    @Override
    public void setCamera(float eyeX, float eyeY, float eyeZ,
                          float centerX, float centerY, float centerZ,
                          float upX, float upY, float upZ) {
        // Without this clone, setLookAtM would overwrite the shared IDENTITY_MATRIX for every
        // instance.
        if(isID(mViewMatrix)) {
            mViewMatrix = mViewMatrix.clone();
        }

        Matrix.setLookAtM(mViewMatrix,
                0,
                eyeX,
                eyeY,
                eyeZ,
                centerX, centerY, centerZ,
                upX, upY, upZ);
        mIsDirty = true;
    }

    @Override
    public void setProjectOrtho(float left, float right, float bottom, float top, float near, float far) {
        if(isID(mProjMatrix)) {
            // Copy-on-write, so that orthoM writes into a private array.
            mProjMatrix = mProjMatrix.clone();
        }

        Matrix.orthoM(mProjMatrix,
                0,
                left, right, bottom, top,
                near, far);
        mIsDirty = true;
    }

    @Override
    public void setProjectFrustum(float left, float right, float bottom, float top, float near, float far) {
        if(isID(mProjMatrix)) {
            mProjMatrix = mProjMatrix.clone();
        }

        Matrix.frustumM(mProjMatrix,
                0,
                left,
                right,
                bottom,
                top,
                near,
                far);
        mIsDirty = true;
    }

    @Override
    public void translate(float x, float y, float z) {
        if(isID(mModuleMatrix)) {
            // translateM post-multiplies in place (model = model × T), so the last call made is
            // the first one applied to vertices.
            mModuleMatrix = mModuleMatrix.clone();
        }

        Matrix.translateM(mModuleMatrix,
                0,
                x, y, z);
        mIsDirty = true;
    }

    @Override
    public void rotate(float a, float x, float y, float z) {
        if(isID(mModuleMatrix)) {
            mModuleMatrix = mModuleMatrix.clone();
        }

        Matrix.rotateM(mModuleMatrix,
                0,
                a,
                x, y, z);
        mIsDirty = true;
    }

    @Override
    public void scale(float x, float y, float z) {
        if(isID(mModuleMatrix)) {
            mModuleMatrix = mModuleMatrix.clone();
        }

        Matrix.scaleM(mModuleMatrix,
                0,
                x, y, z);
        mIsDirty = true;
    }

    @Override
    public void multiply(BSMatrix matrix) {
        // Compares references only, and stores the other matrix's buffer without copying it.
        if(mMultiplyMatrix != matrix.get()) {
            mMultiplyMatrix = matrix.get();
            mIsDirty = true;
        }
    }

    @Override
    public BSMatrix copyAndMultiply(BSMatrix matrix) {
        // Because of the clones, later transforms on either matrix do not affect the other.
        BSMatrix newMatrix = new LegacyBSMatrix(this);  //deep copy;
        newMatrix.multiply(matrix);
        return newMatrix;
    }

    @Override
    public float[] get() {
        if( !mIsDirty) {
            return mFinalMatrixBuffer;
        }

        // When view and model are both the shared identity but the buffer holds an earlier result,
        // setIdentityM resets that private array instead of reassigning the shared one.
        if(mViewMatrix != IDENTITY_MATRIX
                || mModuleMatrix != IDENTITY_MATRIX) {
            // Clones before the first in-place write, so the shared identity stays untouched.
            if(isID(mFinalMatrixBuffer)) {
                mFinalMatrixBuffer = mFinalMatrixBuffer.clone();
            }

            Matrix.multiplyMM(mFinalMatrixBuffer, 0, mViewMatrix, 0, mModuleMatrix, 0);
        } else if(!isID(mFinalMatrixBuffer)) {
            Matrix.setIdentityM(mFinalMatrixBuffer, 0);
        }

        if( mProjMatrix != IDENTITY_MATRIX ) {
            if(isID(mFinalMatrixBuffer)) {
                mFinalMatrixBuffer = mFinalMatrixBuffer.clone();
            }
            // The right operand is a clone of the buffer, so multiplyMM never reads and writes the
            // same array.
            Matrix.multiplyMM(mFinalMatrixBuffer, 0, mProjMatrix, 0, mFinalMatrixBuffer.clone(), 0);
        }

        if( mMultiplyMatrix != IDENTITY_MATRIX) {
            if(isID(mFinalMatrixBuffer)) {
                mFinalMatrixBuffer = mFinalMatrixBuffer.clone();
            }
            // Same clone-as-operand step, applying the multiplier last as the leftmost factor.
            Matrix.multiplyMM(mFinalMatrixBuffer, 0, mMultiplyMatrix, 0, mFinalMatrixBuffer.clone(), 0);
        }
        mIsDirty = false;
        return mFinalMatrixBuffer;
    }

    /**
     * Overload for LegacyBSMatrix arguments with the same element-wise comparison as the base
     * equalTo.
     */
    public boolean equalTo(LegacyBSMatrix matrix) {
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

    public String floatToString(float[] matrixData) {
        String s0 = "Value = [";
        for(int i = 0; i < matrixData.length; i++) {
            s0 += matrixData[i];
            s0 += ",";
        }

        s0 += "]";
        return s0;
    }

    /**
     * Reference test: a clone holding identity values returns false.
     */
    public boolean isID(float[] matrixDate) {
        return matrixDate == IDENTITY_MATRIX;
    }

    @Override
    public void clearStaticCache() {
        //do nothing
    }
}
