// Stand-in for the AMap location SDK (com.amap.api:location) listener interface.
package com.amap.api.location;

public interface AMapLocationListener {

    /**
     * Called on the client's looper with a fix (error code 0) or a failure (non-zero code).
     */
    void onLocationChanged(AMapLocation location);
}
