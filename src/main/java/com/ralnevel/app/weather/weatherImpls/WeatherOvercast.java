/*
 * Builds the overcast scene over the "weather_overcast_bg" background. It adds three drifting
 * cloud layers and then a scenery window. initCloudLayer runs inside the constructor after super
 * has returned, so mSelfModule and getResourceId can be used there.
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

class WeatherOvercast extends Weather {
	/**
	 * Seeded from the clock, so each instance starts its layers at a different texture offset.
	 */
	private Random mRandom = new Random(System.currentTimeMillis());

	public WeatherOvercast(Context context, EffectsInstance effect,
			ModuleGroup module, WeatherType type, ResourceManager resourceManager) {
		super(context, effect, module, type, resourceManager, "weather_overcast_bg");

		initCloudLayer(effect, resourceManager);
		addComponent(new SceneryWindow(effect, mSelfModule, resourceManager, getResourceId("weather_overcast_scenery")));
	}

	/**
	 * The layers share a width of 1080 and differ in height, alpha, vertical offset and speed.
	 * From back to front, alpha rises from 0.65 to 1.0 and the leftward speed triples from
	 * -0.00001 to -0.00003.
	 */
	private void initCloudLayer(EffectsInstance effect, ResourceManager resourceManager) {
		CloudLayer back = new CloudLayer(effect, mSelfModule, resourceManager, 1080, 270,
				getResourceId("weather_overcast_cloudlayer_back"));
		CloudLayer middle = new CloudLayer(effect, mSelfModule, resourceManager, 1080, 406,
				getResourceId("weather_overcast_cloudlayer_middle"));
		CloudLayer front = new CloudLayer(effect, mSelfModule, resourceManager, 1080, 378,
				getResourceId("weather_overcast_cloudlayer_front"));

		back.setAlpha(0.65f);
		middle.setAlpha(0.85f);
		front.setAlpha(1.0f);

		back.setPosition(0, -50.0f, 0);
		middle.setPosition(0, 85.0f, 0);
		front.setPosition(0, 280.0f, 0);

		// One offset in [0,1) is shared by all three layers, so they start aligned. With textureX
		// 0.25, the back layer samples 0.25 to 0.9458763 horizontally.
		float textureX = mRandom.nextFloat();
		back.setTexturePosition(textureX, 0.0f, textureX + 0.6958763f, 1.0f);
		middle.setTexturePosition(textureX, 0.0f, textureX + 0.6053812f, 1.0f);
		front.setTexturePosition(textureX, 0.0f, textureX + 0.5940594f, 1.0f);

		back.setVelocity(-0.00001f, 0);
		middle.setVelocity(-0.000015f, 0);
		front.setVelocity(-0.00003f, 0);

		addComponent(back);
		addComponent(middle);
		addComponent(front);
	}
}
