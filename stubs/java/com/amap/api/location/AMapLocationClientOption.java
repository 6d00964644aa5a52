// Stand-in for the AMap location SDK (com.amap.api:location) request options. Only the options the
// app sets exist. They are kept, but change nothing in the stand-in client: it always reads the
// platform's last known position (no AMap network service, no process to kill, and the platform's
// WGS-84 coordinates are handed on without the GCJ-02 offset).
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving
    }

    public enum AMapLocationProtocol {
        HTTPS
    }

    private static AMapLocationProtocol sLocationProtocol = AMapLocationProtocol.HTTPS;

    private AMapLocationMode mLocationMode = AMapLocationMode.Battery_Saving;
    private boolean mKillProcess = false;
    private boolean mOffset = true;

    public AMapLocationClientOption() {
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        mLocationMode = mode;
        return this;
    }

    /**
     * Shared by every client, as in the real SDK.
     */
    public static void setLocationProtocol(AMapLocationProtocol protocol) {
        sLocationProtocol = protocol;
    }

    public AMapLocationClientOption setKillProcess(boolean killProcess) {
        mKillProcess = killProcess;
        return this;
    }

    public AMapLocationClientOption setOffset(boolean offset) {
        mOffset = offset;
        return this;
    }

    @Override
    public String toString() {
        return "mode:" + mLocationMode + " protocol:" + sLocationProtocol + " killProcess:" + mKillProcess
                + " offset:" + mOffset;
    }
}
