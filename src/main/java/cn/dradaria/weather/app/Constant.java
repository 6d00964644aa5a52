/*
 * Holds the fixed values the weather app shares: API keys, intent actions, activity class names,
 * preference keys, feature-switch names, handler message IDs and time spans in milliseconds. It
 * has no behaviour of its own. WeatherApplication and the exception handler read its time,
 * preference, action and CTA values when they schedule updates and decide whether to report
 * crashes.
 */
package cn.dradaria.weather.app;

public class Constant {

    public static final String SECRET_KEY = "YOUR_SECRET_KEY";

    public static final int WIDGET_MAX_TEXT_SIZE = 7;

    /**
     * Time spans are in milliseconds, each built from the one above: TIME_MINUTE is 60 * 1000 =
     * 60,000 and TIME_HOUR is 60 * 60,000 = 3,600,000.
     */
    public static final int TIME_SEC = 1000;
    public static final int TIME_MINUTE = 60 * TIME_SEC;
    public static final int TIME_HOUR = 60 * TIME_MINUTE;
    /**
     * Declared long but computed in int arithmetic. 24 * 3,600,000 = 86,400,000 still fits in an
     * int, so nothing overflows here. A multiplier above about 596 hours would overflow before the
     * value is widened.
     */
    public static final long TIME_DAY = 24 * TIME_HOUR;

    /**
     * Gap between scheduled refreshes of all cities: 2 * 3,600,000 = 7,200,000 ms.
     * refreshUpdateAlarm sets alarms this far ahead, and it treats a stored time further out than
     * this as needing a reschedule.
     */
    public static final int TIME_INTERVAL = 2 * TIME_HOUR;
    public static final String WIDGET_ACTION = "WIDGET_ACTION";
    public static final Object TYPE_AUTO_LOCATION_UPDATE_WEATHER = "TYPE_AUTO_LOCATION_UPDATE_WEATHER";
    /**
     * refreshUpdateAlarm sets this action both on the direct UpdateService start and on the
     * AlarmReceiver broadcast, so both paths ask for an update of every city.
     */
    public static final String TYPE_UPDATE_ALL_CITY_WEATHER = "cn.dradaria.weather.TYPE_UPDATE_ALL_CITY_WEATHER";
    public static final String TYPE_UPDATE_ONE_CITY_WEATHER = "cn.dradaria.weather.TYPE_UPDATE_ONE_CITY_WEATHER";

    public static final String NO_DATA = "--";

    public static final String APP_KEY = "YOUR_APP_KEY";

    public static final String MAIN_NAME = "cn.dradaria.weather.ui.activity.MainActivity";

    /**
     * Sub-keys that initFeatureSwitch looks up under WEATHER_FEATURE. Each enables one switch only
     * when its value is exactly the string "true".
     */
    public static final String WEATHER_UEMNGSWITCH = "weather_umengSwitch";
    public static final String WEATHER_REYUNSWITCH = "weather_reyunSwitch";


    public static final String WEATHER_CTASWITCH = "weather_ctaSwitch";
    public static final String WEATHER_APPUPDATE = "weather_apkupdate";
    /**
     * Top-level feature key. When its value is anything but "true", initFeatureSwitch leaves every
     * sub-switch false.
     */
    public static final String WEATHER_FEATURE = "weather_feature";

    /**
     * The message IDs are distinct values in the 0x1000xx range, so a handler can switch on them;
     * they are not listed in numeric order.
     */
    public static final int MESSAGE_ID_GET_NEW_VERSION = 0x100004;
    public static final int MESSAGE_ID_LOCATION_FAILED = 0x100001;
    public static final int MESSAGE_ID_LOCATION_SUCCESS = 0x100002;
    public static final int MESSAGE_ID_NETWORK_UNAVAILABLE = 0x100000;
    public static final int MESSAGE_ID_SEARCH_CITY_FAILED = 0x100008;
    public static final int MESSAGE_ID_SEARCH_CITY_NO_NETWORK = 0x100009;
    public static final int MESSAGE_ID_SEARCH_CITY_SUCCESS = 0x100007;
    public static final int MESSAGE_ID_GET_WEATHER_FAILED = 0x100003;
    public static final int MESSAGE_ID_DL_NEW_VERSION = 0x100005;
    public static final int MESSAGE_ID_OPEN_GPS = 0x100006;
    public static final String LANCHER_ACTION = "android.intent.action.MAIN";
    public static final String WEATHER_MAIN_NAME = "cn.dradaria.weather.ui.activity.WeatherMainActivity";

    public static final String ADDCITY_ACTION = "android.intent.action.AddCity";


    public static final String TYPE_SERVER = "TYPE_NWS_SERVER";
    public static final String SERVER_KEY_NES = "nubiya_webapi_data";
    public static final String SERVER_KEY_NUBIA = "nubia_weather_api";
    public static final String REYUN_APP_ID = "YOUR_REYUN_APP_ID";
    public static final String REYUN_APP_CHANNEL = "nubiaWeather";
    public static final String REYUN_APP_KEY = "YOUR_REYUN_APP_KEY";
    /**
     * Preference key holding the epoch-millisecond time when the next all-city update alarm fires;
     * a stored 0 means no time has been recorded yet.
     */
    public static final String NEXT_UPDATE_ALARM_TIME = "LAST_UPDATE_ALARM_TIME";
    public static final String ALARM_ACTION = "ALARM_ACTION";
    /**
     * Default for the "isCTA" preference read by the uncaught-exception handler. With false,
     * crashes are reported only when the system CTA property is non-zero.
     */
    public static final boolean IS_CTA =  false ;
    public static final String CITY_LIST_NAME = "cn.dradaria.weather.ui.activity.CityListActivity";

    public static final String CITY_ADD_NAME = "cn.dradaria.weather.ui.activity.CityAddActivity";
    public static final String KEY_MAP_AREAID = "KEY_MAP_AREAID";
    public static final String KEY_MAP_TYPE = "KEY_MAP_TYPE";
    public static final String KEY_MAP_OPERATION_TYPE = "KEY_MAP_OPERATION_TYPE";
    public static final String KEY_MAP_CITYNAME = "KEY_MAP_CITYNAME";
    public static final String KEY_NAVI_BAR = "system_keys_navigationbar";
    public static final String PREF_KEY_WIDGET_CACHE_INFO = "widget_Cache_Info";
    public static final String PREF_KEY_WIDGET_CACHE_TAG = "widget_Cache_Time";
    public static final String PRESS_ACTION = "android.intent.action.opencity";
    /**
     * System property that WeatherApplication reads through reflection. Its int value, which stays
     * 0 if the read fails, gates crash reporting.
     */
    public static final String SYS_CTA_DISABLE = "persist.sys.cta.diable";
    public static final String UPGRADE_CHECK = "UPGRADE_CHECK";
    public static final String DOWNLOAD_CHECK = "DOWNLOAD_CHECK";
    public static enum OperationType {ACTIVE,PASSIVE,PULL,SEARCH}

    public static final String PREF_KEY_MAIN_CACHE_INIT_TIME_LONG = "main_activity_init_time_long";
    public static final String PREF_KEY_WIDGET_CACHE_INIT_TIME = "widget_cache_init_time";
    public static final String PREF_KEY_WIDGET_CACHE_INIT_TIME_LONG = "widget_cache_init_time_long";

    public static final String PREF_KEY_ALARM_ID = "last_Alarm_ID";
    /**
     * This key and PREF_KEY_LOCATION_TURN hold the same string, so both read and write one stored
     * preference.
     */
    public static final String PREFS_KEY_IS_LOCATION_OPEN = "isLocationOpen";
    public static final String PREF_KEY_JOBSERVICE_TIME ="jobServiceKey";
    public static final String PREF_KEY_REYUN_LOC = "isLocReported";
    public static final String PREF_KEY_REYUN_LOC_DATE = "locReported_date";
    public static final String PREF_KEY_LOCATION_TURN = "isLocationOpen";

    public static final String UMENG_EVENT_KEY_LAUNCHER = "Launcher_onCreate";
    public static final String UMENG_EVENT_KEY_WIDGET = "Widget_onCreate";
    public static final String UMENG_EVENT_KEY_FORWARD = "Forward_non_location";



}
