/*
 * Implements BSMatrix by sharing matrices through static caches instead of computing into
 * per-instance arrays. Camera, projection, translate, rotate and scale matrices are built once for
 * each distinct argument list and then reused, and products are memoized by the list positions of
 * their two operands. Instance fields only hold references into these caches, and get() lazily
 * rebuilds the combined matrix as multiplier × proj × view × model after any setter has marked it
 * dirty. Every operand passed to mutiplyWithCache must already be registered in the matrix list,
 * or it throws. clearStaticCache empties the caches for every instance at once.
 */
package com.ralnevel.sdk.util;

import android.opengl.Matrix;
import android.util.ArrayMap;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Map;

public class CachedBSMatrix extends BSMatrix
{
    /**
     * 3D matrix stack for proj, view, module and final MVP matrix, it's
     * float-by-float
     * */
    protected float[] mProjMatrix = Cache.IDENTITY_MATRIX;
    protected float[] mViewMatrix = Cache.IDENTITY_MATRIX;
    protected float[] mModuleMatrix = Cache.IDENTITY_MATRIX;
    /**
     * Holds the array returned by another matrix's get(); it is applied last, as the leftmost
     * factor in get().
     */
    protected float[] mMultiplyMatrix = Cache.IDENTITY_MATRIX;
    /**
     * get() returns this array directly, and it is usually a shared cache entry, so writing into
     * it would alter the cached result for every instance that reuses it.
     */
    protected float[] mFinalMatrixBuffer = Cache.IDENTITY_MATRIX;
    /**
     * Starts false, so a fresh instance's get() returns the identity without any multiplication.
     */
    private boolean mIsDirty = false;

    /**
     * Registers the identity in the matrix list so it can be an operand of mutiplyWithCache; the
     * contains check prevents a duplicate entry per instance.
     */
    public CachedBSMatrix() {
        Cache.cache(Cache.IDENTITY_MATRIX);
    }

    /**
     * Shares the source's arrays by reference and registers each one, so a LegacyBSMatrix's arrays
     * become valid operands too. The multiplier is not copied and stays identity, and the copy is
     * marked dirty.
     */
    public CachedBSMatrix(BSMatrix matrix) {
        setProjMatrix(matrix.getProjMatrix());
        setViewMatrix(matrix.getViewMatrix());
        setModuleMatrix(matrix.getModuleMatrix());
        setFinalMatrixData(matrix.getFinalMatrixData());
    }

    /**
     * Stores the given array itself rather than a copy, and registers it by reference.
     */
    protected void setProjMatrix(float[] value) {
        mProjMatrix = Cache.getCachedMatrix(value);
        mIsDirty = true;
    }

    protected void setViewMatrix(float[] value) {
        mViewMatrix = Cache.getCachedMatrix(value);
        mIsDirty = true;
    }

    protected void setModuleMatrix(float[] value) {
        mModuleMatrix = Cache.getCachedMatrix(value);
        mIsDirty = true;
    }

    protected void setFinalMatrixData(float[] value) {
        mFinalMatrixBuffer = Cache.getCachedMatrix(value);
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
        // Wraps the nine setLookAtM arguments in a new key array; on a cache hit that array is
        // discarded and the existing matrix is returned.
        mViewMatrix = Cache.getCachedCamera(new float[]{eyeX, eyeY, eyeZ,
                centerX, centerY, centerZ, upX, upY, upZ});
        mIsDirty = true;
    }

    @Override
    public void setProjectOrtho(float left, float right, float bottom, float top, float near, float far) {
        mProjMatrix = Cache.getProjectOrthoCache(new float[] {left, right, bottom, top,
                near, far});
        mIsDirty = true;
    }

    @Override
    public void setProjectFrustum(float left, float right, float bottom, float top, float near, float far) {
        mProjMatrix = Cache.getProjectFrustum(new float[] {left, right, bottom, top,
                near, far});
        mIsDirty = true;
    }

    @Override
    public void translate(float x, float y, float z) {
        // Post-multiplies: model = model × T. Starting from identity, translate(1,0,0) memoizes
        // identity × T under (index of T, index of identity), and later calls with the same model
        // and the same arguments reuse that array.
        float[] translateMatrix = Cache.getTranslateCache(new float[] {x,y,z});
        mModuleMatrix = Cache.mutiplyWithCache(mModuleMatrix, translateMatrix);
        mIsDirty = true;
    }

    @Override
    public void rotate(float a, float x, float y, float z) {
        float[] rotateMatrix = Cache.getRotateCache(new float[] {a,x,y,z});
        mModuleMatrix = Cache.mutiplyWithCache(mModuleMatrix, rotateMatrix);
        mIsDirty = true;
    }

    @Override
    public void scale(float x, float y, float z) {
        float[] scaleMatrix = Cache.getScaleCache(new float[] {x,y,z});
        mModuleMatrix = Cache.mutiplyWithCache(mModuleMatrix, scaleMatrix);
        mIsDirty = true;
    }

    @Override
    public void multiply(BSMatrix matrix) {
        // Compares references only. A matrix whose get() still returns the same array leaves this
        // instance clean and skips re-registration.
        if(mMultiplyMatrix != matrix.get()) {
            mMultiplyMatrix = Cache.getCachedMatrix(matrix.get());
            mIsDirty = true;
        }
    }

    @Override
    public BSMatrix copyAndMultiply(BSMatrix matrix) {
        // Works on a copy, so this instance's multiplier and dirty state are left unchanged.
        BSMatrix newMatrix = new CachedBSMatrix(this);
        newMatrix.multiply(matrix);
        return newMatrix;
    }

    @Override
    public float[] get() {
        if( !mIsDirty) {
            return mFinalMatrixBuffer;
        }

        // Tests the reference, not the values: a registered array that happens to hold identity
        // values still goes through a multiplication.
        if(mViewMatrix != Cache.IDENTITY_MATRIX
                || mModuleMatrix != Cache.IDENTITY_MATRIX) {
            // View × model.
            mFinalMatrixBuffer = Cache.mutiplyWithCache(mViewMatrix, mModuleMatrix);
        } else {
            mFinalMatrixBuffer = Cache.IDENTITY_MATRIX;
        }

        if( mProjMatrix != Cache.IDENTITY_MATRIX ) {
            // Proj × (view × model), skipped when the projection is the shared identity.
            mFinalMatrixBuffer = Cache.mutiplyWithCache(mProjMatrix, mFinalMatrixBuffer);
        }

        if( mMultiplyMatrix != Cache.IDENTITY_MATRIX) {
            // Multiplier × proj × view × model. Each step's result is registered by
            // mutiplyWithCache, so it can be the right operand of the next step.
            mFinalMatrixBuffer = Cache.mutiplyWithCache(mMultiplyMatrix, mFinalMatrixBuffer);
        }
        mIsDirty = false;
        return mFinalMatrixBuffer;
    }

    public static class Cache {

        /**
         * Column-major 4x4 identity. Its reference means "unset" throughout this class, so it must
         * never be written into.
         */
        public static final float[] IDENTITY_MATRIX = new float[] {
                1.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 1.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 1.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f
        };

        /**
         * Arrays hash by identity, so map lookups by content would miss; each getter instead scans
         * keySet with floatEquals, which is linear in the number of cached entries.
         */
        private static final Map<float[], float[]> mCameraCache = new ArrayMap<>();
        private static final Map<float[], float[]> mProjectOrthoCache = new ArrayMap<>();
        private static final Map<float[], float[]> mProjectFrustum = new ArrayMap<>();
        private static final Map<float[], float[]> mTranslateCache = new ArrayMap<>();
        private static final Map<float[], float[]> mRotateCache = new ArrayMap<>();
        private static final Map<float[], float[]> mScaleCache = new ArrayMap<>();

        /**
         * Every known matrix, with its list position serving as the ID in the product memo.
         * Entries are only removed by clear(), so each distinct result adds one entry.
         */
        private static final ArrayList<float[]> mMatrixCache = new ArrayList<>();
        /**
         * Product memo: outer key is the right operand's index, inner key is the left operand's
         * index, and the value is left × right.
         */
        private static final SparseArray<SparseArray<float[]>> mMatrixOpCache= new SparseArray<>();

        /**
         * Arrays of different lengths never match, and a NaN argument never matches, so each call
         * containing a NaN builds and stores a new entry.
         */
        private static boolean floatEquals(float[] f0, float[] f1) {
            if(f0.length != f1.length) {
                return false;
            }
            for(int i = 0; i < f0.length; i++) {
                if(f0[i] != f1[i]) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Expects the nine setLookAtM arguments in the order eye, center, up.
         */
        static float[] getCachedCamera(float[] data) {
            float[] cameraMatrix;
            for(float[] source : mCameraCache.keySet()) {
                if(floatEquals(data, source)) {
                    cameraMatrix = mCameraCache.get(source);
                    return cameraMatrix;
                }
            }
            // A private clone, so the shared identity is never overwritten.
            cameraMatrix = IDENTITY_MATRIX.clone();
            Matrix.setLookAtM(cameraMatrix,
                    0,
                    data[0],
                    data[1],
                    data[2],
                    data[3],
                    data[4],
                    data[5],
                    data[6],
                    data[7],
                    data[8]);
            // The caller's argument array becomes the key, and the result is registered so it can
            // be multiplied.
            mCameraCache.put(data, cameraMatrix);
            mMatrixCache.add(cameraMatrix);
            return cameraMatrix;
        }

        /**
         * Expects left, right, bottom, top, near, far in the order orthoM takes them.
         */
        static float[] getProjectOrthoCache(float[] data) {
            float[] projectOrthoMatrix;
            for(float[] source : mProjectOrthoCache.keySet()) {
                if(floatEquals(data, source)) {
                    projectOrthoMatrix = mProjectOrthoCache.get(source);
                    return projectOrthoMatrix;
                }
            }
            projectOrthoMatrix = IDENTITY_MATRIX.clone();
            Matrix.orthoM(projectOrthoMatrix,
                    0,
                    data[0],
                    data[1],
                    data[2],
                    data[3],
                    data[4],
                    data[5]);
            mProjectOrthoCache.put(data, projectOrthoMatrix);
            mMatrixCache.add(projectOrthoMatrix);
            return projectOrthoMatrix;
        }

        /**
         * Same lookup-or-build pattern as the ortho cache, using frustumM with the same six
         * arguments.
         */
        static float[] getProjectFrustum(float[] data) {
            float[] projectFrustumMatrix;
            for(float[] source : mProjectFrustum.keySet()) {
                if(floatEquals(data, source)) {
                    projectFrustumMatrix = mProjectFrustum.get(source);
                    return projectFrustumMatrix;
                }
            }
            projectFrustumMatrix = IDENTITY_MATRIX.clone();
            Matrix.frustumM(projectFrustumMatrix,
                    0,
                    data[0],
                    data[1],
                    data[2],
                    data[3],
                    data[4],
                    data[5]);
            mProjectFrustum.put(data, projectFrustumMatrix);
            mMatrixCache.add(projectFrustumMatrix);
            return projectFrustumMatrix;
        }

        static float[] getTranslateCache(float[] data) {
            float[] translateMatrix;
            for(float[] source : mTranslateCache.keySet()) {
                if(floatEquals(data, source)) {
                    translateMatrix = mTranslateCache.get(source);
                    return translateMatrix;
                }
            }
            // translateM multiplies onto what the array already holds, so starting from an
            // identity clone yields the pure translation.
            translateMatrix = IDENTITY_MATRIX.clone();
            Matrix.translateM(translateMatrix,
                    0,
                    data[0],
                    data[1],
                    data[2]);
            mTranslateCache.put(data, translateMatrix);
            mMatrixCache.add(translateMatrix);
            return translateMatrix;
        }

        /**
         * Expects the angle in degrees, as rotateM takes it, followed by the axis x, y, z.
         */
        static float[] getRotateCache(float[] data) {
            float[] rotateMatrix;
            for(float[] source : mRotateCache.keySet()) {
                if(floatEquals(data, source)) {
                    rotateMatrix = mRotateCache.get(source);
                    return rotateMatrix;
                }
            }
            rotateMatrix = IDENTITY_MATRIX.clone();
            Matrix.rotateM(rotateMatrix,
                    0,
                    data[0],
                    data[1],
                    data[2],
                    data[3]);
            mRotateCache.put(data, rotateMatrix);
            mMatrixCache.add(rotateMatrix);
            return rotateMatrix;
        }

        static float[] getScaleCache(float[] data) {
            float[] scaleMatrix;
            for(float[] source : mScaleCache.keySet()) {
                if(floatEquals(data, source)) {
                    scaleMatrix = mScaleCache.get(source);
                    return scaleMatrix;
                }
            }
            // As with translation, scaleM scales the existing contents, so the identity start
            // yields the pure scale matrix.
            scaleMatrix = IDENTITY_MATRIX.clone();
            Matrix.scaleM(scaleMatrix,
                    0,
                    data[0],
                    data[1],
                    data[2]);
            mScaleCache.put(data, scaleMatrix);
            mMatrixCache.add(scaleMatrix);
            return scaleMatrix;
        }

        /**
         * ArrayList.contains uses array equals, which is reference identity, so two arrays with
         * equal contents are registered as separate entries.
         */
        static void cache(float[] data) {
            if(!mMatrixCache.contains(data)) {
                mMatrixCache.add(data);
            }
        }

        /**
         * Registers the array by reference and returns it unchanged; no lookup by content takes
         * place.
         */
        static float[] getCachedMatrix(float[] data) {
            if(!mMatrixCache.contains(data)) {
                mMatrixCache.add(data);
            }

            return data;
        }

        /**
         * Finds both operands by reference. For example, with identity at index 0 and T at index
         * 1, identity × T is stored at [1][0], and its new array is appended at index 2 so it can
         * be an operand later.
         */
        static float[] mutiplyWithCache(float[] data1, float[] data2) {
            int index_1 = CachedBSMatrix.Cache.mMatrixCache.indexOf(data1);
            int index_2 = CachedBSMatrix.Cache.mMatrixCache.indexOf(data2);

            // An operand that is absent from the list, including any array held from before
            // clear(), makes the call throw.
            if (index_1 == -1 || index_2 == -1) {
                throw new RuntimeException("roate matrix not cached. indexLeft = "
                        + index_1
                        + ", indexRight = "
                        + index_2);
            }

            float[] subResult = null;
            // Returns null when no product with this right operand exists yet; the empty inner map
            // is created and stored so the insert below has a target.
            SparseArray<float[]> subList = CachedBSMatrix.Cache.mMatrixOpCache.get(index_2, null);
            if(subList != null) {
                subResult = subList.get(index_1, null);
            }
            else {
                subList = new SparseArray<>();
                CachedBSMatrix.Cache.mMatrixOpCache.put(index_2, subList);
            }

            if(subResult == null) {
                // A new array, separate from both operands, which is then registered as the
                // result.
                subResult = new float[16];
                Matrix.multiplyMM(subResult, 0, data1, 0, data2, 0);
                subList.put(index_1, subResult);
                CachedBSMatrix.Cache.mMatrixCache.add(subResult);
            }
            return subResult;
        }

        /**
         * Empties every cache and re-adds the identity at index 0. Any instance still holding a
         * non-identity model matrix will then throw on its next translate, rotate or scale.
         */
        static void clear() {
            mCameraCache.clear();
            mProjectOrthoCache.clear();
            mProjectFrustum.clear();
            mTranslateCache.clear();
            mRotateCache.clear();
            mScaleCache.clear();
            mMatrixCache.clear();
            mMatrixOpCache.clear();

            mMatrixCache.add(IDENTITY_MATRIX);
        }
    }

    /**
     * Produces text such as "Value = [1.0,0.0,…,0.0,]", including a trailing comma before the
     * bracket.
     */
    public static String floatToString(float[] matrixData) {
        String s0 = "Value = [";
        for(int i = 0; i < matrixData.length; i++) {
            s0 += matrixData[i];
            s0 += ",";
        }

        s0 += "]";
        return s0;
    }

    @Override
    public void clearStaticCache() {
        CachedBSMatrix.Cache.clear();
    }
}
