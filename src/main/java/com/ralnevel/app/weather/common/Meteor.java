/*
 * Animates one shooting star: a thin head and a growing tail, cut from one texture and tilted
 * slightly off horizontal, that fly left from a random start point and then fade out. update
 * drives doFrame once per frame after skipping the first call. doFrame counts frames, and when the
 * counter hits the random interval it restarts the timed flight through initPosition. Within a
 * flight, elapsed wall-clock time picks the phase: drawMeteor for the first 300 ms, then
 * drawDisappearMeteor for 600 ms, while alpha ramps from 0 up to 0.6 and back over 900 ms.
 */
package com.ralnevel.app.weather.common;

import com.ralnevel.app.weather.api.ResourceManager;
import com.ralnevel.sdk.core.EffectsInstance;
import com.ralnevel.sdk.materials.module.Module;
import com.ralnevel.sdk.materials.module.ModuleGroup;
import com.ralnevel.sdk.materials.shader.BaseShader;
import com.ralnevel.sdk.materials.shader.BaseShaderImpl;
import com.ralnevel.sdk.util.BSLog;
import com.ralnevel.sdk.util.BSMatrix;

import java.util.Random;

public class Meteor implements Component {
	private static final float WIDTH = 142f;// 图片的长度.
	private static final float HEIGHT = 3f;// 图片的高度
	private static final float SHOW_TIME = 300f;// 流星显示阶段时间.
	private static final float DISAPPEAR_TIME = 600f;// 流星消失阶段时间.
	private ModuleGroup mParentModule;
	private ModuleGroup mSelfModule;
	private Module mHeadModule;
	private Module mTailModule;
	private long mFrame;
	private EffectsInstance mInstance;
	private BaseShader mShader;
	private int mTextureResourceId;
	private boolean mCanDraw;// 标记是否可显示，因为时间到了之后就不再显示了.
	private long mAnimationTime;// 开始动画的时间.
	private Random mRandom;
	private float mMaxAlpha = 0.6f;
	private float mV = -0.6f;// 流星移动速度.负数表示向左边飞.
	private float mAngle = -15;// 流星的角度.
	private float mHeadWidth = 6f;// 流星头的宽度.
	private float mMinTailWidth = 0f;// 流星尾巴最短的长度
	private float mMaxTailWidth = 220f;// 流星尾巴的最大的长度
	private int mIntervalFrame;
	private ResourceManager mResourceManager;
	private boolean mTimeInitialize;
	float mStartX = 0;
	float mStartY = 0;
	float mX = 0;// 当前流星的位置.
	private float mEndX;// 流星的终点

	public Meteor(EffectsInstance instance, ModuleGroup parentModule, ResourceManager resManager, int resId) {
		resManager.addResource(resId);
		mResourceManager = resManager;
		mParentModule = parentModule;
		mInstance = instance;
		mTextureResourceId = resId;
		mShader = (BaseShader) instance.getShader(BaseShaderImpl.class);
		mRandom = new Random(System.currentTimeMillis());
		// This assumes about 16 ms per frame: 5000–9999 ms gives 312–624 frames between meteors.
		int randomTime = (mRandom.nextInt(5000) + 5000);// 暂停的时间
		mIntervalFrame = randomTime / 16;// 转为帧数.
		mSelfModule = new ModuleGroup();
		initModule();
	}

	private void initModule() {
		mHeadModule = new Module(mShader);
		mHeadModule.setTexture(mInstance.getTexture(mTextureResourceId));
		mHeadModule.setPosition(0, 0, 0);
		// The head takes u from 0 to 6/142 of the texture, and the tail below takes the remaining
		// width.
		mHeadModule.setTextureCoors(0f, 0f, mHeadWidth / WIDTH, 1f);
		mHeadModule.setSize(mHeadWidth, HEIGHT);
		mHeadModule.setAlpha(0f);

		mTailModule = new Module(mShader);
		mTailModule.setTexture(mInstance.getTexture(mTextureResourceId));
		mTailModule.setPosition(0, 0, 0);
		mTailModule.setTextureCoors(mHeadWidth / WIDTH, 0f, 1f, 1f);
		mTailModule.setSize(mMinTailWidth, HEIGHT);
		mTailModule.setAlpha(0f);

		mSelfModule.addSubModule(mHeadModule);
		mSelfModule.addSubModule(mTailModule);
		mParentModule.addSubModule(mSelfModule);
	}

	@Override
	public void update() {
		// The first call only sets the flag, so doFrame first runs on the second update.
		if (!mTimeInitialize) {
			mTimeInitialize = true;
		} else {
			BSLog.v(23, "Meteor::update");
			doFrame();
		}
	}

	@Override
	public void destroy() {
		mResourceManager.removeResource(mTextureResourceId);
		mParentModule.removeSubModule(mSelfModule);
	}

	@Override
	public void onSizeChanged(int width, int height) {}

	private void doFrame() {

		// A flight starts when the counter is 30 modulo the interval. Resetting mFrame to 30 means
		// the next flight comes one new interval later. For example, the first meteor appears on
		// the 31st doFrame; if initPosition then picks 400, the next one starts when mFrame
		// reaches 430.
		if (mFrame % mIntervalFrame == 30) {
			// 开始新的显示，flag表示是否能显示.
			mCanDraw = true;
			mAnimationTime = System.currentTimeMillis();
			mFrame = 30;
			initPosition();
		}
		float animationDeltaTime = System.currentTimeMillis() - mAnimationTime;
		// 开始显示流星.要确保是在显示的时间之内时，才会显示图片，否则要消失.
		if (mCanDraw && animationDeltaTime <= SHOW_TIME) {
			// 绘制尾巴.
			drawMeteor(animationDeltaTime);
		}
		if (mCanDraw && animationDeltaTime > SHOW_TIME) {
			// 超出时间:即图片消失的时间
			drawDisappearMeteor(animationDeltaTime - SHOW_TIME);
		}
		// Alpha follows a triangle over 900 ms: 0.6 × 225/450 = 0.3 at 225 ms, a peak of 0.6 at
		// 450 ms and 0.3 again at 675 ms. Outside a flight, both parts stay at 0.
		float halfAlphaTime = 450f;
		if (mCanDraw && animationDeltaTime <= halfAlphaTime) {
			float changeAlpha = mMaxAlpha * (animationDeltaTime / halfAlphaTime);
			mTailModule.setAlpha(changeAlpha);
			mHeadModule.setAlpha(changeAlpha);
		} else if (mCanDraw && animationDeltaTime <= 2 * halfAlphaTime) {
			float changeAlpha = mMaxAlpha - mMaxAlpha * (animationDeltaTime - halfAlphaTime) / halfAlphaTime;
			mTailModule.setAlpha(changeAlpha);
			mHeadModule.setAlpha(changeAlpha);
		} else {
			mTailModule.setAlpha(0f);
			mHeadModule.setAlpha(0f);
		}
		mFrame++;
	}

	// 初始化位置，角度.
	private void initPosition() {
		int randomTime = (mRandom.nextInt(5000) + 5000);// 暂停的时间
		mIntervalFrame = randomTime / 16;// 转为帧数.
		// Start x lies in 305–974 and y in 75–94. The tail sits to the head's right, which is
		// behind it because mV is negative.
		mStartX = mRandom.nextInt(670) + 305;
		mStartY = mRandom.nextInt(20) + 75;
		mHeadModule.setPosition(mStartX, mStartY, 0);
		mTailModule.setPosition(mStartX + mHeadWidth, mStartY, 0);
		// 加上角度变换.
		BSMatrix mSelfMatrix = BSMatrix.create();
		mSelfMatrix.translate(mStartX, mStartY, 0);
		// Varies the tilt by up to ±30%: with mAngle at −15, the result lies between −19.5 and
		// −10.5 degrees. The rotation is applied about the start point by translating, rotating
		// and translating back.
		float dynamicRotateDegree = mAngle * (1 - (mRandom.nextFloat() * 2 - 1) * 0.3f);
		mSelfMatrix.rotate(dynamicRotateDegree, 0, 0, 1);
		mSelfMatrix.translate(-mStartX, -mStartY, 0);
		mHeadModule.setMatrix(mSelfMatrix);
		mTailModule.setMatrix(mSelfMatrix);
		// These alphas are overwritten later in the same doFrame by the fade ramp, which is near 0
		// at the start of a flight.
		mTailModule.setAlpha(mMaxAlpha);
		mHeadModule.setAlpha(mMaxAlpha);
		mTailModule.setSize(mMinTailWidth, HEIGHT);
	}

	// 具体绘制流星的方法。
	private void drawMeteor(float time) {
		// 移动流星
		mX = mStartX + mV * time;
		// Saved so that the disappear phase continues from the last position drawn here.
		mEndX = mX;
		// The tail grows linearly to its full 220 over SHOW_TIME; at 150 ms it is 110 wide and the
		// head has moved 90 to the left.
		float currentTailWidth = Math.min((mMaxTailWidth - mMinTailWidth) / SHOW_TIME * time, mMaxTailWidth);
		mTailModule.setSize(currentTailWidth, HEIGHT);
		mHeadModule.setPosition(mX, mStartY, 0);
		mTailModule.setPosition(mX + mHeadWidth, mStartY, 0);
	}

	private void drawDisappearMeteor(float time) {
		// The frame that first passes 600 ms still moves and sizes the meteor; only frames after
		// it skip this method.
		if (time > DISAPPEAR_TIME) {
			mCanDraw = false;
		}
		// 继续移动，但是开始图片尾巴变小直至消失，只剩头巴头不断移动
		// 移动流星
		mX = mEndX + mV * time;
		// The tail shrinks from 220 to 0 over DISAPPEAR_TIME, so it is 110 wide at 300 ms, and it
		// is clamped at 0 after that.
		float currentTailWidth = Math.max(mMaxTailWidth - (mMaxTailWidth - mMinTailWidth) / DISAPPEAR_TIME * time, 0f);
		mTailModule.setSize(currentTailWidth, HEIGHT);
		mHeadModule.setPosition(mX, mStartY, 0);
		mTailModule.setPosition(mX + mHeadWidth, mStartY, 0);
	}
}
