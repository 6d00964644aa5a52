/*
 * Builds the hail scene on the rain background. Two GroupRain groups share one hail particle
 * texture and sit on either side of a scenery window, registered in the order group, scenery,
 * group.
 */
package com.ralnevel.app.weather.weatherImpls;

import android.content.Context;

import com.ralnevel.app.weather.api.ResourceManager;
import com.ralnevel.app.weather.api.WeatherType;
import com.ralnevel.app.weather.common.GroupRain;
import com.ralnevel.app.weather.common.SceneryWindow;
import com.ralnevel.sdk.core.EffectsInstance;
import com.ralnevel.sdk.materials.module.ModuleGroup;

class WeatherHail extends Weather {

    public WeatherHail(Context context,
                       EffectsInstance effectsInstance,
                       ModuleGroup parentModule,
                       WeatherType weatherType,
                       ResourceManager resourceManager) {
        super(context, effectsInstance, parentModule, weatherType, resourceManager, "weather_rain_bg");

        // Both ids are looked up once, and the hail id is reused by both groups.
        int hailResourceId = getResourceId("weather_hail_particle");
        int sceneryResourceId = getResourceId("weather_hail_scenery");

        // hail is drawn both behind and in front of the scenery
        GroupRain groupRain = new GroupRain(effectsInstance, mSelfModule, resourceManager, hailResourceId, 6);
        addComponent(groupRain);
        SceneryWindow sceneryWindow = new SceneryWindow(effectsInstance, mSelfModule, resourceManager, sceneryResourceId);
        addComponent(sceneryWindow);
        GroupRain groupRain2 = new GroupRain(effectsInstance, mSelfModule, resourceManager, hailResourceId, 5);
        addComponent(groupRain2);
    }
}
