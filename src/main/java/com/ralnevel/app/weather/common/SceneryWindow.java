/*
 * Draws one textured quad at a fixed spot in the 1080x1920 design layout, inside a parent module
 * group. The constructor registers the texture with the resource manager, builds the module and
 * only then attaches it to the parent. destroy undoes both steps. onSizeChanged rescales the
 * quad's height and vertical position to the window's aspect ratio, and update does nothing.
 */
package com.ralnevel.app.weather.common;

import com.ralnevel.app.weather.api.ResourceManager;
import com.ralnevel.sdk.core.EffectsInstance;
import com.ralnevel.sdk.materials.module.Module;
import com.ralnevel.sdk.materials.module.ModuleGroup;
import com.ralnevel.sdk.materials.shader.BaseShader;
import com.ralnevel.sdk.materials.shader.BaseShaderImpl;

public class SceneryWindow implements Component
{
    private Module              mSelfModule;
    private int                 mTextureResourceId;
    private ResourceManager     mResourceManager;
    private ModuleGroup         mParentModule;

    public SceneryWindow(EffectsInstance instance, ModuleGroup parentModule, ResourceManager resourceManager, int resourceId)
    {
        // The id is registered before the texture is fetched, and the same id is kept so destroy
        // releases exactly what was added here.
        resourceManager.addResource(resourceId);
        mResourceManager = resourceManager;
        mTextureResourceId = resourceId;

        BaseShader shader = (BaseShader)instance.getShader(BaseShaderImpl.class);
        // initModule has to run before addSubModule, because mSelfModule is still null until it
        // assigns it.
        initModule(instance, shader, resourceId);

        parentModule.addSubModule(mSelfModule);
        mParentModule = parentModule;
    }

    private void initModule(EffectsInstance instance, BaseShader baseShader, int resourceId)
    {
        mSelfModule = new Module(baseShader);
        mSelfModule.setTexture(instance.getTexture(resourceId));
        // Position and size are in design-layout units, and onSizeChanged later overwrites them.
        mSelfModule.setPosition(175f, 415f, 0f);
        mSelfModule.setTextureCoors(0f, 0f, 1f, 1f);
        mSelfModule.setSize(730f, 743f);
        mSelfModule.setAlpha(1f);
    }

    @Override
    public void update()
    {
    }

    @Override
    public void destroy()
    {
        // The module is detached from the parent that was stored in the constructor, and only then
        // is the texture id released.
        mParentModule.removeSubModule(mSelfModule);
        mResourceManager.removeResource(mTextureResourceId);
    }

    @Override
    public void onSizeChanged(int windowWidth, int windowHeight)
    {
        // Stretch vertically relative to the 1080x1920 design layout
        float vaReadio = 1920f / windowHeight;
        // The width factor cancels against the design width, so for a window of width W and height
        // H, hRadio = (1920/H)·(W/1080). For 1080x1920, hRadio = 1 and nothing changes. For
        // 1080x2160, hRadio ≈ 0.889, giving a height of about 660 at y ≈ 369.
        float hRadio = vaReadio * (windowWidth / 1080f);
        // Only the height is scaled, and the width stays at the design value of 730.
        mSelfModule.setSize(730, 743 * hRadio);
        mSelfModule.setPosition(175f, 415f * hRadio, 0f);
    }
}
