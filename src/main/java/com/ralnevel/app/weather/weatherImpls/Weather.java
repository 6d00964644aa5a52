/*
 * Abstract base for one weather scene made of two ModuleGroups: a background group and a content
 * group. Both are added under the caller's parent in that order at construction. Components live
 * in an ordered list that starts with a WeatherBackground for the drawable named by
 * backgroundResIdName. update, onSizeChanged and destroy forward to each component in insertion
 * order. destroy then detaches both groups from the parent. Content alpha and background alpha are
 * set separately, so either layer can be faded on its own.
 */
package com.ralnevel.app.weather.weatherImpls;

import android.content.Context;

import com.ralnevel.app.weather.api.MResource;
import com.ralnevel.app.weather.api.ResourceManager;
import com.ralnevel.app.weather.api.WeatherType;
import com.ralnevel.app.weather.common.Component;
import com.ralnevel.app.weather.common.WeatherBackground;
import com.ralnevel.sdk.core.EffectsInstance;
import com.ralnevel.sdk.materials.module.ModuleGroup;

import java.util.ArrayList;

public abstract class Weather implements Component {

    private ArrayList<Component> mComponentList = new ArrayList<>();
    private Context mContext;
    private ModuleGroup mParentModule;
    protected ModuleGroup mSelfModule = new ModuleGroup();
    private ModuleGroup mBackgroundModule = new ModuleGroup();

    protected WeatherType mType;

    /**
     * Constructing a Weather attaches modules to parentModule, so every instance needs a later
     * destroy to detach them.
     */
    public Weather(Context context, EffectsInstance instance, ModuleGroup parentModule, WeatherType type, ResourceManager resourceManager,
                   String backgroundResIdName) {
        mContext = context;
        mType = type;
        mParentModule = parentModule;

        mSelfModule.setAlpha(1f);
        mBackgroundModule.setAlpha(1f);

        mParentModule.addSubModule(mBackgroundModule);
        mParentModule.addSubModule(mSelfModule);

        // The background is always the first component, so it updates before any component a
        // subclass adds.
        addComponent(new WeatherBackground(instance, mBackgroundModule, resourceManager, getResourceId(backgroundResIdName)));
    }

    @Override
    public void onSizeChanged(int width, int height) {
        for (Component mComponent : mComponentList) {
            mComponent.onSizeChanged(width, height);
        }
    }

    /**
     * Looks up a drawable resource id by its name through MResource, using the stored context.
     */
    protected int getResourceId(String resIdName) {
        return MResource.getIdByName(mContext, "drawable", resIdName);
    }

    /**
     * There is no duplicate check: a component added twice is updated and destroyed twice.
     */
    public void addComponent(Component component) {
        mComponentList.add(component);
    }

    @Override
    public void update() {
        for (Component mComponent : mComponentList) {
            mComponent.update();
        }
    }

    @Override
    public void destroy() {
        // Components are destroyed before their groups are removed from the parent.
        for (Component mComponent : mComponentList) {
            mComponent.destroy();
        }
        mParentModule.removeSubModule(mBackgroundModule);
        mParentModule.removeSubModule(mSelfModule);
    }

    /**
     * Changes only the content group. The background keeps its own alpha, set through
     * setBackgroundAlpha.
     */
    public void setAlpha(float alpha) {
        mSelfModule.setAlpha(alpha);
    }

    public float getAlpha() {
        return mSelfModule.getAlpha();
    }

    public float getBackgroundAlpha() {
        return mBackgroundModule.getAlpha();
    }

    public void setBackgroundAlpha(float alpha) {
        mBackgroundModule.setAlpha(alpha);
    }
}
