/*
 * Builds the clear-night scene over the "weather_night_sunny_bg" background. It adds a star group,
 * a meteor and a scenery window, in that order, through addComponent. All three are attached to
 * mSelfModule after the base constructor has returned.
 */
package com.ralnevel.app.weather.weatherImpls;

import android.content.Context;

import com.ralnevel.app.weather.api.ResourceManager;
import com.ralnevel.app.weather.api.WeatherType;
import com.ralnevel.app.weather.common.GroupStars;
import com.ralnevel.app.weather.common.Meteor;
import com.ralnevel.app.weather.common.SceneryWindow;
import com.ralnevel.sdk.core.EffectsInstance;
import com.ralnevel.sdk.materials.module.ModuleGroup;

class WeatherNightSunny extends Weather {
	private static final int STARTS_RANDOM_NUM = 35;
	private static final int STARTS_RANDOM_HEIGHT = 700;

	public WeatherNightSunny(Context context, EffectsInstance effect,
			ModuleGroup module, WeatherType type, ResourceManager resourceManager) {
		super(context, effect, module, type, resourceManager, "weather_night_sunny_bg");
		
		// The star group gets its height range of 700 and its count of 35 before it is registered,
		// so these settings are already in place when addComponent receives it.
		GroupStars comp = new GroupStars(effect, mSelfModule, resourceManager, getResourceId("weather_star_particle"));
		comp.setRandomHeight(STARTS_RANDOM_HEIGHT);
		comp.setParticleNum(STARTS_RANDOM_NUM);
		addComponent(comp);
		
		addComponent(new Meteor(effect, mSelfModule, resourceManager, getResourceId("weather_meteor")));
		addComponent(new SceneryWindow(effect, mSelfModule, resourceManager, getResourceId("weather_night_sunny_scenery")));
	}

}
