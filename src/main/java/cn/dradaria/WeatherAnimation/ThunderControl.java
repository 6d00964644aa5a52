/*
 * Drives three separate lightning effects over a Weather scene: a large bolt that also flashes the
 * background, a small-bolt group (a strong cloud glow plus two bolt bitmaps), and short cloud
 * twinkles. Handler runnables that reschedule themselves only set need-add flags at random
 * intervals. onProcessFrame reads those flags and removes any effect whose Thunder life has run
 * past its limit, so elements are created and deleted on the thread that calls it. Each effect
 * keeps its own Thunder reference (or array) and a ValueAnimator whose update listener pushes an
 * alpha value into it. A large bolt waits while a small group is live, and no small group starts
 * while a large bolt is live.
 */
package cn.dradaria.WeatherAnimation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.animation.LinearInterpolator;

import cn.dradaria.WeatherAnimation.Weather.Thunder;
import cn.dradaria.WeatherAnimation.Weather.Weather;
import cn.dradaria.weather.R;

import java.util.Random;

/**
 * 控制雷电的特效
 *
 */
public class ThunderControl
{
	private LinearInterpolator mInterpolator;	//默认插值器

	//大雷电枚举信息
	private final int[][] BIG_THUNDER_INFO = 
	{{351,0,2,R.drawable.weather_thunder_big_01},
	 {0,0,2,R.drawable.weather_thunder_big_02},
	 {597,0,2,R.drawable.weather_thunder_big_03},
	 {494,0,2,R.drawable.weather_thunder_big_04}};
	//大雷电bitmap的尺寸
	private final float[][] BIG_THUNDER_SIZE =
	{{218,960},{336,960},{256,960},{143,960}};
	/**
	 * Seconds before onProcessFrame removes a large bolt; it also sets the 2000 ms animator
	 * duration, so the fade ends about when the element goes.
	 */
	private final float BIG_THUNDER_LIFE = 2f;
	private Handler mBigThunderHandler;		//大雷电定时响应
	private Runnable mBigThunderRunnable;
	/**
	 * Retry path: while a small group is live, a pending large bolt is put off by setting
	 * mNeedAddBigThunder again 1 s later from this handler.
	 */
	private Handler mBigThunderDelayHandler;//大雷电等待延时处理
	private Runnable mBigThunderDelayRunnable;
	private ValueAnimator mBigThunderAnimator;
	private Thunder mBigThunder;
	/**
	 * Set by the timer runnables and cleared by onProcessFrame once it has acted on it.
	 */
	private boolean mNeedAddBigThunder;

	//随机小雷电信息
	private final float SMALL_THUNDER_LIFE = 1.4f;
	/**
	 * Fractions of view width and height (left, top, span x, span y) for the random small-bolt
	 * origin; the constructor rescales it to pixels in place.
	 */
	private float[] SMALL_THUNDER_RECT = {-0.278f,0.052f,1.019f,0.167f};
	//拆成小小雷电(时间150)和小雷电(时间1100)
	//小小雷电
	private final float[] SMALL_SMALL_THUNDER_START = {0.677f,0.034f};
	//小雷电
	private final int[] THUNDER_SMALL_ID = 
	{R.drawable.weather_thunder_small_01,R.drawable.weather_thunder_small_02,R.drawable.weather_thunder_small_03};
	//小雷电bitmap的尺寸
	private final float[][] THUNDER_SMALL_SIZE = {{488,702},{491,471},{619,702}};
	private final float[][] THUNDER_SMALL_SMALL_SIZE = {{399,297}};
	private Handler mSmallThunderHandler;
	private Runnable mSmallThunderRunnable;
	/**
	 * Index 0 runs 150 ms for the glow and the tiny bolt; index 1 runs 1100 ms after a 150 ms
	 * delay for the glow and the small bolt, so a group plays about 1250 ms, inside
	 * SMALL_THUNDER_LIFE.
	 */
	private ValueAnimator mSmallThunderAnimator[]; //小小雷电和小雷电
	private AnimatorSet mSmallThunderAnimatorSet;
	/**
	 * Null when no small group is live; onProcessFrame and delSmallThunder use that null to tell
	 * whether a group exists.
	 */
	private Thunder mSmallThunder[];//0:云层闪光,1:小小雷电,2:小雷电
	private boolean mNeedAddSmallThunder;
	/**
	 * Origin chosen in the first animator's start callback and reused by the second, so the tiny
	 * and small bolts share one top-left corner.
	 */
	private float[] mSmallThunderLocation;

	//云层闪烁
	private final float CLOUD_TWINKLE_LIFE = 0.35f;
	/**
	 * Same layout as SMALL_THUNDER_RECT but for twinkle positions; the constructor scales it to
	 * pixels.
	 */
	private float[] CLOUD_TWINKLE_RECT = {-0.278f,-0.052f,1.019f,0.073f};
	private final int[] CLOUD_TWINKLE_BITMAP_ID = 
	{R.drawable.weather_cloud_twinkle_01,R.drawable.weather_cloud_twinkle_02,R.drawable.weather_cloud_twinkle_03,R.drawable.weather_cloud_twinkle_04};
	//雷电云层闪烁bitmap的尺寸
	private final float[][] CLOUD_TWINKLE_SIZE = {{411,389},{393,418},{216,186},{254,297}};
	//雷电云层闪光bitmap的id
	private final int[] CLOUD_TWINKLE_STRONG_ID = 
	{R.drawable.weather_cloud_twinkle_strong_01,R.drawable.weather_cloud_twinkle_strong_02};
	//雷电云层闪光bitmap的尺寸
	private final float[][] CLOUD_TWINKLE_STRONG_SIZE = {{423,443},{423,443}};
	private Handler mCloudTwinkleHandler;
	private Runnable mCloudTwinkleRunnable;
	private ValueAnimator mCloudTwinkleAnimator;
	private Thunder mCloudTwinkle;
	private boolean mNeedAddCloudTwinkle;

	private Weather mWeather;	//特效管理类对象
	private float mWidthScale;	//宽度上的修正值
	private float mHeightScale;	//高度上的修正值

	private Random mRandom;

	/**
	 * Must run on a thread with a Looper, because each no-argument Handler binds to the calling
	 * thread's Looper and its runnables run there. Width and Height turn the fractional rects into
	 * pixels; widthScale and heightScale scale bitmap offsets.
	 */
	public ThunderControl(Weather weather, int Width, int Height, float widthScale, float heightScale)
	{
		mBigThunderHandler = null;
		mBigThunderRunnable = null;
		mBigThunderDelayHandler = null;
		mBigThunderDelayRunnable = null;
		mSmallThunderHandler = null;
		mSmallThunderRunnable = null;
		mCloudTwinkleHandler = null;
		mCloudTwinkleRunnable = null;
		mInterpolator = null;

		// Converted to pixels. Example with Width 1080: left -0.278*1080 = -300.24 and span
		// 1.019*1080 = 1100.52, later cast to 1100 as the Random bound; each span must cast to at
		// least 1 or nextInt throws.
		CLOUD_TWINKLE_RECT[0] *= Width;
		CLOUD_TWINKLE_RECT[1] *= Height;
		CLOUD_TWINKLE_RECT[2] *= Width;
		CLOUD_TWINKLE_RECT[3] *= Height;

		SMALL_THUNDER_RECT[0] *= Width;
		SMALL_THUNDER_RECT[1] *= Height;
		SMALL_THUNDER_RECT[2] *= Width;
		SMALL_THUNDER_RECT[3] *= Height;

		mWidthScale = widthScale;
		mHeightScale = heightScale;

		mNeedAddBigThunder = false;
		mBigThunder = null;
		mNeedAddSmallThunder = false;
		mSmallThunder = null;

		mNeedAddCloudTwinkle = false;
		mCloudTwinkle = null;

		mSmallThunderLocation = new float[2];

		mRandom = new Random(System.currentTimeMillis());

		mWeather = weather;
		mInterpolator = new LinearInterpolator();

		setValueAnimator();

		mBigThunderHandler = new Handler();
		mBigThunderRunnable = new Runnable() {
			@Override
			public void run() {
				// Posts itself again before setting the flag, so large bolts recur every
				// 12000–19999 ms until the callbacks are removed; the flag takes effect on the
				// next frame.
				int time = 12000 + mRandom.nextInt(8000);
				mBigThunderHandler.postDelayed(this, time);
				mNeedAddBigThunder = true;
			}
		};

		mBigThunderDelayHandler = new Handler();
		mBigThunderDelayRunnable = new Runnable() {
			@Override
			public void run() {
				mNeedAddBigThunder = true;
			}
		};

		mSmallThunderHandler = new Handler();
		mSmallThunderRunnable = new Runnable() {
			@Override
			public void run() {
				// Small groups recur every 5000–9999 ms.
				int time = 5000 + mRandom.nextInt(5000);
				mSmallThunderHandler.postDelayed(this, time);
				mNeedAddSmallThunder = true;
			}
		};

		mCloudTwinkleHandler = new Handler();
		mCloudTwinkleRunnable = new Runnable() {
			@Override
			public void run() {
				// Twinkles recur every 500–2499 ms, always longer than the 350 ms twinkle life.
				int time = 500 + mRandom.nextInt(2000);
				mCloudTwinkleHandler.postDelayed(this, time);
				mNeedAddCloudTwinkle = true;
			}
		};
	}

	/**
	 * 设置动画
	 */
	private void setValueAnimator()
	{
		// 17 keyframes spread evenly over 2000 ms with linear timing: alpha rises 0→1 in the first
		// 125 ms, holds at 1 until 750 ms, then drops by 0.1 every 125 ms to 0 at 2000 ms.
		mBigThunderAnimator = ValueAnimator.ofFloat(0, 1,1,1,1,1,1,0.9f,0.8f,0.7f,0.6f,0.5f,0.4f,0.3f,0.2f,0.1f,0);
		mBigThunderAnimator.setDuration((long)(BIG_THUNDER_LIFE*1000));
		mBigThunderAnimator.setInterpolator(mInterpolator);
		mBigThunderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator)
			{
				float animatorValue = (Float) valueAnimator.getAnimatedValue();
				float alphaLocation[] = new float[]{animatorValue,0,1};

				// Null after delBigThunder; the background flash below still follows the value at
				// 0.15 times its size, peaking at 0.15.
				if(mBigThunder != null)
				{
					mBigThunder.setAlphaLocation(alphaLocation);
				}	
				//把动画参数传至背景
				mWeather.setBackgroundFlash(0.15f*animatorValue);
			}
		});

		mSmallThunderAnimator = new ValueAnimator[2];
		// Holds 0.5 for the first two thirds (100 ms), then fades to 0 at 150 ms; applied to the
		// glow and the tiny bolt.
		mSmallThunderAnimator[0] = ValueAnimator.ofFloat(0.5f,0.5f,0.5f,0);
		mSmallThunderAnimator[0].setDuration(150);
		mSmallThunderAnimator[0].setInterpolator(mInterpolator);
		mSmallThunderAnimator[0].addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator)
			{
				float animatorValue = (Float) valueAnimator.getAnimatedValue();
				float alphaLocation[] = new float[]{animatorValue,0,1};

				if(mSmallThunder[0] != null)
				{
					mSmallThunder[0].setAlphaLocation(alphaLocation);
				}	

				if(mSmallThunder[1] != null)
				{
					mSmallThunder[1].setAlphaLocation(alphaLocation);
				}	
			}
		});
		// When the group starts, creates the glow and the tiny bolt and fixes the origin that the
		// small bolt will use later.
		mSmallThunderAnimator[0].addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				float alphaLocation[] = new float[3];
				int index = mRandom.nextInt(CLOUD_TWINKLE_STRONG_ID.length);
				int bitmapId = CLOUD_TWINKLE_STRONG_ID[index];
				float location[] = new float[2];
				float drawRect[] = new float[4];
				
				//随机一个位置
				mSmallThunderLocation[0] = SMALL_THUNDER_RECT[0]+mRandom.nextInt((int)SMALL_THUNDER_RECT[2]);
				// Together with the x line above, picks the origin inside the pixel rect; with the
				// Width 1080 example, x falls in [-300.24, 799.76).
				mSmallThunderLocation[1] = SMALL_THUNDER_RECT[1]+mRandom.nextInt((int)SMALL_THUNDER_RECT[3]);
				// Places the glow so its centre sits on a point inside the tiny bolt: origin,
				// minus half the glow size, plus SMALL_SMALL_THUNDER_START fractions of the tiny
				// bolt size, scaled. Example with scale 1: x = origin - 423/2 + 0.677*399 ≈ origin
				// + 58.6.
				location[0] = mSmallThunderLocation[0]-mWidthScale*CLOUD_TWINKLE_STRONG_SIZE[index][0]/2
						+mWidthScale*SMALL_SMALL_THUNDER_START[0]*THUNDER_SMALL_SMALL_SIZE[0][0];
				location[1] = mSmallThunderLocation[1]-mHeightScale*CLOUD_TWINKLE_STRONG_SIZE[index][1]/2
						+mHeightScale*SMALL_SMALL_THUNDER_START[1]*THUNDER_SMALL_SMALL_SIZE[0][1];
				drawRect[0] = location[0];//left
				drawRect[1] = location[1];//top
				drawRect[2] = location[0]+CLOUD_TWINKLE_STRONG_SIZE[index][0];//right
				drawRect[3] = location[1]+CLOUD_TWINKLE_STRONG_SIZE[index][1];//bottom				
				// Draw indices rise through 0.11, 0.12 and 0.13 for the glow, tiny bolt and small
				// bolt.
				mSmallThunder[0] = mWeather.addThunderEx(bitmapId, 1,0,drawRect,alphaLocation);
				mSmallThunder[0].setDrawIndex(0.11f);

				bitmapId = R.drawable.weather_thunder_small_small;
				drawRect = new float[4];
				drawRect[0] = mSmallThunderLocation[0];//left
				drawRect[1] = mSmallThunderLocation[1];//top
				drawRect[2] = mSmallThunderLocation[0]+THUNDER_SMALL_SMALL_SIZE[0][0];//right
				drawRect[3] = mSmallThunderLocation[1]+THUNDER_SMALL_SMALL_SIZE[0][1];//bottom				
				mSmallThunder[1] = mWeather.addThunderEx(bitmapId, 1,0,drawRect,alphaLocation);
				mSmallThunder[1].setDrawIndex(0.12f);
			}
		});

		// Rises 0→1 over the first 2/9 of 1100 ms (about 244 ms), holds until about 489 ms, then
		// drops by 0.2 per step to 0; applied to the glow and the small bolt.
		mSmallThunderAnimator[1] = ValueAnimator.ofFloat(0,0.5f,1,1,1,0.8f,0.6f,0.4f,0.2f,0);
		mSmallThunderAnimator[1].setDuration(1100);
		// Delay equal to the first animator's duration, so under playTogether this one follows it
		// and the glow's alpha passes from one to the other.
		mSmallThunderAnimator[1].setStartDelay(150);
		mSmallThunderAnimator[1].setInterpolator(mInterpolator);
		mSmallThunderAnimator[1].addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator)
			{
				float animatorValue = (Float) valueAnimator.getAnimatedValue();
				float alphaLocation[] = new float[]{animatorValue,0,1};

				if(mSmallThunder[0] != null)
				{
					mSmallThunder[0].setAlphaLocation(alphaLocation);
				}
	
				if(mSmallThunder[2] != null)
				{
					mSmallThunder[2].setAlphaLocation(alphaLocation);
				}
			}
		});
		mSmallThunderAnimator[1].addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				float alphaLocation[] = new float[3];
				int index = mRandom.nextInt(THUNDER_SMALL_ID.length);				
				int bitmapId = THUNDER_SMALL_ID[index];
				float drawRect[] = new float[4];
				drawRect[0] = mSmallThunderLocation[0];//left
				drawRect[1] = mSmallThunderLocation[1];//top
				drawRect[2] = mSmallThunderLocation[0]+THUNDER_SMALL_SIZE[index][0];//right
				drawRect[3] = mSmallThunderLocation[1]+THUNDER_SMALL_SIZE[index][1];//bottom
				mSmallThunder[2] = mWeather.addThunderEx(bitmapId, 1,0,drawRect,alphaLocation);
				mSmallThunder[2].setDrawIndex(0.13f);
			}
		});

		// playTogether starts both at once; the start delay above does the sequencing.
		mSmallThunderAnimatorSet = new AnimatorSet();
		mSmallThunderAnimatorSet.playTogether(mSmallThunderAnimator);

		//云层短暂闪光
		mCloudTwinkleAnimator = ValueAnimator.ofFloat(0.4f,0.4f,0f,0f,0.75f,0.75f,0.75f,0.5f,0.25f,0f);
		// 300 ms is shorter than CLOUD_TWINKLE_LIFE (0.35 s), so the flicker ends before
		// onProcessFrame removes the element.
		mCloudTwinkleAnimator.setDuration(300);
		mCloudTwinkleAnimator.setInterpolator(mInterpolator);
		mCloudTwinkleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator)
			{
				float animatorValue = (Float) valueAnimator.getAnimatedValue();
				float alphaLocation[] = new float[]{animatorValue,0,1};

				if(mCloudTwinkle!=null)
				{
					mCloudTwinkle.setAlphaLocation(alphaLocation);
				}
			}
		});
	}

	/**
	 * Removes expired effects first, then creates those whose flags were set, so a replacement can
	 * appear in the same frame the old one is removed. Expiry uses each Thunder's own getLife, not
	 * elapsedTime.
	 */
	public void onProcessFrame(float elapsedTime)
	{
		if(mBigThunder != null)
		{
			if(mBigThunder.getLife() > BIG_THUNDER_LIFE)
			{
				delBigThunder();
			}
		}

		// Expiry of the whole group is judged only by element 0, the glow, which both animators
		// drive.
		if(mSmallThunder != null)
		{
			//小雷电只需判定一个
			if(mSmallThunder[0].getLife() > SMALL_THUNDER_LIFE)
			{
				delSmallThunder();
			}
		}

		if(mCloudTwinkle != null)
		{
			if(mCloudTwinkle.getLife() > CLOUD_TWINKLE_LIFE)
			{
				delCloudTwinkle();
			}
		}

		if(mNeedAddBigThunder)
		{
			int index = mRandom.nextInt(BIG_THUNDER_INFO.length);
			// A live small group puts the large bolt off: the delay runnable sets the flag again
			// after 1 s, and this check runs again then.
			if(mSmallThunder != null)
			{
				mBigThunderDelayHandler.postDelayed(mBigThunderDelayRunnable, 1000);
			}
			else
			{
				addBigThunder(index);
			}
			mNeedAddBigThunder = false;
		}

		if(mNeedAddSmallThunder)
		{
			addSmallThunder();
			mNeedAddSmallThunder = false;
		}

		if(mNeedAddCloudTwinkle)
		{
			addCloudTwinkle();
			mNeedAddCloudTwinkle = false;
		}
	}

	//添加大雷电
	private void addBigThunder(int index)
	{
		// Clears any previous large bolt and cancels its animator first, so at most one exists.
		delBigThunder();

		int bitmapId = BIG_THUNDER_INFO[index][3];
		float alphaLocation[] = new float[3];
		float drawRect[] = new float[4];
		// Offset horizontally by column 0 of BIG_THUNDER_INFO; column 1 is 0 in every row, so each
		// large bolt starts at the top.
		drawRect[0] = BIG_THUNDER_INFO[index][0]*mWidthScale;//left
		drawRect[1] = BIG_THUNDER_INFO[index][1]*mHeightScale;//top
		drawRect[2] = BIG_THUNDER_INFO[index][0]*mWidthScale + BIG_THUNDER_SIZE[index][0];//right
		drawRect[3] = BIG_THUNDER_INFO[index][1]*mHeightScale + BIG_THUNDER_SIZE[index][1];//bottom
		mBigThunder = mWeather.addThunderEx(bitmapId,2,0,drawRect,alphaLocation);
		mBigThunder.setDrawIndex(1000f);

		mBigThunderAnimator.start();
	}

	private void delBigThunder()
	{
		if(mBigThunder != null)
		{
			mWeather.delDrawElement(mBigThunder);
			mBigThunder = null;
			mBigThunderAnimator.cancel();
		}
	}

	//添加小雷电
	//这里独立处理两个小闪电(小、小小)
	private void addSmallThunder()
	{
		// Always clears the previous group; while a large bolt is live, no new group starts and
		// mSmallThunder stays null.
		delSmallThunder();

		if(mBigThunder == null)
		{
			// The array must exist before start, because the start callbacks fill it.
			mSmallThunder = new Thunder[3];//0:云层闪光,1:小小雷电,2:小雷电
			mSmallThunderAnimatorSet.start();
		}
	}

	private void delSmallThunder()
	{
		if(mSmallThunder != null)
		{
			mWeather.delDrawElement(mSmallThunder[0]);
			mSmallThunder[0] = null;
			mWeather.delDrawElement(mSmallThunder[1]);
			mSmallThunder[1] = null;
			mWeather.delDrawElement(mSmallThunder[2]);
			mSmallThunder[2] = null;
			mSmallThunder = null;
			mSmallThunderAnimatorSet.cancel();
		}
	}

	//添加云层闪烁
	private void addCloudTwinkle()
	{
		delCloudTwinkle();

		float alphaLocation[] = new float[3];
		int index = mRandom.nextInt(CLOUD_TWINKLE_BITMAP_ID.length);
		int bitmapId = CLOUD_TWINKLE_BITMAP_ID[index];
		float drawRect[] = new float[4];

		// Random top-left inside CLOUD_TWINKLE_RECT, truncated to whole pixels; a span below 1
		// pixel makes nextInt throw.
		int x = (int)(CLOUD_TWINKLE_RECT[0]+mRandom.nextInt((int)CLOUD_TWINKLE_RECT[2]));
		int y = (int)(CLOUD_TWINKLE_RECT[1]+mRandom.nextInt((int)CLOUD_TWINKLE_RECT[3]));
		drawRect[0] = x;//left
		drawRect[1] = y;//top
		drawRect[2] = x + CLOUD_TWINKLE_SIZE[index][0];//right
		drawRect[3] = y + CLOUD_TWINKLE_SIZE[index][1];//bottom				
		mCloudTwinkle = mWeather.addThunderEx(bitmapId, 1.4f,0,drawRect,alphaLocation);
		mCloudTwinkle.setDrawIndex(0.0f);

		mCloudTwinkleAnimator.start();
	}

	//删除云层闪烁
	private void delCloudTwinkle()
	{
		if(mCloudTwinkle != null)
		{
			mWeather.delDrawElement(mCloudTwinkle);
			mCloudTwinkle = null;
			mCloudTwinkleAnimator.cancel();
		}
	}

	/**
	 * First firings come at 2000, 200 and 500 ms; after that each runnable reschedules itself, and
	 * nothing is drawn unless onProcessFrame keeps being called.
	 */
	public void addThunderSystem()
	{
		mBigThunderHandler.postDelayed(mBigThunderRunnable, 2000);
		mSmallThunderHandler.postDelayed(mSmallThunderRunnable, 200);
		mCloudTwinkleHandler.postDelayed(mCloudTwinkleRunnable, 500);
	}

	/**
	 * Cancels all three animations and removes every pending runnable, including the 1 s
	 * large-bolt retry.
	 */
	public void destroy()
	{
		mBigThunderAnimator.cancel();
		mBigThunderHandler.removeCallbacks(mBigThunderRunnable);
		mBigThunderDelayHandler.removeCallbacks(mBigThunderDelayRunnable);
		mSmallThunderAnimatorSet.cancel();
		mSmallThunderHandler.removeCallbacks(mSmallThunderRunnable);
		mCloudTwinkleAnimator.cancel();
		mCloudTwinkleHandler.removeCallbacks(mCloudTwinkleRunnable);
	}
}
