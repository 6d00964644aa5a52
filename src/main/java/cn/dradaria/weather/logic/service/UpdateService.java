/*
 * Runs the automatic weather refresh and then schedules the next one. Each start reads type, where
 * 0 or an absent extra means automatic, launches one WeatherAsyncTask per saved city and stops
 * itself at once. Stopping triggers onDestroy, which for type 0 sets an exact wake-up alarm at the
 * next full hour aimed at AlarmReceiver, and that receiver starts this service again, forming an
 * hourly loop.
 */
package cn.dradaria.weather.logic.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import cn.dradaria.weather.logic.dao.WeatherHelper;
import cn.dradaria.weather.logic.recevier.AlarmReceiver;
import cn.dradaria.weather.logic.utils.L;
import cn.dradaria.weather.logic.utils.WeatherAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 更新服务
 *
 * @Description: UpdateService
 * @file UpdateService.java
 */
public class UpdateService extends Service {
    private static final String TAG = "UpdateService";

    private String[] areaIds;

    /**
     * Source of the saved cities and their count.
     */
    private WeatherHelper helper = new WeatherHelper();

    /**
     * 更新天气的类型，0，系统自动更新
     */
    private int type;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Stored in the field because onDestroy needs it later to decide whether to reschedule.
        switch (type = intent.getIntExtra("type", 0)) {
            case 0:
                L.e("zdd","updateWeatherAuto");
                updateWeatherAuto();
                break;
            default:
                break;
        }
        // The tasks run on the shared thread pool, not on this service, so stopping right away
        // does not cancel them.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        L.i(TAG, "onDestroy");
        if (type == 0) {
            AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
            L.e(TAG,"System.currentTimeMillis()  "+System.currentTimeMillis());
            L.e(TAG,"System.currentTimeMillis() Date  "+new Date(System.currentTimeMillis()));
            // At 14:25:30.500 the time is cut back to 14:25:00.000 and 60 - 25 = 35 minutes are
            // added, giving 15:00:00; at minute 0 a full 60 minutes are added, giving the
            // following hour.
            long currentTime = System.currentTimeMillis();
            Date date = new Date(currentTime);
            SimpleDateFormat formatter = new SimpleDateFormat("mm");
            String minute = formatter.format(date);
            L.e(TAG,"minute = "+minute);
            // 下一个整点触发
            long triggerTime = currentTime - (currentTime % (1000 * 60)) + ((60 - Integer.parseInt(minute)) * 1000 * 60);
            L.e(TAG,"Last Time  = "+(60 - Integer.parseInt(minute)));
            L.e(TAG,"System.currentTimeMillis() triggerTime  "+new Date(triggerTime));
            Intent newIntent = new Intent(this, AlarmReceiver.class);
            newIntent.putExtra("type", type);
            L.i(TAG, "newIntent = " + newIntent);
            // Request code 0 with the same target intent gives back the same PendingIntent, so
            // setExact replaces the earlier alarm instead of adding another.
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, newIntent, 0);
            manager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pi);
        }
    }

    /**
     * 为每个已保存的城市启动天气更新任务
     */
    private void updateWeatherAuto() {
        // The city list comes from the database, not from the areaIds extra.
        areaIds = helper.getAreaIds();
        if (areaIds.length != 0) {
            int count = helper.getCount();

            if (count != 0) {
                // One task per counted city, each given 0 and that city's area id.
                for (int i = 0; i < count; i++) {
                    new WeatherAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0, areaIds[i]);
                }
            }
        }
    }

}
