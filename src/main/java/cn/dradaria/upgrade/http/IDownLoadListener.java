package cn.dradaria.upgrade.http;

/**
 * Download events of the upgrade module. Error codes: 1000 network/IO, 1002 already running,
 * 1003 empty URL, 1004 bad HTTP status, 1005 MD5 mismatch, 1006 still preparing, 1007 not enough
 * free space, 1008 file not found, 2004 server busy / no update on re-query, 2005 download link
 * rejected.
 */
public interface IDownLoadListener {

    void onStartDownload();

    void onResumeDownload();

    void onDownloadPause();

    void onDownloadError(int errorCode);

    /**
     * @param path the downloaded file (full APK, or the patch before it is applied)
     */
    void onDownloadComplete(String path);

    /**
     * @param percent 0..100
     */
    void onDownloadProgress(int percent);
}
