/*
 * Receives boot and all-city-update broadcasts and answers both by starting UpdateService with the
 * all-city-update action; other actions are logged and ignored.
 */
package cn.dradaria.weather.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.weather.service.UpdateService;

public class AlarmReceiver extends BroadcastReceiver{
    private static final String TAG = "AlarmReceiveer";

    @Override
    public void onReceive(Context context, Intent intent) {
        ZLog.i(TAG, "AlarmReceiver onReceive Action = " + intent.getAction());
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // On boot the jobServiceKey preference is reset to 0 before the update service is
            // started.
            PreferenceUtils.setSettingLong(context, "jobServiceKey", 0L);
            startUpdateService(context);
        } else if ("cn.dradaria.weather.TYPE_UPDATE_ALL_CITY_WEATHER".equals(intent.getAction())) {
            startUpdateService(context);
        }
    }
    
    private void startUpdateService(Context context) {
        Intent updateServiceIntent = new Intent(context, UpdateService.class);
        // Both branches send this same action, so UpdateService gets no sign of whether the start
        // came from boot or from the update broadcast.
        updateServiceIntent.setAction("cn.dradaria.weather.TYPE_UPDATE_ALL_CITY_WEATHER");
        context.startService(updateServiceIntent);
    }

}
