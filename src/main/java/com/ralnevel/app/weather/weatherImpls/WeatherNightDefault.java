/*
 * Fallback night scene. The night sunny background name goes to the base class, and one scenery
 * window built from the default night scenery resource is registered.
 */
package com.ralnevel.app.weather.weatherImpls;

import android.content.Context;

import com.ralnevel.app.weather.api.ResourceManager;
import com.ralnevel.app.weather.api.WeatherType;
import com.ralnevel.app.weather.common.SceneryWindow;
import com.ralnevel.sdk.core.EffectsInstance;
import com.ralnevel.sdk.materials.module.ModuleGroup;

class WeatherNightDefault extends Weather {

    /**
     * Package-private, unlike the public constructors of the other scene classes here;
     * WeatherFactory can still call it because it is in the same package.
     */
    WeatherNightDefault(Context context,
                        EffectsInstance effectsInstance,
                        ModuleGroup parentModule,
                        WeatherType weatherType,
                        ResourceManager resourceManager) {
        super(context, effectsInstance, parentModule, weatherType, resourceManager, "weather_night_sunny_bg");
        SceneryWindow sceneWindow = new SceneryWindow(effectsInstance, mSelfModule, resourceManager, getResourceId("weather_default_night_scenery"));
        addComponent(sceneWindow);
    }

}
