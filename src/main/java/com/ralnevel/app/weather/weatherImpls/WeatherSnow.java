/*
 * Builds snow scenes over the "weather_snow_bg" background. It adds a back snow group, a scenery
 * window chosen by snow strength and a front snow group, in that order. Both snow groups share one
 * particle resource and the constructor's type, and differ only in the boolean flag.
 */
package com.ralnevel.app.weather.weatherImpls;

import android.content.Context;

import com.ralnevel.app.weather.api.ResourceManager;
import com.ralnevel.app.weather.api.WeatherType;
import com.ralnevel.app.weather.common.GroupSnow;
import com.ralnevel.app.weather.common.SceneryWindow;
import com.ralnevel.sdk.core.EffectsInstance;
import com.ralnevel.sdk.materials.module.ModuleGroup;

class WeatherSnow extends Weather {

	public WeatherSnow(Context context, EffectsInstance effect,
			ModuleGroup module, WeatherType type, ResourceManager resourceManager) {
		super(context, effect, module, type, resourceManager, "weather_snow_bg");

		int snowRes = getResourceId("weather_snow_particle");

		GroupSnow backSnow = new GroupSnow(effect, mSelfModule, resourceManager, type, snowRes, false);
		addComponent(backSnow);

		// Called between the two snow groups, so the scenery window is added after the back snow
		// and before the front snow.
		initSceneryWindow(effect, resourceManager, context);

		GroupSnow frontSnow = new GroupSnow(effect, mSelfModule, resourceManager, type, snowRes, true);
		addComponent(frontSnow);

	}

	private void initSceneryWindow(EffectsInstance effect,
			ResourceManager resourceManager, Context context) {
		// Light and moderate snow, and any type not listed here, use the small-snow scenery; heavy
		// snow and blizzards use the big-snow scenery.
		switch (mType) {
		case WEATHER_DAY_LIGHT_SNOW:
		case WEATHER_NIGHT_LIGHT_SNOW:
		case WEATHER_DAY_MODERATE_SNOW:
		case WEATHER_NIGHT_MODERATE_SNOW:
			addComponent(new SceneryWindow(effect, mSelfModule, resourceManager, getResourceId("weather_small_snow_scenery")));
			break;

		case WEATHER_DAY_HEAVY_SNOW:
		case WEATHER_NIGHT_HEAVY_SNOW:
		case WEATHER_DAY_BLIZZARD:
		case WEATHER_NIGHT_BLIZZARD:
			addComponent(new SceneryWindow(effect, mSelfModule, resourceManager, getResourceId("weather_big_snow_scenery")));
			break;
		default:
			addComponent(new SceneryWindow(effect, mSelfModule, resourceManager, getResourceId("weather_small_snow_scenery")));
			break;
		}
	}

}
