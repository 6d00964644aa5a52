package cn.dradaria.weather.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.weather.presenter.OverAllControl;

/**
 * Registered at run time by OverAllControl for Wi-Fi scan results. A non-empty result makes
 * OverAllControl unregister this receiver and start locating.
 */
public class WifiReceiver extends BroadcastReceiver {

	private static final String TAG = "WifiReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		ZLog.i(TAG, "onReceive action = " + (intent != null ? intent.getAction() : null));
		OverAllControl.getInstance(context).onReceiveScanResult();
	}
}
