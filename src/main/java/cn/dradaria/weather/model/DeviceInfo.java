/*
 * Reads device facts on request: the app's version name from PackageManager, the model from
 * Build.MODEL, a ROM property through reflection, a user ID from AccountManager, and whether the
 * SIM is ready. The class keeps no state, so each call queries the system again. The version, ROM
 * and account lookups catch their failures and return a fallback instead of throwing.
 */
package cn.dradaria.weather.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * 获取设备相关信息
 * 包括设备名称，ROM版本等
 *
 */
public class DeviceInfo {
    /**
     * 获取版本名称
     * 
     * @param context
     * @return
     */
    public String getVerName(Context context) {
        // Falls back to an empty string when the package lookup fails.
        String verName = "";
        // 获取包管理器
        PackageManager pkManager = context.getPackageManager();
        try {
            // 获取包的基本信息
            PackageInfo pkInfo = pkManager.getPackageInfo(context.getPackageName(), 0);
            // 获取版本名
            verName = pkInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * 获取设备型号
     * 
     * @return
     */
    public String getMobileModel() {
        return Build.MODEL;
    }

    /**
     * 获取Rom版本
     * 
     * @return
     */
    public String getRomVersion() {
        String romVersion = null;
        try {
            // SystemProperties is not part of the public SDK, so it is reached through reflection;
            // any failure, such as the class or method being unavailable, is caught and yields
            // null.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            romVersion = (String) (get.invoke(null, "ro.build.rom.internal.id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return romVersion;
    }

    /**
     * 获取努比亚UID
     * 
     * @param context
     * @return
     */
    public String getNubiaId(Context context) {
        // Looks up accounts of the type in nubiaAccountType and reads the user data stored under
        // the userId key of the first one. No such account, or any exception, gives null.
        String nubiaID = null;
        String nubiaAccountType = "com.ztemt";
        String nubiaUserID = "userId";
        try {
            // The literal "account" is the value of Context.ACCOUNT_SERVICE.
            AccountManager accountManager = (AccountManager) context
                    .getApplicationContext().getSystemService("account");
            Account[] accounts = accountManager
                    .getAccountsByType(nubiaAccountType);
            if (accounts != null && accounts.length > 0) {
                nubiaID = accountManager.getUserData(accounts[0], nubiaUserID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nubiaID;
    }

    /**
     * 是否插入了可用的sim卡
     * 
     * @param context
     * @return
     */
    public boolean hasSimCard(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        boolean result = false;
        // Only SIM_STATE_READY counts; absent, locked, unknown or any other state gives false.
        switch (simState) {
        case TelephonyManager.SIM_STATE_READY:
            result = true;
            break;
        default:
            break;
        }
        return result;
    }

}
