/*
 * Night dust scene. It passes the dust background name to the base class and registers one scenery
 * window from the dust scenery resource. WeatherDayDust uses the same names, so the two classes
 * build identical components and differ only in the weatherType passed up.
 */
package com.ralnevel.app.weather.weatherImpls;

import android.content.Context;

import com.ralnevel.app.weather.api.ResourceManager;
import com.ralnevel.app.weather.api.WeatherType;
import com.ralnevel.app.weather.common.SceneryWindow;
import com.ralnevel.sdk.core.EffectsInstance;
import com.ralnevel.sdk.materials.module.ModuleGroup;

class WeatherNightDust extends Weather {

    public WeatherNightDust(Context context,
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
