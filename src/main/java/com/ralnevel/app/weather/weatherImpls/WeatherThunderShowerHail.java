/*
 * Builds the thunder shower scene with hail over the "weather_thundershower_bg" background. It
 * follows the same sequence as WeatherThunderShower: a rain group with value 2, the bolt, the
 * scenery window and then the white flash. The last group draws hail particles with value 5
 * instead of rain.
 */
package com.ralnevel.app.weather.weatherImpls;

import android.content.Context;

import com.ralnevel.app.weather.api.ResourceManager;
import com.ralnevel.app.weather.api.WeatherType;
import com.ralnevel.app.weather.common.GroupRain;
import com.ralnevel.app.weather.common.SceneryWindow;
import com.ralnevel.app.weather.common.ThunderBolt;
import com.ralnevel.sdk.core.EffectsInstance;
import com.ralnevel.sdk.materials.module.ModuleGroup;

class WeatherThunderShowerHail extends Weather {
	public WeatherThunderShowerHail(Context context, EffectsInstance effect,
			ModuleGroup module,
			WeatherType type,
			ResourceManager resourceManager) {
		super(context, effect, module, type, resourceManager, "weather_thundershower_bg");

		int hail = getResourceId("weather_hail_particle");
		int rain = getResourceId("weather_rainy_particle");
		// These are the same four ids, in the same order, as in WeatherThunderShower, with the
		// white image first.
		int[] thunder = {getResourceId("weather_thunder_white"),
				getResourceId("weather_thunder_light_1"),
				getResourceId("weather_thunder_light_2"),
				getResourceId("weather_thunder_light_3")};

		addComponent(new GroupRain(effect, mSelfModule, resourceManager, rain, 2));
		ThunderBolt bolt = new ThunderBolt(effect, mSelfModule, resourceManager, thunder);
		addComponent(bolt);
		addComponent(new SceneryWindow(effect, mSelfModule, resourceManager, getResourceId("weather_thundershower_scenery")));
		// Placed after the scenery window is added and before the hail group, matching the plain
		// thunder shower's order.
		bolt.addFlashWhite(mSelfModule);
		addComponent(new GroupRain(effect, mSelfModule, resourceManager, hail, 5));
	}
}
