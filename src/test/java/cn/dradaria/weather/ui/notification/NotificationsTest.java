/*
 * Posts weather notifications through NotificationController under Robolectric and reads back, via
 * the shadow notification manager, the titles under three ids: alarm, rain and temperature. Each
 * case builds a one-day Beijing model, sets the local clock by swapping the default time zone, and
 * calls show(), which runs the three updates in turn. Posted notifications stay in the shade and
 * daily marks stay in preferences, so newDay() clears both between steps. tearDown restores the
 * original zone.
 */
package cn.dradaria.weather.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import cn.dradaria.weather.R;
import cn.dradaria.weather.model.AlarmModel;
import cn.dradaria.weather.model.Forecast5dModel;
import cn.dradaria.weather.model.ObserveModel;
import cn.dradaria.weather.model.PastDayModel;
import cn.dradaria.weather.model.WeatherModel;
import cn.dradaria.weather.ui.activity.MainActivity;
import cn.dradaria.weather.utils.PreferenceUtils;

/**
 * The weather notifications. Their rules read the clock through Calendar.getInstance(), so the
 * tests set the default time zone to one where the local time is the one a case needs.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Each constant is both the kind passed to updateNotification and the id later read back from
     * the shade.
     */
    private static final int ALARM = NotificationController.EARLY_WARNING;
    private static final int RAIN = NotificationController.RAIN_REMIND;
    private static final int TEMPERATURE = NotificationController.TEMPRATURE_DIFFERENCE;

    /**
     * The default zone as it was before the test, restored in tearDown because setLocalTime
     * replaces it.
     */
    private TimeZone mZone;
    private Application app;
    /**
     * Shadow of the application's NotificationManager; it records each posted notification by id.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        mZone = TimeZone.getDefault();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    /** Makes the local time hour:minute:00 by choosing the default time zone. */
    private static void setLocalTime(int hour, int minute) {
        long day = 24 * 3600000L;
        // The offset is the target time of day minus the current UTC time, wrapped into [−12 h,
        // +12 h) by floorMod, which also drops the date. For example, at 15:30 UTC a target of
        // 07:00 gives 7 − 15.5 + 12 = 3.5, then 3.5 − 12 = −8.5 h. Local time becomes 15:30 − 8:30
        // = 07:00.
        long offset = Math.floorMod((hour * 60 + minute) * 60000L - System.currentTimeMillis() + day / 2, day)
                - day / 2;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
    }

    /**
     * Formats in the default zone, so after setLocalTime it gives the local wall time in the
     * pattern the alarm publish time is read in.
     */
    private static String localTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
    }

    /** Beijing, today's forecast published an hour ago, yesterday's past temperatures given. */
    private static WeatherModel model(String todayType, Float todayDay, float todayNight,
            float yesterdayDay, float yesterdayNight) {
        // todayDay is a boxed Float so a case can pass null for a missing daytime forecast; the
        // day's fields are written directly by name through ReflectionHelpers.
        WeatherModel model = new WeatherModel();
        model.setmAreaID("101010");
        model.setmCityName("Beijing");
        model.setmObserve(new ObserveModel());
        Forecast5dModel forecast = new Forecast5dModel();
        forecast.setmPublishTime(new Date(System.currentTimeMillis() - 3600000L));
        Forecast5dModel.Forecast1dModel today = new Forecast5dModel.Forecast1dModel();
        ReflectionHelpers.setField(today, "mDaytimeWeather", todayType);
        ReflectionHelpers.setField(today, "mNightWeather", todayType);
        ReflectionHelpers.setField(today, "mDaytimeTemperature", todayDay);
        ReflectionHelpers.setField(today, "mNightTemperature", todayNight);
        forecast.setmForecasts(new ArrayList<>(Collections.singletonList(today)));
        model.setmForecast5d(forecast);
        PastDayModel past = new PastDayModel();
        PastDayModel.PastInfoModel yesterday = new PastDayModel.PastInfoModel();
        yesterday.setMdayTemperature(yesterdayDay);
        yesterday.setMnightTemperature(yesterdayNight);
        past.setmPasts(new ArrayList<>(Collections.singletonList(yesterday)));
        model.setmPastDay(past);
        model.setmAlarm(new AlarmModel());
        return model;
    }

    /**
     * Replaces the model's alarm list with a new one, so after each call the model holds this
     * single alarm.
     */
    private static void addAlarm(WeatherModel model, String id, String publishTime) {
        AlarmModel.AlarmInfoModel alarm = new AlarmModel.AlarmInfoModel();
        alarm.setmAlarmInfoID(id);
        alarm.setmAlarmClassName("暴雨");
        alarm.setmAlarmLevelName("红色");
        alarm.setmAlarmCity("北京");
        alarm.setmAlarmPublishTime(publishTime);
        List<AlarmModel.AlarmInfoModel> alarms = new ArrayList<>();
        alarms.add(alarm);
        model.getmAlarm().setmAlarms(alarms);
    }

    /** One weather-data change, as NotifyCenter.showNotification handles it. */
    private void show(WeatherModel model) {
        // The three updates run on one controller built for this call, in the order alarm, rain,
        // temperature.
        NotificationController controller = new NotificationController(app);
        controller.updateNotification(model, ALARM);
        controller.updateNotification(model, RAIN);
        controller.updateNotification(model, TEMPERATURE);
    }

    private String title(int id) {
        Notification notification = notifications.getNotification(id);
        // null when nothing is posted under id, which is how the tests assert that a notification
        // was held back.
        return notification == null ? null
                : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /**
     * Between 06:00 and 08:00 successive updates post today's alarm, the rain reminder and the
     * temperature-drop reminder, each once and side by side; the alarm opens MainActivity with
     * ALARM_ACTION.
     */
    @Test
    public void postsAlarmRainAndTemperatureReminders() throws Exception {
        // 07:00 falls inside the 06:00 to 08:00 window the rain and temperature reminders need.
        setLocalTime(7, 0);
        WeatherModel model = model("1", 20f, 10f, 21f, 11f);
        addAlarm(model, "A1", localTime(System.currentTimeMillis() - 600000L));
        show(model);
        assertEquals(app.getString(R.string.early_warning_title, "北京" + app.getString(R.string.observatory_ch)),
                title(ALARM));
        Intent tap = shadowOf(notifications.getNotification(ALARM).contentIntent).getSavedIntent();
        assertEquals("ALARM_ACTION", tap.getAction());
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        // Weather type 7 posts the rain reminder. Then today's 12/6 average of 9° against
        // yesterday's 20/10 average of 15° is a 6° drop, which posts the high-difference title.
        show(model("7", 20f, 10f, 21f, 11f));
        assertEquals(app.getString(R.string.rain_remind_title), title(RAIN));
        show(model("1", 12f, 6f, 20f, 10f));
        assertEquals(app.getString(R.string.temprature_difference_high_title), title(TEMPERATURE));
        // The three notifications stay posted side by side under their own ids; none replaces
        // another.
        assertEquals(3, notifications.size());
    }

    /** Clears the shade and the once-a-day marks, as on a new day. */
    private void newDay() {
        app.getSystemService(NotificationManager.class).cancelAll();
        // Both marks are set to −1, so they no longer hold today's mark, and the once-a-day guards
        // let a reminder through again.
        PreferenceUtils.setPrefInt(app, "RAIN_REMIND_DAY", -1);
        PreferenceUtils.setPrefInt(app, "TEMP_REMIND_DAY", -1);
    }

    /** An alarm shows once per id, only when published today, at any hour. */
    @Test
    public void alarmRules() {
        // 13:00 is outside the reminder window, yet alarms must still post.
        setLocalTime(13, 0);
        WeatherModel model = model("1", 20f, 10f, 20f, 10f);
        addAlarm(model, "A1", localTime(System.currentTimeMillis() - 600000L));
        show(model);
        assertNotNull(title(ALARM));
        newDay();
        // After newDay, A1 still stays off, so alarm ids are remembered apart from the shade and
        // the two day marks.
        show(model);
        assertNull("same alarm again", title(ALARM));
        addAlarm(model, "A2", localTime(System.currentTimeMillis() - 60000L));
        show(model);
        assertNotNull("new alarm", title(ALARM));
        newDay();
        // Published exactly 24 hours earlier, which is yesterday's date at this local time, so A3
        // is held back although its id is new.
        addAlarm(model, "A3", localTime(System.currentTimeMillis() - 24 * 3600000L));
        show(model);
        assertNull("published yesterday", title(ALARM));
    }

    /** Rain (types 3 to 12) is told once a day, 06:00 to 08:00, from today's forecast only. */
    @Test
    public void rainRules() {
        // 06:00 is the inclusive start of the window.
        setLocalTime(6, 0);
        show(model("3", 20f, 10f, 20f, 10f));
        assertNotNull(title(RAIN));
        // Only the shade is cleared, not RAIN_REMIND_DAY, so the day mark alone keeps the second
        // reminder back.
        app.getSystemService(NotificationManager.class).cancelAll();
        show(model("3", 20f, 10f, 20f, 10f));
        assertNull("twice a day", title(RAIN));
        // Types 2 and 13 lie one below and one above the rain range and post nothing; type 12 then
        // shows the upper end is inclusive.
        for (String type : new String[] {"2", "13"}) {
            newDay();
            show(model(type, 20f, 10f, 20f, 10f));
            assertNull(type, title(RAIN));
        }
        newDay();
        show(model("12", 20f, 10f, 20f, 10f));
        assertNotNull(title(RAIN));
        newDay();
        WeatherModel stale = model("7", 20f, 10f, 20f, 10f);
        // Seven hours before 06:00 local is 23:00 on the previous day, so this forecast counts as
        // yesterday's.
        stale.getmForecast5d().setmPublishTime(new Date(System.currentTimeMillis() - 7 * 3600000L));
        show(stale);
        assertNull("yesterday's forecast", title(RAIN));
        // 05:59 is just before the window, and 08:00 is its exclusive end.
        for (int[] time : new int[][] {{5, 59}, {8, 0}}) {
            setLocalTime(time[0], time[1]);
            newDay();
            show(model("7", 20f, 10f, 20f, 10f));
            assertNull(time[0] + ":" + time[1], title(RAIN));
        }
    }

    /**
     * A change of the day/night average of more than 5 degrees against yesterday is told once a
     * day, 06:00 to 08:00; without a daytime forecast the nights are compared.
     */
    @Test
    public void temperatureRules() {
        // 07:59 is the last minute still inside the window.
        setLocalTime(7, 59);
        show(model("1", 14f, 4f, 20f, 10f));
        assertEquals(app.getString(R.string.temprature_difference_high_title), title(TEMPERATURE));
        app.getSystemService(NotificationManager.class).cancelAll();
        // 0/0 would be a 15° drop, yet with the shade cleared, the day mark alone holds it back.
        show(model("1", 0f, 0f, 20f, 10f));
        assertNull("twice a day", title(TEMPERATURE));
        newDay();
        // An average of 21° against 15° is a 6° rise, which posts the low-difference title.
        show(model("1", 26f, 16f, 20f, 10f));
        assertEquals(app.getString(R.string.temprature_difference_low_title), title(TEMPERATURE));
        newDay();
        show(model("1", 14.2f, 4f, 20f, 10f));
        assertNull("5.9 degrees", title(TEMPERATURE));
        newDay();
        // Nights only: today's 3° against yesterday's 10° night is a 7° drop, posting the
        // high-difference title; yesterday's 30° daytime is not used.
        show(model("1", null, 3f, 30f, 10f));
        assertEquals(app.getString(R.string.temprature_difference_high_title), title(TEMPERATURE));
        setLocalTime(8, 0);
        newDay();
        show(model("1", 0f, 0f, 20f, 10f));
        // At 08:00, outside the window, even a 15° drop posts nothing.
        assertNull("08:00", title(TEMPERATURE));
    }
}
