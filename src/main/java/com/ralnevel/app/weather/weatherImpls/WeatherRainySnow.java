/*
 * Builds the sleet scene over the "weather_rain_bg" background. It adds two rain groups with
 * values 2 and 7 around the hail scenery window, then adds a snow group last.
 */
package com.ralnevel.app.weather.weatherImpls;

import android.content.Context;

import com.ralnevel.app.weather.api.ResourceManager;
import com.ralnevel.app.weather.api.WeatherType;
import com.ralnevel.app.weather.common.GroupRain;
import com.ralnevel.app.weather.common.GroupSnow;
import com.ralnevel.app.weather.common.SceneryWindow;
import com.ralnevel.sdk.core.EffectsInstance;
import com.ralnevel.sdk.materials.module.ModuleGroup;

class WeatherRainySnow extends Weather {
	public WeatherRainySnow(Context context, EffectsInstance effect,
			ModuleGroup module, WeatherType type,
			ResourceManager resourceManager) {
		super(context, effect, module, type, resourceManager, "weather_rain_bg");

		int snowRes = getResourceId("weather_snow_particle");
		// Unlike WeatherRainyHail, this fetches the hail scenery id through getResourceId.
		int scenery = getResourceId("weather_hail_scenery");
		int rainRes = getResourceId("weather_rainy_particle");

		addComponent(new GroupRain(effect, mSelfModule, resourceManager,
				rainRes, 2));
		addComponent(new SceneryWindow(effect, mSelfModule, resourceManager,
				scenery));
		addComponent(new GroupRain(effect, mSelfModule, resourceManager,
				rainRes, 7));
		// The snow group is built from mType as stored by the base class. It uses the same true
		// flag that WeatherSnow passes for its front snow.
		addComponent(new GroupSnow(effect, mSelfModule, resourceManager, mType,
				snowRes, true));
	}

}
