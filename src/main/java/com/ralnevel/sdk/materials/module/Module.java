/*
 * Draws one textured rectangle. Position, size and texture edges are turned into six vertices and
 * six texture coordinates as soon as they are set, so onUpload only copies prepared arrays to the
 * shader. Alpha is kept per vertex and scaled by the multiplier on a copy at upload time. The
 * matrix is uploaded alone, combined with the multiply matrix, or not at all. A missing shader is
 * only logged, and such a module skips drawing.
 */
package com.ralnevel.sdk.materials.module;

import com.ralnevel.sdk.core.EffectsInstance;
import com.ralnevel.sdk.core.Texture;
import com.ralnevel.sdk.materials.shader.BaseShader;
import com.ralnevel.sdk.materials.shader.BaseShaderImpl;
import com.ralnevel.sdk.util.BSLog;
import com.ralnevel.sdk.util.BSMatrix;

public class Module implements IAlphaModule<BaseShader>, IMatrixModule<BaseShader> {
    // 位置数据的分量下标
    protected static final int X = 0;
    protected static final int Y = 1;
    protected static final int Z = 2;
    protected static final int WIDGHT = 0;
    protected static final int HEIGHT = 1;

    private Texture mTexture;
    protected final float[] mPosition = new float[3];
    protected final float[] mSize = new float[2];
    protected final float[] mVertexes = new float[6 * 3];
    private final float[] mTextureCoors = new float[6 * 2];
    private float mMultiplyAlpha = 1;
    /**
     * Six equal entries, one per vertex. Only setAlpha writes them, so getAlpha can read the
     * first.
     */
    private final float[] mAlpha = new float[6];
    private boolean mIndependent = false;
    private boolean mEnableMatrix = true;
    private BSMatrix mMatrix = BSMatrix.create();
    private BSMatrix mMultiplyMatrix = BSMatrix.create();
    private boolean mVisible = true;
    private final BaseShader mShader;

    public Module(EffectsInstance effectsInstance) {
        mShader = (BaseShader) effectsInstance.getShader(BaseShaderImpl.class);
        if (mShader == null) {
            // Only logs here; onUpload later checks for a null shader and returns.
            BSLog.e(13, "can't get shader BaseShaderImpl");
        }
        // Initialises the vertex array: with zero position and size, all six vertices sit at (0,
        // 0, 0).
        setPosition(0, 0, 0);
        setSize(0, 0);
        setAlpha(1);
    }

    public Module(BaseShader baseShader) {
        mShader = baseShader;
        if (mShader == null) {
            BSLog.e(13, "module must have a shader");
        }
        setPosition(0, 0, 0);
        setSize(0, 0);
        setAlpha(1);
    }

    public void setPosition(float x, float y, float z) {
        mPosition[X] = x;
        mPosition[Y] = y;
        mPosition[Z] = z;
        // Vertices are recomputed on every call, so position and size changes take effect at the
        // next upload.
        updateVertex();
    }

    public void setSize(float width, float height) {
        mSize[WIDGHT] = width;
        mSize[HEIGHT] = height;
        updateVertex();
    }

    public void setTexture(Texture texture) {
        this.mTexture = texture;
        // The texture must be non-null here, since its edges are read right away.
        updateTextureCoordinates();
    }

    // 需先调用setTexture(Texture)设置纹理
    public void setTextureCoors(float left, float top, float right, float bottom) {
        // Passes the four edges to the texture object and rebuilds the coordinates from what it
        // then reports.
        this.mTexture.left(left);
        this.mTexture.top(top);
        this.mTexture.right(right);
        this.mTexture.bottom(bottom);
        updateTextureCoordinates();
    }

    @Override
    public void setAlpha(float alpha) {
        for (int i = 0; i < mAlpha.length; i++) {
            mAlpha[i] = alpha;
        }
    }

    @Override
    public float getAlpha() {
        return mAlpha[0];
    }

    @Override
    public void multiplyAlpha(float alpha) {
        // Replaces the previous multiplier instead of multiplying into it.
        mMultiplyAlpha = alpha;
    }

    private void updateVertex() {
        //TODO 根据顶点物理意义赋值
        //default（如果模块使用默认顶点顺序，才调用该方法，如果客户修改了顶点顺序，则该方法不可调用）
        int point = 0;

        // Same corner order as Batch2DModule: (x, y+h), (x+w, y+h), (x+w, y), then (x, y+h), (x+w,
        // y), (x, y), all at depth z. For position (10, 20, 0) and size (4, 6) the first vertex is
        // (10, 26, 0).
        mVertexes[point * 3 + X] = mPosition[X];
        mVertexes[point * 3 + Y] = mPosition[Y] + mSize[HEIGHT];
        mVertexes[point * 3 + Z] = mPosition[Z];

        point++;

        mVertexes[point * 3 + X] = mPosition[X] + mSize[WIDGHT];
        mVertexes[point * 3 + Y] = mPosition[Y] + mSize[HEIGHT];
        mVertexes[point * 3 + Z] = mPosition[Z];

        point++;

        mVertexes[point * 3 + X] = mPosition[X] + mSize[WIDGHT];
        mVertexes[point * 3 + Y] = mPosition[Y];
        mVertexes[point * 3 + Z] = mPosition[Z];

        point++;

        mVertexes[point * 3 + X] = mPosition[X];
        mVertexes[point * 3 + Y] = mPosition[Y] + mSize[HEIGHT];
        mVertexes[point * 3 + Z] = mPosition[Z];

        point++;

        mVertexes[point * 3 + X] = mPosition[X] + mSize[WIDGHT];
        mVertexes[point * 3 + Y] = mPosition[Y];
        mVertexes[point * 3 + Z] = mPosition[Z];

        point++;

        mVertexes[point * 3 + X] = mPosition[X];
        mVertexes[point * 3 + Y] = mPosition[Y];
        mVertexes[point * 3 + Z] = mPosition[Z];
    }

    private void updateTextureCoordinates() {
        //TODO 根据顶点物理意义赋值
        mTextureCoors[0 * 2 + X] = mTexture.left();
        mTextureCoors[0 * 2 + Y] = mTexture.bottom();

        mTextureCoors[1 * 2 + X] = mTexture.right();
        mTextureCoors[1 * 2 + Y] = mTexture.bottom();

        mTextureCoors[2 * 2 + X] = mTexture.right();
        mTextureCoors[2 * 2 + Y] = mTexture.top();

        mTextureCoors[3 * 2 + X] = mTexture.left();
        mTextureCoors[3 * 2 + Y] = mTexture.bottom();

        mTextureCoors[4 * 2 + X] = mTexture.right();
        mTextureCoors[4 * 2 + Y] = mTexture.top();

        mTextureCoors[5 * 2 + X] = mTexture.left();
        mTextureCoors[5 * 2 + Y] = mTexture.top();
    }

    @Override
    public void onUpload() {
        if (!mVisible) {
            return;
        }
        if (mShader == null) {
            return;
        }
        mShader.uploadBegin();
        mShader.uploadTexture(mTexture);
        mShader.uploadVertexes(mVertexes);
        mShader.uploadTextureCoors(mTextureCoors);
        // Scales a copy, so repeated uploads never compound the multiplier; alpha 0.5 with
        // multiplier 0.6 uploads 0.3 each time.
        float[] mulitpliedAlpha = mAlpha.clone();
        for (int i = 0; i < mulitpliedAlpha.length; i++) {
            mulitpliedAlpha[i] *= mMultiplyAlpha;
        }
        mShader.uploadAlpha(mulitpliedAlpha);
        if (mEnableMatrix) {
            // Independent modules ignore mMultiplyMatrix; others upload their matrix combined with
            // it. Nothing is uploaded when the matrix is disabled.
            if (mIndependent) {
                mShader.uploadMatrix(mMatrix);
            } else {
                mShader.uploadMatrix(mMatrix.copyAndMultiply(mMultiplyMatrix));
            }
        }
        mShader.uploadEnd();
    }

    public void setVisibility(boolean visible) {
        mVisible = visible;
    }

    public boolean visible() {
        return mVisible;
    }

    @Override
    public void setMatrix(BSMatrix matrix) {
        mMatrix = matrix;
    }

    @Override
    public void multiplyMatrix(BSMatrix matrix) {
        mMultiplyMatrix = matrix;
    }

    @Override
    public void enableMatrix(boolean willEnable) {
        mEnableMatrix = willEnable;
    }

    @Override
    public boolean matrixEnabled() {
        return mEnableMatrix;
    }

    @Override
    public void matrixIndependentFromParent(boolean willEnable) {
        mIndependent = willEnable;
    }

    @Override
    public BSMatrix getMatrix() {
        return mMatrix;
    }
}
