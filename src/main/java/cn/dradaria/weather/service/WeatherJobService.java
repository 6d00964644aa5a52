/*
 * A JobService that runs a single weather update once the scheduler finds any network connection.
 * startJobService schedules it, for example from UpdateService when there is no network.
 * onStartJob resets a preference flag, starts the update, and marks the job finished without a
 * reschedule.
 */
package cn.dradaria.weather.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import cn.dradaria.weather.presenter.OverAllControl;
import cn.dradaria.weather.utils.PreferenceUtils;
import cn.dradaria.weather.utils.ZLog;

public class WeatherJobService extends JobService {

    private static final String TAG = "JobService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        ZLog.i(TAG, "Start WeatherJobService");
        PreferenceUtils.setSettingLong(getApplicationContext(), "jobServiceKey", 0L);
        OverAllControl.getInstance(getApplicationContext()).appStartUpdate();
        // Called right after appStartUpdate returns, so the job is reported finished and is not
        // rescheduled.
        jobFinished(params, false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a job stopped by the system is not retried.
        return false;
    }

    public static void startJobService(Context context) {
        // The job id is fixed at 0, so scheduling again replaces a pending job with that id
        // instead of queueing a second one.
        JobInfo.Builder builder = new JobInfo.Builder(0, new ComponentName(context,
                WeatherJobService.class));
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        JobScheduler scheduler =
                (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ZLog.i(TAG, "Schedule JobService");
        // A failure to schedule is only logged, so the caller goes on to arm its next alarm.
        try {
            scheduler.schedule(builder.build());
        } catch (Exception e) {
            ZLog.w(TAG, "schedule WeatherJobService exception");
            e.printStackTrace();
        }
    }
}
