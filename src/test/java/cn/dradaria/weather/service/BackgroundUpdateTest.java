/*
 * Exercises the background update chain under Robolectric: the update alarm and the next time
 * stored for it, the alarm starting UpdateService, the offline fallback to a network job run by
 * WeatherJobService, and the boot broadcast. Tests that need data call startWithBeijing first. It
 * waits for the startup thread's own UpdateService start, then for DataCenter to be prepared, then
 * turns location off and adds one city. Robolectric only records the services an app starts, so
 * each test builds the service itself from the recorded intent.
 */
package cn.dradaria.weather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.dradaria.weather.TestServers;
import cn.dradaria.weather.app.Constant;
import cn.dradaria.weather.app.WeatherApplication;
import cn.dradaria.weather.data.DataCenter;
import cn.dradaria.weather.presenter.OverAllControl;
import cn.dradaria.weather.utils.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class BackgroundUpdateTest {

    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
    }

    /** Starts the app with location off and Beijing as the only city, once its startup update ran. */
    private void startWithBeijing() throws Exception {
        TestServers.weatherServer();
        // Takes the startup UpdateService intent off the queue, so the next getNextStartedService
        // call returns only what the test triggers.
        awaitStartupUpdate();
        assertTrue(TestServers.runUntil(DataCenter.getInstance(app)::ismIsPrepare));
        // Set once the database exists: creating it removes this setting.
        PreferenceUtils.setPrefBoolean(app, "isLocationOpen", false);
        OverAllControl.getInstance(app).createAndAddModel("101010", "北京", "101010", 0, "Asia/Shanghai");
    }

    /** With no alarm time stored, the app's startup thread starts UpdateService at once. */
    private void awaitStartupUpdate() {
        // getNextStartedService removes each intent it returns, so the one-element array keeps the
        // intent once the lambda finds it.
        Intent[] first = new Intent[1];
        assertTrue(TestServers.runUntil(
                () -> first[0] != null || (first[0] = shadowApp.getNextStartedService()) != null));
        assertEquals(UpdateService.class.getName(), first[0].getComponent().getClassName());
    }

    private static void assertAboutTwoHoursAhead(long time) {
        long ahead = time - System.currentTimeMillis();
        // If TIME_INTERVAL is two hours (7,200,000 ms), the trigger must be more than 7,140,000 ms
        // and at most 7,200,000 ms ahead.
        assertTrue("ahead " + ahead, ahead > Constant.TIME_INTERVAL - 60000 && ahead <= Constant.TIME_INTERVAL);
    }

    /** Alarm → AlarmReceiver → UpdateService: fresh weather for the first city, next alarm armed. */
    @Test
    public void alarmUpdatesFirstCityAndArmsNextAlarm() throws Exception {
        startWithBeijing();
        // A stored alarm time of 1 ms is already past, so refreshUpdateAlarm must arm a new alarm
        // about TIME_INTERVAL ahead.
        PreferenceUtils.setSettingLong(app, Constant.NEXT_UPDATE_ALARM_TIME, 1L);
        WeatherApplication.getInstance().refreshUpdateAlarm();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertAboutTwoHoursAhead(alarm.triggerAtTime);

        // Fires the alarm's PendingIntent by hand; idling the main looper delivers the broadcast,
        // which starts UpdateService.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowApp.getNextStartedService();
        assertEquals(new ComponentName(app, UpdateService.class), started.getComponent());
        Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);

        assertTrue(TestServers.runUntil(() -> DataCenter.getInstance(app).getWeather(0).getmObserve() != null
                && DataCenter.getInstance(app).getWeather(0).getmForecast5d() != null));
        // peekNextScheduledAlarm leaves the alarm in place; the new alarm's time must also be
        // saved under NEXT_UPDATE_ALARM_TIME.
        long next = alarms.peekNextScheduledAlarm().triggerAtTime;
        assertAboutTwoHoursAhead(next);
        assertEquals(next, PreferenceUtils.getPrefLong(app, Constant.NEXT_UPDATE_ALARM_TIME, 0));
    }

    /** Offline the update waits in a job for any network; the job runs it once the network is back. */
    @Test
    public void offlineUpdateWaitsForNetworkJob() throws Exception {
        startWithBeijing();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no network, the service must schedule job 0, which needs any network, instead of
        // fetching.
        Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(0);
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        assertEquals(WeatherJobService.class.getName(), job.getService().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the city still has no observe data, showing that no fetch ran while
        // offline.
        assertNull(DataCenter.getInstance(app).getWeather(0).getmObserve());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        // A nonzero jobServiceKey lets the test check that running the job resets it to 0.
        PreferenceUtils.setSettingLong(app, "jobServiceKey", 5L);
        WeatherJobService service = Robolectric.buildService(WeatherJobService.class).create().get();
        // onStartJob gets null parameters; the job must mark itself finished, and the city's
        // weather must then arrive.
        service.onStartJob(null);
        assertTrue(shadowOf(service).getIsJobFinished());
        assertEquals(0L, PreferenceUtils.getPrefLong(app, "jobServiceKey", -1));
        assertTrue(TestServers.runUntil(() -> DataCenter.getInstance(app).getWeather(0).getmObserve() != null));
    }

    /** BOOT_COMPLETED resets the job key and starts the update service. */
    @Test
    public void bootResetsJobKeyAndStartsUpdate() {
        // Consumes the startup start first, so the next recorded intent is the one the boot
        // broadcast caused.
        awaitStartupUpdate();
        PreferenceUtils.setSettingLong(app, "jobServiceKey", 5L);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0L, PreferenceUtils.getPrefLong(app, "jobServiceKey", -1));
        Intent started = shadowApp.getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        assertEquals(Constant.TYPE_UPDATE_ALL_CITY_WEATHER, started.getAction());
    }
}
