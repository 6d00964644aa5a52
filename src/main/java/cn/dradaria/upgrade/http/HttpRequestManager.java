/*
 * Asks the server whether a newer version exists and reports the outcome through a listener. The
 * asynchronous getVersion collects package info and posts it, encrypted with the caller's api_id
 * and api_key, to one of two endpoints. It then parses the reply into VersionData and maps the
 * result to a numeric code, and onPostExecute calls exactly one listener method. Only one task is
 * tracked, so starting a new check cancels the previous one. A protected synchronous variant
 * performs the same post against the plain endpoint on the calling thread.
 */
package cn.dradaria.upgrade.http;

import android.content.Context;
import android.os.AsyncTask;

import cn.dradaria.upgrade.constants.HttpConstants;
import cn.dradaria.upgrade.model.PostApkInfo;
import cn.dradaria.upgrade.model.VersionData;
import cn.dradaria.upgrade.parser.VersionDataParser;
import cn.dradaria.upgrade.util.InfoCollect;
import cn.dradaria.upgrade.util.Ulog;

import java.io.IOException;

public class HttpRequestManager {
    public static final String TAG = "HttpRequestManager";
    private AsyncTask<Object, Object, ResultInfo> mHttpRequesTask;

    /**
     * Code 0 means versionData was set. The nonzero codes produced here are 1000 for an
     * IOException, 1001 for an unparsable reply and 2004 for server busy.
     */
    public class ResultInfo {
        public int erorCode = 0;
        public VersionData versionData = null;
    }

    public HttpRequestManager() {

    }

    public synchronized void getVersion(final Context context, final String api_id,
            final String api_key, final IGetVersionListener listener) {
        getVersion(context, api_id, api_key, listener, false);
    }

    public synchronized void getVersion(final Context context, final String api_id,
            final String api_key, final IGetVersionListener listener, final boolean merge) {
        // AsyncTask delivers onCancelled instead of onPostExecute to a cancelled task, so the
        // superseded caller's listener receives no callback.
        if (mHttpRequesTask != null) {
            mHttpRequesTask.cancel(true);
        }
        mHttpRequesTask = new AsyncTask<Object, Object, ResultInfo>() {

            @Override
            protected void onPostExecute(ResultInfo result) {
                super.onPostExecute(result);
                // A null result only comes from missing PostApkInfo. It is logged and the listener
                // hears nothing.
                if (result != null && listener != null) {
                    // erorCode 0 is set only together with a non-null versionData, so isUpdate()
                    // is never called on null here.
                    if (result.erorCode == 0 && result.versionData.isUpdate()) {
                        listener.onGetNewVersion(result.versionData);
                    } else if (result.erorCode == 0) {
                        listener.onGetNoVersion();
                    } else {
                        listener.onError(result.erorCode);
                    }
                } else {
                    Ulog.e(TAG, "getVersion result null");
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected ResultInfo doInBackground(Object... params) {
                ResultInfo resultInfo = new ResultInfo();
                PostApkInfo info = InfoCollect.getPostApkInfo(context);
                if (info == null) {
                    Ulog.e(TAG, "PostApkInfo NULL!!!");
                    return null;
                }
                // Checked once, before the network call. A cancel that arrives during the post
                // works only through the interrupt and the skipped onPostExecute.
                if (isCancelled()) {
                    return null;
                }
                try {
                    // merge selects the with-config endpoint. HttpUtils.post returns null for an
                    // empty reply or for a status other than 200, 600 or 599, and that null goes
                    // straight to the parser.
                    String JsonResult = HttpUtils.post(merge ? HttpConstants.getVersionURLWithConfig() : HttpConstants.getCheckVersionURL(),
                            info.getEncryptParams(api_id, api_key), api_id, api_key);
                    Ulog.d(TAG, "getVersionJsonResult:" + JsonResult);
                    if (JsonResult != null ) {
                        // HttpUtils.post returns this marker without decoding it for HTTP 599, so
                        // it must be caught before parsing.
                        if (JsonResult.equals(HttpUtils.SERVER_BUSY)) {
                          resultInfo.erorCode = 2004;
                          return resultInfo;
                      }
                    }
                    VersionData data = VersionDataParser.parse(JsonResult);
                    if (data == null) {
                        resultInfo.erorCode = 1001;
                        Ulog.e(TAG, "cheversion json parse error");
                    } else {
                        resultInfo.versionData = data;
                        resultInfo.erorCode = 0;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    resultInfo.erorCode = 1000;
                }
                return resultInfo;
            }
        };
        // The thread pool executor keeps this check from queueing behind other AsyncTasks on the
        // default serial executor. The single Object argument is not read.
        mHttpRequesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object());
    }

    /**
     * Unlike the asynchronous version, this always uses the plain endpoint and has no SERVER_BUSY
     * branch. erorCode keeps its default of 0 on success, and null is returned only when info is
     * null.
     */
    protected ResultInfo getVersion(PostApkInfo info, String api_id, String api_key) {
        if (info == null) {
            return null;
        }
        ResultInfo resultInfo = new ResultInfo();
        try {
            String JsonResult = HttpUtils.post(HttpConstants.getCheckVersionURL(),
                    info.getEncryptParams(api_id, api_key), api_id, api_key);
            Ulog.d(TAG, "JsonResult:" + JsonResult);
            VersionData data = VersionDataParser.parse(JsonResult);
            if (data == null) {
                resultInfo.erorCode = 1001;
            } else {
                resultInfo.versionData = data;
            }
        } catch (IOException e) {
            e.printStackTrace();
            resultInfo.erorCode = 1000;
        }
        return resultInfo;
    }

}
