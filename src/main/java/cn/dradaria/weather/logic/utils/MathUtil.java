/*
 * Finds which of a city's comma-separated alarm times is the latest, returning its position in
 * that list, or -1 when there is no Weather or its alarm type is empty.
 */
package cn.dradaria.weather.logic.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import cn.dradaria.weather.logic.model.Weather;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * @description 数学工具类
 */
public class MathUtil {


    /**
     * 返回一个城市最近一次预警的位置
     *
     * @param weather
     * @return 最近一次预警的位置
     */
    @SuppressLint("SimpleDateFormat")
    public static int findRecentlyAlarmIndex(Weather weather) {
        if (weather == null || weather.getAlarmType().isEmpty()) {//为无预警时
            return -1;
        }
        int index = -1;
        String[] alarmTime = weather.getAlarmTime().split(",");
        long[] alarmTimeInt = new long[alarmTime.length];
        long max = 0;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (int i = 0; i < alarmTime.length; i++) {
            Log.i("ym", "alarmTime[" + i + "]---" + alarmTime[i]);
            try {
                alarmTimeInt[i] = sdf.parse(alarmTime[i]).getTime();
                Log.i("ym", "alarmTimeInt[" + i + "]---" + alarmTimeInt[i]);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Since max is updated before the comparison, equal times pick the later position; an
            // entry that fails to parse stays 0 and is picked only while no earlier entry parsed,
            // so for three times where the second is latest the result is 1.
            max = Math.max(alarmTimeInt[i], max);
            if (alarmTimeInt[i] == max) {
                index = i;
            }
        }
        return index;
    }
}
