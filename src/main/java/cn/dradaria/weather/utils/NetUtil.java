package cn.dradaria.weather.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the active connection: 0 none, 1 Wi-Fi, 2 mobile.
 */
public class NetUtil {

	private static final String TAG = "NetUtil";

	public static final int NETWORN_NONE = 0;
	public static final int NETWORN_WIFI = 1;
	public static final int NETWORN_MOBILE = 2;

	/**
	 * Returns 0 when there is no connected active network, 1 for Wi-Fi (and Ethernet, which is
	 * just as unmetered), 2 for mobile and any other connected type. Any failure gives 0.
	 */
	public static int getNetworkState(Context context) {
		try {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connManager == null) {
				return NETWORN_NONE;
			}
			NetworkInfo info = connManager.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return NETWORN_NONE;
			}
			int type = info.getType();
			if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
				return NETWORN_WIFI;
			}
			return NETWORN_MOBILE;
		} catch (Exception e) {
			ZLog.e(TAG, "getNetworkState fail", e);
			return NETWORN_NONE;
		}
	}

	/**
	 * Name of the network state for analytics: "NONE", "WIFI" or "MOBILE".
	 */
	public static String getNetworkType(Context context) {
		switch (getNetworkState(context)) {
		case NETWORN_WIFI:
			return "WIFI";
		case NETWORN_MOBILE:
			return "MOBILE";
		default:
			return "NONE";
		}
	}
}
