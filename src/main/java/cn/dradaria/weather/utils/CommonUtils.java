package cn.dradaria.weather.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;

public class CommonUtils {

	/**
	 * dp2px
	 * @param context
	 * @param dpVal
	 * @return px
	 */
	public static int dp2px(Context context, float dpVal) {
		// The cast truncates; for example, 3 dp at density 1.5 gives 4.5 and returns 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dpVal, context.getResources().getDisplayMetrics());
	}
	
	public static void startViewLink(Context context, String dailyForecaseLink) {
		try {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(dailyForecaseLink);
			intent.setData(content_url);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*
	* 根据风速，判断风级
	* 
	* @param speed
	* speed为实时风速
	* @return int
	*/
	public static int getWindDegree(String speed) {
		int degree = 1;
		// The speed is rounded before it is compared with integer km/h bounds, so 5.5 rounds to 6
		// and lands in degree 2. Unparsable input throws.
		int speedVaule = (int) Math.round(Double.parseDouble(speed));  //四舍五入获取整数
		if (speedVaule < 1) {// 0级 无风
			degree = 0;  
		} else if (speedVaule < 6) {// 1级 软风 1-2
			degree = 1;
		} else if (speedVaule < 12) {// 2级 轻风 3-4
			degree = 2;
		} else if (speedVaule < 20) {// 3级 微风 5-6
			degree = 3;
		} else if (speedVaule < 29) {// 4级 和风 7-8
			degree = 4;
		} else if (speedVaule < 39) {// 5级 轻风 9-10
			degree = 5;
		} else if (speedVaule < 50) {// 6级 强风 11-12
			degree = 6;
		} else if (speedVaule < 62) {// 7级 疾风 13-14
			degree = 7;
		} else if (speedVaule < 75) {// 8级 大风 15-16
			degree = 8;
		} else if (speedVaule < 89) {// 9级 烈风 17-18
			degree = 9;
		} else if (speedVaule < 103) {// 10级 狂风 19-20
			degree = 10;
		} else if (speedVaule < 118) {// 11级 暴风 21-22
			degree = 11;
		} else if (speedVaule < 135) {// 12级 飓风 23-24
			degree = 12;
		} else if (speedVaule < 150) {// 13级 23-27
			degree = 13;
		} else if (speedVaule < 167) {// 14级 28-31
			degree = 14;
		} else if (speedVaule < 184) {// 15级 32-35
			degree = 15;
		} else if (speedVaule < 202) {// 16级 36-40
			degree = 16;
		} else if (speedVaule < 221) {// 17级
			degree = 17;
		} else {
			degree = 17;
		}
		return degree;
	}
	
    /**
     * 转换区域码，取"-"与"_"之间的部分.
     * @param areaKey  区域码
     * @return String 
     */
    public static String areaKeyConverse(String areaKey) {
    	if(TextUtils.isEmpty(areaKey)) {
    		return null;
    	}
		String result = null;
		try {
			result = areaKey;
			// For example, "abc-101010_x" gives "101010". With no '-' the substring starts at 0.
			// With no '_' the substring call throws, and the whole areaKey is returned.
			int startPosition = result.indexOf('-');
			int endPosition = result.indexOf('_');
			result = result.substring(startPosition + 1, endPosition);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
