/*
 * Builds upgrade-status reports from device parameters plus version data and posts them to the
 * report URL on the WorkQueue thread. report sends a status chosen by the caller. selfReport
 * compares the installed version code with the one stored under the public pref key version_code.
 * When the code has grown, it sends INSTALL_SUCCESS and stores the new code and name only after
 * the post succeeds. Otherwise it stores the current code and name at once. The two prefs
 * version_code and from_version_name are the state carried between launches.
 */
package cn.dradaria.upgrade.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.StrictMode;
import android.text.TextUtils;

import cn.dradaria.upgrade.constants.HttpConstants;
import cn.dradaria.upgrade.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ReportUtils {
    public static final String TAG = ReportUtils.class.getSimpleName();

    /**
     * Status values are distinct powers of two (1, 2, 4, 8), sent as upgrade_status.
     */
    public interface ReportStatus {
        public static final int DOWNLOAD_FAILURE = 1;
        public static final int DOWNLOAD_SUCCESS = 2;
        public static final int INSTALL_FAILURE = 4;
        public static final int INSTALL_SUCCESS = 8;
    }

    /**
     * The map is built on the calling thread and captured by the queued runnable, so the call
     * returns before any network work. upgrade_type is always 0, and the postReport result is
     * ignored here, so a failed send is not retried.
     */
    public static void report(final Context context, final String authID,
            final String authKey, final int preVersion, final int newVersion,
            int status) {
        final String packageName = context.getPackageName();
        final String uniqueKey = InfoCollect.getUniqueKey(context, packageName);

        final Map<String, Object> map = new HashMap<String, Object>();
        map.putAll(InfoCollect.getPhoneParameter(context));
        map.put("upgrade_type", 0);
        map.put("from_version_code", preVersion);
        map.put("version_code", newVersion);
        map.put("from_version_name", InfoCollect.getVersionName(context));
        // The unique_key entry is left out, rather than sent empty, when the collected key is null
        // or "".
        if (!TextUtils.isEmpty(uniqueKey)) {
            map.put("unique_key", uniqueKey);
        }
        map.put("package_name", packageName);
        map.put("upgrade_status", status);
        Ulog.w(TAG, "report uniquekey:" + InfoCollect.getUniqueKey(context, packageName) + " status:" + status);

        // WorkQueue runs its runnables one at a time on a single background thread, so reports are
        // sent in the order they were queued.
        WorkQueue.getInstance().add(new Runnable() {
            @Override
            public void run() {
                HttpUtils.postReport(map, HttpConstants.getReportURL(), authID, authKey);
            }
        });
    }

    /**
     * 检查当前安装的版本是否高于上次记录的版本，若是则在后台上报安装成功；
     * 否则只记录当前的版本号和版本名。
     */
    public static void selfReport(final Context context, final String authId,
            final String authKey) {
        // Disk reads are allowed only for the two pref reads; restoring the saved policy
        // afterwards limits the relaxation to those reads on the calling thread.
        StrictMode.ThreadPolicy policy = StrictMode.getThreadPolicy();
        StrictMode.allowThreadDiskReads();
        final int preVersion = PrefEditor.readPublicInt(context, "version_code",
                -1);
        final String preVersionName = PrefEditor.readPublicString(
                context, "from_version_name", "");
        StrictMode.setThreadPolicy(policy);
        final int versionCode;
        final String versionName;
        final String pkName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(pkName, 0);
            Ulog.w(TAG, "preVersion:" + preVersion + " newVersion:" + packageInfo.versionCode);
            // -1 means no version has been stored yet, so a first launch takes the else branch and
            // is not reported. Example: stored 5, installed 7 reports 5→7; stored 7, installed 7
            // just rewrites 7.
            if (preVersion != -1 && packageInfo.versionCode > preVersion) {
                versionCode = packageInfo.versionCode;
                versionName = packageInfo.versionName;
                // The work moves to a new thread because the private overload queries the package
                // manager; the post itself then happens on the WorkQueue thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        selfReport(context, authId, authKey, preVersion,
                                versionCode, pkName, preVersionName,
                                versionName);
                    }
                }).start();
            } else {
                Ulog.w(TAG, "no new  install to report!");
                // This branch also covers a lower installed code. For example, stored 7 and
                // installed 5 simply stores 5.
                PrefEditor.writePublicInt(context, "version_code",
                        packageInfo.versionCode);
                PrefEditor.writePublicString(context,
                        "from_version_name",
                        packageInfo.versionName);
                return;
            }

        } catch (Exception e) {
            // Any exception, including an unknown package name, leaves the stored prefs unchanged
            // and sends nothing.
            Ulog.w(TAG, "selfReport onException!!");
            return;
        }
        Ulog.w(TAG, "selfReport 1");
    }

    /**
     * from_version_name comes from the stored pref, not the installed package, so it names the
     * version being upgraded from.
     */
    private static void selfReport(final Context context, final String authID,
            final String authKey, final int preVersion,
            final int versionCode, final String pkName,
            final String preVersionName, final String versinName) {
        Ulog.w(TAG, "prepare to selfReport");
        final Map<String, Object> map = new HashMap<String, Object>();
        map.putAll(InfoCollect.getPhoneParameter(context));
        map.put("upgrade_type", 0);
        map.put("from_version_code", preVersion);
        map.put("version_code", versionCode);
        map.put("from_version_name", preVersionName);

        PackageManager pm = context.getPackageManager();
        final ApplicationInfo appInfo;
        try {
            // GET_META_DATA is needed for appInfo.metaData to be filled in.
            appInfo = pm.getApplicationInfo(pkName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Ulog.w(TAG, "selfReport NameNotFoundException:" + pkName);
            e.printStackTrace();
            return;
        }

        if (appInfo != null && appInfo.metaData != null) {
            // unique_key is read as an int from the manifest meta-data and sent as a string;
            // Bundle.getInt gives 0 when the key is absent, so "0" is sent then.
            String uni_key = String.valueOf(appInfo.metaData.getInt("unique_key"));
            map.put("unique_key", uni_key);
        }
        map.put("package_name", pkName);
        map.put("upgrade_status", ReportStatus.INSTALL_SUCCESS);

        WorkQueue.getInstance().add(new Runnable() {
            @Override
            public void run() {
                boolean suc = HttpUtils.postReport(map,
                        HttpConstants.getReportURL(), authID, authKey);
                Ulog.w(TAG, "sel upgrade success:" + suc);
                // Prefs are updated only after a successful post, so after a failure the old
                // version stays stored and the next selfReport sends the same from-version again.
                if (suc) {
                    // 表示数据上报到服务器成功
                    PrefEditor.writePublicInt(context,
                            "version_code", versionCode);
                    PrefEditor.writePublicString(context,
                            "from_version_name", versinName);
                }
            }
        });
    }
}
