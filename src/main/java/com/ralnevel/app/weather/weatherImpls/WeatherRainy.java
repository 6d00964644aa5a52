/*
 * Builds rain scenes whose makeup depends on the WeatherType. The base class gets
 * "weather_rain_bg", then initWeather picks components by switching on mType. Every listed type
 * adds a rain group, the rainy scenery window and then a second rain group. Any other type gets a
 * single rain group and no scenery.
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

class WeatherRainy extends Weather {
	
	public WeatherRainy(Context context, EffectsInstance effect,
			ModuleGroup module, WeatherType type, ResourceManager resourceManager) {
		super(context, effect, module, type, resourceManager, "weather_rain_bg");
		initWeather(context, effect, resourceManager);
	}

	private void initWeather(final Context context,
			EffectsInstance effect, ResourceManager resourceManager) {
		// Every rain group shares this one particle resource; only the integer passed to GroupRain
		// differs between them.
		int rainRes = getResourceId("weather_rainy_particle");
		// If mType is null, this enum switch throws a NullPointerException.
		switch (mType) {
		// Light day rain uses groups with values 2 and 1. The scenery id is looked up as a
		// drawable through MResource rather than through getResourceId. The night light and
		// moderate cases below produce the same components.
		case WEATHER_DAY_LIGHT_RAIN:
			addComponent(new GroupRain(effect, mSelfModule, resourceManager, rainRes, 2));
			addComponent(new SceneryWindow(effect, mSelfModule ,resourceManager, MResource.getIdByName(context, "drawable", "weather_rainy_scenery")));
			addComponent(new GroupRain(effect, mSelfModule, resourceManager, rainRes, 1));
			break;

		case WEATHER_NIGHT_LIGHT_RAIN:
		case WEATHER_DAY_MODERATE_RAIN:
		case WEATHER_NIGHT_MODERATE_RAIN:
			addComponent(new GroupRain(effect, mSelfModule, resourceManager, rainRes, 2));
			addComponent(new SceneryWindow(effect, mSelfModule ,resourceManager, MResource.getIdByName(context, "drawable", "weather_rainy_scenery")));
			addComponent(new GroupRain(effect, mSelfModule, resourceManager, rainRes, 1));
			break;

		// Heavy rain raises the values to 4 and 3. The same values are used below for night heavy
		// rain and for both storm types.
		case WEATHER_DAY_HEAVY_RAIN:
			addComponent(new GroupRain(effect, mSelfModule, resourceManager, rainRes, 4));
			addComponent(new SceneryWindow(effect, mSelfModule ,resourceManager, MResource.getIdByName(context, "drawable", "weather_rainy_scenery")));
			addComponent(new GroupRain(effect, mSelfModule, resourceManager, rainRes, 3));
			break;

		case WEATHER_NIGHT_HEAVY_RAIN:
		case WEATHER_DAY_STORM:
		case WEATHER_NIGHT_STORM:
			addComponent(new GroupRain(effect, mSelfModule, resourceManager, rainRes, 4));
			addComponent(new SceneryWindow(effect, mSelfModule ,resourceManager, MResource.getIdByName(context, "drawable", "weather_rainy_scenery")));
			addComponent(new GroupRain(effect, mSelfModule, resourceManager, rainRes, 3));
			break;

		// Any type not listed above gets only a rain group with value 2 and no scenery window.
		default:
			addComponent(new GroupRain(effect, mSelfModule, resourceManager, rainRes, 2));
			break;
		}

	}
}
