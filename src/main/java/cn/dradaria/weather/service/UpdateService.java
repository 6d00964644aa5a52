/*
 * A started service that runs one refresh cycle per start and then stops. With network, it asks
 * OverAllControl to update. With no network, it schedules WeatherJobService to run once a
 * connection exists. Either way, it arms an alarm two hours ahead whose broadcast leads back here.
 */
package cn.dradaria.weather.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.dradaria.weather.presenter.OverAllControl;
import cn.dradaria.weather.utils.AlarmReceiver;
import cn.dradaria.weather.utils.NetUtil;
import cn.dradaria.weather.utils.PreferenceUtils;
import cn.dradaria.weather.utils.ZLog;

public class UpdateService extends Service {

    private static final String TAG = "UpdateService";

    @Override
    public void onDestroy() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ZLog.i(TAG, "UpdateService start");
        int networkState = NetUtil.getNetworkState(getApplicationContext());
        // NetUtil reports 0 when there is no network, as the log line below records.
        if (networkState == 0) {
            ZLog.w(TAG, "No network");
            WeatherJobService.startJobService(getApplicationContext());
        } else {
            OverAllControl.getInstance(getApplicationContext()).appStartUpdate(true);
        }
        setNextAlarm();

        ZLog.i(TAG, "UpdateService stopSelf");
        stopSelf();
        return super.onStartCommand(intent, flags, startId);

    }

    private void setNextAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
        // 2 × 60 × 60 × 1000 = 7,200,000 ms, which is two hours from now on the wall clock.
        long triggerAtTime = System.currentTimeMillis() + 2 * 60 * 60 * 1000;
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.setAction("cn.dradaria.weather.TYPE_UPDATE_ALL_CITY_WEATHER");
        // The same request code and the same intent give back the same PendingIntent, so each set
        // call replaces the previously armed alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        // An RTC alarm does not wake the device, so a sleeping device gets the broadcast when it
        // next wakes.
        alarmManager.set(AlarmManager.RTC, triggerAtTime, pendingIntent);
        ZLog.i(TAG, "Next UpdateService will be startted at time [" + triggerAtTime + "]");
        PreferenceUtils.setSettingLong(this, "LAST_UPDATE_ALARM_TIME", triggerAtTime);
    }

}
