/*
 * Builds the fog scene at three depths: two cloud layers behind the scenery window and one in
 * front of it, all on mSelfModule. The constructor's call order sets the order in which components
 * are registered. Moving initFrontCloud before the scenery window would change that sequence.
 */
package com.ralnevel.app.weather.weatherImpls;

import android.content.Context;

import com.ralnevel.app.weather.api.ResourceManager;
import com.ralnevel.app.weather.api.WeatherType;
import com.ralnevel.app.weather.common.CloudLayer;
import com.ralnevel.app.weather.common.SceneryWindow;
import com.ralnevel.sdk.core.EffectsInstance;
import com.ralnevel.sdk.materials.module.ModuleGroup;

class WeatherFog extends Weather {

    public WeatherFog(Context context,
                      EffectsInstance effectsInstance,
                      ModuleGroup parentModule,
                      WeatherType weatherType,
                      ResourceManager resourceManager) {
        super(context, effectsInstance, parentModule, weatherType, resourceManager, "weather_fog_bg");
        initBackgroundCloud(effectsInstance, resourceManager);
        SceneryWindow sceneryWindow = new SceneryWindow(effectsInstance, mSelfModule, resourceManager,
                getResourceId("weather_fog_scenery"));
        addComponent(sceneryWindow);
        initFrontCloud(effectsInstance, resourceManager);
    }

    /**
     * Adds a back layer that shows the full texture and stays still, and a middle layer that
     * scrolls slowly.
     */
    private void initBackgroundCloud(EffectsInstance effectsInstance, ResourceManager resourceManager) {
        CloudLayer backLayer = new CloudLayer(effectsInstance, mSelfModule, resourceManager,
                1080, 1538, getResourceId("weather_fog_cloudlayer_back"));
        CloudLayer middleLayer = new CloudLayer(effectsInstance, mSelfModule, resourceManager,
                1080, 1116, getResourceId("weather_fog_cloudlayer_middle"));

        /*back layer stays still*/
        backLayer.setVelocity(0F, 0F);
        backLayer.setPosition(0F, 0F, 0F);
        backLayer.setAlpha(1F);
        // Covers the whole texture, 0 to 1 in both directions; with zero velocity it never
        // scrolls.
        backLayer.setTexturePosition(0F, 0F, 1F, 1F);

        middleLayer.setPosition(0F, 0F, 0F);
        middleLayer.setVelocity(-0.0001f, 0f);
        middleLayer.setAlpha(1f);
        // Shows a horizontal slice 0.54 wide starting at 1, the same range the front layer uses.
        middleLayer.setTexturePosition(1F, 0F, 1.54F, 1F);

        addComponent(backLayer);
        addComponent(middleLayer);
    }

    /**
     * Must run after the scenery window is added, so that its layer is registered last.
     */
    private void initFrontCloud(EffectsInstance effectsInstance, ResourceManager resourceManager) {
        CloudLayer frontLayer = new CloudLayer(effectsInstance, mSelfModule, resourceManager,
                1080, 623, getResourceId("weather_fog_cloudlayer_front"));

        // Offset 624 along y, while the back and middle layers sit at 0.
        frontLayer.setPosition(0F, 624F, 0F);
        // Scrolls 1.2 times faster than the middle layer: -0.00012 against -0.0001.
        frontLayer.setVelocity(-0.00012F, 0F);
        frontLayer.setAlpha(1F);
        frontLayer.setTexturePosition(1F, 0F, 1.54F, 1F);

        addComponent(frontLayer);
    }

}
