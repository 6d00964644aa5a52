package cn.dradaria.upgrade.http;

import cn.dradaria.upgrade.model.VersionData;

/**
 * Result of a version check: a newer version, none, or an error code (1000 network/IO,
 * 1001 unreadable reply, 2004 server busy).
 */
public interface IGetVersionListener {

    void onGetNewVersion(VersionData data);

    void onGetNoVersion();

    void onError(int errorCode);
}
