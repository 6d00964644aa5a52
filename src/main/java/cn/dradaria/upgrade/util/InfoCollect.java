/*
 * Gathers what an upgrade request reports about the device and this app. Device identifiers from
 * CommonUtils are joined into one comma-separated string, and two system properties are read by
 * reflection on android.os.SystemProperties. The package's version, its manifest unique_key and
 * the MD5 of its installed APK are read too. getPostApkInfo packs the app fields into a
 * PostApkInfo and the device fields into a JSON string stored as its patch value;
 * getPhoneParameter returns the same device fields as a map.
 */
package cn.dradaria.upgrade.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.dradaria.upgrade.model.PostApkInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoCollect {

    private static final String TAG = InfoCollect.class.getSimpleName();

    /**
     * Returns imei, rom and mobile_type entries. If a step throws, the map keeps only what was put
     * before the failure, so rom and mobile_type may be missing.
     */
    public static Map<String, Object> getPhoneParameter(Context context) {
        Map<String, Object> phoneParameterMap = new HashMap<String, Object>();
        try {
            String imei = CommonUtils.getMEID(context);
            List<String> list = CommonUtils.getAllImei(context);
            // The MEID comes first, then each IMEI after a comma; for example MEID M with IMEIs A
            // and B gives "M,A,B".
            for (String _imei : list) {
                // A null or empty MEID is replaced by the first IMEI, so the string never starts
                // with a comma.
                if (TextUtils.isEmpty(imei)) {
                    imei = _imei;
                } else {
                    imei += ("," + _imei);
                }
            }

            phoneParameterMap.put("imei", imei);
            Ulog.w("imei", imei);
            Class<?> system = Class.forName("android.os.SystemProperties");
            Method method = system.getMethod("get", new Class[] {String.class});

            String rom = (String) method.invoke(null, "ro.build.rom.internal.id");
            String mobileType = (String) method.invoke(null, "ro.product.model");
            phoneParameterMap.put("rom", rom);
            phoneParameterMap.put("mobile_type", mobileType);

        } catch (Exception e) {
            e.printStackTrace();
            Ulog.e("InfoCollect", e.getMessage());
        }

        return phoneParameterMap;
    }
    /**
     * Reads unique_key as an int from the named package's manifest meta-data and returns it as
     * text. Returns null when the package is not found or has no meta-data, and "0" when meta-data
     * exists without that key, since Bundle.getInt defaults to 0.
     */
    public static String getUniqueKey(Context context, String packageName) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                return String.valueOf(appInfo.metaData.getInt("unique_key"));
            }
        } catch (Exception e) {
            Ulog.w(TAG, "getUniqueKey exception:" + e.getMessage());
        }

        return null;
    }

    /**
     * Falls back to an empty string when the package lookup throws.
     */
    public static String getVersionName(Context context) {
        String versionName;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            Ulog.w(TAG, "getUniqueKey exception:" + e.getMessage());
            versionName = "";
        }
        return versionName;
    }
    /**
     * Returns null only when this app's own package cannot be found; otherwise the object carries
     * the version code and name, the unique_key and the MD5 of the APK at sourceDir.
     */
    public static PostApkInfo getPostApkInfo(Context context) {

        PostApkInfo postApkInfo = null;

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Missing meta-data yields "0" here, unlike getUniqueKey, which returns null in that
            // case.
            String uni_key = String.valueOf(appInfo.metaData != null ? appInfo.metaData.getInt("unique_key") : 0);
            int versionCode = packageInfo.versionCode;
            String checkSum = MD5Util.getFileMD5(packageInfo.applicationInfo.sourceDir);

            postApkInfo = new PostApkInfo();
            postApkInfo.setCheckSum(checkSum);
            postApkInfo.setUniqueKey(uni_key);
            postApkInfo.setVersionCode(versionCode);
            postApkInfo.setVersionName(packageInfo.versionName);

            JSONObject jsonObject = new JSONObject();

            Ulog.w("InfoCollect", "AppPackage" + appInfo.packageName);
            try {
                // Same joining of MEID and IMEIs as getPhoneParameter.
                String imei = CommonUtils.getMEID(context);

                List<String> list = CommonUtils.getAllImei(context);
                for (String _imei : list) {
                    if (TextUtils.isEmpty(imei)) {
                        imei = _imei;
                    } else {
                        imei += ("," + _imei);
                    }
                }
                // org.json drops a key whose value is null, so a device with no identifiers
                // produces JSON without imei.
                jsonObject.put("imei", imei);

                Class<?> system = Class.forName("android.os.SystemProperties");
                Method method = system.getMethod("get", new Class[] {String.class});

                String rom = (String) method.invoke(null, "ro.build.rom.internal.id");
                String mobileType = (String) method.invoke(null, "ro.product.model");
                jsonObject.put("rom", rom);
                jsonObject.put("mobile_type", mobileType);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                Ulog.e("InfoCollect", e.getMessage());
            } finally {
                // The finally block stores the JSON even when a lookup fails partway, so the patch
                // value holds whichever fields were added before the failure.
                postApkInfo.setPatchValue(jsonObject.toString());
                Ulog.d("InfoCollect", jsonObject.toString());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Ulog.e("InfoCollect", e.getMessage());
        }

        return postApkInfo;
    }
}
