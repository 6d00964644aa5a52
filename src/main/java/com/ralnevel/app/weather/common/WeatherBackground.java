/*
 * Draws one full-screen textured backdrop covering the 1080x1920 design area, starting fully
 * opaque. Its texture id is registered at construction and released by destroy. Callers can read
 * and change its opacity through getAlpha and setAlpha, for example to fade it. update and
 * onSizeChanged do nothing.
 */
package com.ralnevel.app.weather.common;

import com.ralnevel.app.weather.api.ResourceManager;
import com.ralnevel.sdk.core.EffectsInstance;
import com.ralnevel.sdk.materials.module.Module;
import com.ralnevel.sdk.materials.module.ModuleGroup;
import com.ralnevel.sdk.materials.shader.BaseShader;
import com.ralnevel.sdk.materials.shader.BaseShaderImpl;

public class WeatherBackground implements Component
{
    private int                 mTextureResourceId;
    private Module              mSelfModule;
    private ResourceManager     mResourceManager;

    /**
     * The id is registered before the texture is fetched, and the module is built before it is
     * attached to the parent. The parent group is not kept after construction.
     */
    public WeatherBackground(EffectsInstance instance, ModuleGroup parentModule, ResourceManager resourceManager, int resourceId)
    {
        resourceManager.addResource(resourceId);
        mResourceManager = resourceManager;
        mTextureResourceId = resourceId;

        BaseShader shader = (BaseShader)instance.getShader(BaseShaderImpl.class);
        initModule(instance, shader, resourceId);

        parentModule.addSubModule(mSelfModule);
    }

    private void initModule(EffectsInstance instance, BaseShader baseShader, int resourceId)
    {
        mSelfModule = new Module(baseShader);
        mSelfModule.setTexture(instance.getTexture(resourceId));
        mSelfModule.setPosition(0f, 0f, 0f);
        mSelfModule.setTextureCoors(0f, 0f, 1f, 1f);
        // Covers the full design area from the origin.
        mSelfModule.setSize(1080f, 1920f);
        mSelfModule.setAlpha(1f);
    }

    @Override
    public void update()
    {
    }

    @Override
    public void destroy()
    {
        // Releases only the texture id stored by the constructor.
        mResourceManager.removeResource(mTextureResourceId);
    }

    @Override
    public void onSizeChanged(int windowWidth, int windowHeight)
    {
    }

    /**
     * Returns the module's current alpha, which is 1 until setAlpha changes it.
     */
    public float getAlpha()
    {
        return mSelfModule.getAlpha();
    }

    public void setAlpha(float alpha){
        mSelfModule.setAlpha(alpha);
    }
}
