// Stand-in for the AMap location SDK (com.amap.api:location) result class. Like the real one it is
// an android.location.Location; the stand-in fills it from the device's last known position and
// the platform geocoder's address for it.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /** Fix taken. */
    static final int LOCATION_SUCCESS = 0;
    /** No location permission, or location services switched off. */
    static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    /** No position known to any provider. */
    static final int ERROR_CODE_FAILURE_NOWIFIANDAP = 13;

    /** Position from the GPS provider. */
    static final int LOCATION_TYPE_GPS = 1;
    /** Position from the network (cell / Wi-Fi) provider. */
    static final int LOCATION_TYPE_CELL = 6;
    /** Position cached from any other provider. */
    static final int LOCATION_TYPE_LAST_LOCATION_CACHE = 9;

    private int mErrorCode = LOCATION_SUCCESS;
    private String mErrorInfo = "success";
    private String mLocationDetail = "";
    private int mLocationType = 0;
    private String mProvince = "";
    private String mCity = "";
    private String mDistrict = "";

    /**
     * A fix copied from a platform location.
     */
    AMapLocation(Location location, int locationType) {
        super(location);
        mLocationType = locationType;
        mLocationDetail = "provider:" + location.getProvider() + " accuracy:" + location.getAccuracy();
    }

    /**
     * A failure without position.
     */
    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        mErrorCode = errorCode;
        mErrorInfo = errorInfo;
        mLocationDetail = errorInfo;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }

    public int getLocationType() {
        return mLocationType;
    }

    public String getLocationDetail() {
        return mLocationDetail;
    }

    /**
     * Address parts of a fix, as the client's geocoder gave them; null parts are kept empty.
     */
    void setAddress(String province, String city, String district) {
        mProvince = province != null ? province : "";
        mCity = city != null ? city : "";
        mDistrict = district != null ? district : "";
    }

    /**
     * Address parts are empty when the client found no address for the fix.
     */
    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }
}
