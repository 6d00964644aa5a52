/*
 * Holds the request parameter keys, endpoint paths and timeouts for the upgrade client, and builds
 * full endpoint URLs from a base domain. The base comes from domain(), where a system property
 * wins and otherwise the static debug flag chooses between the test and release hosts. Each URL
 * getter appends its path to that base on every call, so the flag or the property must be set
 * before any URL is built.
 */
package cn.dradaria.upgrade.constants;

public class HttpConstants {
    public static final String PACKAGE_NAME = "package_name";
    public static final String PHONE_TYPE = "mobile_type";
    public static final String DEVICE_TYPE = "device";
    public static final String PHONE_IMEI = "imei";
    public static final String PHONE_ROM = "rom";
    public static final String PACKAGE_VERSION_CODE = "version_code";
    public static final String PACKAGE_MD5 = "check_sum";
    public static final String PACKAGE_UNIQUE_KEY = "unique_key";
    public static final String MESSAGE_TRIGGER = "message_trigger";
    public static final String UPGRADE_TYPE = "upgrade_type";
    public static final String UPGRADE_STATUS = "upgrade_status";
    public static final String UPGRADE_SERVICE_CONFIG = "upgrade_service_config";
    public static final String PACKAGE_PATCH_MD5 = "";
    public static final String PATCH_VALUE = "patch_value";
    public static final String MSG_REQUEST_LIST = "msg_request_list";
    public static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";
    public static final String FILE_CONTENT_TYPE = "application/ausp";
    public static final String FROM_VERSION_NAME = "from_version_name";
    public static final String FROM_VERSION_CODE = "from_version_code";
    public static final String HTTP_DOMAI_RELEASE = "http://upgrade.example/";
    public static final String HTTP_DOMAIN_TEST = "http://upgrade-test.example/";
    public static final String GET_UPDATE_REPORT = "service/upgrade_report.do";
    public static final String GETVERSION = "service/get_version.do";
    public static final String GET_VERSION_WITH_CONFIG = "service/get_version_with_config.do";
    /**
     * Fifteen seconds in milliseconds. HttpUtils.post does not read this constant: it sets a
     * literal 5000 ms connect timeout and uses HTTP_READ_TIME_OUT only for reads.
     */
    public static final int HTTP_TIME_OUT = 15 * 1000;
    public static final int HTTP_READ_TIME_OUT = 5 * 1000;

    /**
     * A process-wide switch that domain() reads on every call. Changing it affects URLs built
     * afterwards, not strings already returned.
     */
    private static boolean sDebug = false;

    public static void debug(boolean debug) {
        sDebug = debug;
    }

    /**
     * The server's base URL: the Java system property "upgrade.server" (scheme://host:port) when
     * set, e.g. a local stand-in, otherwise the test or release domain.
     */
    private static String domain() {
        String server = System.getProperty("upgrade.server");
        // An empty property counts as unset. A set property gets a trailing slash so the relative
        // paths join cleanly: a value X yields X + "/" + "service/get_version.do".
        return server != null && server.length() > 0 ? server + "/"
                : sDebug ? HTTP_DOMAIN_TEST : HTTP_DOMAI_RELEASE;
    }

    public static String getCheckVersionURL() {
        return domain() + GETVERSION;
    }

    public static String getVersionURLWithConfig() {
        return domain() + GET_VERSION_WITH_CONFIG;
    }

    public static String getDownloadUrl() {
        return null;
    }

    public static String getReportURL() {
        return domain() + GET_UPDATE_REPORT;
    }
}
