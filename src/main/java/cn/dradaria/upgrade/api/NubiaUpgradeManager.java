/*
 * Singleton that checks a server for a newer app version, downloads the APK or a patch through
 * UpgradeService, and relays download events to registered listeners. getVersion and
 * getVersionWithServerConf query HttpRequestManager and cache the result in mVersionData.
 * startApkDown and install build a DownloadRequest, marshal it and the configuration into byte
 * arrays, and start UpgradeService with the mDownloadProxy binder. The service reports back
 * through that binder, which updates mDownloadRequest's state and calls the listeners. isUpgrading
 * reads that state, so the tracked request stays in place until it leaves PREPARE or RUNNING.
 */
package cn.dradaria.upgrade.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import cn.dradaria.upgrade.constants.HttpConstants;
import cn.dradaria.upgrade.http.DownloadRequest;
import cn.dradaria.upgrade.http.HttpRequestManager;
import cn.dradaria.upgrade.http.IDownLoadListener;
import cn.dradaria.upgrade.http.IGetVersionListener;
import cn.dradaria.upgrade.model.VersionData;
import cn.dradaria.upgrade.service.DownloadBinderProxy;
import cn.dradaria.upgrade.service.UpgradeService;
import cn.dradaria.upgrade.util.CommonUtils;
import cn.dradaria.upgrade.util.MD5Util;
import cn.dradaria.upgrade.util.ReportUtils;
import cn.dradaria.upgrade.util.Ulog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArrayList;

public class NubiaUpgradeManager {
	private static final String TAG = "NubiaUpgradeManager";
	/**
	 * Iteration runs over a snapshot, so a listener added or removed while the callback loops
	 * below are running does not throw ConcurrentModificationException.
	 */
	private CopyOnWriteArrayList<IDownLoadListener> mDownLoadListeners = new CopyOnWriteArrayList<IDownLoadListener>();
	private Context mContext;
	private String mAuthId;
	private String mAuthKey;
	private HttpRequestManager mRequestManager;
	private boolean mDebug = false;
	/**
	 * Last result of a version check; used by install as a fallback in silent mode and by the
	 * error and complete callbacks for their reports.
	 */
	private VersionData mVersionData;
	/**
	 * Request whose mState the binder callbacks update; isUpgrading is derived from it.
	 */
	private DownloadRequest mDownloadRequest;
	/**
	 * Bits of the server's silent flag, tested independently: a flag of 3 sets both silent
	 * download and silent install, and a flag of 2 sets only silent install.
	 */
	private static final int SILENT_DOWNLOAD = 1;
	private static final int SILENT_UPGRADE = 2;

	private NubiaUpdateConfiguration mUpdateConfiguration;
	private static NubiaUpgradeManager sUpgradeManager;
	/**
	 * Set once in the constructor; used whenever the configuration's download path is null or
	 * empty.
	 */
	private String defaultDownloadPath = "";

	/**
	 * Passed to UpgradeService inside the start Intent; the service calls these methods to report
	 * download events back here.
	 */
	private DownloadBinderProxy.Stub mDownloadProxy = new DownloadBinderProxy.Stub() {
		@Override
		public void onStartDownload() throws RemoteException {
			Log.i(TAG, "NubiaUpgradeManager onStartDownload:");
			if (mDownloadRequest != null) {
				mDownloadRequest.mState = DownloadRequest.State.RUNNING;
			}
			// In silent-download mode the start, resume, pause and progress events update state
			// but are not passed to listeners; error and complete always are.
			if (!mUpdateConfiguration.isSlientDownload()) {
				if (mDownLoadListeners != null && mDownLoadListeners.size() > 0) {
					for (IDownLoadListener downLoadlistener : mDownLoadListeners) {
						downLoadlistener.onStartDownload();
					}
				}
			}
		}

		@Override
		public void onResumeDownload() throws RemoteException {
			if (mDownloadRequest != null) {
				mDownloadRequest.mState = DownloadRequest.State.RUNNING;
			}
			if (!mUpdateConfiguration.isSlientDownload()) {
				if (mDownLoadListeners != null && mDownLoadListeners.size() > 0) {
					if (!mUpdateConfiguration.isSlientDownload()) {
						for (IDownLoadListener downLoadlistener : mDownLoadListeners) {
							downLoadlistener.onResumeDownload();
						}
					}
				}
			}
		}

		@Override
		public void onDownloadPause() throws RemoteException {
			if (mDownloadRequest != null) {
				mDownloadRequest.mState = DownloadRequest.State.PAUSE;
			}
			if (!mUpdateConfiguration.isSlientDownload()) {
				if (mDownLoadListeners != null && mDownLoadListeners.size() > 0) {
					if (!mUpdateConfiguration.isSlientDownload()) {
						for (IDownLoadListener downLoadlistener : mDownLoadListeners) {
							downLoadlistener.onDownloadPause();
						}
					}
				}
			}
		}

		@Override
		public void onDownloadError(int errorCode) throws RemoteException {
			Ulog.e(TAG, "onDownLoadError Code:" + errorCode);
			// Codes 1002 and 1006 leave the state as it was, so isUpgrading can still return true
			// after them.
			if (mDownloadRequest != null && errorCode != 1002 && errorCode != 1006) {
				mDownloadRequest.mState = DownloadRequest.State.ERROR;
			}
			try {
				if (mVersionData != null && mContext != null) {
					Ulog.w(TAG, "onGetNewVersion data:" + mVersionData);
					// The report uses 1 as its last argument. Non-numeric version codes make
					// parseInt throw; that is caught below, so the report is skipped but listeners
					// are still notified.
					ReportUtils.report(mContext, mAuthId, mAuthKey, Integer.parseInt(mVersionData.getFromVersionCode()),
					        Integer.parseInt(mVersionData.getToVersionCode()), 1);
				}
			} catch (Exception e) {
				Ulog.w(TAG, "onDownloadError:" + e.getMessage());
			}
			if (mDownLoadListeners != null && mDownLoadListeners.size() > 0) {
				for (IDownLoadListener downLoadlistener : mDownLoadListeners) {
					downLoadlistener.onDownloadError(errorCode);
				}
			}
		}

		@Override
		public void onDownloadComplete(String downloadPath, boolean isExist) throws RemoteException {
			Log.i(TAG, "NubiaUpgradeManager onDownloadComplete:" + downloadPath);
			// isExist is true only when startApkDown found a verified file already on disk; no
			// report is sent in that case.
			if (!isExist) {
				try {
					if (mVersionData != null && mContext != null) {
						Ulog.w(TAG, "onGetNewVersion data:" + mVersionData);
						ReportUtils.report(mContext, mAuthId, mAuthKey, Integer.parseInt(mVersionData.getFromVersionCode()),
						        Integer.parseInt(mVersionData.getToVersionCode()), 2);
					}
				} catch (Exception e) {
					Ulog.w(TAG, "onDownloadComplete:" + e.getMessage());
				}
			}
			if (mDownloadRequest != null) {
				mDownloadRequest.mState = DownloadRequest.State.COMPLETE;
			}
			if (mDownLoadListeners != null && mDownLoadListeners.size() > 0) {
				for (IDownLoadListener downLoadlistener : mDownLoadListeners) {
					downLoadlistener.onDownloadComplete(downloadPath);
				}
			}
		}

		@Override
		public void onDownloadProgress(int percent) throws RemoteException {
			if (!mUpdateConfiguration.isSlientDownload()) {
				if (mDownLoadListeners != null && mDownLoadListeners.size() > 0) {
					for (IDownLoadListener downLoadlistener : mDownLoadListeners) {
						downLoadlistener.onDownloadProgress(percent);
					}
				}
			}
		}
	};

	/**
	 * created once through getInstance
	 * 
	 * @param context
	 * @param authId
	 * @param authKey
	 */
	private NubiaUpgradeManager(Context context, String authId, String authKey) {
		mAuthId = authId;
		mAuthKey = authKey;
		mRequestManager = new HttpRequestManager();
		// The application context is stored so the singleton does not keep the caller's Activity
		// alive.
		mContext = context.getApplicationContext();
		defaultDownloadPath = CommonUtils.getInstance().getDefaultPath(context);
		// default Configuration
		NubiaUpdateConfiguration.Builder builder = new NubiaUpdateConfiguration.Builder();
		builder.mAllowMobileNetwork = false;
		builder.mAppName = "Upgrade";
		builder.mShowNotification = false;
		builder.mSlientDownload = false;
		builder.mSlientInstall = false;
		builder.mNotificationUpdateOffset = 1000L;
		mUpdateConfiguration = NubiaUpdateConfiguration.Builder.getConfiguration(builder);
	}

	/**
	 * set update configuration
	 * 
	 * @param configuration
	 */
	public void setConfiguration(NubiaUpdateConfiguration configuration) {
		// A null argument keeps the current configuration. A new object replaces the whole
		// configuration, including any silent flags that getVersionWithServerConf wrote earlier.
		if (configuration != null)
			this.mUpdateConfiguration = configuration;
	}

	/**
	 * enable or disable debug output
	 * 
	 * @param debug
	 */
	public void debug(boolean debug) {
		// The flag also reaches the service through the "debug" extra in startApkDown.
		mDebug = debug;
		HttpConstants.debug(mDebug);
		Ulog.debug = debug;
	}

	/**
	 * get a single instance
	 * 
	 * @param context
	 * @param authId
	 * @param authKey
	 * @return single instance
	 */
	public static NubiaUpgradeManager getInstance(Context context, String authId, String authKey) {
		// Context and credentials are used only on the first call. Later calls return the existing
		// instance with the original authId and authKey, whatever they pass.
		synchronized (NubiaUpgradeManager.class) {
			if (sUpgradeManager == null) {
				sUpgradeManager = new NubiaUpgradeManager(context, authId, authKey);
			}
			return sUpgradeManager;
		}
	}

	protected void startForceUpgrade(Context context, IDownLoadListener downLoadListener) {

	}

	/**
	 * get sdk version info
	 * 
	 * @return
	 */
	public String getSDKVersion() {
		return "AppUpdate:version 1.3.0, versionCode 15";
	}

	/**
	 * get newest version
	 * 
	 * @param context
	 * @param listener
	 */
	public void getVersion(final Context context, final IGetVersionListener listener) {
		Ulog.d(TAG, "getVersion() before");
		Log.i(TAG, "AppUpdate: Version 1.3.0, VersionCode 15");
		// A self report is sent before every version check.
		ReportUtils.selfReport(context, mAuthId, mAuthKey);
		mRequestManager.getVersion(context, mAuthId, mAuthKey, new IGetVersionListener() {

			@Override
			public void onGetNewVersion(VersionData data) {
				// The data is cached before the caller's listener runs, so a later install(null)
				// in silent mode can fall back to it.
				mVersionData = data;
				Ulog.w(TAG, "onGetNewVersion data:" + data);
				if (listener != null) {
					listener.onGetNewVersion(data);
				}
				// An automatic download starts only when silent download is configured, the server
				// flags an update, nothing is in PREPARE or RUNNING, and Wi-Fi is connected.
				// Otherwise the caller has to call startApkDown.
				if (mUpdateConfiguration.isSlientDownload() && data.isUpdate() && !isUpgrading()) {
					if (CommonUtils.getInstance().isWifiConnected(context)) {
						Ulog.d(TAG, "SlientDownload...");
						startApkDown(context, data);
					}
				}
			}

			@Override
			public void onGetNoVersion() {
				if (listener != null) {
					listener.onGetNoVersion();
				}
			}

			@Override
			public void onError(int errorCode) {

				Ulog.e(TAG, "getversion Error:" + errorCode);
				if (listener != null) {
					listener.onError(errorCode);
				}
			}
		});
	}

	/**
	 * get newest version, silent download and install flags come from the server
	 * 
	 * @param context
	 * @param listener
	 */
	public void getVersionWithServerConf(final Context context, final IGetVersionListener listener) {
		Ulog.d(TAG, "getVersion() before");
		ReportUtils.selfReport(context, mAuthId, mAuthKey);
		mRequestManager.getVersion(context, mAuthId, mAuthKey, new IGetVersionListener() {

			@Override
			public void onGetNewVersion(VersionData data) {
				mVersionData = data;
				boolean isSilent = false;
				boolean isSlentInstall = false;
				if ((data.getSilentFlag() & SILENT_DOWNLOAD) == SILENT_DOWNLOAD) {
					isSilent = true;
				}
				if ((data.getSilentFlag() & SILENT_UPGRADE) == SILENT_UPGRADE) {
					isSlentInstall = true;
				}
				Ulog.w(TAG, "onGetNewVersion data:" + data);
				// These setters change the shared configuration, so the server's flags also apply
				// to later downloads, installs and listener suppression.
				mUpdateConfiguration.setSlientInstaller(isSlentInstall);
				mUpdateConfiguration.setSlientDownload(isSilent);
				// In silent mode the caller's listener is not told about the new version. The
				// download starts only if an update is flagged and Wi-Fi is connected.
				if (mUpdateConfiguration.isSlientDownload()) {
					if (data.isUpdate()) {
						if (CommonUtils.getInstance().isWifiConnected(context)) {
							Ulog.d(TAG, "SlientDownload...");
							startApkDown(context, data);
						}
					}
				} else {
					if (listener != null) {
						listener.onGetNewVersion(data);
					}
				}
			}

			@Override
			public void onGetNoVersion() {
				if (listener != null) {
					listener.onGetNoVersion();
				}
			}

			@Override
			public void onError(int errorCode) {
				Ulog.e(TAG, "getversion Error:" + errorCode);
				if (listener != null) {
					listener.onError(errorCode);
				}
			}
		}, true);
	}

	/**
	 * start download
	 * 
	 * @param context
	 * @param data
	 */
	public void startApkDown(Context context, VersionData data) {
		if (data == null) {
			Ulog.e(TAG, "startApkDown VersionData Null !!!");
			return;
		}
		DownloadRequest downloadRequest = new DownloadRequest();
		downloadRequest.setApkUrl(data.getApkUrl());
		downloadRequest.setAppName(data.getPackageName());
		downloadRequest.setFileSize(data.getFileSize());
		String downloadApkPath = mUpdateConfiguration.getDownloadPath();
		// An empty configured path falls back to the default path set in the constructor.
		if (downloadApkPath == null || (downloadApkPath != null && TextUtils.isEmpty(downloadApkPath))) {
			downloadApkPath = defaultDownloadPath;
		}
		downloadRequest.setDownLoadPath(downloadApkPath);
		downloadRequest.setDstVersion(data.getToVersionCode());
		downloadRequest.setFromVersion(data.getFromVersionCode());
		downloadRequest.setCheckSumNew(data.getCheckSumNew());
		downloadRequest.setCheckSumPatch(data.getCheckSumPatch());
		// A non-empty patch checksum makes this a patch download; otherwise the full APK is
		// fetched.
		if (data.getCheckSumPatch() != null && !TextUtils.isEmpty(data.getCheckSumPatch())) {
			downloadRequest.setIsPatch(true);
		} else {
			downloadRequest.setIsPatch(false);
		}
		downloadRequest.setStorageLimit(mUpdateConfiguration.getDownloadStorageLimit());
		// isApkExist checks that the file exists and that its MD5 matches the expected checksum.
		boolean isExist = isApkExist(data);
		if (isExist) {
			try {
				// A verified file skips the service entirely: listeners get onDownloadComplete
				// with the directory plus checksum as the path, and because isExist is true no
				// report is sent.
				mDownloadProxy.onDownloadComplete(downloadRequest.getDownloadPath() + data.getCheckSumNew(), true);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			startApkDown(context, downloadRequest, mDownloadProxy);
		}
	}

	@SuppressLint("NewApi")
	private void startApkDown(Context context, DownloadRequest downloadRequest, DownloadBinderProxy.Stub proxy) {
		// A missing URL is reported through the proxy as error 1003, which also marks a tracked
		// request ERROR and notifies all listeners.
		if (downloadRequest == null || TextUtils.isEmpty(downloadRequest.getUrl())) {
			try {
				Ulog.e(TAG, "Start ApkDown error Url empty");
				mDownloadProxy.onDownloadError(1003);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return;
		}
		if (downloadRequest.getDownloadPath() == null || TextUtils.isEmpty(downloadRequest.getDownloadPath())) {
			downloadRequest.setDownLoadPath(defaultDownloadPath);
		}
		// The tracked request is replaced only when none is active, but the service below is
		// started in either case.
		if (!isUpgrading()) {
			mDownloadRequest = downloadRequest;
			mDownloadRequest.mState = DownloadRequest.State.PREPARE;
		}

		// The configuration and the request are sent as raw marshalled Parcel bytes, so the
		// service has to unmarshal them in the same field order that writeToParcel uses.
		Parcel parcel = Parcel.obtain();
		parcel.setDataPosition(0);
		mUpdateConfiguration.writeToParcel(parcel, 0);
		byte[] dataBaseconfig = parcel.marshall();
		parcel.recycle();

		Parcel downRequest = Parcel.obtain();
		downloadRequest.writeToParcel(downRequest, 0);
		byte[] dataBaseRequest = downRequest.marshall();
		downRequest.recycle();

		Intent downIntent = new Intent(context, UpgradeService.class);
		Bundle bundle = new Bundle();
		bundle.putByteArray("ConfigurationData", dataBaseconfig);
		bundle.putByteArray("downloadRequest", dataBaseRequest);
		// Bundle.putBinder is public from API 18; on older levels the hidden putIBinder is called
		// by reflection.
		if (Build.VERSION.SDK_INT >= 18) {
			bundle.putBinder("downLoadBinderProxy", proxy);

		} else {
			// putBinder is not public before API 18, use the hidden putIBinder
			Ulog.d(TAG, "startApkDown sdk<18");
			try {
				// Reflection failures are only printed, so the Intent is still sent, just without
				// the binder, and no callbacks come back.
				Class<?> bundleClazz = Class.forName("android.os.Bundle");
				Method putBinder = bundleClazz.getMethod("putIBinder", String.class, IBinder.class);
				putBinder.invoke(bundle, "downLoadBinderProxy", proxy);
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
		// The service receives the debug flag and the credentials alongside the marshalled data.
		bundle.putBoolean("debug", mDebug);
		bundle.putString("authid", mAuthId);
		bundle.putString("authkey", mAuthKey);
		downIntent.putExtras(bundle);
		context.startService(downIntent);
	}

	/**
	 * add download listener
	 * 
	 * @param downLoadListener
	 */
	public void addDownLoadListener(IDownLoadListener downLoadListener) {
		// The indexOf check rejects duplicates, so each listener gets every event only once; null
		// is ignored.
		if (downLoadListener != null && mDownLoadListeners.indexOf(downLoadListener) == -1) {
			mDownLoadListeners.add(downLoadListener);
		}
	}

	/**
	 * remove download listener
	 * 
	 * @param downLoadListener
	 */
	public void removeDownloadListener(IDownLoadListener downLoadListener) {
		if (downLoadListener != null) {
			mDownLoadListeners.remove(downLoadListener);
		}
	}

	/**
	 * install download apk
	 * 
	 * @param context
	 * @param data
	 */
	public void install(Context context, VersionData data) {
		// Only in silent-download mode does a null argument fall back to the cached mVersionData.
		if (mUpdateConfiguration.isSlientDownload()) {
			if (data == null) {
				data = mVersionData;
			}
		}
		if (data == null) {
			Ulog.e(TAG, "Install VersionData Null !!!");
			return;
		}
		DownloadRequest downloadRequest = new DownloadRequest();
		downloadRequest.setApkUrl(data.getApkUrl());
		downloadRequest.setFileSize(data.getFileSize());
		downloadRequest.setAppName(data.getPackageName());
		String downloadApkPath = mUpdateConfiguration.getDownloadPath();
		if (downloadApkPath == null || (downloadApkPath != null && TextUtils.isEmpty(downloadApkPath))) {
			downloadApkPath = defaultDownloadPath;
		}
		downloadRequest.setDownLoadPath(downloadApkPath);
		downloadRequest.setDstVersion(data.getToVersionCode());
		downloadRequest.setFromVersion(data.getFromVersionCode());
		downloadRequest.setCheckSumNew(data.getCheckSumNew());
		downloadRequest.setCheckSumPatch(data.getCheckSumPatch());
		downloadRequest.setStorageLimit(mUpdateConfiguration.getDownloadStorageLimit());
		if (data.getCheckSumPatch() != null && !TextUtils.isEmpty(data.getCheckSumPatch())) {
			downloadRequest.setIsPatch(true);
		} else {
			downloadRequest.setIsPatch(false);
		}
		// Unlike the public startApkDown, this does not check for an existing verified file; it
		// always hands the request to the service.
		startApkDown(context, downloadRequest, mDownloadProxy);
	}

	public void pauseDownload() {
		// The pause broadcast is sent only while the tracked request is PREPARE or RUNNING. The
		// state changes to PAUSE only when the service calls onDownloadPause.
		if (isUpgrading()) {
			Intent intent = new Intent();
			intent.setAction("command_pause");
			Ulog.d(TAG, "Pause Action Invoked!");
			mContext.sendBroadcast(intent);
		}

	}
	
	/**
	 * Returns false when no request is tracked, and true only for the PREPARE and RUNNING states.
	 */
	private boolean isUpgrading() {
		boolean isUpgrading = false;
		if (mDownloadRequest != null) {
			DownloadRequest.State state = mDownloadRequest.getState();
			if (state == DownloadRequest.State.PREPARE || state == DownloadRequest.State.RUNNING) {
				isUpgrading = true;
			}

		}
		return isUpgrading;
	}

	/**
	 * @param data
	 * @return true if apk has already downloaded
	 */
	public boolean isApkExist(VersionData data) {
		String downloadApkPath = mUpdateConfiguration.getDownloadPath();
		if (downloadApkPath == null || (downloadApkPath != null && TextUtils.isEmpty(downloadApkPath))) {
			downloadApkPath = defaultDownloadPath;
		}
		// A separator is added before the checksum is appended: "/data/upgrade" with checksum
		// "abc" gives "/data/upgrade/abc".
		if (!downloadApkPath.endsWith(File.separator)) {
			downloadApkPath += File.separator;
		}

		// The downloaded APK is stored under a file name equal to its expected MD5. A file only
		// counts as present if its computed MD5 matches case-insensitively, and a null MD5 result
		// counts as absent.
		String path = downloadApkPath + data.getCheckSumNew();
		File file = new File(path);
		boolean isExist = file.exists();
		if (isExist) {
			String Md5 = MD5Util.getFileMD5(path);
			if (Md5 == null) {
				isExist = false;
			} else {
				isExist = Md5.equalsIgnoreCase(data.getCheckSumNew());
			}
		}
		return isExist;
	}
}
