/*
 * Lets only one download request be active at a time and hands the work to the single
 * HttpDownLoader created in the constructor. The request it holds stays referenced after it
 * finishes, and its state decides whether the next start is accepted. Pausing is the same
 * operation as cancelling.
 */
package cn.dradaria.upgrade.http;

import android.content.Context;

public class HttpDownloadManager {
    private static final String TAG = "HttpDownloadManager";
    private HttpDownLoader mDownLoader = null;
    private DownloadRequest mRequest;
    private Context mContext;

    public HttpDownloadManager(Context context) {
        mDownLoader = new HttpDownLoader(context);
        mContext = context;
    }


    /**
     * Synchronized so that concurrent callers see a consistent mRequest. A null request is ignored
     * silently, and the first request always starts. A later request is refused with 1002 while
     * the held one is RUNNING and with 1006 while it is PREPARE. Otherwise it replaces the held
     * one once that is PAUSE, COMPLETE or ERROR, and is reset to PREPARE first.
     */
    public synchronized void startDownload(Context context, DownloadRequest request,
            IDownLoadListener listener, String api_id, String api_key) {
        if (request == null) {
            return;
        }
        if (mRequest == null) {
            mRequest = request;
            mDownLoader.doDownLoad(mRequest, listener, api_id, api_key);
        } else if (mRequest.getState() == DownloadRequest.State.RUNNING) {
            if (listener != null) {
                listener.onDownloadError(1002);
            }
        } else if (mRequest.getState() == DownloadRequest.State.PREPARE) {
            if (listener != null) {
                listener.onDownloadError(1006);
            }
        } else {
            mRequest = request;
            mRequest.setState(DownloadRequest.State.PREPARE);
            mDownLoader.doDownLoad(mRequest, listener, api_id, api_key);
        }
    }

    public void cancel() {
        if (mDownLoader != null) {
            mDownLoader.cancel();
        }
    }

    /**
     * Keeps no resume position here. It only cancels the downloader, and mRequest stays held until
     * a later start replaces it.
     */
    public void pauseDownload() {
        cancel();
    }

    public void releaseDownload() {
        if (mDownLoader != null) {
            mDownLoader.releaseDownload();
        }
    }

}
