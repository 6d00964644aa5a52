/*
 * Drives a looping light-beam effect: six full-size textured modules are stacked in the parent
 * group, and a pair of ValueAnimators fades each one's alpha in and out. initModule registers the
 * six drawables with the ResourceManager, builds the modules through createRay, wires the
 * animators and posts a runnable that starts all twelve. In each pair, the animator that finishes
 * later restarts both, so every beam repeats a fixed cycle. destroy posts a second runnable that
 * strips those restart listeners and ends every animator, then releases the six resources.
 */
package com.ralnevel.app.weather.common;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;

import com.ralnevel.app.weather.api.MResource;
import com.ralnevel.app.weather.api.ResourceManager;
import com.ralnevel.sdk.core.EffectsInstance;
import com.ralnevel.sdk.materials.module.Module;
import com.ralnevel.sdk.materials.module.ModuleGroup;
import com.ralnevel.sdk.materials.shader.BaseShader;
import com.ralnevel.sdk.materials.shader.BaseShaderImpl;

public class LightHaze implements Component {

	private ResourceManager mResouceManager;
	private Runnable mRunnableStart;
	private Runnable mRunnableEnd;
	private EffectsInstance mInstance;
	/**
	 * Drawable ids resolved by name in initModule; the same ids are added to the ResourceManager
	 * there and removed in destroy, so they must not change between the two calls.
	 */
	private int mBeamResourceA;
	private int mBeamResourceB;
	private int mBeamResourceC;
	private int mBeamResourceD;
	private int mBeamResourceE;
	private int mBeamResourceF;
	/**
	 * Beams A, C and E start fully visible and B, D and F start hidden, so the two sets fade
	 * against each other.
	 */
	private Module mBeamA;
	private Module mBeamB;
	private Module mBeamC;
	private Module mBeamD;
	private Module mBeamE;
	private Module mBeamF;
	/**
	 * Animators come in pairs per beam. The listener sits on whichever animator ends later (start
	 * delay plus duration), and its onAnimationEnd restarts both, which fixes that beam's period.
	 */
	private ValueAnimator mFadeOutA;
	private ValueAnimator mFadeInA;
	private ValueAnimator mFadeInB;
	private ValueAnimator mFadeOutB;
	private ValueAnimator mFadeOutC;
	private ValueAnimator mFadeInC;
	private ValueAnimator mFadeInD;
	private ValueAnimator mFadeOutD;
	private ValueAnimator mFadeOutE;
	private ValueAnimator mFadeInE;
	private ValueAnimator mFadeInF;
	private ValueAnimator mFadeOutF;

	/**
	 * Builds the modules and animators and schedules their start, then invalidates the instance
	 * once the modules are in the parent group.
	 */
	public LightHaze(Context context, EffectsInstance instance, ModuleGroup parentModule, ResourceManager resManager) {
		BaseShader mShader = (BaseShader) instance.getShader(BaseShaderImpl.class);
		this.initModule(context, instance, mShader, parentModule, resManager);
		instance.invalidate();
	}

	private void initModule(Context context, EffectsInstance instance, BaseShader shader, ModuleGroup parentModule, ResourceManager resManager) {
		mResouceManager = resManager;
		mInstance = instance;
		// Ids are looked up by resource name at run time, so renaming a drawable breaks this
		// lookup without any compile error.
		mBeamResourceA = MResource.getIdByName(context, "drawable", "weather_light_beam_a");
		mBeamResourceB = MResource.getIdByName(context, "drawable", "weather_light_beam_b");
		mBeamResourceC = MResource.getIdByName(context, "drawable", "weather_light_beam_c");
		mBeamResourceD = MResource.getIdByName(context, "drawable", "weather_light_beam_d");
		mBeamResourceE = MResource.getIdByName(context, "drawable", "weather_light_beam_e");
		mBeamResourceF = MResource.getIdByName(context, "drawable", "weather_light_beam_f");
		mResouceManager.addResource(mBeamResourceA);
		mResouceManager.addResource(mBeamResourceB);
		mResouceManager.addResource(mBeamResourceC);
		mResouceManager.addResource(mBeamResourceD);
		mResouceManager.addResource(mBeamResourceE);
		mResouceManager.addResource(mBeamResourceF);

		// Each initial alpha matches the first value of that beam's first animator: A, C and E
		// begin with a fade-out from 1, and B, D and F with a fade-in from 0. This means nothing
		// jumps while the start delays run.
		mBeamA = this.createRay(mBeamResourceA, instance, shader, parentModule);
		mBeamA.setAlpha(1f);
		mBeamB = this.createRay(mBeamResourceB, instance, shader, parentModule);
		mBeamB.setAlpha(0);
		mBeamC = this.createRay(mBeamResourceC, instance, shader, parentModule);
		mBeamC.setAlpha(1f);
		mBeamD = this.createRay(mBeamResourceD, instance, shader, parentModule);
		mBeamD.setAlpha(0);
		mBeamE = this.createRay(mBeamResourceE, instance, shader, parentModule);
		mBeamE.setAlpha(1f);
		mBeamF = this.createRay(mBeamResourceF, instance, shader, parentModule);
		mBeamF.setAlpha(0);

		// Beam A has a 12 s cycle: held at 1 for 1.5 s, 1 to 0 from 1.5 s to 6 s, then 0 to 1 from
		// 6 s to 12 s.
		mFadeOutA = ValueAnimator.ofFloat(1.0f, 0.0f);
		mFadeOutA.setStartDelay(1500);
		mFadeOutA.setDuration(4500);
		mFadeOutA.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float value = (float) mFadeOutA.getAnimatedValue();
				mBeamA.setAlpha(value);
			}
		});
		// The fade-in begins exactly when the fade-out ends (1500 + 4500 = 6000 ms), so the two
		// never write the alpha at the same time.
		mFadeInA = ValueAnimator.ofFloat(0.0f, 1.0f);
		mFadeInA.setStartDelay(6000);
		mFadeInA.setDuration(6000);
		mFadeInA.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float value = (float) mFadeInA.getAnimatedValue();
				mBeamA.setAlpha(value);
			}
		});
		// mFadeInA ends last, at 12000 ms, so it restarts the pair; both start delays are then
		// counted again from this restart.
		mFadeInA.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation) {
				mFadeOutA.start();
				mFadeInA.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {}

			@Override
			public void onAnimationRepeat(Animator animation) {}
		});

		// Beam B has a 12 s cycle: 0 to 1 over 0–6 s, held at 1 for 6–8 s, then 1 to 0 over 8–12
		// s. It shares A's period, rising while A fades out and falling late in A's return.
		mFadeInB = ValueAnimator.ofFloat(0.0f, 1.0f);
		mFadeInB.setDuration(6000);
		mFadeInB.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float value = (float) mFadeInB.getAnimatedValue();
				mBeamB.setAlpha(value);
			}
		});

		mFadeOutB = ValueAnimator.ofFloat(1.0f, 0.0f);
		mFadeOutB.setStartDelay(8000);
		mFadeOutB.setDuration(4000);
		mFadeOutB.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float value = (float) mFadeOutB.getAnimatedValue();
				mBeamB.setAlpha(value);
			}
		});
		// mFadeOutB ends last (8000 + 4000 = 12000 ms) and so restarts the pair.
		mFadeOutB.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation) {
				mFadeInB.start();
				mFadeOutB.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {}

			@Override
			public void onAnimationRepeat(Animator animation) {}
		});

		// Beam C has a 6 s cycle: 1 to 0 over 2–5 s, then back to 1 over 5–6 s. mFadeInC ends at
		// 6000 ms and restarts the pair.
		mFadeOutC = ValueAnimator.ofFloat(1.0f, 0.0f);
		mFadeOutC.setStartDelay(2000);
		mFadeOutC.setDuration(3000);
		mFadeOutC.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float value = (float) mFadeOutC.getAnimatedValue();
				mBeamC.setAlpha(value);
			}
		});
		mFadeInC = ValueAnimator.ofFloat(0.0f, 1.0f);
		mFadeInC.setStartDelay(5000);
		mFadeInC.setDuration(1000);
		mFadeInC.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float value = (float) mFadeInC.getAnimatedValue();
				mBeamC.setAlpha(value);
			}
		});
		mFadeInC.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation) {
				mFadeOutC.start();
				mFadeInC.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {}

			@Override
			public void onAnimationRepeat(Animator animation) {}
		});

		// Beam D has a 7 s cycle: hidden until 4 s, 0 to 1 over 4–5 s, then 1 to 0 over 5–7 s.
		// mFadeOutD ends at 7000 ms and restarts the pair.
		mFadeInD = ValueAnimator.ofFloat(0.0f, 1.0f);
		mFadeInD.setStartDelay(4000);
		mFadeInD.setDuration(1000);
		mFadeInD.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float value = (float) mFadeInD.getAnimatedValue();
				mBeamD.setAlpha(value);
			}
		});
		mFadeOutD = ValueAnimator.ofFloat(1.0f, 0.0f);
		mFadeOutD.setStartDelay(5000);
		mFadeOutD.setDuration(2000);
		mFadeOutD.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float value = (float) mFadeOutD.getAnimatedValue();
				mBeamD.setAlpha(value);
			}
		});
		mFadeOutD.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation) {
				mFadeInD.start();
				mFadeOutD.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {}

			@Override
			public void onAnimationRepeat(Animator animation) {}
		});

		// Beam E has a 4.5 s cycle: 1 to 0 over 1–3 s, then 0 to 1 over 3–4.5 s. mFadeInE ends
		// last and restarts the pair.
		mFadeOutE = ValueAnimator.ofFloat(1.0f, 0.0f);
		mFadeOutE.setStartDelay(1000);
		mFadeOutE.setDuration(2000);
		mFadeOutE.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float value = (float) mFadeOutE.getAnimatedValue();
				mBeamE.setAlpha(value);
			}
		});
		mFadeInE = ValueAnimator.ofFloat(0.0f, 1.0f);
		mFadeInE.setStartDelay(3000);
		mFadeInE.setDuration(1500);
		mFadeInE.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float value = (float) mFadeInE.getAnimatedValue();
				mBeamE.setAlpha(value);
			}
		});
		mFadeInE.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation) {
				mFadeOutE.start();
				mFadeInE.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {}

			@Override
			public void onAnimationRepeat(Animator animation) {}
		});

		// Beam F has a 4.5 s cycle: 0 to 1 over 1.5–2 s, then 1 to 0 over 2–4.5 s. mFadeOutF ends
		// last and restarts the pair. E and F share a period, but the periods of the other beams
		// differ (12, 6 and 7 s), so beams drift in and out of step with one another.
		mFadeInF = ValueAnimator.ofFloat(0.0f, 1.0f);
		mFadeInF.setStartDelay(1500);
		mFadeInF.setDuration(500);
		mFadeInF.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float value = (float) mFadeInF.getAnimatedValue();
				mBeamF.setAlpha(value);
			}
		});
		mFadeOutF = ValueAnimator.ofFloat(1.0f, 0.0f);
		mFadeOutF.setStartDelay(2000);
		mFadeOutF.setDuration(2500);
		mFadeOutF.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float value = (float) mFadeOutF.getAnimatedValue();
				mBeamF.setAlpha(value);
			}
		});
		mFadeOutF.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation) {
				mFadeInF.start();
				mFadeOutF.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {}

			@Override
			public void onAnimationRepeat(Animator animation) {}
		});
		
		// View.post runs this on the UI thread, which has the Looper that ValueAnimator needs for
		// its frame callbacks.
		mRunnableStart = new Runnable() {

			@Override
			public void run() {
				mFadeOutA.start();
				mFadeInA.start();
				mFadeInB.start();
				mFadeOutB.start();
				mFadeOutC.start();
				mFadeInC.start();
				mFadeInD.start();
				mFadeOutD.start();
				mFadeOutE.start();
				mFadeInE.start();
				mFadeInF.start();
				mFadeOutF.start();
			}
		};
		mInstance.getGLSurfaceView().post(mRunnableStart);
		// Listeners are removed before end() because end() fires onAnimationEnd, and the restart
		// handlers would otherwise start each pair again. Update listeners stay attached, since
		// removeAllListeners only clears Animator listeners.
		mRunnableEnd = new Runnable() {

			@Override
			public void run() {
				mFadeOutA.removeAllListeners();
				mFadeOutA.end();
				mFadeInA.removeAllListeners();
				mFadeInA.end();
				mFadeInB.removeAllListeners();
				mFadeInB.end();
				mFadeOutB.removeAllListeners();
				mFadeOutB.end();
				mFadeOutC.removeAllListeners();
				mFadeOutC.end();
				mFadeInC.removeAllListeners();
				mFadeInC.end();
				mFadeInD.removeAllListeners();
				mFadeInD.end();
				mFadeOutD.removeAllListeners();
				mFadeOutD.end();
				mFadeOutE.removeAllListeners();
				mFadeOutE.end();
				mFadeInE.removeAllListeners();
				mFadeInE.end();
				mFadeInF.removeAllListeners();
				mFadeInF.end();
				mFadeOutF.removeAllListeners();
				mFadeOutF.end();
			}
		};
	}

	/**
	 * Creates one beam covering a fixed 1080×1150 area from the origin with the whole texture,
	 * adds it to the parent group and returns it so the caller can drive its alpha. onSizeChanged
	 * does nothing, so this size is never rescaled.
	 */
	public Module createRay(int resID, EffectsInstance instance, BaseShader shader, ModuleGroup parentModule) {
		Module ray = new Module(shader);
		ray.setTexture(instance.getTexture(resID));
		ray.setPosition(0, 0, 0);
		ray.setTextureCoors(0f, 0f, 1f, 1f);
		ray.setSize(1080f, 1150f);
		parentModule.addSubModule(ray);
		return ray;
	}

	@Override
	public void update() {}

	/**
	 * Only stopping the animators is posted; the resource removals below run right away on the
	 * calling thread and do not wait for that runnable.
	 */
	@Override
	public void destroy() {
		mInstance.getGLSurfaceView().post(mRunnableEnd);
		mResouceManager.removeResource(mBeamResourceA);
		mResouceManager.removeResource(mBeamResourceB);
		mResouceManager.removeResource(mBeamResourceC);
		mResouceManager.removeResource(mBeamResourceD);
		mResouceManager.removeResource(mBeamResourceE);
		mResouceManager.removeResource(mBeamResourceF);
	}

	@Override
	public void onSizeChanged(int width, int height) {}

	private void updateTexturePosition(long time) {}
}
