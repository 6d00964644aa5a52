/*
 * Manages launcher force-touch shortcuts for MainActivity by sending Bundles to the
 * forceTouchShortcut method of the content provider at mUri. Every method fills the same two
 * identity keys, the package name and MainActivity's class name, plus an action (add, remove,
 * update or query) and usually a shortcut id. All but the query hand the Bundle to doCall. Only
 * queryForceTouchIds reads the provider's reply; the other calls ignore it, and failures are
 * printed rather than thrown.
 */
package cn.dradaria.weather.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import cn.dradaria.weather.app.WeatherApplication;
import cn.dradaria.weather.ui.activity.MainActivity;

import java.util.ArrayList;

public class ForceTouchUtils {

    private static final String TAG = "ForceTouchUtils";

    private static final String ACTION_ADD = "add";
    private static final String ACTION_REMOVE = "remove";
    private static final String ACTION_UPDATE = "update";
    private static final String ACTION_QUERY = "query";
    /**
     * Public ids for callers to pass as the id argument to the add, update and remove methods.
     */
    public static final String ID_ADD_CITY = "weather_add_city";
    public static final String ID_CITY_ONE = "id_city_1";
    public static final String ID_CITY_TWO = "id_city_2";
    public static final String ID_CITY_THREE = "id_city_3";
    
    /**
     * Provider method name and URI shared by every call, both in queryForceTouchIds and in doCall.
     */
    private static final String mMethod = "forceTouchShortcut";
    private static final Uri mUri = Uri.parse("content://cn.dradaria.launcher.unreadMark");
    
    /**
     * Bundle keys sent with each call; only packageName and className lack the forcetouch_ prefix.
     */
    private static final String EXTRA_ACTION = "forcetouch_action";
    private static final String EXTRA_ID = "forcetouch_id";
    private static final String EXTRA_MSG = "forcetouch_msg";
    private static final String EXTRA_ICON_RES_NAME = "forcetouch_icon_res_name";
    private static final String EXTRA_LABLE_RES_NAME = "forcetouch_lable_res_name";
    private static final String EXTRA_INTENT = "forcetouch_intent";
    private static final String EXTRA_ICON = "forcetouch_icon";
    private static final String EXTRA_MSG_ON_END = "forcetouch_msg_on_end";
    private static final String EXTRA_PACKAGE_NAME = "packageName";
    private static final String EXTRA_CLASS_NAME = "className";
    private static final String EXTRA_RANK = "forcetouch_rank";
    
    /**
     * 查询快捷方式
     * @return
     */
    public static ArrayList<String> queryForceTouchIds() {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PACKAGE_NAME, WeatherApplication.getInstance().getContext()
                .getPackageName());
        bundle.putString(EXTRA_CLASS_NAME, MainActivity.class.getName());
        bundle.putString(EXTRA_ACTION, ACTION_QUERY);
        // This calls the provider directly instead of through doCall so the result can be read;
        // if the call fails or returns nothing, an empty list is returned. The ids are read from
        // the "shortcut_ids" key.
        Bundle result;
        try {
            result = WeatherApplication.getInstance().getContext().getContentResolver()
                        .call(mUri, mMethod, null, bundle);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<String>();
        }
        if (result == null) {
            return new ArrayList<String>();
        }
        // getStringArrayList returns null when the reply lacks this key, so callers can receive
        // null as well as an empty list.
        ArrayList<String> result_ids = result.getStringArrayList("shortcut_ids");
        return result_ids;
    }
    
    /**
     * 添加带尾部消息的快捷方式
     */
    public static void addShortcut(String id, String iconResName, String lableResName, Intent intent, int rank, String temp) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PACKAGE_NAME, WeatherApplication.getInstance().getContext()
                .getPackageName());
        bundle.putString(EXTRA_CLASS_NAME, MainActivity.class.getName());
        bundle.putString(EXTRA_ACTION, ACTION_ADD);
        bundle.putString(EXTRA_ID, id);
        bundle.putString(EXTRA_ICON_RES_NAME, iconResName);
        bundle.putString(EXTRA_MSG, lableResName);
        bundle.putParcelable(EXTRA_INTENT, intent);
        bundle.putInt(EXTRA_RANK, rank);
        bundle.putString(EXTRA_MSG_ON_END, temp);
        doCall(bundle);
    }
    
    /**
     * 添加普通快捷方式
     */
    public static void addNormalShortcut(String id, String iconResName, String lableResName, Intent intent, int rank) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PACKAGE_NAME, WeatherApplication.getInstance().getContext()
                .getPackageName());
        bundle.putString(EXTRA_CLASS_NAME, MainActivity.class.getName());
        bundle.putString(EXTRA_ACTION, ACTION_ADD);
        bundle.putString(EXTRA_ID, id);
        bundle.putString(EXTRA_ICON_RES_NAME, iconResName);
        bundle.putString(EXTRA_MSG, lableResName);
        bundle.putParcelable(EXTRA_INTENT, intent);
        bundle.putInt(EXTRA_RANK, rank);
        doCall(bundle);
    }

    /**
     * 移除快捷方式
     * @param id
     */
    public static void removeShortcut(String id) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PACKAGE_NAME, WeatherApplication.getInstance().getContext()
                .getPackageName());
        bundle.putString(EXTRA_CLASS_NAME, MainActivity.class.getName());
        bundle.putString(EXTRA_ACTION, ACTION_REMOVE);
        bundle.putString(EXTRA_ID, id);
        doCall(bundle);
    }
    
    /**
     * 更新快捷方式
     * @param id
     */
    public static void updateShortcutIconAndText(String id, String iconResName, String lableResName) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PACKAGE_NAME, WeatherApplication.getInstance().getContext()
                .getPackageName());
        bundle.putString(EXTRA_CLASS_NAME, MainActivity.class.getName());
        bundle.putString(EXTRA_ACTION, ACTION_UPDATE);
        bundle.putString(EXTRA_ID, id);
        bundle.putString(EXTRA_ICON_RES_NAME, iconResName);
        bundle.putString(EXTRA_LABLE_RES_NAME, lableResName);
        doCall(bundle);
    }
    
    /**
     * Updates EXTRA_MSG only; like the other update methods it sends the id plus just the one
     * field it changes.
     */
    public static void updateMsg(String id, String msg) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PACKAGE_NAME, WeatherApplication.getInstance().getContext()
                .getPackageName());
        bundle.putString(EXTRA_CLASS_NAME, MainActivity.class.getName());
        bundle.putString(EXTRA_ACTION, ACTION_UPDATE);
        bundle.putString(EXTRA_ID, id);
        bundle.putString(EXTRA_MSG, msg);
        doCall(bundle);
    }

    /**
     * Rank-only update; the int travels under EXTRA_RANK.
     */
    public static void updateShortcutRank(String id, int rank) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PACKAGE_NAME, WeatherApplication.getInstance().getContext()
                .getPackageName());
        bundle.putString(EXTRA_CLASS_NAME, MainActivity.class.getName());
        bundle.putString(EXTRA_ACTION, ACTION_UPDATE);
        bundle.putString(EXTRA_ID, id);
        bundle.putInt(EXTRA_RANK, rank);
        doCall(bundle);
    }

    /**
     * Replaces the launch intent, which is put as a Parcelable so it can travel inside the call
     * Bundle.
     */
    public static void updateShortcutIntent(String id, Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PACKAGE_NAME, WeatherApplication.getInstance().getContext()
                .getPackageName());
        bundle.putString(EXTRA_CLASS_NAME, MainActivity.class.getName());
        bundle.putString(EXTRA_ACTION, ACTION_UPDATE);
        bundle.putString(EXTRA_ID, id);
        bundle.putParcelable(EXTRA_INTENT, intent);
        doCall(bundle);
    }

    /**
     * Sends a Bitmap under EXTRA_ICON instead of a resource name; the whole bitmap is parceled
     * into the call Bundle, so its size is bounded by Binder transaction limits.
     */
    public static void updateShortcutCustomIcon(String id, Bitmap b) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PACKAGE_NAME, WeatherApplication.getInstance().getContext()
                .getPackageName());
        bundle.putString(EXTRA_CLASS_NAME, MainActivity.class.getName());
        bundle.putString(EXTRA_ACTION, ACTION_UPDATE);
        bundle.putString(EXTRA_ID, id);
        bundle.putParcelable(EXTRA_ICON, b);
        doCall(bundle);
    }
    
    /**
     * Public so callers can send a Bundle they built themselves; the result of
     * ContentResolver.call is discarded, and any exception, such as no provider at mUri, is
     * printed and swallowed.
     */
    public static void doCall(Bundle bundle) {
        try {
            WeatherApplication.getInstance().getContext().getContentResolver()
                    .call(mUri, mMethod, null, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
