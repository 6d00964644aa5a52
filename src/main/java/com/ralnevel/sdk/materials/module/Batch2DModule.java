/*
 * Draws a whole list of Batch2DParticle with a single shader upload. Each onUpload rebuilds
 * vertex, texture-coordinate and alpha arrays from the particles' current fields, giving every
 * particle two triangles over the full texture region. It then sends the texture, the arrays and,
 * when enabled, a matrix between uploadBegin and uploadEnd. The particle list is held by reference
 * and read at each upload. setParticles and setTexture must be called before a visible upload.
 */
package com.ralnevel.sdk.materials.module;

import com.ralnevel.sdk.core.EffectsInstance;
import com.ralnevel.sdk.core.Texture;
import com.ralnevel.sdk.materials.algorithm.Batch2DParticle;
import com.ralnevel.sdk.materials.shader.BaseShader;
import com.ralnevel.sdk.materials.shader.BaseShaderImpl;
import com.ralnevel.sdk.util.BSMatrix;

import java.util.ArrayList;

public class Batch2DModule implements IAlphaModule<BaseShader>, IMatrixModule<BaseShader> {
    // 位置数据的分量下标
    protected static final int X = 0;
    protected static final int Y = 1;
    protected static final int Z = 2;

    private Texture mTexture = null;
    /**
     * multiplyAlpha replaces this factor rather than accumulating it. At upload it is combined
     * with mAlpha and each particle's alpha.
     */
    private float mMultiplyAlpha = 1;
    private float mAlpha = 1;
    /**
     * When true the matrix is uploaded alone; when false it is combined with mMultiplyMatrix.
     */
    private boolean mIndependent = false;
    private boolean mEnableMatrix = true;
    private BSMatrix mMatrix = BSMatrix.create();
    private BSMatrix mMultiplyMatrix = BSMatrix.create();
    private boolean mVisible = true;
    /**
     * Null until setParticles is called; onUpload dereferences it whenever the module is visible.
     */
    private ArrayList<Batch2DParticle> mParticles = null;
    private final BaseShader mShader;

    public Batch2DModule(EffectsInstance effectsInstance) {
        // Both constructors throw when no shader is available, so mShader is never null
        // afterwards.
        mShader = (BaseShader) effectsInstance.getShader(BaseShaderImpl.class);
        if (mShader == null) {
            throw new RuntimeException("can't get shader BaseShaderImpl");
        }
        setAlpha(1);
    }

    public Batch2DModule(BaseShader baseShader) {
        mShader = baseShader;
        if (mShader == null) {
            throw new RuntimeException("module must have a shader");
        }
        setAlpha(1);
    }

    public void setParticles(ArrayList<Batch2DParticle> particles) {
        mParticles = particles;
    }

    public void setTexture(Texture texture) {
        this.mTexture = texture;
    }

    @Override
    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    @Override
    public float getAlpha() {
        return mAlpha;
    }

    @Override
    public void multiplyAlpha(float alpha) {
        mMultiplyAlpha = alpha;
    }

    @Override
    public void setMatrix(BSMatrix matrix) {
        mMatrix = matrix;
    }

    @Override
    public void multiplyMatrix(BSMatrix matrix) {
        // Stores the matrix by reference. It is applied at upload only when the module is not
        // independent.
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

    public void setVisibility(boolean visible) {
        mVisible = visible;
    }

    public boolean visible() {
        return mVisible;
    }

    @Override
    public void onUpload() {
        if (!mVisible) {
            return;
        }
        // Nothing is uploaded for an empty list, not even uploadBegin.
        int particleCount = mParticles.size();
        if (particleCount == 0) {
            return;
        }

        float texLeft = mTexture.left();
        float texTop = mTexture.top();
        float texRight = mTexture.right();
        float texBottom = mTexture.bottom();

        // Six vertices per particle form two triangles. Each vertex has 3 position floats, 2
        // texture floats and 1 alpha, giving strides of 18, 12 and 6 per particle.
        float[] vertexes = new float[particleCount * 3 * 6];
        float[] textureCoors = new float[particleCount * 2 * 6];
        float[] alphas = new float[particleCount * 6];
        for (int i = 0; i < particleCount; i++) {
            Batch2DParticle particle = mParticles.get(i);
            // Example: particle alpha 0.5, module alpha 1 and multiplier 0.8 give 0.4 for all six
            // vertices.
            float alpha = particle.mAlpha * mAlpha * mMultiplyAlpha;
            int point = 0;

            // The index is the particle stride plus the vertex offset plus the component; for
            // particle 2, vertex 3, Y it is 2*18 + 3*3 + 1 = 46. Z is always 0 here.
            vertexes[i * 3 * 6 + point * 3 + X] = particle.mX;
            vertexes[i * 3 * 6 + point * 3 + Y] = particle.mY + particle.mHeight;
            vertexes[i * 3 * 6 + point * 3 + Z] = 0;
            // Corners at y+h take the texture's bottom edge and corners at y its top edge.
            textureCoors[i * 2 * 6 + point * 2 + X] = texLeft;
            textureCoors[i * 2 * 6 + point * 2 + Y] = texBottom;
            alphas[i * 6 + point] = alpha;

            point++;

            // The first triangle has corners (x, y+h), (x+w, y+h) and (x+w, y).
            vertexes[i * 3 * 6 + point * 3 + X] = particle.mX + particle.mWidth;
            vertexes[i * 3 * 6 + point * 3 + Y] = particle.mY + particle.mHeight;
            vertexes[i * 3 * 6 + point * 3 + Z] = 0;
            textureCoors[i * 2 * 6 + point * 2 + X] = texRight;
            textureCoors[i * 2 * 6 + point * 2 + Y] = texBottom;
            alphas[i * 6 + point] = alpha;

            point++;

            vertexes[i * 3 * 6 + point * 3 + X] = particle.mX + particle.mWidth;
            vertexes[i * 3 * 6 + point * 3 + Y] = particle.mY;
            vertexes[i * 3 * 6 + point * 3 + Z] = 0;
            textureCoors[i * 2 * 6 + point * 2 + X] = texRight;
            textureCoors[i * 2 * 6 + point * 2 + Y] = texTop;
            alphas[i * 6 + point] = alpha;

            point++;

            // The second triangle is (x, y+h), (x+w, y), (x, y); together the two cover the
            // rectangle from (x, y) to (x+w, y+h).
            vertexes[i * 3 * 6 + point * 3 + X] = particle.mX;
            vertexes[i * 3 * 6 + point * 3 + Y] = particle.mY + particle.mHeight;
            vertexes[i * 3 * 6 + point * 3 + Z] = 0;
            textureCoors[i * 2 * 6 + point * 2 + X] = texLeft;
            textureCoors[i * 2 * 6 + point * 2 + Y] = texBottom;
            alphas[i * 6 + point] = alpha;

            point++;

            vertexes[i * 3 * 6 + point * 3 + X] = particle.mX + particle.mWidth;
            vertexes[i * 3 * 6 + point * 3 + Y] = particle.mY;
            vertexes[i * 3 * 6 + point * 3 + Z] = 0;
            textureCoors[i * 2 * 6 + point * 2 + X] = texRight;
            textureCoors[i * 2 * 6 + point * 2 + Y] = texTop;
            alphas[i * 6 + point] = alpha;

            point++;

            vertexes[i * 3 * 6 + point * 3 + X] = particle.mX;
            vertexes[i * 3 * 6 + point * 3 + Y] = particle.mY;
            vertexes[i * 3 * 6 + point * 3 + Z] = 0;
            textureCoors[i * 2 * 6 + point * 2 + X] = texLeft;
            textureCoors[i * 2 * 6 + point * 2 + Y] = texTop;
            alphas[i * 6 + point] = alpha;
        }

        // All uploads for one draw sit between uploadBegin and uploadEnd.
        mShader.uploadBegin();

        mShader.uploadTexture(mTexture);
        mShader.uploadVertexes(vertexes);
        mShader.uploadTextureCoors(textureCoors);
        mShader.uploadAlpha(alphas);
        // When the matrix is disabled, no matrix is uploaded at all.
        if (mEnableMatrix) {
            if (mIndependent) {
                mShader.uploadMatrix(mMatrix);
            } else {
                mShader.uploadMatrix(mMatrix.copyAndMultiply(mMultiplyMatrix));
            }
        }

        mShader.uploadEnd();
    }
}
