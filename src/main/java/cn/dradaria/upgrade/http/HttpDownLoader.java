/*
 * Downloads a file over HTTP on an AsyncTask worker into a ".temp" file, resuming with a Range
 * header when that file already exists, then renames it to the save name (plus ".patch" for patch
 * requests). Progress, start or resume, completion, errors and pause are reported to an
 * IDownLoadListener. HttpDownLoader keeps one DownLoadTask and cancels the previous one before
 * starting another. Inside the task, handleDownload runs doApkDownLoad and retries it after IO
 * failures, and a server code of 2005 sends doInBackground to tryDownSignKeyUseless, which fetches
 * fresh version data and downloads again. The request's mState is the shared state, moved between
 * RUNNING, COMPLETE, ERROR and PAUSE.
 */
package cn.dradaria.upgrade.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.dradaria.upgrade.model.PostApkInfo;
import cn.dradaria.upgrade.model.VersionData;
import cn.dradaria.upgrade.util.CommonUtils;
import cn.dradaria.upgrade.util.InfoCollect;
import cn.dradaria.upgrade.util.Ulog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayDeque;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpDownLoader {
	public static final String TAG = "HttpDownLoader";
	/**
	 * Limit on retries after IO failures; mReconnectTime is kept per task, so both handleDownload
	 * passes of one task share these two retries.
	 */
	private static final int RECONNECT_TIME = 2;

	/**
	 * Internal result codes of doApkDownLoad and handleDownload, where 0 means success; they are
	 * separate from the numbers passed to onDownloadError.
	 */
	private static final int ERROR_SPACE_NOTENOUGH = 1;
	private static final int ERROR_DNSHIJACK_DOUBT = 2;
	private static final int ERROR_SIGNKEY_USELESS = 3;
	private static final int ERROR_NET = 4;
	private static final int ERROR_HTTP_OTHER = 5;
	private static final int ERROR_IO_EXCEPTION = 6;
	private static final int ERROR_CANCEL_PAUSE = 7;
	private static final int ERROR_FILESYSTEM_ERROR = 8;
	/**
	 * Milliseconds handleDownload sleeps after an IO failure before it re-checks the network and
	 * retries.
	 */
	private static final int IO_TIME_OUT = 3500;

	private Context mContext;
	/**
	 * Only the newest task is held here; cancel and releaseDownload act on it alone.
	 */
	private DownLoadTask mDownLoadTask;
	/**
	 * Used by tryDownSignKeyUseless to request new version data with the caller's auth id and key.
	 */
	HttpRequestManager mHttpRequestManager = new HttpRequestManager();

	public HttpDownLoader(Context context) {
		this.mContext = context;
	}

	/**
	 * cancel(true) also interrupts the worker thread, so a blocked read or sleep ends early;
	 * onCancelled then marks the request PAUSE.
	 */
	public void cancel() {
		if (mDownLoadTask != null) {
			mDownLoadTask.cancel(true);
		}
	}

	/**
	 * The old task is cancelled before the new one starts, so it stops at its next isCancelled
	 * check. THREAD_POOL_EXECUTOR lets tasks run in parallel rather than one after another, and
	 * the Object argument is never read.
	 */
	public void doDownLoad(DownloadRequest downLoadRequest,
			IDownLoadListener listener, String authId, String authKey) {
		if (mDownLoadTask != null) {
			mDownLoadTask.releaseDownload();
		}
		mDownLoadTask = new DownLoadTask(downLoadRequest, listener, authId,
				authKey);
		mDownLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new Object());
	}

	public void releaseDownload() {
		if (mDownLoadTask != null) {
			mDownLoadTask.releaseDownload();
		}
	}

	/**
	 * Runs the whole download in doInBackground and returns null, so results reach the caller only
	 * through listener callbacks and mRequest.mState.
	 */
	private class DownLoadTask extends AsyncTask<Object, Object, Object> {
		private DownloadRequest mRequest;
		private IDownLoadListener mListener;
		private String mAuthId;
		private String mAuthKey;
		/**
		 * Network at task start: 0 mobile, 1 wifi, -1 none. handleDownload compares it with the
		 * current network to decide whether a retry is worthwhile.
		 */
		private int mNetWork = -1;
		/**
		 * Recomputed after each IO failure in handleDownload; it starts true, so it stays true
		 * when no rule there matches.
		 */
		private boolean mNeedReconnect = true;
		private int mReconnectTime = 0;

		public DownLoadTask(DownloadRequest downLoadRequest,
				IDownLoadListener listener, String authId, String authKey) {
			mRequest = downLoadRequest;
			mListener = listener;
			mAuthId = authId;
			mAuthKey = authKey;
		}

		public void releaseDownload() {
			cancel(true);
		}

		@Override
		protected Object doInBackground(Object... params) {
			String downLoadUrl = mRequest.getUrl();
			// Mobile is checked first, so if both checks report connected, 0 is recorded.
			if (CommonUtils.getInstance().isMobileConnected(mContext)) {
				mNetWork = 0;
			} else if (CommonUtils.getInstance().isWifiConnected(mContext)) {
				mNetWork = 1;
			} else {
				mNetWork = -1;
			}
			int res = handleDownload(downLoadUrl);
			Ulog.e(TAG, "downloader res:" + res);
			// Only a rejected signing key gets a second attempt here; every other outcome has
			// already been reported to the listener or ends in pause.
			if (!isCancelled() && res == ERROR_SIGNKEY_USELESS) {
				tryDownSignKeyUseless();
			}
			return null;
		}

		/**
		 * Makes one download attempt and returns 0 or an ERROR_* code. isContinue only chooses
		 * between onStartDownload and onResumeDownload.
		 */
		private int doApkDownLoad(String downLoadUrl, boolean isContinue) {
			int errorCode = 0;
			Ulog.d(TAG, "wifiConnected:"
					+ CommonUtils.getInstance().isWifiConnected(mContext));
			Ulog.d(TAG, "mobileConnected:"
					+ CommonUtils.getInstance().isMobileConnected(mContext));
			// Without mobile or wifi, nothing is requested and the listener gets 1000 with
			// ERROR_NET.
			if (CommonUtils.getInstance().isMobileConnected(mContext)
					|| CommonUtils.getInstance().isWifiConnected(mContext)) {
				HttpURLConnection httpClient = null;
				boolean isBreakPoint = false;
				try {
					long totalSize;
					long fileSize = 0;
					// The paths are joined by plain concatenation, so getDownloadPath must end
					// with a separator.
					File downloadTmpFile = new File(
							mRequest.getDownloadPath()
									+ mRequest.getSaveFileName() + ".temp");
					// An existing temp file marks a resumable download; otherwise its parent
					// directories are prepared first.
					if (downloadTmpFile.exists()) {
						isBreakPoint = true;
					} else {
						Ulog.w(TAG,
								"path:" + mRequest.getDownloadPath()
										+ mRequest.getSaveFileName() + ".temp");
						// Each ancestor is pushed onto the deque, so poll returns them root first
						// and directories are created top-down. For /a/b/x.temp the pushes are
						// "/a/b", "/a", "/", and the polls give "/", "/a", "/a/b".
						File parentFile = downloadTmpFile.getParentFile();
						if (parentFile != null) {
							ArrayDeque<String> filepaths = new ArrayDeque<String>();
							while (parentFile != null) {
								String path = parentFile.getPath();
								filepaths.push(path);
								parentFile = parentFile.getParentFile();
							}
							int pathSize = filepaths.size();
							for (int i = 0; i < pathSize; i++) {
								String path_parent = filepaths.poll();
								// A missing directory is made under a timestamp-suffixed name and
								// renamed into place. A plain file sitting on a directory path is
								// deleted and replaced the same way.
								File tmp = new File(path_parent
										+ System.currentTimeMillis());
								File path = new File(path_parent);
								if (!path.exists()) {
									if (!isCancelled()) {
										tmp.mkdir();
										tmp.renameTo(path);
									}
								}
								if (path.exists() && !path.isDirectory()) {
									if (!isCancelled()) {
										path.delete();
										tmp.mkdir();
										tmp.renameTo(path);
									}
								}
							}
						}
					}
					URL url = new URL(downLoadUrl);
					httpClient = (HttpURLConnection) url.openConnection();
					httpClient.setDoOutput(false);
					httpClient.setDoInput(true);
					httpClient.setRequestMethod("GET");
					httpClient.setUseCaches(false);
					httpClient.setConnectTimeout(15000);
					httpClient.setReadTimeout(5000);
					// Asks only for the bytes after what is on disk; with 1048576 bytes saved the
					// header is "bytes=1048576-".
					if (isBreakPoint) {
						fileSize = downloadTmpFile.length();
						httpClient.setRequestProperty("RANGE", "bytes="
								+ fileSize + "-");
					}
					// A resume is accepted only with 206 and the expected Content-Type. A 200 here
					// is read as a JSON error body, and any other status is an error.
					if (isBreakPoint) {
						if (httpClient.getResponseCode() == HttpURLConnection.HTTP_PARTIAL
								&& "application/ausp".equals(httpClient
										.getHeaderField("Content-Type"))) {
							// For a 206 the content length counts only the remaining bytes, so
							// 1000 on disk plus 3000 remaining gives totalSize 4000.
							long length = httpClient.getContentLength();
							totalSize = fileSize + length;
							// A zero or negative limit is passed to isStorageEnough as 0.
							long storageSize = mRequest.getStorageLimit();
							if (storageSize <= 0) {
								storageSize = 0;
							}
							boolean isEnoughSpace = CommonUtils.getInstance()
									.isStorageEnough(storageSize);
							if (!isEnoughSpace) {
								Ulog.e(TAG, "break continue down space not enough");
								httpClient.disconnect();
								mRequest.mState = DownloadRequest.State.ERROR;
								if (mListener != null) {
									if (!isCancelled()) {
										mListener.onDownloadError(1007);
									}
								}
								errorCode = ERROR_SPACE_NOTENOUGH;
								return errorCode;
							}
							// The start or resume callback fires only when the request was not
							// already RUNNING. A retry after an IO failure leaves mState RUNNING,
							// so it does not repeat the callback.
							if (mListener != null
									&& mRequest.mState != DownloadRequest.State.RUNNING
									&& !isContinue) {
								mListener.onStartDownload();
							}
							if (mListener != null
									&& mRequest.mState != DownloadRequest.State.RUNNING
									&& isContinue) {
								mListener.onResumeDownload();
							}
							mRequest.mState = DownloadRequest.State.RUNNING;
							RandomAccessFile outfile = new RandomAccessFile(
									downloadTmpFile, "rw");
							InputStream is = null;
							try {
							// Writes must continue after the bytes already saved, so the file
							// pointer moves to their end.
							outfile.seek(fileSize);
							is = httpClient.getInputStream();
							byte[] data = new byte[4 * 1024];
							float writeSize = 0;
							int writedPrecent = 0;
							int size = -1;
							while ((size = is.read(data)) != -1) {
								if (isCancelled()) {
									break;
								}
								outfile.write(data, 0, size);
								writeSize += size;
								if (mListener != null) {
									// The percentage counts saved bytes too. With fileSize 1000
									// and totalSize 4000, writing 1000 more gives (2000/4000)*100
									// = 50. It is sent only when it changes.
									int precent = (int) (((writeSize + fileSize) / totalSize) * 100);
									if (writedPrecent != precent) {
										writedPrecent = precent;
										mListener.onDownloadProgress(precent);
									}
								}
							}
							// On cancellation the temp file stays, so a later run resumes from it.
							if (!isCancelled()) {
								mRequest.mState = DownloadRequest.State.COMPLETE;
								String path = null;
								// Patch downloads are renamed to "<save name>.patch", others to
								// the save name. The listener receives that full path.
								if (mRequest.getIspatch()) {
									String patchName = mRequest
											.getSaveFileName() + ".patch";
									path = mRequest.getDownloadPath()
											+ patchName;
									File patchFileNew = new File(path);
									downloadTmpFile.renameTo(patchFileNew);
								} else {
									path = mRequest.getDownloadPath()
											+ mRequest.getSaveFileName();
									File patchFileNew = new File(path);
									downloadTmpFile.renameTo(patchFileNew);
								}
								if (mListener != null) {
									mListener.onDownloadComplete(path);
								}
							}
							} finally {
								outfile.close();
								if (is != null) {
									is.close();
								}
							}
						} else if (httpClient.getResponseCode() == HttpURLConnection.HTTP_OK) {
							InputStream is = httpClient.getInputStream();
							BufferedInputStream bis = new BufferedInputStream(
									is);
							StringBuilder buffer = new StringBuilder();
							BufferedReader reader = new BufferedReader(
									new InputStreamReader(bis));
							String responseData;
							while ((responseData = reader.readLine()) != null
									&& !isCancelled()) {
								buffer.append(responseData);
								buffer.append("\n");
							}
							String responseBody = buffer.toString();
							is.close();
							try {
								JSONObject json = new JSONObject(responseBody);
								// Code 2005 becomes ERROR_SIGNKEY_USELESS without a listener
								// callback, so doInBackground can retry with new data; any other
								// code reports 1004.
								int errorId = json.getInt("code");
								if (errorId == 2005) {
									Ulog.e(TAG, "patch down sign key usless");
									errorCode = ERROR_SIGNKEY_USELESS;
								} else {
									mRequest.mState = DownloadRequest.State.ERROR;
									errorCode = ERROR_HTTP_OTHER;
									if (mListener != null) {
										if (!isCancelled()) {
											mListener.onDownloadError(1004);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								mRequest.mState = DownloadRequest.State.ERROR;
								Ulog.e(TAG, "download ERROR_DNS_HIJACK_DOUBT");
								errorCode = ERROR_DNSHIJACK_DOUBT;
								if (mListener != null) {
									if (!isCancelled()) {
										mListener.onDownloadError(1000);
									}
								}
							}
						} else {
							Ulog.e(TAG,
									"HTTP_RESPONSE_CODE_ERROR:"
											+ httpClient.getResponseCode());
							mRequest.mState = DownloadRequest.State.ERROR;
							errorCode = ERROR_HTTP_OTHER;
							if (mListener != null) {
								if (!isCancelled()) {
									mListener.onDownloadError(1004);
								}
							}
						}
					} else {
						// 完整下载
						if (httpClient.getResponseCode() == HttpURLConnection.HTTP_OK
								&& "application/ausp".equals(httpClient
										.getHeaderField("Content-Type"))) {
							long size = httpClient.getContentLength();
							totalSize = size + fileSize;
							long storageSize = mRequest.getStorageLimit();
							// Unlike the resume branch, only negative limits are clamped here;
							// zero is passed as is.
							if (storageSize < 0) {
								storageSize = 0;
							}
							boolean isEnoughSpace = CommonUtils.getInstance()
									.isStorageEnough(storageSize);
							if (!isEnoughSpace) {
								Ulog.e(TAG, "down complete apk space not enough");
								httpClient.disconnect();
								mRequest.mState = DownloadRequest.State.ERROR;
								if (mListener != null) {
									mListener.onDownloadError(1007);
								}
								errorCode = ERROR_SPACE_NOTENOUGH;
								return errorCode;

							}
							if (mListener != null
									&& mRequest.mState != DownloadRequest.State.RUNNING
									&& !isContinue) {
								mListener.onStartDownload();
							}
							if (mListener != null
									&& mRequest.mState != DownloadRequest.State.RUNNING
									&& isContinue) {
								mListener.onResumeDownload();
							}
							mRequest.mState = DownloadRequest.State.RUNNING;
							// The temp file did not exist, so writing starts at offset 0 without a
							// seek.
							RandomAccessFile randomAccessFile = new RandomAccessFile(
									downloadTmpFile, "rw");
							InputStream is = null;
							try {
							is = httpClient.getInputStream();
							byte[] data = new byte[10 * 4096];
							float writeSize = 0;
							int writedPrecent = 0;
							int n = -1;
							while ((n = is.read(data)) != -1) {
								if (isCancelled()) {
									break;
								}
								randomAccessFile.write(data, 0, n);
								writeSize += n;
								if (mListener != null && !isCancelled()) {
									int tempPrecent = (int) (((writeSize + fileSize) / totalSize) * 100);
									if (tempPrecent != writedPrecent) {
										writedPrecent = tempPrecent;
										mListener
												.onDownloadProgress(writedPrecent);
									}
								}
							}
							if (!isCancelled()) {
								mRequest.mState = DownloadRequest.State.COMPLETE;
								String patchFileName = null;
								if (mRequest.getIspatch()) {
									patchFileName = mRequest
											.getSaveFileName() + ".patch";
									String path = mRequest.getDownloadPath()
											+ patchFileName;
									File PatchFile = new File(path);
									downloadTmpFile.renameTo(PatchFile);
									patchFileName = path;
								} else {
									patchFileName = mRequest.getDownloadPath()
											+ mRequest.getSaveFileName();
									File apkFile = new File(patchFileName);
									downloadTmpFile.renameTo(apkFile);
								}
								if (mListener != null) {
									mListener.onDownloadComplete(patchFileName);
								}
							}
							} finally {
								randomAccessFile.close();
								if (is != null) {
									is.close();
								}
							}
						} else if (httpClient.getResponseCode() == HttpURLConnection.HTTP_OK) {
							InputStream is = httpClient.getInputStream();
							BufferedInputStream bis = new BufferedInputStream(
									is);
							StringBuilder buffer = new StringBuilder();
							BufferedReader reader = new BufferedReader(
									new InputStreamReader(bis));
							String responseData;
							// This loop reads the whole error body even after cancellation; the
							// resume branch stops early.
							while ((responseData = reader.readLine()) != null) {
								buffer.append(responseData);
								buffer.append("\n");
							}
							String responseBody = buffer.toString();
							is.close();
							try {
								JSONObject json = new JSONObject(responseBody);
								int errorId = json.getInt("code");
								if (errorId == 2005) {
									Ulog.e(TAG, "sign key usless");
									errorCode = ERROR_SIGNKEY_USELESS;
								} else {
									mRequest.mState = DownloadRequest.State.ERROR;
									errorCode = ERROR_HTTP_OTHER;
									if (mListener != null) {
										if (!isCancelled()) {
											mListener.onDownloadError(1004);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								mRequest.mState = DownloadRequest.State.ERROR;
								Ulog.e(TAG, "ERROR_DNSHIJACK_DOUBT");
								errorCode = ERROR_DNSHIJACK_DOUBT;
								if (mListener != null) {
									if (!isCancelled()) {
										mListener.onDownloadError(1000);
									}
								}
							}
						} else {
							Ulog.e(TAG,
									"Complete Down HTTP_RESPONSE_CODE_ERROR:"
											+ httpClient.getResponseCode());
							mRequest.mState = DownloadRequest.State.ERROR;
							errorCode = ERROR_HTTP_OTHER;
							if (mListener != null) {
								if (!isCancelled()) {
									mListener.onDownloadError(1004);
								}
							}
						}
					}
				} catch (FileNotFoundException e) {
					// Raised, for example, when the temp file cannot be opened for writing; it is
					// reported as 1008 with ERROR_FILESYSTEM_ERROR.
					mRequest.mState = DownloadRequest.State.ERROR;
					if (mListener != null && !isCancelled()) {
						mListener.onDownloadError(1008);
					}
					errorCode = ERROR_FILESYSTEM_ERROR;
				} catch (MalformedURLException e) {
					e.printStackTrace();
					errorCode = ERROR_NET;
					mRequest.mState = DownloadRequest.State.ERROR;
					if (mListener != null && !isCancelled()) {
						mListener.onDownloadError(1000);
					}
				} catch (IOException e) {
					e.printStackTrace();
					Ulog.e(TAG, "download apk io exception");
					if (isCancelled()) {
						errorCode = ERROR_CANCEL_PAUSE;
					} else {
						errorCode = ERROR_IO_EXCEPTION;
					}
				} finally {
					if (httpClient != null) {
						httpClient.disconnect();
					}
				}
				// Cancellation overrides any earlier result, even success, so callers stop at
				// once.
				if (isCancelled()) {
					errorCode = ERROR_CANCEL_PAUSE;
				}
				Ulog.d(TAG, "doapkDownLoad return:" + errorCode);
			} else {
				mRequest.mState = DownloadRequest.State.ERROR;
				errorCode = ERROR_NET;
				if (mListener != null) {
					mListener.onDownloadError(1000);
				}
				Ulog.e(TAG, "begin download net error");
			}
			return errorCode;
		}

		/**
		 * Requests fresh version data and continues only if a response came back, an update is
		 * offered and erorCode is 0. A missing update reports 2004; every other failure, and a
		 * second 2005 rejection, reports 2005, so there is no third attempt.
		 */
		private void tryDownSignKeyUseless() {
			Ulog.d(TAG, " TryDown SignKey Useless---");
			PostApkInfo postInfo = InfoCollect.getPostApkInfo(mContext);
			HttpRequestManager.ResultInfo info = mHttpRequestManager.getVersion(postInfo, mAuthId,
					mAuthKey);
			if (!isCancelled()) {
				if (info == null) {
					Ulog.e(TAG, " SignKey Useless PostApkInfo NULL");
					mRequest.mState = DownloadRequest.State.ERROR;
					if (mListener != null) {
						if (!isCancelled()) {
							mListener.onDownloadError(2005);
						}
					}
				} else if (!info.versionData.isUpdate()) {
					mRequest.mState = DownloadRequest.State.ERROR;
					if (mListener != null) {
						if (!isCancelled()) {
							mListener.onDownloadError(2004);
						}
					}
				} else if (info.erorCode == 0) {
					VersionData data = info.versionData;
					DownloadRequest mNewRequest = new DownloadRequest();
					mNewRequest.setApkUrl(data.getApkUrl());
					// A null or empty patch checksum means a full file; otherwise the new data
					// describes a patch.
					if (data.getCheckSumPatch() == null
							|| TextUtils.isEmpty(data.getCheckSumPatch())) {
						mNewRequest.setIsPatch(false);
					} else {
						mNewRequest.setCheckSumPatch(data.getCheckSumPatch());
						mNewRequest.setIsPatch(true);
					}
					mNewRequest.setCheckSumNew(data.getCheckSumNew());
					mNewRequest.setDstVersion(data.getToVersionCode());
					mNewRequest.setFromVersion(data.getFromVersionCode());
					mNewRequest.setAppName(mRequest.getAppName());
					// The current request is updated and retried only when the new data gives the
					// same save name, so the existing temp file and destination stay the same.
					if (mNewRequest.getSaveFileName().equalsIgnoreCase(
							mRequest.getSaveFileName())) {
						mRequest.setIsPatch(mNewRequest.getIspatch());
						mRequest.setCheckSumPatch(mNewRequest
								.getCheckSumPatch());
						mRequest.setApkUrl(mNewRequest.getUrl());
						if (!isCancelled()) {
							// This call shares mReconnectTime with the first pass, so retries used
							// there are not available here.
							int errorCode = handleDownload(mRequest.getUrl());
							boolean signKeyUseless = errorCode == ERROR_SIGNKEY_USELESS;
							if (signKeyUseless) {
								mRequest.mState = DownloadRequest.State.ERROR;
								if (mListener != null) {
									if (!isCancelled()) {
										mListener.onDownloadError(2005);
									}
								}
							}

						}
					} else {
						mRequest.mState = DownloadRequest.State.ERROR;
						if (mListener != null) {
							if (!isCancelled()) {
								mListener.onDownloadError(2005);
							}
						}
					}
				} else {
					Ulog.e(TAG, "info errorCode!=0");
					mRequest.mState = DownloadRequest.State.ERROR;
					if (mListener != null) {
						if (!isCancelled()) {
							mListener.onDownloadError(2005);
						}
					}
				}
			}
		}

		/**
		 * Runs doApkDownLoad and repeats it only while the result is ERROR_IO_EXCEPTION, with at
		 * most RECONNECT_TIME retries, then reports 1000 and ERROR_NET. Any other result is
		 * returned at once.
		 */
		private int handleDownload(String downLoadUrl) {
			int errorCode = 0;
			if (isCancelled()) {
				return ERROR_CANCEL_PAUSE;
			}
			errorCode = doApkDownLoad(downLoadUrl, false);
			while (errorCode == ERROR_IO_EXCEPTION) {
				if (!isCancelled()) {
					try {
						Ulog.e(TAG, "wait network change!!!");
						Thread.sleep(IO_TIME_OUT);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
						if (isCancelled()) {
							errorCode = ERROR_CANCEL_PAUSE;
							return errorCode;
						}
					}
					boolean isMobileConnected = CommonUtils.getInstance()
							.isMobileConnected(mContext);
					boolean isWifiConnected = CommonUtils.getInstance()
							.isWifiConnected(mContext);
					Ulog.e(TAG, "handle IoException:isWifi:" + isWifiConnected
							+ ":isMobile" + isMobileConnected);
					// Retry rules: no network stops, wifi retries, and mobile retries only if the
					// task started on mobile. Mobile after a wifi start stops. Mobile after a
					// start with no network matches no rule and keeps the previous mNeedReconnect.
					if (!isWifiConnected && !isMobileConnected) {
						mNeedReconnect = false;
					} else if (isWifiConnected) {
						mNeedReconnect = true;
					} else if (mNetWork == 0 && isMobileConnected) {
						mNeedReconnect = true;
					} else if (mNetWork == 1 && isMobileConnected) {
						mNeedReconnect = false;
					}
					if (mNeedReconnect) {
						// The counter is never reset within a task, so after two retries any later
						// IO failure ends the download.
						if (mReconnectTime < RECONNECT_TIME) {
							mReconnectTime++;
							Ulog.e(TAG, "ReconnectTime---" + mReconnectTime);
							if (!isCancelled()) {
								errorCode = doApkDownLoad(mRequest.getUrl(),
										false);
							} else {
								errorCode = ERROR_CANCEL_PAUSE;
								return errorCode;
							}
						} else {
							errorCode = ERROR_NET;
							mRequest.mState = DownloadRequest.State.ERROR;
							if (mListener != null) {
								if (!isCancelled()) {
									mListener.onDownloadError(1000);
								}
							}
							break;
						}
					} else {
						errorCode = ERROR_NET;
						mRequest.mState = DownloadRequest.State.ERROR;
						if (mListener != null) {
							if (!isCancelled()) {
								mListener.onDownloadError(1000);
							}
						}
						break;
					}
				} else {
					errorCode = ERROR_CANCEL_PAUSE;
					return errorCode;
				}
			}
			return errorCode;
		}

		/**
		 * AsyncTask calls this on the main thread once doInBackground has finished after a cancel,
		 * so PAUSE replaces whatever state the attempt left behind.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			mRequest.mState = DownloadRequest.State.PAUSE;
			if (mListener != null) {
				mListener.onDownloadPause();
			}
		}
	};
}
