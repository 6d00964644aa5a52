/*
 * Draws one textured cloud quad under a parent module and scrolls its texture coordinates over
 * time. The constructor registers the texture, adds the quad to the parent and links a
 * four-component velocity property to a position property. Callers seed the coordinates with
 * setTexturePosition and the speed with setVelocity. Each update after the first advances the
 * velocity property by the elapsed milliseconds and copies the position property's four values
 * into the quad's texture coordinates. destroy releases the texture and detaches the quad.
 */
package com.ralnevel.app.weather.common;

import com.ralnevel.app.weather.api.ResourceManager;
import com.ralnevel.sdk.core.EffectsInstance;
import com.ralnevel.sdk.materials.algorithm.Property;
import com.ralnevel.sdk.materials.module.Module;
import com.ralnevel.sdk.materials.module.ModuleGroup;
import com.ralnevel.sdk.materials.shader.BaseShader;
import com.ralnevel.sdk.materials.shader.BaseShaderImpl;
import com.ralnevel.sdk.util.BSLog;

public class CloudLayer implements Component {
    private int mTextureId;
    private ResourceManager mResourceManager;
    private ModuleGroup mParentModule;
    private Module mSelfModule;

    public CloudLayer(EffectsInstance instance, ModuleGroup parentModule,
                      ResourceManager resourceManager, int width, int height,
                      int textureId) {
        // Paired with removeResource in destroy, so each CloudLayer holds one registration of its
        // texture for its lifetime.
        resourceManager.addResource(textureId);
        mTextureId = textureId;
        mResourceManager = resourceManager;
        mParentModule = parentModule;
        mSelfModule = new Module((BaseShader) instance
                .getShader(BaseShaderImpl.class));
        mSelfModule.setTexture(instance.getTexture(textureId));
        mSelfModule.setSize(width, height);
        mParentModule.addSubModule(mSelfModule);

        // Both properties carry four values, one per texture coordinate; results of the root flow
        // to the outer property, which updateTexturePosition reads back.
        mRootProperty = new Property.VelocityFromAcceleration(4);
        mOuterProperty = new Property.PositionFromVelocity(4);
        mRootProperty.addResultListner(mOuterProperty);
    }

    private Property mRootProperty;
    private Property mOuterProperty;

    public void setAlpha(float alpha) {
        mSelfModule.setAlpha(alpha);
    }

    public void setPosition(float x, float y, float z) {
        mSelfModule.setPosition(x, y, z);
    }

    public void setTexturePosition(float left, float top, float right,
                                   float bottom) {
        mSelfModule.setTextureCoors(left, top, right, bottom);
        // The same four values also go into the outer property, which updateTexturePosition later
        // copies back into the module.
        mOuterProperty.setValue(new float[]{left, top, right, bottom});
    }

    public void setVelocity(float x, float y) {
        // {x, y, x, y} lines up with {left, top, right, bottom}: x is used for both horizontal
        // edges and y for both vertical ones.
        mRootProperty.setValue(new float[]{x, y, x, y});
    }

    private long mLastChangeTime;
    private boolean mTimeInitialize;

    @Override
    public void update() {
        // The first call only records the time, so the first real step measures from an actual
        // frame rather than from zero.
        if (!mTimeInitialize) {
            mTimeInitialize = true;
            mLastChangeTime = System.currentTimeMillis();
        } else {
            BSLog.v(23, "CloudLayer::update");
            long now = System.currentTimeMillis();
            updateTexturePosition(now - mLastChangeTime);
            mLastChangeTime = now;
        }
    }

    @Override
    public void destroy() {
        mResourceManager.removeResource(mTextureId);
        mParentModule.removeSubModule(mSelfModule);
    }

    @Override
    public void onSizeChanged(int width, int height) {
    }

    /**
     * passtime is the millisecond gap computed in update.
     */
    private void updateTexturePosition(long passtime) {
        mRootProperty.onTime(passtime);
        float left_top_right_bottom[] = mOuterProperty.getValue();
        mSelfModule.setTextureCoors(left_top_right_bottom[0],
                left_top_right_bottom[1], left_top_right_bottom[2],
                left_top_right_bottom[3]);
    }
}
