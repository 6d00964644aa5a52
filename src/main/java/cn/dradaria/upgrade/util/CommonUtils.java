/*
 * Shared helpers for the upgrade flow. They check the network type, pick a storage directory
 * (external storage when mounted, otherwise the app cache dir) and measure free space. They also
 * verify a downloaded APK against its expected checksum, build and decode request parameter
 * strings through AesFormatDataImpl, run a command and read device identifiers by reflection.
 * getAllImei, getMEID and doExec are static; the rest are reached through the single instance from
 * getInstance, which holds no fields. getCachePath, getDefaultPath and getCacheFreeSize all branch
 * on the same checkSDCard test, so within one moment they agree on which volume is in use.
 */
package cn.dradaria.upgrade.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;

import cn.dradaria.upgrade.http.DownloadRequest;
import cn.dradaria.upgrade.model.PostApkInfo;
import cn.dradaria.upgrade.util.encode.InterceptorClientException;
import cn.dradaria.upgrade.util.encode.format.AesFormatDataImpl;
import cn.dradaria.upgrade.util.encode.format.FormatData;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommonUtils {

    private static final String TAG = "CommonUtils";

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static CommonUtils mCommonUtils;

    public static CommonUtils getInstance() {
        if (mCommonUtils == null) {
            synchronized (CommonUtils.class) {
                mCommonUtils = new CommonUtils();
            }
        }
        return mCommonUtils;
    }

    /**
     * True only when an active network exists, is of Wi-Fi type and is connected; no active
     * network, or a Wi-Fi network still connecting, gives false.
     */
    public boolean isWifiConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                && networkInfo.isConnected();
    }

    /**
     * Same test as isWifiConnected for the mobile type; both can be false at once, for example
     * with no active network at all.
     */
    public boolean isMobileConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null
                && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                && networkInfo.isConnected();
    }

    /**
     * Returns the directory path for savefolder, ending in a separator, on external storage when
     * mounted and otherwise under the cache dir. A missing directory is first created under a
     * sibling name with the current millis appended, then renamed to the final name. If the final
     * directory still does not exist after that, null is returned. Example: savefolder "apk" at
     * millis 12345 creates ".../apk12345/" and renames it to ".../apk/".
     */
    public String getCachePath(Context context, String savefolder) {
        String path = null;
        String pathTemp = null;
        if (checkSDCard()) {
            path = Environment.getExternalStorageDirectory().getPath() + File.separator
                    + savefolder
                    + File.separator;
            // The millis are appended straight to the folder name, so the temporary directory is a
            // sibling of the final one, not a subfolder.
            pathTemp = Environment.getExternalStorageDirectory().getPath()
                    + File.separator
                    + savefolder
                    + System.currentTimeMillis()
                    + File.separator;
        } else {
            path = context.getCacheDir().getPath() + File.separator + savefolder + File.separator;
            pathTemp = context.getCacheDir().getPath()
                    + File.separator
                    + savefolder
                    + System.currentTimeMillis()
                    + File.separator;
        }
        File pathDir = new File(pathTemp);
        File pathDir2 = new File(path);
        if (!pathDir2.exists()) {
            if (pathDir.mkdirs() == false) {
                Ulog.e(TAG, "tmp Mkdir Failure!!!");
            }
            // The rename result is not checked; success is judged only by the exists test that
            // follows.
            pathDir.renameTo(pathDir2);
            if (!pathDir2.exists()) {
                Ulog.e(TAG, "ReName PathDir Failure!!!");
                // A null return tells the caller no usable directory could be made.
                path = null;
            }
        }
        return path;
    }

    /**
     * Builds the fixed "Upgrade" directory path on the same volume choice as getCachePath, without
     * creating it. Disk reads are allowed under StrictMode for the storage-state and directory
     * lookups, and the caller's previous thread policy is restored before returning.
     */
    public String getDefaultPath(Context context) {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        StrictMode.allowThreadDiskReads();
        String path = null;
        if (checkSDCard()) {
            path = Environment.getExternalStorageDirectory().getPath() +
                   File.separator +
                   "Upgrade" +
                   File.separator;
        } else {
            path = context.getCacheDir().getPath() + File.separator + "Upgrade" + File.separator;
        }

        if (path == null || TextUtils.isEmpty(path)) {
            Ulog.e(TAG, "Get Default Path Error!!!");
        }
        StrictMode.setThreadPolicy(oldPolicy);
        return path;
    }

    /**
     * Returns free space in whole MiB on the volume getCachePath would use. Multiplication binds
     * before the shift, so bytes are computed first and then shifted right by 20, truncating.
     * Example: 4096-byte blocks with 300000 free give 1228800000 bytes, which becomes 1171.
     */
    public long getCacheFreeSize(Context context) {
        String path = "";
        if (checkSDCard()) {
            path = Environment.getExternalStorageDirectory().getPath();
        } else {
            path = context.getCacheDir().getPath();
        }

        StatFs sf = new StatFs(path);
        long blockSize = sf.getBlockSize();
        long freeBlocks = sf.getFreeBlocks();
        return blockSize * freeBlocks >> 20;
    }

    /**
     * Only the MEDIA_MOUNTED state counts; a read-only mount is treated like no external storage
     * and the cache dir is used.
     */
    private boolean checkSDCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * The download path and save file name are joined with no separator, so the path must already
     * end in one, as getCachePath's result does. True only when the file exists and its MD5 equals
     * the expected new checksum, ignoring case. A present file with a different checksum is
     * deleted. A null MD5 leaves the file in place and returns false.
     */
    public boolean isNewVersionApkExist(DownloadRequest result) {
        boolean existinternalapk = false;
        if (result != null) {
            String mDownLoadFilePath = result.getDownloadPath() + result.getSaveFileName();

            if (isFileExist(mDownLoadFilePath)) {
                String md5File = MD5Util.getFileMD5(mDownLoadFilePath);
                if (md5File == null) {
                    existinternalapk = false;
                } else if (md5File.equalsIgnoreCase(result.getCheckSumNew())) {
                    existinternalapk = true;
                } else if (!existinternalapk) {
                    File f = new File(mDownLoadFilePath);
                    f.delete();
                }
            }
        }
        return existinternalapk;
    }

    /**
     * Null or empty paths return false without building a File.
     */
    public boolean isFileExist(String path) {
        boolean exist = false;
        if (path != null && TextUtils.isEmpty(path) == false) {
            File f = new File(path);
            exist = f.exists();
        }
        return exist;
    }

    /**
     * Decodes a server response with authKey as key and authId as IV. Null or empty input gives
     * null, while a decoding exception gives an empty string, so callers can tell no input from
     * failed decoding.
     */
    public String decodeResult(String result, String authId, String authKey) {
        String output = null;
        if (result != null && TextUtils.isEmpty(result) == false) {
            output = "";
            FormatData formatImpl = new AesFormatDataImpl();
            String iv = authId;
            try {
                output = formatImpl.decodeOuput(result, authKey, iv);
            } catch (InterceptorClientException e) {
                e.printStackTrace();
            }
        }
        return output;
    }

    /**
     * Puts the PostApkInfo fields plus auth_token_id into a map and runs encodeParms on it with
     * authKey and authId as IV. It then flattens the map, in whatever state encodeParms leaves it,
     * into a key=value&... string. Since it is a HashMap, the order of fields in the output is not
     * fixed.
     */
    public String initParam(PostApkInfo info, String authId, String authKey)
            throws InterceptorClientException,
            UnsupportedEncodingException {
        FormatData formatImpl = new AesFormatDataImpl();
        String iv = authId;

        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("version_code", info.getVersionCode());
        parameterMap.put("version_name", info.getVersionName());
        parameterMap.put("check_sum", info.getCheckSum());
        parameterMap.put("unique_key", info.getUniqueKey());
        parameterMap.put("patch_value", info.getJsonPatchValue());
        parameterMap.put("auth_token_id", authId);

        // The return value is discarded; only changes made to parameterMap reach the result.
        formatImpl.encodeParms(parameterMap,
                authKey,
                iv);
        return genParmsString(false, parameterMap);
    }

    /**
     * Same steps as initParam for a caller's map, which is modified in place: auth_token_id is
     * added or overwritten before encoding.
     */
    public String encodeParam(Map<String, Object> parameterMap, String authId, String authKey)
            throws InterceptorClientException,
            UnsupportedEncodingException {
        FormatData formatImpl = new AesFormatDataImpl();
        String iv = authId;

        parameterMap.put("auth_token_id", authId);
        formatImpl.encodeParms(parameterMap, authKey, iv);
        return genParmsString(false, parameterMap);
    }

    /**
     * Joins entries as key=value separated by &. A Collection is turned into an array, and each
     * element becomes its own pair under the same key. Example: ids=[1,2] plus name=x gives
     * ids=1&ids=2&name=x, in map order. Values are URL-encoded as UTF-8 only when isGet is true;
     * both callers here pass false.
     */
    private String genParmsString(boolean isGet, Map<String, Object> parmsMap)
            throws UnsupportedEncodingException {
        StringBuffer parameterBuffer = new StringBuffer();
        if (parmsMap != null) {
            Iterator<Map.Entry<String, Object>> iterator = parmsMap.entrySet().iterator();
            Map.Entry<String, Object> element = null;

            while (iterator.hasNext()) {
                element = iterator.next();
                String key = element.getKey();
                Object value = element.getValue();

                if (value instanceof Collection) {
                    Collection coll = (Collection)value;
                    value = coll.toArray();
                }

                // This test covers both values that were arrays already and collections converted
                // just above.
                if (value.getClass().isArray()) {
                    Object[] valueArray = (Object[])value;
                    for (int i = 0; i < valueArray.length; i++) {
                        String valueItem = valueArray[i].toString();
                        if (isGet) {
                            valueItem = URLEncoder.encode(valueItem, "utf-8");
                        }
                        parameterBuffer.append(key).append("=").append(valueItem);
                        if (i + 1 < valueArray.length) {
                            parameterBuffer.append("&");
                        }
                    }
                } else {
                    if (isGet) {
                        value = URLEncoder.encode(value.toString(), "utf-8");
                    }
                    parameterBuffer.append(key).append("=").append(value);
                }

                // The & goes in only when another entry follows, so the result has no trailing
                // separator.
                if (iterator.hasNext()) {
                    parameterBuffer.append("&");
                }
            }
        }
        return parameterBuffer.toString();
    }

    /**
     * Returns a leading newline, then every line of standard output, then every line of standard
     * error, each line ending in a newline. On IOException the exception message is appended to
     * whatever was collected.
     */
    public static String doExec(String cmd) {
        String s = "\n";
       try {
            // Runtime.exec(String) splits the command on whitespace and starts it directly, so
            // shell syntax such as pipes or quoting is not interpreted.
            Process p = Runtime.getRuntime().exec(cmd);
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            BufferedReader error = new BufferedReader(new InputStreamReader(p.getErrorStream()));

            String line = null;
            while ((line = in.readLine()) != null) {
                  s += line + "\n";
            }

            while ((line = error.readLine()) != null) {
                  s += line + "\n";
            }
        } catch (IOException e) {
            e.printStackTrace();
            s += e.getMessage();
        }
        return s;

    }

    /**
     * True when free space on external storage, in whole MiB, exceeds need plus a 100 MiB margin,
     * so need is taken in MiB. Example: 600 MiB free and need 500 gives 600 > 600, which is false.
     * This always checks external storage, whatever checkSDCard reports.
     */
    public boolean isStorageEnough(long need) {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        StrictMode.allowThreadDiskReads();
        long aviableSize = Environment.getExternalStorageDirectory().getFreeSpace() / (1024 * 1024);
        Ulog.d(TAG, "isStorageEnough aviableSize: " + aviableSize + " need size: " + need);
        StrictMode.setThreadPolicy(oldPolicy);
        return aviableSize > (need + 100);
    }

    /**
     * Builds a TelephonyManager by reflection through its Context constructor, then calls
     * isMultiSimEnabled and getImei on it. With multi-SIM, the primary slot's IMEI comes first and
     * the other slot's second, skipping empty values and duplicates; otherwise the single
     * getImei() result is used. Any failure is logged and the list collected so far is returned,
     * possibly empty.
     */
    @SuppressLint("NewApi")
    public static List<String> getAllImei(Context context) {
        List<String> allImeis = new ArrayList<String>();
        int primarySlot = 0;
        try {
            // setting default phone card slot: 0 for card1, 1 for card2/ dsds
            // card.
            primarySlot = Settings.Global.getInt(context.getContentResolver(),
                    "config.pre_primary_slot", 0);
            Ulog.w(TAG, "primarySlot=" + primarySlot);

            Class<?> clz = Class.forName("android.telephony.TelephonyManager");
            Ulog.w(TAG, "clz=" + clz.getName());

            Class<?>[] type = {
                    Context.class
            };

            Object[] params = {
                    context.getApplicationContext()
            };

            Constructor<?> contructor = clz.getConstructor(type);
            Object instance = contructor.newInstance(params);

            Ulog.w(TAG, "instance=" + instance.getClass());

            Method isMultiSimEnabledMethod = clz.getDeclaredMethod("isMultiSimEnabled",null);
            boolean isMultiSimEnabled = (Boolean) isMultiSimEnabledMethod.invoke(instance,null);
            Ulog.w(TAG, "isMultiSimEnabled = "+isMultiSimEnabled);

            Method getImeiMethod1 = clz.getDeclaredMethod("getImei", new Class[] {int.class});
            // Both getImei variants are looked up before branching, so a missing no-argument
            // getImei ends the whole lookup even on multi-SIM devices.
            Method getImeiMethod2 = clz.getDeclaredMethod("getImei");
            if(isMultiSimEnabled) {
                String imeiMain = (String) getImeiMethod1.invoke(instance, primarySlot);
                if (!TextUtils.isEmpty(imeiMain)) {
                    allImeis.add(imeiMain);
                }

                // The other slot is 1 when the primary slot is 0, and 0 for any non-zero primary
                // slot.
                String imeiMinor = (String) getImeiMethod1.invoke(instance, primarySlot != 0 ? 0 : 1);
                if (!TextUtils.isEmpty(imeiMinor) && !allImeis.contains(imeiMinor)) {
                    allImeis.add(imeiMinor);
                }
            } else {
                String imei = (String)getImeiMethod2.invoke(instance);
                if (!TextUtils.isEmpty(imei) && !allImeis.contains(imei)) {
                    allImeis.add(imei);
                }
            }

        } catch (Exception  e) {
            e.printStackTrace();
            Ulog.w(TAG, "exceoption=" + e.getMessage());
        }

        return allImeis;
    }

    /**
     * Gets an instance of the named adapter class through its static getDefault, then asks it for
     * the MEID of the primary slot. Returns null if the class is absent or any call throws;
     * otherwise it returns whatever getMeid gives.
     */
    @SuppressLint("NewApi")
    public static String getMEID(Context context) {
        String meid = null;
        try {
            int primarySlot = Settings.Global.getInt(context.getContentResolver(),
                    "config.pre_primary_slot", 0);

            Class<?> clz = Class.forName("cn.dradaria.telframeadapter.common.NBTelephonyManager");
            Method getDefaultMethod = clz.getDeclaredMethod("getDefault");
            Object instance = getDefaultMethod.invoke(null);
            Method getMeidMethod = clz.getDeclaredMethod("getMeid", new Class[] {int.class});

            meid = (String)getMeidMethod.invoke(instance, primarySlot);
            Ulog.w(TAG, "meid = "+meid);
        } catch (Exception  e) {
            e.printStackTrace();
            Ulog.w(TAG, "exceoption=" + e.getMessage());
        }

        return meid;
    }
}
