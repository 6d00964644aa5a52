/*
 * Builds the sandstorm scene: once the base class has "weather_sandstorm_bg", three cloud layers
 * and then a scenery window are added. Unlike the overcast layers, all three share the 1080 by
 * 1758 size, full alpha, a vertical offset of -336 and the same texture span. They differ only in
 * their image and drift speed.
 */
package com.ralnevel.app.weather.weatherImpls;

import android.content.Context;

import com.ralnevel.app.weather.api.ResourceManager;
import com.ralnevel.app.weather.api.WeatherType;
import com.ralnevel.app.weather.common.CloudLayer;
import com.ralnevel.app.weather.common.SceneryWindow;
import com.ralnevel.sdk.core.EffectsInstance;
import com.ralnevel.sdk.materials.module.ModuleGroup;

import java.util.Random;

class WeatherSandStorm extends Weather {
	/**
	 * Seeded from the clock, so the shared starting texture offset changes with each instance.
	 */
	private Random mRandom = new Random(System.currentTimeMillis());

	public WeatherSandStorm(Context context, EffectsInstance effect,
			ModuleGroup module, WeatherType type, ResourceManager resourceManager) {
		super(context, effect, module, type, resourceManager, "weather_sandstorm_bg");

		initCloudLayer(effect, resourceManager);
		addComponent(new SceneryWindow(effect, mSelfModule, resourceManager, getResourceId("weather_sandstorm_scenery")));
	}

	private void initCloudLayer(EffectsInstance effect, ResourceManager resourceManager) {
		CloudLayer back = new CloudLayer(effect, mSelfModule, resourceManager, 1080, 1758,
				getResourceId("weather_sandstorm_cloudlayer_back"));
		CloudLayer middle = new CloudLayer(effect, mSelfModule, resourceManager, 1080, 1758,
				getResourceId("weather_sandstorm_cloudlayer_middle"));
		CloudLayer front = new CloudLayer(effect, mSelfModule, resourceManager, 1080, 1758,
				getResourceId("weather_sandstorm_cloudlayer_front"));

		back.setAlpha(1.0f);
		middle.setAlpha(1.0f);
		front.setAlpha(1.0f);

		back.setPosition(0, -336.0f, 0);
		middle.setPosition(0, -336.0f, 0);
		front.setPosition(0, -336.0f, 0);

		// One offset in [0,1) is used for all three layers. With textureX 0.5, each samples 0.5 to
		// 0.88162544 horizontally.
		float textureX = mRandom.nextFloat();
		back.setTexturePosition(textureX, 0.0f, textureX + 0.38162544f, 1.0f);
		middle.setTexturePosition(textureX, 0.0f, textureX + 0.38162544f, 1.0f);
		front.setTexturePosition(textureX, 0.0f, textureX + 0.38162544f, 1.0f);

		// All three layers drift left. The middle one moves fastest at -0.000045, the front at
		// -0.000035 and the back slowest at -0.000017, so the otherwise identical layers slide
		// apart over time.
		back.setVelocity(-0.000017f, 0);
		middle.setVelocity(-0.000045f, 0);
		front.setVelocity(-0.000035f, 0);

		addComponent(back);
		addComponent(middle);
		addComponent(front);
	}
}
