/*
 * Forwards a broadcast to UpdateService, copying the areaIds extra across; when the incoming
 * intent has none, the service gets null under that key.
 */
package cn.dradaria.weather.logic.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.weather.logic.service.UpdateService;
import cn.dradaria.weather.logic.utils.L;

/**
 * 周期性请求天气数据
 * 
 * @Description: AlarmReceiver
 * @file AlarmReceiver.java
 */
public class AlarmReceiver extends BroadcastReceiver {
	private static final String TAG = "AlarmReceiveer";

	@Override
	public void onReceive(Context context, Intent intent) {
		L.i(TAG, "onReceive");
		String[] areaIds = intent.getStringArrayExtra("areaIds");
		// No type extra is copied, so the service reads its default of 0 and runs the automatic
		// update.
		Intent serviceIntent = new Intent(context, UpdateService.class);
		serviceIntent.putExtra("areaIds", areaIds);
		context.startService(serviceIntent);
	}

}
