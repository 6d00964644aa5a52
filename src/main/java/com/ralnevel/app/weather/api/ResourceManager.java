/*
 * Counts references per resource id; removing the last reference drops the entry and asks the
 * effects instance to delete the texture with that id.
 */
package com.ralnevel.app.weather.api;

import android.util.SparseIntArray;

import com.ralnevel.sdk.core.EffectsInstance;

public class ResourceManager {

    private SparseIntArray mResourceCountMap = new SparseIntArray();
    private EffectsInstance mInstance;

    public ResourceManager(EffectsInstance instance) {
        mInstance = instance;
    }

    public void addResource(int resId) {
        // get returns 0 for an id not in the map, so the first add stores 1.
        int number = mResourceCountMap.get(resId);
        number++;
        mResourceCountMap.put(resId, number);
    }

    public void removeResource(int resId) {
        int number = mResourceCountMap.get(resId);
        number--;
        // A count of 1 becomes 0 here, so the entry is deleted rather than kept at zero.
        if (number <= 0) {
            mResourceCountMap.delete(resId);
            //release resource
            mInstance.deleteTexture(resId);
        } else {
            mResourceCountMap.put(resId, number);
        }
    }
}
