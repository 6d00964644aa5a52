/*
 * Assembles the sunny daytime scene from the sunny background, a scenery window, a light haze and
 * a twinkle effect. All three are created on mSelfModule and registered with addComponent in that
 * order.
 */
package com.ralnevel.app.weather.weatherImpls;

import android.content.Context;

import com.ralnevel.app.weather.api.ResourceManager;
import com.ralnevel.app.weather.api.WeatherType;
import com.ralnevel.app.weather.common.LightHaze;
import com.ralnevel.app.weather.common.SceneryWindow;
import com.ralnevel.app.weather.common.Twinkle;
import com.ralnevel.sdk.core.EffectsInstance;
import com.ralnevel.sdk.materials.module.ModuleGroup;

class WeatherDaySunny extends Weather {
    public WeatherDaySunny(Context context,
                           EffectsInstance effectsInstance,
                           ModuleGroup parentModule,
                           WeatherType weatherType,
                           ResourceManager resourceManager) {
        super(context, effectsInstance, parentModule, weatherType, resourceManager, "weather_day_sunny_bg");
        SceneryWindow sceneryWindow = new SceneryWindow(effectsInstance, mSelfModule, resourceManager,
                getResourceId("weather_day_sunny_scenery"));
        addComponent(sceneryWindow);
        // LightHaze is the only component here that also takes the Context, and this class passes
        // it no resource id.
        LightHaze haze = new LightHaze(context, effectsInstance, mSelfModule, resourceManager);
        addComponent(haze);
        // Added after the haze, so it is the last component registered; it is given the sun light
        // spot texture id.
        Twinkle twinkle = new Twinkle(effectsInstance,
                mSelfModule, resourceManager, getResourceId("weather_sun_light_spot"));
        addComponent(twinkle);

    }
}
