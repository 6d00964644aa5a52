/*
 * Builds the rain-and-hail scene over the "weather_rain_bg" background. It adds a rain group with
 * value 2, the hail scenery window, and then a group of hail particles with value 5, in that
 * order.
 */
package com.ralnevel.app.weather.weatherImpls;

import android.content.Context;

import com.ralnevel.app.weather.api.MResource;
import com.ralnevel.app.weather.api.ResourceManager;
import com.ralnevel.app.weather.api.WeatherType;
import com.ralnevel.app.weather.common.GroupRain;
import com.ralnevel.app.weather.common.SceneryWindow;
import com.ralnevel.sdk.core.EffectsInstance;
import com.ralnevel.sdk.materials.module.ModuleGroup;

class WeatherRainyHail extends Weather {
	public WeatherRainyHail(Context context, EffectsInstance effect,
			ModuleGroup module, WeatherType type,
			ResourceManager resourceManager) {
		super(context, effect, module, type, resourceManager, "weather_rain_bg");

		int hailRes = getResourceId("weather_hail_particle");
		int rainRes = getResourceId("weather_rainy_particle");
		// The scenery id is looked up by name as a drawable through MResource with the given
		// context, not through getResourceId.
		int scenery = MResource.getIdByName(context, "drawable", "weather_hail_scenery");

		addComponent(new GroupRain(effect, mSelfModule, resourceManager,
				rainRes, 2));
		addComponent(new SceneryWindow(effect, mSelfModule, resourceManager,
				scenery));
		addComponent(new GroupRain(effect, mSelfModule, resourceManager,
				hailRes, 5));
	}

}
