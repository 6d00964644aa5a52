package com.ralnevel.app.weather.api;

import android.content.Context;

import com.ralnevel.sdk.util.BSLog;

/**
 * Looks up resources of the host app by type and name, so the engine needs no compile-time R of
 * its own. The resources are searched in the context's package.
 */
public class MResource {

    /**
     * @param className the resource type, e.g. "drawable"
     * @param name the entry name without extension
     * @return the resource id, or 0 when the package has no such resource
     */
    public static int getIdByName(Context context, String className, String name) {
        int id = context.getResources().getIdentifier(name, className, context.getPackageName());
        if (id == 0) {
            BSLog.w(BSLog.TAG_APP_WEATHER, "no resource " + className + "/" + name + " in " + context.getPackageName());
        }
        return id;
    }
}
