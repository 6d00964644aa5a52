/*
 * Sets up the daytime dust scene. The dust background name goes to the base class, and a single
 * scenery window built from the dust scenery resource is registered on mSelfModule. It uses the
 * same two resource names as WeatherNightDust, so the two scenes differ only in the weatherType
 * passed up.
 */
package com.ralnevel.app.weather.weatherImpls;

import android.content.Context;

import com.ralnevel.app.weather.api.ResourceManager;
import com.ralnevel.app.weather.api.WeatherType;
import com.ralnevel.app.weather.common.SceneryWindow;
import com.ralnevel.sdk.core.EffectsInstance;
import com.ralnevel.sdk.materials.module.ModuleGroup;

class WeatherDayDust extends Weather {
    public WeatherDayDust(Context context,
                          EffectsInstance effectsInstance,
                          ModuleGroup parentModule,
                          WeatherType weatherType,
                          ResourceManager resourceManager) {
        super(context, effectsInstance, parentModule, weatherType, resourceManager, "weather_dust_bg");
        SceneryWindow sceneryWindow = new SceneryWindow(effectsInstance, mSelfModule, resourceManager,
                getResourceId("weather_dust_scenery"));
        addComponent(sceneryWindow);
    }
}
