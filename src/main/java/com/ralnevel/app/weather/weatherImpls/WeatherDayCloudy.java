/*
 * Builds the daytime cloudy scene. The base class gets the cloudy background name, then four
 * scrolling cloud layers and a scenery window are created on mSelfModule and registered with
 * addComponent. Cloud texture ids are looked up once into fields, and a time-seeded Random
 * supplies one value that shifts every layer's texture range. Each layer then gets its alpha,
 * position, texture range and velocity before it is added. The constructor's call order matters,
 * because initCloudLayer reads both the id fields and mRandom.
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

class WeatherDayCloudy extends Weather {
    /**
     * Set by initResourceId and 0 until that runs, so initResourceId must come before
     * initCloudLayer.
     */
    private int mBackCloudResourceId;
    private int mMiddleCloudResourceId;
    private int mFrontCloudResourceId;

    /**
     * Seeded with the current time in milliseconds, so two scenes built in the same millisecond
     * get the same offset.
     */
    private Random mRandom;
    /*layer texturePosition setting*/
    private static final float TEXTURE_POSITION         = 45F;
    /**
     * Divisor that turns pixel offsets into texture units, for example 45 / 1289 ≈ 0.035.
     */
    private static final float TEXTURE_WIDTH            = 1289F;
    /**
     * The front layer starts one full texture width plus 375 further along: (1289 + 375) / 1289 ≈
     * 1.291.
     */
    private static final float TEXTURE_POSITION_FRONT   = 375F;

    public WeatherDayCloudy(Context context,
                            EffectsInstance effectsInstance,
                            ModuleGroup parentModule,
                            WeatherType weatherType,
                            ResourceManager resourceManager) {
        super(context, effectsInstance, parentModule, weatherType, resourceManager, "weather_day_cloud_bg");

        // Must run before initCloudLayer, which reads the three id fields.
        initResourceId();
        mRandom = new Random(System.currentTimeMillis());
        initCloudLayer(effectsInstance, resourceManager);
        // Created after the cloud layers, so it is the last component registered.
        SceneryWindow sceneryWindow = new SceneryWindow(effectsInstance, mSelfModule, resourceManager,
                getResourceId("weather_day_cloud_scenery"));
        addComponent(sceneryWindow);
    }

    private void initResourceId() {
        mBackCloudResourceId = getResourceId("weather_cloud_cloudlayer_back");
        mMiddleCloudResourceId = getResourceId("weather_cloud_cloudlayer_middle");
        mFrontCloudResourceId = getResourceId("weather_cloud_cloudlayer_front");
    }

    private void initCloudLayer(EffectsInstance effectsInstance, ResourceManager resourceManager) {
        CloudLayer backLayer = new CloudLayer(effectsInstance, mSelfModule, resourceManager,
                1080, 968, mBackCloudResourceId);
        CloudLayer middleLayer1 = new CloudLayer(effectsInstance, mSelfModule, resourceManager,
                1080, 982, mMiddleCloudResourceId);
        // Receives exactly the same arguments and setter values as middleLayer1 in every call
        // below.
        CloudLayer middleLayer2 = new CloudLayer(effectsInstance, mSelfModule, resourceManager,
                1080, 982, mMiddleCloudResourceId);
        CloudLayer frontLayer = new CloudLayer(effectsInstance, mSelfModule, resourceManager,
                1080, 1180, mFrontCloudResourceId);

        /*set transparency of each layer*/
        backLayer.setAlpha(1F);
        middleLayer1.setAlpha(1F);
        middleLayer2.setAlpha(1F);
        frontLayer.setAlpha(1F);

        // Y offsets step down by 30 from back to front: -50, -80, -110.
        backLayer.setPosition(0F,-50F,0F);
        middleLayer1.setPosition(0F,-80F,0F);
        middleLayer2.setPosition(0F,-80F,0F);
        frontLayer.setPosition(0F,-110F,0F);

        // random horizontal texture offset; each layer shows a 540px wide slice of the texture
        float initHeight = mRandom.nextFloat();
        // Example with initHeight 0.5: back and middle span 0.5349 to 0.9538, a width of 540 /
        // 1289 ≈ 0.419. Front spans 1.7909 to 2.2099, so coordinates can run past 1.
        backLayer.setTexturePosition(initHeight + TEXTURE_POSITION / TEXTURE_WIDTH, 0F,
                initHeight + (TEXTURE_POSITION + 540F) / TEXTURE_WIDTH, 1F);
        middleLayer1.setTexturePosition(initHeight + TEXTURE_POSITION / TEXTURE_WIDTH, 0F,
                initHeight + (TEXTURE_POSITION + 540F) / TEXTURE_WIDTH, 1F);
        middleLayer2.setTexturePosition(initHeight + TEXTURE_POSITION / TEXTURE_WIDTH, 0F,
                initHeight + (TEXTURE_POSITION + 540F) / TEXTURE_WIDTH, 1F);
        frontLayer.setTexturePosition(initHeight + (TEXTURE_WIDTH + TEXTURE_POSITION_FRONT) / TEXTURE_WIDTH, 0F,
                initHeight + (TEXTURE_WIDTH + TEXTURE_POSITION_FRONT + 540F) / TEXTURE_WIDTH, 1F);

        // The front scrolls fastest: -0.00003 is three times the middle's -0.00001, which is 1.25
        // times the back's -0.000008.
        backLayer.setVelocity(-0.000008f, 0f);
        middleLayer1.setVelocity(-0.00001f, 0f);
        middleLayer2.setVelocity(-0.00001f, 0f);
        frontLayer.setVelocity(-0.00003f, 0f);

        // Added in the same back, middle, front sequence in which the layers were built.
        addComponent(backLayer);
        addComponent(middleLayer1);
        addComponent(middleLayer2);
        addComponent(frontLayer);
    }
}
