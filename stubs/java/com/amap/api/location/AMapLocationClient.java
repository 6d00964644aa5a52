// Stand-in for the AMap location SDK (com.amap.api:location) client. The real client asks AMap's
// servers and cannot locate here, so this one reports the device's last known position from
// android.location.LocationManager (GPS, then network, then passive provider), with its address
// from android.location.Geocoder when one is present. Each startLocation() gives one result,
// delivered through a Handler on the looper of the thread that made the client (the main looper
// when that thread has none): a fix with error code 0, or error code 12 without location
// permission or with location switched off, or 13 when no provider knows a position.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private static final String TAG = "AMapLocationClient";

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER
    };

    private final Context mContext;
    private final Handler mHandler;
    private final ArrayList<AMapLocationListener> mListeners = new ArrayList<AMapLocationListener>();
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private boolean mStarted = false;
    private boolean mDestroyed = false;

    private final Runnable mLocateTask = new Runnable() {
        @Override
        public void run() {
            if (!mStarted || mDestroyed) {
                return;
            }
            // One result per start, as in the SDK's single-fix mode.
            mStarted = false;
            AMapLocation location = locate();
            Log.i(TAG, "result code:" + location.getErrorCode() + " detail:" + location.getLocationDetail());
            // A listener may stop or destroy this client from its callback, so walk a copy.
            AMapLocationListener[] listeners = mListeners.toArray(new AMapLocationListener[0]);
            for (AMapLocationListener listener : listeners) {
                listener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
        Looper looper = Looper.myLooper();
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            mOption = option;
            Log.d(TAG, "option " + option);
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        mListeners.remove(listener);
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * Queues one location request; ignored after {@link #onDestroy()}.
     */
    public void startLocation() {
        if (mDestroyed) {
            Log.w(TAG, "startLocation after onDestroy");
            return;
        }
        mStarted = true;
        mHandler.removeCallbacks(mLocateTask);
        mHandler.post(mLocateTask);
    }

    /**
     * Drops a request not yet answered.
     */
    public void stopLocation() {
        mStarted = false;
        mHandler.removeCallbacks(mLocateTask);
    }

    public void onDestroy() {
        stopLocation();
        mListeners.clear();
        mDestroyed = true;
    }

    private AMapLocation locate() {
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION,
                    "no location permission");
        }
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP, "no location service");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !manager.isLocationEnabled()) {
            return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION,
                    "location switched off");
        }
        for (String provider : PROVIDERS) {
            Location last;
            try {
                last = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION,
                        "no location permission: " + e.getMessage());
            } catch (IllegalArgumentException e) {
                // provider not present on this device
                continue;
            }
            if (last != null) {
                int type;
                if (LocationManager.GPS_PROVIDER.equals(provider)) {
                    type = AMapLocation.LOCATION_TYPE_GPS;
                } else if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
                    type = AMapLocation.LOCATION_TYPE_CELL;
                } else {
                    type = AMapLocation.LOCATION_TYPE_LAST_LOCATION_CACHE;
                }
                AMapLocation fix = new AMapLocation(last, type);
                fillAddress(fix);
                return fix;
            }
        }
        return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP, "no last known position");
    }

    /**
     * Province, city and district of the fix from the platform geocoder (admin area, locality,
     * sub-locality), as the SDK reverse-geocodes its fixes. They stay empty when no geocoder is
     * present or it knows no address there.
     */
    private void fillAddress(AMapLocation fix) {
        if (!Geocoder.isPresent()) {
            return;
        }
        try {
            List<Address> addresses = new Geocoder(mContext).getFromLocation(fix.getLatitude(),
                    fix.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                fix.setAddress(address.getAdminArea(), address.getLocality(), address.getSubLocality());
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "no address for the fix: " + e.getMessage());
        }
    }

    private boolean hasPermission(String permission) {
        return mContext.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
