/*
 * Turns parsed weather data into up to three kinds of system notification: an early warning for
 * the most recent alarm, a morning rain reminder and a morning temperature-change reminder.
 * Callers pass a mode constant to updateNotification, which hands the model to the matching show
 * method; each one checks its own conditions and then posts through setNotificationType. The mode
 * constants double as notification ids, and mNotificationType records the kind last shown, so
 * switching kinds first cancels the old one through clearNotification. Shared preferences keep the
 * last alarm id and the day of month of the last rain and temperature reminders, so none of them
 * repeats.
 */
package cn.dradaria.weather.ui.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import cn.dradaria.weather.R;
import cn.dradaria.weather.app.WeatherApplication;
import cn.dradaria.weather.model.AlarmModel;
import cn.dradaria.weather.model.Forecast5dModel;
import cn.dradaria.weather.model.ModelHelper;
import cn.dradaria.weather.model.PastDayModel;
import cn.dradaria.weather.model.WeatherModel;
import cn.dradaria.weather.ui.activity.MainActivity;
import cn.dradaria.weather.utils.CalendarUtil;
import cn.dradaria.weather.utils.LanguageUtil;
import cn.dradaria.weather.utils.PreferenceUtils;
import cn.dradaria.weather.utils.WeatherStateUtils;
import cn.dradaria.weather.utils.ZLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("HandlerLeak")
public class NotificationController {

    private static final String TAG = "NotificationController";
    /**
     * These values serve both as modes for updateNotification and as notification ids.
     */
    public static final int EARLY_WARNING = 0X00;
    public static final int RAIN_REMIND = 0X01;
    public static final int TEMPRATURE_DIFFERENCE = 0X02;

    /**
     * different type of Notification ,contains early warning,rain remind and temprature difference remind.
     */
    private int mNotificationType;
    /**
     * application context
     */
    private Context mContext;
    /**
     * notification system service
     */
    private NotificationManager mNotificationManager;

    /**
     * Assigned only on the first post after a clear, and read by clearNotification as the sign
     * that something is showing; the notification actually posted is a separate build from the
     * same builder.
     */
    private Notification mNotification;

    /**
     * Only the application context is kept, so the controller does not hold on to an activity; the
     * notification manager comes from the context passed in.
     */
    public NotificationController(Context context) {
        mContext = context.getApplicationContext();
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Builds the title of the early warning notification.
     */
    private String title(String cityName) {
        String title = mContext.getResources().getString(R.string.early_warning_title);
        // The resource is a format pattern whose placeholder receives the area name resolved from
        // the chosen alarm.
        return String.format(mContext.getResources().getString(R.string.early_warning_title), cityName);
    }

    /**
     * Builds the message of the early warning notification from "type,level,publishTime".
     */
    private CharSequence msg(String weather) {
        // Expects "type,level,publishTime" with the time as "yyyy-MM-dd HH:mm"; for "...-05 07:30"
        // the day part is "05" and the hour part is "07".
        SpannableStringBuilder text = null;
        // Input with fewer than three comma fields, no space in the time or a short date throws an
        // index exception, which is caught below and turns into a null result.
        try {
            // format message and color font
            String[] alarmType = weather.split(",");
            String[] time = alarmType[2].split(" ");
            String[] time1 = time[0].split("-");
            String[] time2 = time[1].split(":");
            boolean isChinese = LanguageUtil.isChinese();
            if (alarmType == null || TextUtils.isEmpty(alarmType[0])) {
                return null;
            }
            String alarm;
            // English text joins the lowercased type and the level with a space, while Chinese
            // text runs them together with no separator.
            if (!isChinese) {
                alarm = alarmType[0].toLowerCase() + " " + alarmType[1];
            } else {
                alarm = alarmType[0] + alarmType[1];
            }

            String data = WeatherApplication.getInstance().
                    getContext().getResources().getString(R.string.early_warning_msg);
            // Placeholders are filled in order with the day of month, the hour and the combined
            // alarm text.
            data = String.format(data, time1[2], time2[0], alarm);
            text = new SpannableStringBuilder(data);
            if (isChinese) {
                // The colour span is placed relative to the end of the formatted text, so it
                // depends on the Chinese template's layout: with 30 characters, day "05" and hour
                // "07", the level is coloured from index 26 for the level's length.
                text.setSpan(new ForegroundColorSpan(WeatherStateUtils
                                .getAlarmColor(alarmType[1])),
                        data.length() - time1[2].length() - time2[0].length(),
                        data.length() - time1[2].length() - time2[0].length()
                                + alarmType[1].length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Exception e) {
            // A null result tells filterAlarmMsg to post nothing.
            Log.e(TAG, "error in msg format");
            text = null;
        }

        return text;
    }

    /**
     * Shows an early warning notification for the most recent alarm of the weather data.
     */
    private void showAlarmWarning(WeatherModel weather) {
        // Cancels a rain or temperature notification that may still be showing before switching to
        // warning mode.
        if (mNotificationType != EARLY_WARNING) {
            clearNotification();
            mNotificationType = EARLY_WARNING;
        }

        // Without an alarm list there is nothing to show, and no stored state changes.
        if (weather == null || weather.getmAlarm() == null
                || weather.getmAlarm().getmAlarms() == null) {
            return;
        } else {
            filterAlarmMsg(weather);
        }
    }

    /**
     * filter alarm information
     */
    @SuppressLint("SimpleDateFormat")
    private void filterAlarmMsg(WeatherModel model) {
        String alarmId = null;
        String alarmLevel = null;
        String alarmType = null;
        String alarmPublishTime = null;
        String alarmName = null;
        String currentAlarmID = "";
        List<AlarmModel.AlarmInfoModel> alarmInfos = model.getmAlarm().getmAlarms();
        if (alarmInfos == null || alarmInfos.size() == 0) {
            ZLog.d(TAG, "Alarm list is NULL ");
            return;
        } else {
            int alarmSize = alarmInfos.size();
            // Publish times are collected in list order so that ModelHelper can return the index
            // of the most recent one.
            String[] alarmPublishTimeList = new String[alarmInfos.size()];
            for (int i = 0; i < alarmInfos.size(); i++) {
                AlarmModel.AlarmInfoModel info = alarmInfos.get(i);
                alarmPublishTimeList[i] = info.getmAlarmPublishTime();
            }
            int currentAlarmIndex = ModelHelper.findRecentlyAlarmIndex(alarmPublishTimeList);
            // An out-of-range index leaves every field null; the localized values are then checked
            // for emptiness, which stops processing.
            if (currentAlarmIndex >= 0 && currentAlarmIndex < alarmSize) {
                alarmId = alarmInfos.get(currentAlarmIndex).getmAlarmInfoID();
                alarmLevel = alarmInfos.get(currentAlarmIndex).getmAlarmLevelName();
                alarmType = alarmInfos.get(currentAlarmIndex).getmAlarmClassName();
                alarmName = alarmInfos.get(currentAlarmIndex).getmAlarmCity();
                alarmPublishTime = alarmPublishTimeList[currentAlarmIndex];
            }

            alarmLevel = LanguageUtil.getAlarmLevel(alarmLevel);
            alarmType = LanguageUtil.getAlarmType(alarmType);
            alarmName = LanguageUtil.getAlarmArea(alarmName);
            if (!TextUtils.isEmpty(alarmPublishTime) && !TextUtils.isEmpty(alarmType)
                    && !TextUtils.isEmpty(alarmLevel) && !TextUtils.isEmpty(alarmName)) {
                // Only alarms published on the current day of month are shown: characters 8 to 10
                // of "yyyy-MM-07 ..." give 7, and on the 8th the method returns.
                Calendar cal = Calendar.getInstance();
                int currentDay = cal.get(Calendar.DAY_OF_MONTH);
                try {
                    int day = Integer.parseInt(alarmPublishTime.substring(8, 10));
                    if (day != currentDay) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                currentAlarmID = alarmId;
                CharSequence alarmMsg = msg(alarmType + "," + alarmLevel + ","
                        + alarmPublishTime);
                if (alarmMsg == null) {
                    return;
                }
                // read last record of alarm information
                String lastAlarmInfoID = PreferenceUtils.getPrefString(mContext,
                        "last_Alarm_ID", "");
                ZLog.d(TAG, "Last alarm ID is " + lastAlarmInfoID + " CurrentID is " + currentAlarmID);

                if (TextUtils.isEmpty(lastAlarmInfoID)) {
                    setNotificationType(EARLY_WARNING, title(alarmName),
                            alarmMsg, true);
                    // write current alarm information to compare next time
                    PreferenceUtils.setPrefString(mContext,
                            "last_Alarm_ID", currentAlarmID);
                } else if (!lastAlarmInfoID.equals(currentAlarmID)) {
                    setNotificationType(EARLY_WARNING, title(alarmName),
                            alarmMsg, true);
                    // write current alarm information to compare next time
                    PreferenceUtils.setPrefString(mContext,
                            "last_Alarm_ID", currentAlarmID);
                }
            }
        }
    }

    /**
     * Returns whether the forecast is for today and the local time is between 6:00 and 8:00.
     */
    private boolean determineTime(WeatherModel model) {
        // Defaults to true, so a missing publish time does not block the reminder.
        boolean isReadlDay = true;
        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        // The publish-time check on the forecast runs only when observation data is present.
        if (model.getmObserve() != null) {
            Forecast5dModel forecast5dModel = model.getmForecast5d();
            Date pubTime = forecast5dModel.getmPublishTime();
            if (pubTime != null) {
                isReadlDay = CalendarUtil.isRealDay(pubTime);
            }
        }
        // notify only between 6:00 and 8:00
        if (isReadlDay && (currentHour >= 6) && (currentHour < 8)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Show Rain Remind notification when receive weather data
     */
    private void showRainRemind(WeatherModel weatherModel) {
        if (null != weatherModel.getmForecast5d()) {
            List<Forecast5dModel.Forecast1dModel> forecast1dModels = weatherModel.getmForecast5d().getmForecasts();
            if (null != forecast1dModels && forecast1dModels.size() > 0) {
                // The first forecast entry is treated as today; the daytime weather code is
                // preferred and the night code is used when it is empty.
                Forecast5dModel.Forecast1dModel todayForecast1dModel = forecast1dModels.get(0);
                if (null != todayForecast1dModel) {
                    String daytimeWeatherType = todayForecast1dModel.getmDaytimeWeather();
                    String nightWeatherType = todayForecast1dModel.getmNightWeather();
                    String weatherType;
                    if (TextUtils.isEmpty(daytimeWeatherType)) {
                        weatherType = nightWeatherType;
                    } else {
                        weatherType = daytimeWeatherType;
                    }
                    if (!TextUtils.isEmpty(weatherType)) {
                        int typeNumber = 0;
                        try {
                            // Weather codes are numeric strings; a non-numeric code ends the
                            // method without notifying.
                            typeNumber = Integer.parseInt(weatherType);
                        } catch (Exception e) {
                            Log.e(TAG, "Wrong format for weatherType");
                            return;
                        }
                        // Codes 3 through 12 inclusive trigger the reminder, but only inside the
                        // morning window, with a city name, and if no rain reminder was posted
                        // today.
                        if (typeNumber >= 3 && typeNumber <= 12
                                && determineTime(weatherModel)
                                && (!TextUtils.isEmpty(weatherModel.getmCityName()))
                                && !hasNotified(RAIN_REMIND)) {
                            if (mNotificationType != RAIN_REMIND) {
                                clearNotification();
                                mNotificationType = RAIN_REMIND;
                            }
                            String msg = WeatherApplication.getInstance().
                                    getContext().getResources().getString(R.string.rain_remind_msg);
                            msg = String.format(msg, weatherModel.getmCityName());
                            setNotificationType(RAIN_REMIND,
                                    WeatherApplication.getInstance().
                                            getContext().getString(R.string.rain_remind_title), msg);
                            // Saving the day of month makes hasNotified return true for the rest
                            // of the day.
                            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                            PreferenceUtils.setPrefInt(mContext,
                                    "RAIN_REMIND_DAY", day);
                            Log.i(TAG, "showRainRemind day:" + day);
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares today's day of month with the stored one; the default of -1 means never reminded,
     * and any type other than rain or temperature always reads as not notified.
     */
    private boolean hasNotified(int notifyType) {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int remindDay = -1;
        if (RAIN_REMIND == notifyType) {
            remindDay = PreferenceUtils.getPrefInt(mContext,
                    "RAIN_REMIND_DAY", -1);
        } else if (TEMPRATURE_DIFFERENCE == notifyType) {
            remindDay = PreferenceUtils.getPrefInt(mContext,
                    "TEMP_REMIND_DAY", -1);
        }
        ZLog.v(TAG, "lastRemind " + remindDay);
        if (today != remindDay) {
            ZLog.v(TAG, "not notified today");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Show Temprature difference notification when receive weather data
     */
    private void showTemprature(WeatherModel weatherModel) {
        // Yesterday is taken as the last entry of the past-day list and today as the first
        // forecast entry.
        if (null != weatherModel.getmPastDay()) {
            List<PastDayModel.PastInfoModel> pastInfoModels = weatherModel.getmPastDay().getmPasts();
            if (null != weatherModel.getmForecast5d()) {

                Float todayDaytimePrediction = null;
                Float todayNightDaytimePrediction = null;
                Float yesDay = null;
                Float yesNight = null;
                PastDayModel.PastInfoModel yestodayInfo = null;
                if (pastInfoModels != null && pastInfoModels.size() != 0) {
                    Date today = new Date(System.currentTimeMillis());
                    yestodayInfo = pastInfoModels.get(pastInfoModels.size() - 1);
                }
                if (weatherModel.getmForecast5d().getmForecasts() != null
                        && !weatherModel.getmForecast5d().getmForecasts().isEmpty()
                        && weatherModel.getmForecast5d().getmForecasts().get(0) != null
                        && yestodayInfo != null) {
                    Forecast5dModel.Forecast1dModel forecast1dModel = weatherModel.getmForecast5d()
                            .getmForecasts().get(0);
                    todayDaytimePrediction = forecast1dModel.getmDaytimeTemperature();
                    todayNightDaytimePrediction = forecast1dModel.getmNightTemperature();
                    yesDay = yestodayInfo.getMdayTemperature();
                    yesNight = yestodayInfo.getMnightTemperature();
                }
                // Night temperatures for both days and yesterday's daytime value are required;
                // only today's daytime prediction may be missing.
                if (null == todayNightDaytimePrediction || null == yesNight || null == yesDay) {
                    return;
                }
                int value;
                // A positive value means yesterday was warmer. With day 20 and night 10 yesterday
                // and 12 and 4 predicted, (30 - 16) / 2 gives 7; with only night values, 10 - 3
                // gives 7. The cast truncates toward zero, so 5.9 becomes 5.
                if (todayDaytimePrediction == null) {
                    value = (int) (yesNight - todayNightDaytimePrediction);
                } else {
                    value = (int) ((yesDay + yesNight - (todayDaytimePrediction + todayNightDaytimePrediction)) / 2.0F);
                }
                //show notification between 6:00 and 8:00
                if (determineTime(weatherModel) && !TextUtils.isEmpty(weatherModel.getmCityName()) && !hasNotified(TEMPRATURE_DIFFERENCE)) {
                    // Above 5 uses the "high" strings and below -5 the "low" strings, both showing
                    // the magnitude; values from -5 to 5 return without recording the day.
                    if (value > 5) {
                        if (mNotificationType != TEMPRATURE_DIFFERENCE) {
                            clearNotification();
                            mNotificationType = TEMPRATURE_DIFFERENCE;
                        }
                        String msg = WeatherApplication.getInstance().
                                getContext().getResources().
                                getString(R.string.temprature_difference_high_msg);
                        msg = String.format(msg, Math.abs(value));
                        setNotificationType(TEMPRATURE_DIFFERENCE,
                                WeatherApplication.getInstance().getContext().
                                        getString(R.string.temprature_difference_high_title), msg);
                    } else if (value < -5) {
                        if (mNotificationType != TEMPRATURE_DIFFERENCE) {
                            clearNotification();
                            mNotificationType = TEMPRATURE_DIFFERENCE;
                        }
                        String msg = WeatherApplication.getInstance().
                                getContext().getResources().
                                getString(R.string.temprature_difference_low_msg);
                        msg = String.format(msg, Math.abs(value));
                        setNotificationType(TEMPRATURE_DIFFERENCE,
                                WeatherApplication.getInstance()
                                        .getContext().getString(R.string.temprature_difference_low_title), msg);
                    } else {
                        return;
                    }
                    // The day is recorded only after a notification was actually posted.
                    int curDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                    PreferenceUtils.setPrefInt(mContext, "TEMP_REMIND_DAY", curDay);
                    ZLog.i(TAG, "setTempRemind day:" + curDay);
                }
            }
        }
    }

    /**
     * Non-alarm notifications open the main activity without the alarm action.
     */
    private void setNotificationType(int notifyID, String title, CharSequence text) {
        setNotificationType(notifyID, title, text, false);
    }

    /**
     * Builds a new notification on every call, with default sound, vibration and lights, and
     * cancels it when tapped.
     */
    private void setNotificationType(int notifyID, String title, CharSequence text, boolean isAlarm) {
        // show notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.
                Builder(mContext);
        mBuilder.setContentText(text);
        mBuilder.setContentTitle(title);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setAutoCancel(true);
        //on Android O and later tag the notification for sorting,
        //otherwise display the larger icon on the notification
        mBuilder.setSmallIcon(R.drawable.early_warning_large);
        // API 26 and later get extras and a sort key; older versions get the large icon bitmap
        // instead.
        if (Build.VERSION.SDK_INT >= 26) {
            Bundle b1 = new Bundle();
            b1.putString("nubiaSort", "Notify");
            mBuilder.setExtras(b1);
            mBuilder.setSortKey("z0");

        } else {
            mBuilder.setLargeIcon(getLargerBitmap(mContext));
        }
        Intent intent = new Intent(mContext, MainActivity.class);
        // The request code is always 0, so intents with the same action share one PendingIntent
        // that FLAG_UPDATE_CURRENT refreshes, while the alarm action gives warnings a separate
        // one.
        if (isAlarm) {
            intent.setAction("ALARM_ACTION");
        }
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);
        // Recorded only when nothing is held yet, which is what lets clearNotification know a
        // notification is up.
        if (mNotification == null) {
            mNotification = mBuilder.getNotification();
            mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        }

        // The id equals the type, so a new post of the same type replaces the previous
        // notification of that type.
        mNotificationManager
                .notify(notifyID, mBuilder.build());
    }

    /**
     * Cancels by the id in mNotificationType, so callers run this before switching that field to
     * the new type.
     */
    private void clearNotification() {
        if (mNotification != null) {
            mNotificationManager.cancel(mNotificationType);
            mNotification = null;
        }
    }

    /**
     * Update alarm/rain/temp notification on title and message data
     */
    public void updateNotification(WeatherModel weatherModel, int mode) {
        // Modes other than the three constants are ignored.
        switch (mode) {
            case EARLY_WARNING:
                showAlarmWarning(weatherModel);
                break;
            case RAIN_REMIND:
                showRainRemind(weatherModel);
                break;
            case TEMPRATURE_DIFFERENCE:
                showTemprature(weatherModel);
                break;
        }
    }

    /**
     * Decodes the large notification icon into a bitmap.
     */
    private Bitmap getLargerBitmap(Context context) {
        // Reads the drawable as a raw stream and decodes it; returns null if the resource is
        // missing, and the stream is closed in finally on both paths.
        InputStream isfd = null;
        Bitmap mBitmap = null;

        try {
            isfd = context.getResources().openRawResource(R.drawable.early_warning_large);
            mBitmap = BitmapFactory.decodeStream(isfd);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } finally {
            if (isfd != null) {
                try {
                    isfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mBitmap;
    }
}
