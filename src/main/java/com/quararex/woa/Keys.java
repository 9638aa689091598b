package com.quararex.woa;

public class Keys {
    public static String code1 = "1";

    public static String code2 = "2";

    public static String code3 = "3";

    public static String code4 = "4";

    public static String code5 = "5";

    public static String code6 = "6";

    public static String code9a = "9";

    public static String code8 = "8";

    public static String code9b = "9";

    public static String code10 = "10";

    public static String code11 = "11";

    public static String code12 = "12";

    public static String code13 = "13";

    public static String code14 = "14";

    public static String code15 = "15";

    public static String code16 = "16";

    public static String code17 = "17";

    public static String code18 = "18";

    public static String code19 = "19";

    public static String code20 = "20";

    public static String code21 = "21";

    public static String code22 = "22";

    public static String code23 = "23";

    public static String code24 = "24";

    public static String code25 = "25";

    public static String code26 = "26";

    public static String code27 = "27";

    public static String code28 = "28";

    public static String code29 = "29";

    public static String code30 = "30";

    public static String code31 = "31";

    public static String code32 = "32";

    public static String code33 = "33";

    public static String code34 = "34";

    public static String code35 = "35";

    public static String code36 = "36";

    public static String code37 = "37";

    public static String code38 = "38";

    public static String code39 = "39";

    public static String code40 = "40";

    public static String code41 = "41";

    public static String code42 = "42";

    public static String code43 = "43";

    public static String code44 = "44";

    public static String code45 = "45";

    public static String code46 = "46";

    public static String code47 = "47";

    public static String code48 = "48";

    public static String code49 = "49";

    public static String code50 = "50";

    public static String code51 = "51";

    public static String code52 = "52";

    public static String code53 = "53";

    public static String code54 = "54";

    public static String code55 = "55";

    public static String code56 = "56";

    public static String code57 = "57";

    public static String code58 = "58";

    public static String code59 = "59";

    public static String code60 = "60";

    public static String code61 = "61";

    public static String code66 = "66";

    public static String code67 = "67";

    public static String unknownLabel = "Unknown";

    public static String platformName = "Android";

    public static String headerUpdateTimestampKey = "header_update_timestamp";

    // 数据采集：AnalyticsAgent的状态键
    public static final String PREF_APP_CHANNEL = "app_channel";
    public static final String PREF_SESSION_ID = "session_id";
    public static final String PREF_SESSION_START = "session_start";
    public static final String PREF_LAST_PAUSE = "last_pause";
    public static final String PREF_DURATION = "duration";

    // 数据采集：消息的JSON键，AnalyzeTask用TYPE_KEY读回MESSAGE_TYPE
    public static final String MESSAGE_TYPE = "type";
    public static final String TYPE_KEY = MESSAGE_TYPE;
    public static final String TIMESTAMP = "time";
    public static final String EVENT_TAG = "tag";
    public static final String EVENT_LABEL = "label";
    public static final String EVENT_ACC = "acc";
    public static final String HEADER = "header";
    public static final String BODY = "body";

    // 数据采集：消息类型，按引用比较，只用这些常量
    public static final String TYPE_EVENT = "event";
    public static final String TYPE_DIRECT = "direct";
    public static final String TYPE_PRIORITY = "priority";
    public static final String TYPE_INSTANT = "instant";
    public static final String TYPE_FLUSH = "flush";
    public static final String TYPE_LAUNCH = "launch";
    public static final String TYPE_BATCH = "batch";
    public static final String TYPE_START = "start";

    // 数据采集：消息头的键
    public static final String CACHE_HEADER_KEY = "header_cache";
    public static final String IMEI_KEY = "imei";
    public static final String MODEL_KEY = "model";
    public static final String SIM_KEY = "sim";
    public static final String PHONE_NUMBER_KEY = "phone";
    public static final String APP_ID_KEY = "appid";
    public static final String CHANNEL_KEY = "channel";
    public static final String EXTRA_INFO_KEY = "extra";
    public static final String SESSION_KEY = "session";
    public static final String HEADER_VERSION_KEY = "header_version";
    public static final String USER_ID_KEY = "userid";
    public static final String APP_VERSION_KEY = "app_version";
    public static final String PLATFORM_KEY = "platform";
    public static final String OS_SDK_KEY = "os_sdk";
    public static final String OS_RELEASE_KEY = "os_release";
    public static final String COUNTRY_KEY = "country";
    public static final String LOCALE_KEY = "locale";
    public static final String TIMEZONE_KEY = "timezone";
    public static final String RESOLUTION_KEY = "resolution";
    public static final String NETWORK_TYPE_KEY = "network";
    public static final String IP_KEY = "ip";
    public static final String SIM_OPERATOR_KEY = "sim_operator";
    public static final String LATITUDE_KEY = "lat";
    public static final String LONGITUDE_KEY = "lng";
    public static final String CPU_KEY = "cpu";
    public static final String ORIENTATION_KEY = "orientation";
    public static final String CELL_ID_KEY = "cell_id";
    public static final String LAC_KEY = "lac";
    public static final String MCC_KEY = "mcc";
    public static final String MNC_KEY = "mnc";
    public static final String SIM_COUNTRY_KEY = "sim_country";
}
