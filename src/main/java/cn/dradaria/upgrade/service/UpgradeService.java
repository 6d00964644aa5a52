/*
 * Downloads an app update, either a full APK or a bsdiff patch, then checks it by MD5, rebuilds
 * the APK from a patch, reports to a client binder and can install it. onCreate starts a worker
 * thread whose looper runs ServiceHandler, and each onStartCommand waits for that handler, unpacks
 * the parcelled configuration and request, then posts a check that either installs an APK already
 * on disk or starts the download. DownloadCallback relays download events to the client proxy,
 * sends notification updates to UIHandler on the main thread, and passes completion back to the
 * worker thread for verification. Every finished path posts a delayed stop, and onDestroy releases
 * the download, quits the worker looper and removes the notification.
 */
package cn.dradaria.upgrade.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import cn.dradaria.upgrade.api.NubiaUpdateConfiguration;
import cn.dradaria.upgrade.constants.HttpConstants;
import cn.dradaria.upgrade.http.DownloadRequest;
import cn.dradaria.upgrade.http.HttpDownloadManager;
import cn.dradaria.upgrade.http.IDownLoadListener;
import cn.dradaria.upgrade.util.CommonUtils;
import cn.dradaria.upgrade.util.MD5Util;
import cn.dradaria.upgrade.util.Ulog;

import com.zupgrade.sdk.util.Bsdiff;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;

/**
 * 升级要下载apk
 */
public class UpgradeService extends Service implements Runnable {

    /**
     * One id is used for every notify and for the cancel in onDestroy, so progress updates replace
     * a single entry rather than stacking new ones.
     */
    private static final int NOTIFICATION_ID = 3;
    /**
     * Compared with SDK_INT in slientInstall to choose between the two pm command forms.
     */
    private static final int VERSION_N = 24;
    public static final int CMD_PAUSE = 1;
    public static final int CMD_INSTALL = 2;
    public static final int CMD_UPDATE = 3;
    public static final String Key_CMD = "CommandService";
    public static final String PAUSE_ACTION = "command_pause";
    /**
     * Extras keys read by onStartCommand; the configuration and request entries hold raw Parcel
     * bytes, the proxy entry holds an IBinder, and the rest are plain values.
     */
    public static final String KEY_CONFIGURATION_DATA = "ConfigurationData";
    public static final String KEY_DOWNLOAD_REQUEST = "downloadRequest";
    public static final String KEY_DOWNLOAD_PROXY = "downLoadBinderProxy";
    public static final String KEY_VERSION_DATA = "versionData";
    public static final String KEY_AUTHKEY = "authkey";
    public static final String KEY_AUTHID = "authid";
    public static final String KEY_DEBUG = "debug";
    /**
     * Codes 100 to 102 go to ServiceHandler on the worker thread; DOWNLOAD_PROGRESS_MSG and
     * START_NOTIFICATION go to UIHandler on the main thread.
     */
    private static final int MSG_CHECK_INSTALL = 100;
    private static final int MSG_KILL_SERVICE = 101;
    private static final int MSG_DOWNLOAD_COMPLETE = 102;
    private static final int DOWNLOAD_PROGRESS_MSG = 103;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private HttpDownloadManager mHttpDownloadManager;
    private Context mContext;
    public static final String TAG="UpgradeService";
    /**
     * Volatile because run() writes these on the worker thread while onStartCommand and onDestroy
     * poll them from the main thread.
     */
    private volatile Looper mServiceLooper;
    private volatile Handler mServiceHandler;
    /**
     * Set only on the first start that carries extras and then reused by later starts.
     */
    private DownloadRequest mRequest;
    private String mSubNotification;
    private DownloadCallback mDownloadCallback;
    private NubiaUpdateConfiguration mUpdateConfiguration;
    private static final int START_NOTIFICATION = 10000;
    private UIHandler mHandler;
    private DownloadBinderProxy mDownloadBinderProxy;
    /**
     * Built in MSG_CHECK_INSTALL from the request's download path plus file name, and used as the
     * output of the patch step, so that check must run before handleDownComplete.
     */
    private String mDstApkFilePath;
    private PackageManager mPackageManager;
    private String mAuthId = null;
    private String mAuthKey = null;
    private boolean mDebug = false;
    /**
     * Stays null until startNotification runs, and UIHandler skips progress updates until then.
     */
    private Notification.Builder mBuilder;

    /**
     * Registers the pause receiver, creates the helpers and starts the worker thread; UIHandler is
     * made here on the main thread, so it binds to the main looper.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PAUSE_ACTION);
        registerReceiver(mCommandReceiver,intentFilter);
        mContext =getApplicationContext();
        mPackageManager = mContext.getPackageManager();
        mDownloadCallback = new DownloadCallback(this);
        mHttpDownloadManager = new HttpDownloadManager(this);
        mHandler = new UIHandler(this);
        Thread thread = new Thread(null, this, "DownAndInstall");
        thread.start();
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Polls every 100 ms until the worker thread's run() has published mServiceHandler,
        // because every branch below posts to it.
        while(mServiceHandler == null){
            synchronized (this) {
                try {
                    wait(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if(intent != null) {
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                // The configuration arrives as marshalled Parcel bytes, so it is unmarshalled and
                // rewound to position 0 before the CREATOR reads it.
                Parcel parcel = Parcel.obtain();
                byte[] data = bundle.getByteArray(KEY_CONFIGURATION_DATA);
                parcel.unmarshall(data,0,data.length);
                parcel.setDataPosition(0);
                mUpdateConfiguration = NubiaUpdateConfiguration.CREATOR.createFromParcel(parcel);
                parcel.recycle();
                mSubNotification = mUpdateConfiguration.getNotificationContent();
                // Bundle.getBinder is public from API 18; older releases reach the binder through
                // getIBinder by reflection, and if reflection fails the proxy field is left
                // unchanged.
                if(Build.VERSION.SDK_INT >= 18) {
                    mDownloadBinderProxy = DownloadBinderProxy.Stub.asInterface(bundle.getBinder(KEY_DOWNLOAD_PROXY));
                }else{
                    Ulog.d(TAG, "onstartCommand sdk<18");
                    Class<?> cls = null;
                    try {
                        cls = Class.forName("android.os.Bundle");
                        Method getBinderMethod = cls.getMethod("getIBinder",new Class[]{String.class});
                        mDownloadBinderProxy = DownloadBinderProxy.Stub.asInterface((IBinder)getBinderMethod.invoke(bundle,new Object[]{KEY_DOWNLOAD_PROXY}));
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
                    }
                }
                // Configuration, debug flag and auth values are replaced on every start, but the
                // request is kept from the first start.
                if(mRequest == null) {
                    Parcel parcel2 = Parcel.obtain();
                    byte[] bytes = bundle.getByteArray(KEY_DOWNLOAD_REQUEST);
                    parcel2.unmarshall(bytes, 0, bytes.length);
                    parcel2.setDataPosition(0);
                    mRequest = DownloadRequest.CREATOR.createFromParcel(parcel2);
                    parcel2.recycle();
                }
                mDebug = bundle.getBoolean(KEY_DEBUG);
                HttpConstants.debug(mDebug);
                Ulog.debug = mDebug;
                mAuthId = bundle.getString(KEY_AUTHID);
                mAuthKey = bundle.getString(KEY_AUTHKEY);
                // The existence check, and any download it starts, run on the worker thread rather
                // than the main thread.
                mServiceHandler.sendEmptyMessage(MSG_CHECK_INSTALL);
            }
        }else{
            // The system restarts a START_STICKY service with a null intent; with no request to
            // act on, the service posts its own stop.
            Ulog.e(TAG,":UpgradeService Restart!!!");
            mServiceHandler.sendEmptyMessage(MSG_KILL_SERVICE);
        }
        return START_STICKY;
    }

    /**
     * A PAUSE_ACTION broadcast pauses the manager, and the resulting onDownloadPause callback then
     * stops the service.
     */
    private BroadcastReceiver mCommandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction() != null) {
                if (intent.getAction().equals(PAUSE_ACTION)) {
                    if (mHttpDownloadManager != null) {
                        mHttpDownloadManager.pauseDownload();
                    }
                }
            }
        }
    };

    /**
     * Created in run() without an explicit looper, so it handles messages on the worker thread.
     */
    private class ServiceHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            boolean isFileExist = false;
            switch (msg.what) {
                case MSG_CHECK_INSTALL:
                    isFileExist = CommonUtils.getInstance().isNewVersionApkExist(mRequest);
                    mDstApkFilePath = mRequest.getDownloadPath() + mRequest.getSaveFileName();
                    Ulog.d(TAG, "MSG_CHECK_INSTALL->mDstApkFilePath:" + mDstApkFilePath);
                    // Both branches install an already present target file in the same way,
                    // without a new MD5 check; they differ only in that a missing file starts a
                    // full download or a patch download.
                    if(!mRequest.getIspatch()){
                        if(isFileExist){
                            if(!mUpdateConfiguration.isSlientInstaller()) {
                                installApk(mContext, mDstApkFilePath);
                            }else{
                                // A failed pm install falls back to the system installer screen.
                                boolean res = slientInstall(mDstApkFilePath);
                                if(!res){
                                    Ulog.e(TAG,"SlientInstall PACH ERROR!!!");
                                    installApk(mContext, mDstApkFilePath);
                                }
                            }
                            // The service stops 2 s later on either install route, and the
                            // download is not started.
                            mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE, 2000);
                            break;
                        }else{
                            // The outcome comes back asynchronously through mDownloadCallback, not
                            // through this call.
                            mHttpDownloadManager.startDownload(UpgradeService.this, mRequest,
                                    mDownloadCallback,mAuthId,mAuthKey);
                        }
                    }else{
                        if(isFileExist){
                            if(!mUpdateConfiguration.isSlientInstaller()) {
                                installApk(mContext, mDstApkFilePath);
                            }else{
                                boolean res = slientInstall(mDstApkFilePath);
                                if(!res){
                                    Ulog.e(TAG,"SlientInstall PACH ERROR!!!");
                                    installApk(mContext, mDstApkFilePath);
                                }
                            }
                            mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE, 2000);
                            break;
                        }else{
                            boolean patchDownloaded = false;
                            if(!patchDownloaded){
                                mHttpDownloadManager.startDownload(UpgradeService.this, mRequest,
                                        mDownloadCallback,mAuthId,mAuthKey);
                            }
                        }
                    }
                    break;
                case MSG_KILL_SERVICE:
                    stopSelf();
                    break;
                // msg.obj holds the downloaded file path posted by
                // DownloadCallback.onDownloadComplete.
                case MSG_DOWNLOAD_COMPLETE:
                    String path = (String) msg.obj;
                    handleDownComplete(path);
                    break;
            }
        }
    }

    /**
     * Holds the service weakly, so queued UI messages do not keep it strongly reachable.
     */
    private static class UIHandler extends Handler {
        private WeakReference<UpgradeService> mReference;

        public UIHandler(UpgradeService service) {
            mReference = new WeakReference<>(service);
        }

        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_NOTIFICATION:
                    // These are the same conditions that gate progress messages in
                    // onDownloadProgress, so the first notification and its updates appear or stay
                    // hidden together.
                    if(mReference.get().mUpdateConfiguration.isShowNotification() && !mReference.get().mUpdateConfiguration.isSlientDownload()) {
                        mReference.get().startNotification();
                    }
                    break;
                case DOWNLOAD_PROGRESS_MSG:
                    if (mReference != null && mReference.get() != null
                            && mReference.get().mUpdateConfiguration.isShowNotification()
                            && mReference.get().mBuilder != null) {
                        // msg.obj is the Integer percentage from onDownloadProgress, unboxed here.
                        int progress = (int) msg.obj;
                        StringBuilder builder = new StringBuilder();
                        long fileSize = mReference.get().mRequest.getFileSize();
                        // progress is a percentage, so divide by 100 as well as by 1 MB
                        float currentSize = (progress * fileSize) / 104857600f;
                        // For example, progress 50 with a fileSize of 10485760 bytes gives
                        // currentSize 50 * 10485760 / 104857600 = 5.0, so the text reads
                        // content(5.00/10.00M).
                        builder.append(mReference.get().mSubNotification).append("(")
                                .append(new DecimalFormat("0.00").format(currentSize)).append("/")
                                .append(new DecimalFormat("0.00").format(fileSize / 1048576f)).append("M").append(")");
                        mReference.get().mBuilder.setContentText(builder.toString());
                        mReference.get().mBuilder.setProgress(100, progress, false);
                        mReference.get().mBuilder.setContentInfo(String.valueOf(progress) + "%");
                        mReference.get().mBuilder.setWhen(System.currentTimeMillis());
                        // Notification.Builder.build() exists from API 16; earlier releases use
                        // getNotification().
                        if(Build.VERSION.SDK_INT >= 16){
                            mReference.get().mNotification = mReference.get().mBuilder.build();
                        }else{
                            mReference.get().mNotification = mReference.get().mBuilder.getNotification();
                        }
                        mReference.get().mNotificationManager.notify(NOTIFICATION_ID, mReference.get().mNotification);
                    }
                    break;
            }

        }
    }


    /**
     * Creates the manager and keeps the builder in mBuilder, so later progress updates change only
     * the text, progress, info and time on the same builder.
     */
    @SuppressLint("NewApi")
    private void startNotification() {
        mNotificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new Notification.Builder(this);
        // A non-positive icon id leaves the small icon unset.
        if(mUpdateConfiguration.getIconId() > 0) {
            mBuilder.setSmallIcon(mUpdateConfiguration.getIconId());
        }
        mBuilder.setAutoCancel(true);
        // An empty configured title falls back to the app name.
        String title = mUpdateConfiguration.getNotificationTitle();
        if(!TextUtils.isEmpty(title)) {
            mBuilder.setContentTitle(title);
        }else{
            mBuilder.setContentTitle(mUpdateConfiguration.getAppName());
        }
        if(!TextUtils.isEmpty(mSubNotification)) {
            mBuilder.setContentText(mSubNotification);
        }
        mBuilder.setWhen(System.currentTimeMillis());
        if(Build.VERSION.SDK_INT >= 16){
            mNotification = mBuilder.build();
        }else{
            mNotification = mBuilder.getNotification();
        }
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    /**
     * The service is only started, never bound; results go back through the binder proxy passed in
     * the start extras.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Releases the download, waits for the worker looper as onStartCommand does, then quits it so
     * the worker thread's loop returns; the manager is fetched here if no notification was ever
     * started.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mCommandReceiver);
        if(mHttpDownloadManager != null){
            mHttpDownloadManager.releaseDownload();
        }
        while (mServiceLooper == null) {
            synchronized (this) {
                try {
                    wait(100);
                } catch (InterruptedException ex) {
                }
            }
        }
        mServiceLooper.quit();
        if(mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFICATION_ID);
        }else{
            mNotificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(NOTIFICATION_ID);
        }
        Ulog.d(TAG, ":UpgradeService onDestroy over");
    }

    /**
     * Body of the worker thread: it prepares a looper, publishes it and the handler for the
     * polling loops, then blocks in loop() until onDestroy quits it.
     */
    @Override
    public void run() {
        Looper.prepare();
        mServiceLooper = Looper.myLooper();
        mServiceHandler = new ServiceHandler();

        Looper.loop();
    }

    /**
     * Forwards each download event to mDownloadBinderProxy; a RemoteException clears the proxy, so
     * later events skip a client that is gone while the service keeps working.
     */
    private static class DownloadCallback implements IDownLoadListener{
        private WeakReference<UpgradeService> mReference;
        /**
         * Time of the last progress message posted to UIHandler, starting at construction in
         * onCreate.
         */
        private long mRealTime = SystemClock.elapsedRealtime();

        public DownloadCallback(UpgradeService service) {
            mReference = new WeakReference<>(service);
        }

        @Override
        public void onStartDownload() {
            if(mReference != null && mReference.get() != null) {
                // Asks the main thread to show the first notification before the client is told
                // the download started.
                mReference.get().mHandler.sendEmptyMessage(START_NOTIFICATION);
                if (mReference.get().mDownloadBinderProxy != null) {
                    try {
                        mReference.get().mDownloadBinderProxy.onStartDownload();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mReference.get().mDownloadBinderProxy = null;
                    }
                }
            }
        }

        @Override
        public void onResumeDownload() {
            if(mReference != null && mReference.get() != null) {
                if (mReference.get().mDownloadBinderProxy != null) {
                    try {
                        mReference.get().mDownloadBinderProxy.onResumeDownload();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mReference.get().mDownloadBinderProxy = null;
                    }
                }
            }
        }

        @Override
        public void onDownloadError(int retCode) {
            if(mReference != null && mReference.get() != null) {
                //错误情况下，需要响应用户行为
                if (mReference.get().mDownloadBinderProxy != null) {
                    try {
                        mReference.get().mDownloadBinderProxy.onDownloadError(retCode);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mReference.get().mDownloadBinderProxy = null;
                    }
                }
                // After reporting, the service stops itself only for the listed codes; any other
                // code leaves it running.
                if (retCode == 1005 ||
                        retCode == 1000 ||
                        retCode == 1004 ||
                        retCode == 2005 ||
                        retCode == 1007 ||
                        retCode == 1008 ||
                        retCode == 2004) {
                    mReference.get().stopSelf();
                }
            }
        }

        @Override
        public void onDownloadPause() {
            if(mReference != null && mReference.get() != null) {
                if (mReference.get().mDownloadBinderProxy != null) {
                    try {
                        mReference.get().mDownloadBinderProxy.onDownloadPause();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mReference.get().mDownloadBinderProxy = null;
                    }
                }
                // Every pause ends the service, so continuing needs a new start.
                mReference.get().stopSelf();
            }
        }

        @Override
        public void onDownloadComplete(String path) {
            if(mReference != null && mReference.get() != null) {
                Message message = new Message();
                message.what = MSG_DOWNLOAD_COMPLETE;
                message.obj = path;
                // Hands the path to the worker thread, where handleDownComplete does the MD5 and
                // patch work.
                mReference.get().mServiceHandler.sendMessage(message);
            }
        }

        @Override
        public void onDownloadProgress(int progress) {
            if(mReference != null && mReference.get() != null) {
                long secondTime = SystemClock.elapsedRealtime();
                if (mReference.get().mUpdateConfiguration != null && mReference.get().mUpdateConfiguration.isShowNotification() && !mReference.get().mUpdateConfiguration.isSlientDownload()) {
                    long time = secondTime - mRealTime;
                    // With an offset of 1000 ms and calls every 300 ms, only the call at 1200 ms
                    // posts, and mRealTime resets to that time; 100 percent always posts, so the
                    // final state is shown.
                    if (time >= mReference.get().mUpdateConfiguration.getNotificationUpdateOffset() || progress >= 100) {
                        mRealTime = secondTime;
                        Message msg = mReference.get().mHandler.obtainMessage(DOWNLOAD_PROGRESS_MSG, progress);
                        mReference.get().mHandler.sendMessage(msg);
                    }
                }
                // The client gets every progress value; only the notification is throttled.
                if (mReference.get().mDownloadBinderProxy != null) {
                    try {
                        mReference.get().mDownloadBinderProxy.onDownloadProgress(progress);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mReference.get().mDownloadBinderProxy = null;
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the file is missing; otherwise it opens the system package installer on
     * the APK.
     */
    private void installApk(Context context, String path) {
        File file = new File(path);
        if(file != null && file.exists()) {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            Uri fileUri = null;
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                fileUri = Uri.fromFile(file);
            }else{
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                fileUri = FileProvider.getUriForFile(context.getApplicationContext(),context.getPackageName() + ".FileProvider", file);
            }
            installIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            // Needed because the activity is started from a service context rather than an
            // activity.
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(installIntent);
        }
    }

    /**
     * Runs pm install -r through CommonUtils.doExec and returns true only when the output contains
     * "Success"; any other output or an empty result returns false.
     */
    private boolean slientInstall(String path) {
        if(!isPlainPath(path)){
            Ulog.e(TAG,"SlientInstall unsupported path<installApk>");
            return false;
        }
        String cmd = null;
        // From API 24, -i names this package as the installer of record.
        if(Build.VERSION.SDK_INT < VERSION_N) {
            cmd = "pm install -r " + path;
        }else{
            cmd = "pm install -r -i "+mContext.getApplicationContext().getPackageName() + " " + path;
        }
        Ulog.w(TAG,"cmd:"+cmd);
        String result = CommonUtils.doExec(cmd);
        Ulog.w(TAG,"doExec:"+result);
        boolean ret = false;
        if(!TextUtils.isEmpty(result) && result.contains("Success")){
            ret = true;
            Ulog.e(TAG,"SlientInstall PACH Success!!!<installApk>");
        }else{
            Ulog.e(TAG,"SlientInstall PACH ERROR!!!<installApk>");
        }
        return ret;

    }

    /**
     * The path is placed inside a shell command string, so it must not start with '-' (which would
     * read as a pm option) and may hold only letters, digits, '/', '.', '_' and '-'; for example
     * "/sdcard/app v2.apk" fails on the space.
     */
    private static boolean isPlainPath(String path) {
        if(TextUtils.isEmpty(path) || path.charAt(0) == '-'){
            return false;
        }
        for(int i = 0; i < path.length(); i++){
            char c = path.charAt(i);
            if(!(Character.isLetterOrDigit(c) || c == '/' || c == '.' || c == '_' || c == '-')){
                return false;
            }
        }
        return true;
    }

    /**
     * Verifies the download and reports a usable APK path to the client without installing it;
     * every path ends with a stop 2 s later.
     */
    private void handleDownComplete(String path) {
        if(mRequest.getIspatch()){
            // A null MD5 posts the stop and returns at once, and the client receives no error
            // callback.
            String md5Str = MD5Util.getFileMD5(path);
            if(md5Str == null){
                mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE,2000);
                return;
            }
            // A patch that does not match the patch checksum is deleted and reported as error
            // 1005, and nothing is applied.
            if(!md5Str.equalsIgnoreCase(mRequest.getCheckSumPatch())){
                File file = new File(path);//delete patch file
                if(file.exists()){
                    file.delete();
                }
                if(mDownloadBinderProxy != null){
                    try {
                        mDownloadBinderProxy.onDownloadError(1005);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        mDownloadBinderProxy = null;
                    }
                }
            }else{
                ApplicationInfo appInfo;
                try {
                    // The currently installed APK, found through sourceDir, is the old file the
                    // patch is applied to.
                    appInfo = mPackageManager.getApplicationInfo(mContext.getPackageName(), 0);
                    String srcApk = appInfo.sourceDir;
                    Bsdiff bsdiff = new Bsdiff();
                    // Writes the rebuilt APK to mDstApkFilePath, and the patch file is then
                    // deleted whatever the result.
                    bsdiff.applyPatchToOldApk(srcApk, mDstApkFilePath, path);
                    File file = new File(path);//delete patch file
                    if(file.exists()){
                        file.delete();
                    }
                    md5Str = MD5Util.getFileMD5(mDstApkFilePath);
                    if(md5Str == null){
                        mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE,2000);
                        return;
                    }
                    // The rebuilt APK must match the new-version checksum, the same value a full
                    // download is checked against; on a mismatch it is deleted and reported as
                    // error 1005.
                    if(!md5Str.equalsIgnoreCase(mRequest.getCheckSumNew())){
                        File file2 = new File(mDstApkFilePath);
                        if(file2.exists()){
                            file2.delete();
                        }
                        try {
                            if(mDownloadBinderProxy != null){
                                mDownloadBinderProxy.onDownloadError(1005);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            mDownloadBinderProxy = null;
                        }
                    }else{
                        if(mDownloadBinderProxy != null){
                            // The client gets the rebuilt APK path, not the patch path.
                            mDownloadBinderProxy.onDownloadComplete(mDstApkFilePath,false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(mDownloadBinderProxy != null){
                        try {
                            mDownloadBinderProxy.onDownloadError(1005);
                        } catch (RemoteException re) {
                            re.printStackTrace();
                            mDownloadBinderProxy = null;
                        }
                    }
                }
            }
        }else {
            String fileMD5 = MD5Util.getFileMD5(path);
            if(fileMD5 == null){
                mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE,2000);
                return;
            }
            // A full download is checked against the new-version checksum; on a match the client
            // gets the downloaded path itself.
            if(fileMD5.equalsIgnoreCase(mRequest.getCheckSumNew())){
                try {
                    if(mDownloadBinderProxy != null){
                        mDownloadBinderProxy.onDownloadComplete(path,false);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mDownloadBinderProxy = null;
                }
            }else{
                File file = new File(path);
                if(file.exists()){
                    file.delete();
                }
                try {
                    if(mDownloadBinderProxy != null){
                        mDownloadBinderProxy.onDownloadError(1005);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mDownloadBinderProxy = null;
                }
            }
        }
        // Reached by every route that did not return early, so the service ends 2 s after handling
        // a completion.
        mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE,2000);
    }
}
