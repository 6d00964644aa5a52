/*
 * Fallback daytime scene. It reuses the sunny daytime background name but registers only one
 * component, a scenery window built from the default scenery resource.
 */
package com.ralnevel.app.weather.weatherImpls;

import android.content.Context;

import com.ralnevel.app.weather.api.ResourceManager;
import com.ralnevel.app.weather.api.WeatherType;
import com.ralnevel.app.weather.common.SceneryWindow;
import com.ralnevel.sdk.core.EffectsInstance;
import com.ralnevel.sdk.materials.module.ModuleGroup;

class WeatherDefault extends Weather {

    public WeatherDefault(Context context,
                          EffectsInstance effectsInstance,
                          ModuleGroup parentModule,
                          WeatherType weatherType,
                          ResourceManager resourceManager) {
        super(context, effectsInstance, parentModule, weatherType, resourceManager, "weather_day_sunny_bg");
        // Unlike WeatherDaySunny, no haze or twinkle is added, so this scenery window is the sole
        // component.
        SceneryWindow sceneWindow = new SceneryWindow(effectsInstance, mSelfModule, resourceManager, getResourceId("weather_default_scenery"));
        addComponent(sceneWindow);
    }

}
