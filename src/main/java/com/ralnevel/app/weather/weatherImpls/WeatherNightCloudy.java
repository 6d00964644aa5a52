/*
 * Builds the night cloudy scene: a star group first, then three translucent cloud layers, then a
 * scenery window, all registered on mSelfModule in that order. The cloud layers reuse the daytime
 * cloud textures and the same texture-offset and velocity math as WeatherDayCloudy. This scene has
 * one middle layer instead of two, and each layer's alpha is below 1. A time-seeded Random
 * supplies one value that shifts all three texture ranges.
 */
package com.ralnevel.app.weather.weatherImpls;

import android.content.Context;

import com.ralnevel.app.weather.api.ResourceManager;
import com.ralnevel.app.weather.api.WeatherType;
import com.ralnevel.app.weather.common.CloudLayer;
import com.ralnevel.app.weather.common.GroupStars;
import com.ralnevel.app.weather.common.SceneryWindow;
import com.ralnevel.sdk.core.EffectsInstance;
import com.ralnevel.sdk.materials.module.ModuleGroup;

import java.util.Random;

class WeatherNightCloudy extends Weather {
    /**
     * Passed to the star group's setRandomHeight.
     */
    private static final int STARTS_RANDOM_HEIGHT = 150;
    private Random mRandom;
    /**
     * Passed to the star group's setParticleNum.
     */
    private static final int STARTS_RANDOM_NUM = 15;

    /*layer texturePosition setting*/
    private static final float TEXTURE_POSITION         = 45F;
    /**
     * Converts pixel offsets to texture units: 45 / 1289 ≈ 0.035.
     */
    private static final float TEXTURE_WIDTH            = 1289F;
    /**
     * Gives the front layer a start of (1289 + 375) / 1289 ≈ 1.291.
     */
    private static final float TEXTURE_POSITION_FRONT   = 375F;

    public WeatherNightCloudy(Context context,
                              EffectsInstance effectsInstance,
                              ModuleGroup parentModule,
                              WeatherType weatherType,
                              ResourceManager resourceManager) {
        super(context, effectsInstance, parentModule, weatherType, resourceManager, "weather_night_cloud_bg");
        // Must be set before initCloudLayer, which draws from it.
        mRandom = new Random(System.currentTimeMillis());
        // Added before the clouds, so it is the first component registered.
        GroupStars stars = new GroupStars(effectsInstance, mSelfModule, resourceManager,
                getResourceId("weather_star_particle"));
        stars.setRandomHeight(STARTS_RANDOM_HEIGHT);
        stars.setParticleNum(STARTS_RANDOM_NUM);
        addComponent(stars);
        initCloudLayer(effectsInstance, resourceManager);
        addComponent(new SceneryWindow(effectsInstance, mSelfModule, resourceManager,
                getResourceId("weather_night_cloud_scenery")));
    }

    private void initCloudLayer(EffectsInstance effectsInstance, ResourceManager resourceManager) {
        CloudLayer backLayer = new CloudLayer(effectsInstance, mSelfModule, resourceManager,
                1080, 968, getResourceId("weather_cloud_cloudlayer_back"));
        CloudLayer middleLayer = new CloudLayer(effectsInstance, mSelfModule, resourceManager,
                1080, 982, getResourceId("weather_cloud_cloudlayer_middle"));
        CloudLayer frontLayer = new CloudLayer(effectsInstance, mSelfModule, resourceManager,
                1080, 1180, getResourceId("weather_cloud_cloudlayer_front"));

        // The middle layer is most opaque at 0.5, the front is 0.35 and the back 0.2.
        backLayer.setAlpha(0.2F);
        middleLayer.setAlpha(0.5F);
        frontLayer.setAlpha(0.35F);

        backLayer.setPosition(0F,-50F,0F);
        middleLayer.setPosition(0F,-80F,0F);
        frontLayer.setPosition(0F,-110F,0F);



        // random horizontal texture offset; each layer shows a 540px wide slice of the texture
        float initHeight = mRandom.nextFloat();
        // Example with initHeight 0.25: back and middle span 0.2849 to 0.7038, and front spans
        // 1.5409 to 1.9599.
        backLayer.setTexturePosition(initHeight + TEXTURE_POSITION / TEXTURE_WIDTH, 0F,
                initHeight + (TEXTURE_POSITION + 540F) / TEXTURE_WIDTH, 1F);
        middleLayer.setTexturePosition(initHeight + TEXTURE_POSITION / TEXTURE_WIDTH, 0F,
                initHeight + (TEXTURE_POSITION + 540F) / TEXTURE_WIDTH, 1F);
        frontLayer.setTexturePosition(initHeight + (TEXTURE_WIDTH + TEXTURE_POSITION_FRONT) / TEXTURE_WIDTH, 0F,
                initHeight + (TEXTURE_WIDTH + TEXTURE_POSITION_FRONT + 540F) / TEXTURE_WIDTH, 1F);

        // Same speeds as the day scene; the front scrolls three times as fast as the middle.
        backLayer.setVelocity(-0.000008f, 0f);
        middleLayer.setVelocity(-0.00001f, 0f);
        frontLayer.setVelocity(-0.00003f, 0f);

        addComponent(backLayer);
        addComponent(middleLayer);
        addComponent(frontLayer);
    }

}
