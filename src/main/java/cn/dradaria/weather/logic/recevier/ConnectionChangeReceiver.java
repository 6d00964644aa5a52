/*
 * Reacts to network state broadcasts: when an active network is available and either Wi-Fi or
 * mobile data is connected, it sends an explicit broadcast to AlarmReceiver, which starts an
 * update.
 */
package cn.dradaria.weather.logic.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.dradaria.weather.logic.utils.L;

/**
 * 网络状态机广播
 * 
 * @Description: ConnectionChangeReceiver
 * @file ConnectionChangeReceiver.java
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	private static final String TAG = "ConnectionChangeReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		L.i(TAG, "onReceive network state!");
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connManager.getActiveNetworkInfo();
		// No active network, or one not available, ends the method without logging a result.
		if (netInfo != null && netInfo.isAvailable()) {
			if (this.isConnectToWifiOrNetwork(context)) {
				L.i(TAG, "WIFI or gprs");
				/* 给管理者发送广播，执行更新 */
				context.sendBroadcast(new Intent(context, AlarmReceiver.class));
			} else {
				L.i(TAG, "not network");
			}
		}

	}

	/**
	 * True when either the Wi-Fi or the mobile network reports CONNECTED.
	 */
	private boolean isConnectToWifiOrNetwork(Context context) {
		ConnectivityManager conMrg = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobInfo = conMrg.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		// Devices without mobile data can return null here, so the state falls back to null and
		// only Wi-Fi can make the result true.
		NetworkInfo.State mobNet = mobInfo == null ? null : mobInfo.getState();
		NetworkInfo.State wifi = conMrg.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();

		if (wifi == NetworkInfo.State.CONNECTED
				|| mobNet == NetworkInfo.State.CONNECTED) {
			return true;
		} else {
			return false;
		}
	}
}
