package cn.dradaria.weather.utils;

import cn.dradaria.weather.R;
import cn.dradaria.weather.app.WeatherApplication;

/**
 * 通用方法类
 *
 */
public class CommonUtil {
    /**
     * double类型保留3位小数
     *
     * @param num double类型的数值
     * @return 保留3位小数的doule类型数值
     */
    public static double doubleFormat(double num) {
        // Rounds half up to 3 decimals; for example, 1.23456 becomes 1234.56, then 1235, then
        // 1.235.
        return (Math.round(num * 1000)) / 1000.0;
    }

    /**
     * 四舍五入
     */
    public static String getRoundUpNumber(String numStr) {
        String result = null;
        try {
            // Math.round rounds halves up: "2.5" gives "3" and "3.5" gives "4".
            // Unparsable or null input returns null.
            result = String.valueOf((int) Math.round(Double.valueOf(numStr).doubleValue()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 根据风速获取风级文字，2级及以下为微风
     *
     * @param speed
     *            实时风速
     * @return String
     */
    public static String getWindDegreeStr(String speed) {
        int degree = getWindDegree(speed);

        // Degrees 0, 1 and 2 all show the breeze text.
        if (degree <= 2) {
            return WeatherApplication.getInstance().getContext()
                    .getString(R.string.breeze);
        }
        return String.valueOf(degree);
    }

    public static int getWindDegree(String speed) {
        int degree = Constants.NO_VALUE_FLAG;
        // 1米/秒=3.6千米/小时；1公里/小时=0.28米/秒。
        double speedVaule = Double.parseDouble(speed);
        // Thresholds are in km/h: each m/s bound is multiplied by 3.6, so 0.3 m/s becomes 1.08 and
        // 1.6 m/s becomes 5.76. Unparsable input throws NumberFormatException.
        if (speedVaule < 1.08) {// 0级 无风
            degree = 0;
        } else if (speedVaule < 5.76) {// 1级 软风 1-2
            degree = 1;
        } else if (speedVaule < 12.24) {// 2级 轻风 3-4
            degree = 2;
        } else if (speedVaule < 19.8) {// 3级 微风 5-6
            degree = 3;
        } else if (speedVaule < 28.8) {// 4级 和风 7-8
            degree = 4;
        } else if (speedVaule < 38.88) {// 5级 轻风 9-10
            degree = 5;
        } else if (speedVaule < 50.04) {// 6级 强风 11-12
            degree = 6;
        } else if (speedVaule < 61.92) {// 7级 疾风 13-14
            degree = 7;
        } else if (speedVaule < 74.88) {// 8级 大风 15-16
            degree = 8;
        } else if (speedVaule < 88.2) {// 9级 烈风 17-18
            degree = 9;
        } else if (speedVaule < 102.6) {// 10级 狂风 19-20
            degree = 10;
        } else if (speedVaule < 117.72) {// 11级 暴风 21-22
            degree = 11;
        } else if (speedVaule < 133.2) {// 12级 飓风 23-24
            degree = 12;
        } else if (speedVaule < 149.4) {// 13级 23-27
            degree = 13;
        } else if (speedVaule < 166.32) {// 14级 28-31
            degree = 14;
        } else if (speedVaule < 183.6) {// 15级 32-35
            degree = 15;
        } else if (speedVaule < 201.96) {// 16级 36-40
            degree = 16;
        } else {// 17级
            // Any speed of 201.96 or more is capped at degree 17.
            degree = 17;
        }
        return degree;
    }
}
