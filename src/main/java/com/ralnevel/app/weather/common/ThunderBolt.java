/*
 * Plays a lightning strike at random intervals. One of three bolt textures is picked, placed at a
 * random x, and grows downward while fading in. It then holds, and then fades out. A full-screen
 * white overlay follows at one tenth of the bolt's alpha. The gaps between strikes are counted in
 * frames, while each strike's phases are timed with the wall clock. update ignores its first call
 * and then runs doFrame on every later call. The overlay is not in the bolt group; addFlashWhite
 * puts it into a group the caller chooses.
 */
package com.ralnevel.app.weather.common;

import android.view.animation.PathInterpolator;

import com.ralnevel.app.weather.api.ResourceManager;
import com.ralnevel.sdk.core.EffectsInstance;
import com.ralnevel.sdk.materials.module.Module;
import com.ralnevel.sdk.materials.module.ModuleGroup;
import com.ralnevel.sdk.materials.shader.BaseShader;
import com.ralnevel.sdk.materials.shader.BaseShaderImpl;
import com.ralnevel.sdk.util.BSLog;

import java.util.ArrayList;
import java.util.Random;

public class ThunderBolt implements Component
{
    /**
     * Phase lengths are in milliseconds. The grow/fade-in phase lasts 150 ms and the hold ends at
     * 500 ms. The fade-out takes 400 ms more, so a strike lasts 900 ms in all.
     */
    private static final float      SHOW_TIME      = 150f;
    private static final float      EXIST_TIME     = 350f;
    private static final float      DISAPPEAR_TIME = 400f;

    private ModuleGroup mParentModule;
    private ResourceManager         mResourceManager;
    private int[]                   mTextureResourceId;

    private EffectsInstance mInstance;

    private ModuleGroup             mSelfModule;

    private Module                  mThunderModule1;
    private Module                  mThunderModule2;
    private Module                  mThunderModule3;

    private Module                  mFlashOFWhiteModule;

    private Random                  mRandom;
    /**
     * mFrame counts doFrame calls, and a strike starts when mFrame modulo mIntervalFrame reaches
     * 30.
     */
    private long                    mFrame          = 0;
    private boolean                 mCanDraw        = false;
    private long                    mAnimationTime  = 0L;
    private PathInterpolator        mInterpolator;
    private int                     mIntervalFrame;

    private ArrayList<Module>       mModuleArrayList;
    /**
     * Holds the width/height pairs in the same order as mModuleArrayList. Bolt i's size is stored
     * at indices 2i and 2i+1.
     */
    private ArrayList<Float>        mSizeArrayList;

    private Module                  mShowThunderModule;

    private float                   mShowModuleSizeX;
    private float                   mShowModuleSizeY;

    /**
     * Stays false until the first update call, which only sets it.
     */
    private boolean                 mTimeInitialize;

    private BaseShader              mShader;


    /**
     * resourceId must hold at least four ids. Index 0 is the white flash and indices 1–3 are the
     * bolts, as initModule reads them.
     */
    public ThunderBolt(EffectsInstance instance, ModuleGroup parentModule,
            ResourceManager resourceManager, int[] resourceId)
    {
        for (int i = 0; i < resourceId.length; i++)
        {
            resourceManager.addResource(resourceId[i]);
        }
        mResourceManager = resourceManager;
        mParentModule = parentModule;
        mInstance = instance;
        mRandom = new Random(System.currentTimeMillis());
        // A cubic Bézier easing curve with control points (0.25, 0) and (0.25, 0.1). It maps 0 to
        // 0 and 1 to 1, starting slowly.
        mInterpolator = new PathInterpolator(0.25f, 0, 0.25f, 0.1f);
        // Picks a random 5000–9999 ms and converts it to frames at 16 ms each. That gives 312 to
        // 624 frames, so the gap is always well above the trigger offset of 30.
        mIntervalFrame = (5000 + mRandom.nextInt(5000)) / 16;
        mSizeArrayList = new ArrayList<Float>();
        mTextureResourceId = resourceId;
        mShader = (BaseShader) instance.getShader(BaseShaderImpl.class);
        initModule();
    }

    private void initModule()
    {
        mSelfModule = new ModuleGroup();

        mThunderModule1 = new Module(mShader);
        mThunderModule2 = new Module(mShader);
        mThunderModule3 = new Module(mShader);
        mFlashOFWhiteModule = new Module(mShader);
        mThunderModule1.setTexture(mInstance.getTexture(mTextureResourceId[1]));
        mThunderModule1.setPosition(400f, 0f, 0f);
        mThunderModule1.setTextureCoors(0f, 0f, 1f, 1f);
        mThunderModule1.setSize(425, 580);
        // Every bolt starts invisible and is revealed only by drawThunder.
        mThunderModule1.setAlpha(0f);
        mSizeArrayList.add(425f);
        mSizeArrayList.add(580f);

        mThunderModule2.setTexture(mInstance.getTexture(mTextureResourceId[2]));
        mThunderModule2.setPosition(0f, 0f, 0f);
        mThunderModule2.setTextureCoors(0f, 0f, 1f, 1f);
        mThunderModule2.setSize(389, 476);
        mThunderModule2.setAlpha(0f);
        mSizeArrayList.add(389f);
        mSizeArrayList.add(476f);

        mThunderModule3.setTexture(mInstance.getTexture(mTextureResourceId[3]));
        mThunderModule3.setPosition(0f, 0f, 0f);
        mThunderModule3.setTextureCoors(0f, 0f, 1f, 1f);
        mThunderModule3.setSize(312, 611);
        mThunderModule3.setAlpha(0f);
        mSizeArrayList.add(312f);
        mSizeArrayList.add(611f);

        mFlashOFWhiteModule.setTexture(mInstance.getTexture(mTextureResourceId[0]));
        mFlashOFWhiteModule.setPosition(0f, 0f, 0f);
        mFlashOFWhiteModule.setTextureCoors(0f, 0f, 1f, 1f);
        // The flash covers the whole 1080x1920 design area.
        mFlashOFWhiteModule.setSize(1080f, 1920f);
        mFlashOFWhiteModule.setAlpha(0f);

        mSelfModule.addSubModule(mThunderModule1);
        mSelfModule.addSubModule(mThunderModule2);
        mSelfModule.addSubModule(mThunderModule3);
        // Only the three bolts go into this group. The flash overlay is attached separately
        // through addFlashWhite.
        mParentModule.addSubModule(mSelfModule);

        mModuleArrayList = new ArrayList<Module>();
        mModuleArrayList.add(mThunderModule1);
        mModuleArrayList.add(mThunderModule2);
        mModuleArrayList.add(mThunderModule3);
    }

    public void addFlashWhite(ModuleGroup group)
    {
        // The flash's alpha is updated on every strike whether or not this has been called.
        group.addSubModule(mFlashOFWhiteModule);
    }

    public void doFrame()
    {
        // mFrame starts at 0, so the first strike comes at frame 30. Resetting mFrame to 30 makes
        // the next match land exactly mIntervalFrame frames later. For example, with an interval
        // of 400, strikes fall on frames 30 and 430. initPosition then draws a fresh interval.
        if (mFrame % mIntervalFrame == 30L)
        {
            mCanDraw = true;
            mAnimationTime = System.currentTimeMillis();
            mFrame = 30L;
            initPosition();
        }
        // Before the first strike mAnimationTime is 0, so this value is huge. The mCanDraw checks
        // keep it from being used.
        float time = System.currentTimeMillis() - mAnimationTime;

        // From 150 ms to 500 ms neither branch runs, so the bolt keeps the size and alpha set by
        // the last drawThunder call.
        if (mCanDraw && time <= SHOW_TIME)
        {
            drawThunder(time);
        }
        if (mCanDraw && time > SHOW_TIME + EXIST_TIME)
        {
            // The fade is passed time measured from the end of the hold. For example, 700 ms after
            // the strike gives 200 ms into the fade.
            drawDisappearThunder(time - (SHOW_TIME + EXIST_TIME));
        }

        mFrame++;
    }

    private void initPosition()
    {
        mIntervalFrame = (5000 + mRandom.nextInt(5000)) / 16;
        // Index 0–2 chooses both the bolt module and its size pair.
        int index = mRandom.nextInt(3);
        mShowThunderModule = mModuleArrayList.get(index);

        mShowModuleSizeX = mSizeArrayList.get(index * 2);
        mShowModuleSizeY = mSizeArrayList.get((index * 2) + 1);

        // Gives x from 150 to 649. A y of −25 puts the bolt's top just above the top edge.
        float mX = (float) (150 + mRandom.nextInt(500));
        mShowThunderModule.setPosition(mX, -25f, 0f);
    }

    private void drawThunder(float time)
    {
        // Progress is clamped to 1. For example, 75 ms gives 0.5 before easing.
        float percent = Math.min(time / SHOW_TIME, 1.0f);
        float coor = mInterpolator.getInterpolation(percent);

        // Height and the bottom texture coordinate scale by the same factor, so the bolt is
        // revealed from the top down without being stretched.
        float sizeY = mShowModuleSizeY * coor;
        mShowThunderModule.setSize(mShowModuleSizeX, sizeY);
        mShowThunderModule.setTextureCoors(0f, 0f, 1f, coor);

        mShowThunderModule.setAlpha(coor);

        mFlashOFWhiteModule.setAlpha(0.1f * coor);
    }

    private void drawDisappearThunder(float time)
    {
        // Once the fade has run longer than 400 ms, drawing stops. This last call still clamps
        // progress to 1, so the bolt and flash end at alpha 0.
        if (time > DISAPPEAR_TIME)
        {
            mCanDraw = false;
        }

        float alpha = 1 - mInterpolator.getInterpolation(Math.min(time / DISAPPEAR_TIME, 1.0f));

        mShowThunderModule.setAlpha(alpha);

        mFlashOFWhiteModule.setAlpha(0.1f * alpha);

    }

    @Override
    public void update()
    {
        // The first call only sets the flag. Frame counting begins on the second call.
        if (!mTimeInitialize)
        {
            mTimeInitialize = true;
        } else
        {
            BSLog.v(23, "ThunderBolt::update");
            doFrame();
        }

    }

    @Override
    public void destroy()
    {
        // Releases every id registered in the constructor, in the same order.
        for (int i = 0; i < mTextureResourceId.length; i++)
        {
            mResourceManager.removeResource(mTextureResourceId[i]);
        }

        mParentModule.removeSubModule(mSelfModule);
    }

    @Override
    public void onSizeChanged(int windowWidth, int windowHeight)
    {

    }
}
