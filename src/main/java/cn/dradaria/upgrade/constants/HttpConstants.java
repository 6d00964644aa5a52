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
    public static final int HTTP_TIME_OUT = 15 * 1000;
    public static final int HTTP_READ_TIME_OUT = 5 * 1000;

    private static boolean sDebug = false;

    public static void debug(boolean debug) {
        sDebug = debug;
    }

    public static String getCheckVersionURL() {
        return sDebug ? (HTTP_DOMAIN_TEST + GETVERSION)
                : HTTP_DOMAI_RELEASE + GETVERSION;
    }

    public static String getVersionURLWithConfig() {
        return sDebug ? (HTTP_DOMAIN_TEST + GET_VERSION_WITH_CONFIG)
                : HTTP_DOMAI_RELEASE + GET_VERSION_WITH_CONFIG;
    }

    public static String getDownloadUrl() {
        return null;
    }

    public static String getReportURL() {
        return sDebug ? (HTTP_DOMAIN_TEST + GET_UPDATE_REPORT)
                : HTTP_DOMAI_RELEASE + GET_UPDATE_REPORT;
    }
}
