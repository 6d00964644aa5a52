/*
 * Builds the haze scene from two cloud layers and a scenery window. A time-seeded Random gives
 * each layer its own start offset. The layers drift at equal speed in opposite directions, and the
 * scenery window is registered after both clouds.
 */
package com.ralnevel.app.weather.weatherImpls;

import android.content.Context;

import com.ralnevel.app.weather.api.ResourceManager;
import com.ralnevel.app.weather.api.WeatherType;
import com.ralnevel.app.weather.common.CloudLayer;
import com.ralnevel.app.weather.common.SceneryWindow;
import com.ralnevel.sdk.core.EffectsInstance;
import com.ralnevel.sdk.materials.module.ModuleGroup;

import java.util.Random;

class WeatherHaze extends Weather {

    /**
     * Seeded with the current millisecond; it must be created before initCloud, which reads it.
     */
    private Random mRandom;

    public WeatherHaze(Context context, EffectsInstance effectsInstance, ModuleGroup parentModule,
                       WeatherType weatherType, ResourceManager resourceManager) {
        super(context, effectsInstance, parentModule, weatherType, resourceManager, "weather_haze_bg");
        mRandom = new Random(System.currentTimeMillis());
        initCloud(effectsInstance, resourceManager);
        SceneryWindow sceneWindow = new SceneryWindow(effectsInstance, mSelfModule, resourceManager,
                getResourceId("weather_haze_scenery"));
        addComponent(sceneWindow);
    }

    private void initCloud(EffectsInstance effectsInstance, ResourceManager resourceManager) {
        CloudLayer backCloud = new CloudLayer(effectsInstance, mSelfModule, resourceManager,
                1080, 1444, getResourceId("weather_haze_cloudlayer_back"));
        CloudLayer frontCloud = new CloudLayer(effectsInstance, mSelfModule, resourceManager,
                1080, 1422, getResourceId("weather_haze_cloudlayer_front"));

        /*back and front layers drift in opposite directions*/
        backCloud.setVelocity(0.000015f, 0f);
        frontCloud.setVelocity(-0.000015f, 0f);
        backCloud.setAlpha(1f);
        frontCloud.setAlpha(1f);
        backCloud.setPosition(0f, -90f, 0f);
        frontCloud.setPosition(0f, -90f, 0f);

        // Each layer draws its own offset in [0, 1), so their start positions are independent of
        // each other.
        float backDistance = mRandom.nextFloat();
        float frontDistance = mRandom.nextFloat();
        // Slice widths are 1080 / 1764 ≈ 0.612 for the back layer and 1080 / 2830 ≈ 0.382 for the
        // front. With backDistance 0.5, the back range runs from 0.5 to about 1.112.
        backCloud.setTexturePosition(backDistance, 0f, 1080f / 1764f + backDistance, 1f);
        frontCloud.setTexturePosition(frontDistance, 0f, 1080f / 2830f + frontDistance, 1f);


        addComponent(backCloud);
        addComponent(frontCloud);
    }
}
