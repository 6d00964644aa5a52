/*
 * Holds an ordered list of drawable elements for one weather scene and passes every lifecycle call
 * on to them: create, destroy, per-frame update, draw, and resource and shader setup. Each element
 * gets a rising draw index when added, and onDrawFrame sorts by that index, so elements are drawn
 * in the order they were added. The add helpers build clouds, meteorites, thunder and particle
 * systems from the stored size and scales. The Ex variants also give the new element resources and
 * a shader and create it at once.
 */
package cn.dradaria.WeatherAnimation.Weather;

import android.content.res.Resources;
import android.util.Log;

import cn.dradaria.OpenGL.ShaderProgram;
import cn.dradaria.Particle.ParticleSystem;
import cn.dradaria.Particle.ParticleSystemHail;
import cn.dradaria.Particle.ParticleSystemRain;
import cn.dradaria.Particle.ParticleSystemSandStorm;
import cn.dradaria.Particle.ParticleSystemShine;
import cn.dradaria.Particle.ParticleSystemSnow;
import cn.dradaria.Particle.ParticleSystemStar;
import cn.dradaria.WeatherAnimation.WeatherAnimationRenderer;
import cn.dradaria.WeatherAnimation.WeatherType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public abstract class Weather extends IDrawElement {
	
	private static final String TAG = "Weather";
	
	private int                      mWidth;
	private int                      mHeight;
	private WeatherAnimationRenderer mRenderer;
	private WeatherType              mWeatherType;
	private float                    mWidthScale;
	private float                    mHeightScale;
	/**
	 * Read by elements each frame; it starts at 1.0, which gives Thunder its full alpha.
	 */
	private float                    mOffset;
	/**
	 * Next draw index to hand out; it starts at 1 and only grows, so indexes stay unique even
	 * after deletions.
	 */
	private int                      mCurrDrawIndex;
	private ArrayList<DrawElement>   mDrawElements;
	protected Random                 mRandom;
	
	public Weather(int width, int height, float widthScale, float heightScale) {
		mWidth  = width;
		mHeight = height;
		mWidthScale = widthScale;
		mHeightScale = heightScale;
		mCurrDrawIndex = 1;
		mOffset = 1.0f;
		mWeatherType = WeatherType.WEATHER_DAY_DEFAULT;
		// Seeded from the clock, so cloud texture offsets differ between runs.
		mRandom = new Random(System.currentTimeMillis()); 
		mDrawElements = new ArrayList<DrawElement>();
	}

	@Override
	public void create() {
		int size = mDrawElements.size();
		for(int i = 0; i < size; ++i) {
			DrawElement drawElement =  mDrawElements.get(i);
			drawElement.create();
		}
	}

	@Override
	public void destroy() {
		int size = mDrawElements.size();
		for(int i = 0; i < size; ++i) {
			DrawElement drawElement =  mDrawElements.get(i);
			drawElement.destroy();
		}
		// After destroy the list is empty, so a later create() has nothing to build until elements
		// are added again.
		mDrawElements.clear();
	}

	@Override
	public void onProcessFrame(float deltaTime) {
		int size = mDrawElements.size();
		for(int i = 0; i < size; ++i) {
			DrawElement drawElement =  mDrawElements.get(i);
			drawElement.onProcessFrame(deltaTime);
		}
	}
	
	@Override
	public float[] onDrawFrame(GL10 gl) {
		mDrawInfo[0] = 0.0f;
		mDrawInfo[1] = 0.0f;
		int size = mDrawElements.size();
		// Ascending draw index means elements added earlier are drawn first and so end up behind
		// later ones.
		Collections.sort(mDrawElements, new SortDrawIndex());
		for (int i = 0; i < size; ++i) {
			DrawElement drawElement =  mDrawElements.get(i);
			float[] tempDrawInfo = drawElement.onDrawFrame(gl);
			// Elements that skipped drawing return null and add nothing to the totals.
			if (null != tempDrawInfo) {
				mDrawInfo[0] += tempDrawInfo[0];
				mDrawInfo[1] += tempDrawInfo[1];
			}
		}
		return mDrawInfo;
	}
	
	@Override
	public boolean openGLRunnable() {
		boolean ret = false;
		int size = mDrawElements.size();
		for(int i = 0; i < size; ++i) {
			DrawElement drawElement =  mDrawElements.get(i);
			// Stops at the first element that reports true; the remaining elements are not asked.
			if(drawElement.openGLRunnable()) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	@Override
	public void setShaderProgram(ShaderProgram[] program) {
		super.setShaderProgram(program);
		int size = mDrawElements.size();
		for(int i = 0; i < size; ++i) {
			DrawElement drawElement =  mDrawElements.get(i);
			// These are exact class checks, so subclasses of these types keep whatever program
			// they already have. So does any other class, such as Thunder or Meteorite.
			if(Cloud.class == drawElement.getClass()) {
				drawElement.setProgram(mProgram[0]);
			} else if(ParticleSystemSandStorm.class == drawElement.getClass()||
					ParticleSystemHail.class == drawElement.getClass()||
					ParticleSystemRain.class == drawElement.getClass()||
					ParticleSystemShine.class == drawElement.getClass()||
					ParticleSystemSnow.class == drawElement.getClass()||
					ParticleSystemStar.class == drawElement.getClass()) {
				drawElement.setProgram(mProgram[0]);
			}
		}
	}
	
	@Override
	public void setResources(Resources resources) {
		super.setResources(resources);
		int size = mDrawElements.size();
		for(int i = 0; i < size; ++i) {
			DrawElement drawElement =  mDrawElements.get(i);
			drawElement.setResources(resources);
		}
	}
	
	/**
	 * The ids follow the current list order, which is draw-index order once a frame has been
	 * drawn.
	 */
	public int[] getTextureIdList() {
		int size = mDrawElements.size();
		int[] ids = new int[size];
		for(int i = 0; i < size; ++i) {
			DrawElement drawElement =  mDrawElements.get(i);
			int id = drawElement.getTextureId();
			ids[i] = id;
		}
		return ids;
	}
	
	/**
	 * Fixed at 2 here; subclasses can override it.
	 */
	public int getFPS() {
		return 2;
	}
	
	public void setRenderer(WeatherAnimationRenderer render) {
		mRenderer = render;
	}
	
	/**
	 * Forwards straight to the renderer, so setRenderer must have been called first.
	 */
	public void setBackgroundFlash(float alpha) {
		mRenderer.setBackgroundFlash(alpha);
	}
	
	public float getOffset() {
		return mOffset;
	}
	
	public void setOffset(float offset) {
		mOffset = offset;
	}
	
	public WeatherType getType() {
		return mWeatherType;
	}
	
	public void setType(WeatherType type) {
		mWeatherType = type;
	}
	
	public boolean isTypeOf(WeatherType type) {
		return (mWeatherType == type);
	}
	
	public boolean needRefresh() {	
		return true;
	}
	
	public void addDrawElement(DrawElement drawElement) {
		if(null == drawElement) {
			Log.e(TAG, "addDrawElement (null == drawElement)");
		} else {
			// A null element is logged and dropped without using up an index.
			drawElement.setDrawIndex(mCurrDrawIndex++);
			mDrawElements.add(drawElement);
		}
	}
	
	public void delDrawElement(DrawElement drawElement) {
		if(null == drawElement) {
			Log.e(TAG, "delDrawElement (null == drawElement)");
		} else {
			// The texture id is handed to the renderer for deletion before the element is
			// destroyed and removed, so this also needs setRenderer to have been called.
			int id = drawElement.getTextureId();
			mRenderer.addNeedDelTextureId(id);
			drawElement.destroy();
			mDrawElements.remove(drawElement);
		}
	}
	
	/**
	 * location holds left, top, right, bottom in that order, and each cloud gets a random texture
	 * x offset in [0, 1).
	 */
	public Cloud addCloud(int bitmapId, float[] location, float speed, float alpha) {
		Cloud cloud = new Cloud(this, mWidth, mHeight, mWidthScale, mHeightScale);
		cloud.setBitmapId(bitmapId);
		cloud.setDrawRect(location[0], location[1], location[2], location[3]);
		cloud.setSpeed(speed);
		cloud.setAlpha(alpha);
		cloud.setTextureXOffset(mRandom.nextFloat());
		cloud.setDrawIndex(mCurrDrawIndex++);
		mDrawElements.add(cloud);
		return cloud;
	}
	
	public Meteorite addMeteorite(int bitmapId, float[] center, float scale, float speed, float alpha) {
		Meteorite meteorite = new Meteorite(this, mWidth, mHeight, mWidthScale, mHeightScale);
		meteorite.setBitmapId(bitmapId);
		meteorite.setCenter(center);
		meteorite.setScale(scale);
		meteorite.setSpeed(speed);
		meteorite.setAlpha(alpha);
		meteorite.setDrawIndex(mCurrDrawIndex++);
		mDrawElements.add(meteorite);
		return meteorite;
	}
	
	/**
	 * Used to add a meteorite after the scene exists: it also receives resources and program 0 and
	 * is created at once instead of waiting for Weather.create().
	 */
	public Meteorite addMeteoriteEx(int bitmapId, float[] center, float scale, float speed, float alpha) {
		Meteorite meteorite = addMeteorite(bitmapId, center, scale, speed, alpha);
		meteorite.setResources(mResources);
		meteorite.setProgram(mProgram[0]);
		meteorite.create();
		return meteorite;
	}
	
	public Thunder addThunder(int bitmapId, float scale, float speed, float[] drawRect, float[] alphaLoaction) {
		Thunder thunder = new Thunder(this, mWidth, mHeight, mWidthScale, mHeightScale);
		thunder.setBitmapId(bitmapId);
		thunder.setDrawRect(drawRect[0], drawRect[1], drawRect[2], drawRect[3]);
		thunder.setAlphaLocation(alphaLoaction);
		thunder.setScale(scale);
		thunder.setSpeed(speed);
		thunder.setDrawIndex(mCurrDrawIndex++);
		mDrawElements.add(thunder);
		return thunder;
	}
	
	public Thunder addThunderEx(int bitmapId, float scale, float speed, float[] drawRect, float[] alphaLoaction) {
		Thunder thunder = addThunder(bitmapId, scale, speed, drawRect, alphaLoaction);
		thunder.setResources(mResources);
		// Thunder uses program index 4, so the shader array passed to setShaderProgram must have
		// at least five entries.
		thunder.setProgram(mProgram[4]);
		thunder.create();
		return thunder;
	}
	
	/**
	 * grid supplies two ints and factor four floats, read from index 0 upward.
	 */
	public CloudContort addCloudContort(int bitmapId, float[] location, float speed, float alpha, int[] grid, float[] factor) {
		CloudContort cloud = new CloudContort(this, mWidth, mHeight, mWidthScale, mHeightScale);
		cloud.setBitmapId(bitmapId);
		cloud.setDrawRect(location[0], location[1], location[2], location[3]);
		cloud.setCloudGrid(grid[0], grid[1]);
		cloud.setContortFactor(factor[0], factor[1], factor[2], factor[3]);
		cloud.setSpeed(speed);
		cloud.setAlpha(alpha);
		cloud.setTextureXOffset(mRandom.nextFloat());
		cloud.setDrawIndex(mCurrDrawIndex++);
		mDrawElements.add(cloud);
		return cloud;
	}
	
	public void addParticle(ParticleSystem particle) {
		particle.setDrawIndex(mCurrDrawIndex++);
		mDrawElements.add(particle);
	}
	
	/**
	 * Orders elements by ascending draw index, comparing the indexes as floats; equal indexes
	 * compare as 0.
	 */
	class SortDrawIndex implements Comparator<DrawElement> {
			
		@Override
		public int compare(DrawElement drawElement1, DrawElement drawElement2) {
			float dst1 = drawElement1.getDrawIndex();
			float dst2 = drawElement2.getDrawIndex();
			return ((dst1 > dst2) ? 1 : ((dst1 < dst2) ? -1 : 0));
		}
	}
}
